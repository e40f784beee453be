-- The rows of the example: a small project plan, its resources, sales by region and quarter, and cities.
create table TASKS (TASK_ID varchar(10) primary key, PARENT_ID varchar(10), RESOURCE_ID varchar(10),
  TASK_NAME varchar(40), START_TIME timestamp, END_TIME timestamp, ACTUAL_START timestamp,
  ACTUAL_END timestamp, PERCENT_COMPLETE int, COMPLETED_THROUGH timestamp);
create table SPLIT_TASKS (SPLIT_ID varchar(10) primary key, TASK_ID varchar(10),
  START_TIME timestamp, END_TIME timestamp);
create table RECURRING_TASKS (RECURRING_ID varchar(10) primary key, TASK_ID varchar(10),
  START_TIME timestamp, END_TIME timestamp);
create table RESOURCES (RESOURCE_ID varchar(10) primary key, PARENT_ID varchar(10),
  RESOURCE_NAME varchar(40), WORK_START varchar(5), WORK_END varchar(5));
create table TIME_BUCKETS (BUCKET_ID varchar(10) primary key, RESOURCE_ID varchar(10),
  BUCKET_TIME timestamp, ALLOCATED int, AVAILABLE int);
create table SALES_TARGETS (REGION varchar(20), QUARTER varchar(4), SALES decimal(12,2),
  TARGET decimal(12,2), primary key (REGION, QUARTER));
create table REGIONS (REGION varchar(20) primary key);
create table CITIES (CITY_ID varchar(10) primary key, REGION varchar(20), NAME varchar(40),
  LATITUDE double, LONGITUDE double, POPULATION int, SALES decimal(12,2), STREET varchar(40),
  POSTAL_CODE varchar(10), COUNTRY varchar(2));

insert into TASKS values
  ('T1', null, 'R1', 'Design', '2026-01-05 08:00', '2026-01-09 17:00', null, null, 50, null),
  ('T3', 'T1', 'R1', 'Specs', '2026-01-05 08:00', '2026-01-07 17:00', '2026-01-05 09:00', '2026-01-07 12:00', 100, null),
  ('T4', 'T1', 'R3', 'Review', '2026-01-08 08:00', '2026-01-09 17:00', null, null, 0, null),
  ('T2', null, 'R2', 'Build', '2026-01-12 08:00', '2026-01-23 17:00', null, null, 10, null),
  ('T6', 'T2', 'R2', 'Backend', '2026-01-12 08:00', '2026-01-16 17:00', null, null, 20, null),
  ('T5', null, 'R3', 'Standup', '2026-01-05 09:00', '2026-01-07 09:15', null, null, 0, null);
insert into SPLIT_TASKS values
  ('S1', 'T2', '2026-01-12 08:00', '2026-01-14 17:00'),
  ('S2', 'T2', '2026-01-19 08:00', '2026-01-23 17:00');
insert into RECURRING_TASKS values
  ('RC1', 'T5', '2026-01-05 09:00', '2026-01-05 09:15'),
  ('RC2', 'T5', '2026-01-06 09:00', '2026-01-06 09:15'),
  ('RC3', 'T5', '2026-01-07 09:00', '2026-01-07 09:15');
insert into RESOURCES values
  ('R0', null, 'Team', '08:00', '17:00'),
  ('R1', 'R0', 'Ann', '08:00', '16:00'),
  ('R2', 'R0', 'Bob', '09:00', '17:00'),
  ('R3', null, 'Cy', '07:00', '15:00');
insert into TIME_BUCKETS values
  ('B1', 'R1', '2026-01-05 00:00', 6, 8),
  ('B2', 'R1', '2026-01-12 00:00', 8, 8),
  ('B3', 'R2', '2026-01-12 00:00', 7, 8),
  ('B4', 'R3', '2026-01-05 00:00', 2, 8);
insert into SALES_TARGETS values
  ('North', 'Q1', 1200.50, 1500.00),
  ('North', 'Q2', 1650.00, 1500.00),
  ('South', 'Q1', 980.25, 1200.00),
  ('South', 'Q2', 1310.00, 1200.00);
insert into REGIONS values ('North'), ('South');
insert into CITIES values
  ('C1', 'North', 'Oslo', 59.91, 10.75, 709000, 1250000.50, 'Karl Johans gate 1', '0154', 'NO'),
  ('C2', 'North', 'Bergen', 60.39, 5.32, 286000, 430000.00, 'Bryggen 1', '5003', 'NO'),
  ('C3', 'South', 'Rome', 41.90, 12.50, 2750000, 2100000.75, 'Via del Corso 1', '00186', 'IT'),
  ('C4', 'South', 'Madrid', 40.42, -3.70, 3300000, 1890000.00, 'Gran Via 1', '28013', 'ES');

/*
 * Builds a fresh Page from the demo script, optionally followed by extra SQL, and drives the
 * project, scheduling and utilization gantt models the way the component does. Tests move the row
 * index and row key, enter and leave containers, look up key paths, and send gantt edit events
 * through processDataChanged. Results are checked either through the model or by re-reading the
 * database, so an edit is seen as written rows and not only as binding state. Small helpers turn
 * the compact time strings and id lists into the keys, events and text that the assertions
 * compare.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import dvt.example.Page;
import oracle.adf.model.DataControl;
import oracle.adf.share.ADFContext;
import oracle.adf.view.faces.bi.component.gantt.TaskbarFormatManager;
import oracle.adf.view.faces.bi.component.gantt.UIGantt;
import oracle.adf.view.faces.bi.event.DataChangeEvent;
import oracle.adf.view.faces.bi.model.*;
import oracle.adf.view.rich.event.ActiveDataEntry;
import oracle.adf.view.rich.event.ActiveDataUpdateEvent;
import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.binding.DataChangeEntry;
import oracle.jbo.Key;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

import org.apache.myfaces.trinidad.model.RowKeyChangeEvent;
import org.apache.myfaces.trinidad.model.RowKeySetImpl;
import org.apache.myfaces.trinidad.model.SortCriterion;
import org.apache.myfaces.trinidad.model.TreeModel;
import org.junit.Before;
import org.junit.Test;

/**
 * The gantt binding's models over the rows of demo.sql, driven the way the gantt component and
 * Example drive them. Times are of 2026, written MM-dd HH:mm.
 */
public class GanttBindingTest
{
  /**
   * Before each test the view scope is emptied, so nothing an earlier test left there carries
   * over.
   */
  @Before
  public void clearViewScope()
  {
    ADFContext.getCurrent().getViewScope().clear();
  }

  @Test
  public void projectModelListsTasksWithSplitAndRecurringTasks() throws Exception
  {
    FacesGanttBinding.ProjectGanttModel model = project(page(""));
    assertEquals("T1 T2 T5", ids(model));
    // Row 1 of the top level is T2, which has splits and one subtask.
    model.setRowIndex(1);
    Task build = model.getTask();
    assertEquals("01-12 08:00 01-23 17:00", span(build.getStartTime(), build.getEndTime()));
    SplitTask s2 = build.getSplitTasks().get(1);
    // The second split of T2 is S2, running from the 19th to the 23rd.
    assertEquals("S2 01-19 08:00 01-23 17:00", s2.getSplitId() + " " + span(s2.getStartTime(), s2.getEndTime()));
    assertTrue(model.isContainer());
    model.enterContainer();
    assertEquals("T6", ids(model));
    Object backend = model.getRowKey();
    // Inside a container the row key keeps the accessor name as its own Key, so T6 under T2 is the
    // three-element path T2, SubTasks, T6.
    assertEquals(path("T2", "SubTasks", "T6"), backend);
    // Depth counts task levels only: the three-element path has depth 1, and the one-element path
    // T2 has depth 0.
    assertEquals(1, model.getDepth(backend));
    assertEquals(0, model.getDepth(path("T2")));
    // The container key drops only the last element and keeps the accessor Key.
    assertEquals(path("T2", "SubTasks"), model.getContainerRowKey(backend));
    // documented: the accessor's key counts as an ancestor here
    assertEquals(List.of(path("T2"), path("T2", "SubTasks")), model.getAllAncestorContainerRowKeys(backend));
    assertFalse(model.isContainer());
    model.exitContainer();
    // Leaving the container sets the row key back to T2's own path, without the accessor.
    assertEquals(path("T2"), model.getRowKey());
    model.setRowIndex(2);
    RecurringTask rc2 = model.getTask().getRecurringTasks().get(1);
    assertEquals("RC2 01-06 09:00 01-06 09:15", rc2.getRecurringTaskId() + " " + span(rc2.getStartTime(), rc2.getEndTime()));
    // T5 has recurring tasks but no splits, and its split list is empty rather than null.
    assertTrue(model.getTask().getSplitTasks().isEmpty());
  }

  @Test
  public void mappedIsContainerDecidesAndSingleAccessorKeysHaveNoAccessorKey() throws Exception
  {
    // IS_CONTAINER is set to the result of TASK_ID = 'T5', so it is true for T5 and false for
    // every other row.
    Page page = page("alter table TASKS add IS_CONTAINER boolean; update TASKS set IS_CONTAINER = TASK_ID = 'T5';");
    FacesGanttBinding.ProjectGanttModel model = custom(page, "taskId", "TaskId", "isContainer", "IsContainer");
    assertEquals("T1 T2 T5", ids(model));
    model.setRowIndex(0);
    // T1 has subtasks T3 and T4, yet it is not a container: once isContainer is mapped, the
    // attribute decides, not the children.
    assertFalse(model.isContainer());
    model.setRowIndex(2);
    assertTrue(model.isContainer());
    // getKeys returns the bare task path T1, T3; with a single accessor, the row key set from it
    // has no accessor Key, and its depth is still 1.
    Object specs = model.getKeys(List.of("T3")).get("T3");
    model.setRowKey(specs);
    assertEquals(path("T1", "T3"), model.getRowKey());
    assertEquals("T3", model.getTask().getTaskId());
    assertEquals(1, model.getDepth(specs));
    // The only ancestor is T1, and no accessor key appears among the ancestors.
    assertEquals(List.of(path("T1")), model.getAllAncestorContainerRowKeys(specs));
    model.exitContainer();
    assertEquals(path("T1"), model.getRowKey());
  }

  @Test
  public void rowDataManagerNavigatesByKeyPathsAndTellsWhatIsLoaded() throws Exception
  {
    // T8 is added under T3, so the tree has three levels: T1, T3, T8.
    FacesGanttBinding.ProjectGanttModel model = project(page("insert into TASKS (TASK_ID, PARENT_ID) values ('T8', 'T3');"));
    // Row 0 is not available before getRowCount is called; after that call, the three top rows
    // are.
    assertFalse(model.isRowLocallyAvailable(0));
    assertEquals(3, model.getRowCount());
    assertTrue(model.areRowsLocallyAvailable(0, 3));
    // areRowsLocallyAvailable takes a start index and a row count: 0 and 3 cover rows 0 to 2,
    // while 1 and 3 would need a row 3 that does not exist.
    assertFalse(model.areRowsLocallyAvailable(1, 3));
    assertTrue(model.isRowLocallyAvailable(path("T5")));
    model.setRowIndex(0);
    // T1's subtasks have not been read yet.
    assertFalse(model.isChildCollectionLocallyAvailable());
    Object notes = model.getKeys(List.of("T8")).get("T8");
    assertEquals(path("T1", "T3", "T8"), notes);
    model.setRowKey(notes);
    // setRowKey accepts the bare path, and the model then reports it with SubTasks between each
    // level: five elements for depth 2.
    assertEquals(path("T1", "SubTasks", "T3", "SubTasks", "T8"), model.getRowKey());
    assertEquals(2, model.getDepth(model.getRowKey()));
    assertThrows(IllegalStateException.class, model::enterContainer);
    // Two exits climb from T8 to T3, then to T1.
    model.exitContainer();
    assertTrue(model.isRowLocallyAvailable(path("T1", "T3")));
    model.exitContainer();
    assertEquals(path("T1"), model.getRowKey());
    // Having been navigated into, T1's subtasks now count as locally available, whether asked for
    // the current row or by T1's key.
    assertTrue(model.isChildCollectionLocallyAvailable());
    assertTrue(model.isChildCollectionLocallyAvailable(path("T1")));
    model.setRowIndex(1);
    // Reading T2's splits does not load T2's subtask collection.
    model.getTask().getSplitTasks();
    assertFalse(model.isChildCollectionLocallyAvailable(1));
    // At the top level there is no container to leave, so exitContainer throws.
    assertThrows(IllegalStateException.class, model::exitContainer);
    // T9 is not a task in the data, so setting its path leaves no row available.
    model.setRowKey(path("T9"));
    assertFalse(model.isRowAvailable());
  }

  @Test
  public void aContainerIsReadAgainAfterTheHostRefreshesTheNodes() throws Exception
  {
    Page page = page("");
    FacesGanttBinding.ProjectGanttModel model = project(page);
    model.setRowIndex(0);
    model.enterContainer();
    assertEquals("T3 T4", ids(model));
    // The row is inserted with plain JDBC, behind the binding's back; refreshControl makes the
    // container read again, and T8 shows up without re-entering it.
    page.getConnection().createStatement().execute("insert into TASKS (TASK_ID, PARENT_ID) values ('T8', 'T1')");
    page.getBindingContainer().refreshControl();
    assertEquals("T3 T4 T8", ids(model));
  }

  @Test
  public void selfReferencingRootShowsTopLevelTasksAndGetKeysRestoresTheFilter() throws Exception
  {
    Page page = page("");
    FacesGanttBinding.ProjectGanttModel model = project(page);
    assertEquals("T1 T2 T5", ids(model));
    ViewObjectImpl tasks = ((JUIteratorBinding)page.getBindingContainer().get("TasksIterator")).getViewObject();
    // The top level is a filter on the self-referencing TASKS table: the rows with no parent.
    assertEquals("PARENT_ID is null", tasks.getWhereClause());
    // getKeys gives each id its bare path from the top (T6 under T2, T5 alone) and gives an
    // unknown id an empty list rather than leaving it out.
    assertEquals(Map.of("T6", path("T2", "T6"), "T5", path("T5"), "T9", List.of()),
                 model.getKeys(List.of("T6", "T5", "T9")));
    // The lookups filter the same view object; afterwards the top-level where clause and rows are
    // back as they were.
    assertEquals("PARENT_ID is null", tasks.getWhereClause());
    assertEquals("T1 T2 T5", ids(model));
  }

  @Test
  public void startDragKeepsLengthsAndMovesActualDatesSplitsAndOccurrences() throws Exception
  {
    Page page = page("");
    FacesGanttBinding.ProjectGanttModel model = project(page);
    // Type 1 is a start drag. T1 has no actual dates, so its planned start and end move together
    // and keep their length; T3 has actual dates, so those move instead and its planned dates
    // stay.
    model.processDataChanged(edit(1, keys(model, "T1", "T3"), null, null, null, "01-06 08:00", null, 0));
    assertEquals("01-06 08:00 01-10 17:00 null null", db(page, "START_TIME, END_TIME, ACTUAL_START, ACTUAL_END from TASKS where TASK_ID = 'T1'"));
    assertEquals("01-05 08:00 01-07 17:00 01-06 08:00 01-08 11:00", db(page, "START_TIME, END_TIME, ACTUAL_START, ACTUAL_END from TASKS where TASK_ID = 'T3'"));
    // The value written back into the binding is held as a Timestamp.
    assertEquals(Timestamp.class, ((JUCtrlHierNodeBinding)model.getRowData()).getAttribute("ActualEnd").getClass());
    // T2 moves one day, from the 12th at 08:00 to the 13th, so its end goes from the 23rd to the
    // 24th, and both splits move by the same day: S2 goes from the 19th to 23rd to the 20th to
    // 24th.
    model.processDataChanged(edit(1, keys(model, "T2"), "T2", null, null, "01-13 08:00", null, 0));
    assertEquals("01-13 08:00 01-24 17:00", db(page, "START_TIME, END_TIME from TASKS where TASK_ID = 'T2'"));
    assertEquals("01-13 08:00 01-15 17:00 01-20 08:00 01-24 17:00", db(page, "START_TIME, END_TIME from SPLIT_TASKS order by SPLIT_ID"));
    // Naming split S2 moves only that split, from the 20th at 08:00 to the 21st, keeping its
    // length; it now ends on the 25th at 17:00, and the task's end grows to cover it.
    model.processDataChanged(edit(1, keys(model, "T2"), "T2", "S2", null, "01-21 08:00", null, 0));
    assertEquals("01-21 08:00 01-25 17:00", db(page, "START_TIME, END_TIME from SPLIT_TASKS where SPLIT_ID = 'S2'"));
    assertEquals("01-13 08:00 01-25 17:00", db(page, "START_TIME, END_TIME from TASKS where TASK_ID = 'T2'"));
    // Naming occurrence RC2 moves it from the 6th at 09:00 to the 8th at 10:00, keeping its 15
    // minutes.
    model.processDataChanged(edit(1, keys(model, "T5"), "T5", null, "RC2", "01-08 10:00", null, 0));
    assertEquals("01-08 10:00 01-08 10:15", db(page, "START_TIME, END_TIME from RECURRING_TASKS where RECURRING_ID = 'RC2'"));
    // With ACTUAL_END cleared, the drag moves only T3's actual start; the actual end stays null
    // and the planned dates stay put.
    Page running = page("update TASKS set ACTUAL_END = null where TASK_ID = 'T3';");
    FacesGanttBinding.ProjectGanttModel inProgress = project(running);
    inProgress.processDataChanged(edit(1, keys(inProgress, "T3"), null, null, null, "01-06 08:00", null, 0));
    assertEquals("01-05 08:00 01-07 17:00 01-06 08:00 null", db(running, "START_TIME, END_TIME, ACTUAL_START, ACTUAL_END from TASKS where TASK_ID = 'T3'"));
  }

  @Test
  public void endDragAndWorkCompleteWriteTheRows() throws Exception
  {
    Page page = page("");
    FacesGanttBinding.ProjectGanttModel model = project(page);
    // Type 2 is an end drag to the 10th at 12:00. T4, which has no actual dates, gets a new
    // END_TIME; T3, which has actual dates, gets a new ACTUAL_END and keeps its END_TIME.
    model.processDataChanged(edit(2, keys(model, "T4", "T3"), null, null, null, null, "01-10 12:00", 0));
    assertEquals("01-10 12:00 null 01-07 17:00 01-10 12:00",
                 db(page, "END_TIME, ACTUAL_END from TASKS where TASK_ID in ('T4', 'T3') order by TASK_ID desc"));
    assertEquals(Timestamp.class, ((JUCtrlHierNodeBinding)model.getRowData()).getAttribute("ActualEnd").getClass());
    // Ending split S2 on the 26th leaves its start on the 19th and stretches the task's end to the
    // 26th as well.
    model.processDataChanged(edit(2, keys(model, "T2"), "T2", "S2", null, null, "01-26 17:00", 0));
    assertEquals("01-19 08:00 01-26 17:00", db(page, "START_TIME, END_TIME from SPLIT_TASKS where SPLIT_ID = 'S2'"));
    assertEquals("01-12 08:00 01-26 17:00", db(page, "START_TIME, END_TIME from TASKS where TASK_ID = 'T2'"));
    // Ending occurrence RC3 at 10:00 leaves its 09:00 start unchanged.
    model.processDataChanged(edit(2, keys(model, "T5"), "T5", null, "RC3", null, "01-07 10:00", 0));
    assertEquals("01-07 09:00 01-07 10:00", db(page, "START_TIME, END_TIME from RECURRING_TASKS where RECURRING_ID = 'RC3'"));
    // Type 20 carries the percent; the standard project binding writes 80 to both tasks and leaves
    // COMPLETED_THROUGH null.
    model.processDataChanged(edit(20, keys(model, "T1", "T6"), null, null, null, null, "01-08 12:00", 80));
    assertEquals("80 null 80 null", db(page, "PERCENT_COMPLETE, COMPLETED_THROUGH from TASKS where TASK_ID in ('T1', 'T6')"));
    // A binding that also maps completedThrough writes the edit's end time there for T4, and
    // PERCENT_COMPLETE reads 0 rather than the 30 sent.
    FacesGanttBinding.ProjectGanttModel completed = custom(page, "taskId", "TaskId", "completedThrough", "CompletedThrough",
                                                           "percentComplete", "PercentComplete");
    completed.processDataChanged(edit(20, keys(completed, "T4"), null, null, null, null, "01-09 12:00", 30));
    assertEquals("0 01-09 12:00", db(page, "PERCENT_COMPLETE, COMPLETED_THROUGH from TASKS where TASK_ID = 'T4'"));
  }

  @Test
  public void schedulingModelGivesResourcesWithTheirTasksAndTakesDragEdits() throws Exception
  {
    Page page = page("");
    FacesGanttBinding.SchedulingGanttModel model = scheduling(page);
    // The top-level resources are R0 and R3; R1 and R2 are subresources of R0.
    assertEquals("R0 R3", ids(model));
    model.setRowIndex(0);
    NamedResource team = (NamedResource)model.getResource();
    assertEquals("R0 Team 08:00 17:00", team.getResourceId() + " " + team.getResourceName() + " " +
                 team.getWorkingStartTime() + " " + team.getWorkingEndTime());
    // R0 is a team with no tasks of its own; its subresources are R1 and R2.
    assertTrue(team.getTasks().isEmpty());
    assertEquals("R2", team.getSubResources().get(1).getResourceId());
    model.enterContainer();
    assertEquals("R1 R2", ids(model));
    model.setRowIndex(0);
    List<Task> tasks = ((Resource)model.getResource()).getTasks();
    assertEquals("T1", tasks.get(0).getTaskId());
    // The second task of R1 is a FacesScheduleTask spanning the 5th to the 7th.
    assertTrue(tasks.get(1) instanceof FacesScheduleTask);
    assertEquals("01-05 08:00 01-07 17:00", span(tasks.get(1).getStartTime(), tasks.get(1).getEndTime()));
    // A scheduling edit names the resource row by its row key and the task by its id.
    List<Object> ann = List.of(model.getRowKey());
    model.processDataChanged(edit(1, ann, "T3", null, null, "01-06 08:00", null, 0));
    // Unlike the project start drag, moving T3 here shifts its planned dates by a day and leaves
    // ACTUAL_START at 09:00 on the 5th.
    assertEquals("01-06 08:00 01-08 17:00 01-05 09:00", db(page, "START_TIME, END_TIME, ACTUAL_START from TASKS where TASK_ID = 'T3'"));
    model.processDataChanged(edit(2, ann, "T1", null, null, null, "01-12 17:00", 0));
    assertEquals("01-12 17:00", db(page, "END_TIME from TASKS where TASK_ID = 'T1'"));
  }

  @Test
  public void schedulingDragsMoveSplitsAndOccurrencesOfAResourcesTask() throws Exception
  {
    Page page = page("");
    FacesGanttBinding.SchedulingGanttModel model = scheduling(page);
    // The resource key path holds the Subresources accessor Key between R0 and R2.
    List<Object> bob = List.of(path("R0", "Subresources", "R2"));
    model.processDataChanged(edit(1, bob, "T2", null, null, "01-13 08:00", null, 0));
    assertEquals("01-13 08:00 01-24 17:00", db(page, "START_TIME, END_TIME from TASKS where TASK_ID = 'T2'"));
    assertEquals("01-13 08:00 01-15 17:00 01-20 08:00 01-24 17:00", db(page, "START_TIME, END_TIME from SPLIT_TASKS order by SPLIT_ID"));
    // S1 moves back from the 13th to the 12th, and S2's end goes to the 26th; each edit leaves the
    // other split as it was.
    model.processDataChanged(edit(1, bob, "T2", "S1", null, "01-12 08:00", null, 0));
    model.processDataChanged(edit(2, bob, "T2", "S2", null, null, "01-26 17:00", 0));
    assertEquals("01-12 08:00 01-14 17:00 01-20 08:00 01-26 17:00", db(page, "START_TIME, END_TIME from SPLIT_TASKS order by SPLIT_ID"));
    List<Object> cy = List.of(path("R3"));
    model.processDataChanged(edit(1, cy, "T5", null, "RC1", "01-05 10:00", null, 0));
    model.processDataChanged(edit(2, cy, "T5", null, "RC3", null, "01-07 10:00", 0));
    // An end drag naming T9, a task absent from the data, leaves the occurrences as the assertion
    // below lists them.
    model.processDataChanged(edit(2, cy, "T9", null, null, null, "01-09 10:00", 0));
    assertEquals("01-05 10:00 01-05 10:15 01-06 09:00 01-06 09:15 01-07 09:00 01-07 10:00",
                 db(page, "START_TIME, END_TIME from RECURRING_TASKS order by RECURRING_ID"));
  }

  @Test
  public void utilizationModelGivesTimeBucketsMetricsAndTaskbarFormats() throws Exception
  {
    FacesGanttBinding binding = page("").utilizationGantt("utilization");
    // The metrics and the taskbar format manager are read from the binding by name, like the
    // models.
    assertArrayEquals(new String[] { "Allocated", "Available" }, (String[])binding.get("metrics"));
    TaskbarFormatManager formats = (TaskbarFormatManager)binding.get("resourceUtilizationGanttTaskbarFormatManager");
    assertEquals("Available rug-brickred", formats.getTaskbarFormat("Available").getLabel() + " " +
                 formats.getTaskbarFormat("Available").getType());
    TreeModel model = (TreeModel)binding.get("resourceUtilizationGanttModel");
    assertEquals("R0 R3", ids(model));
    model.setRowIndex(0);
    model.enterContainer();
    assertEquals("R1 R2", ids(model));
    model.setRowIndex(0);
    // The model also implements ResourceIndex, which gives the resource of the current row.
    UtilizationResource ann = (UtilizationResource)((ResourceIndex)model).getResource();
    TimeBucket second = ann.getTimeBuckets().get(1);
    // The second time bucket of R1 begins at midnight on the 12th and holds two values, 8 and 8.
    assertEquals("R1 01-12 00:00 [8, 8]", ann.getResourceId() + " " + FORMAT.format(second.getTime()) + " " + second.getValues());
  }

  @Test
  public void sortCriteriaRequeryAndCarryIntoContainersAndUnknownPropertiesChangeNothing() throws Exception
  {
    FacesGanttBinding.ProjectGanttModel model = project(page(""));
    assertTrue(model.getSortCriteria().isEmpty());
    assertTrue(model.isSortable("TaskName"));
    assertFalse(model.isSortable("Nope"));
    List<SortCriterion> byName = List.of(new SortCriterion("TaskName", true));
    // Sorting by TaskName ascending requeries the top level into the order T2, T1, T5.
    model.setSortCriteria(byName);
    assertEquals(byName, model.getSortCriteria());
    assertEquals("T2 T1 T5", ids(model));
    model.setRowIndex(1);
    model.enterContainer();
    // The sort carries into T1's container, putting T4 before T3.
    assertEquals("T4 T3", ids(model));
    model.exitContainer();
    // A list that names an unknown property is ignored as a whole: the criteria and the row order
    // stay as set before.
    model.setSortCriteria(List.of(new SortCriterion("TaskName", false), new SortCriterion("Nope", true)));
    assertEquals(byName, model.getSortCriteria());
    assertEquals("T2 T1 T5", ids(model));
  }

  @Test
  public void activeDataRefreshesAndPrimaryKeyChangesReachRowKeyListeners() throws Exception
  {
    Page page = page("");
    FacesGanttBinding binding = page.projectGantt("projectGantt");
    FacesGanttBinding.ProjectGanttModel model = (FacesGanttBinding.ProjectGanttModel)binding.get("projectGanttModel");
    List<ActiveDataUpdateEvent> updates = new ArrayList<>();
    model.startActiveData(null, 0, updates::add);
    for (int i = 0; i < 2; i++)
      page.getBindingContainer().getDataControl().push(new oracle.binding.DataChangeEvent(page, 5, List.of(
        new DataChangeEntry(DataChangeEntry.DataChangeType.UPDATE, new Object[] { "T1" }, null, null, null, null))));
    assertEquals(2, updates.get(1).getEventId());
    ActiveDataEntry entry = updates.get(1).getChangeList().get(0);
    assertEquals(1, updates.get(1).getChangeList().size());
    assertEquals(ActiveDataEntry.ChangeType.REFRESH, entry.getChangeType());
    assertNull(entry.getKeyPath());
    // Given no change event, the binding builds no update event.
    assertNull(binding.createActiveDataUpdateEvent(null, model));

    List<RowKeyChangeEvent> changes = new ArrayList<>();
    model.addRowKeyChangeListener(changes::add);
    model.setRowKey(path("T1", "T4"));
    ((JUCtrlHierNodeBinding)model.getRowData()).setAttribute("TaskId", "T7");
    assertEquals(1, changes.size());
    assertEquals(path("T1", "SubTasks", "T4"), changes.get(0).getOldRowKey());
    assertEquals(path("T1", "SubTasks", "T7"), changes.get(0).getNewRowKey());
    // The rename reaches the database: the row once keyed T4 is now found as T7.
    assertEquals("Review", db(page, "TASK_NAME from TASKS where TASK_ID = 'T7'"));
    try
    {
      // With the notify property set to OFF, release(2) drops the model so that get builds a new
      // one, and renaming T3 to T9 adds no row key change.
      System.setProperty("oracle.adf.view.rich.model.PKChangeNotify", "OFF");
      binding.release(2);
      FacesGanttBinding.ProjectGanttModel quiet = (FacesGanttBinding.ProjectGanttModel)binding.get("projectGanttModel");
      quiet.addRowKeyChangeListener(changes::add);
      quiet.setRowKey(path("T1", "T3"));
      ((JUCtrlHierNodeBinding)quiet.getRowData()).setAttribute("TaskId", "T9");
      assertEquals(1, changes.size());
    }
    finally
    {
      // The property is cleared in finally so it cannot affect other tests.
      System.clearProperty("oracle.adf.view.rich.model.PKChangeNotify");
    }
  }

  @Test
  public void onlyGanttModelsReplaceTheModelAndADataReleaseDropsIt() throws Exception
  {
    Page page = page("");
    FacesGanttBinding binding = page.projectGantt("projectGantt");
    Object model = binding.get("projectGanttModel");
    // get returns the same model until the binding releases it.
    assertSame(model, binding.get("projectGanttModel"));
    // A map's active data model is refused with IllegalArgumentException, and the gantt keeps its
    // own model.
    assertThrows(IllegalArgumentException.class,
                 () -> binding.setActiveDataModel(page.map("map", Page.citiesByLatLong()).getDataModel()));
    assertSame(model, binding.get("projectGanttModel"));
    // release(2) drops the model; the next get builds a new one over the same rows.
    binding.release(2);
    TreeModel rebuilt = (TreeModel)binding.get("projectGanttModel");
    assertNotSame(model, rebuilt);
    assertEquals("T1 T2 T5", ids(rebuilt));
  }

  private static Page page(String extraSql) throws Exception
  {
    try (InputStream in = Page.class.getResourceAsStream("/dvt/example/demo.sql"))
    {
      // The extra SQL runs after the whole demo script, so tests can alter its rows and tables.
      return new Page(new StringReader(new String(in.readAllBytes(), StandardCharsets.UTF_8) + extraSql),
                      DataControl.DataChangeEventPolicy.PUSH);
    }
  }

  private static FacesGanttBinding.ProjectGanttModel project(Page page)
  {
    return (FacesGanttBinding.ProjectGanttModel)page.projectGantt("projectGantt").get("projectGanttModel");
  }

  private static FacesGanttBinding.SchedulingGanttModel scheduling(Page page)
  {
    return (FacesGanttBinding.SchedulingGanttModel)page.schedulingGantt("schedulingGantt").get("schedulingGanttModel");
  }

  /** A project gantt built as Page builds it, whose tasks map the given attributes and only the subtasks accessor. */
  private static FacesGanttBinding.ProjectGanttModel custom(Page page, String... attrs)
  {
    // The binding is built over the TasksIterator with a single type whose accessor is SubTasks,
    // so its row keys carry no accessor Key.
    FacesGanttBinding gantt = new FacesGanttBinding(null, (JUIteratorBinding)page.getBindingContainer().get("TasksIterator"),
                                                    null, Page.types(Page.type("TaskView", "SubTasks")));
    for (String type : new String[] { "Tasks", "SubTasks" })
      gantt.addNodeDefinition(new NodeDefinition(type, "TaskView", Page.map(attrs), Page.map("subTasks", "SubTasks"), null));
    // The binding is added to the binding container before get is called on it.
    page.getBindingContainer().addControlBinding("custom", gantt);
    return (FacesGanttBinding.ProjectGanttModel)gantt.get("projectGanttModel");
  }

  private static List<Key> path(String... keys)
  {
    List<Key> path = new ArrayList<>();
    // Every name becomes a single-value Key, accessor names included, so path("T2", "SubTasks")
    // matches a row key inside a container.
    for (String key : keys)
      path.add(new Key(new Object[] { key }));
    return path;
  }

  /** The key paths of the tasks, as the gantt component gets them. */
  private static List<Object> keys(TaskKey model, String... ids)
  {
    List<Object> keys = new ArrayList<>();
    // Each id is looked up on its own, so an unknown id adds an empty list.
    for (String id : ids)
      keys.add(model.getKeys(List.of(id)).get(id));
    return keys;
  }

  /** The last key of each row of the current collection. */
  private static String ids(TreeModel model)
  {
    StringJoiner ids = new StringJoiner(" ");
    for (int i = 0; i < model.getRowCount(); i++)
    {
      // Moves the model's row index as a side effect, leaving it on the last row.
      model.setRowIndex(i);
      List<?> key = (List<?>)model.getRowKey();
      // The id is the first value of the last Key in the row key path.
      ids.add(String.valueOf(((Key)key.get(key.size() - 1)).getKeyValues()[0]));
    }
    return ids.toString();
  }

  /** A gantt edit of the rows as the component sends it; end is also the completed-through time. */
  private static DataChangeEvent edit(int type, Collection<Object> rows, String task, String split, String recurring,
                                      String start, String end, int percent)
  {
    RowKeySetImpl keys = new RowKeySetImpl();
    keys.addAll(rows);
    // A new UIGantt is the source, and start and end become Dates through date.
    return new DataChangeEvent(new UIGantt(), type, keys, task, split, recurring, date(start),
                               date(end), date(end), percent);
  }

  private static Date date(String time)
  {
    // Prefixes the year and appends seconds so that Timestamp.valueOf gets its yyyy-mm-dd hh:mm:ss
    // form, read in the JVM's time zone; a null time stays null.
    return time == null ? null : new Date(Timestamp.valueOf("2026-" + time + ":00").getTime());
  }

  private static String span(Date start, Date end)
  {
    return FORMAT.format(start) + " " + FORMAT.format(end);
  }

  /** The values of the query's rows re-read from the database, dates as MM-dd HH:mm. */
  private static String db(Page page, String query) throws Exception
  {
    StringJoiner values = new StringJoiner(" ");
    try (ResultSet rs = page.getConnection().createStatement().executeQuery("select " + query))
    {
      while (rs.next())
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
          values.add(rs.getObject(i) instanceof Date ? FORMAT.format(rs.getObject(i)) : String.valueOf(rs.getObject(i)));
    }
    return values.toString();
  }

  /**
   * The pattern has no year, so outputs compare as MM-dd HH:mm in the default time zone, the same
   * zone that date() reads in.
   */
  private static final SimpleDateFormat FORMAT = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
}

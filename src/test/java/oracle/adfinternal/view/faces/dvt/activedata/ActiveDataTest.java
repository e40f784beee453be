/*
 * Drives the gantt, gauge and geo map active data models through a Page built from the demo
 * script. Each test pushes DataChangeEvents into the binding container's data control and records
 * what reaches an ActiveDataListener. It starts a model with the shared listener, pushes entries
 * built by update or s_refresh, then checks the recorded events' ids, change types, key paths and
 * converted values. File logging is switched on only by the log folder system property, which the
 * logging test sets and clears around its body.
 */
package oracle.adfinternal.view.faces.dvt.activedata;

import static oracle.binding.DataChangeEntry.DataChangeType.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import dvt.example.Page;
import oracle.adf.model.DataControl.DataChangeEventPolicy;
import oracle.adf.share.ADFContext;
import oracle.adf.view.rich.event.ActiveDataEntry;
import oracle.adf.view.rich.event.ActiveDataEntry.ChangeType;
import oracle.adf.view.rich.event.ActiveDataUpdateEvent;
import oracle.adf.view.rich.event.ActiveDataListener;
import oracle.adf.view.rich.model.ActiveDataModel.ActiveDataPolicy;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapDefinitionState;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapLatLong;
import oracle.adfinternal.view.faces.dvt.model.binding.common.ActiveBindingActiveDataModelImpl;
import oracle.adfinternal.view.faces.dvt.model.binding.gauge.ActiveGaugeDataModel;
import oracle.adfinternal.view.faces.dvt.model.binding.gauge.FacesGaugeBinding;
import oracle.adfinternal.view.faces.dvt.model.binding.geoMap.ActiveGeoMapDataModel;
import oracle.adfinternal.view.faces.dvt.model.binding.geoMap.FacesGeoMapBinding;
import oracle.adfinternal.view.faces.dvt.model.binding.geoMap.NodeGeoRowObject;
import oracle.adfinternal.view.faces.model.AdfActiveDataModel;
import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEvent;
import oracle.binding.DataExceptionEvent;
import oracle.jbo.Key;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Active data of the gantt, gauge and map models: pushed changes through the data control reach
 * the listeners as the bindings' updates; key changes keep map client keys; the active data log.
 */
public class ActiveDataTest
{
  /**
   * There are two pushes before rebinding, one after restarting on the other gantt, and one after
   * stopping, yet the listener sees three events: stopping ends delivery, while rebinding and
   * restarting do not.
   */
  @Test
  public void ganttModelDeliversUntilStoppedAndFollowsItsBinding() throws Exception
  {
    Page page = page(DataChangeEventPolicy.PUSH);
    // Starts from an empty view scope, as GanttBindingTest does before each test, so nothing an
    // earlier test stored there is picked up along with the gantt model.
    ADFContext.getCurrent().getViewScope().clear();
    AdfActiveDataModel model = (AdfActiveDataModel)page.projectGantt("projectGantt").get("projectGanttModel");
    model.startActiveData(null, 0, m_listener);
    push(page, s_refresh);
    push(page, s_refresh);
    // The two pushes arrive as event ids 1 and 2, in push order.
    assertEquals(List.of(1, 2), List.of(m_events.get(0).getEventId(), m_events.get(1).getEventId()));
    assertSame(model, m_events.get(1).getSource());
    assertEquals(ChangeType.REFRESH, m_events.get(1).getChangeList().get(0).getChangeType());

    model.setBinding(page.projectGantt("otherGantt"));
    // Restarted after setBinding; the push below is still delivered, and the model now reports the
    // other gantt's full name.
    model.restartAcitveData();
    push(page, s_refresh);
    assertEquals(3, m_events.size());
    assertEquals("demoPageDef.otherGantt", model.getBindingFullName());
    model.stopActiveData(null, m_listener);
    // After stopActiveData the same refresh push adds nothing, so the count stays at three.
    push(page, s_refresh);
    assertEquals(3, m_events.size());
  }

  @Test
  public void policyFollowsTheDataControlAndDataExceptionsAreLogged() throws Exception
  {
    // The loop pairs expected[i] with the i-th constant of values(), so expected lists the results
    // in the policies' declaration order and needs an entry for every constant.
    DataChangeEventPolicy[] policies = DataChangeEventPolicy.values();
    ActiveDataPolicy[] expected = { ActiveDataPolicy.STATIC, ActiveDataPolicy.ACTIVE, ActiveDataPolicy.ACTIVE,
                                    ActiveDataPolicy.PPR };
    for (int i = 0; i < policies.length; i++)
      assertEquals(expected[i], page(policies[i]).map("map", Page.citiesByLatLong()).getDataModel().getActiveDataPolicy());

    // A handler added here captures records from the model's logger and is removed in the finally
    // block, so it never outlives this test on the shared logger.
    List<LogRecord> records = new ArrayList<>();
    Logger logger = Logger.getLogger(ActiveBindingActiveDataModelImpl.class.getName());
    Handler handler = new Handler()
    {
      public void publish(LogRecord record)
      {
        records.add(record);
      }
      public void flush()
      {
      }
      public void close()
      {
      }
    };
    logger.addHandler(handler);
    try
    {
      ActiveGeoMapDataModel model = page(DataChangeEventPolicy.PUSH).map("map", Page.citiesByLatLong()).getDataModel();
      // The first exception is logged under the default full name, demoPageDef.map; after
      // setBindingFullName the second ends with the new name, so the name is read each time an
      // exception is handled.
      model.handleDataException(new DataExceptionEvent(this, new IllegalStateException("lost")));
      model.setBindingFullName("page.myMap");
      model.handleDataException(new DataExceptionEvent(this, new IllegalStateException("lost")));
    }
    finally
    {
      logger.removeHandler(handler);
    }
    assertEquals(2, records.size());
    assertTrue(records.get(0).getMessage().endsWith("demoPageDef.map"));
    assertTrue(records.get(1).getMessage().endsWith("page.myMap"));
    // The second record's thrown carries the message of the IllegalStateException passed in.
    assertEquals("lost", records.get(1).getThrown().getMessage());
  }

  @Test
  public void gaugeConvertsValuesSkipsKeyUpdatesAndFollowsItsBinding() throws Exception
  {
    Page page = page(DataChangeEventPolicy.PUSH);
    ActiveGaugeDataModel model = (ActiveGaugeDataModel)page.gauge("gauge", true).get("gaugeModel");
    model.startActiveData(null, 0, m_listener);
    // A gauge row is addressed by a single Key holding two values.
    Object[] north = { new Key(new Object[] { "North", "Q1" }) };
    // Of the UPDATE_KEY and UPDATE entries only the UPDATE survives, so the event holds one
    // change.
    push(page, update(UPDATE_KEY, north, null), update(UPDATE, north, new BigDecimal("1300.75")));
    ActiveDataEntry entry = m_events.get(0).getChangeList().get(0);
    assertTrue(m_events.get(0) instanceof GaugeActiveDataEvent);
    assertEquals(1, m_events.get(0).getChangeList().size());
    assertEquals(ChangeType.UPDATE, entry.getChangeType());
    // assertEquals on Objects compares against a boxed Double, so this passes only because the
    // BigDecimal 1300.75 was converted to a Double.
    assertEquals(1300.75, entry.getAttributeValue("Sales"));
    assertArrayEquals(north, entry.getKeyPath());

    // setBinding is called without a restart: the refresh still arrives, and its event id is 2,
    // continuing the count rather than starting again at 1.
    model.setBinding(page.gauge("otherGauge", true));
    push(page, s_refresh);
    assertEquals(2, m_events.size());
    assertEquals(2, m_events.get(1).getEventId());
  }

  @Test
  public void treeGaugeKeepsOnlyChangesOfShownMembers() throws Exception
  {
    Page page = page(DataChangeEventPolicy.PUSH);
    ActiveGaugeDataModel model = (ActiveGaugeDataModel)page.treeGauge("treeGauge").get("gaugeModel");
    model.startActiveData(null, 0, m_listener);
    Object[] oslo = { new Key(new Object[] { "C1" }), new Key(new Object[] { "North" }) };
    Object[] unknown = { new Key(new Object[] { "C9" }), new Key(new Object[] { "North" }) };
    // Five entries mix a shown path (oslo) with a path of no shown member (unknown); the
    // assertions below show that only the oslo update and the INSERT_AFTER are kept.
    push(page, update(UPDATE, unknown, 1), update(UPDATE, oslo, 2), update(REMOVE, unknown, null),
         new DataChangeEntry(INSERT_AFTER, unknown, oslo, null, null, null),
         new DataChangeEntry(INSERT_BEFORE, oslo, unknown, null, null, null));
    List<ActiveDataEntry> changes = m_events.get(0).getChangeList();
    assertTrue(m_events.get(0) instanceof TreeActiveDataEvent);
    assertEquals(2, changes.size());
    assertArrayEquals(oslo, changes.get(0).getKeyPath());
    assertEquals(ChangeType.INSERT_AFTER, changes.get(1).getChangeType());

    // A push whose only entry is dropped still produces an event, with an empty change list.
    push(page, update(UPDATE, unknown, 1));
    assertTrue(m_events.get(1).getChangeList().isEmpty());
    // The change count is 2 after two pushes, and it includes the event whose change list was
    // empty.
    assertEquals(2, model.getCurrentChangeCount());
  }

  @Test
  public void mapEntriesMapChangeTypesAndConvertThroughTheBinding() throws Exception
  {
    Page page = page(DataChangeEventPolicy.PUSH);
    ActiveGeoMapDataModel model = page.map("map", Page.citiesByLatLong()).getDataModel();
    model.startActiveData(null, 0, m_listener);
    // Restarting right after starting does not register the listener twice: each push below yields
    // one event.
    model.restartAcitveData();
    Object[] rome = { new Key(new Object[] { "C3" }) };
    // Six entries go in and five change types come out: the UPDATE_KEY entry is dropped, and the
    // rest keep their order.
    push(page, update(UPDATE, rome, new BigDecimal("2200000.25")),
         new DataChangeEntry(UPDATE_KEY, rome, rome, null, null, null),
         update(INSERT_BEFORE, rome, 1), update(INSERT_AFTER, rome, 1), update(REMOVE, rome, 1),
         s_refresh);
    List<ActiveDataEntry> changes = m_events.get(0).getChangeList();
    assertTrue(m_events.get(0) instanceof GeoMapPointThemeActiveDataEvent);
    assertTrue(changes.get(0) instanceof GeoMapPointThemeActiveDataEntry);
    // The BigDecimal 2200000.25 is delivered as a Double in a map-specific entry type, converted
    // through the map binding.
    assertEquals(2200000.25, changes.get(0).getAttributeValue("Sales"));
    List<ChangeType> types = new ArrayList<>();
    changes.forEach(change -> types.add(change.getChangeType()));
    assertEquals(List.of(ChangeType.UPDATE, ChangeType.INSERT_BEFORE, ChangeType.INSERT_AFTER, ChangeType.REMOVE,
                         ChangeType.REFRESH), types);

    // rebound to a map that does not convert, the model delivers that map's event only
    model.setBinding(page.map("rawMap", new GeoMapDefinitionState(null, new GeoMapLatLong("Name", "Latitude", "Longitude"),
                                                                  null, Page.dataItems(), "Region", false)));
    // No restart follows setBinding; the push is still delivered, as the second recorded event.
    push(page, update(UPDATE, rome, new BigDecimal("1.5")));
    assertEquals(2, m_events.size());
    assertEquals(new BigDecimal("1.5"), m_events.get(1).getChangeList().get(0).getAttributeValue("Sales"));
  }

  @Test
  public void keyChangeKeepsTheMapClientKey() throws Exception
  {
    Page page = page(DataChangeEventPolicy.PUSH);
    FacesGeoMapBinding map = page.map("map", Page.citiesByLatLong());
    ActiveGeoMapDataModel model = map.getDataModel();
    model.startActiveData(null, 0, m_listener);
    String clientKey = ((NodeGeoRowObject)model.getArrayList().get(1)).getClientKey();
    Key bergen = new Key(new Object[] { "C2" });
    assertEquals(bergen, model.getKey(clientKey));
    ((JUCtrlHierNodeBinding)map.getRootNodeBinding().getChildren().get(1)).setAttribute("CityId", "C7");
    push(page, new DataChangeEntry(UPDATE_KEY, new Object[] { bergen }, new Object[] { new Key(new Object[] { "C7" }) },
                                   null, null, null));
    // The client key taken before the change now resolves to C7: the client key stays the same,
    // while the key behind it follows the UPDATE_KEY entry.
    assertEquals(new Key(new Object[] { "C7" }), model.getKey(clientKey));
  }

  @Test
  public void logWritesOneFilePerBindingAndKindWhenOn() throws Exception
  {
    File dir = m_folder.newFolder();
    // Setting the log folder property turns file logging on; the finally block clears it so that
    // other tests, such as logIsOffWithoutTheFolderSetting, run with logging off.
    System.setProperty(ADSLoggerFactory.LOG_DIR, dir.getPath());
    try
    {
      Page page = page(DataChangeEventPolicy.PUSH);
      FacesGaugeBinding gauge = page.gauge("gauge", true);
      ActiveGaugeDataModel model = (ActiveGaugeDataModel)gauge.get("gaugeModel");
      // The 3 passed here shows up in the gauge's activeDataUpdateEvent log as startActiveData:3.
      model.startActiveData(null, 3, m_listener);
      push(page, update(UPDATE, new Object[] { new Key(new Object[] { "South", "Q2" }) }, new BigDecimal("7.5")));
      model.stopActiveData(null, m_listener);
      gauge.getEncoderWriter().println("encoded");
      gauge.getRawEncoderWriter().println("raw");
      gauge.writeDataAccess(model.getDataAccess());
      ActiveGeoMapDataModel map = page.map("map", Page.citiesByLatLong()).getDataModel();
      map.startActiveData(null, 0, m_listener);
      push(page, update(REMOVE, new Object[] { new Key(new Object[] { "C1" }) }, 1));
      map.handleDataException(new DataExceptionEvent(this, new IllegalStateException("feed lost")));
      map.getEncoderWriter().println("mapped");
      map.getRawEncoderWriter().println("raw map");
      map.writeDataAccess(model.getDataAccess());

      assertLog(dir, "gauge.activeDataUpdateEvent", "startActiveData:3", "eventId:1", "stopActiveData");
      // Event ID:7 is the fixed id that push gives every DataChangeEvent; Values holds the single
      // Sales value 7.5 that update builds.
      assertLog(dir, "gauge.dataChangeEvent", "Event ID:7", "UPDATE", "Path:[[South, Q2]]", "Values:[7.5]");
      assertLog(dir, "gauge.encoder", "encoded");
      assertLog(dir, "gauge.rawEncoder", "raw");
      assertLog(dir, "gauge.dataAccess", "[1310.00, 1200.00]");
      assertLog(dir, "map.dataChangeEvent", "REMOVE", "Path:[[C1]]");
      assertLog(dir, "map.activeDataUpdateEvent", "eventId:1");
      assertLog(dir, "map.exception", "feed lost");
      assertLog(dir, "map.encoder", "mapped");
      assertLog(dir, "map.rawEncoder", "raw map");
      assertLog(dir, "map.dataAccess", "[980.25, 1200.00]");
      // Five gauge logs plus six map logs make eleven: each binding and kind that wrote gets its
      // own file, and no other file is created.
      assertEquals(11, dir.list().length);
    }
    finally
    {
      System.clearProperty(ADSLoggerFactory.LOG_DIR);
    }
  }

  @Test
  public void logIsOffWithoutTheFolderSetting() throws Exception
  {
    Page page = page(DataChangeEventPolicy.PUSH);
    FacesGaugeBinding gauge = page.gauge("gauge", true);
    ActiveGaugeDataModel model = (ActiveGaugeDataModel)gauge.get("gaugeModel");
    model.startActiveData(null, 0, m_listener);
    push(page, update(UPDATE, new Object[] { new Key(new Object[] { "South", "Q2" }) }, new BigDecimal("7.5")));
    ActiveGeoMapDataModel map = page.map("map", Page.citiesByLatLong()).getDataModel();
    map.handleDataException(new DataExceptionEvent(this, new IllegalStateException("feed lost")));
    gauge.writeDataAccess(model.getDataAccess());
    assertEquals(1, m_events.size());
    assertFalse(map.isADSLoggingEnabled());
    // With no log folder the writers are null, and the writeDataAccess and handleDataException
    // calls above still complete.
    assertNull(gauge.getEncoderWriter());
    assertNull(gauge.getExceptionWriter());
    assertNull(map.getRawEncoderWriter());
    assertNull(map.getActiveDataUpdateEventWriter());
  }

  /**
   * Reads the file demoPageDef.<kind>.log, where kind is the binding name plus the log kind, and
   * checks that each part is a substring; a failure message includes the whole file text.
   */
  private static void assertLog(File dir, String kind, String... parts) throws Exception
  {
    String text = Files.readString(new File(dir, "demoPageDef." + kind + ".log").toPath());
    for (String part : parts)
      assertTrue(kind + " has " + part + ": " + text, text.contains(part));
  }

  private static Page page(DataChangeEventPolicy policy) throws Exception
  {
    // The relative name resolves against Page's package, so this is the same demo.sql that
    // GanttBindingTest loads by its absolute path.
    try (Reader script = new InputStreamReader(Page.class.getResourceAsStream("demo.sql"), StandardCharsets.UTF_8))
    {
      return new Page(script, policy);
    }
  }

  private static void push(Page page, DataChangeEntry... entries)
  {
    // Every push uses event id 7 and the page as source, and wraps all of its entries in one
    // DataChangeEvent.
    page.getBindingContainer().getDataControl().push(new DataChangeEvent(page, 7, List.of(entries)));
  }

  /**
   * Builds an entry that changes only Sales, carrying the value and its String.valueOf form; a
   * null sales gives the string null.
   */
  private static DataChangeEntry update(DataChangeEntry.DataChangeType type, Object[] keyPath, Object sales)
  {
    return new DataChangeEntry(type, keyPath, null, new String[] { "Sales" }, new Object[] { sales },
                               new Object[] { String.valueOf(sales) });
  }

  private static final DataChangeEntry s_refresh = new DataChangeEntry(REFRESH, null, null, null, null, null);

  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  /**
   * JUnit builds a new instance for each test, so each test starts with an empty list; the
   * listener appends events in delivery order.
   */
  private final List<ActiveDataUpdateEvent> m_events = new ArrayList<>();
  private final ActiveDataListener m_listener = m_events::add;
}

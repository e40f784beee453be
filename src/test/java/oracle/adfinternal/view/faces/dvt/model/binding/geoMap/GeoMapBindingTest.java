/*
 * Exercises the geo map binding and its ActiveGeoMapDataModel against a Page loaded with the demo
 * SQL script under the US locale. The tests cover how rows become point or geocoded map objects
 * with formatted values, labels and categories, and when the row list is cached or rebuilt. They
 * also check how clicks and selections set the current row, what the encoder environment and
 * key-path provider expose, and asynchronous fetching under a captured ADFContext. Finally they
 * check that one model is kept per binding name across requests and which models and bindings it
 * refuses. setUp pins the locale before anything is formatted, and tearDown restores it and closes
 * the connection.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.geoMap;

import static org.junit.Assert.*;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dvt.example.Page;

import oracle.adf.model.DataControl;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.share.ADFContext;
import oracle.adf.view.faces.bi.component.geoMap.DataContent;
import oracle.adf.view.faces.bi.event.MapClickActionEvent;
import oracle.adf.view.faces.bi.event.MapSelectionEvent;
import oracle.adf.view.rich.model.AsyncFetcher;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapDataItem;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapDefinitionState;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapGeoCode;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapLatLong;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapLocation;
import oracle.adfinternal.view.faces.bi.activedata.MapModelInfoProvider;
import oracle.adfinternal.view.faces.dvt.model.binding.gauge.ActiveGaugeDataModel;
import oracle.jbo.Key;
import oracle.jbo.uicli.binding.JUIteratorBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GeoMapBindingTest
{
  @Before
  public void setUp() throws Exception
  {
    // Formatted values such as 1,250,000.5 depend on the default locale, so it is fixed to US
    // before the Page is built.
    Locale.setDefault(Locale.US);
    // Try-with-resources closes the script reader as soon as the Page constructor returns.
    try (Reader script = new InputStreamReader(Page.class.getResourceAsStream("/dvt/example/demo.sql"),
                                               StandardCharsets.UTF_8))
    {
      m_page = new Page(script, DataControl.DataChangeEventPolicy.PUSH);
    }
  }

  @After
  public void tearDown() throws Exception
  {
    // Restores the locale captured in m_locale when this instance was created.
    Locale.setDefault(m_locale);
    m_page.getConnection().close();
  }

  @Test
  public void pointThemeRowsByLatLong()
  {
    ActiveGeoMapDataModel model = m_page.map("map", Page.citiesByLatLong()).getDataModel();
    List<NodeGeoRowObject> rows = model.getArrayList();
    // The lat/long definition yields four rows, with C1 first, which has Oslo's coordinates and
    // the North category.
    assertEquals(4, rows.size());
    NodeGeoObject point = (NodeGeoObject)rows.get(0).getGeoObject();
    assertEquals(59.91, point.getLatitude(), 0);
    assertEquals(10.75, point.getLongitude(), 0);
    // Values are formatted with grouping under the US locale, and sales keep their single
    // fractional digit.
    assertArrayEquals(new String[] { "709,000", "1,250,000.5" }, rows.get(0).getDataValues());
    assertArrayEquals(new String[] { "Population", "Sales (EUR)" }, rows.get(0).getDataLabels());
    assertEquals("North", rows.get(0).getCategory());
    assertEquals("South", rows.get(3).getCategory());
    for (int i = 0; i < 4; i++)
      assertEquals(key("C" + (i + 1)), model.getKey(rows.get(i).getClientKey()));
  }

  @Test
  public void pointsByLocationOrGeocodeWithEvaluatedLabels()
  {
    // The first label is an EL expression yielding the iterator's name; the second evaluates to
    // null and shows as an empty string.
    ArrayList<GeoMapDataItem> items = new ArrayList<GeoMapDataItem>(List.of(
      new GeoMapDataItem("Name", "#{bindings.CitiesIterator.name}"), new GeoMapDataItem("Sales", "#{null}")));
    // A location definition gives a NodeGeoObject carrying the location string and no latitude;
    // with no category attribute the category is null.
    NodeGeoRowObject row = first("place", new GeoMapDefinitionState(new GeoMapLocation("City", "Name"), null, null,
                                                                     items, null, true));
    NodeGeoObject place = (NodeGeoObject)row.getGeoObject();
    assertEquals("Oslo", place.getLocation());
    assertNull(place.getLatitude());
    assertArrayEquals(new String[] { "CitiesIterator", "" }, row.getDataLabels());
    assertArrayEquals(new String[] { "Oslo", "1,250,000.5" }, row.getDataValues());
    assertNull(row.getCategory());

    Map<String, String> fields = Map.of("street", "Street", "postalCode", "PostalCode", "country", "Country");
    // A us_form_2 geocode gives a NodeGeocodedObject of type GeocodeType_US_FORM2 whose address is
    // read from the mapped columns; without data items the values are null.
    row = first("address", new GeoMapDefinitionState(null, null, new GeoMapGeoCode("us_form_2", fields), null,
                                                     "Region", true));
    NodeGeocodedObject address = (NodeGeocodedObject)row.getGeoObject();
    assertEquals("GeocodeType_US_FORM2", address.getGeoCodeType());
    assertEquals(Map.of("street", "Karl Johans gate 1", "postalCode", "0154", "country", "NO"), address.getAddress());
    assertNull(row.getDataValues());
    assertEquals("North", row.getCategory());

    // An unrecognised geocode type falls back to a plain NodeGeoObject with no location.
    row = first("other", new GeoMapDefinitionState(null, null, new GeoMapGeoCode("other", fields), null, null, true));
    assertEquals(NodeGeoObject.class, row.getGeoObject().getClass());
    assertNull(((NodeGeoObject)row.getGeoObject()).getLocation());
  }

  @Test
  public void convertDisabledDefinitionLeavesValuesUnconverted()
  {
    // With conversion off, Sales stays the raw string 1250000.50 for both category and location;
    // with it on, the same value reads 1250000.5.
    FacesGeoMapBinding raw = m_page.map("raw", new GeoMapDefinitionState(new GeoMapLocation("L", "Sales"), null,
                                                                         null, null, "Sales", false));
    assertFalse(raw.isConvertEnabled());
    NodeGeoRowObject row = (NodeGeoRowObject)raw.getDataModel().getArrayList().get(0);
    assertEquals("1250000.50", row.getCategory());
    assertEquals("1250000.50", ((NodeGeoObject)row.getGeoObject()).getLocation());
    assertEquals("1250000.5", first("converted", new GeoMapDefinitionState(null, null, null, null, "Sales", true))
      .getCategory());
  }

  @Test
  public void rowListIsBuiltOnceAndRebuiltWhenRowsChange() throws Exception
  {
    FacesGeoMapBinding map = m_page.map("map", Page.citiesByLatLong());
    ActiveGeoMapDataModel model = map.getDataModel();
    // The list is cached: a second call and a non-clearing update both return the same instance.
    List<?> rows = model.getArrayList();
    assertSame(rows, model.getArrayList());
    map.updateValuesFromRows(map.getIteratorBinding().getAllRowsInRange(), false);
    assertSame(rows, model.getArrayList());
    // Refreshing the binding container drops the cached list, and clearArrayList does the same.
    m_page.getBindingContainer().refreshControl();
    assertNotSame(rows, rows = model.getArrayList());
    model.clearArrayList();
    assertNotSame(rows, model.getArrayList());
    // After C1's population changes in the database, re-executing the iterator query shows 710,000
    // in the rebuilt list.
    try (Statement st = m_page.getConnection().createStatement())
    {
      st.executeUpdate("update CITIES set POPULATION = 710000 where CITY_ID = 'C1'");
    }
    map.getIteratorBinding().executeQuery();
    assertEquals("710,000", ((NodeGeoRowObject)model.getArrayList().get(0)).getDataValues()[0]);
  }

  @Test
  public void clickAndSelectionMakeTheRowCurrent()
  {
    ActiveGeoMapDataModel model = m_page.map("map", Page.citiesByLatLong()).getDataModel();
    List<NodeGeoRowObject> rows = model.getArrayList();
    // A click on a row's client key makes that city the selected row; unknown or null keys leave
    // the selection unchanged.
    model.processClickAction(new MapClickActionEvent(this, rows.get(1).getClientKey()));
    assertEquals(List.of(key("C2")), model.getSelectedRow().iterator().next());
    model.processClickAction(new MapClickActionEvent(this, "unknown"));
    model.processClickAction(new MapClickActionEvent(this, null));
    assertEquals(List.of(key("C2")), model.getSelectedRow().iterator().next());
    // Of the selected contents, C4, the first with a key, becomes current, and the null entry is
    // skipped; contents with no known key change nothing.
    model.processSelection(new MapSelectionEvent(this, List.of(new DataContent(null),
      new DataContent(rows.get(3).getClientKey()), new DataContent(rows.get(0).getClientKey()))));
    assertEquals(List.of(key("C4")), model.getSelectedRow().iterator().next());
    model.processSelection(new MapSelectionEvent(this, List.of(new DataContent(null), new DataContent("unknown"))));
    assertEquals(List.of(key("C4")), model.getSelectedRow().iterator().next());
  }

  @Test
  public void encoderEnvironment()
  {
    ArrayList<GeoMapDataItem> items = new ArrayList<GeoMapDataItem>(List.of(new GeoMapDataItem("Sales", "Revenue")));
    ActiveGeoMapDataModel model = m_page.map("both", new GeoMapDefinitionState(new GeoMapLocation("Place", "Name"),
      new GeoMapLatLong("Name", "Latitude", "Longitude"), null, items, "Region", true)).getDataModel();
    // Each layer name is looked up as a model attribute and checked against the column at the same
    // index; the unknown name x gives null.
    String[] layers = { "label", "lat", "long", "cat", "pt_data_value", "pt_data_value_label", "locationLabel", "x" };
    String[] expected = { "Name", "Latitude", "Longitude", "Region", "Sales", "Revenue", "Place", null };
    // Without a lat/long definition, the first three layers, label, lat and long, give null.
    ActiveGeoMapDataModel noLatLong = m_page.map("place", new GeoMapDefinitionState(new GeoMapLocation("Place", "Name"),
      null, null, items, "Region", true)).getDataModel();
    for (int i = 0; i < layers.length; i++)
    {
      assertEquals(layers[i], expected[i], model.getAttribute(layers[i], null));
      assertEquals(layers[i], i < 3 ? null : expected[i], noLatLong.getAttribute(layers[i], null));
    }

    FacesGeoMapBinding map = m_page.map("map", Page.citiesByLatLong());
    model = map.getDataModel();
    String oslo = ((NodeGeoRowObject)model.getArrayList().get(0)).getClientKey();
    // The encoder environment exposes the model itself as the ADS logger provider, alongside a
    // MapModelInfoProvider for key paths.
    Map<String, Object> env = model.getEncoderEnvironment();
    assertSame(model, env.get("ADSLoggerProvider"));
    MapModelInfoProvider keys = (MapModelInfoProvider)env.get("MapModelInfoProvider");
    Object[] osloPath = { key("C1") };
    Object[] newPath = { key("C9") };
    assertEquals(oslo, keys.getClientKey(osloPath));
    // A path inserted through the provider isn't registered with the binding's key path manager.
    keys.keyPathInserted(newPath, Map.of());
    assertNull(map.getKeyPathManager().getKeyPath(keys.getClientKey(newPath)));
    // After Oslo's path is removed, the provider hands out a different client key for it, while
    // the model still resolves the old key until clearCaches drops it.
    keys.keyPathRemoved(osloPath);
    assertNotEquals(oslo, keys.getClientKey(osloPath));
    assertEquals(key("C1"), model.getKey(oslo));
    map.clearCaches();
    assertNull(model.getKey(oslo));
  }

  @Test
  public void asyncFetchRunsUnderTheCapturedContext() throws Exception
  {
    List<ADFContext> builtUnder = new ArrayList<ADFContext>();
    // The subclass records the ADFContext current each time the row list is built, so the test can
    // see which context built it.
    FacesGeoMapBinding map = new FacesGeoMapBinding()
    {
      @Override
      public ArrayList createArrayList()
      {
        builtUnder.add(ADFContext.getCurrent());
        return super.createArrayList();
      }
    };
    // Wires the binding by hand: iterator first, then definition, then registration under the name
    // map.
    JUIteratorBinding cities = (JUIteratorBinding)m_page.getBindingContainer().get("CitiesIterator");
    map.setIteratorBinding(cities);
    map.setDefinitionState(Page.citiesByLatLong());
    m_page.getBindingContainer().addControlBinding("map", map);
    ActiveGeoMapDataModel model = map.getDataModel();
    AsyncFetcher fetcher = model.getAsyncFetcher(null);
    assertFalse(fetcher.isFetched(model, null));
    Object context = fetcher.getFetchContext(model, null);
    assertSame(ADFContext.getCurrent(), context);
    Object[] result = new Object[2];
    // On a new thread, the fetch must build the list exactly once under the captured context,
    // leave the thread without that context, and return the list the model then serves.
    Thread thread = new Thread(() -> {
      result[0] = fetcher.fetch(model, null, context);
      result[1] = ADFContext.getCurrent();
    });
    thread.start();
    thread.join();
    assertEquals(List.of(context), builtUnder);
    assertNotSame(context, result[1]);
    assertTrue(fetcher.isFetched(model, null));
    assertSame(result[0], model.getArrayList());
    // An immediate render hint disables asynchronous fetching for the model.
    cities.setRenderHint(DCIteratorBinding.RenderHintTypes.immediate);
    assertNull(model.getAsyncFetcher(null));
  }

  @Test
  public void oneModelPerBindingKeptInStateAndReattached()
  {
    FacesGeoMapBinding map = m_page.map("map", Page.citiesByLatLong());
    ActiveGeoMapDataModel model = map.getDataModel();
    assertSame(model, map.getDataModel());
    List<?> rows = model.getArrayList();
    // stopEvents keeps the model but drops its cached row list.
    map.stopEvents();
    assertSame(model, map.getDataModel());
    assertNotSame(rows, model.getArrayList());
    // A new binding with the same name gets the stored model, which then builds rows from the new
    // definition, as the converted Sales category shows.
    FacesGeoMapBinding next = m_page.map("map", new GeoMapDefinitionState(null, null, null, null, "Sales", true));
    assertSame(model, next.getDataModel());
    assertEquals("1250000.5", ((NodeGeoRowObject)model.getArrayList().get(0)).getCategory());

    // An explicitly set model survives stopEvents and builds all four rows.
    ActiveGeoMapDataModel other = new ActiveGeoMapDataModel();
    next.setActiveDataModel(other);
    assertSame(other, next.getDataModel());
    next.stopEvents();
    assertSame(other, next.getDataModel());
    assertEquals(4, other.getArrayList().size());
    // A gauge model, a tree gauge binding and a gantt binding are each refused with
    // IllegalArgumentException, leaving the current model in place.
    assertThrows(IllegalArgumentException.class, () -> next.setActiveDataModel(new ActiveGaugeDataModel()));
    assertThrows(IllegalArgumentException.class, () -> other.setHierBinding(m_page.treeGauge("gauge")));
    assertThrows(IllegalArgumentException.class, () -> other.setBinding(m_page.projectGantt("gantt")));
    assertSame(other, next.getDataModel());
  }

  /**
   * Builds a map binding under the given name and returns the first row of its model.
   */
  private NodeGeoRowObject first(String name, GeoMapDefinitionState state)
  {
    return (NodeGeoRowObject)m_page.map(name, state).getDataModel().getArrayList().get(0);
  }

  private static Key key(String id)
  {
    return new Key(new Object[] { id });
  }

  /**
   * Captured at construction, before setUp changes the default, so tearDown can restore it.
   */
  private final Locale m_locale = Locale.getDefault();
  private Page m_page;
}

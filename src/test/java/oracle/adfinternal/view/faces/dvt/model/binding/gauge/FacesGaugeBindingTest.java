/*
 * Exercises the gauge binding against a Page built from an SQL script. The tests check how the
 * binding creates and keeps its active data model, and how a clearing update replaces its data
 * director. They also cover which models it accepts, where labels and metadata come from, how key
 * paths map to QDRs and layers, asynchronous fetching under a captured ADFContext, and how the
 * active data policy is derived. Each test opens its Page through page(), and close() shuts the
 * last connection after the test. Bindings fetched from the same Page by the same name share
 * state, which the reattachment checks rely on.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.gauge;

import static org.junit.Assert.*;

import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import dvt.example.Page;
import oracle.adf.model.DataControl.DataChangeEventPolicy;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.model.dvt.binding.common.CommonDataModel;
import oracle.adf.share.ADFContext;
import oracle.adf.view.faces.bi.model.DataCellIndex;
import oracle.adf.view.rich.model.ActiveDataModel.ActiveDataPolicy;
import oracle.adf.view.rich.model.AsyncFetcher;
import oracle.adfinternal.model.dvt.AsyncFetchObject;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDataAccessImpl;
import oracle.adfinternal.view.faces.bi.activedata.CubicModelInfoProvider;
import oracle.adfinternal.view.faces.bi.activedata.ModelInfoProvider;
import oracle.adfinternal.view.faces.dvt.model.binding.common.AdfActiveDataModelDelegator;
import oracle.adfinternal.view.faces.dvt.model.binding.common.FacesCubicBinding;
import oracle.adfinternal.view.faces.dvt.model.binding.geoMap.ActiveGeoMapDataModel;
import oracle.adfinternal.view.faces.model.AdfActiveDataModel;
import oracle.dss.util.QDR;
import oracle.jbo.Key;
import oracle.jbo.Row;

import org.junit.After;
import org.junit.Test;

public class FacesGaugeBindingTest
{
  /**
   * Page opened by the current test; every test calls page() first, since close() dereferences
   * this field unconditionally.
   */
  private Page m_page;

  /**
   * Closes the connection of any Page opened by an earlier call before building the new one, so a
   * test that calls page() repeatedly, as the policy loop does, leaves only the last connection
   * open for close().
   */
  private Page page(DataChangeEventPolicy policy) throws Exception
  {
    if (m_page != null)
      m_page.getConnection().close();
    return m_page = new Page(new InputStreamReader(Page.class.getResourceAsStream("demo.sql"), StandardCharsets.UTF_8),
                             policy);
  }

  @After
  public void close() throws Exception
  {
    m_page.getConnection().close();
  }

  /**
   * Builds an expected QDR on the DataLayer cube from alternating name and value strings passed to
   * Page.map, so qdr("RegionView", "North") reads as RegionView North.
   */
  private static QDR qdr(String... pairs)
  {
    return new QDR("DataLayer", Page.map(pairs));
  }

  /**
   * Varargs shorthand for a key path; the tests list the innermost key first, so path("C2",
   * "North") is city C2 under region North.
   */
  private static Object[] path(Object... keys)
  {
    return keys;
  }

  /**
   * Returns a dynamic proxy implementing both AdfActiveDataModel and AdfActiveDataModelDelegator
   * whose handler answers every call with delegate, so it acts as a delegator wrapping that
   * object; nesting calls gives two levels of wrapping.
   */
  private static AdfActiveDataModel delegator(Object delegate)
  {
    return (AdfActiveDataModel)Proxy.newProxyInstance(AdfActiveDataModel.class.getClassLoader(), new Class<?>[] {
      AdfActiveDataModel.class, AdfActiveDataModelDelegator.class }, (p, m, a) -> delegate);
  }

  @Test
  public void dataModelIsCreatedOnceKeptInStateAndReattached() throws Exception
  {
    FacesGaugeBinding gauge = page(DataChangeEventPolicy.PUSH).gauge("g", true);
    // No director exists until the model is first requested.
    assertNull(gauge.getCommonDataModel(false));
    // Asking for gaugeModel creates the model, and the binding keeps returning that same instance.
    ActiveGaugeDataModel model = (ActiveGaugeDataModel)gauge.get("gaugeModel");
    assertSame(model, gauge.getDataModel());
    assertSame(gauge, model.getBinding());
    assertEquals(Map.of("metric", "Sales", "maximum", "Target"), model.getDataSpecification());
    // Creating the model also created the director that the binding now reports.
    assertSame(model.getDataDirector(), gauge.getCommonDataModel(false));
    assertTrue(gauge.isADS2());
    assertNull(gauge.get("pivotFilterBarModel"));
    // Ending events for the request must not discard the model.
    gauge.stopEvents();
    assertSame(model, gauge.getDataModel());
    // the next request's binding of the same name gets the model from the state
    FacesGaugeBinding next = m_page.gauge("g", true);
    assertSame(model, next.get("gaugeModel"));
    // Reattaching points the stored model back at the new binding.
    assertSame(next, model.getBinding());
  }

  @Test
  public void clearingUpdateGivesFreshDirectorAndClosesRows() throws Exception
  {
    FacesGaugeBinding gauge = page(DataChangeEventPolicy.PUSH).gauge("g", true);
    ActiveGaugeDataModel model = (ActiveGaugeDataModel)gauge.getDataModel();
    // The fetcher is taken before any update so its fetched flag can be checked after each kind of
    // update.
    AsyncFetcher fetcher = gauge.getAsyncFetcher(null);
    CommonDataModel old = gauge.getCommonDataModel(true);
    assertNotNull(model.getDataAccess());
    Row[] rows = gauge.getIteratorBinding().getAllRowsInRange();
    // A non-clearing update keeps the director and the fetched state.
    gauge.updateValuesFromRows(rows, false);
    assertSame(old, model.getDataDirector());
    assertTrue(fetcher.isFetched(gauge, null));
    // A clearing update keeps the model but gives it a new director, marks the old director as
    // cleaning up and resets the fetched flag.
    gauge.updateValuesFromRows(rows, true);
    assertSame(model, gauge.get("gaugeModel"));
    assertNotSame(old, model.getDataDirector());
    assertTrue(old.isCleaningUp());
    assertFalse(fetcher.isFetched(gauge, null));
    assertNotNull(model.getDataAccess());
    // rows arriving while the director cleans up are dropped
    CommonDataModel current = gauge.getCommonDataModel(true);
    current.cleanUp();
    gauge.updateValuesFromRows(rows, true);
    assertSame(current, model.getDataDirector());
  }

  @Test
  public void setActiveDataModelTakesGaugeModelsOnly() throws Exception
  {
    FacesGaugeBinding gauge = page(DataChangeEventPolicy.PUSH).gauge("g", true);
    // One model is set directly; the other is only ever passed in wrapped by a delegator.
    ActiveGaugeDataModel set = new ActiveGaugeDataModel(), wrapped = new ActiveGaugeDataModel();
    gauge.setActiveDataModel(set);
    // An explicitly set model survives stopEvents and is bound to this binding.
    gauge.stopEvents();
    assertSame(set, gauge.getDataModel());
    assertSame(gauge, set.getBinding());
    // Once a model has been set, AsyncFetchObject is no longer reported as a supported fetch
    // constraint.
    assertFalse(gauge.isSupportedFetchConstraint(AsyncFetchObject.class));
    // A single delegator is unwrapped and the gauge model inside it is stored.
    gauge.setActiveDataModel(delegator(wrapped));
    assertSame(wrapped, gauge.get("gaugeModel"));
    // A geo map model and a doubly wrapped gauge model must both be rejected with
    // IllegalArgumentException, so only one level of delegation is unwrapped.
    for (AdfActiveDataModel other : List.of(new ActiveGeoMapDataModel(), delegator(delegator(set))))
    {
      try
      {
        gauge.setActiveDataModel(other);
        fail();
      }
      catch (IllegalArgumentException expected)
      {
      }
    }
    // Each rejected model leaves the previously accepted one in place.
    assertSame(wrapped, gauge.getDataModel());
  }

  @Test
  public void labelsAndMetadataComeFromTheLayout() throws Exception
  {
    FacesGaugeBinding gauge = page(DataChangeEventPolicy.PUSH).gauge("g", false);
    // In this layout Region is the top label and Quarter the bottom one, while Sales and Target
    // are both the data items and the updateable attributes.
    assertEquals("Region", gauge.getTopLabel());
    assertEquals("Quarter", gauge.getBottomLabel());
    assertEquals(List.of("Sales", "Target"), gauge.getDataItems());
    assertEquals(List.of("Sales", "Target"), gauge.getUpdateableAttributes());
    assertEquals("Region", gauge.getAttribute("Region", "label"));
    assertEquals("Quarter", gauge.getAttribute("Quarter", "shortName"));
    // Layout attributes answer label-like keys but not value, and a data item such as Sales has no
    // label here.
    assertNull(gauge.getAttribute("Quarter", "value"));
    assertNull(gauge.getAttribute("Sales", "label"));
    // Sales, a data item, needs a numeric type, while the layout attribute Region does not.
    assertTrue(gauge.isNumericDataTypeRequired("Sales"));
    assertFalse(gauge.isNumericDataTypeRequired("Region"));
    assertEquals("rows/columns", gauge.getRowEdge() + "/" + gauge.getColumnEdge());
    assertTrue(gauge.isConvertEnabled());
    // the label attribute falls back to the value attribute when it is null or empty
    ModelInfoProvider info = gauge.getModelInfoProvider();
    assertEquals("Region", info.getAttribute("Region", "mediumName"));
    assertEquals("Quarter", info.getAttribute("Quarter", "label"));
    assertNull(info.getAttribute("Region", "value"));
    assertNull(info.getAttribute("Month", "label"));

    // The tree gauge has no top label, no data items and no updateable attributes, yet conversion
    // stays enabled.
    FacesGaugeBinding tree = m_page.treeGauge("t");
    assertNull(tree.getTopLabel());
    assertEquals(List.of(), tree.getDataItems());
    assertEquals(List.of(), tree.getUpdateableAttributes());
    assertFalse(tree.isNumericDataTypeRequired("Sales"));
    assertTrue(tree.isConvertEnabled());
  }

  @Test
  public void qdrAndLayersByKeyPath() throws Exception
  {
    FacesGaugeBinding gauge = page(DataChangeEventPolicy.PUSH).gauge("g", true);
    // On the flat gauge no key path, whether empty, a Key or a string, yields a QDR or layers.
    assertNull(gauge.getQDR(path()));
    assertNull(gauge.getQDR(path(new Key(new Object[] { "North", "Q1" }))));
    assertNull(gauge.getLayers(path("North")));

    FacesGaugeBinding tree = m_page.treeGauge("t");
    // On the tree gauge the QDR is built from the region outward, so C2 under North gives
    // RegionView North and CityView C2; a null leaf key stops at the region South.
    assertEquals(qdr("RegionView", "North", "CityView", "C2"), tree.getQDR(path("C2", "North")));
    assertEquals(qdr("RegionView", "South"), tree.getQDR(path(null, "South")));
    // C3 under North and a lone null key both give no QDR.
    assertNull(tree.getQDR(path("C3", "North")));
    assertNull(tree.getQDR(path((Object)null)));
    // Layers name the level of the innermost key: RegionView for a region, CityView for a city
    // even when given as a Key, and an empty list for the unknown region East.
    assertEquals(List.of("RegionView"), tree.getLayers(path("North")));
    assertEquals(List.of("CityView"), tree.getLayers(path(new Key(new Object[] { "C3" }), "South")));
    assertEquals(List.of(), tree.getLayers(path("East")));
  }

  @Test
  public void rowsetProviderIndexesCollisionsAndSharesMapsWhenPushed() throws Exception
  {
    page(DataChangeEventPolicy.PUSH);
    // The same checks run for each value of the flag, each binding under its own name so the two
    // don't share state.
    for (boolean push : new boolean[] { false, true })
    {
      FacesGaugeBinding gauge = m_page.gauge("g" + push, push);
      CubicModelInfoProvider info = gauge.getCubicModelInfoProvider();
      Object[] a = path(new Key(new Object[] { "North", "Q1" })), b = path(new Key(new Object[] { "North", "Q2" })),
        c = path(new Key(new Object[] { "South", "Q1" }));
      Map<String, Object> attrs = Page.map("Region", "North", "Quarter", "Q1", "Sales", "1");
      // Two key paths with identical attributes are told apart by an __ArtificialLayer member, so
      // b, inserted after a, gets 1.
      info.keyPathInserted(a, attrs);
      info.keyPathInserted(b, attrs);
      assertEquals(qdr("Region", "North", "Quarter", "Q1", "__ArtificialLayer", "1"), info.getQDR(b));
      // With the flag on, the binding's own getQDR sees the provider's entries; with it off, it
      // returns null.
      assertEquals(push ? info.getQDR(a) : null, gauge.getQDR(a));
      // Removing a frees index 0, so c, inserted next with the same attributes, takes 0 rather
      // than 2.
      info.keyPathRemoved(a);
      assertNull(info.getQDR(a));
      info.keyPathInserted(c, attrs);
      assertEquals(qdr("Region", "North", "Quarter", "Q1", "__ArtificialLayer", "0"), info.getQDR(c));
    }
  }

  @Test
  public void treeProviderBuildsOnTheParentQdr() throws Exception
  {
    FacesGaugeBinding tree = page(DataChangeEventPolicy.PUSH).treeGauge("t");
    CubicModelInfoProvider info = tree.getCubicModelInfoProvider();
    // A second insert for North with other attributes doesn't change North's QDR, as the check
    // below shows.
    info.keyPathInserted(path("North"), Page.map("Region", "North"));
    info.keyPathInserted(path("North"), Page.map("Region", "South"));
    info.keyPathInserted(path("C1", "North"), Page.map("CityId", "C1"));
    // C9 sits under West, which was never inserted, so its QDR holds only the CityView member.
    info.keyPathInserted(path("C9", "West"), Page.map("CityId", "C9"));
    // A third-level path under an inserted city gets no QDR.
    info.keyPathInserted(path("X", "C1", "North"), Page.map("CityId", "X"));
    assertEquals(qdr("RegionView", "North"), info.getQDR(path("North")));
    assertEquals(qdr("RegionView", "North", "CityView", "C1"), info.getQDR(path("C1", "North")));
    assertEquals(qdr("CityView", "C9"), info.getQDR(path("C9", "West")));
    assertNull(info.getQDR(path("X", "C1", "North")));
    assertEquals(List.of("CityView"), info.getLayers(path("C1", "North")));
    // Removing the city leaves its parent region's QDR in place.
    info.keyPathRemoved(path("C1", "North"));
    assertNull(info.getQDR(path("C1", "North")));
    assertEquals(qdr("RegionView", "North"), info.getQDR(path("North")));
  }

  @Test
  public void asyncFetchRunsUnderTheCapturedContext() throws Exception
  {
    FacesGaugeBinding gauge = page(DataChangeEventPolicy.PUSH).gauge("g", true);
    // Same start cell and 4 by 2 extent as the isRangeLocallyAvailable checks below.
    AsyncFetchObject range = new AsyncFetchObject(0, 0, 4, 2);
    AsyncFetcher fetcher = gauge.getAsyncFetcher(range);
    assertTrue(gauge.isSupportedFetchConstraint(AsyncFetchObject.class));
    assertFalse(fetcher.isFetched(gauge, range));
    assertFalse(gauge.isRangeLocallyAvailable(new DataCellIndex(0, 0), 4, 2));
    // The fetch context is the ADFContext current on the calling thread.
    Object context = fetcher.getFetchContext(gauge, range);
    assertSame(ADFContext.getCurrent(), context);
    List<Object> seen = new ArrayList<Object>();
    Object[] result = new Object[2];
    // The handler records the ADFContext current on the worker each time FacesCubicBinding logs,
    // which shows the context the fetch body ran under.
    Logger log = Logger.getLogger(FacesCubicBinding.class.getName());
    Handler handler = new Handler()
    {
      public void publish(LogRecord r)
      {
        seen.add(ADFContext.getCurrent());
      }

      public void flush()
      {
      }

      public void close()
      {
      }
    };
    // The fetch runs on a new thread; result[1] holds that thread's context afterwards, which must
    // not be the captured one.
    Thread worker = new Thread(() -> {
      log.addHandler(handler);
      try
      {
        result[0] = fetcher.fetch(gauge, range, context);
      }
      finally
      {
        log.removeHandler(handler);
      }
      result[1] = ADFContext.getCurrent();
    });
    Level level = log.getLevel();
    // Lowering the level to FINER lets the handler receive records; the old level is restored in
    // finally.
    log.setLevel(Level.FINER);
    try
    {
      worker.start();
      worker.join();
    }
    finally
    {
      log.setLevel(level);
    }
    assertFalse(seen.isEmpty());
    assertTrue(seen.stream().allMatch(c -> c == context));
    assertNotSame(context, result[1]);
    // Cell (0, 1) of the fetched data access holds 1500.00 from the demo data, and the range then
    // counts as locally available.
    assertEquals(new BigDecimal("1500.00"), ((CDFDataAccessImpl)result[0]).getValue(0, 1));
    assertTrue(fetcher.isFetched(gauge, range));
    assertTrue(gauge.isRangeLocallyAvailable(new DataCellIndex(0, 0), 4, 2));
    // An immediate render hint turns asynchronous fetching off, so no fetcher is returned.
    gauge.getIteratorBinding().setRenderHint(DCIteratorBinding.RenderHintTypes.immediate);
    assertNull(gauge.getAsyncFetcher(range));
  }

  @Test
  public void activeDataPolicyFollowsTheChangeEventPolicy() throws Exception
  {
    // NONE maps to STATIC, POLL and PUSH to ACTIVE, and PPR to PPR; each page() call closes the
    // previous Page's connection.
    Map<DataChangeEventPolicy, ActiveDataPolicy> expected = Map.of(DataChangeEventPolicy.NONE, ActiveDataPolicy.STATIC,
      DataChangeEventPolicy.POLL, ActiveDataPolicy.ACTIVE, DataChangeEventPolicy.PUSH, ActiveDataPolicy.ACTIVE,
      DataChangeEventPolicy.PPR, ActiveDataPolicy.PPR);
    for (DataChangeEventPolicy policy : DataChangeEventPolicy.values())
      assertEquals(expected.get(policy), page(policy).gauge("g", false).getActiveDataPolicy());
  }
}

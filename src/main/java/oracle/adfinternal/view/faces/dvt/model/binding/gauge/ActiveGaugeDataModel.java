/*
 * Gives a gauge its data model: it holds the gauge binding and the data specification, and passes
 * each active data call to one internal active model. That model is created on first use over the
 * binding held at that moment, so setHierBinding or setBinding must come first. The encoder
 * environment hands out the same binding's model info providers and the binding itself as the
 * active data log.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.gauge;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.adf.view.faces.bi.model.DataModel;
import oracle.adf.view.rich.event.ActiveDataListener;
import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adfinternal.view.faces.bi.activedata.DVTEncoderContext;
import oracle.adfinternal.view.faces.dvt.model.binding.common.ActiveBindingActiveDataModelImpl;
import oracle.adfinternal.view.faces.dvt.model.binding.common.BindingDataModel;
import oracle.adfinternal.view.faces.model.AdfActiveDataModel;
import oracle.binding.DataExceptionEvent;
import oracle.jbo.uicli.binding.JUControlBinding;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;

/**
 * Gauge data model. Its active data work is delegated to an internal active model over the gauge
 * binding; it holds the data specification of the gauge's definition.
 */
public class ActiveGaugeDataModel extends DataModel implements AdfActiveDataModel, BindingDataModel,
                                                               DVTEncoderContext
{
  public void setHierBinding(JUCtrlHierBinding binding)
  {
    // Only a gauge binding is accepted, so the field below always holds that type and the encoder
    // environment can read its providers.
    if (binding instanceof FacesGaugeBinding)
    {
      m_ctrlBinding = (FacesGaugeBinding)binding;
      // an active model that exists already follows the binding; otherwise it is created with it
      if (m_activeModel != null)
        m_activeModel.setBinding(binding);
    }
    else
    {
      throw new IllegalArgumentException("binding must be an instance of FacesGaugeBinding");
    }
  }

  public void setDataSpecification(Object dataSpecification)
  {
    m_dataSpecification = dataSpecification;
  }

  public Object getDataSpecification()
  {
    return m_dataSpecification;
  }

  /**
   * The binding's model info providers, built anew on each call, and the binding as the active
   * data log.
   */
  public Map<String, Object> getEncoderEnvironment()
  {
    Map<String, Object> environment = new HashMap<String, Object>();
    // A binding must already be set; with none, this call throws a NullPointerException.
    environment.put("ModelInfoProvider", m_ctrlBinding.getModelInfoProvider());
    environment.put("CubicModelInfoProvider", m_ctrlBinding.getCubicModelInfoProvider());
    environment.put("ADSLoggerProvider", m_ctrlBinding);
    return environment;
  }

  private ActiveBindingActiveDataModelImpl getInternalActiveModel()
  {
    // Created only once, with this model as the one its updates are built for; after that the
    // binding changes only through setHierBinding.
    if (m_activeModel == null)
      m_activeModel = new ActiveBindingActiveDataModelImpl(m_ctrlBinding, this);
    return m_activeModel;
  }

  public int getCurrentChangeCount()
  {
    // The internal model starts at zero and adds one for each data change received while it has
    // listeners.
    return getInternalActiveModel().getCurrentChangeCount();
  }

  public ActiveDataModel.ActiveDataPolicy getActiveDataPolicy()
  {
    return getInternalActiveModel().getActiveDataPolicy();
  }

  public void startActiveData(Collection<Object> rowKeys, int changeCount, ActiveDataListener listener)
  {
    // The first listener makes the internal model subscribe to the binding's changes from this
    // change count; the last one to stop unsubscribes.
    getInternalActiveModel().startActiveData(rowKeys, changeCount, listener);
  }

  public void stopActiveData(Collection<Object> rowKeys, ActiveDataListener listener)
  {
    getInternalActiveModel().stopActiveData(rowKeys, listener);
  }

  public void setBindingFullName(String bindingFullName)
  {
    getInternalActiveModel().setBindingFullName(bindingFullName);
  }

  public String getBindingFullName()
  {
    return getInternalActiveModel().getBindingFullName();
  }

  public void setBinding(JUControlBinding binding)
  {
    // Both paths reject any other binding with the same message; setHierBinding also moves an
    // existing internal model and its listeners to the new binding.
    if (binding instanceof FacesGaugeBinding)
      setHierBinding((FacesGaugeBinding)binding);
    else
      throw new IllegalArgumentException("binding must be an instance of FacesGaugeBinding");
  }

  public JUControlBinding getBinding()
  {
    // Returns the internal model's binding, which creates that model if it does not exist yet.
    return getInternalActiveModel().getBinding();
  }

  public void restartAcitveData()
  {
    getInternalActiveModel().restartAcitveData();
  }

  public void handleDataException(DataExceptionEvent exceptionEvent)
  {
    getInternalActiveModel().handleDataException(exceptionEvent);
  }

  private FacesGaugeBinding m_ctrlBinding;
  private ActiveBindingActiveDataModelImpl m_activeModel;
  private Object m_dataSpecification;
}

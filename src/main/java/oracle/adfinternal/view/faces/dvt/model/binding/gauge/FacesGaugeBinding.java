/*
 * Binds cube-shaped data to a gauge. It stores its model under the "gaugeModel" key and builds an
 * ActiveGaugeDataModel that takes its data specification from gauge definition state. It derives a
 * top and a bottom label from the projection layout, and they are then used to answer label
 * metadata queries. Labels and data item names are each computed once and cached behind boolean
 * flags. Label checking runs eagerly when the model is created and lazily from the label getters.
 * Active data support accepts only an ActiveGaugeDataModel, after resolving any wrapping delegate.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.gauge;

import java.util.ArrayList;

import oracle.adf.model.dvt.util.transform.BaseProjection;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.view.faces.bi.model.DataModel;
import oracle.adf.view.rich.event.ActiveDataUpdateEvent;
import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adfinternal.model.dvt.binding.cdf.GaugeCDFDefinition;
import oracle.adfinternal.model.dvt.binding.common.CubicDefinition;
import oracle.adfinternal.model.dvt.binding.gauge.GaugeDefinitionState;
import oracle.adfinternal.model.dvt.binding.transform.DataTypeValidation;
import oracle.adfinternal.model.dvt.binding.transform.TransformDefinition;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.adfinternal.view.faces.dvt.activedata.GaugeActiveDataEvent;
import oracle.adfinternal.view.faces.dvt.model.binding.common.FacesCubicBinding;
import oracle.adfinternal.view.faces.model.AdfActiveDataModel;
import oracle.adfinternal.view.faces.model.binding.FacesCtrlActiveBinding;
import oracle.binding.DataChangeEvent;

public class FacesGaugeBinding extends FacesCubicBinding  implements DataTypeValidation, 
                                                                    FacesCtrlActiveBinding 
{  
  @Override
  protected String getDataModelKey()
  {
    return "gaugeModel";
  }
  
  @Override
  protected ActiveGaugeDataModel createDataModelInstance()
  {
    ActiveGaugeDataModel gdm = new ActiveGaugeDataModel();

    CubicDefinition cubicDefinition = getCubicDefinition();

    // For a non-null definition, the isAssignableFrom check on its runtime class is the same as an
    // instanceof test.
    if (cubicDefinition != null && 
        TransformDefinition.class.isAssignableFrom(cubicDefinition.getClass()))
    {
      TransformDefinition td = (TransformDefinition)cubicDefinition;
      
      if (td.getDefinitionState() instanceof GaugeDefinitionState)
      {
        gdm.setDataSpecification(((GaugeDefinitionState)td.getDefinitionState()).getDataSpecification());
      }

      // Labels are computed for any TransformDefinition, even when its state is not gauge state
      // and no data specification was set.
      checkLabels();
    }
      
    return gdm;
  }
  
  /**
   * Creates the data model instance
   * @return DataModel The cubic data model
   */
  @Override
  protected DataModel createDataModel()
  {
    DataModel dm = super.createDataModel();
  
    if (dm != null && getCubicDefinition() instanceof GaugeCDFDefinition)
    {
    }
    
    return dm;
  }

  @Override
  public ActiveDataUpdateEvent createActiveDataUpdateEvent(DataChangeEvent event, ActiveDataModel model)
  {
    // The incoming change event is logged before it is wrapped in a gauge-specific update event
    // bound to this binding.
    logDataChangeEvent(event);
    return new GaugeActiveDataEvent(event, this, model);
  }
  
  protected void checkLabels() 
  {
    // The flag is set after the attempt even when a TransformException is caught, so a failed
    // layout read is not retried and the labels stay null.
    if (!m_checkedLabels)
    {
      if (getCubicDefinition() instanceof BaseProjection)
      {
        try 
        {
          BaseProjection projection = (BaseProjection) getCubicDefinition();
          String [][] layout = projection.getLayout();
          String strDataLayer = null;
          
          // When there is no data layer, strDataLayer stays null and equals(null) is false, so
          // only the artificial layer is excluded.
          if (projection.getDataLayer() != null)
            strDataLayer = (String) projection.getDataLayer().getValue();
          
          // An empty layout leaves both labels null.
          if (layout.length > 0)
          {
            // Row 0 is scanned from its last entry backwards, and the first entry that is neither
            // the data layer nor "__ArtificialLayer" becomes the top label; for example
            // {"Region","__ArtificialLayer"} with data layer "Data" skips index 1 and picks
            // "Region".
            for(int i=layout[0].length-1; i>=0; --i)
            {
              if (!layout[0][i].equals(strDataLayer) && 
                  !layout[0][i].equals("__ArtificialLayer"))
              {
                m_topLabel = layout[0][i];
                break;
              }
            }
            
            // The bottom label comes from row 1 by the same backward scan, and only if the layout
            // has a second row.
            if (layout.length > 1)
            {
              for(int i=layout[1].length-1; i>=0; --i)
              {
                if (!layout[1][i].equals(strDataLayer) &&
                    !layout[1][i].equals("__ArtificialLayer"))
                {
                  m_bottomLabel = layout[1][i];
                  break;
                }
              }
            }
          }
        }
        catch (TransformException te)
        {
            Utils.reportException(this, te, m_logger);
        }
      }
      
      m_checkedLabels = true;
    }
  }
  
  public String getTopLabel()
  {
    checkLabels();
    return m_topLabel;
  }
  
  public String getBottomLabel()
  {
    checkLabels();
    return m_bottomLabel;
  }
  
  protected void fetchDataItems() 
  {
    // A new list is created on each call, so calling the method again rebuilds the cache instead
    // of appending to it.
    m_dataItems = new ArrayList<String>();
    MemberInterface[] items = null;

    if (getCubicDefinition() instanceof BaseProjection)
    {
      items = ((BaseProjection)getCubicDefinition()).getDataItems();
    }
    
    if (items != null)
    {
      for (MemberInterface item : items)
      {
        try
        {
          // An item whose value cannot be read or converted to a string is reported and skipped,
          // and the remaining items are still collected.
          m_dataItems.add(item.getValue().toString());
        }
        catch (Exception e)
        {
          Utils.reportException(this, e, m_logger);
        }
      }
    }

    m_fetchedDataItems = true;
  }
  
  public ArrayList<String> getDataItems()
  {
    // The first call fills the cache, and later calls return the same list.
    if (!m_fetchedDataItems)
      fetchDataItems();
    
    return m_dataItems;
  }
  
  public ArrayList<String> getUpdateableAttributes()
  {
    // Definitions that are not transform definitions expose no updateable attributes and get a new
    // empty list.
    if (getCubicDefinition() instanceof TransformDefinition)
    {
      return ((TransformDefinition)getCubicDefinition()).getAttributes();
    }
    else
    {
      return new ArrayList<String>();
    }
  }
  
  public String getAttribute(String layer, String metadataType)
  {
    String topLabel = getTopLabel();
    String bottomLabel = getBottomLabel();
    
    // Only the two derived labels answer metadata queries; if no label was found, both are null
    // and no layer matches.
    if (!layer.equals(topLabel) && !layer.equals(bottomLabel))
    {
      return null;
    }
    
    // Only label, mediumName and shortName are answered, and each returns the layer name itself.
    if (!metadataType.equals("label") && 
        !metadataType.equals("mediumName") && 
        !metadataType.equals("shortName"))
    {
        return null;
    }
    
    // We use the attribute name (edge member name) as the generated
    // label text, shortName and mediumName
    return layer;
  }
  
  public boolean isNumericDataTypeRequired(String attribute)
  {
    if (TransformDefinition.class.isAssignableFrom(getCubicDefinition().getClass()))
    {
      TransformDefinition td = (TransformDefinition)getCubicDefinition();
      // An attribute needs numeric data only when the data layer object defines a data member with
      // that name.
      return (td.getDataLayerObject().getDataMember(attribute) != null);
    }
    else
    {
        return false;
    }
  }

    @Override
    public String getColumnEdge() 
    {
        return "columns";
    }
    
    @Override
    public String getRowEdge()
    {
        return "rows";
    }
    
    public void setActiveDataModel(AdfActiveDataModel model)
    {
      // Possibly a decorator wrapper was passed, so we must resolve the delegate to be certain.
      model = resolveDelegate(model);
      
      // The resolved model is stored only if it is an ActiveGaugeDataModel; any other type raises
      // IllegalArgumentException.
      if (model instanceof ActiveGaugeDataModel)
      { 
        setDataModelInternal((ActiveGaugeDataModel)model);
      }
      else
      {
        throw new IllegalArgumentException("model must be an isntance of ActiveGaugeDataModel");
      }
    }
    
    /**
     * These flags guard the one-time label and data item computations, and the cached values stay
     * null until those computations run.
     */
    protected boolean m_checkedLabels = false;
    protected String m_topLabel, m_bottomLabel;
    protected ArrayList<String> m_dataItems;
    protected boolean m_fetchedDataItems = false;
 
    private static final ADFLogger m_logger = ADFLogger.createADFLogger(FacesGaugeBinding.class);
}

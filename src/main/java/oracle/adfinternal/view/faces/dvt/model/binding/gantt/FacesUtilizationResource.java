/*
 * Exposes a hierarchy node binding as a Gantt utilization resource, with an id, nested
 * sub-resources and time buckets. As with the other Gantt wrappers, logical property names are
 * mapped to binding attributes and child accessors through the node definition. The definition map
 * is shared with every wrapper built from this one. A missing mapping, or a node with no child
 * list, yields null.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.adf.model.dvt.binding.BindingConstants;
import oracle.adf.view.faces.bi.component.gantt.GanttConstants;
import oracle.adf.view.faces.bi.model.BaseResource;
import oracle.adf.view.faces.bi.model.TimeBucket;
import oracle.adf.view.faces.bi.model.UtilizationResource;
import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.apache.myfaces.trinidad.util.ComponentUtils;

/**
 * This class is a wrapper around Binding data meant for
 * use with the Gantt chart. It implements the UtilizationResource
 * interface
 */
final class FacesUtilizationResource implements UtilizationResource, 
                                                GanttConstants,
                                                BindingConstants
{
  /**
   * The definition map is kept so time buckets can look up their own "TimeBuckets" definition.
   */
  FacesUtilizationResource(
    NodeDefinition defn,
    JUCtrlHierNodeBinding node,
    HashMap<String, NodeDefinition> map)
  {
    m_defn = defn;
    m_map = map;
    m_node = node;
  }
    
  public String getResourceId()
  {
    // Returns null when no "resourceId" mapping exists; otherwise it reads the mapped attribute
    // from the node and resolves it to a string.
    String _key =
     (String) m_defn.getAttrMap().get("resourceId");
    
    if (_key == null)
      return null;
    
    return  ComponentUtils.resolveString(m_node.getAttribute(_key));
  }
    
  public List<BaseResource> getSubResources()
  {
    List<BaseResource> _results = null;
     
    String _accessor =
     (String) m_defn.getAccessorMap().get("subResources");
    
    if (_accessor == null)
      return null;
    
    List _nodes = m_node.getChildren(_accessor);
    
    if (_nodes != null)
    {
      _results = new ArrayList<BaseResource>(_nodes.size());
      
      for(int i = 0; i < _nodes.size(); i++)
      {
        // Sub-resources share this resource's definition and map, so the same mappings apply at
        // every nesting level.
        FacesUtilizationResource _resource  = 
          new FacesUtilizationResource(m_defn, 
                (JUCtrlHierNodeBinding)_nodes.get(i),
                m_map);
        
        _results.add(_resource);
      }
    } 
    
    return _results;
  }
  
  public List<TimeBucket> getTimeBuckets()
  {
    // A missing bucket definition returns null before the accessor is consulted.
    NodeDefinition _bucketDefn = m_map.get("TimeBuckets");
            
    if (_bucketDefn == null)
      return null;
            
    List<TimeBucket> _results = null;
        
    String _accessor =
      (String) m_defn.getAccessorMap().get("timeBuckets");
         
    if (_accessor == null)
      return null;
        
    // A null child list from the node leaves the result null rather than empty.
    List _nodes = m_node.getChildren(_accessor);
         
    if (_nodes != null)
      {
        _results = new ArrayList<TimeBucket>(_nodes.size());
           
        for(int i = 0; i < _nodes.size(); i++)
        {
          // Each bucket node is wrapped with the bucket definition, and the shared map is passed
          // on.
          FacesTimeBucket _bucket = new FacesTimeBucket(_bucketDefn, 
                                                (JUCtrlHierNodeBinding)_nodes.get(i),
                                                m_map);
            
          _results.add(_bucket);
        }
      } 
        
    return _results;
  }
        
  private NodeDefinition m_defn;
  private JUCtrlHierNodeBinding m_node;
  private HashMap<String, NodeDefinition> m_map;
}

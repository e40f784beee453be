/*
 * Wraps one hierarchy node binding as a named Gantt resource. Each getter looks up a logical
 * property name in the node definition's attribute map to find which binding attribute to read,
 * then resolves that attribute's value. A missing mapping yields null. Sub-resources and tasks are
 * built from the node's child collections under accessors from the accessor map. The definition
 * map is shared with every wrapper created from this one, so task wrappers can find their own
 * definition.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.adf.model.dvt.binding.BindingConstants;
import oracle.adf.view.faces.bi.component.gantt.GanttConstants;
import oracle.adf.view.faces.bi.model.BaseResource;
import oracle.adf.view.faces.bi.model.Task;
import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.apache.myfaces.trinidad.util.ComponentUtils;

final class FacesResource implements NamedResource, GanttConstants, BindingConstants
{
  /**
   * The map is keyed by definition name, and getTasks reads its "Tasks" entry.
   */
  FacesResource(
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
    // The attribute map translates the logical name to the binding attribute name, which is then
    // read from the node.
    String _key =
     (String) m_defn.getAttrMap().get("resourceId");
    
    if (_key == null)
      return null;
    
    return  ComponentUtils.resolveString(m_node.getAttribute(_key));
  }

  public String getResourceName()
  {
    String _key =
     (String) m_defn.getAttrMap().get("resourceName");
    
    if (_key == null)
      return null;
    
    return  ComponentUtils.resolveString(m_node.getAttribute(_key));
  }
  
  public String getWorkingStartTime()
  {
    String _key =
     (String) m_defn.getAttrMap().get("workingStartTime");
    
    if (_key == null)
      return null;
    
    return  ComponentUtils.resolveString(m_node.getAttribute(_key));
  }

  public String getWorkingEndTime()
  {
    String _key =
     (String) m_defn.getAttrMap().get("workingEndTime");
    
    if (_key == null)
      return null;
    
    return  ComponentUtils.resolveString(m_node.getAttribute(_key));
  }
  
  public int[] getWorkingDaysOfTheWeek()
  {
    String _key =
     (String) m_defn.getAttrMap().get("workingDaysOfTheWeek");
    
    if (_key == null)
      return null;
    
    // The resolved object is cast to int[], so a value of any other type raises
    // ClassCastException.
    return  (int[])ComponentUtils.resolveObject(m_node.getAttribute(_key), null);
  }
  
  public List<BaseResource> getSubResources()
  {
    List<BaseResource> _results = null;
     
    String _accessor =
     (String) m_defn.getAccessorMap().get("subResources");

    if (_accessor == null)
      return null;
    
    // If the node returns no child list, the method returns null rather than an empty list.
    List _nodes = m_node.getChildren(_accessor);
    
    if (_nodes != null)
    {
      _results = new ArrayList<BaseResource>(_nodes.size());
      
      for(int i = 0; i < _nodes.size(); i++)
      {
        // Children reuse this resource's own definition and shared map, so nested sub-resources
        // are read with the same attribute and accessor mappings at every depth.
        FacesResource _resource  = new FacesResource(m_defn, 
                                          (JUCtrlHierNodeBinding)_nodes.get(i),
                                          m_map);
        
        _results.add(_resource);
      }
    } 
    
    return _results;
  }
 
  public List<Task> getTasks()
  {
    // The task definition is checked before the accessor, so a missing "Tasks" entry returns null
    // even when a tasks accessor is configured.
    NodeDefinition _taskDefn = m_map.get("Tasks");

    if (_taskDefn == null)
      return null;

    List<Task> _results = null;

    String _accessor =
     (String)m_defn.getAccessorMap().get("tasks");

    if (_accessor == null)
      return null;

    List _nodes = m_node.getChildren(_accessor);

    if (_nodes != null)
    {
      _results = new ArrayList<Task>(_nodes.size());

      for(int i = 0; i < _nodes.size(); i++)
      {
        // Each child node is wrapped with the task definition, not this resource's definition.
        FacesTask _task = new FacesScheduleTask(_taskDefn, 
                                        (JUCtrlHierNodeBinding)_nodes.get(i),
                                        m_map);

        _results.add(_task);
      }
    }

    return _results;
  }

  private NodeDefinition m_defn;
  private JUCtrlHierNodeBinding m_node;
  private HashMap<String, NodeDefinition> m_map;
  
}

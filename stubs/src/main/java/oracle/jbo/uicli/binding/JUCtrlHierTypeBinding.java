// Stand-in for the host framework: the rule for the nodes of one view object in a hierarchical binding: its name and child accessors.
package oracle.jbo.uicli.binding;

public class JUCtrlHierTypeBinding
{
  public JUCtrlHierTypeBinding(String structureDefName, String[] accessorNames)
  {
    m_structureDefName = structureDefName;
    m_accessorNames = accessorNames;
  }

  public String getStructureDefName()
  {
    return m_structureDefName;
  }

  public String[] getAccessorNames()
  {
    return m_accessorNames;
  }

  private final String m_structureDefName;
  private final String[] m_accessorNames;
}

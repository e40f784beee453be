// Stand-in for the host framework: the iterator binding that hierarchical bindings read their rows from.
package oracle.jbo.uicli.binding;

import oracle.adf.model.binding.DCIteratorBinding;
import oracle.jbo.server.ViewObjectImpl;

public class JUIteratorBinding extends DCIteratorBinding
{
  public JUIteratorBinding(String name, ViewObjectImpl viewObject)
  {
    super(name, viewObject);
  }
}

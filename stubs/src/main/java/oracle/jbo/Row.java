// Stand-in for the host framework: one row of a view object, read and written by attribute name.
package oracle.jbo;

public interface Row
{
  Key getKey();

  Object getAttribute(String name);

  Object getAttribute(int index);

  void setAttribute(String name, Object value);
}

// Stand-in for the host framework: the definition of one attribute of a view object.
package oracle.jbo;

public interface AttributeDef
{
  String getName();

  Class getJavaType();
}

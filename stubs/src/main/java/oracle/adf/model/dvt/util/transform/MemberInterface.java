// Stand-in for the host framework: a member of a chart's data, such as a layer or a data item, by its value.
package oracle.adf.model.dvt.util.transform;

public interface MemberInterface
{
  Object getValue() throws TransformException;
}

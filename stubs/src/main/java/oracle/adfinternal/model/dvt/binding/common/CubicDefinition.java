// Stand-in for the host framework: the definition of a cubic chart's data.
package oracle.adfinternal.model.dvt.binding.common;

public interface CubicDefinition
{
  /** Whether the data that the fetch constraint asks for was read already. */
  boolean isFetched(Object fetchConstraint);
}

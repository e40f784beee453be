// Stand-in for the host framework: a binding that says whether its values are converted to plain Java values.
package oracle.adfinternal.model.dvt.binding.common;

public interface NoConversionBinding
{
  boolean isConvertEnabled();
}

// Stand-in for the host framework: a gauge definition read from a chart data format source.
package oracle.adfinternal.model.dvt.binding.cdf;

public interface GaugeCDFDefinition
{
}

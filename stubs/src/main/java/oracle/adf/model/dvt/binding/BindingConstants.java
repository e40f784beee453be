// Stand-in for the host framework: the chart bindings' constants.
package oracle.adf.model.dvt.binding;

public interface BindingConstants
{
}

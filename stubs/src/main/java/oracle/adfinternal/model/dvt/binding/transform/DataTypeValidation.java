// Stand-in for the host framework: a binding that says which attributes must hold numbers.
package oracle.adfinternal.model.dvt.binding.transform;

public interface DataTypeValidation
{
  boolean isNumericDataTypeRequired(String attribute);
}

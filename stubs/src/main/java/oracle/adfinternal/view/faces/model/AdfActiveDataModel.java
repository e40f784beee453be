// Stand-in for the host framework: an active data model tied to a control binding.
package oracle.adfinternal.view.faces.model;

import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.binding.DataExceptionEvent;
import oracle.jbo.uicli.binding.JUControlBinding;

public interface AdfActiveDataModel extends ActiveDataModel
{
  void setBindingFullName(String bindingFullName);

  String getBindingFullName();

  void setBinding(JUControlBinding binding);

  JUControlBinding getBinding();

  void restartAcitveData();

  void handleDataException(DataExceptionEvent exceptionEvent);
}

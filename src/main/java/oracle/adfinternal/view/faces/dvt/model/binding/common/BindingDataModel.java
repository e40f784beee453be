package oracle.adfinternal.view.faces.dvt.model.binding.common;

import oracle.jbo.uicli.binding.JUCtrlHierBinding;

/**
 * A data model that reads its data through a binding, which hands itself over whenever it gives
 * the model out.
 */
public interface BindingDataModel
{
  /**
   * Called with the binding that gives out this model, each time it does.
   */
  void setHierBinding(JUCtrlHierBinding binding);
}

// Stand-in for the host framework: a control binding that takes the active data model its component hands it.
package oracle.adfinternal.view.faces.model.binding;

import oracle.adfinternal.view.faces.model.AdfActiveDataModel;

public interface FacesCtrlActiveBinding
{
  void setActiveDataModel(AdfActiveDataModel model);
}

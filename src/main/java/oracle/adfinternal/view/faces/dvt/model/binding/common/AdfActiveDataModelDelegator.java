package oracle.adfinternal.view.faces.dvt.model.binding.common;

import oracle.adfinternal.view.faces.model.AdfActiveDataModel;

/**
 * An active data model that wraps another one.
 */
public interface AdfActiveDataModelDelegator
{
  /**
   * The model this one hands its active data work to.
   */
  AdfActiveDataModel getActiveDataModelDelegate();
}

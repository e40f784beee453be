/*
 * A package-private node binding for the geo map that passes all constructor arguments unchanged
 * to JUCtrlHierNodeBinding; its only addition is that its owner must be a FacesGeoMapBinding.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.geoMap;

import oracle.jbo.Row;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * The map's node binding, one row of the point theme.
 */
class FacesGeoMapNodeBinding extends JUCtrlHierNodeBinding
{
  FacesGeoMapNodeBinding(FacesGeoMapBinding binding, JUCtrlHierNodeBinding parent, JUIteratorBinding iterBinding,
                         JUCtrlHierTypeBinding typeBinding, Row row, boolean expandable)
  {
    super(binding, parent, iterBinding, typeBinding, row, expandable);
  }
}

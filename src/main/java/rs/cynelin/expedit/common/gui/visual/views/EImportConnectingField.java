package rs.cynelin.expedit.common.gui.visual.views;

import rs.cynelin.expedit.datamodel.types.EEnumLabel;

/**
 * Import field descriptor for connecting imported columns.
 */
public interface EImportConnectingField extends EEnumLabel {
  boolean isRequired();

  boolean isConnectable();

  boolean isEditable();

  /**
   * Special lengths for editable fields in address import
   */
  int getMaxLength();
}

/*
 * Describes an editor field's label, required flag, panel ordinal and maximum length.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import rs.cynelin.expedit.datamodel.types.ELabel;

public interface EEditorField extends ELabel {
  boolean isRequired();

  int getPanelOrdinalNr();

  int getMaxLenth();
}

package rs.cynelin.expedit.common.gui.visual.views;

import rs.cynelin.expedit.datamodel.types.ELabel;

/**
 * Table column labels
 */
public interface EColumnLabel extends ELabel {

  /**
   * Get standard column width
   */
  int getWidth();

  /**
   * Whether the user may resize this column.
   */
  boolean isResizable();

  boolean isMoveable();
}

/*
 * The constructor passes four save-related toolbar items (single, multi, password and personal
 * data) to the inherited watchToolbarItem, so one dispatcher covers all of them.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import rs.cynelin.expedit.common.gui.visual.views.EToolBar;

public class SaveDispather extends AbstractBindingDispatcher {
  public static final String ID = SaveDispather.class.getSimpleName();

  public SaveDispather() {
    watchToolbarItem(EToolBar.SAVE);
    watchToolbarItem(EToolBar.SAVE_MULTI);
    watchToolbarItem(EToolBar.SAVE_PASSWORD);
    watchToolbarItem(EToolBar.SAVE_PERSONAL_DATA);
  }
}

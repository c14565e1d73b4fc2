/*
 * Shows only the untitled standalone address list, split off to the left of the hidden editor area
 * at 0.95, the largest ratio a split takes, with no extra locking.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressListViewStandalone;

public class AddressBookPreviewPerspective implements IPerspectiveFactory {

  public static final String ID = AddressBookPreviewPerspective.class.getSimpleName();

  @Override
  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);

    layout.addStandaloneView(AddressListViewStandalone.ID, false, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
  }
}

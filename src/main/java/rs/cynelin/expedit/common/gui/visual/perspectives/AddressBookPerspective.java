/*
 * Lays out a fixed address book page: the untitled address editor is split off to the right of the
 * hidden editor area, and the address list is then placed inside the space left to that area.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressEditorView;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressListView;

public class AddressBookPerspective implements IPerspectiveFactory {

  public static final String ID = AddressBookPerspective.class.getSimpleName();

  @Override
  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);
    layout.setFixed(true);

    // The 0.38 ratio gives the left side of the split, which still holds the editor area, 38% of
    // the width and the editor 62%.
    layout.addStandaloneView(AddressEditorView.ID, false, IPageLayout.RIGHT, 0.38f, IPageLayout.ID_EDITOR_AREA );
    layout.addView(AddressListView.ID, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
    IViewLayout listViewLayout = layout.getViewLayout(AddressListView.ID);
    // The list can't be closed, so the page always keeps its list.
    listViewLayout.setCloseable(false);
  }
}

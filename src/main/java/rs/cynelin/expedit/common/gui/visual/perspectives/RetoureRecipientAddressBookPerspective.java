/*
 * Lays out a fixed two-pane page for return recipients, in the same shape as the address book
 * page. The untitled recipient editor is split off right of the hidden editor area, and the
 * recipient list is placed inside the space that area keeps.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook.RetoureRecipientEditorView;
import rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook.RetoureRecipientListView;

public class RetoureRecipientAddressBookPerspective implements IPerspectiveFactory {

  public static final String ID = RetoureRecipientAddressBookPerspective.class.getSimpleName();

  @Override
  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);
    layout.setFixed(true);

    // The 0.38 ratio leaves 38% of the width to the left side, where the list then goes, and 62%
    // to the editor.
    layout.addStandaloneView(RetoureRecipientEditorView.ID, false, IPageLayout.RIGHT, 0.38f, IPageLayout.ID_EDITOR_AREA );
    // addView, unlike addStandaloneView, shows the list with a title and lets other views stack
    // with it.
    layout.addView(RetoureRecipientListView.ID, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
    IViewLayout listViewLayout = layout.getViewLayout(RetoureRecipientListView.ID);
    listViewLayout.setCloseable(false);
  }
}

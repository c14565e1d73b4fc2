/*
 * Lays out the page shown before anyone logs in: no editor area, a fixed layout, and only the
 * login view. It is a standalone view without a title bar that cannot be closed or moved.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.utils.GUIUtils;

/** The perspective shown while nobody is logged in. */
public class LoginPerspective implements IPerspectiveFactory {

  public static final String ID = LoginPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);
    layout.setFixed(true);

    // The ratio 0.95 gives the view nearly all of the page.
    layout.addStandaloneView(GUIUtils.LOGINVIEW_ID, false, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
    IViewLayout loginView = layout.getViewLayout(GUIUtils.LOGINVIEW_ID);
    loginView.setCloseable(false);
    loginView.setMoveable(false);
  }
}

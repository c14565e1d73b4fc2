/*
 * Shows only the untitled version-news intro view beside the hidden editor area and locks it
 * against being closed or moved.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.intro.IntroView_VersionNews;

public class IntroPerspective implements IPerspectiveFactory {

  /**
   * The id is the simple class name, "IntroPerspective"; callers must use the name ___ID, because
   * there is no ID field here.
   */
  public static final String ___ID = IntroPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);


    layout.addStandaloneView(IntroView_VersionNews.ID, false, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
    IViewLayout viewEditor = layout.getViewLayout(IntroView_VersionNews.ID);
    viewEditor.setCloseable(false);
    viewEditor.setMoveable(false);
  }
}

/*
 * Shows only the untitled standalone reports list, placed left of the hidden editor area at the
 * 0.95 ratio so that it takes nearly all of the page.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import rs.cynelin.expedit.common.gui.visual.views.reports.ReportsListViewStandalone;

public class EOBDReportsPerspective implements IPerspectiveFactory {

  public static final String ID = EOBDReportsPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);

    layout.addStandaloneView(ReportsListViewStandalone.ID, false, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
  }
}

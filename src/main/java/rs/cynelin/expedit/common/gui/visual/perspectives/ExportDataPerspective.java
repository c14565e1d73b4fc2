/*
 * Shows a single untitled export view split off from the hidden editor area and locks it in place.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.export.ExportDataView;

public class ExportDataPerspective implements IPerspectiveFactory {

  public static final String ID = ExportDataPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);

    layout.addStandaloneView(ExportDataView.ID, false, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
    // The view's layout is looked up with the same ID it was added under, and it is then made
    // neither closeable nor movable.
    IViewLayout viewEditor = layout.getViewLayout(ExportDataView.ID);
    viewEditor.setCloseable(false);
    viewEditor.setMoveable(false);
  }
}

/*
 * Builds a fixed import page from four parts. A folder holds the profile editor and, for one
 * customer configuration, an options tab. The data editor goes to the right of that folder, and an
 * error log and a profile list are stacked under the data editor and the folder. Each later part
 * is placed relative to a view that was added before it, so the order of the calls matters.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import rs.cynelin.expedit.common.gui.visual.views.importer.ImportDataEditorView;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportErrorLogView;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportOptionsEditorView;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportProfileEditorView;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportProfilesListView;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ImportDataPerspective implements IPerspectiveFactory{

    public static final String ID = ImportDataPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);
    layout.setFixed(true);

    // The folder is split off right of the hidden editor area, which keeps the left 32% of this
    // split.
    IFolderLayout folder = layout.createFolder("ProfileAndOptions",
                                               IPageLayout.RIGHT,
                                               0.32f,
                                               IPageLayout.ID_EDITOR_AREA );
    folder.addView(ImportProfileEditorView.ID);
    // The options tab appears only when the workspace is set up for ECustomer.SPS_SLOVAKIA;
    // otherwise the folder holds just the profile editor.
    if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
      folder.addView(ImportOptionsEditorView.ID);
    }

    // Placing the view relative to ImportProfileEditorView splits the folder that holds it, and
    // the folder keeps the left 32%.
    layout.addStandaloneView(ImportDataEditorView.ID, false, IPageLayout.RIGHT, 0.32f, ImportProfileEditorView.ID );

    // Both bottom views show titles; the data editor keeps the top 79% of its space and the
    // profiles list takes the bottom 30% of the folder.
    layout.addStandaloneView(ImportErrorLogView.ID, true, IPageLayout.BOTTOM, 0.79f, ImportDataEditorView.ID);
    layout.addStandaloneView(ImportProfilesListView.ID, true, IPageLayout.BOTTOM, 0.7f, ImportProfileEditorView.ID);
  }
}

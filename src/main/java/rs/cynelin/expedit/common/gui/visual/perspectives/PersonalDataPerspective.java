/*
 * Shows only the untitled personal data editor beside the hidden editor area, with its layout set
 * so it can't be closed or moved.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.options.PersonalDataEditorView;

public class PersonalDataPerspective implements IPerspectiveFactory{

  public static final String ID = PersonalDataPerspective.class.getSimpleName();

  public void createInitialLayout(IPageLayout layout) {
    layout.setEditorAreaVisible(false);


    layout.addStandaloneView(PersonalDataEditorView.ID, false, IPageLayout.LEFT, 0.95f, IPageLayout.ID_EDITOR_AREA);
    IViewLayout viewEditor = layout.getViewLayout(PersonalDataEditorView.ID);
    viewEditor.setCloseable(false);
    viewEditor.setMoveable(false);
  }

}

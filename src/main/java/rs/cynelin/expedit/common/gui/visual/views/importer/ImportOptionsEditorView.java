/*
 * Shows the workspace import options as checkboxes, each set from the current user's workspace
 * configuration profile. One shared listener writes a checkbox's new state back into that profile.
 * It tells the buttons apart by the string stored under the "TYPE" data key. The second checkbox
 * is created only for one customer configuration.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.WorkspaceConfigurationProfile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractEditorView;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class ImportOptionsEditorView extends AbstractEditorView {
  public static final String ID = ImportOptionsEditorView.class.getSimpleName();

  public ImportOptionsEditorView() {
    super(300, 300);
  }

  @Override
  public void createPartControlContent(Composite parent, FormToolkitHelper toolkit) {
    Composite composite = toolkit.createComposite(parent, SWT.BORDER, 1, 10, 10, 5, 5, true, true);

    WorkspaceConfigurationProfile configurationProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile();

    // param: prohibit duplicate shipment references
    Button prohibitDuplicateButton = toolkit.createButton(composite, Messages.IMPORT_OPTIONS_PROHIBIT_DUPLICATE_REFERENCES_1, SWT.CHECK);
    // This tag must equal a string that the shared listener compares against, or clicks on the
    // button are ignored.
    prohibitDuplicateButton.setData("TYPE","ProhibitDuplicateRef1");
    prohibitDuplicateButton.setSelection(configurationProfile.getImportOptionProhibitDuplicateRef1());
    prohibitDuplicateButton.addSelectionListener(m_btnSelectionListener);

    // The COD-override checkbox exists only when the workspace is configured for this customer;
    // otherwise the panel holds a single option.
    if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
        // param: allow COD only exceptions
        Button codOnlyButton = toolkit.createButton(composite, Messages._LBL_ALLOW_COD_ONLY_EXCEPTIONS, SWT.CHECK);
        codOnlyButton.setData("TYPE","CODOnlyAllowOverride");
        codOnlyButton.setSelection(configurationProfile.getImportOptionCODOnlyAllowOverride());
        codOnlyButton.addSelectionListener(m_btnSelectionListener);
   }
  }

  /**
   * Both checkboxes share this listener, and it fetches the profile again on every click rather
   * than keeping a reference.
   */
  private final SelectionListener m_btnSelectionListener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent e) {
      WorkspaceConfigurationProfile configurationProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile();
      Widget w = e.widget;
      if (w instanceof Button) {
        Button b = (Button) w;
        Object data = b.getData("TYPE");
        // A button with no "TYPE" tag produces no change.
        if (data == null) return;
        // The comparison ignores case, and the two checks are independent, so each tag updates
        // only its own profile option.
        if (data.toString().equalsIgnoreCase("ProhibitDuplicateRef1")) {
          configurationProfile.setImportOptionProhibitDuplicateRef1(b.getSelection());
        }
        if (data.toString().equalsIgnoreCase("CODOnlyAllowOverride")) {
        	configurationProfile.setImportOptionCODOnlyAllowOverride(b.getSelection());
        }
      }
    }
  };
  
  @Override
  protected void updateToolbar() {
  }
}

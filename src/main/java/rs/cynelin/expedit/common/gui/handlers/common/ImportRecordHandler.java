package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;
import e10.UserProfile;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressEditorView;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

/**
 * Import record from external file using standard Open file dialog.
 */
public class ImportRecordHandler extends AbstractEditorRecordHandler {

  // --- public section ---
  // constants
  public static final String ID = ImportRecordHandler.class.getSimpleName();

  // methods

  @Override
  protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, AbstractRecordType record) {
    // ask for file name using standard dialog
    FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
    dialog.setText(Messages.CommunicationUtils_4);
    dialog.setFilterExtensions(new String[] { "*.exp" }); //$NON-NLS-1$
    // if no file selected, exit
    String path = dialog.open();
    // A blank path is treated the same as a cancelled dialog.
    if (path == null || path.trim().length() == 0) {
      return DBResponse.OK();
    } else {
      // warn if file can not be read
      File inputFile = new File(path);
      if (inputFile.canRead()) {
        try {
          // read file and transform it to record
          String cipheredData = FileUtils.readFileToString(inputFile, ECodePage.CP1252.getCharset()).trim();
          String unchipheredData = CipherUtils.decrypt(cipheredData);
          AbstractRecordType loadedRecord = AbstractRecordType.Factory.parse(unchipheredData);
          m_importRecord = dbHandler.cloneRecord(loadedRecord, true);
        } catch (Exception e) {
          AppUtils.getLogger().logException(e);
          // On any read, decrypt or parse failure the record stays as it was, so nothing new is
          // loaded.
          GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, String.format(Messages.LoginView_17, path));
        }
      } else {
        GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, String.format(Messages.LoginView_18, path));
      }

      // m_importRecord is reset to null in editorPreProcessAction, so a record is saved only if
      // one was loaded.
      if (m_importRecord != null) {
        DBResponse response = dbHandler.saveRecord(m_importRecord);
        Integer recordUID = response.getRecordUID();
        if (response.isOK() && recordUID != null && recordUID.intValue() > 0) {
          // After a successful save, the stored record with the returned UID replaces the clone,
          // so the editor shows the saved version. If no UID matches, the clone is kept.
          for (Object dbRecord : dbHandler.getRecords()) {
            AbstractRecordType abstractRecordType = (AbstractRecordType) dbRecord;
            if (recordUID.intValue() == abstractRecordType.getUID()) {
              m_importRecord = abstractRecordType;
              break;
            }
          }
        } else {
          // When the save fails or yields no positive UID, the record is cleared so
          // editorPostProcessAction leaves the editor unchanged.
          m_importRecord = null;
        }
        return response;
      }
    }

    return DBResponse.OK();
  } // executeCommand()



  @Override
  /**
   * Ask for unsaved record. Check if password is required.
   */
  protected boolean editorPreProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> activeEditor) {
    activeEditor.askForSave();
    m_importRecord = null;
    UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
    // do not ask for password if user can edit address book directly, or we are in other view.
    if (!userProfile.getCanEditAddressBook() && activeEditor instanceof AddressEditorView) {
      return GUIUtils.askForPassword(new StringBuilder().append(Messages.ChangesArePasswordProtected)
          .append(".").toString(), userProfile.getEditAddresspassword(), true); //$NON-NLS-1$
    }
    return true;
  }


  @Override
  /**
   * Update editor.
   */
  protected void editorPostProcessAction(AbstractRecordEditorView<? extends AbstractRecordType> editor) {
   // Null after a cancelled, failed or unsaved import; in that case the editor is left as it is.
   if (m_importRecord != null) {
     // fill UI from imported record
     editor.loadRecord(m_importRecord, false);
   }
  }


  @Override
  protected String getID() {
    return ID;
  }



  // --- private ---
  // propertirs
  /** Record that can be imported. */
  private AbstractRecordType m_importRecord = null;

} // class ImportRecordHandler

/*
 * Saves the current editor's record through the supplied database handler. The check hook requires
 * a complete record. For address editors it also requires a password when the session user may not
 * edit the address book. The after-save hook calls handleRecordSaved on the editor.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;
import e10.UserProfile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressEditorView;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

/**
 * Handler that stores current record into a database.
 */
public class SaveRecordHandler extends AbstractEditorRecordHandler {
  public static final String ID = SaveRecordHandler.class.getSimpleName();

  @Override
  protected DBResponse executeCommand( AbstractRecordDBHandler< ? extends AbstractRecordType> dbHandler,
                                       AbstractRecordType record) {
    // With no handler, an information dialog is shown and OK is returned, so nothing is stored but
    // the caller sees success.
    if (dbHandler == null) {
      MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages._INFORMATION, Messages.SaveRecordHandler_1);
      return DBResponse.OK();
    }
    return dbHandler.saveRecord(record);
  }

  @Override
  protected boolean editorPreProcessAction(AbstractRecordEditorView< ? extends AbstractRecordType> editor) {
    boolean isCompleted = editor.isRecordCompleted(true);
    if (isCompleted) {
      UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
      // The password prompt applies only to an AddressEditorView, and only when
      // getCanEditAddressBook is false. The result of askForPassword, checked against the
      // profile's stored edit-address password, decides whether the save proceeds.
      if ((!userProfile.getCanEditAddressBook()) && (editor instanceof AddressEditorView)) {
        return GUIUtils.askForPassword(new StringBuilder(String.valueOf(Messages.ChangesArePasswordProtected)).append(".").toString(), userProfile
            .getEditAddresspassword(), true);
      }
      return true;
    }
    // Reached only when the record is incomplete, so this always returns false.
    return isCompleted;
  }

  @Override
  protected void editorPostProcessAction(AbstractRecordEditorView< ? extends AbstractRecordType> editor) {
    editor.handleRecordSaved();
  }

  @Override
  protected String getID() {
    return ID;
  }
}

/*
 * Stores a new password for the user profile held by SessionDataProvider. executeCommand ignores
 * its record argument and reads the plain new password from the active password editor view. It
 * encrypts that password with CipherUtils and sends only the encrypted value to changePassword on
 * the user-profile database handler. The check hook validates the editor with a password-specific
 * message, and the after-save hook calls handleRecordSaved on the editor.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.options.PasswordEditorView;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

/**
 * Handler that saves new password.
 */
public class SavePasswordHandler extends AbstractEditorRecordHandler {
  public static final String ID = SavePasswordHandler.class.getSimpleName();

  @Override
  protected DBResponse executeCommand( AbstractRecordDBHandler< ? extends AbstractRecordType> dbHandler,
                                       AbstractRecordType record) {
    AbstractRecordEditorView< ? > editorView = WorkbenchUtils.findEditorView();
    // A missing handler, a handler other than DBHandlerUserProfile or an active editor that is not
    // a PasswordEditorView only shows an information dialog. It still returns OK, so nothing is
    // changed but the caller sees success.
    if (dbHandler == null || !(dbHandler instanceof DBHandlerUserProfile) || !(editorView instanceof PasswordEditorView)) {
      MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages._INFORMATION, Messages.SaveRecordHandler_1);
      return DBResponse.OK();
    }

    DBHandlerUserProfile handler = (DBHandlerUserProfile) dbHandler;
    PasswordEditorView view = (PasswordEditorView) editorView;
    // The password comes from the view, not from the record parameter.
    String newPasswordPlain = view.getPlainNewPassword();
    String newPassword = CipherUtils.encryptPassword(newPasswordPlain);
    // The profile passed in is the session's current user profile, not a profile taken from the
    // editor.
    DBResponse dbResponse = handler.changePassword(SessionDataProvider.getInstance().getDataProvider().getUserProfile(), newPassword);
    // The confirmation dialog appears only on success, and a failed response is returned unchanged
    // for the caller to handle.
    if (dbResponse.isOK()) {
      MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
                                    Messages.SavePasswordHandler_0);
    }
    return dbResponse;
  }

  @Override
  protected boolean editorPreProcessAction(AbstractRecordEditorView< ? extends AbstractRecordType> editor) {
    // Unlike the generic save, a password-specific message is passed to the completeness check.
    return editor.isRecordCompleted(true, Messages.SavePasswordHandler_5);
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

/*
 * Saves the edited personal data record through the user-profile database handler, but only while
 * a personal data editor is active. On success it calls setDefaultSender on the shared
 * DataProvider and shows a confirmation. The response is returned whether it is OK or not. The
 * check hook requires a complete record, and the after-save hook notifies the editor.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.options.PersonalDataEditorView;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

/**
 * Handler that saves new personal data.
 */
public class SavePersonalDataHandler extends AbstractEditorRecordHandler {
  public static final String ID = SavePersonalDataHandler.class.getSimpleName();

  @Override
  protected DBResponse executeCommand( AbstractRecordDBHandler< ? extends AbstractRecordType> dbHandler,
                                       AbstractRecordType record) {
    AbstractRecordEditorView< ? > editorView = WorkbenchUtils.findEditorView();
    // Any of the three mismatches shows an information dialog and returns OK, so nothing is saved
    // yet the caller sees success.
    if (dbHandler == null || !(dbHandler instanceof DBHandlerUserProfile) || !(editorView instanceof PersonalDataEditorView)) {
      MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages._INFORMATION, Messages.SaveRecordHandler_1);
      return DBResponse.OK();
    }

    DBHandlerUserProfile handler = (DBHandlerUserProfile) dbHandler;
    // The record parameter is saved as given, and the editor view is used only for the type check.
    DBResponse dbResponse = handler.saveRecord(record);
    if (dbResponse.isOK()) {
      // Runs only after a successful save and before the confirmation dialog, so a failed save
      // never calls setDefaultSender.
      DataProvider.getInstance().setDefaultSender();
      MessageDialog.openInformation(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
                                    Messages.SavePersonalDataHandler_0);
    }
    return dbResponse;
  }

  @Override
  protected boolean editorPreProcessAction(AbstractRecordEditorView< ? extends AbstractRecordType> editor) {
    return editor.isRecordCompleted(true);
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

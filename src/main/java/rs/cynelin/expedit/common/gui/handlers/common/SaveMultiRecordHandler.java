/*
 * Provides the hooks of the inherited multi-record editor flow. The check hook requires a complete
 * editor record, the command saves a whole record list through the supplied database handler, and
 * the after-save hook tells the editor its record was saved.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;

import java.util.ArrayList;
import java.util.List;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

/**
 * Handler that perfoms inserting records into database.
 */
public class SaveMultiRecordHandler extends AbstractEditorMultiRecordHandler {
  public static final String ID = SaveMultiRecordHandler.class.getSimpleName();

  @Override
  protected List<DBResponse> executeCommand( AbstractRecordDBHandler< ? extends AbstractRecordType> dbHandler,
                                             List< ? extends AbstractRecordType> records) {
    // With no database handler, the user gets an asynchronous warning and the list holds a single
    // OK response, so nothing is written but the caller sees success.
    if (dbHandler == null) {
      GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.SaveRecordHandler_1);
      List<DBResponse> list = new ArrayList<DBResponse>();
      list.add(DBResponse.OK());
      return list;
    }
    // Returns whatever response list saveRecords produces, with true passed as its second
    // argument.
    return dbHandler.saveRecords(records, true);
  }

  @Override
  protected boolean editorPreProcessAction(AbstractRecordEditorView< ? extends AbstractRecordType> editor) {
    // A false result here means the editor record is incomplete.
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

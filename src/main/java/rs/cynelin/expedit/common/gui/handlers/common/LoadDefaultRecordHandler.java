/*
 * Opens a record editor view and loads its default record, driven by the viewID and optional
 * perspectiveID command parameters. Before switching, an open editor may be asked to save unsaved
 * changes, and cancelling that question stops the command.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.WorkbenchException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EYesNoCancel;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;

/**
 * Helper used to load default record in given editor view.
 */
public class LoadDefaultRecordHandler extends AbstractHandler implements IHandler {

  // --- public section ---
  // constants
  public static final String ID = LoadDefaultRecordHandler.class.getSimpleName();

  // methods

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Menu and toolbar invocations always check for unsaved changes first.
    return execute(event, true);
  }


  /**
   * Returns Boolean.FALSE when the user cancels the save question and null in every other case;
   * callers pass checkChanges as false to skip that question.
   */
  public Object execute(ExecutionEvent event, boolean checkChanges) throws ExecutionException {
    try {
      AbstractRecordEditorView<? extends AbstractRecordType> existingEditorView = WorkbenchUtils.findEditorView();
      if (existingEditorView != null && checkChanges) {
        EYesNoCancel response = existingEditorView.askForSave();
        if (EYesNoCancel.CANCEL.equals(response)) {
          return Boolean.FALSE;
        }
      }
      // An explicit perspectiveID parameter takes precedence; only when it is absent is it looked
      // up from viewID through PartManager.
      String perspectiveID = event.getParameter("perspectiveID"); //$NON-NLS-1$
      // perspective ID comes from the command parameter,
      // otherwise it is looked up in PartManager by view ID
      String viewID = event.getParameter("viewID"); //$NON-NLS-1$
      if (perspectiveID == null) {
        perspectiveID = PartManager.getInstance().getPerspectiveID(viewID);
        // exit with warning if we do not manage to found perspective ID.
        if (perspectiveID == null) {
          // The internal error code "LDRH001" is formatted into the message so the failed lookup
          // can be identified.
          MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Error_InternalErrorTitle,
              String.format(Messages.Error_InternalErrorMessage, "LDRH001")); //$NON-NLS-1$
          return null;
        }
      }
      // When a perspective is given but there is no viewID, nothing is opened.
      if (viewID != null) {
        IViewPart view = WorkbenchUtils.showView(perspectiveID, viewID, false);
        // Only editor views get a default record loaded; any other view is only shown.
        if (view instanceof AbstractRecordEditorView) {
          AbstractRecordEditorView<? extends AbstractRecordType> editorView = (AbstractRecordEditorView<? extends AbstractRecordType>) view;
          editorView.loadDefaultRecord();
        }
      }
    } catch (WorkbenchException e) {
      // Only a WorkbenchException is caught here, and it is logged.
      AppUtils.getLogger().logException(e);
    }
    return null;
  }

} // class LoadDefaultRecordHandler

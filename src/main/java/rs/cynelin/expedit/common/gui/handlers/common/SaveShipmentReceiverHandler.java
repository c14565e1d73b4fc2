/*
 * Copies the receiver of the shipment being edited into the customer table. handlerPreProcessEvent
 * reads an optional quietMode parameter into a field that editorPreProcessAction consults. The
 * check hook refuses shipments with the dropbox delivery or parcel shop service, asks for
 * confirmation unless quiet, and lists any missing required receiver fields. executeCommand clones
 * the receiver through the session's customer database handler, saves the clone, and on success
 * schedules a UI job that refreshes customer viewers. Nothing runs after the save.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import e10.AbstractRecordType;
import e10.Customer;
import e10.Shipment;

import java.util.List;

import org.apache.xmlbeans.XmlException;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerCustomer;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Handler that saving shipment receiver into customer table.
 */
public class SaveShipmentReceiverHandler extends AbstractEditorRecordHandler {
  public static final String ID          = SaveShipmentReceiverHandler.class.getSimpleName();

  /**
   * Defaults to false, so the warning and the confirmation question are shown unless the command
   * parameter says otherwise.
   */
  private boolean            m_quietMode = false;

  @Override
  protected DBResponse executeCommand( AbstractRecordDBHandler< ? extends AbstractRecordType> dbHandler,
                                       AbstractRecordType record) {

    AbstractRecordEditorView< ? > editorView = WorkbenchUtils.findEditorView();
    // A missing or non-shipment handler, or an active editor that is not a shipment editor, shows
    // an information dialog and returns OK without saving.
    if (dbHandler == null || !(dbHandler instanceof DBHandlerShipment)
        || !(editorView instanceof AbstractShipmentEditorView)) {
      MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages._INFORMATION, Messages.SaveRecordHandler_1);
      return DBResponse.OK();
    }

    // The record is cast to Shipment, and its receiver Customer is what gets stored rather than
    // the shipment.
    Customer customer = ((Shipment) record).getReceiver();
    // The customer handler comes from the session's DataProvider, not from the dbHandler argument.
    DBHandlerCustomer dbHandlerCustomer = SessionDataProvider.getInstance().getDataProvider().getDBHandlerCustomer();

    try {
      // The second argument to cloneRecord is true unless WorkspaceUtils reports the workspace
      // configured for that ECustomer constant, in which case it is false.
      boolean createNew = !WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA);

      Customer customer2 = dbHandlerCustomer.cloneRecord(customer, createNew);

      DBResponse dbResponse = dbHandlerCustomer.saveRecord(customer2);

      if (dbResponse.isOK()) {
        // The viewer refresh runs in a UIJob so that it happens on the UI thread, and it is
        // scheduled only after a successful save.
        UIJob job = new UIJob("") {
          @Override
          public IStatus runInUIThread(IProgressMonitor monitor) {
            PartManager.getInstance().refreshRecordViewers(Customer.class);
            return Status.OK_STATUS;
          }
        };
        job.setPriority(Job.BUILD);
        job.schedule();
      }

      return dbResponse;
    } catch (XmlException e) {
      AppUtils.getLogger().logException(e);
      return new DBResponse(DBResponse.EDBResponseType.ERROR, String.format(Messages.Error_InternalErrorMessageWithExceptionMessage, e
          .getMessage()));
    }
  }

  @Override
  protected boolean handlerPreProcessEvent(ExecutionEvent event) {
    String quietMode = event.getParameter("quietMode");
    // A missing parameter gives false, and because Boolean.parseBoolean is used, any value other
    // than "true" (in any case) also gives false.
    m_quietMode = quietMode != null ? Boolean.parseBoolean(quietMode) : false;
    return true;
  }

  @Override
  protected boolean editorPreProcessAction(AbstractRecordEditorView< ? extends AbstractRecordType> editor) {
    // Editors that are not shipment editors skip the service check and go straight to the
    // confirmation step.
    if (editor instanceof AbstractShipmentEditorView) {
      AbstractShipmentEditorView view = (AbstractShipmentEditorView) editor;
      // saving is not allowed for DROPBOX_DELIVERY or PARCEL_SHOP
      if (view.getServicesManager().isServiceSelected(EServiceCode.DROPBOX_DELIVERY)
          || view.getServicesManager().isServiceSelected(EServiceCode.PARCEL_SHOP)) {
        // Quiet mode suppresses only the warning, and the save is refused either way.
        if (!m_quietMode) {
          GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.SaveShipmentReceiverHandler_2);
        }
        return false;
      }
    }

    // Quiet mode skips the question, and a "no" answer falls through to the final false.
    if (m_quietMode || MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.Question, Messages.SaveShipmentReceiverHandler_1)) {
      AbstractRecordType record = editor.getRecord();
      if (record instanceof Shipment) {
        List<String> fieldsList = AddressEditorView.populateMissingRequiredFieldsList(((Shipment) record).getReceiver());
        // An empty missing-fields list is the only way this method returns true.
        if (fieldsList.size() == 0) {
          return true;
        }
        StringBuffer buffer = new StringBuffer();
        int cnt = 1;
        for (String string : fieldsList) {
          // Numbering starts at 1 and whitespace runs collapse to one space. For example, ["Postal
          // code", "City"] becomes "\n  1. Postal code\n  2. City".
          buffer.append(String.format("\n  %d. %s", cnt++, string.replaceAll("\\s+", " ")));
        }
        String msg = String.format("%s\n\n%s:%s", Messages.SaveRecordHandler_5, Messages.SaveRecordHandler_6, buffer.toString());
        MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.SaveRecordHandler_7, msg);
      }
    }

    // Reached when the user declines, when the record is not a Shipment or when required fields
    // are missing, and each of these blocks the save.
    return false;
  }

  /**
   * Does nothing, so unlike the other save handlers this one never calls handleRecordSaved on the
   * editor.
   */
  @Override
  protected void editorPostProcessAction(AbstractRecordEditorView< ? extends AbstractRecordType> editor) {
  }

  @Override
  protected String getID() {
    return ID;
  }
}

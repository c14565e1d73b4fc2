/*
 * Lists every toolbar action a view can show, pairing each with the image drawn on its button and
 * the command ID string run when the user picks it. Views key their toolbar maps by these
 * constants and read the two values back through getExpeditImage and getCommandID;
 * SimpleBrowserView, for instance, walks values() to enable each tool item it has. Icons and
 * command IDs are shared between constants, so neither value identifies its constant, and the last
 * six constants carry a null image.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import rs.cynelin.expedit.common.gui.handlers.client.AddMerchandiseTypeHandler;
import rs.cynelin.expedit.common.gui.handlers.client.AddSenderContactHandler;
import rs.cynelin.expedit.common.gui.handlers.client.DeleteSelectedImportRowsHandler;
import rs.cynelin.expedit.common.gui.handlers.client.EOBDHandler;
import rs.cynelin.expedit.common.gui.handlers.client.ImportDataAutofixHandler;
import rs.cynelin.expedit.common.gui.handlers.client.ImportDataCancelHandler;
import rs.cynelin.expedit.common.gui.handlers.client.ImportDataEditHandler;
import rs.cynelin.expedit.common.gui.handlers.client.ImportDataHandler;
import rs.cynelin.expedit.common.gui.handlers.client.PrintSelectedDayReportHandler;
import rs.cynelin.expedit.common.gui.handlers.client.PrintSelectedMiniReportHandler;
import rs.cynelin.expedit.common.gui.handlers.client.PrintSelectedShipmentsHandler;
import rs.cynelin.expedit.common.gui.handlers.client.PrintShipmentHandler;
import rs.cynelin.expedit.common.gui.handlers.client.SetDefaultMerchandiseTypeHandler;
import rs.cynelin.expedit.common.gui.handlers.client.SetDefaultSenderContactHandler;
import rs.cynelin.expedit.common.gui.handlers.client.ShipmentsStandaloneSelectNonPrintedHandler;
import rs.cynelin.expedit.common.gui.handlers.client.TTCheckParcelsStatusDirectServiceHandler;
import rs.cynelin.expedit.common.gui.handlers.client.TTCheckShipmentsStatusHandler;
import rs.cynelin.expedit.common.gui.handlers.client.TTShowBrowserShipmentsStatusHandler;
import rs.cynelin.expedit.common.gui.handlers.common.BrowserGoHomeHandler;
import rs.cynelin.expedit.common.gui.handlers.common.BrowserReloadHandler;
import rs.cynelin.expedit.common.gui.handlers.common.CloneRecordHandler;
import rs.cynelin.expedit.common.gui.handlers.common.CloneRecordsFromHistoryHandler;
import rs.cynelin.expedit.common.gui.handlers.common.DeleteRecordHandler;
import rs.cynelin.expedit.common.gui.handlers.common.DeleteSelectedRecordsHandler;
import rs.cynelin.expedit.common.gui.handlers.common.ExportRecordHandler;
import rs.cynelin.expedit.common.gui.handlers.common.ExportViewToExcelHandler;
import rs.cynelin.expedit.common.gui.handlers.common.ImportRecordHandler;
import rs.cynelin.expedit.common.gui.handlers.common.MergeSelectedRecordsHandler;
import rs.cynelin.expedit.common.gui.handlers.common.NewRecordHandler;
import rs.cynelin.expedit.common.gui.handlers.common.NotImplementedHandler;
import rs.cynelin.expedit.common.gui.handlers.common.PrintBrowserPageHandler;
import rs.cynelin.expedit.common.gui.handlers.common.ResetRecordHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SaveMultiRecordHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SavePasswordHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SavePersonalDataHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SaveRecordHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SaveShipmentReceiverHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SelectAllHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SelectNoneHandler;
import rs.cynelin.expedit.common.gui.handlers.common.SendSelectedEOBDReportsHandler;
import rs.cynelin.expedit.common.gui.handlers.server.ApproveSelectedTRKSeriesHandler;
import rs.cynelin.expedit.common.gui.handlers.server.ApproveTRKSecondDeliveryHandler;
import rs.cynelin.expedit.common.gui.handlers.server.BlockSelectedUsersHandler;
import rs.cynelin.expedit.common.gui.handlers.server.ConfirmSelectedUsersHandler;
import rs.cynelin.expedit.common.gui.handlers.server.ExportSelectedUserProfilesHandler;
import rs.cynelin.expedit.common.gui.handlers.server.ProcessQueuedEobdReportHandler;
import rs.cynelin.expedit.common.gui.handlers.server.ResendClientAppActivationHandler;
import rs.cynelin.expedit.common.gui.handlers.server.UnblockSelectedUsersHandler;
import rs.cynelin.expedit.common.gui.handlers.server.UpdateAllowSelectedUsersHandler;
import rs.cynelin.expedit.common.gui.handlers.server.UpdateDisallowSelectedUsersHandler;
import rs.cynelin.expedit.images.EExpeditImage;

/**
 * Enumeration of ExpeditToolbar items. Each item is described by icon image and command ID to be executed when item selected by user
 */
public enum EToolBar {
	/**
	 * EOBD and RESEND_EOBD share the same icon but run different commands, so only the constant
	 * tells the two buttons apart.
	 */
	EOBD(EExpeditImage.TOOLBAR_ICON_EOBD, EOBDHandler.ID),
	NEW(EExpeditImage.TOOLBAR_ICON_NEW, NewRecordHandler.ID),
	/**
	 * The four SAVE variants share one icon and differ only in which save command runs, letting
	 * each view pick the save that fits its content.
	 */
	SAVE(EExpeditImage.TOOLBAR_ICON_SAVE, SaveRecordHandler.ID),
	SAVE_MULTI(EExpeditImage.TOOLBAR_ICON_SAVE, SaveMultiRecordHandler.ID),
	SAVE_PASSWORD(EExpeditImage.TOOLBAR_ICON_SAVE, SavePasswordHandler.ID),
	SAVE_PERSONAL_DATA(EExpeditImage.TOOLBAR_ICON_SAVE, SavePersonalDataHandler.ID),
	SAVE_RECEIVER(EExpeditImage.TOOLBAR_ICON_SAVE_CLIENT, SaveShipmentReceiverHandler.ID),
	/**
	 * These two, like IMPORT_GUESS_COLUMN_CONNECTION, carry NotImplementedHandler.ID, so three
	 * constants resolve to one command ID.
	 */
	EDITOR_SAVE_AND_CLOSE_OPERATION(EExpeditImage.TOOLBAR_ICON_SAVE, NotImplementedHandler.ID),
	SHIPMENT_EDITOR_UPDATE_VISIBILITY_OF_FIELDS_OPERATION(EExpeditImage.TOOLBAR_ICON_REFRESH, NotImplementedHandler.ID),
	/**
	 * CLONE and CLONE_FROM_HISTORY share the duplicate icon; only the command ID differs.
	 */
	CLONE(EExpeditImage.TOOLBAR_ICON_DUPLICATE, CloneRecordHandler.ID),
	CLONE_FROM_HISTORY(EExpeditImage.TOOLBAR_ICON_DUPLICATE, CloneRecordsFromHistoryHandler.ID),
	PRINT(EExpeditImage.TOOLBAR_ICON_PRINT, PrintShipmentHandler.ID),
	DELETE(EExpeditImage.TOOLBAR_ICON_DELETE, DeleteRecordHandler.ID),
	/**
	 * Reuses the undo icon that IMPORT_CANCEL and ADMIN_TRK_SECOND_DELIVERY also show.
	 */
	RESEND_CLIENTAPP_ACTIVATION(EExpeditImage.TOOLBAR_ICON_UNDO, ResendClientAppActivationHandler.ID),
	MERGE_SELECTED(EExpeditImage.TOOLBAR_ICON_MERGE, MergeSelectedRecordsHandler.ID),
	/**
	 * DELETE, DELETE_SELECTED and DELETE_SELECTED_IMPORT_ROWS share the delete icon while each
	 * runs its own handler, so a view showing more than one of them offers identical-looking
	 * buttons.
	 */
	DELETE_SELECTED(EExpeditImage.TOOLBAR_ICON_DELETE, DeleteSelectedRecordsHandler.ID),
        EXPORT_SELECTED_USER_PROFILES(EExpeditImage.TOOLBAR_ICON_EXPORT_DATA, ExportSelectedUserProfilesHandler.ID),
	EXPORT_TABLE_VIEW_TO_EXCEL(EExpeditImage.TOOLBAR_ICON_EXPORT_TO_EXCEL, ExportViewToExcelHandler.ID),
	DELETE_SELECTED_IMPORT_ROWS(EExpeditImage.TOOLBAR_ICON_DELETE, DeleteSelectedImportRowsHandler.ID),
	/**
	 * Both default-setting entries reuse the autofix icon of IMPORT_AUTOFIX.
	 */
	SET_DEFAULT_MERCHANDISE_TYPE(EExpeditImage.TOOLBAR_ICON_IMPORT_AUTOFIX, SetDefaultMerchandiseTypeHandler.ID),
	SET_DEFAULT_SENDER_CONTACT(EExpeditImage.TOOLBAR_ICON_IMPORT_AUTOFIX, SetDefaultSenderContactHandler.ID),
	RESET(EExpeditImage.TOOLBAR_ICON_RESET, ResetRecordHandler.ID),
	IMPORT_DATA(EExpeditImage.TOOLBAR_ICON_IMPORT_DATA, ImportDataHandler.ID),
	IMPORT_EDIT(EExpeditImage.TOOLBAR_ICON_IMPORT_EDIT, ImportDataEditHandler.ID),
	IMPORT_GUESS_COLUMN_CONNECTION(EExpeditImage.TOOLBAR_ICON_IMPORT_COLUMN_CONNECTION, NotImplementedHandler.ID),
	IMPORT_AUTOFIX(EExpeditImage.TOOLBAR_ICON_IMPORT_AUTOFIX, ImportDataAutofixHandler.ID),
	IMPORT_CANCEL(EExpeditImage.TOOLBAR_ICON_UNDO, ImportDataCancelHandler.ID),
	SELECT_ALL(EExpeditImage.TOOLBAR_ICON_SELECT_ALL, SelectAllHandler.ID),
	DESELECT_ALL(EExpeditImage.TOOLBAR_ICON_SELECT_NONE, SelectNoneHandler.ID),
	SELECT_UNPRINTED(EExpeditImage.TOOLBAR_ICON_SELECT_NOT_PRINTED, ShipmentsStandaloneSelectNonPrintedHandler.ID),
	/**
	 * PRINT_SELECTED and PRINT_SELECTED_EOBD_REPORTS share the print-all icon, while PRINT,
	 * PRINT_SELECTED_MINI_REPORTS and PRINT_BROWSER_CONTENT share the single print icon.
	 */
	PRINT_SELECTED(EExpeditImage.TOOLBAR_ICON_PRINT_ALL, PrintSelectedShipmentsHandler.ID),
	RESEND_EOBD(EExpeditImage.TOOLBAR_ICON_EOBD, SendSelectedEOBDReportsHandler.ID),
	PRINT_SELECTED_EOBD_REPORTS(EExpeditImage.TOOLBAR_ICON_PRINT_ALL, PrintSelectedDayReportHandler.ID),
	PRINT_SELECTED_MINI_REPORTS(EExpeditImage.TOOLBAR_ICON_PRINT, PrintSelectedMiniReportHandler.ID),
	/**
	 * SimpleBrowserView puts this entry into its enabled-items map in its constructor, so that
	 * view offers printing of its page.
	 */
	PRINT_BROWSER_CONTENT(EExpeditImage.TOOLBAR_ICON_PRINT, PrintBrowserPageHandler.ID),
	ADD_ITEM_WITH_TEXTFLD_MERCHANDISE(EExpeditImage.TOOLBAR_ICON_ADD, AddMerchandiseTypeHandler.ID),
	ADD_ITEM_WITH_TEXTFLD_SENDER_CONTACT(EExpeditImage.TOOLBAR_ICON_ADD, AddSenderContactHandler.ID),
	BROWSER_HOME(EExpeditImage.TOOLBAR_ICON_HOME, BrowserGoHomeHandler.ID),
	/**
	 * BROWSER_RELOAD shares the refresh icon with
	 * SHIPMENT_EDITOR_UPDATE_VISIBILITY_OF_FIELDS_OPERATION and the two tracking checks below.
	 */
	BROWSER_RELOAD(EExpeditImage.TOOLBAR_ICON_REFRESH, BrowserReloadHandler.ID),
	IMPORT_RECORD(EExpeditImage.TOOLBAR_ICON_IMPORT_DATA, ImportRecordHandler.ID),
	EXPORT_RECORD(EExpeditImage.TOOLBAR_ICON_EXPORT_DATA, ExportRecordHandler.ID),

	/**
	 * TT_SIMPLECHECK and TT_DIRECTCHECK_PARCEL both show the refresh icon; only their handlers
	 * differ.
	 */
	TT_SIMPLECHECK(EExpeditImage.TOOLBAR_ICON_REFRESH, TTCheckShipmentsStatusHandler.ID),
	TT_DIRECTCHECK_PARCEL(EExpeditImage.TOOLBAR_ICON_REFRESH, TTCheckParcelsStatusDirectServiceHandler.ID),
	TT_SHOWDETAILSBROWSER(EExpeditImage.TOOLBAR_ICON_SHIPMENT, TTShowBrowserShipmentsStatusHandler.ID),
	
	/**
	 * The admin user entries use the confirm, block and unblock images, and ADMIN_NRANGE_APPROVE
	 * and the two update entries borrow them again, so confirm-like and block-like actions look
	 * alike.
	 */
	ADMIN_USER_CONFIRM(EExpeditImage.TOOLBAR_ADMIN_CLIENT_CONFIRM_20, ConfirmSelectedUsersHandler.ID),
	ADMIN_USER_BLOCK(EExpeditImage.TOOLBAR_ADMIN_CLIENT_BLOCK_20, BlockSelectedUsersHandler.ID),
	ADMIN_USER_UNBLOCK(EExpeditImage.TOOLBAR_ADMIN_CLIENT_UNBLOCK_20, UnblockSelectedUsersHandler.ID),
	ADMIN_TRK_SECOND_DELIVERY(EExpeditImage.TOOLBAR_ICON_UNDO, ApproveTRKSecondDeliveryHandler.ID),
	/**
	 * Unlike the other entries, these two take their command ID as a string literal rather than a
	 * handler's ID constant, so renaming a handler class does not change them.
	 */
	ADMIN_SEND_MAIL(EExpeditImage.TOOLBAR_ICON_EMAIL, "SendMailToSelectedClientsHandler"),
	ADMIN_SAVE_PROFILES_REPORT_XLS_BOSNIA(EExpeditImage.TOOLBAR_ICON_EXPORT_TO_EXCEL, "ExportProfilesWithServicesXLSHandler"),
	ADMIN_NRANGE_APPROVE(EExpeditImage.TOOLBAR_ADMIN_CLIENT_CONFIRM_20, ApproveSelectedTRKSeriesHandler.ID),
        ADMIN_UPDATES_ALLOWED(EExpeditImage.TOOLBAR_ADMIN_CLIENT_UNBLOCK_20, UpdateAllowSelectedUsersHandler.ID),
        ADMIN_UPDATES_DISALLOWED(EExpeditImage.TOOLBAR_ADMIN_CLIENT_BLOCK_20, UpdateDisallowSelectedUsersHandler.ID),
	
        /**
         * PROCESS_QUEUED_EOBD is the last entry with a real image and handler ID; every constant
         * below carries a null image and an empty command ID.
         */
        PROCESS_QUEUED_EOBD(EExpeditImage.TOOLBAR_ICON_PROCESS_ACCEPT, ProcessQueuedEobdReportHandler.ID),
	/**
	 * Callers reading getExpeditImage on the CUSTOM and SEPARATOR constants receive null, so
	 * drawing code must check for it before using the image.
	 */
	CUSTOM_1(null, ""),
	CUSTOM_2(null, ""),
	CUSTOM_3(null, ""),
	/**
	 * Three separator constants exist as distinct keys, since a map keyed by EToolBar holds only
	 * one value per constant.
	 */
	SEPARATOR_1(null, ""),
	SEPARATOR_2(null, ""),
	SEPARATOR_3(null, "");
	

	/**
	 * Both fields are final and set once in the constructor, so each constant's image and command
	 * ID never change at run time.
	 */
	private final EExpeditImage m_image;
	private final String m_commandID;

	/**
	 * Stores the arguments as given with no null check; the declaration order above fixes values()
	 * order and ordinal(), which loops such as SimpleBrowserView.updateToolbar follow.
	 */
	private EToolBar(EExpeditImage image, String commandID) {
		m_image = image;
		m_commandID = commandID;
	}

	public EExpeditImage getExpeditImage() {
		return m_image;
	}

	/**
	 * Returns the ID exactly as stored; for the CUSTOM and SEPARATOR constants that is an empty
	 * string, and the three NotImplementedHandler entries return the same value.
	 */
	public String getCommandID() {
		return m_commandID;
	}
}

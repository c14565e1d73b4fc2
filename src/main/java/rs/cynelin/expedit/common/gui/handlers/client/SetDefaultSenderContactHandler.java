/*
 * Marks the first selected sender contact as the default through the session's sender-contact DB
 * handler.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.AbstractRecordType;
import e10.SenderContact;

import java.util.List;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

public class SetDefaultSenderContactHandler 
	extends AbstractSelectionListRecordsHandler {

	public final static String ID = SetDefaultSenderContactHandler.class.getSimpleName();

	@Override
	protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, List<? extends AbstractRecordType> records) {
		if(records.size()>0) {
			// Unlike the merchandise-type handler, this passes the whole record cast to
			// SenderContact, so a record of another type throws ClassCastException. Extra
			// selections are ignored, and an empty list still returns OK.
			SessionDataProvider.getInstance().getDataProvider().getDBHandlerSenderContact().setAsDefault((SenderContact)records.get(0));
        }
		return DBResponse.OK();
	}

	@Override
	protected String getID() { return ID; }
}

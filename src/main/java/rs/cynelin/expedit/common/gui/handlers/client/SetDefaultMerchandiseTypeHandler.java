/*
 * Marks the first selected merchandise type as the default through the session's merchandise-type
 * DB handler.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.AbstractRecordType;

import java.util.List;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

public class SetDefaultMerchandiseTypeHandler 
	extends AbstractSelectionListRecordsHandler {
	
	public final static String ID = SetDefaultMerchandiseTypeHandler.class.getSimpleName();
	
	@Override
	protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, List<? extends AbstractRecordType> records) {
		// Only records.get(0) is used, identified by its UID, and any further selected records are
		// ignored. An empty list does nothing, and the response is OK in every case. The dbHandler
		// argument is not consulted.
		if(records.size()>0) {
			SessionDataProvider.getInstance().getDataProvider().getDBHandlerMerchandiseType().setAsDefault(records.get(0).getUID());
        }
		return DBResponse.OK();
	}

	@Override
	protected String getID() { return ID; }
}

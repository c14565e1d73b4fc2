/*
 * Unblocks the selected user profiles after the user confirms. It sets the BLOCKED state flag to
 * false through the user-profile DB handler, but only for confirmed profiles. The first failed
 * update stops the loop and its response is returned.
 */
package rs.cynelin.expedit.common.gui.handlers.server;

import e10.AbstractRecordType;
import e10.UserProfile;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.dbhandler.EUserProfileStateBinaryField;

public class UnblockSelectedUsersHandler extends AbstractSelectionListRecordsHandler {

	@Override
	protected boolean viewerPreProcessAction(final IExpeditRecordViewerSelectable<? extends AbstractRecordType> view,
			final List<? extends AbstractRecordType> selection) {
		return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
				Messages.UnblockSelectedUsersHandler_0);
	}

	@Override
	protected DBResponse executeCommand(final AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler,
			final List<? extends AbstractRecordType> records) {
		// The cast assumes the caller passes the user-profile DB handler.
		final DBHandlerUserProfile dbHandlerUserProfile = (DBHandlerUserProfile) dbHandler;
		for (AbstractRecordType item : records) {
			final UserProfile needUnBlockUser = (UserProfile) item;
			// An unconfirmed profile is skipped even if it is blocked, so it stays blocked.
			if (needUnBlockUser.getConfirmed()) {
				final DBResponse response = dbHandlerUserProfile.updateProfileState((UserProfile) item,
						EUserProfileStateBinaryField.BLOCKED, false);
				// Profiles earlier in the list stay unblocked, and later ones are not attempted.
				if (!response.isOK()) {
					return response;
				}
			}
		}
		return DBResponse.OK();
	}
	
	@Override
	protected String getID() {
		return ID;
	}

	/**
	 * The command ID is the simple class name, "UnblockSelectedUsersHandler", and getID returns
	 * it.
	 */
	public static final String ID = UnblockSelectedUsersHandler.class.getSimpleName();

}

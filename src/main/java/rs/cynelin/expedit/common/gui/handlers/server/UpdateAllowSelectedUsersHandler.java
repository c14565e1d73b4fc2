/*
 * Sets the install-updates permission flag to true on user profiles chosen in a record viewer,
 * once the user answers Yes to a question. The database handler passed in is cast to
 * DBHandlerUserProfile without a check. More than ten records go to one batched update inside a
 * progress dialog. Ten or fewer are updated one call per record.
 */
package rs.cynelin.expedit.common.gui.handlers.server;

import e10.AbstractRecordType;
import e10.UserProfile;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.dbhandler.EUserProfileStateBinaryField;

@SuppressWarnings("nls")
public class UpdateAllowSelectedUsersHandler extends AbstractSelectionListRecordsHandler {

	public static final String ID = UpdateAllowSelectedUsersHandler.class.getSimpleName();

	@Override
	protected boolean viewerPreProcessAction(final IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, final List<? extends AbstractRecordType> selection) {
		return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.CooperantsViewSelectiveUpdate_0 + "?");
	}

	@Override
	protected DBResponse executeCommand(final AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, final List<? extends AbstractRecordType> records) {
		final DBHandlerUserProfile handler = (DBHandlerUserProfile) dbHandler;
		// The test is strict: 11 records take the batched path, and 10 take the per-record loop.
		if (records.size() > 10) {
			/*
			 * Višestruki zahtev
			 */
			final ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
			try {
				// The first argument runs the runnable on a separate thread, and the second means
				// the dialog shows no cancel button.
				dialog.run(true, false, new IRunnableWithProgress() {
					@Override
					public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						int totalWork = records.size();
						monitor.beginTask(String.format("%s...", Messages._LBL_PROCESSING_PLEASE_WAIT), totalWork);

						List<UserProfile> profiles = new ArrayList<UserProfile>();
						// Every selected record is passed, confirmed or not. A record that is not
						// a UserProfile throws ClassCastException, which dialog.run wraps with a
						// non-null target.
						for (AbstractRecordType record : records) {
							UserProfile profile = (UserProfile) record;
							profiles.add(profile);
						}

						DBResponse dbResponse = handler.updateProfileState(profiles, EUserProfileStateBinaryField.CAN_INSTALL_UPDATES, true, monitor, totalWork);
						monitor.done();

						if (!dbResponse.isOK()) {
							// run() cannot return a response, so the failed response travels in
							// the exception text as TYPE###message with a null target. For
							// example, an ERROR with message "timeout" becomes "ERROR###timeout".
							throw new InvocationTargetException(null, String.format("%s###%s", dbResponse.getResponseType().name(), dbResponse.getMessage()));
						}
					}
				});
			}
			catch (InvocationTargetException e) {
				// A null target marks the packed failure from above. A non-null target is some
				// other exception from the runnable.
				if (e.getTargetException() == null) {
					List<String> list = StringUtils.splitAsList(e.getMessage(), "###", true, true);
					// A message that itself contains ### splits into more than two parts and falls
					// through to a generic ERROR.
					if (list != null && list.size() == 2) {
						return new DBResponse(DBResponse.EDBResponseType.getValueOfSafely(list.get(0)), list.get(1));
					}
									
					AppUtils.getLogger().logException(e);
					return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage());
				}
				
				AppUtils.getLogger().logException(e.getTargetException());
				return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage());
			}
			catch (InterruptedException e) {
				AppUtils.getLogger().logException(e);
				return new DBResponse(DBResponse.EDBResponseType.ERROR, e.getMessage());
			}
			finally {
				dialog.close();
			}
			return DBResponse.OK();
		}
		else {
			/*
			 * Pravi jedno-po-jedno
			 */
			for (AbstractRecordType entry : records) {
				// Only confirmed profiles are updated here. The loop returns the first failed
				// response, and profiles updated before it stay changed.
				if (((UserProfile) entry).getConfirmed()) {
					DBResponse dbResponse = handler.updateProfileState(((UserProfile) entry), EUserProfileStateBinaryField.CAN_INSTALL_UPDATES, true);
					if (!dbResponse.isOK()) {
						return dbResponse;
					}
				}
			}			
		}
		return DBResponse.OK();
	}

	@Override
	protected String getID() {
		return ID;
	}
}

/*
 * Lets only administrator or system users run a selection command. Before the inherited
 * pre-processing runs, it reads the current session's user profile. If that profile has neither
 * flag, it shows a localized warning and refuses the command; otherwise the superclass check
 * decides.
 */
package rs.cynelin.expedit.common.gui.handlers.server;

import e10.AbstractRecordType;
import e10.UserProfile;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;

public abstract class AbstractAdminSelectionCommandHandler extends
		AbstractSelectionListRecordsHandler {

	@Override
	protected boolean viewerPreProcessAction(final IExpeditRecordViewerSelectable<? extends AbstractRecordType> view,
			final List<? extends AbstractRecordType> selection) {
		final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
		// Either flag alone is enough. When the warning is shown, returning false skips the
		// inherited pre-processing entirely.
		if (!userProfile.getAdministrator() && !userProfile.getSystem()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE,
					Messages.AbstractAdminSelectionCommandHandler_0);
			return false;	
		}
		return super.viewerPreProcessAction(view, selection);
	}
	
}

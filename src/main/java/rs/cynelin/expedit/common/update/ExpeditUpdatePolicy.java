/*
 * p2 update policy that decides, after an update operation has been resolved, whether the update
 * UI goes on. It stops on cancellation and on result code 10000, which is shown as an info
 * message. It also stops when the result is not OK and there is no provisioning plan; otherwise it
 * continues.
 */
package rs.cynelin.expedit.common.update;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.p2.operations.ProfileChangeOperation;
import org.eclipse.equinox.p2.ui.Policy;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusManager;

import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;

public class ExpeditUpdatePolicy extends Policy {
	public boolean continueWorkingWithOperation(ProfileChangeOperation operation, Shell shell) {
		Assert.isTrue(operation.getResolutionResult() != null);
		
		IStatus status = operation.getResolutionResult();
		
		// Cancel
		if (status.getSeverity() == IStatus.CANCEL) {
			return false;
		}
		// nothing selected to install (currently installed is latest version)
		else if (status.getCode() == 10000) {
			GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, status.getMessage());
			return false;
		}
        else if (operation.getProvisioningPlan() == null && !status.isOK()) {
            StatusManager.getManager().handle(status, StatusManager.SHOW | StatusManager.LOG);
        	return false;
        }
        else {
        	return true;
        }
	}
}

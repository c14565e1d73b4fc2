/*
 * Runs a p2 update check through the application's provisioning agent, installs any update found,
 * then informs the user and restarts the workbench. doCheckForUpdates takes the agent from the
 * OSGi service registry and can first replace every known repository with a caller-given URI
 * through setCustomRepository. It then calls checkForUpdates, which resolves the update operation
 * and runs its provisioning job. Results come back as ServerMessage objects from DataTypesFactory,
 * while dialogs and the restart run on the UI thread through syncExec.
 */
package rs.cynelin.expedit.common.update;

import e10.ServerMessage;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.product.Activator;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class P2Util {

	/**
	 * A null URI keeps the repositories the agent already knows; a non-null one replaces them all.
	 */
	public static ServerMessage checkForOfflineUpdates(IProgressMonitor monitor, URI updatesURI) {
		// perform the update check
		return doCheckForUpdates(monitor, updatesURI);
	}

	// Custom updateURI
	// ---------------------------------------
	// -> If this is supplied, all existing updateURI sites will be removed and
	// replaced with this one
	private static ServerMessage doCheckForUpdates(IProgressMonitor monitor, URI updatesURI) {
		// If no provisioning agent is registered, the check ends with a plain INFO message rather
		// than an error.
		BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
		ServiceReference serviceReference =
				bundleContext.getServiceReference(IProvisioningAgent.SERVICE_NAME);

		if (serviceReference == null) {
			AppUtils.getLogger().logWarning("No provisioning agent found. " +
					"This application is not set up for updates.", true);
			return DataTypesFactory.createServerMessageINFO();
		}
		else {
			IProvisioningAgent agent = (IProvisioningAgent)
					bundleContext.getService(serviceReference);
			// The finally block releases the service reference on every exit, including the early
			// returns inside.
			try {
				// Custom repo
				if (updatesURI != null) {
					ServerMessage message = setCustomRepository(agent, updatesURI);
					// Only a result whose code equals ERROR, compared without regard to case,
					// stops the check. An INFO result goes on to the update.
					if (ECommunicationActionCode.ERROR.name().equalsIgnoreCase(message.getCode())) {
						return message;
					}
				}

				IStatus updateStatus = checkForUpdates(agent, monitor);

				// Warnings and errors log the top message, its plugin, each child status and any
				// attached exception. Every other severity only logs the message.
				switch (updateStatus.getSeverity()) {
					case IStatus.WARNING:
					case IStatus.ERROR:
						AppUtils.getLogger().logWarning(updateStatus.getMessage(), true);
						AppUtils.getLogger().logWarning(
								"Plugin: " + updateStatus.getPlugin(), true);

						IStatus[] children = updateStatus.getChildren();
						for (IStatus status : children) {
							AppUtils.getLogger().logWarning(status.getMessage(), true);
							AppUtils.getLogger().logWarning(
									"Plugin: " + status.getPlugin(), true);								
						}

						// display exception if there is one
						Throwable t = updateStatus.getException();
						if (t != null) {
							AppUtils.getLogger().logException(t);
						}
						break;
					default:
						AppUtils.getLogger().logInfo(updateStatus.getMessage(), true);
						break;
				}

				// Prestani ako si vec imas najnoviju
				if (updateStatus.getCode() == 10000) {
					ServerMessage message = DataTypesFactory.createServerMessageINFO();
					message.addMessage(Messages.P2Util_1);
					return message;
				}
				else if (updateStatus.getSeverity() != Status.ERROR) {
					// Update je uspesno instaliran
					// Display info and restart
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openInformation(Display.getDefault().getActiveShell(),
									String.format(Messages.P2Util_2, AppUtils.APPLICATION_TITLE),
									String.format(Messages.P2Util_3, AppUtils.APPLICATION_TITLE));

							// Modifikuj promenljive u bazi da netrebaju
							if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
								try {
									DBHandlerSysVars.saveVar(SYSVARS.SHOW_INTRO_NEWS, Boolean.toString(false));
								}
								catch (Exception e) {
									AppUtils.getLogger().logException(e);
								}
							}

							PlatformUI.getWorkbench().restart();
						}
					});
				}
				else {
					// Update nije uspesno instaliran
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openWarning(Display.getDefault().getActiveShell(),
									String.format(Messages.P2Util_4, AppUtils.APPLICATION_TITLE),
									String.format(Messages.P2Util_5, AppUtils.APPLICATION_TITLE));

						}
					});
				}

			}
			finally {
				bundleContext.ungetService(serviceReference);
			}
		}
		
		return DataTypesFactory.createServerMessageINFO();
	}

	/**
	 * Public variant that gets and releases the agent itself. With no agent it returns INFO, and
	 * the finally block skips ungetService for the null reference.
	 */
	public static ServerMessage setCustomRepository(URI myCustomUpdatesURI) {
		BundleContext bundleContext = Activator.getDefault().getBundle().getBundleContext();
		ServiceReference serviceReference =
				bundleContext.getServiceReference(IProvisioningAgent.SERVICE_NAME);
		try {
			if (serviceReference == null) {
				AppUtils.getLogger().logWarning("No provisioning agent found. " +
						"This application is not set up for updates.", true);
				return DataTypesFactory.createServerMessageINFO();
			}
			else {
				IProvisioningAgent agent = (IProvisioningAgent)
						bundleContext.getService(serviceReference);
				return setCustomRepository(agent, myCustomUpdatesURI);
			}
		}
		finally {
			if (serviceReference != null) {
				bundleContext.ungetService(serviceReference);
			}
		}
	}

	/**
	 * Replaces every known metadata and artifact repository with the one given URI. A missing
	 * manager gives an ERROR message with no text. A ProvisionException is logged and gives an
	 * ERROR message with the P2Util_7 text.
	 */
	private static ServerMessage setCustomRepository(IProvisioningAgent provisioningAgent, URI myCustomUpdatesURI) {
		// Modify the remotely accessible repository list
		IMetadataRepositoryManager metadataManager =
				(IMetadataRepositoryManager) provisioningAgent.getService(IMetadataRepositoryManager.SERVICE_NAME);
		ServerMessage message = null;

		if (metadataManager == null) {
			message = DataTypesFactory.createServerMessageERROR();
			return message;
		}

		IArtifactRepositoryManager artifactManager =
				(IArtifactRepositoryManager) provisioningAgent.getService(IArtifactRepositoryManager.SERVICE_NAME);

		if (artifactManager == null) {
			message = DataTypesFactory.createServerMessageERROR();
			return message;
		}

		try {
			// Remove all connected repositories
			URI[] metadataRepositories = metadataManager.getKnownRepositories(0);
			for (URI uri : metadataRepositories) {
				metadataManager.removeRepository(uri);
			}

			// Remove all connected repositories
			URI[] artifactRepositories = artifactManager.getKnownRepositories(0);
			for (URI uri : artifactRepositories) {
				artifactManager.removeRepository(uri);
			}

			// Add the specified URI to repository list
			metadataManager.loadRepository(myCustomUpdatesURI, null);
			artifactManager.loadRepository(myCustomUpdatesURI, null);

			message = DataTypesFactory.createServerMessageINFO();
		}
		catch (ProvisionException pe) {
			AppUtils.getLogger().logException(pe);

			message = DataTypesFactory.createServerMessageERROR();
			message.addMessage(Messages.P2Util_7);
		}

		return message;
	}

	/**
	 * Resolves an update operation and, unless the result has code 10000 or is an ERROR, runs its
	 * provisioning job. Code 10000 is checked before cancellation. A cancellation at either stage
	 * is thrown as OperationCanceledException instead of being returned.
	 */
	public static IStatus checkForUpdates(IProvisioningAgent agent, IProgressMonitor monitor) throws OperationCanceledException {
		ProvisioningSession provisioningSession = new ProvisioningSession(agent);
		UpdateOperation operation = new UpdateOperation(provisioningSession);
		SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.P2Util_6, 100);
		IStatus status = operation.resolveModal(subMonitor.newChild(100));

		// nothing to update
		if (status.getCode() == 10000) {
			return status;
		}

		if (status.getSeverity() == IStatus.CANCEL) {
			throw new OperationCanceledException();
		}

		if (status.getSeverity() == IStatus.ERROR) {
			return status;
		}

		monitor.subTask(Messages.P2Util_6);

		ProvisioningJob job = operation.getProvisioningJob(monitor);

		// A job that cannot be created is reported as an ERROR status, which doCheckForUpdates
		// treats as a failed install.
		if (job == null) {
			return new Status(IStatus.ERROR, "rs.cynelin.expedit.common.gui", //$NON-NLS-1$
					"ProvisioningJob could not be created - does this application support p2 software installation?"); //$NON-NLS-1$
		}

		// Any result here other than a cancellation, errors from the job included, goes back to
		// doCheckForUpdates to classify.
		status = job.runModal(subMonitor.newChild(100));

		if (status.getSeverity() == IStatus.CANCEL) {
			throw new OperationCanceledException();
		}

		return status;
	}
}

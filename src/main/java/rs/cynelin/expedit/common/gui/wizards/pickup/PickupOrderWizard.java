/*
 * Collects a courier pickup request on one page and sends it to the server when the user finishes
 * the wizard. performFinish takes the updated configuration from the page and rejects a same-day
 * pickup time that has already passed. It then saves the configuration and runs a cancellable
 * background task that builds a PICKUP_ORDER server message, sends it and reports the outcome
 * asynchronously. The page field is set in addPages, so performFinish depends on the framework
 * having called addPages first. When performFinish succeeds, the session is flagged as having
 * ordered a pickup.
 */
package rs.cynelin.expedit.common.gui.wizards.pickup;

import e10.AbstractRecordType;
import e10.ServerMessage;
import e10.UserLicence;
import e10.UserProfile;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class PickupOrderWizard extends Wizard implements INewWizard
{

	/**
	 * Created in addPages and read in performFinish, so it is null until the framework has added
	 * the pages.
	 */
	private PickupOrderWizardPage m_wizardPage;

	public PickupOrderWizard()
	{
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		setWindowTitle(AppUtils.APPLICATION_TITLE);
		// Lets getContainer().run show the progress monitor used by the send task.
		setNeedsProgressMonitor(true);
	}

	public boolean performFinish()
	{
		final PickupConfiguration pickupConfiguration = m_wizardPage.getUpdatedPickupConfiguration();
		Calendar now = Calendar.getInstance();
		// Only same-day orders are checked: with now at 15:10, a pickup time of 14:30 and next
		// working day unchecked, an error dialog opens and the wizard stays open. The page builds
		// the pickup time on today's date, so the comparison is against the current clock.
		if (!pickupConfiguration.isNextWorkingDay() && now.after(pickupConfiguration.getPickupTime()))
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					Calendar time = pickupConfiguration.getPickupTime();
					String formattedPickupTime = String.format("%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
					MessageDialog.openError(getShell(), Messages.Error_GeneralErrorTitle, String.format(Messages.PickupOrderWizard_0, formattedPickupTime));
				}
			});
			return Boolean.FALSE;
		}
		// Saved before sending, so the entered values persist even if the request fails or is
		// cancelled.
		pickupConfiguration.saveConfiguration();
		try
		{
			// fork=true runs the task off the UI thread, which is why it reports results through
			// asyncDisplayMessage instead of opening dialogs directly.
			getContainer().run(true, true, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor)
				{
					monitor.beginTask("", IProgressMonitor.UNKNOWN);

					pickupConfiguration.isExpressDocument();
					ServerMessage message = DataTypesFactory.createServerMessage(ECommunicationActionCode.PICKUP_ORDER);
					UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
					// The order of addMessage calls forms the request payload: server UID, pickup
					// time, maximum pickup time, working hours from and to, parcel count, weight,
					// additional info, next-day flag, express-document flag. The request is built
					// from this sequence, so keep the order when changing it.
					message.addMessage(userProfile.getUniqueServerUID());
					message.addMessage(PickupConfiguration.DATE_FORMAT.format(pickupConfiguration.getPickupTime().getTime()));
					message.addMessage(PickupConfiguration.DATE_FORMAT.format(PickupConfiguration.getPickupTimeMax().getTime()));
					message.addMessage(PickupConfiguration.DATE_FORMAT.format(pickupConfiguration.getWorkingHoursFrom().getTime()));
					message.addMessage(PickupConfiguration.DATE_FORMAT.format(pickupConfiguration.getWorkingHoursTo().getTime()));
					// "%2d" pads to two characters, so 5 becomes " 5"; "%.2f" gives 3.50 for 3.5,
					// with the decimal separator of the default locale.
					message.addMessage(String.format("%2d", pickupConfiguration.getNumberOfParcels()));
					message.addMessage(String.format("%.2f", pickupConfiguration.getTotalWeight()));
					message.addMessage(pickupConfiguration.getAdditionalInfo());
					message.addMessage(Boolean.toString(pickupConfiguration.isNextWorkingDay()));
					message.addMessage(Boolean.toString(pickupConfiguration.isExpressDocument()));
					String urlData = CommunicationDataManager.prepareRequest(ECommunicationActionCode.PICKUP_ORDER, message);
					AbstractRecordType response = CommunicationUtils.manageRequest(urlData, null, monitor);

					if (CommunicationUtils.isResponseOK(response))
					{
						GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.PickupOrderWizard_1);
					}
					else
					{
						// On a non-OK response the error text includes the customer name and phone
						// from the licence.
						UserLicence licence = DataProvider.getInstance().getUserLicence();
						String string = String.format(Messages.PickupOrderWizard_2, licence.getCustomerName(), licence.getCustomerPhone());
						GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, string);
					}
					monitor.done();
				}
			});

		}
		catch (InvocationTargetException e)
		{
			// A failure inside the task or a cancellation is logged and the wizard stays open.
			AppUtils.getLogger().logException(e);
			return Boolean.FALSE;
		}
		catch (InterruptedException e)
		{
			AppUtils.getLogger().logException(e);
			return Boolean.FALSE;
		}
		// Reached whenever the task returns without throwing, whatever the server response was.
		SessionDataProvider.getInstance().setPickupOrdered(true);
		return Boolean.TRUE;
	}

	@Override
	public void addPages()
	{
		m_wizardPage = new PickupOrderWizardPage();
		addPage(m_wizardPage);
	}
}

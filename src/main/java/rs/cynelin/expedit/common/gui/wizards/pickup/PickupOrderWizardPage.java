/*
 * Pickup order form: a pickup time limited to a minimum and maximum taken from
 * PickupConfiguration, working hours, parcel count, total weight, next-working-day and
 * express-document checkboxes, and free text. All widgets are seeded in createControl from a
 * single PickupConfiguration created in the constructor. getUpdatedPickupConfiguration writes the
 * widget values back into that same object and returns it, so it needs createControl to have run.
 * The express-document checkbox is shown only for the EXPRESS_ONE_BOSNIA customer, which also gets
 * a fixed phone number in the info text instead of the licence phone.
 */
package rs.cynelin.expedit.common.gui.wizards.pickup;

import e10.UserLicence;

import java.util.Calendar;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.widgets.SpinnerDoubleWrapper;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class PickupOrderWizardPage extends WizardPage
{
	private DateTime m_pickupTime;
	private DateTime m_workingHoursFrom;
	private DateTime m_workingHoursTo;
	private Spinner m_numberOfParcels;
	private SpinnerDoubleWrapper m_totalWeight;
	/**
	 * The one instance handed to the wizard; its pickup and working-hour Calendars are changed in
	 * place by getUpdatedPickupConfiguration rather than replaced.
	 */
	private final PickupConfiguration m_pickupConfiguration;
	private Text m_additionalInfo;
	private Button m_tomorrowBtn;
	private Button m_expressDocumentBtn;

	protected PickupOrderWizardPage()
	{
		super("");
		setTitle(Messages.PickupOrderWizardPage_1);
		setDescription(Messages.PickupOrderWizardPage_2);
		setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_TRUCK_YELLOW_WIZARD_HEADER));
		m_pickupConfiguration = new PickupConfiguration();
	}

	public void createControl(Composite parent)
	{
		UserLicence licence = DataProvider.getInstance().getUserLicence();
		String customerPhone;
		// For this customer the info text shows a fixed number; every other customer sees the
		// phone from the licence.
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))
		{
			customerPhone = "1311";
		}
		else
		{
			customerPhone = licence.getCustomerPhone();
		}

		FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());
		Composite holder = toolkit.createComposite(parent, SWT.BORDER, 1, 10, 10, 0, 10, true, true);
		Label infoLbl = toolkit.createLabel(holder, String.format(Messages.PickupOrderWizardPage_3, licence.getCustomerName(), customerPhone), SWT.WRAP);
		GridData gridData = new GridData(SWT.WRAP);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		infoLbl.setLayoutData(gridData);
		toolkit.createSeparator(holder, SWT.HORIZONTAL);
		Composite optionsComposite = toolkit.createComposite(holder, SWT.NONE, 2, 0, 0, 15, 10, true, true, 1, 1, true);
		Composite leftComposite = toolkit.createComposite(optionsComposite, SWT.NONE, 1, 0, 0, 10, 5, true, true);
		Composite rightComposite = toolkit.createComposite(optionsComposite, SWT.NONE, 1, 0, 0, 10, 5, true, true);
		Composite bottomComposite = toolkit.createComposite(optionsComposite, SWT.NONE, 2, 0, 0, 10, 5, true, false, 2, 1, false);
		Composite dataComposite = toolkit.createComposite(leftComposite, SWT.NONE, 2, 0, 0, 10, 5, true, true);

		final Calendar pickupTimeMin = PickupConfiguration.getPickupTimeMin();
		final Calendar pickupTimeMax = PickupConfiguration.getPickupTimeMax();
		toolkit.createLabel(dataComposite, Messages.PickupOrderWizardPage_4);
		Composite pickupHoursComposite = toolkit.createComposite(dataComposite, SWT.NONE, 3, 0, 0, 5, 0, true, false);
		// The saved time is clamped into the allowed window before display: if the maximum were
		// 16:00 and the saved time 18:00, the widget would show 16:00.
		Calendar lastPickupTime = getPickupConfigurationInternal().getPickupTime();
		if (lastPickupTime.after(pickupTimeMax))
		{
			lastPickupTime = pickupTimeMax;
		}
		else if (lastPickupTime.before(pickupTimeMin))
		{
			lastPickupTime = pickupTimeMin;
		}
		m_pickupTime = new DateTime(pickupHoursComposite, SWT.TIME | SWT.SHORT | SWT.BORDER);
		toolkit.createLabel(pickupHoursComposite, "-");
		toolkit.createLabel(pickupHoursComposite, String.format("%02d:%02d", pickupTimeMax.get(Calendar.HOUR_OF_DAY), pickupTimeMax.get(Calendar.MINUTE)));
		// DateTime keeps only hour, minute and second, so the date part of lastPickupTime is
		// dropped here.
		m_pickupTime.setTime(lastPickupTime.get(Calendar.HOUR_OF_DAY), lastPickupTime.get(Calendar.MINUTE), lastPickupTime.get(Calendar.SECOND));
		// keep the selected pickup time within the allowed range
		m_pickupTime.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Builds a Calendar on pickupTimeMin's date carrying the chosen time, so only the
				// time of day differs from the bounds. A time before the minimum or after the
				// maximum is reset to that boundary on the widget; e.doit is also set to false.
				Calendar definedTime = Calendar.getInstance();
				definedTime.setTimeInMillis(pickupTimeMin.getTimeInMillis());
				definedTime.set(Calendar.HOUR_OF_DAY, m_pickupTime.getHours());
				definedTime.set(Calendar.MINUTE, m_pickupTime.getMinutes());
				definedTime.set(Calendar.SECOND, m_pickupTime.getSeconds());
				if (definedTime.before(pickupTimeMin))
				{
					e.doit = false;
					m_pickupTime.setTime(pickupTimeMin.get(Calendar.HOUR_OF_DAY), pickupTimeMin.get(Calendar.MINUTE), pickupTimeMin.get(Calendar.SECOND));
				}
				else if (definedTime.after(pickupTimeMax))
				{
					e.doit = false;
					m_pickupTime.setTime(pickupTimeMax.get(Calendar.HOUR_OF_DAY), pickupTimeMax.get(Calendar.MINUTE), pickupTimeMax.get(Calendar.SECOND));
				}
			}
		});

		toolkit.createLabel(dataComposite, String.format("%s:", Messages.PickupOrderWizardPage_5));
		Composite openHoursComposite = toolkit.createComposite(dataComposite, SWT.NONE, 3, 0, 0, 5, 0, true, false);
		m_workingHoursFrom = new DateTime(openHoursComposite, SWT.TIME | SWT.SHORT | SWT.BORDER);
		Calendar hoursFrom = getPickupConfigurationInternal().getWorkingHoursFrom();
		m_workingHoursFrom.setTime(hoursFrom.get(Calendar.HOUR_OF_DAY), hoursFrom.get(Calendar.MINUTE), hoursFrom.get(Calendar.SECOND));
		toolkit.createLabel(openHoursComposite, "-");
		m_workingHoursTo = new DateTime(openHoursComposite, SWT.TIME | SWT.SHORT | SWT.BORDER);
		Calendar hoursTo = getPickupConfigurationInternal().getWorkingHoursTo();
		m_workingHoursTo.setTime(hoursTo.get(Calendar.HOUR_OF_DAY), hoursTo.get(Calendar.MINUTE), hoursTo.get(Calendar.SECOND));
		toolkit.createLabel(dataComposite, String.format("%s:", Messages.PickupOrderWizardPage_9), true, 5);
		m_numberOfParcels = new Spinner(dataComposite, SWT.BORDER);
		// Parcel count is limited to 1 through 999.
		m_numberOfParcels.setMinimum(1);
		m_numberOfParcels.setMaximum(999);
		m_numberOfParcels.setSelection(getPickupConfigurationInternal().getNumberOfParcels());
		toolkit.createLabel(dataComposite, String.format("%s:", Messages.PickupOrderWizardPage_8));
		m_totalWeight = new SpinnerDoubleWrapper(dataComposite, SWT.BORDER, 0.1, 999, null, "kg", false, false);
		m_totalWeight.setValue(getPickupConfigurationInternal().getTotalWeight());

		m_tomorrowBtn = toolkit.createButton(rightComposite, Messages.PickupOrderWizardPage_ORDER_FOR_TOMORROW, SWT.CHECK);
		// Defaults the next-working-day box: the current time is moved onto pickupTimeMax's date,
		// and if it is already later than the maximum the box is checked. With a maximum of 16:00
		// and the clock at 17:30, it starts checked.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				Calendar now = Calendar.getInstance();
				now.set(Calendar.YEAR, pickupTimeMax.get(Calendar.YEAR));
				now.set(Calendar.MONTH, pickupTimeMax.get(Calendar.MONTH));
				now.set(Calendar.DATE, pickupTimeMax.get(Calendar.DATE));
				m_tomorrowBtn.setSelection(now.after(pickupTimeMax));
			}
		});
		m_expressDocumentBtn = toolkit.createButton(rightComposite, rs.cynelin.expedit.datamodel.i18n.Messages.EServiceCode_EXPRESS_DOCUMENT_BA, SWT.CHECK);
		// Hidden for other customers, yet getUpdatedPickupConfiguration still reads its selection.
		GUIUtils.setControlVisible(m_expressDocumentBtn, WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA));

		toolkit.createLabel(bottomComposite, String.format("%s:", Messages._LBL_ADDITIONAL_INFO));
		m_additionalInfo = toolkit.createTextArea(bottomComposite, true, 40, 0, false);
		m_additionalInfo.setText(getPickupConfigurationInternal().getAdditionalInfo());
		// Centres the wizard shell on the active shell, or on a newly created Shell when none is
		// active, at a fixed 660x490. A parent at x=100 with width 1260 gives x = 100 + (1260 -
		// 660) / 2 = 400.
		Display display = Display.getDefault();
		Shell shell = display.getActiveShell();
		if (shell == null)
		{
			shell = new Shell(display);
		}
		Rectangle bounds = shell.getBounds();
		getShell().setBounds(bounds.x + (bounds.width - 660) / 2, bounds.y + (bounds.height - 490) / 2, 660, 490);
		getShell().setMinimumSize(660, 490);
		setControl(m_pickupTime);
	}

	private PickupConfiguration getPickupConfigurationInternal()
	{
		return m_pickupConfiguration;
	}

	/**
	 * Builds all three times on today's date from one Calendar: seconds are zeroed once, then only
	 * hour and minute are changed before each copy, so pickup time and working hours share the
	 * same date. The next-working-day flag does not shift that date, which the wizard's same-day
	 * check against the current time relies on. Widget values are read directly, so this must run
	 * after createControl.
	 */
	public PickupConfiguration getUpdatedPickupConfiguration()
	{
		getPickupConfigurationInternal().setNextWorkingDay(m_tomorrowBtn.getSelection());
		getPickupConfigurationInternal().setExpressDocument(m_expressDocumentBtn.getSelection());
		Calendar time = Calendar.getInstance();
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.HOUR_OF_DAY, m_pickupTime.getHours());
		time.set(Calendar.MINUTE, m_pickupTime.getMinutes());
		getPickupConfigurationInternal().getPickupTime().setTimeInMillis(time.getTimeInMillis());
		time.set(Calendar.HOUR_OF_DAY, m_workingHoursFrom.getHours());
		time.set(Calendar.MINUTE, m_workingHoursFrom.getMinutes());
		getPickupConfigurationInternal().getWorkingHoursFrom().setTimeInMillis(time.getTimeInMillis());
		time.set(Calendar.HOUR_OF_DAY, m_workingHoursTo.getHours());
		time.set(Calendar.MINUTE, m_workingHoursTo.getMinutes());
		getPickupConfigurationInternal().getWorkingHoursTo().setTimeInMillis(time.getTimeInMillis());
		getPickupConfigurationInternal().setNumberOfParcels(m_numberOfParcels.getSelection());
		getPickupConfigurationInternal().setTotalWeight(m_totalWeight.getValue());
		getPickupConfigurationInternal().setAdditionalInfo(m_additionalInfo.getText());
		return getPickupConfigurationInternal();
	}
}

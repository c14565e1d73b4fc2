/*
 * Holds a user's pickup-order settings (pickup time, working hours, parcel count, total weight and
 * flags) and stores part of them in a shared system variable keyed by user UID. The constructor
 * applies defaults, then overlays the current user's record from USER_PICKUPCONFIG, falling back
 * to USER_PICKUPTIME when that variable is empty. The stored text is a ';'-separated list of
 * per-user records, each record a '#'-joined list that starts with the UID. saveConfiguration
 * rewrites only the current user's record and keeps other users' well-formed records. Static
 * helpers give the earliest and latest allowed pickup time.
 */
package rs.cynelin.expedit.common.gui.wizards.pickup;

import e10.UserProfile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.PostalCode;

public class PickupConfiguration
{
	private static final String SEPARATOR_USERS = ";";
	private static final String SEPARATOR_FIELDS = "#";

	private static final String PICKUP_TIME_MIN = "08:00:00";
	private static final String PICKUP_TIME_MAX_DEFAULT = "17:00:00";

	private static final String WORKING_HOURS_DEFAULT_FROM = "09:00";
	private static final String WORKING_HOURS_DEFAULT_TO = "17:00";

	/**
	 * Parsing with these yields a time on the epoch day in the default zone, so only the time of
	 * day is meaningful.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm");
	public static final DateFormat DATE_FORMAT_SEC = new SimpleDateFormat("HH:mm:ss");
	public static final int LATEST_ONLINE_ORDER_HOUR = 22;
	
	private final Calendar m_pickupTime = Calendar.getInstance();
	private final Calendar m_workingHoursFrom = Calendar.getInstance();
	private final Calendar m_workingHoursTo = Calendar.getInstance();
	/**
	 * The two flags and m_additionalInfo are not part of the stored record; they exist only for
	 * this instance.
	 */
	private boolean m_nextWorkingDay = false;
	private boolean m_expressDocument = false;
	private int m_numberOfParcels = 1;
	private double m_totalWeight = 1.0d;
	private String m_additionalInfo = "";

	
	public PickupConfiguration()
	{
		// Defaults come first, so a missing record leaves them intact, and a record that fails
		// partway keeps the fields parsed before the failure.
		setDefault();
		loadConfiguration();
	}
	
	
	public int getUserUID()
	{
		// Looked up on each call, so records are matched against whichever profile DataProvider
		// holds at that moment.
		return DataProvider.getInstance().getUserProfile().getUID();
	}
	
	
	private void setDefault()
	{
		try
		{
			// The pickup time defaults to the minimum pickup time, and the working hours default
			// to 09:00 to 17:00.
			getPickupTime().setTime(DATE_FORMAT_SEC.parse(PICKUP_TIME_MIN));
			getWorkingHoursFrom().setTime(DATE_FORMAT.parse(WORKING_HOURS_DEFAULT_FROM));
			getWorkingHoursTo().setTime(DATE_FORMAT.parse(WORKING_HOURS_DEFAULT_TO));
			setNumberOfParcels(1);
		}
		catch (final Exception e)
		{
			AppUtils.getLogger().logException(e);
		}
	}
	
	
	private void loadConfiguration()
	{
		final String varPickupConfig = DBHandlerSysVars.getSysVar(SYSVARS.USER_PICKUPCONFIG);
		if (varPickupConfig == null || varPickupConfig.length() == 0)
		{
			final String varPickupTime = DBHandlerSysVars.getSysVar(SYSVARS.USER_PICKUPTIME);
			if (varPickupTime == null || varPickupTime.length() == 0)
				return;
			
			final String[] data = findMyUserData(varPickupTime);
			// A USER_PICKUPTIME record must be exactly UID#HH:mm:ss; anything else is ignored.
			if (data == null || data.length != 2)
				return;
			
			try
			{
				final Date date = DATE_FORMAT_SEC.parse(data[1]);
				getPickupTime().setTimeInMillis(date.getTime());
			}
			catch (final Exception e)
			{
				// On a parse failure only a warning with the UID and raw time is logged, and the
				// default pickup time stays.
				AppUtils.getLogger().logWarning(String.format(Messages.PickupOrderWizardPage_6, data[0], data[1]));
			}
		}
		else
		{
			final String[] data = findMyUserData(varPickupConfig);
			// A record needs UID, pickup, from, to and parcels; the weight in the sixth field is
			// optional, so five-field records still load.
			if (data == null || data.length < 5)
				return;
			
			try
			{
				// Example: "42#10:30#09:00#17:00#3#12.5" gives user 42 pickup at 10:30, hours
				// 09:00 to 17:00, 3 parcels and weight 12.5.
				getPickupTime().setTimeInMillis(DATE_FORMAT.parse(data[1]).getTime());
				getWorkingHoursFrom().setTimeInMillis(DATE_FORMAT.parse(data[2]).getTime());
				getWorkingHoursTo().setTimeInMillis(DATE_FORMAT.parse(data[3]).getTime());
				setNumberOfParcels(Integer.parseInt(data[4]));
				
				if (data.length > 5)
					setTotalWeight(CommonUtils.parseDouble(data[5]));
			}
			catch (final Exception e)
			{
				AppUtils.getLogger().logWarning(String.format(Messages.PickupOrderWizardPage_6, data[0], data[1]));
			}
		}
	}
	

	public void saveConfiguration()
	{
		// Always writes six fields, with the weight formatted by Double.toString, for example 1.0
		// or 12.5.
		final String serializedConfig = StringUtils.join(
				new String[] {
						Integer.toString(getUserUID()),
						DATE_FORMAT.format(getPickupTime().getTime()),
						DATE_FORMAT.format(getWorkingHoursFrom().getTime()),
						DATE_FORMAT.format(getWorkingHoursTo().getTime()),
						Integer.toString(getNumberOfParcels()),
						Double.toString(getTotalWeight())
				},
				SEPARATOR_FIELDS,
				false,
				false);

		final String var = DBHandlerSysVars.getSysVar(SYSVARS.USER_PICKUPCONFIG);
		// When nothing is stored yet, the current user's record becomes the whole variable.
		if (var == null || var.length() == 0)
			DBHandlerSysVars.saveVar(SYSVARS.USER_PICKUPCONFIG, serializedConfig);
		else
		{
			
			final String[] usersData = StringUtils.split(var, SEPARATOR_USERS, true, true);
			boolean newUser = true;
			final List<String> updatedEntries = new ArrayList<String>();
			for (final String entry : usersData)
			{
				final String[] chunks = StringUtils.split(entry, SEPARATOR_FIELDS, true, true);
				// Records with fewer than five fields or a non-numeric UID are dropped from the
				// rewritten value.
				if (chunks.length < 5)
					continue;
				
				try
				{
					final int uid = Integer.parseInt(chunks[0]);
					if (uid == getUserUID())
					{
						newUser = false;
						updatedEntries.add(serializedConfig);
					}
					else
						updatedEntries.add(entry);
				}
				catch (final NumberFormatException e)
				{
					continue;
				}
			}

			// Appended at the end when no existing record had this UID; if several records share
			// the UID, each one is replaced by the same text.
			if (newUser)
				updatedEntries.add(serializedConfig);
			
			final String[] entries = updatedEntries.toArray(new String[updatedEntries.size()]);
			final String string = StringUtils.join(entries, SEPARATOR_USERS, false, false);
			DBHandlerSysVars.saveVar(SYSVARS.USER_PICKUPCONFIG, string);
		}
	}


	/**
	 * Returns the fields of the first record whose first field parses to the current UID, or null;
	 * records with fewer than two fields or a non-numeric UID are skipped.
	 */
	private String[] findMyUserData(final String allUsersData)
	{
		final String[] usersData = StringUtils.split(allUsersData, SEPARATOR_USERS, true, true);
		for (final String entry : usersData)
		{
			final String[] chunks = StringUtils.split(entry, SEPARATOR_FIELDS, true, true);
			if (chunks.length < 2)
				continue;

			try
			{
				final int uid = Integer.parseInt(chunks[0]);
				if (uid != getUserUID())
					continue;
				else
					return chunks;
			}
			catch (final NumberFormatException e)
			{
				continue;
			}
		}
		
		return null;
	}
	
	
	/**
	 * The getters hand out the live Calendar, so callers change the three times by mutating it;
	 * there are no setters for them.
	 */
	public Calendar getPickupTime()
	{
		return m_pickupTime;
	}
	
	
	public Calendar getWorkingHoursFrom()
	{
		return m_workingHoursFrom;
	}
	
	
	public Calendar getWorkingHoursTo()
	{
		return m_workingHoursTo;
	}
	
	
	public void setNumberOfParcels(int numberOfParcels)
	{
		m_numberOfParcels = numberOfParcels;
	}
	
	
	public int getNumberOfParcels()
	{
		return m_numberOfParcels;
	}
	
	
	public void setTotalWeight(double totalWeight)
	{
		m_totalWeight = totalWeight;
	}


	public double getTotalWeight()
	{
		return m_totalWeight;
	}
	
	
	/**
	 * Builds a fresh Calendar at 08:00:00 on each call; if parsing failed, the current date and
	 * time would be returned instead.
	 */
	public static Calendar getPickupTimeMin()
	{
		final Calendar time = Calendar.getInstance();
		
		try
		{
			time.setTime(DATE_FORMAT_SEC.parse(PICKUP_TIME_MIN));
		}
		catch (final Exception e)
		{
			AppUtils.getLogger().logException(e);
		}
		
		return time;
	}
	

	public static Calendar getPickupTimeMax()
	{
		return getPickupTimeMax(DataProvider.getInstance().getUserProfile());
	}
	
	
	/**
	 * Gets the latest pickup time for a user profile, based on its postal code.
	 */
	public static Calendar getPickupTimeMax(UserProfile profile)
	{
		final Calendar time = Calendar.getInstance();
		
		try
		{
			final String city = profile.getCity();
			final String postalCode = profile.getPostalCode();
			
			final PostalCode code = PostalCode.getPostalCode(postalCode, city);
			// Without a matching postal code the deadline is 17:00:00; both branches start from
			// that parsed base, so the date part is the same either way, and any exception leaves
			// the current time.
			if (code == null)
				time.setTime(DATE_FORMAT_SEC.parse(PICKUP_TIME_MAX_DEFAULT));
			else
			{
				time.setTime(DATE_FORMAT_SEC.parse(PICKUP_TIME_MAX_DEFAULT));
				// A code deadline of 15:30:00 yields 15:30:00; milliseconds stay at zero from the
				// parsed base.
				time.set(Calendar.HOUR_OF_DAY, code.getPickupDeadlineTime().get(Calendar.HOUR_OF_DAY));
				time.set(Calendar.MINUTE, code.getPickupDeadlineTime().get(Calendar.MINUTE));
				time.set(Calendar.SECOND, code.getPickupDeadlineTime().get(Calendar.SECOND));
			}
		}
		catch (final Exception e)
		{
			AppUtils.getLogger().logException(e);
		}
		
		return time;
	}


	public void setAdditionalInfo(String additionalInfo)
	{
		m_additionalInfo = additionalInfo;
	}


	public String getAdditionalInfo()
	{
		return m_additionalInfo;
	}


	public void setNextWorkingDay(boolean nextWorkingDay)
	{
		m_nextWorkingDay = nextWorkingDay;
	}


	public boolean isNextWorkingDay()
	{
		return m_nextWorkingDay;
	}


	public void setExpressDocument(boolean expressDocument)
	{
		m_expressDocument = expressDocument;
	}


	public boolean isExpressDocument()
	{
		return m_expressDocument;
	}
}

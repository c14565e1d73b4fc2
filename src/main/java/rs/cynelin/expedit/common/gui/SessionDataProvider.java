/*
 * Holds the session state of the GUI application as a lazily created singleton. Its constructor
 * reads system variables from the database to set up the licence, default country, proxy, startup
 * routing and printer defaults, then loads the system profile's data. setLoggedIn switches the
 * session between users: it resets per-user flags, publishes login and rights flags as
 * ExpeditSourceProvider session variables, reloads handler data through loadSession, and starts or
 * stops routing and the pickup deadline job. logOut saves view and workspace state, stops the
 * pickup job, releases Ref1 reservations and then calls setLoggedIn with the system profile. The
 * SSID value ties Ref1 auto-increment reservations in the database to this process run.
 */
package rs.cynelin.expedit.common.gui;

import e10.Customer;
import e10.ImportDataProfile;
import e10.ImportDataProfileConnection;
import e10.Shipment;
import e10.UserLicence;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintServiceLookup;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.JobsMutexSchedulingRule;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.jobs.PickupDeadlineJob;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.utils.PrintUtils;
import rs.cynelin.expedit.common.gui.utils.ShipmentGUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.BoxServicesSessionManager;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.gui.visual.views.importer.EImportShipmentConnectingField;
import rs.cynelin.expedit.common.gui.visual.views.search.SearchFormView;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.BoxServiceLocations;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.peer.PeerDiscovery;
import rs.cynelin.expedit.routing.web.routes.RoutingTableWebRoutes;

/**
 * Created only through getInstance. isSessionDataProviderCreated reports true only once the
 * constructor has finished with a working data source.
 */
public class SessionDataProvider {

	// session is identified with this variable
	private static final long SSID = System.currentTimeMillis();
	
	/**
	 * An empty string means no CIF is set, and getCIF maps it to null. The CIF accessors also
	 * synchronize on this field.
	 */
	private String m_cif = ""; //$NON-NLS-1$
	
	/**
	 * Assigned by getInstance, and it stays null while ExpeditSourceProvider has no instance.
	 */
	private static SessionDataProvider INSTANCE = null;
	
	/**
	 * Set by setShutdownInProgress; this class never resets it.
	 */
	private static boolean SHUTDOWN_IN_PROGRESS = false;
	
	/**
	 * True only after the constructor has run without a data source error.
	 */
	private static boolean SESSION_DATA_PROVIDER_CREATED = false;
	
	/**
	 * Flag signalling that opened shipment editors need service reconfiguration.
	 */
	public static boolean			EDITOR_SHIPMENT_GUI_NEEDS_RECONFIGURATION = false;

	
	/**
	 * Never null: setLastShipment puts a new empty shipment here for a null argument and otherwise
	 * stores the result of DataTypesFactory.clone.
	 */
	private Shipment 						m_lastShipment = DataTypesFactory.createShipment();
	
	/**
	 * Starts true for each instance and is changed only by setLoginAllowed and setLoginBlocked.
	 */
	private boolean 						m_loginAllowed = true;
	
	/**
	 * Cleared by setLoggedIn whenever the logged-in state or the user changes.
	 */
	private boolean 						m_pickupOrdered = false;
	
	private boolean							m_autoImportPerspectiveActive = false;
	
	/**
	 * Set by loadSession from the profile's logo blob when the workspace profile asks for a
	 * printed shipper logo. It is null otherwise, or when the blob is empty or cannot be decoded.
	 */
	private Image 							m_shipperLogoImage = null;
	
	/**
	 * Final and handed out by reference from getLastMultiShipmentReceivers, so callers work on
	 * this same list.
	 */
	private final List<Customer> 			m_lastMultiShipmentReceivers = new ArrayList<Customer>();
	
	/**
	 * Initialised in the constructor from a platform print service lookup.
	 */
	private boolean 						m_printersAvailable = true;
	
	/**
	 * Empty unless SWT reports a default printer. setLoggedIn copies it into each printer name the
	 * user's workspace profile leaves blank.
	 */
	private String							m_defaultPrinterName = ""; //$NON-NLS-1$
	
	private boolean							m_fopLoaded = false;
	
	/**
	 * Non-null while a job scheduled by setLoggedIn is held. logOut cancels that job and sets this
	 * back to null.
	 */
	private PickupDeadlineJob				m_pickupDeadlineJob = null;
	
	/**
	 * Created once per instance; getSchedulingRule returns this same object to every caller.
	 */
	private final ISchedulingRule			m_schedulingRule = new JobsMutexSchedulingRule();
	
	/**
	 * Set once _internalFixDuplicateNumbers succeeds, so the cleanup and index creation run at
	 * most once per instance.
	 */
	private boolean							m_numbersFixed = false;
	
	/**
	 * Records the fields whose warning has been shown; an absent key reads as not shown.
	 * setLoggedIn clears it when the login state or the user changes.
	 */
	private Map<EStatusBarField, Boolean>	m_warningMessagesDiplayedOnceMap = new HashMap<EStatusBarField, Boolean>();
	
	/**
	 * Null until startPeerDiscoveryService succeeds, and null again after
	 * stopPeerDiscoveryService.
	 */
	private PeerDiscovery					m_peerDiscovery = null;
	
	/**
	 * -1 until getNextAutoIncrementRef1Value is first called; after that it holds the last value
	 * that method returned.
	 */
	private long							m_autoIncrementRef1Value = -1;
	
	/**
	 * setLoggedIn resets this to zero on each change of login state or user.
	 */
	private int								m_soapRequestAttemptFailureCount = 0;
	
	
	
	/**
	 * The order of steps matters. Session variables get their defaults first, and the licence is
	 * set before anything that calls getUserLicence. unloadSession loads system-profile data only
	 * after configuration and printers are set. If the data source reports an error, only the
	 * defaults are applied and the created flag stays false.
	 */
	private SessionDataProvider() {
		
		// set initial value for each session variable
		for (SESSIONVARS var : SESSIONVARS.values()) {
			ExpeditSourceProvider.getInstance().setValue(var, var.getDefaultValue());
		}
		
		if (! DataSourceManager.getDataSource().isDataSourceErrorOccured()) {
		
			// get license
			DBHandlerSysVars.init();
			
			// A missing or non-boolean value leaves the window as it is. Boolean.parseBoolean
			// returns true only for "true", ignoring case.
			String maximizedStr = DBHandlerSysVars.getSysVar(SYSVARS.WINDOW_STATE_MAXIMIZED);
			if (maximizedStr != null && Boolean.parseBoolean(maximizedStr)) {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setMaximized(true);
			}
			
			String licenceEncrypted = DBHandlerSysVars.getSysVar(SYSVARS.LICENCE);
			// An absent, empty, undecryptable or unparsable licence each falls back to the demo
			// licence, so every path here sets some licence.
			if (licenceEncrypted == null || licenceEncrypted.length() == 0) {
				setUserLicence(DataTypesFactory.createDefaultDemoUserLicence());
			} else {
				try {
					String decrypt = CipherUtils.decrypt(licenceEncrypted);
					UserLicence userLicence = UserLicence.Factory.parse(decrypt);
					setUserLicence(userLicence);
				} catch (Exception e) {
					setUserLicence(DataTypesFactory.createDefaultDemoUserLicence());					
				}
				
			}
	
			// init app configuration data from user licence
			AppConfiguration appConfiguration = AppConfiguration.getInstance();
			
			ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_DEBUG_MODE, appConfiguration.isDebugMode());
			
			// The customer and the country are taken from the licence set just above.
			ECustomer customer = ECustomer.getValueOfSafely(getDataProvider().getUserLicence().getCustomer());
			appConfiguration.setCustomer(customer);
			
			AppUtils.getLogger().logDebugInfo(getClass(), "CUSTOMER_CODE", customer.name()); //$NON-NLS-1$

			ECountryCode countryCode = ECountryCode.getValueOfSafely(getDataProvider().getUserLicence().getCustomerCountry());
			// When the licence gives no country, the DEFAULT_COUNTRY system variable supplies it,
			// and this fallback is logged as a warning.
			if (ECountryCode._UNDEFINED == countryCode) {
				
				// get country from system variables
				ECountryCode sysCountryCode = ECountryCode.getValueOfSafely(DBHandlerSysVars.getSysVar(SYSVARS.DEFAULT_COUNTRY));
				appConfiguration.setDefaultCountryCode(sysCountryCode);
				AppUtils.getLogger().logWarning(new StringBuilder("SYS: ").append(sysCountryCode.getCountryName()).toString()); //$NON-NLS-1$

			} else {

				appConfiguration.setDefaultCountryCode(countryCode);
			}
			
			ProxySettings proxy = ProxySettings.getInstance();
			// Proxy values from the database are applied only if the settings were not initialised
			// elsewhere first. A null HAS_NET_CONNECTION leaves the connection flag untouched.
			if (! proxy.isInitialized()) {
				
				Boolean hasConnectionVar = DBHandlerSysVars.getSysVarAsBoolean(SYSVARS.HAS_NET_CONNECTION);
				if (hasConnectionVar != null) {
					proxy.setHasInternetConnection(hasConnectionVar);
				}
				
				proxy.setProxy(		DBHandlerSysVars.getSysVar(SYSVARS.PROXY_HOST),
									DBHandlerSysVars.getSysVar(SYSVARS.PROXY_PORT),
									DBHandlerSysVars.getSysVar(SYSVARS.PROXY_USERNAME),
									DBHandlerSysVars.getSysVar(SYSVARS.PROXY_PASSWORD) );

			}
			
			// All three must hold for the proxy to be switched off: debug mode, the skip-proxy
			// option, and a proxy that is currently enabled.
			if (	appConfiguration.isDebugMode()
					&&	appConfiguration.isDebugModeSkipProxy()
					&&	proxy.isProxyEnabled()	) {
				
				// override proxy settings on "development" PCs
				proxy.setProxyEnabledByConfig(false);
				AppUtils.getLogger().logWarning("DEBUG MODE: Proxy disabled by config file.", true); //$NON-NLS-1$
			}
			
			// On a server, the service counts as local only when the configured server address
			// belongs to this machine, and a null answer counts as not local. Non-server instances
			// always count as local.
			if (AppUtils.isServer()) {
				
				String serverAddress = appConfiguration.getServerAddress();
				Boolean localAddress = NetworkUtils.isThisMyIpAddress(serverAddress);
				ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_SERVICE_LOCAL, localAddress != null ? localAddress.booleanValue() : false);

			} else {
				
				ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_SERVICE_LOCAL, true);
				
				// A client without a configuration file takes its server host and port from the
				// licence.
				if (		(AppUtils.isClient())
						&& (! appConfiguration.isConfigurationLoadedFromFile())	) {

					AppUtils.getLogger().logInfo(Messages.SessionDataProvider_0);
					appConfiguration.setServerAddress(getDataProvider().getUserLicence().getServerHost(), getDataProvider().getUserLicence().getServerPort());
				}

			}
			
			if (		AppUtils.isClient()
					|| 	AppUtils.isServerGUIApllication()	) {

				// Only client and server GUI instances publish the application country code and
				// the GUI country code.
				ExpeditSourceProvider.getInstance().setStringValue(SESSIONVARS.COUNTRY_CODE_APPLICATION, appConfiguration.getDefaultCountryCode().getCountryCodeAbbrev());
				ExpeditSourceProvider.getInstance().setStringValue(SESSIONVARS.COUNTRY_CODE_GUI, System.getProperty("osgi.nl")); //$NON-NLS-1$

			}
			
			if (AppUtils.isClient()) {
				
				// Online routing is switched on at startup for two customer configurations.
				// setLoggedIn later enables or disables it for each user.
				RoutingTableWebRoutes routingTableWebRoutes = RoutingTableWebRoutes.getInstance();
				
				//------------------------------------------------------------
				// set online routing ON/OFF (will be reset to OFF on user login, if service is disabled for user) 
				if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
					routingTableWebRoutes.enableService();
					AppUtils.getLogger().logInfo("Online routing enabled.", true); //$NON-NLS-1$
				}
				
				if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
					routingTableWebRoutes.enableService();
					AppUtils.getLogger().logInfo("Online routing enabled.", true); //$NON-NLS-1$
				}
				//------------------------------------------------------------

			}
			
			// The default printer name stays empty if SWT reports no default printer. Whether
			// printers are available is decided separately, by whether any pageable print service
			// exists.
			PrinterData defaultPrinterData = PrintUtils.getDefaultPrinterData();
			if (defaultPrinterData != null) {
				m_defaultPrinterName = defaultPrinterData.name;
				DataTypesFactory.setDefaultPrinterName(defaultPrinterData.name);
			}
			setPrintersAvailable(PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null).length > 0);
			
			
			// Loads handler data for the system profile, so data is present before any user logs
			// in. This also sets the shipper logo from the system profile.
			unloadSession();
	
			SESSION_DATA_PROVIDER_CREATED = true;
			// Listeners are notified only after all the session variables above are set.
			ExpeditSourceProvider.getInstance().fireStateChange();

		} else {

			SESSION_DATA_PROVIDER_CREATED = false;
			System.err.println("SESSION NOT CREATED"); //$NON-NLS-1$
		}

		
	}
	
	
	
	private void setUserLicence (UserLicence userLicence) {
		
		getDataProvider().setUserLicence(userLicence);
		
	}

	
	
	/**
	 * Returns null without creating anything while ExpeditSourceProvider has no instance, because
	 * the constructor writes session variables through it. Each creation is logged.
	 */
	public static SessionDataProvider getInstance () {
		
		if (INSTANCE == null) {
			
			synchronized (SessionDataProvider.class) {

				ExpeditSourceProvider expeditSourceProvider = ExpeditSourceProvider.getInstance();
				if (expeditSourceProvider == null) {
					return null;
				}

				INSTANCE = new SessionDataProvider();
			}
			
			AppUtils.getLogger().logDebugInfo(SessionDataProvider.class, "EXPEDIT SYS", SessionDataProvider.class.getSimpleName() + " instance created."); //$NON-NLS-1$ //$NON-NLS-2$
			
		}
		
		return INSTANCE;
	}
	
	

	/**
	 * Always delegates to the DataProvider singleton; this class holds no data provider of its
	 * own.
	 */
	public DataProvider getDataProvider () {
		
		return DataProvider.getInstance();
	}

	
	public static boolean isSessionDataProviderCreated() {
		
		return SESSION_DATA_PROVIDER_CREATED;
	}
	
	

	/**
	 * For a logged-in user, it first stops the pickup deadline job, saves the state of each record
	 * list view, saves the workspace profile and releases this session's Ref1 reservations. An
	 * exception in that part is logged, and the session variables are still reset and setLoggedIn
	 * is still called with the system profile.
	 */
	public void logOut() {

		// Bounds the wait for a running pickup job. The post-decrement allows five 200 ms sleeps
		// (5, 4, 3, 2, 1 pass the test), so the wait is about one second.
		int		maxWaitCycles = 5;
		
		try {

			if (isUserLoggedIn()) {
				
				// stop pickup deadline job
				
				if (m_pickupDeadlineJob != null) {

					// A successful cancel means the job had not started yet, so its work is run at
					// once through a new job. Otherwise the loop retries cancel until it succeeds
					// or the wait cycles run out.
					if (m_pickupDeadlineJob.cancel()) {		// job was waiting for start

						try {
							new PickupDeadlineJob("").executeNow(null); //$NON-NLS-1$
						} catch (Exception e) {
							AppUtils.getLogger().logException(e);
						}

					} else {								// job was running
						
						while (		(! m_pickupDeadlineJob.cancel())
								&&	(maxWaitCycles-- > 0)	) {							
							
							Thread.sleep(200);
						}					
					}

					m_pickupDeadlineJob = null;
				}

				
				for (IWorkbenchPart part : PartManager.getInstance().getRegisterdParts()) {

					if (part instanceof AbstractRecordListView) {

						AbstractRecordListView<?> view = (AbstractRecordListView<?>) part;
						WorkbenchUtils.saveViewState(view);
					}
				}

				
				// save workspace profile
				WorkspaceUtils.saveWorkspaceConfigurationProfile(getDataProvider().getUserProfile());

			}
			
			
			// Removes the Ref1 reservations the user made under this process's SSID.
			if (isUserLoggedIn()) {
				
				DBDirect.getInstance().cleanupNextAutoIncrementRef1TableOnLogout(getDataProvider().getUserProfile(), SSID);
			}
		
		} catch (Exception e) {

			AppUtils.getLogger().logException(e);
		}

		
		
		// Because the logged-in flag is cleared here first, the setLoggedIn call below proceeds
		// only if the current profile's UID differs from the system profile's.
		ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_USER_LOGGED_IN, false);
		ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.RIGHT_EDIT_ADMINS, false);
		ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.RIGHT_GLOBAL_SETTINGS, false);
		
		// FOR NETWORKS
		setLoggedIn(false, DataProvider.getSystemProfile());
		
		PlatformUI.getWorkbench().isClosing();
	}
	
	
	
	/**
	 * Does nothing unless both profiles are non-null and either the logged-in flag or the user's
	 * UID changes. For example, logging in user 7 while user 7 is already logged in changes
	 * nothing, while switching from user 7 to user 9 reruns the whole reset and load.
	 */
	public void setLoggedIn (final boolean loggedIn, final UserProfile userProfile) {
		
		if (		userProfile != null
				&&	getDataProvider().getUserProfile() != null
				&& (		(ExpeditSourceProvider.getInstance().getBooleanValue(SESSIONVARS.IS_USER_LOGGED_IN).booleanValue() != loggedIn)
						||	(getDataProvider().getUserProfile().getUID() != userProfile.getUID())	)) {

			m_warningMessagesDiplayedOnceMap.clear();
			resetSOAPrequestAttemptFailureCount();
			
			// delete pickup ordered flag
			setPickupOrdered(false);
			
			// Blank printer names in the incoming user's workspace profile take the default
			// printer name found at startup; names already set are kept.
			WorkspaceConfigurationProfile configurationProfile = userProfile.getWorkspaceConfigurationProfile();

			if (	(configurationProfile.getPrinterNameStickers() == null)
					||	(configurationProfile.getPrinterNameStickers().length() == 0)	) {
				
				configurationProfile.setPrinterNameStickers(m_defaultPrinterName);
			}
			
			if (	(configurationProfile.getPrinterNameReport() == null)
					||	(configurationProfile.getPrinterNameReport().length() == 0)	) {

				configurationProfile.setPrinterNameReport(m_defaultPrinterName);
			}
			
			if (	(configurationProfile.getPrinterNameMiniReport() == null)
					||	(configurationProfile.getPrinterNameMiniReport().length() == 0)	) {

				configurationProfile.setPrinterNameMiniReport(m_defaultPrinterName);
			}
			
			// unset cif
			unsetCIF();
			// and invalidate search form
			SearchFormView searchView = (SearchFormView) PartManager.getInstance().getWorkbenchPart(SearchFormView.ID);
			if (searchView != null) {
				searchView.resetView();
			}
			
			// Loads the system profile and resets the feature flags to neutral values before any
			// data for the new user is loaded below.
			unloadSession();
			
			ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_USER_LOGGED_IN, false);
			ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_IMPORT_ENABLED, true);
			ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_B2C_PARTNER_SERBIA, false);
			ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_SCAN_AND_PRINT_SHIPMENTS_ENABLED, false);
			ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_AUTOIMPORT_ENABLED, false);
			ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_POWERUSER_ADDRESSBOOK, false);

			// A system profile never gets the rights flags, even when loggedIn is true. Each right
			// needs both the administrator flag and the matching edit permission.
			if (	(loggedIn)
					&&	(! userProfile.getSystem())	) {
				
				ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_USER_LOGGED_IN, true);
				ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.RIGHT_EDIT_ADMINS, userProfile.getAdministrator() && userProfile.getCanEditAccounts());
				ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.RIGHT_GLOBAL_SETTINGS, userProfile.getAdministrator() && userProfile.getCanEditSettings());
				
				userProfile.setNetworkMode(AppConfiguration.getInstance().isNetworkMode());
				
				if (getPeerDiscoveryService() != null) {
					// Peer discovery is grouped by user UID, and group 0 is set on logout.
					getPeerDiscoveryService().setGroup(userProfile.getUID());
				}

				AppUtils.getAdminLogger().logInfo(String.format(Messages.SessionDataProvider_1, userProfile.getName()));
				
				ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_IMPORT_ENABLED, true);
				
				ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_B2C_PARTNER_SERBIA, WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA));

				ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_SCAN_AND_PRINT_SHIPMENTS_ENABLED, AppConfiguration.getInstance().getClientAppConfiguration().getScanAndPrintShipmentsEnabled());
				
				ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_AUTOIMPORT_ENABLED, userProfile.getFeatureAutoimport());
				
				ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_POWERUSER_ADDRESSBOOK, userProfile.getIsPoweruser());
				
			} else if (! loggedIn) {

				AppUtils.getAdminLogger().logInfo(Messages.SessionDataProvider_2);
				
				if (getPeerDiscoveryService() != null) {
					getPeerDiscoveryService().setGroup(0);
				}

			}
			
			// The final logged-in value is set here for both branches, including a system profile
			// with loggedIn true, before listeners are notified.
			ExpeditSourceProvider.getInstance().setBooleanValue(SESSIONVARS.IS_USER_LOGGED_IN, loggedIn);
			ExpeditSourceProvider.getInstance().fireStateChange();
			
			
			if (loggedIn) {

				// Loads the user's handler data, replacing the system-profile data loaded above.
				loadSession(userProfile);		// load data into memory
				
				
				// Only ordinary users, neither system nor administrator, get the last shipment
				// restored for prefilling and have earlier Ref1 sessions cleared.
				if (	loggedIn
						&& (! userProfile.getSystem())
						&& (! userProfile.getAdministrator())	) {
					
					// get last shipment
					Shipment lastShipment = getDataProvider().getDBHandlerShipment().getLastShipment();
					
					// set last used shipment fix data
					setLastShipment(lastShipment);
					
					// wipe out all previous sessions (user makes new session by logging in)
					DBDirect.getInstance().cleanupNextAutoIncrementRef1TableOnLogin(userProfile);
				}
				
			
				try {

					// restore view state
					for (IWorkbenchPart part : PartManager.getInstance().getRegisterdParts()) {

						if (part instanceof AbstractRecordListView) {

							AbstractRecordListView<?> view = (AbstractRecordListView<?>) part;
							WorkbenchUtils.restoreViewState(view);
						}
					}
					
					// for Serbian and Bosnian partners, start pickup deadline job
					if (		(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))
							||	(WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))	) {
						
						m_pickupDeadlineJob = new PickupDeadlineJob(""); //$NON-NLS-1$
						// Scheduled with a 10000 ms delay. If logOut cancels the job during this
						// delay, it runs the job's work at once instead.
						m_pickupDeadlineJob.schedule(10000);		// start after 10s
					}
					
				} catch (Exception e) {

					AppUtils.getLogger().logException(e);
				}

			}
			
			
			// Post-login steps for real users on clients only: import field connections, box
			// service locations and per-user routing.
			if (		(loggedIn)
					&&	(! userProfile.getSystem())
					&&	AppUtils.isClient()	) {

				EImportShipmentConnectingField.setLoggedIn(loggedIn, userProfile);
				// Must run after loadSession, because it filters the import profiles that were
				// just loaded.
				_internalPostDbHandlersLoaded();
				
				// parcel shops and parcel lockers that the shipment editors offer
				for (BoxServiceLocations locations : BoxServiceLocations.readAll()) {
					BoxServicesSessionManager.getInstance().importRecords(locations.getRecords(), locations, true);
				}
			
				
				if (		AppUtils.isClient()
						&&	(WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))	) {
					
					RoutingTableWebRoutes routingTableWebRoutes = RoutingTableWebRoutes.getInstance();
					
					// Here routing follows only the user's routing flag. Enabling routing also
					// queues every loaded shipment.
					boolean routingWebServiceEnabled = userProfile.getEnableRoutingWebService();
					
					if (routingWebServiceEnabled) {
						
						routingTableWebRoutes.enableService();
						
						scheduleAllShipmentsForRouting(routingTableWebRoutes);

					} else {
						
						routingTableWebRoutes.disableService();
					}
				}
				
				
				if (		AppUtils.isClient()
						&&	(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))	) {
					
					RoutingTableWebRoutes routingTableWebRoutes = RoutingTableWebRoutes.getInstance();
					
					// This configuration also requires that abroad shipping is not allowed. For
					// example, routing flag true with abroad shipping allowed gives false, and the
					// service is disabled.
					boolean routingWebServiceEnabled = (		(userProfile.getEnableRoutingWebService())
															&&	(! userProfile.getAbroadShippingAllowed())	);
					
					if (routingWebServiceEnabled) {
						
						routingTableWebRoutes.enableService();
						
						scheduleAllShipmentsForRouting(routingTableWebRoutes);

					} else {
						
						routingTableWebRoutes.disableService();
					}
				}
				
			
			} else {
				
				// Reached on logout, for a system profile, or on a non-client instance, and
				// routing is disabled in each case.
				RoutingTableWebRoutes.getInstance().disableService();
			}
		}
	}
	
	/**
	 * Queues each record the shipment handler currently holds, so it must be called after the
	 * handlers are loaded for the user.
	 */
	private void scheduleAllShipmentsForRouting(RoutingTableWebRoutes routingTableWebRoutes) {
		
		for (Shipment s : getDataProvider().getDBHandlerShipment().getRecords()) {
			ShipmentGUIUtils.addToRoutingQueue(s);
		}
	}



	/**
	 * The system profile stands for the logged-out state, so unloading means loading its data.
	 */
	private void unloadSession() {

		loadSession(DataProvider.getSystemProfile());
	}



	/**
	 * Loads handler data for a profile, then refreshes the shipper logo and notifies the global
	 * listeners. userProfile must be non-null: the debug print tolerates null, but every later
	 * step dereferences it.
	 */
	private void loadSession(final UserProfile userProfile) {

		if (AppConfiguration.getInstance().isDebugMode()) {
			System.out.println(String.format("SessionDataProvider::loadSession::%s", userProfile != null ? userProfile.getName() : "[NULL]")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Duplicate tracking numbers are fixed only on a client, and only when loading an
		// administrator or the system profile.
		if (		AppUtils.isClient()
				&& (	(userProfile.getAdministrator())
						||	(userProfile.getSystem())	)	) {
			
			_internalFixDuplicateNumbers();
		}
		
		// A server GUI loads a user's data in a modal progress dialog on a worker thread that
		// cannot be cancelled. The system profile, and all non-GUI instances, load directly on the
		// calling thread.
		if (		AppUtils.isServerGUIApllication()
				&&	(! userProfile.getSystem())	) {
			
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					
					// -1 is IProgressMonitor.UNKNOWN, which shows an indeterminate task.
					monitor.beginTask(Messages._LBL_LOADING_DATA_PLEASE_WAIT, -1);
					
					getDataProvider().loadHandlersAll(userProfile);
					
					monitor.done();
					
					// A cancellation becomes an InterruptedException, and the caller shows it as
					// an information dialog rather than an error.
					if (monitor.isCanceled()) {

						throw new InterruptedException(Messages._OPERATION_CANCELLED);
					}
				}
			};
			
			Shell shell = Display.getDefault().getActiveShell();
			try {
				
				new ProgressMonitorDialog(shell).run(true, false, runnable);
			
			} catch (InvocationTargetException e) {
				
				// Exceptions thrown by loadHandlersAll arrive wrapped in
				// InvocationTargetException, and only the message is shown.
				MessageDialog.openError(shell, Messages.Error_GeneralErrorTitle, e.getMessage());
				
			} catch (InterruptedException e) {
				
				MessageDialog.openInformation(shell, Messages._OPERATION_CANCELLED, e.getMessage());
			}
			
			
		} else
		
		if (AppUtils.isClient()) {

			getDataProvider().loadHandlersAll(userProfile);

		} else {

			// server
			getDataProvider().loadHandlersAll(userProfile);
		}
		
		WorkspaceConfigurationProfile configurationProfile = userProfile.getWorkspaceConfigurationProfile();

		// A missing or undecodable logo turns the print-logo option off in the loaded profile and
		// clears the image.
		if (configurationProfile.getPrintShipperLogo()) {
			
			byte blob[] = getDataProvider().getDBHandlerUserProfile().getLogoImageData(userProfile);
			if (blob.length > 0) {
			
				ImageLoader loader = new ImageLoader();
				ImageData imageData = null;
				try {
					// ImageLoader.load returns every image in the data; only the first is used.
					imageData = loader.load(new ByteArrayInputStream(blob))[0];
				} catch (Exception e) {
					AppUtils.getLogger().logException(e);
				}
				if (imageData != null) {
					
					Image image = new Image(Display.getDefault(), imageData);
					setShipperLogoImage(image);
				
				} else {
					
					// image data corrupted
					configurationProfile.setPrintShipperLogo(false);
					setShipperLogoImage(null);
				}

			} else {
				
				// no image data
				configurationProfile.setPrintShipperLogo(false);
				setShipperLogoImage(null);
			}

		} else {

			setShipperLogoImage(null);
		}

		// Listeners are notified after every load, including an unload to the system profile.
		GlobalListenersManager.getInstance().informAllListeners();
	}



	/**
	 * This method is called after handlers are loaded and when a user logs in successfully.
	 */
	private void _internalPostDbHandlersLoaded() {

		// remove disconnected (non connectable) entries from connections
		
		List<ImportDataProfile> datasetList = getDataProvider().getDBHandlerImportProfile().getRecords();
		
		// Each import profile's connection array is rebuilt and keeps the original order of the
		// entries. A profile with no connectable entries ends up with an empty array.
		for (ImportDataProfile	 dataset : datasetList) {
			
			List<ImportDataProfileConnection> list = new ArrayList<ImportDataProfileConnection>();
			
			for (ImportDataProfileConnection connection : dataset.getConnectionArray()) {
				
				EImportShipmentConnectingField importShipmentConnectingField = EImportShipmentConnectingField.getValueOfSafely(connection.getExpeditFieldID());
				if (importShipmentConnectingField.isConnectable()) {
					
					list.add(connection);
				}
			}
			
			dataset.setConnectionArray(list.toArray(new ImportDataProfileConnection[0]));
		}
	}



	/**
	 * Removes duplicate records (by numberCode field) from TrackingSerieEntry table, keeping the first record of each
	 * duplicate group, and then creates a unique index on numberCode field.<br>
	 * Runs only on clients, and only once per session data provider.
	 */
	private void _internalFixDuplicateNumbers() {
		
		if (! AppUtils.isClient()) {
			return;
		}
		
		if (m_numbersFixed)
			return;
		
		// A single connection serves the whole cleanup and is closed in finally. On any failure it
		// is rolled back first and m_numbersFixed stays false, so the next qualifying loadSession
		// tries again.
		Connection connection = null;
		
		try {

			connection = DataSourceManager.getConnection();

			Statement st1 = connection.createStatement();
			// For each numberCode that occurs more than once, the first UID row returned is kept
			// and the rest are deleted. For example, UIDs 4, 9 and 12 sharing a code, returned in
			// that order, leave only 4.
			ResultSet rs1 = st1.executeQuery("SELECT numberCode FROM TrackingSerieEntry GROUP BY numberCode HAVING ( COUNT(numberCode) > 1 )"); //$NON-NLS-1$
			
			PreparedStatement selST = connection.prepareStatement("SELECT UID FROM TrackingSerieEntry WHERE numberCode = ?"); //$NON-NLS-1$
			PreparedStatement delST = connection.prepareStatement("DELETE FROM TrackingSerieEntry WHERE UID = ?"); //$NON-NLS-1$
			
			while (rs1.next()) {
				
				selST.clearParameters();
				selST.setInt(1, rs1.getInt(1));
				ResultSet rs2 = selST.executeQuery();
				
				boolean firstPassed = false;
				
				while (rs2.next()) {
				
					if (firstPassed) {
						
						delST.clearParameters();
						delST.setInt(1, rs2.getInt(1));
						delST.executeUpdate();
					
					} else {
						
						firstPassed = true;
					}
				}
			}
			
			delST.close();
			selST.close();
			
			// Created only after the duplicates are removed, because a unique index cannot be
			// built over duplicate values.
			st1.execute("CREATE UNIQUE INDEX TrackingSerieEntryNumberUnique ON TrackingSerieEntry(numberCode ASC)"); //$NON-NLS-1$
			st1.close();
			
			m_numbersFixed = true;

		} catch (Exception e) {
			
			SQLUtils.rollbackAndCloseQuietly(connection);
			AppUtils.getLogger().logException(e);
		
		} finally {
			
			SQLUtils.closeQuietly(connection);
		}
	}


	
	/**
	 * Reads the shared session variable, so it reflects the last setLoggedIn or logOut call.
	 */
	public boolean isUserLoggedIn () {
		
		return ExpeditSourceProvider.getInstance().getBooleanValue(SESSIONVARS.IS_USER_LOGGED_IN).booleanValue();
	}
	
	

	public Shipment getLastShipment () {
		
		return m_lastShipment;
	}
	
	

	/**
	 * A null record resets this to an empty shipment, so getLastShipment never returns null.
	 */
	public void setLastShipment (Shipment record) {
		
		if (record == null) {

			m_lastShipment = DataTypesFactory.createShipment();

		} else {

			m_lastShipment = DataTypesFactory.clone(record);
		}
	}



	/**
	 * Returns a next auto increment <code>Ref1</code> value for the currently logged on user (depending on the configuration
	 * of the account), and stores that value temporarily, until you confirm or remove the value.<br><br>
	 * 
	 * For example, to confirm the next <code>Ref1</code> value, as soon as the shipment this value was allocated for is posted<br>
	 * (that is, <code>shipment.post()</code> was called for the shipment that used this <code>Ref1</code> value),<br>
	 * call <code>confirmNextAutoIncrementRef1Value()</code> method.
	 * When a shipment is not posted by user (or for example was imported) and the allocated <code>Ref1</code> number doesn't get
	 * confirmed, call <code>removeUnconfirmedNextAutoIncrementRef1Value()</code> method.
	 * @see #confirmNextAutoIncrementRef1Value()
	 * @see #removeUnconfirmedNextAutoIncrementRef1Value()
	 */
	public long getNextAutoIncrementRef1Value () {
		
		UserProfile userProfile = getDataProvider().getUserProfile();
		
		// The value is cached so getLastAutoIncrementRef1Value can return it without another
		// database call. The reservation is keyed by the user and by this process's SSID.
		m_autoIncrementRef1Value = DBDirect.getInstance().getNextAutoIncrementRef1Value(userProfile, SSID);
		
		return m_autoIncrementRef1Value;
	}



	public long getLastAutoIncrementRef1Value () {
		
		return m_autoIncrementRef1Value;
	}
	
	

	/**
	 * Acts on the current user's reservation under this SSID, and leaves the cached last value
	 * unchanged.
	 */
	public void confirmNextAutoIncrementRef1Value () {
		
		UserProfile userProfile = getDataProvider().getUserProfile();
		
		DBDirect.getInstance().confirmNextAutoIncrementRef1Value(userProfile, SSID);
	}
	
	

	/**
	 * Drops the current user's unconfirmed reservations under this SSID. The cached last value is
	 * not reset.
	 */
	public void removeUnconfirmedNextAutoIncrementRef1Value () {
		
		UserProfile userProfile = getDataProvider().getUserProfile();
		
		DBDirect.getInstance().removeUnconfirmedNextAutoIncrementRef1Value(userProfile, SSID);
	}
	
	

	
	public void setShipperLogoImage (Image shipperLogoImage) {
		
		m_shipperLogoImage = shipperLogoImage;
	}
	
	

	public Image getShipperLogoImage () {
		
		return m_shipperLogoImage;
	}
	


	//--------------------------------------------------------------------------------------------------------------
	//												MULTI-SHIPMENT
	//--------------------------------------------------------------------------------------------------------------
	
	/**
	 * Get last used receivers for multi-shipment
	 * @return List of Customers, where every element is another receiver; empty if no receivers are stored
	 */
	public List<Customer> getLastMultiShipmentReceivers () {
		
		// Returns the live field, not a copy.
		return m_lastMultiShipmentReceivers;
	}
	
	
	
	/**
	 * Clears last used receivers for multi-shipment; the given receivers are not stored.
	 */
	public void setLastMultiShipmentReceivers (final List<Customer> receivers) {
		
		m_lastMultiShipmentReceivers.clear();

	}

	
	
	
	/**
	 * A null argument clears the CIF instead of storing null, which keeps m_cif non-null for
	 * getCIF.
	 */
	public void setCIF (final String cif) {
		
		synchronized (m_cif) {

			if (cif != null) {

				m_cif = cif;
			} else {

				unsetCIF();
			}

		}
	
	}



	/**
	 * Use this method to disable current CIF.
	 */
	public void unsetCIF () {
		
		synchronized (m_cif) {

			m_cif = ""; //$NON-NLS-1$

		}

	}



	/**
	 * @return CIF or <b>null</b> if CIF was not set.
	 */
	public String getCIF () {
		
		synchronized (m_cif) {

			// An empty string, as set by unsetCIF, is reported as null.
			return (m_cif.length() > 0)
			? m_cif
			: null;
		}
	}



	/**
	 * Sets whether printers are available.
	 */
	public void setPrintersAvailable (boolean printersAvailable) {
		
		m_printersAvailable = printersAvailable;
	}
	
	
	
	/**
	 * @return flag indicating whether printers are available
	 */
	public boolean hasPrintersAvailable () {
		
		return m_printersAvailable;
	}



	/**
	 * Also flags the DataProvider. This class never clears its own flag.
	 */
	public static void setShutdownInProgress () {

		SHUTDOWN_IN_PROGRESS = true;
		
		DataProvider.setShutdownInProgress();
	}



	public static boolean isShutdownInProgress () {
		
		return SHUTDOWN_IN_PROGRESS;
	}
	
	
	
	public ISchedulingRule getSchedulingRule () {
		
		return m_schedulingRule;
	}



	
	/**
	 * Sets flag for pickup being ordered.<br>
	 * The flag is reset to <b>false</b> when user login changes.
	 */
	public void setPickupOrdered (boolean pickupOrdered) {
		
		m_pickupOrdered = pickupOrdered;
	}
	
	
	
	/**
	 * @return flag indicating whether pickup is ordered
	 * @see #setPickupOrdered(boolean)
	 */
	public boolean isPickupOrdered () {
		
		return m_pickupOrdered;
	}
	

	
	public void setFopLoaded (boolean fopLoaded) {
		
		m_fopLoaded = fopLoaded;
	}
	

	
	public boolean isFopLoaded () {
		
		return m_fopLoaded;
	}
	
	
	
	/**
	 * A field that was never marked reads false. A mark lasts until a change of login state or
	 * user clears the map.
	 */
	public boolean wasWarningMessageDisplayedOnce (EStatusBarField field) {
		
		Boolean b = m_warningMessagesDiplayedOnceMap.get(field);
		return (b == null)
			? false
			: b.booleanValue();
	}

	
	
	public void setWarningMessageDisplayedOnce (EStatusBarField field) {
		
		m_warningMessagesDiplayedOnceMap.put(field, Boolean.valueOf(true));
	}



	/**
	 * @return <b>true</b> if the Expedit service is considered local to this instance
	 */
	public boolean isExpeditServiceIsLocal() {
		
		// Set in the constructor: true on non-server instances, and on servers only when the
		// configured address is one of this machine's addresses.
		return ExpeditSourceProvider.getInstance().getBooleanValue(SESSIONVARS.IS_SERVICE_LOCAL); 
	}


	
	/**
	 * @param autoImportPerspectiveActive <b>false</b> or <b>true</b> depending whether autoimport perspective is active
	 */
	public void setAutoImportPerspectiveActive(boolean autoImportPerspectiveActive) {
		
		m_autoImportPerspectiveActive = autoImportPerspectiveActive;
	}



	/**
	 * @return <b>false</b> or <b>true</b> depending whether autoimport perspective is active
	 */
	public boolean isAutoImportPerspectiveActive() {
		
		return m_autoImportPerspectiveActive;
	}


	
	/**
	 * At most one discovery instance is held at a time, and a call made while one exists does
	 * nothing. If construction throws, the message is logged and the field stays null, so a later
	 * call can try again.
	 */
	public void startPeerDiscoveryService () {
		
		if (m_peerDiscovery == null) {
			
			try {

				PeerDiscovery peerDiscovery = new PeerDiscovery(0, 19541, false);
				m_peerDiscovery = peerDiscovery;
				
			} catch (Exception e) {
				
				AppUtils.getLogger().logError(e.getMessage(), true);
			}
		}
	}
	
	
	
	/**
	 * Disconnects and drops the instance, so startPeerDiscoveryService can create a new one.
	 */
	public void stopPeerDiscoveryService () {
		
		if (m_peerDiscovery != null) {
			
			m_peerDiscovery.disconnect();
			m_peerDiscovery = null;
		}
	}
	
	
	
	public PeerDiscovery getPeerDiscoveryService () {
		
		return m_peerDiscovery;
	}

	/**
	 * The count grows across calls until it is reset, which setLoggedIn does on each change of
	 * login state or user.
	 */
	public void incSOAPrequestAttemptFailureCount () {
		
		m_soapRequestAttemptFailureCount++;
	}

	public int getSoapRequestAttemptFailureCount () {
		
		return m_soapRequestAttemptFailureCount;
	}

	public void resetSOAPrequestAttemptFailureCount () {
		
		m_soapRequestAttemptFailureCount = 0;
	}


	/**
	 * Set login allowed for THIS CLIENT (will work until restart of this client). 
	 */
	public void setLoginAllowed() {
		
		m_loginAllowed = true;
	}

	/**
	 * Set login blocked for THIS CLIENT (will work until restart of this client). 
	 */
	public void setLoginBlocked() {
		
		m_loginAllowed = false;
	}

	/**
	 * Starts true for each new instance, and only the two setters above change it.
	 */
	public boolean isLoginAllowed() {
		
		return m_loginAllowed;
	}
}

/*
 * Static SWT and JFace helpers for the workbench UI. They show or hide widgets and take them out
 * of GridData layouts, and they restyle controls. Colors and fonts created for a control are kept
 * in two maps keyed by control, so the previous one can be disposed when a new one replaces it.
 * Other helpers post dialogs onto the UI thread and prompt for passwords. They also build
 * status-bar texts for tracking-number and sticker-page counts from the session's data provider.
 * The rest format amounts, highlight search hits in viewer cells, scale images and open files.
 */
package rs.cynelin.expedit.common.gui.utils;

import e10.Shipment;
import e10.UserProfile;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.StatusLineContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.helpers.ServicesManager;
import rs.cynelin.expedit.common.gui.visual.perspectives.ShipmentsPreviewPerspective;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.gui.visual.widgets.PasswordDialog;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.OS;
import rs.cynelin.expedit.common.utils.OSUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECurrencyCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EPrintStickersFormat;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Contains various utility methods that control look & feel of some widget
 * 
 */
@SuppressWarnings( "restriction" )
public class GUIUtils {

	/**
	 * Built once when the class loads: a space followed by the local currency abbreviation,
	 * appended by formatAsCurrency(double, boolean).
	 */
	private static String CURRENCY_SUFFIX = new StringBuilder(" ").append(Messages.Common_LocalCurrency_Abbr).toString();

	/**
	 * Only the RGB of this color is read, so each highlighted control gets its own Color that can
	 * be disposed without touching this one.
	 */
	private static final Color HILIGHT_COLOR = new Color(Display.getDefault(), 255, 255, 153);
	/**
	 * Display.getCurrent() returns null off the UI thread, so the class must first be loaded on
	 * the UI thread; system colors belong to the display and are not disposed here.
	 */
	private static final Color COLOR_SEARCH_BACKGROUND = Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW);
	private static final Color COLOR_SEARCH_FOREGROUND = Display.getCurrent().getSystemColor(SWT.COLOR_RED);

	public final static String HELP_ROOT = "/resources/help/";
	
	public static String LOGINVIEW_ID = "LoginView";
	
	/**
	 * Can be changed through setInitialSystemPerspectiveID; the user perspective ID below can be
	 * changed the same way.
	 */
	public static String INITIAL_SYSTEM_PERSPECTIVE_ID = "LoginPerspective";
	
	public static String INITIAL_USER_PERSPECTIVE_ID = ShipmentsPreviewPerspective.ID;
	
	/** 
	 * Maintain map of control : swt resource in order to 
	 * dispose the resources, obtained when controls state is altered.
	 * Otherwise, this happens only after closing the application.
	 */
	private static final Map<Control,Font> DISPOSABLE_FONTS_MAP = new HashMap<Control,Font>();
	/**
	 * Holds the highlight color each control currently uses, as created by
	 * setControlBackgroundHighlight; an entry is removed whenever that control's highlight
	 * changes.
	 */
	private static final Map<Control,Color> DISPOSABLE_COLORS_MAP = new HashMap<Control,Color>();
	
	private GUIUtils() {}
	
	/**
	 * @param initialSystemPerspectiveID the initialSystemPerspectiveID to set
	 */
	public static void setInitialSystemPerspectiveID(String initialSystemPerspectiveID) {
		INITIAL_SYSTEM_PERSPECTIVE_ID = initialSystemPerspectiveID;
	}
	
	/**
	 * @param initialUserPerspectiveID the initialUserPerspectiveID to set
	 */
	public static void setInitialUserPerspectiveID(String initialUserPerspectiveID) {
		INITIAL_USER_PERSPECTIVE_ID = initialUserPerspectiveID;
	}
	
	/**
	 * Looks up to two levels above the composite for a Group and toggles the nearest one, or the
	 * composite itself if neither parent is a Group. When the direct parent is not a Group it must
	 * not be null, since its own parent is read next.
	 */
	public final static void setParentGroupVisible(Composite composite, boolean isVisible) {
		Composite parent1 = composite.getParent();
		if (parent1 instanceof Group) {
			GUIUtils.setControlVisible((Control) parent1, isVisible); 
		} else {
			Composite parent2 = parent1.getParent();
			if (parent2 instanceof Group) {
				GUIUtils.setControlVisible((Control) parent2, isVisible);
			} else {
				GUIUtils.setControlVisible(composite, isVisible);
			}
		}
	}
	
	/**
	 * Besides visibility this sets GridData.exclude, so a hidden control stops taking space in a
	 * GridLayout. A control without layout data gets a fresh GridData. Other kinds of layout data
	 * are left unchanged and only the visibility flips.
	 */
	public final static void setControlVisible(Control control, boolean isVisible) {
		if (control == null) {
			return;
		}
		
		control.setVisible(isVisible);
		Object layoutData = control.getLayoutData();
		
		if (layoutData == null) {
			GridData gd = new GridData();			
			gd.exclude = !isVisible;
			control.setLayoutData(gd);
		} else {
			if (layoutData instanceof GridData) {
				GridData gd = (GridData) layoutData;
				gd.exclude = !isVisible;				
			}
		}
	}
	
	public final static void setControlBackgroundHighlight(Control control, boolean highLight) {
		if (control == null) {
			return;
		}

		// The old color is taken out of the map first but disposed only at the end, after the
		// control has been given its new background.
		Color disposableColor = DISPOSABLE_COLORS_MAP.remove(control);
		if (highLight) {
			// A new Color is created on each highlight and recorded so the next call can dispose
			// it.
			Color color = new Color(control.getDisplay(), HILIGHT_COLOR.getRGB());
			control.setBackground(color);
			DISPOSABLE_COLORS_MAP.put(control, color);
		} else {
			// Clearing the highlight copies the parent's background, or falls back to the platform
			// default when there is no parent.
			Composite parent = control.getParent();
			if (parent != null) {
				control.setBackground(parent.getBackground());
			} else {
				control.setBackground(null); // set default background
			}
		}
		
		if (disposableColor != null) {
			disposableColor.dispose();
		}
	}
	
	/**
	 * Only the first FontData is used, and its style is replaced, not combined. Calling bold then
	 * italic therefore gives italic only, and NORMAL resets the style. The new font is set before
	 * the previously tracked one is disposed. The control's original font is never in the map, so
	 * it is never disposed here.
	 */
	private final static void setFontAttribute(Control control, int fontAttribute) {
		if (control == null) {
			return;
		}
		FontData[] data = control.getFont().getFontData();
		if (data.length > 0) {
			FontData fontData = data[0];
			fontData.setStyle(fontAttribute);
			Font font = new Font(control.getDisplay(), fontData);
			control.setFont(font);
			
			Font disposableFont = DISPOSABLE_FONTS_MAP.remove(control);
			if (disposableFont != null) {
				disposableFont.dispose();
			}
			DISPOSABLE_FONTS_MAP.put(control, font);
		}
	}
	
	public final static void setFontBold(Control control) {
		if (control == null) {
			return;
		}
		setFontAttribute(control, SWT.BOLD);
	}
	
	public final static void setFontItalic(Control control) {
		if (control == null) {
			return;
		}
		setFontAttribute(control, SWT.ITALIC);
	}
	
	public final static void setFontNormal(Control control) {
		if (control == null) {
			return;
		}
		setFontAttribute(control, SWT.NORMAL);
	}
	
	/**
	 * Depth-first: each composite is enabled or disabled itself and then every descendant gets the
	 * same flag.
	 */
	public final static void setEnabledRecursive(Control control, boolean enabled) {
		
		if (control == null) {
			return;
		}
		
		if (control instanceof Composite) {
			control.setEnabled(enabled);
			Composite comp = (Composite) control;
			for (Control c : comp.getChildren()) {
				setEnabledRecursive(c, enabled);;
			}
		} else {
			control.setEnabled(enabled);
		}
	}
	
	/**
	 * Displays info popup in main thread
	 * @param type - message type, selects the dialog kind
	 * @param title - dialog title
	 * @param message - dialog message
	 */
	public final static void asyncDisplayMessage(final ELogEntryType type, final String title, final String message) {
		// Does nothing if the workbench is not running or is closing. asyncExec queues the dialog
		// on the UI thread and returns at once, so this can be called from background threads.
		if (PlatformUI.isWorkbenchRunning() && !PlatformUI.getWorkbench().isClosing()) { // override display request on closing / preventing app hangup scenarios
			final Display display = Display.getDefault();
			
			display.asyncExec(new Runnable() {
				
				@Override
				public void run() {
					
					// EXCEPTION shows the same error dialog as ERROR; a type with no case here
					// shows nothing.
					switch (type) {
						case INFO : MessageDialog.openInformation(display.getActiveShell(), title, message);break;
						case WARNING : MessageDialog.openWarning(display.getActiveShell(), title, message);break;
						case ERROR : MessageDialog.openError(display.getActiveShell(), title, message);break;
						case EXCEPTION : MessageDialog.openError(display.getActiveShell(), title, message);break;
					}
				}
				
			});
		}
	}
	
	
	/**
	 * Runs the given operation in a progress monitor dialog.
	 * @param runnable
	 */
	public final static void runOperation(IRunnableWithProgress runnable) {
		
		Shell shell = Display.getDefault().getActiveShell();
		try {
			// Forks the runnable onto a non-UI thread and offers no cancel button. The call blocks
			// until the runnable ends, and failures are turned into dialogs instead of being
			// thrown.
			new ProgressMonitorDialog(shell).run(true, false, runnable);
		} catch (InvocationTargetException e) {
			MessageDialog.openError(shell, Messages.Error_GeneralErrorTitle, e.getMessage());
		} catch (InterruptedException e) {
			MessageDialog.openInformation(shell, Messages._OPERATION_CANCELLED, e.getMessage());
		}
	}
	
	
	/** 
	 * Asks a user to input password.
	 * 
	 * @param headingText
	 * @param correctPassword
	 * @return
	 */
	public final static boolean askForPassword(String headingText, String correctPassword, boolean repeatUntilCorrectOrCancel) {
		
		// The typed password is compared with equals, so the match is exact and case-sensitive.
		PasswordDialog dialog = new PasswordDialog(headingText);
		if (repeatUntilCorrectOrCancel) {
			// In repeat mode the dialog reopens after each wrong answer; false is returned only
			// when the user closes it without OK.
			while (dialog.open() == Window.OK) {
				boolean answerCorrect = dialog.getPassword().equals(correctPassword);
				if (answerCorrect) {
					return true;
				}
			}
			return false;
		} else {
			// Call open on the dialog to display it.
			if (dialog.open() == Window.OK) { 
				return dialog.getPassword().equals(correctPassword);
			}
			return false;
		}
	}
	
	/**
	 * Displays info popup in main thread
	 * @param type - message type, its label is used as dialog title
	 * @param message - dialog message
	 */
	public final static void asyncDisplayMessage(ELogEntryType type, String message) {
		// Uses the type's own label as the dialog title.
		asyncDisplayMessage(type, type.getTypeLabel(), message);
	}
	
	
	/**
	 * Updates status bar item which displays number of available transport numbers<br>
	 * Updates the warnings depending on the number of existing numbers.
	 */
	public final static void updateStatusBarTRKInfo(final StatusLineContributionItem item, int currentShipmentCollis) {
		// Reads two counts from the tracking-series handler. When both are zero or less, the
		// status text says no numbers remain. Otherwise the text describes the first count and, if
		// positive, the second. A warning dialog is posted once per session flag for
		// TRKSERIE_INFO, and only when there is no internet connection or automatic range
		// assignment is disabled for the user.
		SessionDataProvider sessionDataProvider = SessionDataProvider.getInstance();
		DBHandlerTRKSeries dbHandlerTrackingSeries = sessionDataProvider.getDataProvider().getDBHandlerTrackingSeries();
		int[] availableNumbers = dbHandlerTrackingSeries.getAvailableNumbersCount();
        int warningNumbersLevel = dbHandlerTrackingSeries.getWarningNumbersLevel();
        
		if (availableNumbers[0] <= 0 && availableNumbers[1] <= 0) {
			item.setText(Messages.AbstractShipmentEditorView_noTrkNumbers);
			if (    (!ProxySettings.getInstance().hasInternetConnection() || !sessionDataProvider.getDataProvider().getUserProfile().getAutoNumberRangesAsignmentEnabled()) &&
					!sessionDataProvider.wasWarningMessageDisplayedOnce(EStatusBarField.TRKSERIE_INFO)
			) {
				// replaceAll turns CRLF pairs in the message resource into plain newlines for the
				// dialog.
				String msg = String.format(Messages._NO_MORE_NUMBERS_WARNING, Messages._COMPANY_NAME, Messages._NUMBER_LIMIT_REACHED_PHONE_NR).replaceAll("\r\n", "\n");
				GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, msg);
				sessionDataProvider.setWarningMessageDisplayedOnce(EStatusBarField.TRKSERIE_INFO); // mark warning is displayed once only
			}
		} else {
			if (availableNumbers[1] > 0) {
				if (currentShipmentCollis > 0) {
					// The current shipment's collis are subtracted from the second count. Example:
					// counts 100 and 5 with 3 collis gives 2, so the three-number text shows 100,
					// 2, 3. With 5 collis the result is 0 and the two-number text is used. With 7
					// collis it is negative and the error text is shown.
					int otherShipmentsCollis = availableNumbers[1] - currentShipmentCollis;
					if (otherShipmentsCollis > 0) {
						item.setText(String.format(Messages.GUIUtils_trkNumbersART, availableNumbers[0], otherShipmentsCollis, currentShipmentCollis));
					} else if (otherShipmentsCollis == 0) {
						item.setText(String.format(Messages.GUIUtils_trkNumbersAT, availableNumbers[0], currentShipmentCollis));
					} else if (otherShipmentsCollis < 0) {
						item.setText(Messages.GUIUtils_trkNumbersError);
					}
				} else {
					item.setText(String.format(Messages.AbstractShipmentEditorView_trkNumbersPlusStandby, availableNumbers[0], availableNumbers[1]));
				}
			} else {
				item.setText(String.format(Messages.AbstractShipmentEditorView_trkNumbers, availableNumbers[0]));
			}
			//display warning when available tracking numbers drop to the warning level
			if (availableNumbers[0] <= warningNumbersLevel && 
				(!ProxySettings.getInstance().hasInternetConnection() || !sessionDataProvider.getDataProvider().getUserProfile().getAutoNumberRangesAsignmentEnabled()) && 
				!sessionDataProvider.wasWarningMessageDisplayedOnce(EStatusBarField.TRKSERIE_INFO)
			) {
				String msg = String.format(Messages._NUMBER_LIMIT_REACHED_WARNING, availableNumbers[0], Messages._COMPANY_NAME, Messages._NUMBER_LIMIT_REACHED_PHONE_NR).replaceAll("\r\n", "\n");
				GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, msg);
				sessionDataProvider.setWarningMessageDisplayedOnce(EStatusBarField.TRKSERIE_INFO); // mark warning is displayed once only
			}
		}
	}
	
	/**
	 * The page count is a ceiling division. Example: 25 packets at 8 stickers per page gives 25/8
	 * = 3 with remainder 1, so 4 pages. Zero or a negative count gives the placeholder text in
	 * parentheses.
	 */
	public final static String getFormattedPrintPagesNumberInfo(int totalNumberOfPacketsToPrint) {
		if (totalNumberOfPacketsToPrint > 0) {
			
			EPrintStickersFormat format = EPrintStickersFormat.getValueOfSafely(
					SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile().getPrintStickersFormat());
			
			int numberOfPages = totalNumberOfPacketsToPrint / format.getStickersPerPage();
			if ((totalNumberOfPacketsToPrint % format.getStickersPerPage()) > 0) {
				++numberOfPages;
			}
			
			return String.format(Messages.PrintShipmentHandler_3, totalNumberOfPacketsToPrint, format.getStickersPerPage(), format.name(),
					numberOfPages).replace("\r\n", "\n");
		}
		return String.format("(%s)", Messages.GUIUtils_6); //$NON-NLS-1$	
	}
	
	/**
	 * Nothing happens if the item or the list is null. A shipment's collis count toward printing
	 * when the workspace is configured for that customer or the shipment has no pickup-order
	 * service selected.
	 */
	public static void updateStatusBarPrintSheetsSelectionInfo(StatusLineContributionItem item, List<Shipment> shipments) {
		if (item != null && shipments != null) {
			
			int totalNumberOfPacketsToPrint = 0;
			for (Shipment shipment : shipments) {
				if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA) || !ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
					totalNumberOfPacketsToPrint += shipment.getNumberOfCollis();
				}
			}
			item.setText(_internalGetPrintSheetsInfoFormatted(Messages.GUIUtils_0, shipments.size(), totalNumberOfPacketsToPrint));
		}	
	}
	
	/**
	 * Same counting rule as the selection variant, applied to every shipment record held by the
	 * data provider.
	 */
	public static void updateStatusBarPrintSheetsTotalInfo(StatusLineContributionItem item) {
		
		int totalNumberOfPacketsToPrint = 0;
		List<Shipment> records = DataProvider.getInstance().getDBHandlerShipment().getRecords();
		for (Shipment shipment : records) {
			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA) || 
					!ServicesManager.isServiceSelected(shipment, EServiceCode.PICKUP_ORDER)) {
				totalNumberOfPacketsToPrint += shipment.getNumberOfCollis();
			}
		}
		item.setText(_internalGetPrintSheetsInfoFormatted(Messages._LBL_TOTAL, records.size(), totalNumberOfPacketsToPrint));
				
	}
	
	public final static String formatAsCurrency(double amount, ECurrencyCode currencyCode) {
		// Uses the default locale's number format with grouping and exactly two decimals, rounded
		// half-even by NumberFormat's default. For example 1234.5 becomes "1,234.50" in an English
		// locale. A null currency code gets "??" as its label.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(true);
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		if (currencyCode == null) {
			return String.format("%s ??", nf.format(amount));
		} else {
			return String.format("%s %s", nf.format(amount), currencyCode.getLabel());
		}
	}
	
	public final static String formatAsCurrency(double amount, boolean withLocalCurrencySuffix) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(true);
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		if (withLocalCurrencySuffix) {
			return new StringBuilder(nf.format(amount)).append(CURRENCY_SUFFIX).toString();
		} else {
			return nf.format(amount);
		}
	}
	
	public final static String formatAsBillingValue(double value, EBillingOption billingOption) {
		// billingOption must not be null, since switching on a null enum throws
		// NullPointerException. VALUE, WEIGHT and WEIGHT_PER_INSTANCE show two decimals plus the
		// option's suffix. Palette and package counts are rounded to an integer, so 2.5 shows "3".
		// Any other option gives an empty string.
		switch(billingOption) {
			case VALUE :
			case WEIGHT :
			case WEIGHT_PER_INSTANCE :
				return String.format("%.2f %s", value, billingOption.getSuffix());
			case NUMBER_OF_PALETTES :
			case NUMBER_OF_PACKAGES :
				return String.format("%d", (int)Math.round(value));
			default :
				return "";
		}
	}
	
	public static void applyFilteringStyle(ViewerCell cell) {
		// Only acts when the active part is a record list view; otherwise the cell's styles are
		// left untouched.
		IWorkbenchPart activePart = PartManager.getInstance().getActivePart();
		if (activePart instanceof AbstractRecordListView) {
			AbstractRecordListView<?> recordEditorView = (AbstractRecordListView<?>) activePart;
			String search = recordEditorView.getActiveFilter().getSearchText(true);
			if(search.length() > 0) {
				// The result is read as a flat list of (start, length) pairs. The i++ inside the
				// constructor call reads the start and the loop's i++ moves to the next pair.
				// Example: [2, 3, 10, 3] yields ranges at 2 for 3 characters and at 10 for 3
				// characters. An odd trailing element is ignored because the loop stops before the
				// last index.
				int[] intRangesCorrectSize = StringUtils.getSearchTermOccurrences(search, cell.getText(), true);
				List<StyleRange> styleRange = new ArrayList<StyleRange>();
				for (int i = 0; i < intRangesCorrectSize.length - 1; i++) {
					StyleRange myStyledRange = new StyleRange(intRangesCorrectSize[i++], intRangesCorrectSize[i], COLOR_SEARCH_FOREGROUND, COLOR_SEARCH_BACKGROUND);
					styleRange.add(myStyledRange);
				}
				cell.setStyleRanges(styleRange.toArray(new StyleRange[styleRange.size()]));
			} else {
				// An empty search text clears earlier highlighting.
				cell.setStyleRanges(null);
			}
		}
	}

	/**
	 * Produces "prefix: shipments/packets [pages x FORMAT]" using the same ceiling division as
	 * above. Example: prefix Total, 4 shipments, 25 packets and 8 stickers per page gives "Total:
	 * 4/25 [4 x FORMAT]". With no packets it gives "Total: 4/0 [-]".
	 */
	private static final String _internalGetPrintSheetsInfoFormatted(final String prefix, int totalNumberOfShipmentsToPrint, int totalNumberOfPacketsToPrint) {
		if (totalNumberOfPacketsToPrint > 0) {
			EPrintStickersFormat format = EPrintStickersFormat.getValueOfSafely(
					SessionDataProvider.getInstance().getDataProvider().getUserProfile().getWorkspaceConfigurationProfile().getPrintStickersFormat());
			
			int numberOfPages = totalNumberOfPacketsToPrint / format.getStickersPerPage();
			if ((totalNumberOfPacketsToPrint % format.getStickersPerPage()) > 0) {
				++numberOfPages;
			}
			
			return String.format("%s: %d/%d [%d x %s]", prefix, totalNumberOfShipmentsToPrint, 
					totalNumberOfPacketsToPrint, numberOfPages, format.name());
			
		} else {
			return String.format("%s: %d/0 [-]", prefix, totalNumberOfShipmentsToPrint); //$NON-NLS-1$
		}
	}

	/**
	 * Draws the whole source image stretched into width by height, so the aspect ratio is not
	 * kept. The GC is disposed before returning and the caller owns the new image. The original is
	 * disposed only when asked, and only after it has been drawn.
	 */
	public static Image resizeImage(Image image, int width, int height, boolean disposeOriginal) { 
		Image scaled = new Image(Display.getDefault(), width, height); 
		GC gc = new GC(scaled); 
		gc.setAntialias(SWT.ON); 
		gc.setInterpolation(SWT.HIGH); 
		gc.drawImage(image, 0, 0,  image.getBounds().width, image.getBounds().height, 0, 0, width, height); 
		gc.dispose();
		
		if (disposeOriginal) {
			image.dispose(); // dispose the original image, replace with new
		}			
		
		return scaled; 
	}
	
	/**
	 * Returns 30 for that customer configuration; otherwise the limit is the length of the VAT
	 * format message string.
	 */
	public static int getPIBMaxLength() {
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			return 30;
		}
		
		return Messages._GUI_FORMAT_VAT.length();
	}
	
	/**
	 * Updates are restricted only for a client configured for that customer. A system profile may
	 * install if no profiles exist or if any profile may install. Any other profile uses its own
	 * flag.
	 */
	public static boolean isAllowedToInstallUpdate() {
		if(AppUtils.isClient()) {
			if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
				UserProfile userProfile = DataProvider.getInstance().getUserProfile();
				if (userProfile.getSystem()) { // system profile: allowed if any profile may install updates
					List<UserProfile> profiles = DataProvider.getInstance().getUserProfiles();
					if (profiles.size() == 0) { // no profiles defined, no restriction
						return true;
					}
					
					for (UserProfile profile : profiles) {
						if (profile.getCanInstallUpdates()) {
							return true;
						}
					}
					
					return false;
				} else {
					return userProfile.getCanInstallUpdates();
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Does nothing unless the file exists and the OS is Windows. Desktop.open is tried first, and
	 * the rundll32 command is used when Desktop or its OPEN action is unavailable. IOException
	 * from either path reaches the caller.
	 */
	public static void openFileWithDefaultProgram(File file) throws IOException {
		if (file.exists() && (OSUtils.getOS() == OS.WINDOWS)) {
			if (Desktop.isDesktopSupported()) {
			    Desktop desktop = Desktop.getDesktop();
			    if (desktop != null && desktop.isSupported(Desktop.Action.OPEN)) {
					desktop.open(file);
				} else {
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + file.getAbsolutePath());
				}
			} else {
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + file.getAbsolutePath());
			}
	    }
	}
	
}

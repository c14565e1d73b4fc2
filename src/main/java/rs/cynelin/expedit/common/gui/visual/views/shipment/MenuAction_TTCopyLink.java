/*
 * A context-menu action that builds a tracking-page search URL for the first selected shipment or
 * parcel and puts it on the system clipboard as plain text. Each run reads the current selection
 * from the column viewer given at construction. It stops early with a warning when there is no
 * internet connection, or when the item is invalidated or the shipment is not expedited. The URL
 * base comes from a static map keyed by the configured customer, so customers without an entry get
 * nothing copied. A shipment's tracking code comes from getValidBarcode, while a parcel uses its
 * own tracking code base.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Packet;
import e10.Shipment;
import e10.UserProfile;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class MenuAction_TTCopyLink extends Action{

	/**
	 * Viewer whose selection is read on every run; the action keeps no selection of its own.
	 */
	private final ColumnViewer	m_columnViewer;
	/**
	 * Filled once in the static block and only read afterwards; a customer with no entry yields
	 * null, which makes run skip the copy without a message.
	 */
	private static final Map<ECustomer, String> TTURLS;

	static{
		TTURLS = new HashMap<ECustomer, String>();
		// hard coded tracking page URLs per customer
		String httpProtocol = NetworkUtils.getHttpProtocol();
		// The protocol prefix is fetched once at class load and concatenated into these strings,
		// so the stored URLs do not follow later protocol changes.
		TTURLS.put(ECustomer.CITY_EXPRESS_SERBIA, httpProtocol + "://tracking-a.example/webtrace-plain/webclients.aspx");
        TTURLS.put(ECustomer.SPS_SLOVAKIA, httpProtocol + "://tracking-b.example/result.php");
	}
	
	/**
	 * Sets the menu label and link icon; the viewer must be non-null, since getSelection
	 * dereferences it.
	 */
	public MenuAction_TTCopyLink(final ColumnViewer columnViewer){
		super(Messages._LBL_COPY_TT_LINK);
		m_columnViewer = columnViewer;
		this.setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_LINK_WORLD_16));
	}

	public void run() {
		
		// The connection check comes before any selection handling, so without a connection
		// nothing is copied even for a valid item.
		if(!ProxySettings.getInstance().hasInternetConnection()){
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTCheckShipmentsStatusHandler_0);
			return;
		}
		
		final ISelection selection = this.getSelection();
		// Only the first element of a structured selection is used; other selected rows are
		// ignored.
		if(selection != null && !selection.isEmpty() && selection instanceof StructuredSelection){
			final StructuredSelection ss = (StructuredSelection) selection;
			// The profile read here is used only in the extended query, for the billing center and
			// cargo net ID.
			final UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();

			final Object o = ss.getFirstElement();
			
			if(o instanceof Shipment){
				final Shipment s = (Shipment)o;
				try {
					
					// A shipment must be expedited and not invalidated; otherwise a warning is
					// shown and nothing is copied.
					if(s.getInvalidated() == true || s.getExpedited() == false){
						GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTShowBrowserShipmentsStatusHandler_0);
						return;
					}		
					// Null when the shipment has no parcels or all of them are invalidated, and
					// the action then ends silently.
					String barcode = this.getValidBarcode(s);
					if(barcode == null){
						return;
					}
					
					// user's home center is used as search key
					int mandat = DataProvider.getInstance().getUserProfile().getServiceCenter();
					
					final ECustomer customer = AppConfiguration.getInstance().getCustomer();
					// Null for any customer other than the two in the map, which leaves the
					// clipboard untouched.
					final String urlLocal = TTURLS.get(customer);
					
					if(urlLocal != null){
						String url = null;
						
						final ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
						
						// The extended query adds the billing center and customer ID; with %03d
						// and %06d, a center of 5 becomes "005" and an ID of 1234 becomes
						// "001234".
						if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
							url = String.format("%s?cmd=SDG_SEARCH&sdg_landnr=%03d&sdg_mandnr=%03d&sprache=&sdg_lfdnr=%s&km_mandnr=%03d&kundenr=%06d",
									   urlLocal,
									   countryCode.getNumericCountryCode(),
									   mandat,
									   barcode,
									   userProfile.getBillingCenter(),
									   userProfile.getCargoNetID());
						}
						else {
							// The basic query carries only the country code, service center and
							// tracking code, each number zero-padded to three digits.
							url = String.format("%s?cmd=SDG_SEARCH&sdg_landnr=%03d&sdg_mandnr=%03d&sprache=&sdg_lfdnr=%s",
								   urlLocal,
								   countryCode.getNumericCountryCode(),
								   mandat,
								   barcode);
						}		
						
						// Setting contents with TextTransfer replaces whatever text the clipboard
						// held before.
						Clipboard cb = new Clipboard(Display.getDefault());
						TextTransfer textTransfer = TextTransfer.getInstance();
						cb.setContents(new Object[] { url}, new Transfer[] {textTransfer});					
					}					
					
				} catch (Exception e) {
					// Any exception, such as a null profile or country code, is only logged; the
					// user sees no message and nothing is copied.
					AppUtils.getLogger().logException(e);
				} 
				
			}
			else if(o instanceof Packet){
				final Packet p = (Packet)o;
				try {
					
					// Unlike the shipment branch, a parcel is checked only for invalidation, not
					// for expedition.
					if(p.getInvalidated() == true){
						GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTShowBrowserShipmentsStatusHandler_0);
						return;
					}		
					// The parcel's own tracking code base is used directly; if it is null, the
					// action ends quietly.
					String barcode = p.getTrackingCodeBase();
					if(barcode == null){
						return;
					}
					
					// user's home center is used as search key
					int mandat = DataProvider.getInstance().getUserProfile().getServiceCenter();
					
					final ECustomer customer = AppConfiguration.getInstance().getCustomer();
					final String urlLocal = TTURLS.get(customer);
					if(urlLocal != null){
						String url = null;
						
						final ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
						
						if(WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
							url = String.format("%s?cmd=SDG_SEARCH&sdg_landnr=%03d&sdg_mandnr=%03d&sprache=&sdg_lfdnr=%s&km_mandnr=%03d&kundenr=%06d",
									   urlLocal,
									   countryCode.getNumericCountryCode(),
									   mandat,
									   barcode,
									   userProfile.getBillingCenter(),
									   userProfile.getCargoNetID());
						}
						else {
							url = String.format("%s?cmd=SDG_SEARCH&sdg_landnr=%03d&sdg_mandnr=%03d&sprache=&sdg_lfdnr=%s",
								   urlLocal,
								   countryCode.getNumericCountryCode(),
								   mandat,
								   barcode);
						}							
						
						Clipboard cb = new Clipboard(Display.getDefault());
						TextTransfer textTransfer = TextTransfer.getInstance();
						cb.setContents(new Object[] { url}, new Transfer[] {textTransfer});
					}					
					
				} catch (Exception e) {
					AppUtils.getLogger().logException(e);
				}
			}
		}
	}
	
	/**
	 * Walks the parcels in array order and returns the tracking code base of the first one whose
	 * invalidated flag is false. It returns null for a null or empty array, or when every parcel
	 * is invalidated.
	 */
	private String getValidBarcode(final Shipment shipment) {
		
		// tracking code of the first non-invalidated parcel of the shipment
		
		final Packet[] packets = shipment.getPacketsArray();
		if(packets == null || packets.length == 0){
			return null;
		}
		for(final Packet p : packets){
			if(p.getInvalidated() == false){
				return p.getTrackingCodeBase();
			}
		}
		return null;
	}
	
	
	 /**
	  * Returns the viewer's live selection at call time, which run relies on.
	  */
	 public ISelection getSelection(){
    	return m_columnViewer.getSelection();
    }
	

}

/*
 * A context-menu action that opens the fast tracking-status view and loads the tracking page for
 * the first selected shipment or parcel. Like the copy-link action, it warns and stops when there
 * is no internet connection, or when the item is invalidated or the shipment is not expedited. The
 * tracking code comes from ShipmentUtils: the first code of a shipment, or the parcel's own code.
 * A null or invalid code ends the action silently. The view is then shown on the active workbench
 * page, given the code's center and parcel number, and focused, in that order.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Packet;
import e10.Shipment;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.ttFast.TTStatusFastView;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.types.TrackingCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class MenuAction_TTShowDetailedStatusView extends Action{

	/**
	 * Source of the selection read on each run; it must be non-null.
	 */
	private final ColumnViewer	m_columnViewer;
	
	public MenuAction_TTShowDetailedStatusView(final ColumnViewer columnViewer){
		super(Messages.ShipmentsHistoryListViewStandalone_2);
		m_columnViewer = columnViewer;
		this.setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_CONTRACT_16));
	}

	/**
	 * Only the first selected element is handled; anything that is neither a Shipment nor a Packet
	 * is ignored.
	 */
	public void run() {
		
		if(!ProxySettings.getInstance().hasInternetConnection()){
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTCheckShipmentsStatusHandler_0);
			return;
		}
		
		final ISelection selection = this.getSelection();
		if(selection != null && !selection.isEmpty() && selection instanceof StructuredSelection){
			final StructuredSelection ss = (StructuredSelection) selection;
			final Object o = ss.getFirstElement();
			if(o instanceof Shipment){
				final Shipment s = (Shipment)o;
				try {
					
					if(s.getInvalidated() == true || s.getExpedited() == false){
						GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTShowBrowserShipmentsStatusHandler_0);
						return;
					}
					
					// A missing code or one that fails isValid ends the action without opening the
					// view or showing a message.
					final TrackingCode barcode = ShipmentUtils.getFirstTrackingCode(s);
					if(barcode == null || !barcode.isValid()){
						return;
					}
					
					IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// showView opens the view or brings an existing instance forward, so repeated
					// runs reuse one view and reload its page.
					final TTStatusFastView view = (TTStatusFastView)activePage.showView(TTStatusFastView.ID);
					// The page is loaded before focusing, so the view gets focus with the new code
					// already requested.
					view.loadTrackingPage(barcode.getCenter(), barcode.getParcelNumberAsString());
					view.setFocus();
						
					
				} catch (PartInitException e) {
					AppUtils.getLogger().logException(e);
				} 

			}
			else if(o instanceof Packet){
				
				final Packet p = (Packet)o;
				try {
					
					// Parcels are checked only for invalidation, not for expedition.
					if(p.getInvalidated() == true){
						GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTShowBrowserShipmentsStatusHandler_0);
						return;
					}
					
					// The code is derived from this parcel alone, not from its shipment's first
					// parcel.
					final TrackingCode barcode = ShipmentUtils.getTrackingCodeForParcel(p);
					if(barcode == null || !barcode.isValid()){
						return;
					}
					
					IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					final TTStatusFastView view = (TTStatusFastView)activePage.showView(TTStatusFastView.ID);
					view.loadTrackingPage(barcode.getCenter(), barcode.getParcelNumberAsString());
					view.setFocus();
						
					
				} catch (PartInitException e) {
					AppUtils.getLogger().logException(e);
				}
			}
		}
	}
	 /**
	  * Returns the viewer's current selection at call time.
	  */
	 public ISelection getSelection(){
    	return m_columnViewer.getSelection();
    }

}

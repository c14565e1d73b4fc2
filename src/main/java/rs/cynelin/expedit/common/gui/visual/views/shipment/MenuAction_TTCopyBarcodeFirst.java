/*
 * Menu action that copies a tracking code for the first selected row to the system clipboard as
 * text. It requires an internet connection as reported by ProxySettings and otherwise only warns.
 * For a valid, expedited Shipment, the base tracking code of its first non-invalidated packet is
 * prefixed with the three-digit numeric default country code and the user profile's three-digit
 * service center. For a valid Packet, its complete tracking code is copied as is. Invalid rows
 * produce a warning, and exceptions are logged.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Packet;
import e10.Shipment;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class MenuAction_TTCopyBarcodeFirst extends Action {

	private final ColumnViewer	m_columnViewer;

	public MenuAction_TTCopyBarcodeFirst(final ColumnViewer columnViewer) {

		super(Messages._LBL_COPY_TT_BARCODE);
		m_columnViewer = columnViewer;
		setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_BARCODE_16));
	}

	@Override
	public void run() {

		// The connection check comes first, so nothing is copied while offline for either row
		// type.
		if (!ProxySettings.getInstance().hasInternetConnection()) {
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTCheckShipmentsStatusHandler_0);
			return;
		}

		final ISelection selection = getSelection();
		if (selection != null && !selection.isEmpty() && selection instanceof StructuredSelection) {
			final Object object = ((StructuredSelection) selection).getFirstElement();
			if (object instanceof Shipment) {
				final Shipment s = (Shipment) object;
				try {
					// A shipment that is invalidated or not yet expedited is rejected with a
					// warning before any barcode is built.
					if (s.getInvalidated() || !s.getExpedited()) {
						GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTShowBrowserShipmentsStatusHandler_0);
						return;
					}
					final String barcode = getValidBarcode(s);
					// When no usable packet exists, nothing is copied and no message is shown.
					if (barcode != null) {
						int mandat = DataProvider.getInstance().getUserProfile().getServiceCenter();
						ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();
						// Both numbers are zero-padded to three digits; e.g. country code 12,
						// service center 7 and barcode X100 give 012007X100.
						String urlQuery = String.format("%03d%03d%s", countryCode.getNumericCountryCode(), mandat, barcode);
						Clipboard cb = new Clipboard(Display.getDefault());
						TextTransfer textTransfer = TextTransfer.getInstance();
						// The clipboard receives the string as plain text, replacing its previous
						// content.
						cb.setContents(new Object[] { urlQuery }, new Transfer[] { textTransfer });
					}
				} catch (Exception e) {
					AppUtils.getLogger().logException(e);
				}
			} else if (object instanceof Packet) {
				final Packet s = (Packet) object;
				try {
					if (s.getInvalidated()) {
						GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTShowBrowserShipmentsStatusHandler_0);
						return;
					}
					// A packet's complete tracking code is copied without the country and service
					// center prefix used for shipments.
					final String barcode = s.getTrackingCodeComplete();
					if (barcode != null) {
						Clipboard cb = new Clipboard(Display.getDefault());
						TextTransfer textTransfer = TextTransfer.getInstance();
						cb.setContents(new Object[] { barcode }, new Transfer[] { textTransfer });
					}
				} catch (Exception e) {
					AppUtils.getLogger().logException(e);
				}
			}
		}
	}

	/**
	 * Returns the base tracking code of the first non-invalidated packet in array order, or null
	 * when the array is null, empty or fully invalidated. Packets after the first qualifying one
	 * are never looked at.
	 */
	private String getValidBarcode(Shipment shipment) {

		final Packet[] packets = shipment.getPacketsArray();
		if (packets == null || packets.length == 0) {
			return null;
		}
		for (Packet p : packets) {
			if (p.getInvalidated()) {
				continue;
			}
			return p.getTrackingCodeBase();
		}
		return null;
	}

	/**
	 * Returns the viewer's live selection, which can be null, empty or non-structured; run checks
	 * for all three cases.
	 */
	public ISelection getSelection() {

		return m_columnViewer.getSelection();
	}
}

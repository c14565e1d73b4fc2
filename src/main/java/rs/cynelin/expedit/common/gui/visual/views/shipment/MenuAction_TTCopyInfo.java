/*
 * Menu action that copies a multi-line tracking summary for a selected packet to the clipboard. It
 * first requires an internet connection and otherwise only warns. The packet's parent shipment is
 * looked up through the shipment database handler. The copied text has labeled lines for the
 * prefixed barcode, the receiver's address and country, the shipment status description, the
 * delivery date and the recipient name. When the first selected element is not a packet, the
 * packet is invalidated, no parent is found or the base code is null, clearClipboard empties the
 * clipboard instead.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Customer;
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
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ETTShipmentStatusCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class MenuAction_TTCopyInfo extends Action {

	private final ColumnViewer	m_columnViewer;

	public MenuAction_TTCopyInfo(final ColumnViewer columnViewer) {

		super(Messages._LBL_COPY_TT_INFO);
		m_columnViewer = columnViewer;
		setImageDescriptor(ImagesProvider.getImageDescriptor(EExpeditImage.ICON_CONTRACT_16));
	}

	@Override
	public void run() {

		if (!ProxySettings.getInstance().hasInternetConnection()) {
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTCheckShipmentsStatusHandler_0);
			return;
		}

		final ISelection selection = getSelection();
		if (selection != null && !selection.isEmpty() && selection instanceof StructuredSelection) {
			final Object object = ((StructuredSelection) selection).getFirstElement();
			if (object instanceof Packet) {
				final Packet p = (Packet) object;
				try {
					// An invalidated packet empties the clipboard silently instead of showing a
					// warning.
					if (p.getInvalidated()) {
						clearClipboard();
						return;
					}
					// The parent is fetched through the database handler rather than from the
					// packet itself, and a null result clears the clipboard.
					final Shipment s = DataProvider.getInstance().getDBHandlerShipment().getSearchParcelParentShipment(p);
					if (s == null) {
						clearClipboard();
						return;
					}
					final String barcode = p.getTrackingCodeBase();
					if (barcode != null) {

						int mandat = DataProvider.getInstance().getUserProfile().getServiceCenter();
						ECountryCode countryCode = AppConfiguration.getInstance().getDefaultCountryCode();

						// Each appended line ends with %n, so lines are separated by the platform
						// line ending.
						StringBuffer sb = new StringBuffer();

						// The barcode line uses dashes between the three-digit country code, the
						// three-digit service center and the base code; e.g. 12, 7 and X100 give
						// 012-007-X100.
						sb.append(String.format("%s: %03d-%03d-%s%n", EColumnLabelsShipment.BARCODE.getLabelText(),
								countryCode.getNumericCountryCode(), mandat, barcode));

						Customer rcv = s.getReceiver();
						// Name and address are trimmed, and the country name comes from
						// getValueOfSafely applied to the receiver's country code.
						sb.append(String.format("%s: %s, %s, %s %s, %s%n", EColumnLabelsShipment.RECEIVER.getLabelText(),
								rcv.getName().trim(), rcv.getAddress().trim(), rcv.getPostalCode(), rcv.getCity(),
								ECountryCode.getValueOfSafely(rcv.getCountryCode()).getCountryName()));

						// The status line uses the shipment's TT status code, while the delivery
						// date below is read from the packet.
						sb.append(String.format("%s: %s%n", EColumnLabelsShipment.SHIPMENT_STATUS.getLabelText(),
								ETTShipmentStatusCode.getValueOfSafely(s.getTtStatusCode()).getDescription()));
						// The date is formatted with DateTimeUtils.DATE_FORMAT_DISPLAY from
						// getTime() of the packet's TT delivery date.
						sb.append(String.format("%s: %s%n", EColumnLabelsShipment.TT_DELYDATE.getLabelText(),
								DateTimeUtils.DATE_FORMAT_DISPLAY.format(p.getTtDelyDate().getTime())));
						sb.append(String.format("%s: %s%n", EColumnLabelsShipment.TT_RECIPIENT_NAME.getLabelText(),
								s.getTtRecipientName()));

						Clipboard cb = new Clipboard(Display.getDefault());
						TextTransfer textTransfer = TextTransfer.getInstance();
						cb.setContents(new Object[] { sb.toString() }, new Transfer[] { textTransfer });
					} else {
						clearClipboard();
					}
				} catch (Exception e) {
					AppUtils.getLogger().logException(e);
				}
			} else {
				// Any other first element, including a Shipment, clears the clipboard; only
				// packets produce a summary.
				clearClipboard();
			}
		}
	}

	/**
	 * Replaces the clipboard content with an empty text string.
	 */
	private void clearClipboard() {
		Clipboard cb = new Clipboard(Display.getDefault());
		TextTransfer textTransfer = TextTransfer.getInstance();
		cb.setContents(new Object[] { "" }, new Transfer[] { textTransfer });
	}

	/**
	 * Returns the viewer's current selection unchanged, for run to inspect.
	 */
	public ISelection getSelection() {

		return m_columnViewer.getSelection();
	}
}

/*
 * Supplies a JFace tree with a two-level structure: the input list gives the top rows as
 * shipments, and each shipment's parcels become its child rows. The viewer hands over the input
 * through inputChanged, which keeps the list so getParent can later find a parcel's shipment by
 * scanning every shipment's parcels.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Packet;
import e10.Shipment;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content of the shipment lists: the input is a list of shipments, the children of a shipment are its parcels.
 */
public class ShipmentContentProvider implements ITreeContentProvider {

	/**
	 * Set only by inputChanged; stays null until the viewer receives an input, in which case
	 * getParent finds no parent.
	 */
	private List<?> m_shipments;

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		m_shipments = (List<?>) newInput;
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		// A null input yields an empty tree rather than an exception.
		return inputElement == null ? new Object[0] : ((List<?>) inputElement).toArray();
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		return parentElement instanceof Shipment ? ((Shipment) parentElement).getPacketsArray() : new Object[0];
	}

	@Override
	public Object getParent(final Object element) {
		if (element instanceof Packet && m_shipments != null) {
			for (final Object shipment : m_shipments) {
				// Each element of the input list is cast to Shipment, so the input may hold only
				// shipments.
				for (final Packet packet : ((Shipment) shipment).getPacketsArray()) {
					// Compared by identity, not equals, so an equal but distinct parcel object is
					// not matched to this shipment.
					if (packet == element) {
						return shipment;
					}
				}
			}
		}
		// Reached for shipments (they are top level), for any element that is not a parcel, and
		// for a parcel found in no shipment.
		return null;
	}

	@Override
	public boolean hasChildren(final Object element) {
		return element instanceof Shipment && ((Shipment) element).sizeOfPacketsArray() > 0;
	}
}

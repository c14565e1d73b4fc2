/*
 * Lists the most recently modified shipments from the session's shipment DB handler in a plain
 * tree with a short column set, sorted newest first by short date-time. The overridden factory
 * methods supply the viewer, a ShipmentFilter made the active default filter, a shipment content
 * provider, a label provider bound to the field list, and the sorter. loadColumnLabels fills the
 * field list that both the filter and the label provider receive. refresh does not run the
 * superclass refresh directly; it schedules it as a UI job.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.AbstractRecordType;
import e10.Packet;
import e10.Shipment;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.types.ESortingOrder;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Shipments list viewer
 */
public class ShipmentsListView extends AbstractRecordListView<Shipment> {

    public static final String ID = ShipmentsListView.class.getSimpleName();

    @Override
    public ColumnViewer createViewer(Composite parent) {
        // No SWT.CHECK style, so rows have no check boxes, unlike the standalone history view.
        TreeViewer viewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        viewer.setUseHashlookup(true);
        return viewer;
    }

    @Override
    public void createFilters() {
        ShipmentFilter filter = new ShipmentFilter(this, getFieldsList());
        getFiltersMap().put(FILTER_DEFAULT_LABEL, filter);
        setActiveFilter(FILTER_DEFAULT_LABEL);
    }

    @Override
    public IContentProvider createContentProvider() {
        return new ShipmentContentProvider();
    }

    @Override
    public StyledCellLabelProvider createLabelProvider() {
        return new ShipmentListViewLabelProvider(getFieldsList());
    }

    @Override
    public AbstractListViewSorter createSorter() {
        // The default sort is DATETIME_SHORT in descending order, so the newest shipments come
        // first.
        return new ShipmentListViewSorter(EColumnLabelsShipment.DATETIME_SHORT, ESortingOrder.DESCENDING);
    }

    @Override
    protected void loadColumnLabels(List<EColumnLabel> fieldsList) {
        fieldsList.clear();
        fieldsList.add(EColumnLabelsShipment.DATETIME_SHORT);
        fieldsList.add(EColumnLabelsShipment.RECEIVER);
        fieldsList.add(EColumnLabelsShipment.SHIPMENT_STATUS);
        fieldsList.add(EColumnLabelsShipment.NUMBER_OF_PARCELS);        
        // The vehicle column depends on a profile feature, read through DataProvider.getInstance()
        // rather than through SessionDataProvider.
        if(DataProvider.getInstance().getUserProfile().getFeatureVehicleSelection())
            fieldsList.add(EColumnLabelsShipment.VEHICLE_ID);                      
        fieldsList.add(EColumnLabelsShipment.RECEIVER_CONTACT_PERSON);
        fieldsList.add(EColumnLabelsShipment.RECEIVER_PHONE);
        if(!WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
            fieldsList.add(EColumnLabelsShipment.RECEIVER_MOBILE_PHONE);
    }

    @Override
    public boolean isApplicableType(Object object) {
        // Both Shipment and Packet objects count as applicable.
        if(!(object instanceof Shipment) && !(object instanceof Packet)) {
            return false;
        }
        return true;
    }

    @Override
    public Shipment adaptObject(Object object) {
        // Only a Shipment is returned as itself. A Packet passes isApplicableType but adapts to
        // null here.
        if (object instanceof Shipment) {
            return (Shipment) object;
        }
        return null;
    }

    @Override
    public List<Shipment> getInputSource() {
        return SessionDataProvider.getInstance().getDataProvider().getDBHandlerShipment().getMostRecentModifiedRecords();
    }

    @Override
    public Class<? extends AbstractRecordType> getRecordClass() {
        return Shipment.class;
    }
    
    @Override
    public void refresh() {
        // A UIJob runs runInUIThread on the display thread, so refresh can be called from any
        // thread. Inside the anonymous class a plain super would mean UIJob, so the qualified
        // ShipmentsListView.super is needed to reach the list view's own refresh.
        Job job = new UIJob("...") { 
            @Override 
            public IStatus runInUIThread(IProgressMonitor monitor) {
                ShipmentsListView.super.refresh();
                return Status.OK_STATUS; 
            } 
        };
        
        // DECORATE is the lowest job priority. The job is neither user-initiated nor a system job.
        // schedule returns at once, so the tree is updated later and asynchronously.
        job.setPriority(Job.DECORATE); 
        job.setUser(false); 
        job.setSystem(false); 
        job.schedule(); 
    }
}

/*
 * Supplies the customer address book to the shared record list view: which columns and search
 * filters it has, where its rows come from, and how they are drawn and refreshed. The column set
 * and the per-column filters depend on which workspace configuration
 * WorkspaceUtils.isConfiguredFor reports. The column list filled by loadColumnLabels is what
 * getFieldsList() returns to the default filter and the label provider, so its order sets both the
 * columns shown and the fields searched. Rows come from the session's DataProvider and are shown
 * in a virtual table. A refresh is run later as a UI job, not at the time of the call.
 */
package rs.cynelin.expedit.common.gui.visual.views.addressbook;

import e10.AbstractRecordType;
import e10.Customer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.GenericContentProvider;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.GeneralSearchFilter;
import rs.cynelin.expedit.common.gui.visual.widgets.ExpeditLazyTableViewer;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Address book list - view to Customer (address book) list view component.
 * 
 */
public class AddressListView extends AbstractRecordListView<Customer> {

    /**
     * Holds the simple class name, "AddressListView".
     */
    public static final String ID = AddressListView.class.getSimpleName();


    @Override
    public boolean usesLazyLoader() {
        // Reports lazy loading, which matches the virtual table created below, since an
        // SWT.VIRTUAL table asks for row contents only as rows become visible.
        return true;
    }


    @Override
    public ColumnViewer createViewer(final Composite parent) {

        // The view itself is passed to the viewer as its third argument.
        return new ExpeditLazyTableViewer<Customer>(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, this);
    }


    @Override
    public void createFilters() {

        // Only the SPS Slovakia configuration gets one filter per column; every other
        // configuration gets just the default filter added below.
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {

            // LinkedHashMap keeps the order of the puts, so filters are registered in the order
            // listed; each value is the label that keys the filter. NAME uses the recipient-name
            // message instead of its own column label text.
            final Map<EColumnLabel, String> map = new LinkedHashMap<EColumnLabel, String>();

            map.put(EColumnLabelsAddress.NAME, Messages._F_RECIPIENT_NAME);
            map.put(EColumnLabelsAddress.CONTACT_PERSON, EColumnLabelsAddress.CONTACT_PERSON.getLabelText());
            map.put(EColumnLabelsAddress.ADDRESS, EColumnLabelsAddress.ADDRESS.getLabelText());
            map.put(EColumnLabelsAddress.POSTAL_CODE, EColumnLabelsAddress.POSTAL_CODE.getLabelText());
            map.put(EColumnLabelsAddress.CITY, EColumnLabelsAddress.CITY.getLabelText());
            map.put(EColumnLabelsAddress.PHONE, EColumnLabelsAddress.PHONE.getLabelText());
            map.put(EColumnLabelsAddress.EMAIL, EColumnLabelsAddress.EMAIL.getLabelText());
            map.put(EColumnLabelsAddress.PHONE2, EColumnLabelsAddress.PHONE2.getLabelText());

            // Each filter searches a one-element list holding only its own column; if two labels
            // were equal, the later put would replace the earlier filter.
            for (final EColumnLabel key : map.keySet()) {

                final List<EColumnLabel> list = new ArrayList<EColumnLabel>();

                list.add(key);

                final GeneralSearchFilter filter = new GeneralSearchFilter(this, list);
                getFiltersMap().put(map.get(key), filter);
            }
        }


        /////////////////////////////
        // DEFAULT: 

        final GeneralSearchFilter filter = new GeneralSearchFilter(this, getFieldsList());
        // Runs for every configuration: the default filter searches all columns in getFieldsList()
        // and is made active, so it is the one in use rather than any per-column filter.
        getFiltersMap().put(FILTER_DEFAULT_LABEL, filter);
        setActiveFilter(FILTER_DEFAULT_LABEL);
    }


    @Override
    public IContentProvider createContentProvider() {
        return new GenericContentProvider<Customer>();
    }


    @Override
    public StyledCellLabelProvider createLabelProvider() {
        return new AddressListViewLabelProvider(getFieldsList());
    }


    @Override
    public AbstractListViewSorter createSorter() {
        return null;
    }


    @Override
    protected void loadColumnLabels(final List<EColumnLabel> fieldsList) {

        // Clearing first means a repeated call rebuilds the list instead of adding duplicate
        // columns; list order is the column order the label provider uses to map column indices.
        fieldsList.clear();

        // Slovakia shows ten columns, or eleven when the user profile allows abroad shipping, in
        // which case COUNTRY sits third and every later column moves one index right.
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {

            fieldsList.add(EColumnLabelsAddress.NAME);
            fieldsList.add(EColumnLabelsAddress.CONTACT_PERSON);
            fieldsList.add(EColumnLabelsAddress.ADDRESS_AND_CITY);
            if (DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed()) {
                fieldsList.add(EColumnLabelsAddress.COUNTRY);
            }
            fieldsList.add(EColumnLabelsAddress.COD_ONLY);
            fieldsList.add(EColumnLabelsAddress.PHONE);
            fieldsList.add(EColumnLabelsAddress.PHONE2);
            fieldsList.add(EColumnLabelsAddress.EMAIL);
            fieldsList.add(EColumnLabelsAddress.EMAIL2);
            fieldsList.add(EColumnLabelsAddress.CARGONET_ID);

        } else if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
            fieldsList.add(EColumnLabelsAddress.NAME);
            fieldsList.add(EColumnLabelsAddress.PIB);
            fieldsList.add(EColumnLabelsAddress.COMPANY_NUMBER);
            fieldsList.add(EColumnLabelsAddress.RECEIVER_SERVICES);
            fieldsList.add(EColumnLabelsAddress.ADDRESS_AND_CITY);
            fieldsList.add(EColumnLabelsAddress.PHONE);
            fieldsList.add(EColumnLabelsAddress.CONTACT_PERSON);
        } else {
            fieldsList.add(EColumnLabelsAddress.NAME);
            fieldsList.add(EColumnLabelsAddress.PIB);
            fieldsList.add(EColumnLabelsAddress.COMPANY_NUMBER);

            fieldsList.add(EColumnLabelsAddress.ADDRESS_AND_CITY);

            fieldsList.add(EColumnLabelsAddress.PHONE);

            fieldsList.add(EColumnLabelsAddress.CONTACT_PERSON);

        }

    }


    @Override
    public boolean isApplicableType(final Object object) {
        return (object instanceof Customer);
    }


    @Override
    public Customer adaptObject(final Object object) {

        // Any other object, including null (instanceof is false for null), yields null.
        if (isApplicableType(object)) {
            return (Customer) object;
        }
        return null;
    }


    @Override
    public List<Customer> getInputSource() {

        // Customers come from the session's data provider, not from the DataProvider.getInstance()
        // singleton that loadColumnLabels asks for the user profile.
        final DataProvider dp = SessionDataProvider.getInstance().getDataProvider();

        return dp.getCustomers();
    }


    @Override
    public Class<? extends AbstractRecordType> getRecordClass() {
        return Customer.class;
    }


    @Override
    public void refresh() {

        // The method returns once the job is scheduled, before the list has been refreshed.
        Job job;

        // the refresh itself runs on the UI thread
        job = new UIJob("...") {
            @Override
            public IStatus runInUIThread(final IProgressMonitor monitor) {
                // The qualified super call is needed inside the anonymous job; a plain refresh()
                // here would mean the job's own method.
                AddressListView.super.refresh();
                return Status.OK_STATUS;
            }
        };
        // DECORATE is the lowest job priority, so other pending jobs may run before this refresh.
        job.setPriority(Job.DECORATE);
        job.setUser(false);
        // Not user-initiated, so no progress dialog opens, but as a non-system job it is listed in
        // the progress view.
        job.setSystem(false);
        job.schedule();

    }
}

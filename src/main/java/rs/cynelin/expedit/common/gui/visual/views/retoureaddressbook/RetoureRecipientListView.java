/*
 * Shows the current session's retoure recipients as a table of RetoureRecipient records that can
 * be sorted and filtered. The base view calls the create methods here to build a virtual lazy
 * table viewer, a generic content provider, a label provider and a sorter, and reads its rows from
 * getInputSource. loadColumnLabels fills the shared field list. That same list is given to both
 * the search filter and the label provider, so the column order and the text lookups match.
 * refresh moves the base refresh onto the UI thread through a job.
 */
package rs.cynelin.expedit.common.gui.visual.views.retoureaddressbook;

import e10.AbstractRecordType;
import e10.RetoureRecipient;

import java.util.List;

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
import rs.cynelin.expedit.common.gui.visual.GenericContentProvider;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.GeneralSearchFilter;
import rs.cynelin.expedit.common.gui.visual.widgets.ExpeditLazyTableViewer;
import rs.cynelin.expedit.datamodel.DataProvider;

public class RetoureRecipientListView extends AbstractRecordListView<RetoureRecipient>
{

    public static final String ID = RetoureRecipientListView.class.getSimpleName();


    public RetoureRecipientListView()
    {
        super();
    }

    @Override
    public boolean usesLazyLoader()
    {
        return true;
    }

    @Override
    public ColumnViewer createViewer( Composite parent )
    {
        // SWT.VIRTUAL makes the table create items only as they are shown, which fits
        // usesLazyLoader returning true.
        return new ExpeditLazyTableViewer<RetoureRecipient>( parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, this );
    }

    @Override
    public void createFilters()
    {
        // The filter gets the same field list that the label provider gets.
        GeneralSearchFilter filter = new GeneralSearchFilter( this, getFieldsList() );
        getFiltersMap().put( FILTER_DEFAULT_LABEL, filter );
        // The filter is registered under its label before that label is made active.
        setActiveFilter( FILTER_DEFAULT_LABEL );
    }

    @Override
    public IContentProvider createContentProvider()
    {
        return new GenericContentProvider<RetoureRecipient>();
    }

    @Override
    public StyledCellLabelProvider createLabelProvider()
    {
        // Passing the field list makes the provider's column indexes follow the order built in
        // loadColumnLabels. The provider copies the entries, so it keeps the columns that exist
        // when it is created.
        return new RetoureRecipientListViewLabelProvider( getFieldsList() );
    }

    @Override
    public AbstractListViewSorter createSorter()
    {
        // Rows start out sorted by recipient name.
        return new RetoureRecipientListViewSorter( EColumnLabelsRetoureRecipient.NAME );
    }

    @Override
    protected void loadColumnLabels( List<EColumnLabel> fieldsList )
    {
        // Clearing first keeps repeated loads from adding duplicate columns. Country is added only
        // when the user profile allows shipping abroad. With that setting off the table has six
        // columns and with it on seven, and each column after the address shifts by one index.
        fieldsList.clear();
        fieldsList.add( EColumnLabelsRetoureRecipient.NAME );
        fieldsList.add( EColumnLabelsRetoureRecipient.ADDRESS_AND_CITY );
        if( DataProvider.getInstance().getUserProfile().getAbroadShippingAllowed() )
        {
            fieldsList.add( EColumnLabelsRetoureRecipient.COUNTRY );
        }
        fieldsList.add( EColumnLabelsRetoureRecipient.CONTACT_PERSON );
        fieldsList.add( EColumnLabelsRetoureRecipient.PHONE );
        fieldsList.add( EColumnLabelsRetoureRecipient.MOBILE );
        fieldsList.add( EColumnLabelsRetoureRecipient.EMAIL );
    }

    @Override
    public boolean isApplicableType( Object object )
    {
        return ( object instanceof RetoureRecipient ) ? true : false;
    }

    @Override
    public RetoureRecipient adaptObject( Object object )
    {
        // Any object that is not a RetoureRecipient, null included, yields null.
        if( isApplicableType( object ) )
        {
            return ( (RetoureRecipient) object );
        }
        else
        {
            return null;
        }
    }

    @Override
    public List<RetoureRecipient> getInputSource()
    {
        return SessionDataProvider.getInstance().getDataProvider().getRetoureRecipients();
    }

    @Override
    public Class<? extends AbstractRecordType> getRecordClass()
    {
        return RetoureRecipient.class;
    }

    @Override
    public void refresh()
    {
        // The base refresh runs inside a UI job, so this method can be called from any thread. The
        // UI work happens later on the display thread, not before this method returns.
        UIJob uiJob = new UIJob( "..." )
        {
            @Override
            public IStatus runInUIThread( IProgressMonitor monitor )
            {
                RetoureRecipientListView.super.refresh();
                return Status.OK_STATUS;
            }
        };
        // DECORATE is the lowest job priority, so jobs of higher priority are scheduled ahead of
        // this refresh. Because it is not a system job, it can appear in progress views.
        uiJob.setPriority( Job.DECORATE );
        uiJob.setUser( false );
        uiJob.setSystem( false );
        uiJob.schedule();
    }
}

/*
 * Builds the Slovak address book list view in an unopened shell, with a workbench site faked by
 * dynamic proxies, and checks what an Excel export reads from it. The first test saves two
 * customers. It compares the table's columns with the view's field list and checks that the
 * viewer's input is the session's own customer list. It also checks that the active filter keeps
 * only the matching row and that the row's cell text is right. The second test saves a customer
 * after the view exists, refreshes the view from another thread, and pumps the display's event
 * queue before it counts rows.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import e10.Customer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.Test;

import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditLabelProvider;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.AddressListViewStandalone;
import rs.cynelin.expedit.common.gui.visual.views.addressbook.EColumnLabelsAddress;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractSessionTest;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/**
 * For SK, what the Excel export reads from the address book list: the table's columns in the order of the view's
 * fields, the list it shows, the rows the search keeps and their cell texts. The handler itself needs the workbench's
 * active part and a file dialog.
 */
public class ExportViewToExcelJobTest extends AbstractSessionTest {

    /**
     * Fakes only what init needs. getActionBars returns action bars whose getStatusLineManager
     * gives a new StatusLineManager. Every other method of either proxy returns null, which would
     * throw NullPointerException for a method with a primitive return type.
     */
    private static IViewSite site() {
        final IActionBars bars = (IActionBars) Proxy.newProxyInstance(IActionBars.class.getClassLoader(), new Class<?>[] { IActionBars.class },
                (proxy, method, args) -> method.getName().equals("getStatusLineManager") ? new StatusLineManager() : null);
        return (IViewSite) Proxy.newProxyInstance(IViewSite.class.getClassLoader(), new Class<?>[] { IViewSite.class },
                (proxy, method, args) -> method.getName().equals("getActionBars") ? bars : null);
    }

    /** The SK address book list with its input taken from the data provider, which the view reaches through the session. */
    private AddressListViewStandalone createView(final Shell shell) throws Exception {
        // The anonymous subclass overrides getInputSource so that the view lists the session's
        // customers.
        final AddressListViewStandalone view = new AddressListViewStandalone() {
            @Override
            public List<Customer> getInputSource() {
                return m_data.getCustomers();
            }
        };
        // The view gets its site before its controls are created, and its input only after that.
        view.init(site());
        view.createPartControl(shell);
        view.setInputSource();
        return view;
    }

    @Test
    public void listViewGivesTheColumnsAndFilteredRowsToExport() throws Exception {
        startSession(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        for (final String name : new String[] { "Jana Kovac", "Peter Novak" }) {
            final Customer customer = DataTypesFactory.createCustomer();
            customer.setName(name);
            customer.setCity("BRATISLAVA");
            m_data.getDBHandlerCustomer().saveRecord(customer);
        }
        final Shell shell = new Shell(Display.getDefault());
        try {
            final AddressListViewStandalone view = createView(shell);
            assertTrue(view.getToolbarItemsMap().containsKey(EToolBar.EXPORT_TABLE_VIEW_TO_EXCEL));

            final Table table = (Table) view.getViewer().getControl();
            assertEquals(view.getFieldsList().size(), table.getColumnCount());
            // getColumnOrder gives the column indices in display order. Each column's header must
            // equal the label of the field at the same index.
            for (final int index : table.getColumnOrder()) {
                assertEquals(view.getFieldsList().get(index).getLabelText(), table.getColumn(index).getText());
            }
            // assertSame requires the viewer to hold the very list object, not an equal copy.
            assertSame(m_data.getCustomers(), view.getViewer().getInput());
            final AbstractViewFilter filter = view.getActiveFilter();
            filter.setSearchText("novak");
            // The cast to Object selects ViewerFilter's overload that takes a parent element
            // rather than a TreePath; a bare null would make the call ambiguous.
            final Object[] rows = filter.filter(view.getViewer(), (Object) null, m_data.getCustomers().toArray());
            // The lower-case "novak" keeps only the second saved customer, "Peter Novak", so the
            // match ignores case. The test expects getCustomers to keep the order in which
            // customers were saved.
            assertArrayEquals(new Object[] { m_data.getCustomers().get(1) }, rows);
            assertEquals("BRATISLAVA", ((IExpeditLabelProvider) view.getLabelProvider()).getCellText(rows[0], EColumnLabelsAddress.CITY));
        } finally {
            shell.dispose();
        }
    }

    /** Record changes made in a progress dialog's worker (address book sharing) refresh the lists on the UI thread. */
    @Test
    public void listRefreshedFromAWorkerThreadIsRefreshedOnTheUIThread() throws Exception {
        startSession(ECustomer.SPS_SLOVAKIA, ECountryCode.SLOVAKIA);
        final Shell shell = new Shell(Display.getDefault());
        try {
            final AddressListViewStandalone view = createView(shell);
            final Customer customer = DataTypesFactory.createCustomer();
            customer.setName("Jana Kovac");
            m_data.getDBHandlerCustomer().saveRecord(customer);
            // runAsync calls refresh on a pool thread and get waits for it to finish. The widget
            // update is expected to be posted to the display rather than done on that thread.
            CompletableFuture.runAsync(view::refresh).get();
            // readAndDispatch returns false once no work is pending. The loop therefore runs every
            // queued runnable, the posted refresh included, before the rows are counted.
            while (Display.getDefault().readAndDispatch()) {
                // run the refresh posted to the UI thread
            }
            // One row: the customer saved after the view was created only shows up through the
            // refresh.
            assertEquals(1, ((Table) view.getViewer().getControl()).getItemCount());
        } finally {
            shell.dispose();
        }
    }
}

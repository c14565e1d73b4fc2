/*
 * Builds a list view of records in a fixed order. The subclass supplies the column labels, then
 * the viewer, the label provider, a content provider or lazy loader, the sorter and the filters;
 * this class wires them together with a search row above the viewer. Typing in the search row
 * hands the text to the active filter and refreshes the viewer. Clicking a column header moves the
 * sorter and that header's sort arrow together. A selected element is turned into a record by
 * adaptObject and passed to each registered load listener. refresh and setInputSource reload from
 * getInputSource, and refresh moves itself onto the UI thread when called from another thread.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import e10.AbstractRecordType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.part.ViewPart;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;
import rs.cynelin.expedit.common.gui.visual.GenericLazyContentProvider;

/**
 * Base of the list views: a search row above a table or tree of records, with columns, label provider, sorter and
 * filters that the subclass creates. A selected record is passed to the registered record load listeners.
 *
 * @param <T> type of the listed records
 */
public abstract class AbstractRecordListView<T extends AbstractRecordType> extends ViewPart implements IExpeditRecordListView<T> {

	/** Key of the filter over all columns. */
	public static final String FILTER_DEFAULT_LABEL = Messages._ALL;

	/**
	 * Filled once by loadColumnLabels; its order is the order in which createColumns builds the
	 * columns.
	 */
	private final List<EColumnLabel> m_fieldsList = new ArrayList<EColumnLabel>();
	/**
	 * Filters by display key; insertion order is the order of the choice offered in the search
	 * row.
	 */
	private final Map<String, AbstractViewFilter> m_filtersMap = new LinkedHashMap<String, AbstractViewFilter>();
	/**
	 * Listeners told about a selected record; addCustomSelectionListener keeps duplicates out.
	 */
	private final List<IExpeditRecordLoadListener<T>> m_loadListeners = new ArrayList<IExpeditRecordLoadListener<T>>();
	/**
	 * Key into m_filtersMap of the filter the viewer uses; null means no filter.
	 */
	private String m_activeFilterKey;
	/**
	 * Kept so that a label set before the search row exists is used when the row is built.
	 */
	private String m_searchLabelText = Messages._LBL_FIND;
	private ColumnViewer m_viewer;
	private StyledCellLabelProvider m_labelProvider;
	/**
	 * Null when the view is lazy or createSorter returns none; header clicks then leave the order
	 * alone.
	 */
	private AbstractListViewSorter m_sorter;
	private Label m_searchLabel;
	/**
	 * Stays null when there are no filters, which is the case hasSearchFunction checks for.
	 */
	private Text m_searchText;

	/**
	 * Must return a TableViewer when usesLazyLoader is true, because the lazy content provider
	 * receives the viewer cast to one.
	 */
	public abstract ColumnViewer createViewer(Composite parent);

	protected abstract void loadColumnLabels(List<EColumnLabel> fieldsList);

	/** Puts the filters into {@link #getFiltersMap()} and chooses the active one. */
	public abstract void createFilters();

	/** @return the sorter, or null for an unsorted view */
	public abstract AbstractListViewSorter createSorter();

	public abstract IContentProvider createContentProvider();

	public abstract StyledCellLabelProvider createLabelProvider();

	/** @return the record shown by a viewer element, or null when it shows none */
	public abstract T adaptObject(Object object);

	public abstract List<T> getInputSource();

	public abstract Class<? extends AbstractRecordType> getRecordClass();

	@Override
	public void createPartControl(final Composite parent) {
		final Composite main = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		main.setLayout(layout);
		final Composite searchRow = new Composite(main, SWT.NONE);
		searchRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// Labels come first, because createColumns reads them right after the viewer exists.
		loadColumnLabels(m_fieldsList);
		m_viewer = createViewer(main);
		m_viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		m_labelProvider = createLabelProvider();
		createColumns();
		// A lazy view gets neither the subclass content provider nor a sorter, so its header
		// clicks do nothing.
		if (usesLazyLoader()) {
			m_viewer.setContentProvider(new GenericLazyContentProvider<T>((TableViewer) m_viewer));
		} else {
			m_viewer.setContentProvider(createContentProvider());
			m_sorter = createSorter();
			if (m_sorter != null) {
				m_viewer.setComparator(m_sorter);
			}
		}
		m_viewer.setLabelProvider(m_labelProvider);
		// Filters must exist before the search row, which builds nothing for an empty map and
		// offers a choice only when there are several. Filters are created after the viewer so
		// that setActiveFilter can attach one to it.
		createFilters();
		createToolbarSearch(searchRow);

		// An empty selection, or an element that adaptObject maps to null, notifies nobody;
		// listeners are not told that the selection was cleared.
		m_viewer.addSelectionChangedListener(event -> {
			final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			final T record = selection.isEmpty() ? null : adaptObject(selection.getFirstElement());
			if (record != null) {
				// Iterates over a copy, so a listener may add or remove listeners while being
				// notified without breaking the loop.
				for (final IExpeditRecordLoadListener<T> listener : new ArrayList<IExpeditRecordLoadListener<T>>(m_loadListeners)) {
					listener.loadRecord(record);
				}
			}
		});
		// Publishes the viewer's selection to the workbench as this part's selection.
		getSite().setSelectionProvider(m_viewer);
		// Uses the editor view's helper, which skips fields already on the status line.
		AbstractEditorView.addStatusBarFields(getViewSite(), setStatusBarFields());
	}

	/** Creates a column for each of {@link #getFieldsList()}; a click on a column header sorts by it. */
	protected void createColumns() {
		final Control control = m_viewer.getControl();
		for (final EColumnLabel field : m_fieldsList) {
			// Tree viewers get tree columns; any other viewer is cast to a table viewer.
			if (m_viewer instanceof TreeViewer) {
				final TreeColumn column = new TreeViewerColumn((TreeViewer) m_viewer, SWT.NONE).getColumn();
				column.setText(field.getLabelText());
				column.setWidth(field.getWidth());
				column.setResizable(field.isResizable());
				column.setMoveable(field.isMoveable());
				column.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						final Tree tree = column.getParent();
						if (sortBy(field)) {
							// The arrow follows the sorter. The first click on another column
							// shows DOWN, matching the sorter's switch to descending. Each further
							// click on that column flips both, for example DOWN, then UP, then
							// DOWN.
							tree.setSortDirection(tree.getSortColumn() == column && tree.getSortDirection() == SWT.DOWN ? SWT.UP : SWT.DOWN);
							tree.setSortColumn(column);
						}
					}
				});
			} else {
				final TableColumn column = new TableViewerColumn((TableViewer) m_viewer, SWT.NONE).getColumn();
				column.setText(field.getLabelText());
				column.setWidth(field.getWidth());
				column.setResizable(field.isResizable());
				column.setMoveable(field.isMoveable());
				column.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent e) {
						final Table table = column.getParent();
						if (sortBy(field)) {
							table.setSortDirection(table.getSortColumn() == column && table.getSortDirection() == SWT.DOWN ? SWT.UP : SWT.DOWN);
							table.setSortColumn(column);
						}
					}
				});
			}
		}
		// Headers are made visible so that the column clicks can be reached.
		if (control instanceof Table) {
			((Table) control).setHeaderVisible(true);
			((Table) control).setLinesVisible(true);
		} else if (control instanceof Tree) {
			((Tree) control).setHeaderVisible(true);
			((Tree) control).setLinesVisible(true);
		}
		// A menu from the subclass becomes the context menu of the viewer's control.
		final MenuManager popupMenu = getPopupMenuManager();
		if (popupMenu != null) {
			control.setMenu(popupMenu.createContextMenu(control));
		}
	}

	/**
	 * Returns false without touching the header when there is no sorter. Otherwise it switches the
	 * column or the direction and re-sorts by refreshing.
	 */
	private boolean sortBy(final EColumnLabel field) {
		if (m_sorter == null) {
			return false;
		}
		m_sorter.setColumn(field);
		m_viewer.refresh();
		return true;
	}

	/** @return the context menu of the viewer, or null for none */
	protected MenuManager getPopupMenuManager() {
		return null;
	}

	/** Creates the search field, with a choice of filters when there are several; nothing when there is no filter. */
	public void createToolbarSearch(final Composite parent) {
		if (m_filtersMap.isEmpty()) {
			return;
		}
		// With more than one filter the row has three cells: label, choice and text. A single
		// filter gives two: label and text.
		final boolean withChoice = m_filtersMap.size() > 1;
		final GridLayout layout = new GridLayout(withChoice ? 3 : 2, false);
		layout.marginHeight = 2;
		parent.setLayout(layout);
		m_searchLabel = new Label(parent, SWT.NONE);
		m_searchLabel.setBackground(parent.getBackground());
		m_searchLabel.setText(String.format("%s:", m_searchLabelText)); //$NON-NLS-1$
		if (withChoice) {
			final Combo combo = new Combo(parent, SWT.READ_ONLY);
			// Keys are copied once, so a choice index maps back to the key at that index; filters
			// added later are not offered.
			final List<String> keys = new ArrayList<String>(m_filtersMap.keySet());
			combo.setItems(keys.toArray(new String[keys.size()]));
			// An active key that is null or absent from the map gives index -1, so the first entry
			// is shown.
			combo.select(Math.max(0, keys.indexOf(m_activeFilterKey)));
			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Switching filter carries the typed text over, and the refresh applies the
					// new filter at once.
					setActiveFilter(keys.get(combo.getSelectionIndex()));
					m_viewer.refresh();
				}
			});
		}
		m_searchText = new Text(parent, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		m_searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Each change of the text goes to the active filter and refreshes the viewer; with no
		// active filter, typing has no effect.
		m_searchText.addModifyListener(e -> {
			final AbstractViewFilter filter = getActiveFilter();
			if (filter != null) {
				filter.setSearchText(m_searchText.getText());
				m_viewer.refresh();
			}
		});
	}

	public void setCustomToolbarSearchLabel(final String label) {
		// Before the search row exists only the text is stored; createToolbarSearch uses it later.
		m_searchLabelText = label;
		if (m_searchLabel != null && !m_searchLabel.isDisposed()) {
			m_searchLabel.setText(String.format("%s:", label)); //$NON-NLS-1$
		}
	}

	public boolean hasSearchFunction() {
		return m_searchText != null && !m_searchText.isDisposed();
	}

	public void focusOnSearchField(final boolean selectText) {
		if (hasSearchFunction()) {
			m_searchText.setFocus();
			if (selectText) {
				m_searchText.selectAll();
			}
		}
	}

	public Map<String, AbstractViewFilter> getFiltersMap() {
		return m_filtersMap;
	}

	/** Makes the filter of that key the active one; it takes over the search text. */
	public void setActiveFilter(final String key) {
		// The previous filter is read before the key changes so its text can pass to the new one.
		// On the first call there is none, and nothing is copied.
		final AbstractViewFilter previous = getActiveFilter();
		m_activeFilterKey = key;
		final AbstractViewFilter filter = getActiveFilter();
		if (filter != null && previous != null) {
			filter.setSearchText(previous.getSearchText(true));
		}
		// In a lazy view, or before the viewer exists, the filter is only recorded and never
		// attached to the viewer.
		if (m_viewer != null && !usesLazyLoader()) {
			// The viewer holds at most the active filter; a key with no filter clears all filters.
			m_viewer.setFilters(filter == null ? new ViewerFilter[0] : new ViewerFilter[] { filter });
		}
	}

	public AbstractViewFilter getActiveFilter() {
		return m_activeFilterKey == null ? null : m_filtersMap.get(m_activeFilterKey);
	}

	/** @return true when the view shows a virtual table fed by {@link GenericLazyContentProvider} */
	public boolean usesLazyLoader() {
		// A subclass that returns true must build a TableViewer.
		return false;
	}

	/** @return the status bar fields this view shows; none by default */
	public List<EStatusBarField> setStatusBarFields() {
		return new ArrayList<EStatusBarField>();
	}

	@Override
	public void setInputSource() {
		// Does nothing before createPartControl or after disposal.
		if (m_viewer != null && !m_viewer.getControl().isDisposed()) {
			m_viewer.setInput(getInputSource());
			setInitialSelection();
		}
	}

	/** Selection after new input: nothing selected. */
	protected void setInitialSelection() {
		m_viewer.setSelection(StructuredSelection.EMPTY);
	}

	/** May be called from any thread (record changes are also made in progress dialogs); the viewer is refreshed on the UI thread. */
	@Override
	public void refresh() {
		// Also stops a refresh that was posted to the UI thread and arrives after disposal.
		if (m_viewer == null || m_viewer.getControl().isDisposed()) {
			return;
		}
		final Display display = m_viewer.getControl().getDisplay();
		// Off the UI thread, the call is posted to the display and repeats its checks there.
		if (display.getThread() != Thread.currentThread()) {
			display.asyncExec(this::refresh);
			return;
		}
		// A lazy view loads no input and only refreshes.
		final List<T> input = usesLazyLoader() ? null : getInputSource();
		// The same list instance keeps both the input and the selection. A different list replaces
		// the input and resets the selection.
		if (input == null || input == m_viewer.getInput()) {
			m_viewer.refresh();
		} else {
			m_viewer.setInput(input);
			setInitialSelection();
		}
	}

	@Override
	public String getID() {
		return getClass().getSimpleName();
	}

	@Override
	public void addCustomSelectionListener(final IExpeditRecordLoadListener<T> listener) {
		// Duplicates by equals are skipped, so a listener is notified once per selection.
		if (!m_loadListeners.contains(listener)) {
			m_loadListeners.add(listener);
		}
	}

	@Override
	public void removeCustomSelectionListener(final IExpeditRecordLoadListener<T> listener) {
		m_loadListeners.remove(listener);
	}

	@Override
	public void setFocus() {
		if (m_viewer != null && !m_viewer.getControl().isDisposed()) {
			m_viewer.getControl().setFocus();
		}
	}

	public ColumnViewer getViewer() {
		return m_viewer;
	}

	public List<EColumnLabel> getFieldsList() {
		return m_fieldsList;
	}

	public StyledCellLabelProvider getLabelProvider() {
		return m_labelProvider;
	}

	public AbstractListViewSorter getSorter() {
		return m_sorter;
	}
}

/*
 * Defines a table view that lists the import data profiles held by the session's data provider.
 * EFIELDS declares the three columns, and loadColumnLabels adds them in declaration order. This is
 * the same order the label provider uses to map column indexes to fields. The factory methods
 * supply the viewer, the content provider, the label provider, a sorter that starts on NAME and a
 * single default filter. isApplicableType and adaptObject limit the view to ImportDataProfile
 * objects.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import e10.AbstractRecordType;
import e10.ImportDataProfile;

import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.GenericContentProvider;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;

public class ImportProfilesListView extends AbstractRecordListView<ImportDataProfile> {

	/**
	 * The declaration order sets each column's index for the label provider and sorter, so
	 * reordering constants moves data between columns. The second constructor argument is the
	 * column's starting width.
	 */
	public enum EFIELDS implements EColumnLabel {
		NAME(Messages._F_NAME, 125),
		CODEPAGE(Messages.ImportProfilesListView_2, 75),
		TYPE(Messages.ImportProfilesListView_3, 120);

		private final String m_lbl;
		private final int m_width;

		private EFIELDS(final String lbl, final int width) {
			this.m_lbl = lbl;
			this.m_width = width;
		}

		@Override
		public String getLabelText() {
			return m_lbl;
		}

		@Override
		public int getWidth() {
			return m_width;
		}

		@Override
		public boolean isResizable() {
			// Users may resize every column but may not drag columns to a new position.
			return true;
		}

		@Override
		public boolean isMoveable() {
			return false;
		}

	}

	/**
	 * This resolves to "ImportProfilesListView".
	 */
	public static final String ID = ImportProfilesListView.class.getSimpleName();

	@Override
	public ColumnViewer createViewer(final Composite parent) {
		// FULL_SELECTION highlights the whole row rather than one cell.
		return new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	@Override
	public void createFilters() {
		final ImportDataProfileFilter filter = new ImportDataProfileFilter();
		// The filter is stored under the default label before that same key is made active.
		getFiltersMap().put(FILTER_DEFAULT_LABEL, filter);
		setActiveFilter(FILTER_DEFAULT_LABEL);
	}

	@Override
	public IContentProvider createContentProvider() {
		return new GenericContentProvider<ImportDataProfile>();
	}

	@Override
	public StyledCellLabelProvider createLabelProvider() {
		return new ImportProfileLabelProvider();
	}

	@Override
	public AbstractListViewSorter createSorter() {
		return new ImportProfilesListViewSorter(EFIELDS.NAME);
	}

	@Override
	protected void loadColumnLabels(final List<EColumnLabel> fieldsList) {
		// The column list is filled in declaration order: NAME, CODEPAGE, TYPE.
		for (final EFIELDS fld : EFIELDS.values()) {
			fieldsList.add(fld);
		}
	}

	@Override
	public boolean isApplicableType(final Object object) {
		return object instanceof ImportDataProfile;
	}

	@Override
	public ImportDataProfile adaptObject(final Object object) {
		if (isApplicableType(object)) {
			return (ImportDataProfile) object;
		}
		// Objects of any other type give null, so callers must check the result.
		return null;
	}

	@Override
	public List<ImportDataProfile> getInputSource() {
		// The list is fetched again from the session singleton on every call.
		return SessionDataProvider.getInstance().getDataProvider().getImportProfiles();
	}

	@Override
	public Class<? extends AbstractRecordType> getRecordClass() {
		return ImportDataProfile.class;
	}

	@Override
	public void refresh() {
		super.refresh();
	}
}

/*
 * Shows ServerMessage records in a bordered table with full-row selection and two resizable
 * columns that cannot be moved, with the viewer, providers and columns supplied by the overrides
 * below. Each call to getInputSource returns a new empty list, no filters or sorter are set up,
 * and only ServerMessage objects count as records. After the base refresh, the import profile most
 * recently saved through the session's import-profile handler is selected and scrolled into view
 * on the display thread.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer.auto;

import e10.AbstractRecordType;
import e10.ImportDataProfile;
import e10.ServerMessage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.GenericContentProvider;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.importer.ImportProfileLabelProvider;

public class AutoImportQueueView extends AbstractRecordListView<ServerMessage>
{
	/* ************************************************************ */
	/* ********** ENUMS, ATTRIBUTES, CONSTANT, ...  *************** */
	/* ************************************************************ */
	public static enum EAutoImportViewLabels implements EColumnLabel
	{
		// @formatter:off
			LINE 		    (Messages._FILE,200)
			, DESCRIPTION 	(Messages._STATUS,150)
		;
		/**
		 * Header text of the column: the file message for LINE and the status message for
		 * DESCRIPTION.
		 */
		private final String m_lbl;
		/**
		 * Initial column width, 200 for LINE and 150 for DESCRIPTION.
		 */
		private final int	m_width;
		EAutoImportViewLabels(final String lbl, final int width) {m_lbl = lbl;m_width=width;}
		public String getLabelText(){return m_lbl;}
		public int getWidth() {return m_width;}
		/**
		 * Users can resize these columns but cannot reorder them.
		 */
		public boolean isResizable() {return true;}
		public boolean isMoveable() {return false;}
		// @formatter:on
	}

	/**
	 * The view identifier is the simple class name, "AutoImportQueueView".
	 */
	public static final String ID = AutoImportQueueView.class.getSimpleName();

	/* *************************************** */
	/* *************** ABSTRACT  ************* */
	/* *************************************** */
	@Override
	public ColumnViewer createViewer(Composite parent)
	{
		// FULL_SELECTION highlights the whole row rather than one cell, and both scroll bars are
		// available.
		return new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
	}

	/**
	 * This view has no filters, so this method adds none.
	 */
	@Override
	public void createFilters()
	{
	}

	@Override
	public IContentProvider createContentProvider()
	{
		return new GenericContentProvider<ServerMessage>();
	}

	@Override
	public StyledCellLabelProvider createLabelProvider()
	{
		return new ImportProfileLabelProvider();
	}

	@Override
	public AbstractListViewSorter createSorter()
	{
		// No sorter is supplied for this view.
		return null;
	}

	@Override
	protected void loadColumnLabels(List<EColumnLabel> fieldsList)
	{
		// Columns are added in enum declaration order, so LINE comes before DESCRIPTION.
		for (EAutoImportViewLabels fld : EAutoImportViewLabels.values())
			fieldsList.add(fld);
	}

	@Override
	public boolean isApplicableType(Object object)
	{
		// A null object fails instanceof, so it is not applicable.
		return (object instanceof ServerMessage);
	}

	@Override
	public ServerMessage adaptObject(Object object)
	{
		// Any object that is not a ServerMessage, including null, adapts to null.
		if (isApplicableType(object))
			return (ServerMessage) object;

		return null;
	}

	@Override
	public List<ServerMessage> getInputSource()
	{
		return new ArrayList<ServerMessage>();
	}

	@Override
	public Class<? extends AbstractRecordType> getRecordClass()
	{
		return ServerMessage.class;
	}

	@Override
	public void refresh()
	{
		super.refresh();

		// If no profile has been saved yet the record is null and nothing is selected.
		ImportDataProfile record = SessionDataProvider.getInstance().getDataProvider().getDBHandlerImportProfile().getLastSavedRecord();
		if (record != null) {
			// The selection runs later on the UI thread through asyncExec, after the current
			// refresh has returned; passing true to setSelection also reveals the row. A failure
			// is logged with its message and is not rethrown.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						getViewer().setSelection(new StructuredSelection(record), true);
					} catch (Exception e) {
						AppUtils.getLogger().logError("ImportProfilesListView.refresh(): " + e.getMessage());
					}
				}
			});
		}
	}
}

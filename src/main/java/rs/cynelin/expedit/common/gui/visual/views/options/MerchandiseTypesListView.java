/*
 * Lists merchandise types from the session data provider in a checkbox table, with a regex name
 * filter, a toolbar and a delete action. The overridden create and load methods supply the viewer,
 * content and label providers, sorter, toolbar items and column labels to the base class. Rows
 * count as chosen when they are checked: getSelection, selectAll and deselectAll all work on check
 * state, and createColumns suppresses the row highlight so the checkbox is the only visible mark.
 * DELETE is the one permitted action, and it carries a confirmation question.
 */
package rs.cynelin.expedit.common.gui.visual.views.options;

import e10.AbstractRecordType;
import e10.MerchandiseType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.ActionPermit;
import rs.cynelin.expedit.common.gui.visual.AbstractViewFilter;
import rs.cynelin.expedit.common.gui.visual.GenericContentProvider;
import rs.cynelin.expedit.common.gui.visual.views.AbstractListViewSorter;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListViewWithCommandToolbar;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EColumnLabel;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;

public class MerchandiseTypesListView extends AbstractRecordListViewWithCommandToolbar<MerchandiseType> {
	
	public static final String ID = MerchandiseTypesListView.class.getSimpleName();
	
	@Override
	public ColumnViewer createViewer( Composite parent ) {
		
		// SWT.CHECK gives each row the checkbox that getSelection and setSelectionAll read and
		// write; hash lookup speeds up mapping elements to table items.
		final TableViewer viewer = new TableViewer( parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK );
		viewer.setUseHashlookup( true );
		return viewer;
	}
	
	@Override
	public void createFilters() {
		
		final AbstractViewFilter filter = new AbstractViewFilter() {
			
			// The search pattern is a regular expression that must match the whole name, e.g.
			// "Pal.*" matches "Paleta" but "Pal" alone does not.
			protected boolean match( Object element, final String searchPattern ) {
				
				final MerchandiseType p = (MerchandiseType) element;
				
				return p.getName().matches( searchPattern );
			}
		};
		
		// The filter is registered under the default label and activated at once, so it is the one
		// filter this view defines.
		getFiltersMap().put( FILTER_DEFAULT_LABEL, filter );
		
		setActiveFilter( FILTER_DEFAULT_LABEL );
	}
	
	@Override
	public IContentProvider createContentProvider() {
		return new GenericContentProvider<MerchandiseType>();
	}
	
	@Override
	public StyledCellLabelProvider createLabelProvider() {
		return new MerchandiseTypesListViewLabelProvider( getFieldsList() );
	}
	
	@Override
	public AbstractListViewSorter createSorter() {
		return new MerchandiseTypesListViewSorter();
	}
	
	@Override
	protected void loadToolbarItems() {
		
		final Map<EToolBar, CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();
		
		toolbarItemsMap.put( EToolBar.SELECT_ALL,			new CommandToolbarItem( Messages._SELECT_ALL, Messages._SELECT_ALL ) );
		toolbarItemsMap.put( EToolBar.DESELECT_ALL,			new CommandToolbarItem( Messages._NONE , Messages._DESELECT_ALL ) );
		
		// A separator entry has no command item, hence the null value.
		toolbarItemsMap.put( EToolBar.SEPARATOR_1, null );
		
		toolbarItemsMap.put( EToolBar.SET_DEFAULT_MERCHANDISE_TYPE, 		new CommandToolbarItem( Messages._DEFAULT_ABBR, Messages._LBL_MARK_SELECTED_ITEM_AS_DEFAULT ) );
		toolbarItemsMap.put( EToolBar.ADD_ITEM_WITH_TEXTFLD_MERCHANDISE, 	new CommandToolbarItem( Messages.MerchandiseTypesListView_6, Messages._LBL_ADD_NEW_LIST_ITEM ) );
		toolbarItemsMap.put( EToolBar.DELETE_SELECTED, 						new CommandToolbarItem( Messages._C_DELETE, Messages._MSG_DELETE_ALL_SELECTED_ITEMS ) );
	}
	
	@Override
	protected void loadColumnLabels( final List<EColumnLabel> fieldsList ) {
		
		// Adds each Fields constant in declaration order as a column label.
		for( MerchandiseTypesListViewLabelProvider.Fields fld : MerchandiseTypesListViewLabelProvider.Fields.values() ) {
			
			fieldsList.add( fld );
		}
	}
	
	@Override
	protected void createColumns() {
		// super runs first so the table and its columns exist; the colors read below are captured
		// once, at this moment, and are not refreshed later.
		super.createColumns();
		
		final TableViewer viewer = (TableViewer) getViewer();
		final Table table = viewer.getTable();
		
		final Color foreground  = table.getForeground();
		final Color background = table.getBackground();
		
		// paint selected rows with the normal table colors instead of the selection highlight
		table.addListener( SWT.EraseItem, new Listener() {
			public void handleEvent( Event event ) {
				
				if( ( event.detail & SWT.SELECTED ) != 0 ) {
					
					GC gc = event.gc;
					gc.setForeground( foreground );
					gc.setBackground( background );
					
					// Clearing the bit stops SWT from drawing the selection background, so the row
					// is painted with the colors set above.
					event.detail &= ~SWT.SELECTED;
				}
			}
		} );
	}
	
	@Override
	public boolean isApplicableType( Object object ) {
		return ( object instanceof MerchandiseType );
	}
	
	@Override
	public MerchandiseType adaptObject( Object object ) {
		
		// Anything that is not a MerchandiseType adapts to null.
		return ( object instanceof MerchandiseType ) ? ( MerchandiseType ) object : null ;
	}
	
	@Override
	public List<MerchandiseType> getInputSource() {
		return SessionDataProvider.getInstance().getDataProvider().getMerchandiseTypes();
	}
	
	@Override
	public void selectAll() {
		setSelectionAll( true );
	}
	
	@Override
	public void deselectAll() {
		setSelectionAll( false );
	}
	
	/**
	 * Returns the data of checked rows in table order, skipping rows without data; highlighted but
	 * unchecked rows are left out, and no checked rows gives an empty list.
	 */
	@Override
	public List<MerchandiseType> getSelection() {
		
		List<MerchandiseType> list = new ArrayList<MerchandiseType>();
		
		for( TableItem item : ( ( ( TableViewer ) getViewer() ).getTable() ).getItems() ) {
			
			if( item.getChecked() ) {
				
				MerchandiseType merchandiseType = (MerchandiseType) item.getData();
				if( merchandiseType != null ) {
					list.add( merchandiseType );
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Sets every row's checkbox and leaves the highlighted selection alone.
	 */
	private void setSelectionAll( final boolean selected ){
		
		for( TableItem item : ( ( ( TableViewer ) getViewer() ).getTable() ).getItems() ) {
			
			item.setChecked( selected );
		}	
	}
	
	/**
	 * Both type accessors return MerchandiseType.class.
	 */
	public Class<MerchandiseType> getRecordType(){
		return MerchandiseType.class;
	}
	
	public Class<? extends AbstractRecordType> getRecordClass(){
		return MerchandiseType.class;
	}
	
	
	@Override
	public ActionPermit setActionPermitParams( ActionPermit.TYPE actionType, List<? extends AbstractRecordType> records	 ) {
		
		switch( actionType ){				
			case DELETE:
				
				ActionPermit deletePermit = new ActionPermit();
				deletePermit.setActionPermitted( true );
				deletePermit.setActionQuestion( actionType, Messages.MerchandiseTypesListView_10 );
				
				return deletePermit;
			default:
				break;
		}
		
		return new ActionPermit( false );
	}
	
	
}

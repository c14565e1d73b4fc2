/*
 * Shows a loaded import file as a table preview and lets the user connect its columns to
 * application fields, keeping those connections in one shared list. importData or refreshData
 * stores the rows and the profile, rebuilds the connection list from the profile and refills the
 * field combo. It then redraws the standard view, a table whose column captions name the connected
 * fields, and, when it was built, the advanced view, which has one editable row of controls per
 * connection. Field and source edits in either view rewrite the shared list, redraw the other view
 * and push the list to PartManager. getConnectedDataList later uses the same list to turn the rows
 * into per-row maps from field to value.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.ImportDataProfile;
import e10.ImportDataProfileConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.ImportDataConnectionEntry;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;
import rs.cynelin.expedit.common.gui.visual.views.EImportProfileType;
import rs.cynelin.expedit.common.gui.visual.views.importer.EImportAddressConnectingField;
import rs.cynelin.expedit.common.gui.visual.views.importer.EImportShipmentConnectingField;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Owns the fonts and colors it creates for table items and frees them when they are replaced or
 * when their item is disposed.
 */
public class ImportPreviewTableComposite extends Composite 
{
	/**
	 * Gray background for the header row. The two colors below mark the selected column: orange on
	 * the header row and yellow on data rows.
	 */
	private static final RGB HEADER_COLOR = new RGB(0xCC,0xCC,0xCC);
	private static final RGB HEADER_SELECTION_COLOR = new RGB(0xEE,0x9a,0x49);
	private static final RGB SELECTION_COLOR = new RGB(0xFF,0xD7,0x00);
	/**
	 * Every column gets this fixed width on each rebuild of the standard view, which replaces the
	 * packed width of the placeholder column.
	 */
	private static final int DEFAULT_COLUMN_WIDTH = 120;
	
	/**
	 * Connections shared by both views. The standard view keeps the list sorted by external column
	 * ordinal, and the advanced view rebuilds it in the order of its rows. Virtual (default value)
	 * entries carry ordinal -1.
	 */
	private final List<ImportDataConnectionEntry> m_connectionsList = new ArrayList<ImportDataConnectionEntry>();
	/**
	 * Parallel to the items of the standard-view field combo: combo index i selects the field at
	 * index i here, and index 0 is always the no-import field.
	 */
	private final List<EImportConnectingField> m_connectingLabelsList = new ArrayList<EImportConnectingField>();
	/**
	 * Index of the highlighted table column, or -1 when none is highlighted.
	 */
	private int m_selectedColumn = -1;
	private ImportDataProfile m_profile = null;
	/**
	 * Number of data rows, not counting the header row when the profile marks the first row as a
	 * header. Mouse selection is ignored while this is below one.
	 */
	private int m_itemsCount = 0;
	
	/**
	 * Set while the table is rebuilt or recolored, so a mouse release in that window does not
	 * start a column selection.
	 */
	boolean m_disableTableListener = false;
	
	
	
	private Composite m_preloadCommandsComposite;
	private Composite m_advancedConnectionsComposite = null;
	private ExpeditCombo m_associatedColumnComboStandardView;
	/**
	 * Maps each advanced-view field combo to its source control. The source is a Text for a
	 * default value, a Combo of file columns, or a Label when row 0 has no cells. Insertion order
	 * keeps the rebuilt connection list in screen order.
	 */
	private LinkedHashMap<ExpeditCombo, Control> m_advancedViewControlsMap = new LinkedHashMap<ExpeditCombo, Control>();
	
	private Table m_tableStandardView;
	private Button m_addRealConnectionButton;
	private Button m_addVirtualConnectionButton;
	/**
	 * Holds the font and the color last created for each table item, so they can be disposed when
	 * replaced or when the item is disposed.
	 */
	private final Map<TableItem, Font> m_fontsMap = new HashMap<TableItem, Font>();
    private final Map<TableItem, Color> m_colorsMap = new HashMap<TableItem, Color>();
	
    
    /**
     * [i][j]
     * i -> row number
     * j -> column position
     */
	private String[][] m_data = null;
		
	/**
	 * Runs when the user picks a field for the selected table column. Choosing a real field
	 * replaces every connection on that column with one new entry and re-sorts the list by
	 * ordinal. Example: with column 2 selected and field index 3 picked, all entries with ordinal
	 * 2 are dropped and one entry for m_connectingLabelsList[3] is added, titled with the text of
	 * row 0, column 2.
	 */
	private ModifyListener m_modifyListenerStandardView = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) 
		{
			if (m_selectedColumn>=0)
			{
				int labelIndex = m_associatedColumnComboStandardView.getSelectionIndex();
				// The combo index maps directly into the parallel field list.
				EImportConnectingField expeditField = m_connectingLabelsList.get(labelIndex);
				// Row 0 of the table gives the title stored with the connection, whether or not it
				// is a header row.
				String importField = m_tableStandardView.getItem(0).getText(m_selectedColumn);
				
				// The column caption shows the plain label text, without the required-field marker
				// used in the combo.
				m_tableStandardView.getColumns()[m_selectedColumn].setText(expeditField.getLabelText());
				
				// Index 0 is the no-import entry that loadAssociatedColumnCombo adds first. Here
				// only the first connection on the column is removed, while the other branch
				// removes all of them.
				if (labelIndex == 0)
				{
					ImportDataConnectionEntry entryToRemove = null;
					for (ImportDataConnectionEntry connectionEntry : m_connectionsList) 
					{
						if (connectionEntry.getExternalFieldOrdinal()==m_selectedColumn)
						{
							entryToRemove = connectionEntry;
							break;
						}
					}
					
					if (entryToRemove!=null)
					{
						m_connectionsList.remove(entryToRemove);
					}
				}
				else
				{
					ImportDataConnectionEntry newEntry = new ImportDataConnectionEntry(importField,m_selectedColumn,expeditField);

					List<ImportDataConnectionEntry> entriesToRemove = new ArrayList<ImportDataConnectionEntry>();
					for (ImportDataConnectionEntry connectionEntry : m_connectionsList) 
					{
						if (connectionEntry.getExternalFieldOrdinal()==m_selectedColumn)
						{
							entriesToRemove.add(connectionEntry);
						}
					}
					for (ImportDataConnectionEntry entry : entriesToRemove) 
					{
						m_connectionsList.remove(entry);
					}
					
					m_connectionsList.add(newEntry);
					// Virtual entries at -1 sort first. Example: ordinals 3, -1, 0 become -1, 0,
					// 3.
					Collections.sort(m_connectionsList, new Comparator<ImportDataConnectionEntry>() 
							{
								@Override
								public int compare(ImportDataConnectionEntry o1, ImportDataConnectionEntry o2) {
									return new Integer(o1.getExternalFieldOrdinal()).compareTo(o2.getExternalFieldOrdinal());
								}
							});
				}
			}
			// Runs even when no column is selected, so the advanced view and PartManager are
			// refreshed on every combo change.
			refreshControlAdvancedView();
			PartManager.getInstance().importData_updateProfileConnectionsInterface(m_connectionsList);
		}
	};
	
	/**
	 * Handles the delete button in an advanced-view row. The button carries its row index under
	 * the key "ord", which matched the entry's position in the list when the rows were built.
	 */
	private SelectionListener m_deleteConnectionListener = new SelectionAdapter() 
	{
		@Override
		public void widgetSelected(SelectionEvent e) 
		{
			Button target = (Button)e.widget;
			Object data = target.getData("ord");
			
			if (data instanceof Integer)
			{
				Integer ordinal = (Integer)data;
				// If the stored index no longer exists, the removal is skipped but the views are
				// still refreshed.
				if (m_connectionsList.size()>ordinal)
				{
					m_connectionsList.remove(ordinal.intValue());
				}
				
				// Rebuilds the rows first and then rebuilds the list from the new controls. This
				// drops rows still set to no import, default values left blank and rows without a
				// chosen column, then redraws the standard view and notifies PartManager.
				refreshControlAdvancedView();
				m_modifyListenerAdvancedView.modifyText(null);
			}
		}
	};
	
	
	/**
	 * Rebuilds the whole connection list in row order from the advanced-view controls whenever any
	 * of them changes. A row enters the list only if its field is not no-import and its source is
	 * either a non-blank default value or a file column whose index lies within the width of row
	 * 0.
	 */
	private ModifyListener m_modifyListenerAdvancedView = new ModifyListener() 
	{
		@Override
		public void modifyText(ModifyEvent e) 
		{
			m_connectionsList.clear();
			for (ExpeditCombo comboLeft : m_advancedViewControlsMap.keySet()) 
			{
				int fieldIndex = comboLeft.getSelectionIndex();
				if (fieldIndex>=0 && fieldIndex<m_connectingLabelsList.size())
				{
					EImportConnectingField connectingField = m_connectingLabelsList.get(fieldIndex);
					// Rows still set to no import are left out.
					if (connectingField==ImportDataConnectionEntry._NO_IMPORT_FLD)
					{
						continue;
					}
					
					Control control = m_advancedViewControlsMap.get(comboLeft);
					
					if (control instanceof Label)
					{
						// Rows that show only a plain title have no selectable source, so they are
						// not kept.
						continue;
					}
					
					if (control instanceof Text)
					{
						String text = ((Text)control).getText().trim();
						if (text.length()==0)
						{
							continue;
						}
						
						// Default-value entries store the trimmed text both as title and as value,
						// with ordinal -1.
						m_connectionsList.add(new ImportDataConnectionEntry(text, -1, connectingField, true, text));
					}
					
					if (control instanceof Combo)
					{
						int index = ((Combo)control).getSelectionIndex();
						if (index>=0 && index<m_data[0].length)
						{
							// File-column entries take their title from row 0 at the chosen column
							// and use that column as their ordinal.
							m_connectionsList.add(new ImportDataConnectionEntry(m_data[0][index], index, connectingField, false, ""));
						}
					}
				}
			}
			// Only the standard view is redrawn, so the advanced-view controls being edited are
			// not disposed.
			refreshControlStandardView();
			PartManager.getInstance().importData_updateProfileConnectionsInterface(m_connectionsList);
		}
	};
	

	
	/**
	 * Clicking a column header selects that column. The header's position among the table's
	 * columns is used as its index.
	 */
	private final SelectionListener m_columnSelectionListener = new SelectionAdapter() 
	{ 
		public void widgetSelected(SelectionEvent e)
		{ 
			TableColumn column = (TableColumn)e.widget;
			for (int i=0;i<m_tableStandardView.getColumns().length;i++)
			{
				if (m_tableStandardView.getColumns()[i]==column)
				{
					selectColumn(i);
					break;
				}
			}
		}
	};
	
	private final MouseListener m_tableItemMouseListener = new MouseListener() 
	{
		// Maps a click to a column by testing its x coordinate against the cell bounds of row 0,
		// and returns -1 when the click falls beyond every column. A click on the shared border of
		// two cells matches the left cell, because the loop stops at the first hit.
		private int findColumnIndex(Point pt)
		{
			TableItem item = m_tableStandardView.getItem(0);
			for (int i=0; i<m_tableStandardView.getColumnCount(); i++)
			{
				Rectangle rect = item.getBounds(i);
				if ((pt.x >= rect.x) && (pt.x <= rect.x + rect.width))
				{
					return i;
				}
			}
			return -1;
		}

		@Override
		public void mouseUp(MouseEvent e) 
		{
			if (m_disableTableListener)
			{
				return;
			}
			
			// With no data rows, the table holds only a header or the placeholder row, so there is
			// nothing to select.
			if (m_itemsCount<1)
			{
				return;
			}
			
			Point pt = new Point(e.x, e.y);
			int index = findColumnIndex(pt);
			// A click beyond the last column passes -1, which clears the stored selection.
			selectColumn(index);
		}

		@Override
		public void mouseDown(MouseEvent e) {}

		@Override
		public void mouseDoubleClick(MouseEvent e) {}
	};
	
	/**
	 * On each table paint, keeps the field combo's holder over the selected column, or at the
	 * table's left edge when nothing is selected. The holder's width is the sum of its children's
	 * widths. If placing it at the column's x would overflow the parent, it is right-aligned
	 * instead. Example: parent 800 wide, column at x 700 and holder 200 wide give 900, which
	 * exceeds 800, so x becomes 600.
	 */
	private final PaintListener m_paintListener = new PaintListener()
	{
		@Override
		public void paintControl(PaintEvent e) 
		{
			int myWidth = 0;
			for (Control c : m_preloadCommandsComposite.getChildren()) 
			{
				myWidth += c.getBounds().width;
			}
			
			Rectangle myBounds = m_preloadCommandsComposite.getBounds();
			
			if (m_selectedColumn<0)
			{
				m_preloadCommandsComposite.setLocation(m_tableStandardView.getLocation().x, myBounds.y);
			}
			else
			{
				Rectangle myParentBounds = m_preloadCommandsComposite.getParent().getBounds();
				// The cell bounds of row 0 give the column's x position.
				Rectangle columnBounds = m_tableStandardView.getItem(0).getBounds(m_selectedColumn);

				if (myParentBounds.width>=columnBounds.x + myWidth)
				{
					m_preloadCommandsComposite.setLocation(columnBounds.x, myBounds.y);
				}
				else
				{
					m_preloadCommandsComposite.setLocation(myParentBounds.width - myWidth, myBounds.y);
				}
			}
		}
	};
	
	/**
	 * Frees an item's tracked font and color when the item is disposed.
	 */
	private final DisposeListener m_tableItemDisposeListener = new DisposeListener() 
	{
        public void widgetDisposed(DisposeEvent e) 
        {
            if (e.widget instanceof TableItem) 
            {
                TableItem item = (TableItem) e.widget;
                disposeItemResources(item);
            }
        }
    };
	


	/**
	 * Builds the tabbed standard and advanced views only for the two listed customer
	 * configurations. Otherwise only the standard view exists, m_advancedConnectionsComposite and
	 * the add buttons stay null, and refreshControlAdvancedView returns at once.
	 */
	public ImportPreviewTableComposite(Composite parent) 
	{
		super(parent, SWT.NONE );
		
        GridLayout layoutParent = new GridLayout(1,false);
        layoutParent.marginWidth = 0;
        layoutParent.marginHeight = 0;
        layoutParent.horizontalSpacing = 0;
        layoutParent.verticalSpacing = 0;
        setLayout(layoutParent);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		
        if (   WorkspaceUtils.isConfiguredFor(null,ECustomer.CITY_EXPRESS_SERBIA) 
        	|| WorkspaceUtils.isConfiguredFor(null,ECustomer.SPS_SLOVAKIA) )
        {
        	TabFolder tabFolder = toolkit.createTabFolder(this);
            TabItem[] tabItems = new TabItem[2];
    		tabItems[0] = toolkit.createTabItem(tabFolder, "Standard View");
    		tabItems[1] = toolkit.createTabItem(tabFolder, "Advanced View");

    		Composite controlStandardView = createControlStandardView(tabFolder);
    		Composite controlAdvancedView = createControlAdvancedView(tabFolder);
    		
            tabItems[0].setControl(controlStandardView);
            tabItems[1].setControl(controlAdvancedView);
        }
        else
        {
        	createControlStandardView(this);
        }

	}

	/**
	 * Places the field combo holder above the table. The combo starts disabled and is enabled only
	 * once data rows are present. A single placeholder column and a "-" row keep the table visible
	 * before any data is loaded.
	 */
	private Composite createControlStandardView(Composite tabFolderParent) 
	{
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		Composite parent = toolkit.createComponentHolderComposite(tabFolderParent,1);
		
        GridLayout layout = new GridLayout(1,false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 2;
        parent.setLayout(layout);
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        m_preloadCommandsComposite = toolkit.createComponentHolderComposite(
        		parent,SWT.NONE,4,false,1,false
        		);
        
        m_associatedColumnComboStandardView = toolkit.createExpeditCombo(m_preloadCommandsComposite,true,false);
        m_associatedColumnComboStandardView.setEnabled(false);
		// Fills the combo before attaching the listener. loadAssociatedColumnCombo also detaches
		// and reattaches the listener itself.
		loadAssociatedColumnCombo();
		m_associatedColumnComboStandardView.addModifyListener(m_modifyListenerStandardView);

		
        m_tableStandardView = new Table(parent,SWT.BORDER|SWT.FULL_SELECTION|SWT.V_SCROLL);
		GridLayout layoutTable = new GridLayout(1,false);
		layoutTable.marginWidth = 0;
        layoutTable.marginHeight = 0;
        m_tableStandardView.setLayout(layoutTable);
        m_tableStandardView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        m_tableStandardView.setHeaderVisible(true);
        m_tableStandardView.setLinesVisible(true);
        
        // Cancels native row selection, so the only visible selection is the column highlight that
        // selectColumn paints.
        m_tableStandardView.addListener(SWT.Selection, new Listener() 
        {
		      public void handleEvent(Event event) 
		      {
		    	  event.doit = false;
		    	  m_tableStandardView.deselectAll();
		      }
        });
        
        
        m_tableStandardView.addMouseListener(m_tableItemMouseListener);
        m_tableStandardView.addPaintListener(m_paintListener);
        
    	TableColumn column = new TableColumn(m_tableStandardView, SWT.NONE);
        column.setText(Messages.PreviewTableComposite_2);
        TableItem item = new TableItem(m_tableStandardView, SWT.NONE);
        item.setText(0,"-");
        column.pack();
        return parent;
	}
	

	/**
	 * Builds a button row above a scrolled area. refreshControlAdvancedView relies on this
	 * nesting: m_advancedConnectionsComposite sits in composite, whose parent is the
	 * ScrolledComposite. Its five grid columns hold, for each connection, a row number, a field
	 * combo, a link sign, the source control and a delete button.
	 */
	private Composite createControlAdvancedView(TabFolder tabFolderParent) 
	{
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		Composite parent = toolkit.createComposite(tabFolderParent,SWT.NONE, 1, 0,0,0,0, true, false);
		
		Composite buttonsComposite = toolkit.createComposite(parent, SWT.None, 2, 5,5,5,5, true, false, 1, 1, false);

		ScrolledComposite scroll = new ScrolledComposite(parent,SWT.V_SCROLL|SWT.H_SCROLL);
		scroll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroll.setLayout(new GridLayout());
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);

		Composite composite = toolkit.createComposite(scroll, SWT.None, 1, 5,5,4,4, true, true);
		scroll.setContent(composite);
		// Sets an initial minimum size, which refreshControlAdvancedView recomputes after each
		// rebuild.
		scroll.setMinSize(composite.computeSize(-1, -1));
		
		m_advancedConnectionsComposite = toolkit.createComposite(composite, SWT.None, 5, 5,5,5,5, true, true, 1, 1, false);

		m_addRealConnectionButton = toolkit.createButton(buttonsComposite, Messages._LBL_NEW_CONNECTION, SWT.PUSH);
		m_addRealConnectionButton.setImage(ImagesProvider.getImage(EExpeditImage.ICON_OPENFILE_16));
		// Both add buttons stay disabled until refreshControlAdvancedView finds data.
		m_addRealConnectionButton.setEnabled(false);
		
		m_addVirtualConnectionButton = toolkit.createButton(buttonsComposite, Messages._LBL_NEW_DEFAULT_VALUE, SWT.PUSH);
		m_addVirtualConnectionButton.setImage(ImagesProvider.getImage(EExpeditImage.ICON_CONTRACT_16));
		m_addVirtualConnectionButton.setEnabled(false);
		
		m_addRealConnectionButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// A new file-column row starts as no import with ordinal -1 and is not pushed to
				// PartManager. It stays in the list only until the next advanced-view edit
				// rebuilds the list, which drops it unless a field and a column have been chosen.
				m_connectionsList.add(new ImportDataConnectionEntry("", -1, ImportDataConnectionEntry._NO_IMPORT_FLD,false,""));
				refreshControlAdvancedView();
			}
		});
		
		m_addVirtualConnectionButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// A new default-value row starts with the virtual field and an empty value, so it
				// is shown with a Text box.
				m_connectionsList.add(new ImportDataConnectionEntry("", -1, ImportDataConnectionEntry._VIRTUAL_FLD,true,""));
				refreshControlAdvancedView();
			}
		});
		
		return parent;
	}	
	

	/**
	 **********************************************************************
	 * Vraca listu na koju je dole proslednjeni ID povezan
	 **********************************************************************
	 * @param externalFieldColumnOrdinal
	 * @return
	 */
	private List<EImportConnectingField> getConnectedExpeditFieldsForColumn(int externalFieldColumnOrdinal)
	{
		List<EImportConnectingField> list = new ArrayList<EImportConnectingField>();
		
		for (ImportDataConnectionEntry fld : m_connectionsList) 
		{
			// Virtual entries are skipped, so a column caption lists only the fields fed from that
			// file column.
			if (fld.getExternalFieldOrdinal() == externalFieldColumnOrdinal && !fld.isVirtual())
				list.add(fld.getExpeditFieldID());
		}
		
		return list;
	}
	
	/**
	 * Rebuilds the table from m_data and the connection list. All columns are disposed first. With
	 * data, one column is made per cell of row 0, captioned with its connected field labels, and
	 * one item per row. Without data no columns remain and the combo is disabled. Redraw and mouse
	 * selection stay off until the end.
	 */
	private void refreshControlStandardView()
	{
		m_disableTableListener = true;
		m_tableStandardView.setRedraw(false);
		m_tableStandardView.removeAll();
		while (m_tableStandardView.getColumns().length>0)
		{
			TableColumn column = m_tableStandardView.getColumns()[0];
			column.removeSelectionListener(m_columnSelectionListener);
			column.dispose();
		}
		
		if (m_data != null && m_data.length>0)
		{
	        m_associatedColumnComboStandardView.setEnabled(true);
	        
			for ( int i=0; i<m_data[0].length; i++ )
			{
                TableColumn column = new TableColumn(m_tableStandardView, SWT.NONE);
                
                List<EImportConnectingField> list = getConnectedExpeditFieldsForColumn(i);
                if (list.size() > 0)
                {
                    StringBuffer sb = new StringBuffer();
                    for (EImportConnectingField fld : list)
                    {
                        sb.append(fld.getLabelText());
                        sb.append(", ");
                    }
                    // Drops the trailing separator. Example: labels A and B give "A, B, ", which
                    // is trimmed to "A, B".
                    if (sb.length()>0)
                    {
                        sb.setLength(sb.length()-2);
                    }
                    
                    column.setText(sb.toString());
                }
				else
				{	
				    column.setText(
				            ImportDataConnectionEntry._NO_IMPORT_FLD.getLabelText());
				}
			}

			for ( int i=0; i < m_data.length; i++ )
			{
                TableItem item = new TableItem(m_tableStandardView, SWT.NONE);
                
                item.addDisposeListener(m_tableItemDisposeListener);
                
                // The header row gets a gray background over the whole row and a bold copy of its
                // font. A non-null profile is required here.
                if (i==0 && getProfile().getFirstRowIsHeader()) 
                {
                    final Color color = new Color(getDisplay(), HEADER_COLOR);
                    FontData fontData = item.getFont().getFontData()[0];
                    fontData.setStyle(SWT.BOLD);
                    Font font = new Font(item.getDisplay(), fontData);
                    setItemResources(item, font, color, false);
                }
                
				for (int j=0; j<m_data[i].length;j++)
				{
					Object value = m_data[i][j];
					if (value instanceof Double)
					{
						item.setText(j, String.format("%.2f", value));
					}
					else if (value instanceof Boolean)
					{
						String val = (Boolean)value ? Messages._YES : Messages._NO;
						item.setText(j, val);
					}
					else if (value instanceof Date)
					{
						String val = DateTimeUtils.DATETIME_FORMAT_DISPLAY.format((Date)value);
						item.setText(j, val);
					}
					else
					{
						item.setText(j,value.toString());
					}
				}
			}
		}
		else
		{
			m_associatedColumnComboStandardView.setEnabled(false);
		}
		
        // This loop also runs with no data, in which case it finds no columns.
        for (TableColumn column : m_tableStandardView.getColumns()) 
		{
			column.setWidth(DEFAULT_COLUMN_WIDTH);
			column.addSelectionListener(m_columnSelectionListener);
		}
				
        m_tableStandardView.setRedraw(true);
        m_disableTableListener = false;
	}
	
	/**
	 * Recreates every advanced-view row from the connection list. Initial texts and selections are
	 * set before each modify listener is attached, so building the rows does not trigger a rebuild
	 * of the list. With no data, a not-loaded notice and four blank labels fill one five-column
	 * row.
	 */
	private void refreshControlAdvancedView()
	{
		if (m_advancedConnectionsComposite == null) 
			return;
		
		m_advancedConnectionsComposite.setRedraw(false);
		// The map is cleared before the controls are disposed, so no disposed control stays
		// mapped.
		m_advancedViewControlsMap.clear();

		for (Control control : m_advancedConnectionsComposite.getChildren()) 
		{
			control.dispose();
		}
		
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		
		if (m_data != null && m_data.length!=0)
		{

			m_addRealConnectionButton.setEnabled(true);
			m_addVirtualConnectionButton.setEnabled(true);

			// Header row, with one label per grid column.
			toolkit.createLabel(m_advancedConnectionsComposite, "");
			toolkit.createLabel(m_advancedConnectionsComposite, Messages.ImportProfileEditorView_19);
			toolkit.createLabel(m_advancedConnectionsComposite, "");
			toolkit.createLabel(m_advancedConnectionsComposite,
					String.format("%s / %s",Messages.ImportProfileEditorView_20,Messages._LBL_DEFAULT_VALUE));
			toolkit.createLabel(m_advancedConnectionsComposite, "");
			
			for (int i=0; i<m_connectionsList.size(); i++)
			{
				ImportDataConnectionEntry entry = m_connectionsList.get(i);

				toolkit.createLabel(m_advancedConnectionsComposite, String.format("%d.",i+1));

				ExpeditCombo combo1 = toolkit.createExpeditCombo(m_advancedConnectionsComposite, true, false);
				for (EImportConnectingField fld : m_connectingLabelsList)
				{
					combo1.add(fld.getLabelText());
				}
				// Shows the field's plain label. The listener later reads this combo's selection
				// index and matches it against m_connectingLabelsList.
				combo1.setText(entry.getExpeditFieldID().getLabelText());
				combo1.addModifyListener(m_modifyListenerAdvancedView);
				
				// Default values show an equals sign, and file columns a two-way arrow.
				toolkit.createLabel(m_advancedConnectionsComposite, entry.isVirtual() ? "  =" : "<-->");
				
				if (entry.isVirtual())
				{
					Text text = toolkit.createText(m_advancedConnectionsComposite, true);
					text.setText(entry.getVirtualValue());
					text.addModifyListener(m_modifyListenerAdvancedView);
					m_advancedViewControlsMap.put(combo1, text);
				}
				else if (m_data != null && m_data.length>0 && m_data[0].length>0)
				{
					ExpeditCombo combo2 = toolkit.createExpeditCombo(m_advancedConnectionsComposite, true, true);
					for (int k=0; k<m_data[0].length; k++)
					{
						combo2.add(m_data[0][k]);
					}

					// New rows carry ordinal -1. Any exception from selecting the stored ordinal
					// is swallowed, and the combo keeps its default state.
					try
					{
						combo2.select(entry.getExternalFieldOrdinal());
					}
					catch(Exception e)
					{
						//NOP
					}
					combo2.addModifyListener(m_modifyListenerAdvancedView);
					m_advancedViewControlsMap.put(combo1, combo2);
				}
				else
				{
					Label label = toolkit.createLabel(m_advancedConnectionsComposite, entry.getExternalFieldTitle());
					m_advancedViewControlsMap.put(combo1, label);
				}
				
				
				Button deleteConnectionButton = toolkit.createButton(m_advancedConnectionsComposite, Messages.ImportProfileEditorView_23, SWT.PUSH);
				deleteConnectionButton.setImage(ImagesProvider.getImage(EExpeditImage.ICON_ERROR_16));
				// Stores the row index for the delete listener.
				deleteConnectionButton.setData("ord",i);
				deleteConnectionButton.addSelectionListener(m_deleteConnectionListener);
			}
		}
		else
		{
			m_addRealConnectionButton.setEnabled(false);
			m_addVirtualConnectionButton.setEnabled(false);

			toolkit.createLabel(m_advancedConnectionsComposite, Messages._LBL_FILE_NOT_LOADED);
			toolkit.createLabel(m_advancedConnectionsComposite, "");
			toolkit.createLabel(m_advancedConnectionsComposite, "");
			toolkit.createLabel(m_advancedConnectionsComposite, "");
			toolkit.createLabel(m_advancedConnectionsComposite, "");
		}
		m_advancedConnectionsComposite.layout();
		m_advancedConnectionsComposite.setRedraw(true);
		
		m_advancedConnectionsComposite.getParent().layout();
		// Recomputes the scroll minimum so the scroll bars follow the new number of rows.
		ScrolledComposite scroll = (ScrolledComposite)m_advancedConnectionsComposite.getParent().getParent();

		scroll.setMinSize(m_advancedConnectionsComposite.getParent().computeSize(-1, -1));
	}
	

	
	/**
	 * Refills the field combo and the parallel list from the profile type, keeping the listener
	 * detached meanwhile so the refill and select(0) do not trigger connection edits. Only
	 * connectable fields are offered. Required ones get a bullet prefix and the others three
	 * spaces, so the labels line up. Profile types other than shipment and address, or no profile,
	 * leave only the no-import entry.
	 */
	private void loadAssociatedColumnCombo()
	{
		m_associatedColumnComboStandardView.removeModifyListener(m_modifyListenerStandardView);
		m_associatedColumnComboStandardView.removeAll();
		m_connectingLabelsList.clear();
		
		m_connectingLabelsList.add(ImportDataConnectionEntry._NO_IMPORT_FLD);
		m_associatedColumnComboStandardView.add(ImportDataConnectionEntry._NO_IMPORT_FLD.getLabelText());
		
		if (getProfile()!=null)
		{
            EImportProfileType type = EImportProfileType.getValueOfSafely(getProfile().getProfileType());
            
            switch (type) 
            {
                case SHIPMENT:
                    for (EImportConnectingField lbl : EImportShipmentConnectingField.getFields()) 
                    {
                        if (lbl.isConnectable())
                        {
                            m_connectingLabelsList.add(lbl);
                            m_associatedColumnComboStandardView.add((lbl.isRequired() ? "\u25cf " : "   ") +lbl.getLabelText());
                        }
                    }
                    break;
                case ADDRESS:
                    for (EImportConnectingField lbl : EImportAddressConnectingField.getFields()) 
                    {
                        if (lbl.isConnectable())
                        {
                            m_connectingLabelsList.add(lbl);
                            m_associatedColumnComboStandardView.add((lbl.isRequired() ? "\u25cf " : "   ") +lbl.getLabelText());
                        }
                    }
                    break;
                default:
                    break;
            }
		}

		m_associatedColumnComboStandardView.select(0);
		m_associatedColumnComboStandardView.addModifyListener(m_modifyListenerStandardView);
		
		m_associatedColumnComboStandardView.pack();
		m_associatedColumnComboStandardView.getParent().layout();
	}

	
	/**
	 * Loads connections from the stored profile, which must not be null. Each external field ID is
	 * parsed as a column ordinal, so a non-numeric ID throws NumberFormatException. Field IDs are
	 * resolved against the field set of the profile type, and other types add nothing.
	 */
	private void recreateConnectionsMap()
	{
		m_connectionsList.clear();
		EImportProfileType profileType = EImportProfileType.getValueOfSafely(getProfile().getProfileType());
		for (ImportDataProfileConnection connection : getProfile().getConnectionArray()) 
		{
			int position = Integer.parseInt(connection.getExternalFieldID());
			
			switch (profileType) 
            {
                case SHIPMENT:
                    m_connectionsList.add(new ImportDataConnectionEntry(
                                            connection.getExternalFieldTitle(),
                                            position,
                                            EImportShipmentConnectingField.getValueOfSafely(connection.getExpeditFieldID()),
                                            connection.getVirtualColumn(),
                                            connection.getVirtualColumnValue()));
                    break;
                case ADDRESS:
                    m_connectionsList.add(new ImportDataConnectionEntry(
                                            connection.getExternalFieldTitle(),
                                            position,
                                            EImportAddressConnectingField.getValueOfSafely(connection.getExpeditFieldID()),
                                            connection.getVirtualColumn(),
                                            connection.getVirtualColumnValue()));
                    break;
                default:
                    break;
            }
			
		}
	}
	
	

	
	/**
	 * Returns the first field that is connected more than once, compared by enum name and counting
	 * virtual entries too, or null if there is none. Example: entries A, B, A return A at the
	 * third entry. No-import entries never count.
	 */
	public EImportConnectingField getFirstDuplicatedConnection()
	{
		List<String> list = new ArrayList<String>();
		
		for (ImportDataConnectionEntry entry : m_connectionsList)
		{
			EImportConnectingField field = entry.getExpeditFieldID();
			if (field == ImportDataConnectionEntry._NO_IMPORT_FLD)
			{
				continue;
			}
			
			if (list.contains(field.getEnumName()))
			{
				return field;
			}
			else 
			{
				list.add(field.getEnumName());
			}
		}
		
		return null;
	}
	
	
	/**
	 * Lists each connected field once, in the order of m_connectingLabelsList rather than
	 * connection order. The labelled continue moves to the next field after the first match.
	 */
	public List<EImportConnectingField> getConnectedFieldList()
	{
		List<EImportConnectingField> list = new ArrayList<EImportConnectingField>();
		
		loop0:	for (EImportConnectingField field : m_connectingLabelsList)
		{
			if (field == ImportDataConnectionEntry._NO_IMPORT_FLD)
			{
				continue;
			}
			for (ImportDataConnectionEntry entry : m_connectionsList)
			{
				if (entry.getExpeditFieldID().equals(field))
				{
					list.add(field);
					continue loop0;
				}
			}
		}
		
		return list;
	}
	

	
    /**
     * Builds one map per data row, skipping the header row, from each connected field to its
     * value. A virtual entry supplies its default value, and any other entry the cell at its
     * ordinal; the first matching entry per field wins. Returns an empty list with no data, and
     * null after an asynchronous warning when a connection points past the width of row 0.
     */
    public List<Map<EImportConnectingField, String>> getConnectedDataList()
    {
        List<Map<EImportConnectingField, String>> map = new ArrayList<Map<EImportConnectingField,String>>();
        
        if (m_data == null || m_data.length == 0)
        {
            return map;
        }
        
        List<EImportConnectingField> fieldList = getConnectedFieldList();

        // Tracks the highest ordinal among connected file columns, together with a description of
        // that connection for the warning.
        String maxFldConnection = "";
        int maxFldIndex = -1;
        
        loop0:  for (EImportConnectingField field : fieldList)
        {
            for (ImportDataConnectionEntry entry : m_connectionsList)
            {
                if (field.equals(entry.getExpeditFieldID()) && !entry.isVirtual())
                {
                    int k = entry.getExternalFieldOrdinal();
                    // Only the first non-virtual entry of each field is considered, after which
                    // the labelled continue moves on to the next field.
                    if (maxFldIndex < entry.getExternalFieldOrdinal())
                    {
                        String connection = String.format(Messages.ImportProfileEditorView_22,k+1,entry.getExternalFieldTitle());
                        maxFldConnection = String.format("%s -> %s",field.getLabelText(),connection);
                        maxFldIndex = k; 
                    }
                    continue loop0;
                }
            }

        }
        
        // Example: row 0 has 5 cells and a field is connected at ordinal 6. Since 5 <= 6, the
        // warning reports 5 columns against column 7.
        if (m_data[0].length <= maxFldIndex)
        {
            String msg = String.format(Messages.PreviewTableComposite_4,m_data[0].length,maxFldIndex+1,maxFldConnection); 
            
            GUIUtils.asyncDisplayMessage(
                    ELogEntryType.WARNING,
                    Messages.ImportDataEditorView_29,
                    msg);
            
            return null;
        }

        
		// Skips row 0 when it is a header, which requires a profile to be set.
		int startRecord = 0;
		if (getProfile().getFirstRowIsHeader()) startRecord++;

		for (int i=startRecord; i<m_data.length; i++)
		{
			Map<EImportConnectingField, String> row = new HashMap<EImportConnectingField, String>();
			
			map.add(row);
			
			loop0:	for (EImportConnectingField field : fieldList)
			{
				for (ImportDataConnectionEntry entry : m_connectionsList)
				{
					if (field.equals(entry.getExpeditFieldID()))
					{
						if (entry.isVirtual())
						{
							row.put(field, entry.getVirtualValue());
						}
						else
						{
							// The ordinal was checked above against the width of row 0.
							row.put(field, m_data[i][entry.getExternalFieldOrdinal()]);
						}
						continue loop0;
					}
				}
			}

		}
		
		return map;
	}
	

	/**
	 **********************************************************************
	 * Dodvaja data u preview povezujuci podatke iz fajla
	 * sa ExpEdit poljima (sve po datom ImportProfile-u)
	 **********************************************************************
	 * @param data
	 * @param profile
	 */
	public void importData(String[][] data, ImportDataProfile profile)
	{
		// Stores the given array reference, so later reads see any change the caller makes to it.
		m_data = data;
		refreshData(profile);
	}
	
	/**
	 **********************************************************************
	 * Briše data u preview
	 **********************************************************************
	 * @param profile
	 */
	public void clear(ImportDataProfile profile)
	{
		m_associatedColumnComboStandardView.removeModifyListener(m_modifyListenerStandardView);
		// An empty array sends every refresh down its no-data branch: the combo is disabled, the
		// table loses its columns, and, if the advanced view exists, its add buttons are disabled
		// and it shows the not-loaded notice.
		importData(new String[0][0], profile);
		
		m_associatedColumnComboStandardView.select(0);
		m_associatedColumnComboStandardView.addModifyListener(m_modifyListenerStandardView);
	}
	
	
	/**
	 * The profile is stored first because recreateConnectionsMap and loadAssociatedColumnCombo
	 * read it, so it must not be null. Both views are redrawn last, from the rebuilt list.
	 * Example: 11 rows with a header row give m_itemsCount 10.
	 */
	public void refreshData(ImportDataProfile profile)
	{
		setProfile(profile);
		m_itemsCount = 0;
		m_selectedColumn = -1;

		m_connectionsList.clear();
		recreateConnectionsMap();
		loadAssociatedColumnCombo();

		if (m_data!=null && m_data.length>0)
		{
			m_itemsCount = profile.getFirstRowIsHeader() ? m_data.length-1 : m_data.length;
		}
		
		refreshControlStandardView();
		refreshControlAdvancedView();
	}
	

	

	
	/**
	 **********************************************************************
	 * Selektuje kolonu i prebacuje fokus na combo box
	 **********************************************************************
	 * @param index
	 */
	private final void selectColumn(int index)
	{
		m_disableTableListener = true;
		m_tableStandardView.setRedraw(false);
		// A negative index only clears the stored selection and leaves item backgrounds as they
		// are.
		if (index<0)
		{
			m_selectedColumn = -1;
			m_tableStandardView.setRedraw(true);
			m_disableTableListener = false;
			return;
		}
		
		if (index != m_selectedColumn)
		{
			// Counts every table item, including the header row. Example: 10 data rows plus a
			// header give 11.
			int rowsToGo = getProfile().getFirstRowIsHeader() ? m_itemsCount+1 : m_itemsCount;
			for (int i=0; i<rowsToGo; i++)
			{
				// Restores the previously highlighted column cell by cell while m_selectedColumn
				// still holds its old index. The header row gets gray and bold, and the other rows
				// the default background and font.
				if (m_selectedColumn>=0) 
				{
					TableItem item = m_tableStandardView.getItem(i);
					if (i==0 && getProfile().getFirstRowIsHeader())
					{
						final Color color = new Color(getDisplay(), HEADER_COLOR);
						FontData fontData = item.getFont().getFontData()[0];
						fontData.setStyle(SWT.BOLD);
						Font font = new Font(item.getDisplay(), fontData);
						setItemResources(item, font, color, true);
					}
					else
					{
						setItemResources(item, null, null, true);
					}
				}
			}
			
			// Updated only after the restore, because setItemResources colors the cell at
			// m_selectedColumn.
			m_selectedColumn = index;
			
			// Highlights the new column: orange with a bold font on the header row, and yellow
			// with the default font on data rows.
			for (int i=0; i<rowsToGo; i++)
			{
				TableItem item = m_tableStandardView.getItem(i);
				final Color color = new Color(getDisplay(), 
						i==0 && getProfile().getFirstRowIsHeader() ? HEADER_SELECTION_COLOR :  SELECTION_COLOR);
				FontData fontData = item.getFont().getFontData()[0];
				fontData.setStyle(SWT.BOLD);
				Font font = i==0 && getProfile().getFirstRowIsHeader() ? new Font(item.getDisplay(), fontData) : null;
				setItemResources(item, font, color, true);
			}
		}
		m_tableStandardView.setRedraw(true);
		m_disableTableListener = false;
		// Moves focus to the field combo, so the user can pick a field for the column at once.
		m_associatedColumnComboStandardView.setFocus();
	}
	

    /**
     * Applies the background to the whole item or only to the cell at m_selectedColumn, then sets
     * the item font, where null restores the default. It then disposes the font and color
     * previously recorded for the item and records the new ones. The old font is freed only after
     * the item has switched to the new one.
     */
    private final void setItemResources(TableItem item, 
                                        Font font,
                                        Color backgroundColor,
                                        boolean selectedColumnOnly) 
    {
        if (selectedColumnOnly) 
        {
            item.setBackground(m_selectedColumn, backgroundColor);
        }
        else 
        {
            item.setBackground(backgroundColor);
        }
        item.setFont(font);
        
        disposeItemResources(item);
        
        if (font != null) 
        {
            m_fontsMap.put(item, font);
        }
        
        if (backgroundColor != null) 
        {
            m_colorsMap.put(item, backgroundColor);
        }
    }

    /**
     **********************************************************************
     * Oslobadja Font i Color vezane za dati item
     **********************************************************************
     * @param item
     */
    private void disposeItemResources(TableItem item) {
        // Removing the entries from the maps means a second call for the same item does nothing.
        Font font = m_fontsMap.remove(item);
        if (font != null) {
            font.dispose();
        }
        Color color = m_colorsMap.remove(item);
        if (color != null) {
            color.dispose();
        }
    }

	

	private void setProfile(ImportDataProfile profile) {
		m_profile = profile;
	}

	/**
	 * Null until the first refreshData.
	 */
	public ImportDataProfile getProfile() {
		return m_profile;
	}
	

}

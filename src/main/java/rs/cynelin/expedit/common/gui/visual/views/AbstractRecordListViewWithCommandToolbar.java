/*
 * Builds a record list view whose search area sits beside a toolbar of command buttons.
 * createToolbarSearch first calls the subclass's loadToolbarItems to fill the enabled-items map,
 * then turns each key, in insertion order, into a separator, a custom item, a text field with a
 * button, or a plain button, and records each created item in a second map under the same key.
 * Every button click, and Enter in the text field, goes through handleTextToolbarAction, which
 * runs a parameterized command tagged with this view's ID. A double-click listener runs the
 * open-perspective command and then loads the first selected record into the editor view.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import e10.AbstractRecordType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.handlers.HandlerUtils;
import rs.cynelin.expedit.common.gui.handlers.common.OpenPerspectiveHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;

public abstract class AbstractRecordListViewWithCommandToolbar<T extends AbstractRecordType> extends AbstractRecordListView<T> implements IExpeditRecordViewerSelectable<T>{
    
    /**
     * This double click listener should be used for list views contributing it's selection via the method {@link #getViewer()}.
     * A standard mouse double click should be assigned to a selection, and the it's corresponding action should be fired here.
     */
    protected class DoubleClickListener implements IDoubleClickListener{
        
        /**
         * Sent unchanged as the "perspectiveID" and "viewID" parameters of the open-perspective
         * command.
         */
        private final String m_perspectiveID;
        private final String m_viewID;
        
        public DoubleClickListener(final String perspectiveID, final String viewID){
            this.m_perspectiveID = perspectiveID;
            this.m_viewID = viewID;
        }
        
        @Override
        public void doubleClick(DoubleClickEvent event){
            // The selection comes from the viewer, not from the event, so the viewer's current
            // selection is what gets opened.
            ISelection selection = getViewer().getSelection();
            
            // A non-structured or empty selection does nothing; with several elements selected,
            // only the first is used.
            if(selection instanceof IStructuredSelection && !selection.isEmpty()){
                Object selectedElement = ((IStructuredSelection) selection).getFirstElement();

                // If adaptObject yields null, neither the perspective command nor the editor load
                // happens.
                final T object = adaptObject(selectedElement);
                if(object != null){
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("perspectiveID", m_perspectiveID);
                    params.put("viewID", m_viewID);
                    
                    // The perspective command is issued before the editor lookup below, and with
                    // false as the last argument, whereas the toolbar actions pass true.
                    new HandlerUtils().callParameterizedCommand(OpenPerspectiveHandler.ID, params, false);

                    // SafeRunner hands any exception from run to handleException, which only logs
                    // it, so a failed load does not escape the double-click handling.
                    SafeRunner.run(new ISafeRunnable(){

                        @Override
                        public void handleException(Throwable e){
                            AppUtils.getLogger().logException(e);
                        }

                        @Override
                        @SuppressWarnings({"unchecked"})
                        public void run() throws Exception{
                            AbstractRecordEditorView<?> editorView = WorkbenchUtils.findEditorView();
                            // When no editor view is found, the record is simply not loaded.
                            if (editorView != null) {
                                editorView.loadRecord(object);
                            }
                        }
                    });
                }                
            }
        }        
    }
    
    /**
     * Insertion order is kept, so the order in which loadToolbarItems adds keys is the
     * left-to-right order of the toolbar.
     */
    private final Map<EToolBar, CommandToolbarItem> m_toolbarEnabledItemsMap = new LinkedHashMap<EToolBar, CommandToolbarItem>();
    /**
     * Filled by createToolbarSearch; separator keys, and custom keys whose contribution returns
     * null, get no entry.
     */
    private final Map<EToolBar, ToolItem> m_toolbarItemsMap = new HashMap<EToolBar, ToolItem>();
    /**
     * Holds the text field from the last text-field key that was built; it stays null until then,
     * which the accessors below allow for.
     */
    private Text m_addText = null;

    @Override
    public void createToolbarSearch(Composite parent){
        // Must run before the loop below, since the loop only sees keys already in the map.
        loadToolbarItems();
        
        // Two equal-width columns: the commands on the left, the inherited search controls on the
        // right.
        parent.setLayout(new GridLayout(2, true));
        
        final FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());
        
        Composite commandsComposite = toolkit.createComposite(parent, SWT.NONE, 1, 0, 0, 0, 0, true, false);
        commandsComposite.setBackground(parent.getBackground());
        final ToolBar toolBar = toolkit.createToolBar(commandsComposite);
        
        Map<EToolBar, CommandToolbarItem> toolbarEnabledItemsMap = getToolbarEnabledItemsMap();
        
        for(final EToolBar key : toolbarEnabledItemsMap.keySet()){
            // Separators only draw a separator and record nothing.
            if(key.equals(EToolBar.SEPARATOR_1) || key.equals(EToolBar.SEPARATOR_2) || key.equals(EToolBar.SEPARATOR_3)){
                toolkit.createToolbarSeparator(toolBar);
            }
            else if(key.equals(EToolBar.CUSTOM_1) || key.equals(EToolBar.CUSTOM_2) || key.equals(EToolBar.CUSTOM_3)){
                // With the default addCustomToolbarContributions this is null, so custom keys show
                // nothing unless a subclass overrides it.
                ToolItem item = addCustomToolbarContributions(key, toolBar);
                if(item != null){
                    getToolbarItemsMap().put(key, item);
                }
            }
            else if(key.equals(EToolBar.ADD_ITEM_WITH_TEXTFLD_MERCHANDISE) || key.equals(EToolBar.ADD_ITEM_WITH_TEXTFLD_SENDER_CONTACT)){
                // This separator later hosts the field; an ordinary button for the same command
                // follows it.
                ToolItem separator = toolkit.createToolbarSeparator(toolBar);
                
                Composite holderComposite = toolkit.createComposite(toolBar, SWT.NONE, 2, 0, 6, 2, 0, false, true);
                holderComposite.setBackground(toolBar.getBackground());
                
                toolkit.createLabel(holderComposite, String.format("%s:", Messages._LBL_DESCRIPTION_ABBR));
                m_addText = toolkit.createText(holderComposite, SWT.BORDER, true);
                m_addText.addKeyListener(new KeyAdapter(){
                                             @Override
                                             public void keyPressed(KeyEvent e){
                                                 if(e.character == SWT.CR){
                                                     // Enter runs the same command as the button and
                                                     // clears the field on success; the text is then
                                                     // selected and focused so the next entry can be
                                                     // typed at once.
                                                     handleTextToolbarAction(key.getCommandID(), null, m_addText, true);
                                                     m_addText.selectAll();
                                                     m_addText.setFocus();
                                                 }
                                             }
                                         });
                m_addText.pack();
                // The width is fixed at 180 pixels and the height comes from the packed size; the
                // holder takes the same size, so the hosting separator is 180 wide.
                m_addText.setSize(180, m_addText.getBounds().height);
                holderComposite.setSize(m_addText.getSize());
                
                //              The separator tool item hosts the composite with the 'text' control
                separator.setWidth(holderComposite.getBounds().width);
                separator.setControl(holderComposite);

                CommandToolbarItem toolBarItem = toolbarEnabledItemsMap.get(key);
                ToolItem item = toolkit.createToolItem(toolBar, toolBarItem.getLabel(), toolBarItem.getTooltip(), key.getExpeditImage());
                item.addSelectionListener(getTextToolbarButtonListener(key.getCommandID(), m_addText, true));
                getToolbarItemsMap().put(key, item);
            }
            else{
                CommandToolbarItem toolBarItem = toolbarEnabledItemsMap.get(key);
                ToolItem item = toolkit.createToolItem(toolBar, toolBarItem.getLabel(), toolBarItem.getTooltip(), key.getExpeditImage());
                // Plain buttons pass their item's own parameter map and no text.
                item.addSelectionListener(getToolbarButtonListener(key.getCommandID(), toolBarItem.getParamsMap()));
                getToolbarItemsMap().put(key, item);                
            }
        }

        // Right-hand column; the superclass builds its search controls inside it.
        Composite toolbarComposite = toolkit.createComposite(parent, SWT.NONE, 1, 0, 0, 3, 0, true, false);
        toolbarComposite.setBackground(parent.getBackground());
        
        super.createToolbarSearch(toolbarComposite);
    }
    
    /**
     * Hook for the custom keys; a returned item is recorded under customKey, and null records
     * nothing.
     */
    protected ToolItem addCustomToolbarContributions(EToolBar customKey, ToolBar toolBar){
        return null;
    }
    
    protected abstract void loadToolbarItems();
    
    @Override
    public final String getID(){
        // The simple class name serves as the view ID; it is sent as "viewID" with every toolbar
        // command, and final keeps subclasses from changing it.
        return getClass().getSimpleName();
    }
    
    @Override
    public Map<EToolBar, CommandToolbarItem> getToolbarEnabledItemsMap(){
        return m_toolbarEnabledItemsMap;
    }
    
    protected final SelectionListener getToolbarButtonListener(final String commandID, final Map<String, String> paramsMap){
        return new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e){
                handleTextToolbarAction(commandID, paramsMap, null, false);
            }
        };
    }
    
    protected final SelectionListener getTextToolbarButtonListener(final String commandID, final Text text, final boolean clearTextOnSuccess){
        return new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e){
                handleTextToolbarAction(commandID, null, text, clearTextOnSuccess);
            }
        };
    }
    
    /**
     * Parameters are merged in order: viewID, then the caller's map, which may override it, then
     * "text", which overrides any "text" in the map. For example, map {mode: a} and field "abc"
     * give {viewID: <simple class name>, mode: a, text: abc}.
     */
    private final void handleTextToolbarAction(String commandID, final Map<String, String> paramsMap, final Text text, final boolean clearTextOnSuccess){
        final Map<String, String> params = new HashMap<String, String>();

        params.put("viewID", getID());
        if(paramsMap != null){
            for(String key : paramsMap.keySet()){
                params.put(key, paramsMap.get(key));
            }
        }
        if(text != null){
            params.put("text", text.getText());
        }
        
        // The text is cleared only when the command reports success, a field was given and the
        // caller asked for clearing.
        final boolean success = new HandlerUtils().callParameterizedCommand(commandID, params, true);
        
        if(success && text != null && clearTextOnSuccess){
            text.setText("");
        }
    }
    
    public void setAddTextFieldContent(String text){
        // Before the toolbar has built a text field, this does nothing.
        if(m_addText != null){
            m_addText.setText(text);
        }
    }
    
    public String getAddTextFieldContent(){
        // Returns an empty string rather than null while no text field exists.
        if(m_addText == null){
            return "";
        }
        return m_addText.getText();
    }
    
    @Override
    public final Map<EToolBar, ToolItem> getToolbarItemsMap(){
        return m_toolbarItemsMap;
    }
}

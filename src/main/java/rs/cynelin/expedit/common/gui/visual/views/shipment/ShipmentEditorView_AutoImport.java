/*
 * Loads shipments from files in a watched auto-import folder into a shipment editor whose toolbar
 * offers only save, delete and print. On each user login the view caches the visible and enabled
 * services by code and schedules the folder watcher, which is constructed with this view; dispose
 * cancels the watcher. loadFileRecord waits until the file stops growing and parses it through
 * AutoImportShipment. It then loads the shipment as a dirty record, and isReady reports false
 * while a load runs or unsaved changes remain. getServicesToDisableByBillingOptionPolicy merges
 * the services a billing option disables with those the postal code does not allow locally.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.BillingOption;
import e10.Service;
import e10.Shipment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.autoimport.AutoImportFolderWatcher;
import rs.cynelin.expedit.common.gui.autoimport.AutoImportShipment;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.CommandToolbarItem;
import rs.cynelin.expedit.common.gui.visual.views.EToolBar;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.PostalCode;

public class ShipmentEditorView_AutoImport extends AbstractShipmentEditorView {

    public final static String ID = ShipmentEditorView_AutoImport.class.getSimpleName();
    
    
    /**
     * Set for the whole of loadFileRecord, including the wait for the file to stop growing;
     * isReady reads it.
     */
    private boolean m_loadingInProgress = false;
    
    /**
     * Rebuilt on every login; a later service whose code maps to the same EServiceCode replaces
     * the earlier entry.
     */
    private final Map<EServiceCode, Service> m_enabledServicesMap = new HashMap<EServiceCode, Service>();
    
    
    
    /**
     * Milliseconds between file-length checks, read once from the client configuration at
     * construction.
     */
    private final int m_checkFileCreationInterval;
    
    /**
     * Scheduled on each login and cancelled in dispose.
     */
    private final AutoImportFolderWatcher m_folderWatcher = new AutoImportFolderWatcher(this);
    
    private final int getCheckFileCreationInterval() {
        return m_checkFileCreationInterval;
    }
    
    
    public ShipmentEditorView_AutoImport() {
        setTabFolderTraversalEnabled(false);
                
        Map<EToolBar,CommandToolbarItem> toolbarItemsMap = getToolbarEnabledItemsMap();
        // Clearing the inherited map drops the default toolbar items, so only the entries put
        // below are enabled.
        toolbarItemsMap.clear();
        
        toolbarItemsMap.put(EToolBar.SAVE, new CommandToolbarItem(Messages._C_SAVE, Messages._C_SAVE_CHANGES));
        toolbarItemsMap.put(EToolBar.DELETE, new CommandToolbarItem(Messages._C_DELETE, Messages.ShipmentEditorView_DeleteShipment));
        toolbarItemsMap.put(EToolBar.SEPARATOR_1, null);
        toolbarItemsMap.put(EToolBar.PRINT, new CommandToolbarItem(Messages.ShipmentEditorView_Print, Messages.ShipmentEditorView_PrintShipment));
                    
        m_checkFileCreationInterval = AppConfiguration.getInstance().getClientAppConfiguration().getAutoImportCheckFileCreationIntervalMS();  
    }
    
    @Override
    protected void onUserLogin() {
        super.onUserLogin();
        
        // Cleared first so services from a previous session's login do not remain.
        m_enabledServicesMap.clear();
        for (Service service : SessionDataProvider.getInstance().getDataProvider().getServices()) {
            if (service.getVisible() && service.getEnabled()) {
                EServiceCode code = EServiceCode.getValueOfSafely(service.getCode());
                m_enabledServicesMap.put(code, service);
            }
        }
        // Scheduled only after the service map is filled for this session.
        m_folderWatcher.schedule();
    }

    @Override
    public void dispose() {
        m_folderWatcher.cancel();
        super.dispose();
    }

    /**
     * False before any login and for codes that were not both visible and enabled at the last
     * login.
     */
    public boolean isServiceEnabled(EServiceCode serviceCode) {
        if (m_enabledServicesMap.get(serviceCode) != null) {
            return true;
        }
        return false;
    }
    
    
    /**
     * A successful load marks the record dirty, so the view stays not ready until the dirty flag
     * is cleared again.
     */
    public boolean isReady() {
        
        if ( ! this.isDirty() && !m_loadingInProgress) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Returns true when the file yields a shipment; an invalid file leaves the editor not dirty
     * and returns false.
     */
    public boolean loadFileRecord(File file) {
        m_loadingInProgress = true;
        
        waitForFileCreation(file);
        
        Shipment shipment = toShipment(file);
        if (shipment != null) {
            loadRecord(shipment);
            setDirty(true);
            m_loadingInProgress = false;
            return true;
        }
        else {
            this.setDirty(false);
            m_loadingInProgress = false;
            return false;
        }
        
    }
    
    
    /**
     * Example with an interval of 500 ms: after the first sleep the length is 1000, after the
     * second 1500, so the loop continues; the third read is still 1500, not greater, so it stops
     * after 1.5 s. An empty or shrinking file ends the wait; an interrupt is logged and loading
     * continues.
     */
    private void waitForFileCreation(File file) {
        long prevLength = 0;
        try {
            Thread.sleep(getCheckFileCreationInterval());
            long newLength = file.length();
            while (prevLength < newLength) {
                prevLength = newLength;
                Thread.sleep(getCheckFileCreationInterval());
                newLength = file.length();
            }
        }
        catch (InterruptedException e) {
            AppUtils.getLogger().logException(e);    
        }    
    }
    
    /**
     * Null when AutoImportShipment rejects the file; this view is handed to the importer.
     */
    private final Shipment toShipment(File file) {        
        AutoImportShipment autoImport = new AutoImportShipment(file, this);
        if ( !autoImport.isFileValid()) {
            return null;
        }
        return autoImport.createShipment();
      
    }
    
    
    /**
     * Determines beforehand which services must be disabled due to the rules 
     * of the currently selected Billing Option  
     */
    public final List<EServiceCode> getServicesToDisableByBillingOptionPolicy(EBillingOption selectedBillBaseType, PostalCode postalCode) {
        
        // Filled from every enabled billing option whose code equals the selected enum's name.
        List<EServiceCode> codes = new ArrayList<EServiceCode>();
        
        List<BillingOption> billingOptions = SessionDataProvider.getInstance().getDataProvider().getBillingOptions(false);
        for (BillingOption type : billingOptions) {
            
            if (type.getEnabled() && type.getCode().equals(selectedBillBaseType.name())) {
                
                String[] disablesServicesArray = type.getDisablesServicesArray();
                if (disablesServicesArray != null) {
                    for (String codeText : disablesServicesArray) {
                        EServiceCode code = EServiceCode.getValueOfSafely(codeText);
                        // Duplicates are skipped among the billing option's own codes.
                        if ( !codes.contains(code)) {
                            codes.add(code);
                        }
                    }
                }
                
                if (postalCode == null) {
                    // Without a postal code the method returns after the first matching option, so
                    // no later option is consulted.
                    return codes;
                }
                
                // Each code the postal code does not enable locally is appended without a
                // duplicate check, so a code may appear twice.
                for (EServiceCode serviceCode : EServiceCode.values()) {
                    if ( !postalCode.isLocalServiceEnabled(serviceCode)) {
                        codes.add(serviceCode);
                    }
                }
            }
        }
        
        // Empty when no enabled billing option matches the selection.
        return codes;
    }


}

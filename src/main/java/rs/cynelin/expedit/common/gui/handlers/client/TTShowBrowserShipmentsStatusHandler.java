/*
 * Opens the tracking web page for the first selected shipment that is valid, expedited and has a
 * valid tracking code. The page is loaded into TTStatusFastView, which gets the focus. Only one
 * shipment is shown, however many are selected, and a warning appears when none qualifies. Like
 * the other tracking handlers, it needs an internet connection first and clears the selection
 * afterwards.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.AbstractRecordType;
import e10.Shipment;

import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.gui.visual.views.ttFast.TTStatusFastView;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.TrackingCode;
import rs.cynelin.expedit.datamodel.utils.ShipmentUtils;

public class TTShowBrowserShipmentsStatusHandler extends AbstractSelectionListRecordsHandler
{
  public static final String ID = TTShowBrowserShipmentsStatusHandler.class.getSimpleName();
  
  
  @Override
  protected String getID()
  {
    return ID;
  }

  @Override
  protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, List<? extends AbstractRecordType> recordsList)
  {
    // Without an internet connection a warning is shown and false is returned, so no view is
    // opened.
    if(!((ProxySettings.getInstance()).hasInternetConnection())) {
      GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTCheckShipmentsStatusHandler_0); return false;
    }
    
    return true;
  }

  @Override
  protected void viewerPostProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view)
  {
    view.deselectAll();
  }

  @Override
  protected DBResponse executeCommand(AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, List<? extends AbstractRecordType> records)
  {       
    try
    {
      Shipment s;
      boolean found = false;
      TrackingCode barcode;
      
      for(AbstractRecordType r : records)
      {
        s = (Shipment)r;        
        
        // Invalidated and non-expedited shipments are skipped.
        if(s.getInvalidated()) continue;
                
        if(!s.getExpedited())  continue;        
        
        barcode = ShipmentUtils.getFirstTrackingCode(s);
        
        // A shipment without a tracking code, or with an invalid one, is passed over in favour of
        // the next selected shipment.
        if((barcode != null) && (barcode.isValid()))
        {
          // Assumes the workbench has an active window with an active page.
          IWorkbenchPage                   activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
          // showView opens or brings forward the view. If it cannot be created, the
          // PartInitException is caught and logged below.
          TTStatusFastView                 view       = (TTStatusFastView)activePage.showView(TTStatusFastView.ID);
          
          view.loadTrackingPage(barcode.getCenter(), barcode.getParcelNumberAsString());
          
          view.setFocus();
          
          found = true;
          
          // Stops at the first match, so later selected shipments are never shown.
          break;
        }                  
      }
      
      if(!found)
      {
        GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, Messages.TTShowBrowserShipmentsStatusHandler_0);
      }
      
    }
    catch (PartInitException e1) { AppUtils.getLogger().logException(e1); }
    
    // OK is returned whether or not a page was shown.
    return DBResponse.OK();
  }  
}

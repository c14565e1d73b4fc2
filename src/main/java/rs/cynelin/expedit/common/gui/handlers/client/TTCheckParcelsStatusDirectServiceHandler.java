/*
 * Checks the track-and-trace status of the shipments behind the selected parcels. It looks up each
 * parcel's parent shipment and keeps valid, expedited shipments that are not yet in DELY status,
 * with no duplicates. It then fetches tracking data for each one through TrackAndTraceFeed inside
 * a cancellable progress dialog. The statuses are saved with one updateTTStatus call at the end.
 * The pre-action refuses to start without an internet connection, and the post-action clears the
 * selection.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.AbstractRecordType;
import e10.Packet;
import e10.Shipment;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.trackandtrace.TrackAndTraceFeed;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ETTShipmentStatusCode;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

public class TTCheckParcelsStatusDirectServiceHandler extends AbstractSelectionListRecordsHandler
{
  public static final String ID = TTCheckParcelsStatusDirectServiceHandler.class.getSimpleName();
  
  
  @Override
  protected String getID()
  {
    return ID;
  }

  @Override
  protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, List<? extends AbstractRecordType> recordsList)
  {
    // Without an internet connection a warning is shown and false is returned to the base handler,
    // so no tracking requests are attempted.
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
    ProgressMonitorDialog dialog = null;
    IProgressMonitor      monitor = null;      
    
    try 
    { 
      final List<Shipment>       shipments = new ArrayList<Shipment>();            
      Shipment s;
      Packet p;
      
      for(AbstractRecordType r : records)
      {
        // Every record is assumed to be a Packet and the handler a DBHandlerShipment; any other
        // type fails the cast and is only logged by the catch below.
        p = (Packet)r;
        
        s = ((DBHandlerShipment)dbHandler).getSearchParcelParentShipment(p);
        
        // A parcel with no parent shipment, or one whose shipment is invalidated or not expedited,
        // adds nothing.
        if( (s != null) && 
            (!s.getInvalidated()) &&
            ( s.getExpedited()))
        {
          ETTShipmentStatusCode code = ETTShipmentStatusCode.toCode(s.getTtStatusCode());
          
          // The contains check removes duplicates: three selected parcels of one shipment give one
          // entry and one feed call.
          if( (!ETTShipmentStatusCode.DELY.equals(code)) && 
               (!shipments.contains(s)))
          {
            shipments.add(s);
          }
        }
      }
      
      // If no shipment qualified, a warning naming the DELY description is shown and the method
      // returns without opening the dialog.
      if(shipments.size() == 0)
      {
        GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, 
                                     String.format(Messages.TTCheckShipmentsStatusHandler_2, ETTShipmentStatusCode.DELY.getDescription()));
        return DBResponse.OK();
      }
      
      dialog = new ProgressMonitorDialog(null);
      // The first true forks the runnable off the UI thread and the second makes the dialog
      // cancellable.
      dialog.run(true, true, new IRunnableWithProgress() 
      {
        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
        {
          // More than five shipments gives a determinate bar with one unit per shipment, so 8
          // shipments give a total of 8; five or fewer show an indeterminate bar.
          monitor.beginTask(Messages.ProfilesView_44, (shipments.size() > 5) ? (shipments.size()) : (IProgressMonitor.UNKNOWN));
          
          for(Shipment s : shipments)
          {
            // After a cancel, the remaining shipments are not fetched, but worked is still
            // reported for them.
            if(!monitor.isCanceled())
            {
              new TrackAndTraceFeed().feedShipmentTTInfo(s);
            }
            
            monitor.worked(1);
          }

          // A cancelled run makes no updateTTStatus call for any of the shipments in the list.
          if(!monitor.isCanceled())
          {
            ((DBHandlerShipment)dbHandler).updateTTStatus(shipments);
          }
        }
      });
    }
    catch (Exception ex) { AppUtils.getLogger().logException(ex); }
    finally 
    { 
      if(monitor != null) monitor.done(); 
      if(dialog  != null) dialog.close();
    }
    
    // Exceptions are logged only, so the caller gets OK on every path.
    return DBResponse.OK();
  }
}

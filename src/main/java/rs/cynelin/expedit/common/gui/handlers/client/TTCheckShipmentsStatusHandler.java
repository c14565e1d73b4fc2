/*
 * Refreshes the track-and-trace status of the selected shipments through the server. Each valid,
 * expedited shipment not yet in DELY status is mapped from its UID to the tracking code of its
 * first non-invalidated packet. Inside a cancellable progress dialog, these pairs go out in
 * batches of five as TTEDSREQ requests. Each reply line of the form uid;status;date;weight updates
 * the matching selected shipment, and every batch is saved with updateTTStatus. A rejected batch
 * shows the server's messages and stops the batches that follow.
 */
package rs.cynelin.expedit.common.gui.handlers.client;

import e10.AbstractRecordType;
import e10.Packet;
import e10.ServerMessage;
import e10.Shipment;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.dateTime.DateTimeUtils;
import rs.cynelin.expedit.common.gui.handlers.common.AbstractSelectionListRecordsHandler;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.views.IExpeditRecordViewerSelectable;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.ETTShipmentStatusCode;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.dbhandler.AbstractRecordDBHandler;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class TTCheckShipmentsStatusHandler extends AbstractSelectionListRecordsHandler
{
  public static final String ID = TTCheckShipmentsStatusHandler.class.getSimpleName();
  
  
  @Override
  protected String getID()
  {
    return ID;
  }

  /**
   * Without an internet connection a warning is shown and false is returned to the base handler,
   * so no request is sent.
   */
  @Override
  protected boolean viewerPreProcessAction(IExpeditRecordViewerSelectable<? extends AbstractRecordType> view, List<? extends AbstractRecordType> recordsList)
  {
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
  protected DBResponse executeCommand(final AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, 
                                      final List<? extends AbstractRecordType>                    records)
  {  
    ProgressMonitorDialog                      dialog = null;
    IProgressMonitor                           monitor = null;
   
    // LinkedHashMap keeps the selection order, so batches are cut in that order.
    final Map<Integer, String> map = new LinkedHashMap<Integer, String>();
    
    try
    {
      for(AbstractRecordType r : records)
      {
        Shipment s = (Shipment)r;
        
        if( (!s.getInvalidated()) &&
            ( s.getExpedited()))
        {
          ETTShipmentStatusCode code = ETTShipmentStatusCode.toCode(s.getTtStatusCode());
          
          if(!ETTShipmentStatusCode.DELY.equals(code))
          {
            // Shipments whose packets give no tracking code are dropped without a message.
            String barcode = getValidBarcode(s);
            
            if(barcode != null)
            {
              map.put(s.getUID(), barcode);
            }
          }
        }
      }   
      
      if(map.size() == 0)
      {
        GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, 
                                     String.format(Messages.TTCheckShipmentsStatusHandler_2, ETTShipmentStatusCode.DELY.getDescription()));
        return DBResponse.OK();
      }
      
      dialog = new ProgressMonitorDialog(null);
      dialog.run(true, true, new IRunnableWithProgress() 
      {
        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
        {
          // More than five entries gives a determinate bar sized to the entry count, advanced five
          // units per full batch; otherwise the bar is indeterminate.
          monitor.beginTask(Messages.ProfilesView_44, (map.size() > 5) ? (map.size()) : (IProgressMonitor.UNKNOWN));
          
          // Shipments are sent to the service in batches of five
          Map<Integer, String> mapPart = new TreeMap<Integer, String>();

          // Counts the entries in the current batch, from 0 up to 5.
          int i = 0;

          for(Integer uid : map.keySet())
          {
            mapPart.put(uid, map.get(uid));

            // With 12 entries, batches of 5 and 5 are sent here and the last 2 are sent after the
            // loop. The TreeMap orders each batch by UID.
            if((++i) == 5)
            {
              // A failed batch returns at once, so no later batch is sent. After a cancel, batches
              // are still cut but no longer sent.
              if((!monitor.isCanceled()) && (!runTTService(dbHandler, records, mapPart, monitor)))
              {
                return;
              }                            

              monitor.worked(5);

              i = 0;
              // The batch map is reused, which works because runTTService has finished with it
              // before it is cleared.
              mapPart.clear();
            }
          }

          if(mapPart.size() > 0)
          {
            if((!monitor.isCanceled()) && (!runTTService(dbHandler, records, mapPart, monitor)))
            {
              return;
            }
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
    
    return DBResponse.OK();
  }
    
  /**
   * Sends one batch and applies the reply to the selected shipments. It returns true only when the
   * server answered OK, and false for a null or empty batch or a rejected request.
   */
  private boolean runTTService(final AbstractRecordDBHandler<? extends AbstractRecordType> dbHandler, 
                               final List<? extends AbstractRecordType>                    records, 
                                     Map<Integer, String>                                  map,
                               final IProgressMonitor                                      monitor)
  {
    if((map != null) && (map.size() > 0))
    {
      ServerMessage serverMessage = DataTypesFactory.createServerMessage(ECommunicationActionCode.TTEDSREQ);            
      
      for(Integer uid : map.keySet())
      {
        StringBuffer sb = new StringBuffer(); 
        
        // Each request line is the UID and the tracking code joined by a semicolon, for example
        // 42;<tracking code>.
        sb.append(uid).append(';').append(map.get(uid));
        
        serverMessage.addMessage(sb.toString());
      }
      
      String          request  = CommunicationDataManager.prepareRequest(ECommunicationActionCode.TTEDSREQ, serverMessage);
      AbstractRecordType response = CommunicationUtils.manageRequest(request, null, monitor);
      
      if(CommunicationUtils.isResponseOK(response))
      {
        ServerMessage serverResponse = (ServerMessage)response;                
        List<Shipment> shipments = new ArrayList<Shipment>();
        List<String>   list;
        Date           date;
        int            UID;
        String         statusDescription;
        double         weight;
        Shipment       s;
        ETTShipmentStatusCode code;
        
        for(String message : serverResponse.getMessageArray())
        {
          list = StringUtils.splitAsList(message, ";", false, true);
          
          // Reply lines that do not split into exactly four fields are ignored without a log
          // entry.
          if(list.size() == 4)
          {
            try
            {              
              // A blank date becomes null and is logged as a warning below. A date that fails to
              // parse throws into the per-line catch, so only that line is lost.
              date = (list.get(2).trim().length() == 0) ? (null) : (DateTimeUtils.DATE_FORMAT_INTERNAL.parse(list.get(2).trim()));
              
              if(date != null)
              {
                UID               = Integer.parseInt(list.get(0));
                statusDescription = list.get(1);
                weight            = CommonUtils.parseDouble(list.get(3));
                
                // A linear search matches the reply UID to a selected shipment; UIDs that are not
                // in the selection are ignored.
                for(AbstractRecordType r : records)
                {
                  s = (Shipment)r;

                  if(s.getUID() == UID)
                  {
                    // The server sends a status description rather than a code name, so it is
                    // matched to an enum constant by description.
                    code = toCode(statusDescription);
                    
                    // An unrecognised description stores an empty status code.
                    s.setTtStatusCode(((code == null) ? ("") : (code.name())));
                    
                    // For DELY, the reply date becomes the delivery date. The reported weight is
                    // stored unless the workspace is configured for ECustomer.B2C_PARTNER_SERBIA,
                    // in which case the shipment's own total weight is stored instead.
                    if(ETTShipmentStatusCode.DELY.equals(code))
                    {                      
                      s.setTtDelyDate(SQLUtils.createCalendar(date.getTime()));
                      
                      if(WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA))
                      {
                        s.setTtWeight(s.getTotalWeight());
                      }
                      else
                      {
                        s.setTtWeight(weight);
                      }
                    }                    
                                        
                    // DEPO fills the same delivery date and weight fields in the same way. Other
                    // codes change only the status code.
                    if(ETTShipmentStatusCode.DEPO.equals(code))
                    {                      
                      s.setTtDelyDate(SQLUtils.createCalendar(date.getTime()));
                      
                      if(WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA))
                      {
                        s.setTtWeight(s.getTotalWeight());
                      }
                      else
                      {
                        s.setTtWeight(weight);
                      }
                    }                    
                    
                    shipments.add(s);
                    
                    break;
                  }
                }
              }
              else
              {
                AppUtils.getLogger().logWarning("[TTChSS01] Date not provided in TT response: " + message, true);
              }
            }
            catch(Exception ex) { AppUtils.getLogger().logException(ex); }
          }
        }
        
        ((DBHandlerShipment)dbHandler).updateTTStatus(shipments);                
        
        // True is returned even when some lines were skipped, once updateTTStatus has run with
        // whatever shipments matched, which may be none.
        return true;
      }
      else
      {
        // For a rejected request, the non-blank server messages are joined one per line into a
        // single warning.
        if(response instanceof ServerMessage)
        {                
          ServerMessage serverResponse = (ServerMessage)response;                
          StringBuffer  sb             = new StringBuffer();
          
          for(String msg : serverResponse.getMessageArray())
          {
            if((msg != null) && (msg.trim().length() > 0)) sb.append(msg).append('\n');
          }
          
          GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, sb.toString());          
        }

        return false;
      }
    }
    else return false;    
  }
  
  /**
   * Returns the complete tracking code of the first non-invalidated packet, or null when the
   * shipment has no packets or all of them are invalidated.
   */
  private String getValidBarcode(final Shipment s)
  {
    final Packet[] packets = s.getPacketsArray();
    
    if((packets != null) && (packets.length != 0))
    {
      for(Packet p : packets)
      {
        if(!p.getInvalidated()) return p.getTrackingCodeComplete();
      }
      
      return null;
    }
    else return null;
  }
  
  /**
   * Compares ASCII-converted forms case-insensitively against each constant's description, and the
   * first match wins. A null input or no match gives null.
   */
  private ETTShipmentStatusCode toCode(final String string)
  {
    if(string == null) return null;
        
    String asciiString = StringUtils.unicodeToAscii(string, true, true), asciiCode;
        
    for(ETTShipmentStatusCode code : ETTShipmentStatusCode.values())
    {
      asciiCode = StringUtils.unicodeToAscii(code.getDescription(), true, true);
      
      if(asciiCode.equalsIgnoreCase(asciiString)) return code;
    }
    
    return null;
  }
}

package rs.cynelin.expedit.common.gui.trackandtrace;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains parcel status information
  */
public class ParcelStatus 
{
  /**
   * Date and Time child texts are joined with one space to fit this pattern, so they must come as
   * "yyyy-MM-dd" and "HH:mm:ss" respectively.
   */
  private static final DateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  /**
   * -1 stays when no ParcelNumber child is read.
   */
  private int m_trackingCodeBase = -1;
  private Date m_dateTime = new Date();
  private String m_statusDescription = "";
  private int m_statusCode = -1;
  private String m_center = "";
  private String m_remark = "";
  
  /**
   * Deserializes parcel status data
   * @param node Parcel status xml node
   * @return Parcel status
   */
  public static ParcelStatus toParcelStatus(Node node)
  {
    // Any failure, such as a non-numeric parcel number or status code or an unparseable date,
    // returns null rather than a partial status.
    try
    {
      ParcelStatus ps = new ParcelStatus();
      NodeList items = node.getChildNodes();
      String date = null;
      String time = null;
      
      for(int i=0; i<items.getLength(); i++)
      {
        Node entry = items.item(i); 
        if (entry.getNodeName().equalsIgnoreCase("ParcelNumber"))
        {
          // Only the text after the last hyphen is kept, so "A-B-123" gives 123; text without a
          // hyphen is parsed whole.
          String[] strings = entry.getTextContent().split("-");
          if (strings.length > 0)
          {
            ps.setTrackingCodeBase(Integer.parseInt(strings[strings.length-1]));
          }
          continue;
        }
        if (entry.getNodeName().equalsIgnoreCase("Date"))
        {
          date = entry.getTextContent();
          continue;
        }
        if (entry.getNodeName().equalsIgnoreCase("Time"))
        {
          time = entry.getTextContent();
          continue;
        }
        if (entry.getNodeName().equalsIgnoreCase("Status"))
        {
          ps.setStatusDescription(entry.getTextContent());
          continue;
        }
        // The status code is read from StatusCodeX, not StatusCode; other child names are ignored.
        if (entry.getNodeName().equalsIgnoreCase("StatusCodeX"))
        {
          ps.setStatusCode(Integer.parseInt(entry.getTextContent()));
          continue;
        }
        if (entry.getNodeName().equalsIgnoreCase("Center"))
        {
          ps.setCenter(entry.getTextContent());
          continue;
        }
        if (entry.getNodeName().equalsIgnoreCase("Remark"))
        {
          ps.setRemark(entry.getTextContent());
          continue;
        }
      }
      
      // A timestamp is set only when both Date and Time are present; otherwise it is the epoch, 0
      // ms.
      if(date!=null && time!=null)
      {
    	  // The existing Date instance is changed in place, so a Date passed to setDateTime
    	  // earlier changes too.
    	  ps.getDateTime().setTime(
    			  DATETIME_FORMAT.parse(
    					  new StringBuilder(date).append(' ').append(time).toString()).getTime()); 
      }
      else
      {
    	  ps.getDateTime().setTime(0L);
      }
      
      return ps;
    }
    catch(Exception ex)
    {
      // Nothing is logged here; callers only see null.
      return null;
    }  
  }
  
  /**
   * Sets tracking code base
   * @param trackingCodeBase Tracking code base value
   */
  public void setTrackingCodeBase(int trackingCodeBase)
  {
    m_trackingCodeBase = trackingCodeBase;
  }
  
  /**
   * @return Parcel tracking code base
   */
  public int getTrackingCodeBase()
  {
    return m_trackingCodeBase;
  }

  /**
   * Sets related time stamp
   * @param dateTime Time stamp
   */
  public void setDateTime(Date dateTime)
  {
    m_dateTime = dateTime;
  }
  
  /**
   * @return Time stamp
   */
  public Date getDateTime()
  {
    return m_dateTime;
  }
  
  /**
   * Sets status description
   * @param statusDescription Status description
   */
  public void setStatusDescription(String statusDescription)
  {
    m_statusDescription = statusDescription;
  }
  
  /**
   * @return Status description
   */
  public String getStatusDescription()
  {
    return m_statusDescription;
  }
  
  /**
   * Sets status code
   * @param statusCode Status code
   */
  public void setStatusCode(int statusCode)
  {
    m_statusCode = statusCode;
  }
  
  /**
   * @return Status code
   */
  public int getStatusCode()
  {
    return m_statusCode;
  }
  
  /**
   * Sets related center code
   * @param center Center code
   */
  public void setCenter(String center)
  {
    m_center = center;
  }
  
  /**
   * @return Related center code
   */
  public String getCenter()
  {
    return m_center;
  }  
  
  /**
   * Sets remark
   * @param remark Remark
   */
  public void setRemark(String remark)
  {
    m_remark = remark;
  }
  
  /**
   * @return Remark
   */
  public String getRemark()
  {
    return m_remark;
  }
}

/*
 * Turns a shipment status XML reply into a ShipmentStatus with tracking code base, receiver name,
 * status description, status code and weight. toShipmentStatus parses the string into a DOM that
 * refuses DOCTYPE declarations, reads each value through readText and stores it through the
 * setters. Any failure except an unreadable weight is logged together with the raw XML, and the
 * method returns null.
 */
package rs.cynelin.expedit.common.gui.trackandtrace;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import rs.cynelin.expedit.common.AppUtils;

/**
 * Contains shipment status information
 */
public class ShipmentStatus
{
  /**
   * Stays -1 when ShipmentNumber holds only hyphens, because splitting that text gives an empty
   * array.
   */
  private int m_trackingCodeBase = -1;
  private String m_nameOfReceiver = "";
  private String m_statusDescription = "";
  private int m_statusCode = -1;
  private double m_weight = 0;

  /**
   * Deserializes shipment status data
   * @param xmlString Shipment status xml
   * @return Shipment status
   */
  public static ShipmentStatus toShipmentStatus(String xmlString)
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Reject DOCTYPE declarations to prevent external entity resolution
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      InputSource source = new InputSource(new StringReader(xmlString));
      Document document = builder.parse(source);
      
      ShipmentStatus ps = new ShipmentStatus();

      // Keeps the part after the last hyphen, so "12-345-6789" gives 6789. A missing element reads
      // as "", which splits to one empty string; parseInt then throws, and the whole call returns
      // null.
      String[] strings = ps.readText(document, "ShipmentNumber").split("-");
      if (strings.length > 0)
      {
        ps.setTrackingCodeBase(Integer.parseInt(strings[strings.length-1]));
      }
      
      ps.setStatusDescription(ps.readText(document, "Status"));
      // A missing or non-numeric StatusCode throws here, so the result is null.
      ps.setStatusCode(Integer.parseInt(ps.readText(document,"StatusCode")));
      ps.setNameOfReceiver(ps.readText(document,"NameOfReceiver"));
      
      // Weight is optional: a missing or malformed value is ignored, and the weight stays 0.
      try {
          double weight = Double.parseDouble(ps.readText(document,"Weight"));
          ps.setWeight(weight);
      } catch (NumberFormatException ex) {
      }

      return ps;
    }
    catch(Exception ex)
    {
      AppUtils.getLogger().logException(ex);
      AppUtils.getLogger().logError(xmlString, true);
      return null;
    }
  }

  /**
   * Returns the text of the first element with this tag anywhere in the document, or "" when there
   * is no such element.
   */
  private String readText(Document document, String nodeName)
  {
    NodeList items = document.getElementsByTagName(nodeName);
    if (items==null || items.getLength()<=0) return "";
    return items.item(0).getTextContent();
  }

  /**
   * Sets shipment tracking code base
   * @param trackingCodeBase Tracking code base
   */
  public void setTrackingCodeBase(int trackingCodeBase)
  {
    m_trackingCodeBase = trackingCodeBase;
  }

  public void setNameOfReceiver(String nameOfReceiver) {
      m_nameOfReceiver = nameOfReceiver;
  }

  public String getNameOfReceiver() {
    return m_nameOfReceiver;
  }

  /**
   * @return Shipment tracking code base
   */
  public int getTrackingCodeBase()
  {
    return m_trackingCodeBase;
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

  public void setWeight(double weight)
  {
      m_weight = weight;
  }

  /**
   * @return Weight
   */
  public double getWeight()
  {
    return m_weight;
  }
}

/*
 * Holds three mutable print switches: a forced demo watermark, off by default, and whether
 * delivery lists print the center and the date, both on by default. Each switch has a plain setter
 * and an isSet getter with no checks or side effects.
 */
package rs.cynelin.expedit.common.gui.print.fop;

/**
 * Configuration
 * 
 *
 */
public class FOConfiguration {

    private boolean m_forceDemoWatermark      = false;
    private boolean m_printDeliveryListCenter = true;
    private boolean m_printDeliveryListDate   = true;

    public void setForceDemoWatermark(boolean forceDemoWatermark) {
        m_forceDemoWatermark = forceDemoWatermark;
    }

    public boolean isSetForceDemoWatermark() {
        return m_forceDemoWatermark;
    }

    public void setPrintDeliveryListDate(boolean printDeliveryListDate) {
        m_printDeliveryListDate = printDeliveryListDate;
    }

    public boolean isSetPrintDeliveryListDate() {
        return m_printDeliveryListDate;
    }

    public void setPrintDeliveryListCenter(boolean printDeliveryListCenter) {
        m_printDeliveryListCenter = printDeliveryListCenter;
    }

    public boolean isSetPrintDeliveryListCenter() {
        return m_printDeliveryListCenter;
    }
}

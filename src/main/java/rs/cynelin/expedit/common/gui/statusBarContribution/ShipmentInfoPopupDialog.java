/*
 * A tool-style popup that shows the UID of a given shipment and that only toggle opens and closes.
 * Calls to close() are ignored, so the popup stays open until toggle is called again. toggle
 * stores the shipment before opening, so createDialogArea can build its label from it.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

import e10.Shipment;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class ShipmentInfoPopupDialog extends PopupDialog
{
    /**
     * Tracks whether the popup is open, because the overridden close() cannot be relied on to
     * close it.
     */
    private boolean m_isOpened = false;
    private Shipment m_shipment = null;
    
    public ShipmentInfoPopupDialog(String titleText, String infoText)
    {
        super(Display.getDefault().getActiveShell(),
              SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL,
              false,
              true,
              true,
              true,
              true,
              titleText,
              infoText
              );
    }

    /**
     * The shipment is stored even when closing, so the next open shows the last shipment passed
     * in.
     */
    public void toggle(Shipment shipment)
    {
        m_shipment = shipment;
        
        if (m_isOpened)
        {
            m_isOpened = false;
            
            super.close(); // this class's own close() does nothing
        }
        else
        {
            open();
        }
    }
    
    @Override
    public int open()
    {
        m_isOpened = true;
        return super.open();
    }
    
    /**
     * {@inheritDoc}
     * 
     * @return false
     */
    @Override
    public boolean close() {
        // Every close request is ignored, so only toggle, through the superclass close, actually
        // closes the popup.
        return false;
    }
    
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite)super.createDialogArea(parent);
        // Without a shipment the dialog area stays empty.
        if (m_shipment != null)
        {
            new Label(composite, SWT.NONE).setText("UID: " + m_shipment.getUID());
        }

        return composite;
    }
}

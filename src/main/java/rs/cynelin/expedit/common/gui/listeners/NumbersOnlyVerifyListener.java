package rs.cynelin.expedit.common.gui.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Verifier that enables numeric input from keyboard only
 * 
 */
public final class NumbersOnlyVerifyListener implements VerifyListener {

	private final char[] m_exceptionsAllowed;

    /**
     * Creates verifier instance which does not allow
     * any other characters than 0-9 from keyboard.
     */
    public NumbersOnlyVerifyListener() {
    	
    	this(null);
    }
    
    /**
     * Creates verifier instance which allows numbers and all characters
     * specified as parameter in exceptionsAllowed.
     * 
     * @param exceptionsAllowed - characters allowed from keyboard
     */
    public NumbersOnlyVerifyListener(final char[] exceptionsAllowed) {
    	
    	m_exceptionsAllowed = exceptionsAllowed;
    }
    
	public void verifyText(final VerifyEvent event) {

		// Rejected by default. Only the cases below accept the change.
		event.doit = false;

		final char myChar = event.character;

		// Character.isDigit also accepts non-ASCII Unicode digits, not just 0-9.
		if (Character.isDigit(myChar)) {
			event.doit = true;
			return;
		}
		
		// is the character on the exceptions allowed
		if (m_exceptionsAllowed != null && m_exceptionsAllowed.length > 0) {
			
			for (int i = 0; i < m_exceptionsAllowed.length; i++) {

				if (myChar == m_exceptionsAllowed[i]) {
					event.doit = true;
					return;
				}
			}
		}
		
		if (myChar == '\b') {
			event.doit = true;
			return;
		}

		if (myChar == SWT.DEL) {
			event.doit = true;
			return;
		}

		// SWT reports '\0' when the change is not a single keystroke, such as a paste or setText,
		// so such text is accepted without checking.
		if (myChar == '\0') {
			event.doit = true;
			return;
		}

	}
}

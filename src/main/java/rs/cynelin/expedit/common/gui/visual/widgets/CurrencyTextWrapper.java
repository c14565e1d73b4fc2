package rs.cynelin.expedit.common.gui.visual.widgets;

import java.awt.AWTException;
import java.awt.Robot;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.utils.CommonUtils;

/**
 * Wrapper which can be used on e.g. dialog or mask for entering currency values.
 * <p>
 * It can insert decimal separator.
 * 
 * @see Text
 */
public class CurrencyTextWrapper extends Composite {
	
	//
	// Local fields
	//
	
	private static final String CURRENCY_FIELD_FORMAT = "%.2f";
	private final Text m_textField;
	
	
	//
	// Methods
	//
	
	/**
	 * Constructs wrapper with default style for text field.
	 * 
	 * @param parent
	 *            parent composite
	 * @param dirtyTextListener
	 *            change listener of text field
	 * @param suffix
	 *            if not null, value will be used as label after Text
	 */
	@Deprecated
	public CurrencyTextWrapper(Composite parent, ModifyListener dirtyTextListener, String suffix) {
		this(parent, SWT.BORDER | SWT.RIGHT, dirtyTextListener, suffix);
	}
	
	/**
	 * Constructs wrappers with customized style for text field.
	 * 
	 * @param parent
	 *            parent composite
	 * @param style
	 *            style for text field
	 * @param dirtyTextListener
	 *            change listener of text field
	 * @param suffix
	 *            if not null, value will be used as label after Text
	 */
	@Deprecated
	public CurrencyTextWrapper(Composite parent, int style, ModifyListener dirtyTextListener, String suffix) {
		super(parent, SWT.NONE);
		
		// Set layout
		GridLayout layout = new GridLayout((suffix == null) ? 1 : 2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 0;
		setLayout(layout);
		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		
		// Create text field for currency
		m_textField = toolkit.createText(this, style, true);
		// Runs before the modify listener is attached, so the initial 0.00 does not mark the field
		// dirty.
		clear();
		if (dirtyTextListener != null) {
			m_textField.addModifyListener(dirtyTextListener);
		}
		
		// Add listeners
		m_textField.addKeyListener(m_valueKeyListener);
		m_textField.addFocusListener(m_valueFocusListener);
		
		// Add suffix label if required
		if (suffix != null) {
			toolkit.createLabel(this, suffix);
		}
	}
	
	/**
	 * Sets specific value to text field.
	 * 
	 * @param amount
	 *            value to set
	 */
	public void setValue(double amount) {
		m_textField.setText(String.format(CURRENCY_FIELD_FORMAT, amount));
	}
	
	/**
	 * Gets value from text field as double.
	 */
	public double getValue() {
		return CommonUtils.parseDouble(m_textField.getText());
	}
	
	/**
	 * Clears text field and sets 0.00 as value.
	 */
	public void clear() {
		m_textField.setText(String.format(CURRENCY_FIELD_FORMAT, 0.0d));
	}
	
	/**
	 * Listener for value field - forces user to enter only numbers and insert decimal separator
	 */
	private final KeyListener m_valueKeyListener = new KeyListener() {
		// Holds the last text that parsed, or the text before the key press. keyReleased restores
		// it when the new text fails to parse.
		private String m_value;
		// Blocks further key presses until the current key is released, so every keystroke is
		// validated before the next one is accepted.
		private boolean m_keyProcessed = true;
		
		@Override
		public void keyReleased(KeyEvent e) {
			String value = m_textField.getText();
			int pos = m_textField.getCaretPosition();
			// Empty text is accepted here; focusLost turns it into 0.00.
			if (value.length() > 0) {
				try {
					CommonUtils.parseDouble(value);
					m_value = value;
				} catch (NumberFormatException ex) {
					m_textField.setText(m_value);
					// Moves the caret back one place, to where it was before the rejected
					// character went in.
					m_textField.setSelection(pos - 1, pos - 1);				
				}
			}
			m_keyProcessed = true;
		}
		
		@Override
		public void keyPressed(KeyEvent e) {
			if (!m_keyProcessed) {
				e.doit = false;
				return;
			}
			
			m_keyProcessed = false;
			m_value = m_textField.getText();
			
			// Only digits, '.', the four navigation keys, Delete and Backspace pass through. Every
			// other key is blocked.
			if ((e.character != '.') && !Character.isDigit(e.character) &&
				(e.keyCode != SWT.ARROW_LEFT) && (e.keyCode != SWT.ARROW_RIGHT) && (e.keyCode != SWT.HOME) && (e.keyCode != SWT.END) &&
				(e.keyCode != SWT.DEL) && (e.keyCode != SWT.BS)) {
				
				// A comma is swallowed and replaced by a synthesized '.' key. The guard is reset
				// first so that key press is not blocked. If the Robot cannot be created, the
				// comma is simply dropped and the error is logged.
				if (e.character == ',') {
					e.doit = false;
					try {
						Robot robot = new Robot();
						robot.keyPress(java.awt.event.KeyEvent.VK_PERIOD);
						robot.keyRelease(java.awt.event.KeyEvent.VK_PERIOD);
						m_keyProcessed = true;
					} catch (AWTException ex) {
						AppUtils.getLogger().logException(ex);
					}
				} else {
					e.doit = false;
				}
			}
		}
	};
	
	/**
	 * Listener for value field - formats value to currency format or sets empty value to 0
	 */
	private final FocusListener m_valueFocusListener = new FocusListener() {
		@Override
		public void focusLost(FocusEvent e) {
			String value = m_textField.getText();
			if (value.length() > 0) {
				try {
					// Rewrites the value with two decimals on focus loss; text that does not parse
					// becomes 0.00.
					m_textField.setText(String.format(CURRENCY_FIELD_FORMAT, CommonUtils.parseDouble(value)));
				} catch (NumberFormatException ex) {
					CurrencyTextWrapper.this.clear();
				}
			} else {
				CurrencyTextWrapper.this.clear();
			}
		}
		
		@Override
		public void focusGained(FocusEvent e) {
			// Selecting all on focus lets typing replace the whole value.
			m_textField.selectAll();
		}
	};
}

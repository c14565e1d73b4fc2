/*
 * Composite holding a text field for whole numbers and an optional suffix label. The field takes
 * only digits and editing or navigation keys. If the text stops parsing as a long after a key, the
 * previous text is put back. getValue returns the parsed number, or 0 when the field is empty or
 * does not parse.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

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

import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;

public class IntegerTextWrapper extends Composite
{
	private static final long DEFAULT_VALUE = 0;
	private final Text m_textField;

	public IntegerTextWrapper(Composite parent, ModifyListener dirtyTextListener, String suffix, int maxLength)
	{
		this(parent, SWT.RIGHT | SWT.BORDER, dirtyTextListener, suffix, maxLength);
	}

	public IntegerTextWrapper(Composite parent, int style, ModifyListener dirtyTextListener, String suffix, int maxLength)
	{
		super(parent, SWT.NONE);
		
		// A second grid column is added only when a suffix label follows the field.
		GridLayout layout = new GridLayout(suffix == null ? 1 : 2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 0;
		setLayout(layout);
		setBackground(parent.getBackground());
		setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		FormToolkitHelper toolkit = new FormToolkitHelper(getDisplay());
		m_textField = toolkit.createText(this, style, true);
		// A maxLength of zero or less leaves the field without a length limit.
		if(maxLength > 0)
		{
			m_textField.setTextLimit(maxLength);
		}
		clear();
		if (dirtyTextListener != null)
		{
			m_textField.addModifyListener(dirtyTextListener);
		}
		m_textField.addKeyListener(m_valueKeyListener);
		m_textField.addFocusListener(m_valueFocusListener);

		if (suffix != null)
		{
			toolkit.createLabel(this, suffix);
		}
	}

	public void setValue(long value)
	{
		m_textField.setText(Long.toString(value));
	}

	public long getValue()
	{
		// Text that is empty or does not parse as a long, such as a number above Long.MAX_VALUE,
		// returns 0.
		String text = m_textField.getText().trim();
		if (text.length() > 0)
		{
			try
			{
				return Long.parseLong(text);
			}
			catch (NumberFormatException e)
			{
				return DEFAULT_VALUE;
			}
		}
		return DEFAULT_VALUE;
	}

	public String getValueAsString()
	{
		return m_textField.getText();
	}

	public void clear()
	{
		m_textField.setText("");
	}

	/**
	 * keyPressed saves the text before each key and blocks further presses until keyReleased runs,
	 * so repeats from a held key are dropped.
	 */
	private final KeyListener m_valueKeyListener = new KeyListener()
	{
		private String m_value;
		private boolean m_keyProcessed = true;
		

		@Override
		public void keyReleased(KeyEvent e)
		{
			String value = m_textField.getText().trim();
					
			int pos = m_textField.getCaretPosition();
			// An empty field is allowed and does not restore the saved text.
			if (value.length() > 0)
			{
				try
				{
					Long.parseLong(value);					
					m_value = value;
				}
				catch (NumberFormatException e1)
				{
					// If the text no longer parses, the saved text is restored and the caret moves
					// back one place. For example, typing one more digit after 9223372036854775807
					// overflows a long, so the digit is undone.
					m_textField.setText(m_value);
					m_textField.setSelection(pos - 1, pos - 1);
				}
			}
			m_keyProcessed = true;
		}

		@Override
		public void keyPressed(KeyEvent e)
		{
			if (!m_keyProcessed)
			{
				e.doit = false;
				return;
			}
			m_keyProcessed = false;
			
			m_value = m_textField.getText();
			// Only digits, left and right arrows, Home, End, Delete and Backspace are let through.
			// Any other key is cancelled.
			if (!Character.isDigit(e.character) && e.keyCode != SWT.ARROW_LEFT && e.keyCode != SWT.ARROW_RIGHT
							&& e.keyCode != SWT.HOME && e.keyCode != SWT.END && e.keyCode != SWT.DEL
							&& e.keyCode != SWT.BS)
			{
				e.doit = false;
				return;
			}
		}
	};

	private final FocusListener m_valueFocusListener = new FocusListener()
	{
		@Override
		public void focusLost(FocusEvent e)
		{
			String value = m_textField.getText();
			if (value.length() == 0)
			{
				clear();
			}			
		}

		@Override
		public void focusGained(FocusEvent e)
		{
			// Selecting all on focus means the first digit typed replaces the old value.
			m_textField.selectAll();
		}
	};
}

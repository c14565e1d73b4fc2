package rs.cynelin.expedit.common.gui.visual.widgets;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;

/**
 * Composite wrapper of Spinner class.
 */
public class SpinnerIntWrapper extends Composite
{
	/** Main spinner */
	private final Spinner 		m_spinner;

	/** Min value */
    private final int			m_minValue;

    /** Max value */
    private final int			m_maxValue;

    /**
     * Constructor
     * @param parent
     * @param minValue
     * @param maxValue
     * @param dirtyTextListener
     * @param prefix
     * @param suffix
     */
    public SpinnerIntWrapper(Composite parent, int minValue, int maxValue, ModifyListener dirtyTextListener, String prefix, String suffix)
    {
    	this(parent, minValue, maxValue, Arrays.asList(dirtyTextListener), prefix, suffix);
    }

    /**
     * Constructor
     * @param parent
     * @param minValue
     * @param maxValue
     * @param modifyListeners
     * @param prefix
     * @param suffix
     */
    public SpinnerIntWrapper(Composite parent, int minValue, int maxValue, List<ModifyListener> modifyListeners, String prefix, String suffix)
    {
    	// Default step is 1 and page step is 20.
    	this(parent, (SWT.BORDER | SWT.RIGHT), minValue, maxValue, 1, 20, modifyListeners, prefix, suffix);
    }

	/**
     * Constructor
     * @param parent
     * @param minValue
     * @param maxValue
     * @param incrementValue
     * @param pageIncrementValue
     * @param dirtyTextListener
     * @param prefix
     * @param suffix
     */
    public SpinnerIntWrapper(Composite parent, int minValue, int maxValue, int incrementValue, int pageIncrementValue, ModifyListener dirtyTextListener, String prefix, String suffix)
    {
    	this(parent, (SWT.BORDER | SWT.RIGHT), minValue, maxValue, incrementValue, pageIncrementValue, Arrays.asList(dirtyTextListener), prefix, suffix);
    }

	/**
     * Constructor
     * @param parent
     * @param minValue
     * @param maxValue
     * @param incrementValue
     * @param pageIncrementValue
     * @param modifyListeners
     * @param prefix
     * @param suffix
     */
    public SpinnerIntWrapper(Composite parent, int minValue, int maxValue, int incrementValue, int pageIncrementValue, List<ModifyListener> modifyListeners, String prefix, String suffix)
    {
    	this(parent, (SWT.BORDER | SWT.RIGHT), minValue, maxValue, incrementValue, pageIncrementValue, modifyListeners, prefix, suffix);
    }

    /**
     * Constructor
     * @param parent
     * @param style
     * @param minValue
     * @param maxValue
     * @param incrementValue
     * @param pageIncrementValue
     * @param modifyListeners
     * @param prefix
     * @param suffix
     */
    public SpinnerIntWrapper(Composite parent, int style, int minValue, int maxValue, int incrementValue,
    												int pageIncrementValue, List<ModifyListener> modifyListeners, String prefix, String suffix)
    {
        super(parent, SWT.NONE);

    	// Bounds are normalised: a reversed pair is swapped and negatives become 0, e.g. (10, -5)
    	// gives a range of 0 to 10.
    	int min = minValue;
		int max = maxValue;

		if (min > max) {
			int tmp = max;
			max = min;
			min = tmp;
		}

		if (min < 0) {
			min = 0;
		}

		if (max < 0) {
			max = 0;
		}

        m_minValue = min;
        m_maxValue = max;

        // One column for the spinner plus one for each non-null label, so the columns match the
        // children created below.
        final int numberOfColumns = (prefix != null && suffix != null ? 3 : (prefix == null && suffix == null ? 1 : 2));
    	final GridLayout layout = new GridLayout(numberOfColumns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 0;
        setLayout(layout);
        setBackground(parent.getBackground());

		setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		FormToolkitHelper toolkit = new FormToolkitHelper(this.getDisplay());		

		// GridLayout fills cells in creation order, so the prefix label must be created before the
		// spinner to sit on its left.
		if (prefix != null) {
        	toolkit.createLabel(this, prefix);
        }

        m_spinner = toolkit.createSpinner(this, true, min, max, min, incrementValue, pageIncrementValue, 0);

        // Runs before the caller's listeners are attached, so setting the initial value does not
        // notify them.
        clear();

        if (modifyListeners != null)
        {
        	for (ModifyListener modifyListener : modifyListeners) {
        		this.getSpinner().addModifyListener(modifyListener);
        	}
        }

        this.getSpinner().addFocusListener(m_valueFocusListener);

        // Created after the spinner so it lands in the last column, on the right.
        if (suffix != null) {
        	toolkit.createLabel(this, suffix);
        }
    }

    /**
     * Set value
     * @param amount
     */
    public void setValue(int amount)
    {
       // Values outside the range are clamped to the nearest bound instead of being rejected.
       if (amount < getMinValue())
        {
            this.getSpinner().setSelection(getMinValue());
        }
        else if (amount > getMaxValue())
        {
        	this.getSpinner().setSelection(getMaxValue());
        }
        else
        {
            this.getSpinner().setSelection(amount);
        }
    }

    /**
     * Get current value
     * @return int
     */
    public int getValue()
    {
        return (this.getSpinner().getSelection());
    }

    /**
     * Clear component
     */
    public void clear()
    {
        this.getSpinner().setSelection(getMinValue());
    }

    /**
     * Returns encapsulated spinner
     * @return Spinner
     */
	public Spinner getSpinner() {
		return m_spinner;
	}

	/**
	 * @return the m_minValue
	 */
	public int getMinValue() {
		return m_minValue;
	}

	/**
	 * @return the maxValue
	 */
	public int getMaxValue() {
		return m_maxValue;
	}

	/**
     * Spinner value focus listener
     */
    private final FocusListener m_valueFocusListener = new FocusListener() {

		public void focusLost(FocusEvent e) {
		}

		public void focusGained(FocusEvent e) {
		}
	};
}

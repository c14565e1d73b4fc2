/*
 * Lets the user edit a non-negative decimal with two-place precision by storing every bound and
 * selection of an SWT Spinner as whole hundredths, so 12.5 is kept as 1250 and getValue divides
 * back. The constructor normalises the bounds, builds the spinner and an optional suffix label,
 * and hooks a modify listener that runs checkValue on every text change. checkValue resets
 * unreadable or over-limit text and, when tooltips are on, shows a warning balloon. While that
 * balloon is visible, a key listener swallows key presses.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolTip;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.utils.CommonUtils;

/**
 * Composite wrapper of Spinner class.
 */
public class SpinnerDoubleWrapper extends Composite
{
	private final Spinner 		m_spinner;
	private final ToolTip		m_toolTip;

	/**
	 * Bounds in hundredths, as set by setMinMaxValue; both are at least zero and the minimum never
	 * exceeds the maximum.
	 */
	private int 				m_minValue = 0;
	private int 				m_maxValue = 0;
	private boolean				m_useTooltips = false;
	/**
	 * Warning text shown when input exceeds the maximum; setMinMaxValue rebuilds it each time the
	 * bounds change.
	 */
	private String				m_maxLimitText = null;

	/**
	 * Optional unit label; when non-null the layout gets a second column for it and the limit
	 * message ends with it.
	 */
	private String				m_suffix = null;

    public SpinnerDoubleWrapper(Composite parent, double minValue, double maxValue, ModifyListener dirtyTextListener, String suffix, boolean useTooltips)
    {
        this(parent, (SWT.BORDER | SWT.RIGHT), minValue, maxValue, dirtyTextListener, suffix, useTooltips);
    }

    public SpinnerDoubleWrapper(Composite parent, int style, double minValue, double maxValue, ModifyListener dirtyTextListener, String suffix, boolean useTooltips)
    {
    	this(parent, style, minValue, maxValue, dirtyTextListener, suffix, useTooltips, true);
    }

    public SpinnerDoubleWrapper(Composite parent, int style, double minValue, double maxValue, ModifyListener dirtyTextListener,
    								String suffix, boolean useTooltips, boolean grabExcessHorizontalSpace)
    {
        super(parent, SWT.NONE);

        // The tooltip flag and suffix are set first because setMinMaxValue reads m_suffix to build
        // the limit message.
        this.setUseTooltips(useTooltips);
        this.m_suffix = suffix;

		GridLayout layout = new GridLayout(m_suffix == null ? 1 : 2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 0;
        this.setLayout(layout);
        this.setBackground(parent.getBackground());

		setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

        // Must precede createSpinner, whose bounds and initial selection come from the fields this
        // fills.
        setMinMaxValue(minValue, maxValue);

		FormToolkitHelper toolkit = new FormToolkitHelper(this.getDisplay());		
        m_spinner = toolkit.createSpinner(this, grabExcessHorizontalSpace, getMinValue(), getMaxValue(), getMinValue(), 100, 2000, 2);

        // m_valueModifyListener is already non-null here because instance field initialisers run
        // before the constructor body.
        m_spinner.addModifyListener(m_valueModifyListener);
        m_spinner.addKeyListener(m_keyListener);

        // Runs while only the value listener is attached, so this reset to the minimum never
        // reaches dirtyTextListener.
        clear();

        if (dirtyTextListener != null) {
        	this.getSpinner().addModifyListener(dirtyTextListener);
        }

        if (m_suffix != null) {
        	toolkit.createLabel(this, m_suffix);
        }

        m_toolTip = new ToolTip(this.getShell(), SWT.ICON_WARNING | SWT.BALLOON);
        this.getToolTip().setText(Messages._WARNING);
    }

    @Override
	public void dispose() {
        // The balloon belongs to the shell rather than this composite, so super.dispose() would
        // not release it.
        m_toolTip.dispose();
    	super.dispose();
    }

	private final ModifyListener m_valueModifyListener = new ModifyListener() {
		public void modifyText(final ModifyEvent e) {
			checkValue();
		}
	};

    public void checkValue()
    {
    	// Parses the spinner text as a decimal in display units; a NaN result marks input that
    	// could not be read.
    	double value = CommonUtils.parseDoubleSafely(this.getSpinner().getText(), 0.0, Double.NaN);

    	if (Double.isNaN(value))
    	{
    		// The listener is detached around setSelection because setSelection fires a modify
    		// event that would re-enter checkValue.
    		this.getSpinner().removeModifyListener(m_valueModifyListener);
    		this.getSpinner().setSelection(getMinValue());
    		this.getSpinner().addModifyListener(m_valueModifyListener);

    		if (useTooltips())
			{
            	// Measures the text now in the spinner so the balloon appears at the end of the
            	// text, three pixels below its height.
            	final GC gc = new GC(this.getSpinner());
              	final Point pt = gc.textExtent(this.getSpinner().getText());
              	gc.dispose();

          		java.awt.Toolkit.getDefaultToolkit().beep();

				this.getToolTip().setMessage(String.format(Messages._LBL_INVALID_VALUE, this.getSpinner().getText()));
				this.getToolTip().setLocation(this.getSpinner().toDisplay(pt.x, pt.y + 3));
				this.getToolTip().setVisible(true);
			}

    		return;
    	}

        // Converts the stored hundredths back to display units so they can be compared with the
        // parsed value; for example, 1250 becomes 12.5.
        final double maxValue = ((double) getMaxValue()) / 100;

        if (value > maxValue)
        {
        	this.getSpinner().removeModifyListener(m_valueModifyListener);
        	this.getSpinner().setSelection(getMaxValue());
        	this.getSpinner().addModifyListener(m_valueModifyListener);

        	if (useTooltips())
        	{
        		final GC gc = new GC(this.getSpinner());
              	final Point pt = gc.textExtent(this.getSpinner().getText());
              	gc.dispose();

    			this.getToolTip().setMessage(getMaxLimitText());
    			this.getToolTip().setLocation(this.getSpinner().toDisplay(pt.x, pt.y + 3));
    			this.getToolTip().setVisible(true);

    			java.awt.Toolkit.getDefaultToolkit().beep();
        	}
        }
    }

    /**
     * Key listener
     */
    private final KeyListener m_keyListener = new KeyAdapter() {
    	public void keyPressed(final KeyEvent e)
    	{
    		// Blocks typing while the warning balloon is shown, so the reset value stays in place
    		// until the balloon is hidden.
    		if (useTooltips() && getToolTip().isVisible())
                e.doit = false;
        }
    };

	/**
	 * @return the toolTip
	 */
	private ToolTip getToolTip() {
		return m_toolTip;
	}

	/**
	 * @return the useTooltips
	 */
	private boolean useTooltips() {
		return m_useTooltips;
	}

	/**
	 * @param useTooltips the useTooltips to set
	 */
	public void setUseTooltips(boolean useTooltips) {
		this.m_useTooltips = useTooltips;
	}

    private Spinner getSpinner()
    {
        return m_spinner;
    }

    private int getMinValue()
    {
        return m_minValue;
    }

    private int getMaxValue()
    {
        return m_maxValue;
    }

    /**
     * Rounds both bounds to hundredths, swaps them when they come in reverse order and clamps them
     * to 0..Integer.MAX_VALUE. For example, (5, -2) gives 500 and -200, which are swapped to -200
     * and 500, and the minimum is then raised to 0. Only the stored bounds and message change, not
     * the limits the spinner was created with.
     */
    public void setMinMaxValue(double minValue, double maxValue)
    {
		long lmin = Math.round(minValue * 100);
		long lmax = Math.round(maxValue * 100);

		if (lmin > lmax) {
			long tmp = lmax;
			lmax = lmin;
			lmin = tmp;
		}

		if (lmin < 0) {
			lmin = 0;
		}

		if (lmax < 0) {
			lmax = 0;
		}

		// Clamping before the int cast keeps bounds above about 21.47 million from wrapping to
		// negative numbers.
		if (lmin > Integer.MAX_VALUE) {
			lmin = Integer.MAX_VALUE;
		}

		if (lmax > Integer.MAX_VALUE) {
			lmax = Integer.MAX_VALUE;
		}

		m_minValue = (int) lmin;
		m_maxValue = (int) lmax;

		if (m_suffix != null) {
			m_maxLimitText = String.format("%s %.2f %s", Messages._LBL_MAX_ALLOWED_VALUE_IS, getMaxValue() / 100d, m_suffix);
		} else {
			m_maxLimitText = String.format("%s %.2f", Messages._LBL_MAX_ALLOWED_VALUE_IS, getMaxValue() / 100d);
		}
    }

    public void setValue(double amount)
    {
		// Converts to hundredths with rounding and then clamps to the stored bounds; for example,
		// 3.456 becomes 346.
		int value = (int) Math.round((amount * 100));

        if (value < getMinValue())
        {
            this.getSpinner().setSelection(getMinValue());
        }
        else if (value > getMaxValue())
        {
        	this.getSpinner().setSelection(getMaxValue());
        }
        else
        {
            this.getSpinner().setSelection(value);
        }
    }

    public double getValue()
    {
        // For example, a selection of 346 returns 3.46.
        return (this.getSpinner().getSelection() / 100d);
    }

    public void clear()
    {
        // Resets to the lower bound, which is not necessarily zero.
        this.getSpinner().setSelection(getMinValue());
    }

	/**
	 * @return the maxLimitText
	 */
	private String getMaxLimitText() {
		return m_maxLimitText;
	}

}

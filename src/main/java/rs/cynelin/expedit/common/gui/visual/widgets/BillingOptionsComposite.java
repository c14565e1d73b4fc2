/*
 * A billing option picker: a combo of enabled billing bases and a two-decimal value spinner with a
 * unit suffix beside it. reload() fills the combo and selects the session's default option.
 * setValue() applies a stored type and value. updateInterface() brings the spinner's visibility,
 * range and suffix into line with the current type and notifies the bill-base listener.
 * m_currentBillBaseType and m_currentValue are the state that the getters return. Combo and
 * spinner selections update that state, and listeners are detached during programmatic changes so
 * loading does not look like a user edit.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.BillingOption;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.datamodel.types.EBillingOption;

public class BillingOptionsComposite extends Composite implements IExpeditReloadableComposite<BillingOption>
{
  /**
   * Items are added in m_entries order, so a combo index is also an index into m_entries.
   */
  private final Combo m_billTypeCombo;
  private final Spinner m_billValueField;
  
  private final Label m_labelSuffix;
  
  /**
   * Holds the enabled options from the last reload(), kept in step with the combo items.
   */
  private final List<EBillingOption> m_entries = new ArrayList<EBillingOption>();
  /**
   * Taken from the session data provider in reload(). setValue falls back to it when given
   * UNDEFINED.
   */
  private EBillingOption m_defaultBillingOption = EBillingOption.UNDEFINED;
  private EBillingOption m_currentBillBaseType = EBillingOption.UNDEFINED;
  /**
   * The value in real units. The spinner holds it multiplied by 100 for two decimals, e.g. 12.5 is
   * shown as 1250.
   */
  private double m_currentValue = 0.0d;
  
  private final ModifyListener m_dirtyTextListener;
  private final IBillBaseSelectionChangeListener m_billBaseSelectionChangeListener;

  public BillingOptionsComposite(final Composite parent, final ModifyListener dirtyTextListener, final IBillBaseSelectionChangeListener billBaseSelectionChangeListener)
  {
    this(parent, SWT.NONE, dirtyTextListener, billBaseSelectionChangeListener);
  }
  public BillingOptionsComposite(final Composite parent, final int style, final ModifyListener dirtyTextListener, final IBillBaseSelectionChangeListener billBaseSelectionChangeListener) {
        super(parent, style);

        m_dirtyTextListener = dirtyTextListener;
        m_billBaseSelectionChangeListener = billBaseSelectionChangeListener;

        final GridLayout layout = new GridLayout( 1, false );
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 2;
        this.setLayout( layout );
        this.setBackground( parent.getBackground() );
        this.setLayoutData( new GridData( GridData.FILL, SWT.TOP, true, false) );

        final FormToolkitHelper toolkit = new FormToolkitHelper( this.getDisplay() );

        // Combo edits mark the form dirty, and a selection updates the current billing base.
        m_billTypeCombo = toolkit.createCombo(this, true, true);
        m_billTypeCombo.addModifyListener(m_dirtyTextListener);
        m_billTypeCombo.addSelectionListener(m_selectionListenerCombo);
        
        // A two-column holder, so the suffix label sits to the right of the spinner.
        final Composite holderComposite = toolkit.createComposite(this, SWT.NONE, 2, 0, 0, 5, SWT.NONE, true, false);
        m_billValueField = toolkit.createSpinner(holderComposite, false, 0, 100000000, 0, 100, 5000, 2);
        m_billValueField.addModifyListener(m_dirtyTextListener);
        m_billValueField.addSelectionListener(m_selectionListenerSpinner);
        // Starts with UNDEFINED's suffix. updateInterface() replaces it for the chosen type.
        m_labelSuffix = toolkit.createLabel(holderComposite, EBillingOption.UNDEFINED.getSuffix());
  }

  /**
   * Returns false without focusing when the spinner is hidden, which happens for package and
   * palette count types.
   */
  public boolean setFocusOnValueField()
  {
    if ( m_billValueField.getVisible() )
      return m_billValueField.setFocus();
    return false;      
  }

  // ======================================
  // ## Event handling
  // ======================================

  /**
   * Handles changes of the selection of bill base type.
   */
  final private SelectionListener m_selectionListenerCombo = new SelectionAdapter()
  {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
          handleComboSelectionChange();
      }
  };

  /**
   * Handles changes of the value of the value of the selected bill base type.
   */
  final private SelectionListener m_selectionListenerSpinner = new SelectionAdapter()
  {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
          handleValueChange();
      }
  };

  // ======================================
  // ## Class Functionality
  // ======================================

  /**
   * Reacts on selection of another base type.
   */
  private void handleComboSelectionChange()
  {
      // Called on a user's choice, so the index points to one of m_entries' positions in combo
      // order.
      m_currentBillBaseType = m_entries.get(m_billTypeCombo.getSelectionIndex());
      updateInterface(true);
  }

  /**
   * Reacts on changes of the the value of the value of the
   * selected bill base type.
   */
  private void handleValueChange()
  {
      // Converts from hundredths, e.g. a selection of 1250 gives 12.5. Count-based types and
      // UNDEFINED store 0.
      int selection = m_billValueField.getSelection();
      switch ( m_currentBillBaseType  )
      {
        case UNDEFINED:
        case NUMBER_OF_PALETTES:
        case NUMBER_OF_PACKAGES:
            m_currentValue = 0.0d;
            break;
        case WEIGHT:
        case VALUE:
        case WEIGHT_PER_INSTANCE:
            m_currentValue = (selection / 100d);
            break;
      }
  }

  /**
   * Updates the ui. This method makes sure that the ui state
   * is the same as the internal state and changes the ui if necessary.
   *
   * @param interactive <code>true</code> if the change is caused a
   * interactive user interface change - as opposed to a loading of data.
   */
  private void updateInterface(final boolean interactive)
  {
      // The spinner's listeners are detached so the range and visibility changes below are not
      // reported as edits or fed back into handleValueChange().
      m_billValueField.removeModifyListener(m_dirtyTextListener);
      m_billValueField.removeSelectionListener(m_selectionListenerSpinner);
      // Shown by default and hidden again below for count-based types. UNDEFINED is not listed, so
      // it keeps the spinner visible with its current range.
      m_billValueField.setVisible(true);
      m_labelSuffix.setVisible(true);
      
      m_labelSuffix.setText(m_currentBillBaseType.getSuffix());

      switch (m_currentBillBaseType) {
          case WEIGHT:
      case WEIGHT_PER_INSTANCE:
      // setValues takes selection, minimum, maximum, digits, increment and page increment. This
      // gives 0 to 999999.00 in steps of 1.00 and pages of 10.00, e.g. 12.5 is set as 1250.
      m_billValueField.setValues((int)Math.round(m_currentValue * 100d), 0, 99999900, 2, 100, 1000);
      break;
    case NUMBER_OF_PALETTES:
      m_billValueField.setVisible(false);
      break;
    case VALUE:
            // Same range as weight, but the page step is 50.00.
            m_billValueField.setValues((int)Math.round(m_currentValue * 100d), 0, 99999900, 2, 100, 5000);
            break;
    case NUMBER_OF_PACKAGES:
            m_billValueField.setVisible(false);
            break;
        }
      // The suffix text may have changed length, so the controls are laid out and packed again.
      m_billTypeCombo.layout();
      m_labelSuffix.pack();
      m_billValueField.pack();
      m_billValueField.addSelectionListener(m_selectionListenerSpinner);
      m_billValueField.addModifyListener(m_dirtyTextListener);

      // Notify listener
      m_billBaseSelectionChangeListener.onBillBaseSelectionChange(m_currentBillBaseType, interactive);
  }

  @Override
  public void reload(final List<BillingOption> entries)
  {
    // Detached so rebuilding the items and setting the default text are not reported as user
    // edits.
    m_billTypeCombo.removeModifyListener(m_dirtyTextListener);
    m_billTypeCombo.removeSelectionListener(m_selectionListenerCombo);
    m_entries.clear();
    for ( final BillingOption type : entries )
    {
      // Disabled options are skipped, and each code is mapped through getValueOfSafely.
      if ( type.getEnabled() )
      {
        final EBillingOption billBaseType = EBillingOption.getValueOfSafely(type.getCode());
        m_entries.add(billBaseType);
      }
    }
    m_billTypeCombo.removeAll();
    for ( final EBillingOption type : m_entries )
    {
      m_billTypeCombo.add( type.getLabel());
    }
    
    m_defaultBillingOption = SessionDataProvider.getInstance().getDataProvider().getDefaultBillingOption();
    m_billTypeCombo.setText(m_defaultBillingOption.getLabel());
    // The current type becomes the session default, whether or not that default is among the
    // enabled entries.
    m_currentBillBaseType = m_defaultBillingOption;
    // The value is reset, so any earlier setValue() is overwritten by a reload.
    m_currentValue = 0.0d;
    
    updateInterface(false);
    
    m_billTypeCombo.addModifyListener(m_dirtyTextListener);
    m_billTypeCombo.addSelectionListener(m_selectionListenerCombo);
  }

  /**
   * Sets the shown value in the widget.
   *
   * @param type Selected billing option.
   * @param value Billing option value.
   */
  public void setValue(final EBillingOption type, final double value)
  {
       // UNDEFINED falls back to the default option with a zero value.
       if ( EBillingOption.UNDEFINED.equals(type) )
       {
               m_currentBillBaseType = m_defaultBillingOption;
               m_currentValue = 0.0d;
       }
       else
       {
               m_currentBillBaseType = type;
               m_currentValue = value;
       }
       
       // Before the first reload the combo has no items, so only the state fields change and the
       // controls are left alone.
       if ( m_billTypeCombo.getItemCount() == 0 )
         return;
      
       m_billTypeCombo.setText(m_currentBillBaseType.getLabel());
      
       // The incoming value is scaled to hundredths, e.g. 3.456 becomes 346.
       switch (m_currentBillBaseType) {
               case WEIGHT:
                       m_billValueField.setSelection((int)Math.round(value * 100d));
                       break;
               case VALUE:
                       m_billValueField.setSelection((int)Math.round(value * 100d));
                       break;
               case WEIGHT_PER_INSTANCE:
                       m_billValueField.setSelection((int)Math.round(value * 100d));
                       break;
       }
      
       // Not interactive, so the listener learns that the change came from loaded data.
       updateInterface(false);
  }

  public EBillingOption getBillComboType()
  {
    return m_currentBillBaseType;
  }
  
  public double getBillValue()
  {
    // Packages always report 0. Every other type returns the stored m_currentValue.
    if ( EBillingOption.NUMBER_OF_PACKAGES.equals(m_currentBillBaseType) )
    {
      return 0.0d;
    }
    return m_currentValue;
  }

}

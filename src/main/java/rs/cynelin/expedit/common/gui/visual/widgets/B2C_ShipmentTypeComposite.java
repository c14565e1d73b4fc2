/*
 * A two-column SWT panel for a shipment's B2C delivery details: a shipment type combo, a row of
 * width/height/depth spinners, a weight spinner and a special shipment type combo. The constructor
 * builds the controls, then calls initialize() to fill the combos and set which fields are
 * visible. Only after that does it attach the modify listener and the type-selection listener, so
 * the initial selection is not reported. Changing the shipment type runs onShipmentTypeChange(),
 * which shows either the dimension row or the special type combo. loadDataFromShipment and
 * loadDataToShipment copy values between a Shipment and the controls, but only when the workspace
 * is configured for the B2C partner customer.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import e10.Shipment;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.datamodel.types.EB2CShipmentType;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.b2cpartner.B2CSpecialShipmentType;
import rs.cynelin.expedit.exchange.b2cpartner.B2CSpecialShipmentTypeHandler;

public class B2C_ShipmentTypeComposite extends Composite {
     /**
      * May be null; addListeners and removeListeners check for this before touching the combos.
      */
     private ModifyListener             m_modifyListener  = null;

     private Label m_lblType;
     private Label m_lblDimensions;
     private Label                      m_lblWeight;
     private Label m_lblSpecType;

     private Composite                  m_dimensions;
     private final ComboViewer          m_shipmentTypeField;
     private final ComboViewer          m_specialShipmentTypeField;
     private SpinnerDoubleWrapper       m_dimWidth;
     private SpinnerDoubleWrapper       m_dimHeight;
     private SpinnerDoubleWrapper       m_dimDepth;
     private SpinnerDoubleWrapper       m_weightSpinner;

     public B2C_ShipmentTypeComposite(final Composite parent, final ModifyListener modifyListener) {
          super(parent, SWT.NONE);

          final FormToolkitHelper toolkit = new FormToolkitHelper(this.getDisplay());
          // Two columns, so each label is followed by its field in the same row.
          this.setLayout(toolkit.createGridLayout(2, false, 0, 0, 2, 3));
          this.setBackground(parent.getBackground());
          // Spans two columns of the parent's grid, so the whole panel takes one full row there.
          this.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));

          m_modifyListener = modifyListener;

          // draw labels
          m_lblType = this.createLabel(toolkit, this, Messages._SVCGROUPTITLE_TYPE_OF_SHIPMENT, false);
          m_shipmentTypeField = toolkit.createComboViewer(this, true, true);

          m_lblDimensions = this.createLabel(toolkit, this, Messages._LBL_DIMENSIONS_WidthHeightDepth, false);
          // The three dimension spinners share this three-column composite, so
          // onShipmentTypeChange can hide them with a single visibility call.
          this.m_dimensions = toolkit.createComposite(this, SWT.NONE, 3, 0, 0, 2, SWT.NONE, true, false);
          // Dimensions range from 0.1 to 500.0. Only the depth spinner gets a suffix, so the row
          // reads as width, height and depth followed by "m".
          m_dimWidth = new SpinnerDoubleWrapper(this.m_dimensions, SWT.NONE, 0.1, 500.0, m_modifyListener, null, false, true);
          m_dimHeight = new SpinnerDoubleWrapper(this.m_dimensions, SWT.NONE, 0.1, 500.0, m_modifyListener, null, false, true);
          m_dimDepth = new SpinnerDoubleWrapper(this.m_dimensions, SWT.NONE, 0.1, 500.0, m_modifyListener, "m", false, true);

          m_lblWeight = this.createLabel(toolkit, this, Messages.FOTemplateProvider_9, false);
          // Unlike the dimensions, the weight may be 0.0.
          m_weightSpinner = new SpinnerDoubleWrapper(this, SWT.NONE, 0.0, 500.0, m_modifyListener, "kg", false, true);
          
          m_lblSpecType = this.createLabel(toolkit, this, Messages._LBL_SPECIAL_SHIPMENT_TYPE, false);
          m_specialShipmentTypeField = toolkit.createComboViewer(this, true, true);

          m_shipmentTypeField.setContentProvider(ArrayContentProvider.getInstance());
          // Shows the enum's label and falls back to toString() for any other element type.
          m_shipmentTypeField.setLabelProvider( new LabelProvider()
          {
              @Override
              public String getText( final Object element )
              {
                  if ( element instanceof EB2CShipmentType )
                    return ((EB2CShipmentType)element).getLabel();
                  return element.toString();
              }
          });
          
          m_specialShipmentTypeField.setContentProvider(ArrayContentProvider.getInstance());
          m_specialShipmentTypeField.setLabelProvider( new LabelProvider()
          {
              @Override
              public String getText( final Object element )
              {
                  if ( element instanceof B2CSpecialShipmentType )
                    return ((B2CSpecialShipmentType)element).getLabel();
                  return element.toString();
              }
          });

          // initialize() runs before addListeners(), so preselecting STANDARD and the first
          // special type does not reach m_modifyListener.
          this.initialize();
          this.addListeners();

          // Registered after initialize(), which therefore calls onShipmentTypeChange() itself to
          // set the initial visibility.
          m_shipmentTypeField.addSelectionChangedListener( new ISelectionChangedListener()
          {
               @Override
               public void selectionChanged( final SelectionChangedEvent event )
               {
                    onShipmentTypeChange();
               }
          });
          
     }

     /**
      * Returns null when nothing is selected. The cast assumes the combo input holds only
      * EB2CShipmentType values, as set in initialize().
      */
     public EB2CShipmentType getShipmentType() {
          return (EB2CShipmentType)((IStructuredSelection)m_shipmentTypeField.getSelection()).getFirstElement();
     }
     
     /**
      * Null when no special types were loaded, for example when the workspace is not configured
      * for the B2C partner or the handler threw.
      */
     public B2CSpecialShipmentType getSpecialShipmentType() {
          return (B2CSpecialShipmentType)((IStructuredSelection)m_specialShipmentTypeField.getSelection()).getFirstElement();
     }
     
     private void addListeners() {
          if (m_modifyListener != null) {
               m_shipmentTypeField.getCombo().addModifyListener(m_modifyListener);
               m_specialShipmentTypeField.getCombo().addModifyListener(m_modifyListener);
          }
     }

     /**
      * Counterpart of addListeners; removes exactly the listener it added, from both combos.
      */
     private void removeListeners() {
          if (m_modifyListener != null) {
               m_shipmentTypeField.getCombo().removeModifyListener(m_modifyListener);
               m_specialShipmentTypeField.getCombo().removeModifyListener(m_modifyListener);
          }
     }

     // ======================================
     // ## Event handling
     // ======================================

     /**
      * Handles selection of shipment type ( standard / oversized / ... ) by showing or hiding
      * the dimension and special shipment type fields.
      */
     public void onShipmentTypeChange()
     {
        // getShipmentType() must not be null here, because a switch on a null enum throws a
        // NullPointerException. Any constant not listed below leaves the current visibility
        // unchanged.
        switch ( getShipmentType() )
        {
           case STANDARD:
              GUIUtils.setControlVisible(m_lblDimensions, false );
              GUIUtils.setControlVisible(m_dimensions, false );
              
              GUIUtils.setControlVisible(m_lblSpecType, false );
              GUIUtils.setControlVisible(m_specialShipmentTypeField.getControl(), false );
              break;

           // The weight-class types need dimensions but no special type.
           case HEAVY:
           case HEAVY2:
           case BULKY:
           case OVERSIZED:
           case PALETTE:
              GUIUtils.setControlVisible(m_lblDimensions, true );
              GUIUtils.setControlVisible(m_dimensions, true );
              
              GUIUtils.setControlVisible(m_lblSpecType, false );
              GUIUtils.setControlVisible(m_specialShipmentTypeField.getControl(), false );
              break;

           // SPECIAL is the only case that shows the special type combo, and it hides the
           // dimensions.
           case SPECIAL:
              GUIUtils.setControlVisible(m_lblDimensions, false );
              GUIUtils.setControlVisible(m_dimensions, false );
              
              GUIUtils.setControlVisible(m_lblSpecType, true );
              GUIUtils.setControlVisible(m_specialShipmentTypeField.getControl(), true );
              break;
              
        }          
     }

     // ======================================
     // ## Class Functionality
     // ======================================

     /**
      * Initializes the whole widget.
      */
     public void initialize() {
          // The input is every enum constant, with STANDARD preselected as the default.
          m_shipmentTypeField.setInput( EB2CShipmentType.values() );
          m_shipmentTypeField.setSelection(new StructuredSelection( EB2CShipmentType.STANDARD ));
          
          // Special types are loaded only for this customer configuration. Otherwise the combo
          // stays empty and getSpecialShipmentType() returns null.
          if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) try
		{
			final B2CSpecialShipmentType[] specialShipmentTypes = B2CSpecialShipmentTypeHandler.getShipmentTypes();
			m_specialShipmentTypeField.setInput( specialShipmentTypes );
			// Guards against an empty array before preselecting the first special type.
			if ( specialShipmentTypes.length > 0 )
			     m_specialShipmentTypeField.setSelection(new StructuredSelection( specialShipmentTypes[0] ));
		} catch (Exception e) {
			// A failure while loading special types is only logged, so the panel stays usable with
			// the special combo possibly empty.
			AppUtils.getLogger().logError("[B2CSTC001]: " + e.getMessage());
		}

          
          onShipmentTypeChange();
     }

     /**
      * fieldsRequired makes the label bold. Every call in this class passes false.
      */
     private final Label createLabel(final FormToolkitHelper toolkit, final Composite parent, final String label, final boolean fieldsRequired) {
          final Label lbl = toolkit.createLabel(parent, label);
          if (fieldsRequired) GUIUtils.setFontBold(lbl);
          return lbl;
     }

     /**
      * Enables or disables the whole widget.
      */
     public void setEditable(final boolean editable) {
          // In SWT, disabling a composite also blocks input to all of its child controls.
          this.setEnabled(editable);
          super.setEnabled(editable);
     }

     /**
      * Loads the data from shipment in data model to the widget.
      *
      * @param shipment Shipment the data should be read from.
      */
     public void loadDataFromShipment(final Shipment shipment) {
          // For other configurations the controls are left untouched.
          if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
               // Detaching the combos' modify listener keeps these programmatic selections from
               // being reported. The spinners received the listener at construction and are not
               // detached here.
               this.removeListeners();

               m_shipmentTypeField.setSelection(new StructuredSelection(EB2CShipmentType.getValueOfSafely(shipment.getExShipmentType())));
               // An unknown code returns null, and the previous special type selection stays in
               // place.
               B2CSpecialShipmentType specialShipmentType = B2CSpecialShipmentTypeHandler.getShipmentTypeByCode( shipment.getExSpecialShipmentType() );
               if ( specialShipmentType != null )
                 m_specialShipmentTypeField.setSelection(new StructuredSelection(specialShipmentType));
               m_weightSpinner.setValue(shipment.getTotalWeight());
               // The model stores dimensions as integer hundredths of the spinner unit, e.g. 125
               // is shown as 1.25.
               m_dimWidth.setValue(shipment.getExSizeWidth()/100.0);
               m_dimHeight.setValue(shipment.getExSizeHeight()/100.0);
               m_dimDepth.setValue(shipment.getExSizeDepth()/100.0);

               // Brings field visibility in line with the loaded shipment type before the
               // listeners are reattached.
               onShipmentTypeChange();
               this.addListeners();
          }
     }

     /**
      * Loads the data from the widget to the whole shipment in the data model.
      *
      * @param shipment Shipment the data should be stored to.
      */
     public void loadDataToShipment(final Shipment shipment) {
          if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
               // Stores the enum name. A shipment type must be selected, because name() is called
               // on the result.
               shipment.setExShipmentType(getShipmentType().name());
               // With no special type selected, an empty code is stored.
               shipment.setExSpecialShipmentType( getSpecialShipmentType() == null ? "" : getSpecialShipmentType().getCode() );
               shipment.setTotalWeight(m_weightSpinner.getValue());
               // Rounds back to integer hundredths, e.g. 1.25 becomes 125 and 0.333 becomes 33.
               shipment.setExSizeWidth((int)Math.round(m_dimWidth.getValue()*100.0));
               shipment.setExSizeHeight((int)Math.round(m_dimHeight.getValue()*100.0));
               shipment.setExSizeDepth((int)Math.round(m_dimDepth.getValue()*100.0));
          }
     }
}

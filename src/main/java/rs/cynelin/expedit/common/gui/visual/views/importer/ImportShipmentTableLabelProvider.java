/*
 * Supplies one table column's text, colors and icon for rows of imported shipment data, each
 * instance bound to a single connecting field chosen at construction. getText turns the row's
 * formatted value for that field into a display label: localized yes or no for flag fields, enum
 * labels for coded fields, and the entry's own display formatting for everything else.
 * getBackground and getForeground take both colors from the state the entry reports for that
 * field. getImage adds a check or minus icon for the flag fields listed in its switch.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.ImportDataUtils;
import rs.cynelin.expedit.datamodel.types.EB2CShipmentType;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.EDropBoxSize;
import rs.cynelin.expedit.datamodel.types.EWineBox;
import rs.cynelin.expedit.exchange.b2cpartner.B2CSpecialShipmentType;
import rs.cynelin.expedit.exchange.b2cpartner.B2CSpecialShipmentTypeHandler;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class ImportShipmentTableLabelProvider extends ColumnLabelProvider
{
  /**
   * Loaded once when the class initializes and shared by every column instance.
   */
  private static final Image IMAGE_CHECKED   = ImagesProvider.getImage( EExpeditImage.ICON_CHECKED_16 );
  private static final Image IMAGE_UNCHECKED = ImagesProvider.getImage( EExpeditImage.ICON_MINUS_16 );

  /**
   * Fallback text shown whenever a coded value matches no known option.
   */
  private static final String NOT_DEFINED_MESSAGE = Messages.Common_PostalCode_Undefined;

  /**
   * Fixed per instance; every switch below branches on it, so one provider serves exactly one
   * column.
   */
  private final EImportShipmentConnectingField m_field;


  // ******************************************************************************
  public ImportShipmentTableLabelProvider( EImportShipmentConnectingField field )
  {
    m_field = field;
  }

  // ******************************************************************************
  @Override
  public String getText( Object element )
  {

    // The viewer's rows must be IImportDataEntry objects; any other element type fails this cast.
    final IImportDataEntry entry = (IImportDataEntry)element;

    switch (m_field)
    {
      case SERVICE_CASH_ON_DELIVERY:
      case SERVICE_PAYMENT_BY_RECEIVER:
      case SERVICE_DELIVERY_ON_SATURDAY:
      case SERVICE_DOCUMENTS_RETURN:
      case SERVICE_PERSONAL_DELIVERY:
      case SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO:
      case SERVICE_NOTIFICATION_RECEIVER_SMS:
      case SERVICE_NOTIFICATION_RECEIVER_EMAIL:
      case SERVICE_NOTIFICATION_SENDER_SMS:
      case SERVICE_NOTIFICATION_SENDER_EMAIL:
      case SERVICE_RETD_ON_DEMAND:
      case SERVICE_DROPBOX_DELIVERY:
      case IS_DOCUMENT:
      case SERVICE_PICKUP_ORDER:
      case CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY:
      case SERVICE_B2CPARTNER_CONNECTED_SHIPMENT:
      case SERVICE_B2CPARTNER_SEPARATE_SHIPMENT:
      {
        // The formatted text is read as a flag by getBooleanValue and shown as localized yes or
        // no.
        return ImportShipmentComposite.getBooleanValue( entry.getFormattedField( m_field ) ) ? Messages._YES
            : Messages._NO;
      }
      case SERVICE_CODE:
      {
        String fieldValue = entry.getFormattedField( m_field );
        // A null classification means the text is no known service code, so the undefined message
        // is shown.
        ImportServiceCode importServiceCode = ImportDataUtils.classifyServiceCode( fieldValue );
        return importServiceCode != null ? importServiceCode.getServiceCode().getLabel() : NOT_DEFINED_MESSAGE;
      }
      case BILL_BASE_TYPE:
        // Declared without braces, so this variable stays in scope for the BOXSIZE_WINEBOX case
        // below, which reassigns it instead of redeclaring it.
        String fieldValue = entry.getFormattedField( m_field );
        // Exact, case-sensitive match on the external code; the first match wins, and a null field
        // value matches nothing and falls through to the undefined message.
        for (EBillingOption value : EBillingOption.values())
          if (value.getExternalCode().equals( fieldValue ))
            return value.getLabel();
        return NOT_DEFINED_MESSAGE;
      case BOXSIZE_WINEBOX:
        fieldValue = entry.getFormattedField( m_field );
        // Unit codes are compared as decimal text, so a code of 12 matches only "12", not "012" or
        // "12.0".
        for (EWineBox value : EWineBox.values())
          if (Integer.toString( value.getCommonUnitCode() ).equals( fieldValue ))
            return value.getLabelText();
        return NOT_DEFINED_MESSAGE;
      case BOXSIZE_DROPBOX:
        final String fldDropBoxSize = entry.getFormattedField( m_field );
        // Returns null when the text names no known drop box size.
        final EDropBoxSize boxSize = EDropBoxSize.getSizeByRecognizingBoxSizeString( fldDropBoxSize );
        if (boxSize != null)
        {
          return boxSize.getLabelText();
        }
        return NOT_DEFINED_MESSAGE;
      case EXTENSION_B2CPARTNER_SHIPMENT_TYPE:
      {
        EB2CShipmentType eb2cShipmentType = EB2CShipmentType.classifyValue( entry.getFormattedField( m_field ) );
        return eb2cShipmentType != null ? eb2cShipmentType.getLabel() : NOT_DEFINED_MESSAGE;
      }
      case EXTENSION_B2CPARTNER_SPECIAL_SHIPMENT_TYPE:
      {
        B2CSpecialShipmentType b2cSpecialShipmentType = B2CSpecialShipmentTypeHandler.getShipmentTypeByCode( entry.getFormattedField( m_field ) );
        // Unlike the other coded fields, this shows the code itself rather than a label, and a
        // dash instead of the undefined message.
        return b2cSpecialShipmentType != null ? b2cSpecialShipmentType.getCode() : "-";
      }
      default:
        // Fields needing no translation use the entry's own display formatting.
        return entry.getDisplayFormattedField( m_field );
    }
  }

  // ******************************************************************************
  @Override
  public Color getBackground( Object element )
  {
    final IImportDataEntry entry = (IImportDataEntry)element;
    // Both colors come from the state the entry holds for this field, so text and background of a
    // cell change together.
    return entry.getFieldState( m_field ).getBgColor();
  }

  // ******************************************************************************
  @Override
  public Color getForeground( Object element )
  {
    final IImportDataEntry entry = (IImportDataEntry)element;
    return entry.getFieldState( m_field ).getForeColor();
  }

  // ******************************************************************************
  @Override
  public Image getImage( Object element )
  {
    final IImportDataEntry entry = (IImportDataEntry)element;
    switch (m_field)
    {
      case SERVICE_CASH_ON_DELIVERY:
      case SERVICE_PAYMENT_BY_RECEIVER:
      case SERVICE_DELIVERY_ON_SATURDAY:
      case SERVICE_DOCUMENTS_RETURN:
      case SERVICE_PERSONAL_DELIVERY:
      case SERVICE_NOTIFICATION_RECEIVER_TELEPHONE_AVISO:
      case SERVICE_NOTIFICATION_RECEIVER_SMS:
      case SERVICE_NOTIFICATION_RECEIVER_EMAIL:
      case SERVICE_NOTIFICATION_SENDER_SMS:
      case SERVICE_NOTIFICATION_SENDER_EMAIL:
      case SERVICE_RETD_ON_DEMAND:
      case IS_DOCUMENT:
      case SERVICE_PICKUP_ORDER:
      case CASH_ON_DELIVERY_CURRENCY_DEST_COUNTRY:
      case SERVICE_B2CPARTNER_CONNECTED_SHIPMENT:
      case SERVICE_B2CPARTNER_SEPARATE_SHIPMENT:
      {
        // Uses the same flag test as getText, so the icon always agrees with the yes or no text.
        return ImportShipmentComposite.getBooleanValue( entry.getFormattedField( m_field ) ) ? IMAGE_CHECKED
            : IMAGE_UNCHECKED;
      }
    }
    // Fields not listed above, including SERVICE_DROPBOX_DELIVERY, get no icon.
    return null;
  }
}

/*
 * Contract for one imported row: values are set and read per field, in a formatted and a
 * display-formatted form, with an error state per field, plus an ordinal number with a setter and
 * getter.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

import rs.cynelin.expedit.common.gui.visual.views.EImportConnectingField;

public interface IImportDataEntry
{
   public void setFieldValue( EImportConnectingField field, String value );
   
   public String getFormattedField( EImportConnectingField field );
   
   public String getDisplayFormattedField( EImportConnectingField field );

   public EDataErrorState getFieldState( EImportConnectingField field );
   public void setOrdinalNr(int ordinalNr );

   public int getOrdinalNr();
}

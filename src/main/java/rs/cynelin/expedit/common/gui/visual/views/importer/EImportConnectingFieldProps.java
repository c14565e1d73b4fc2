/*
 * Holds three flags that are set once through the constructor, in the order required, connectable,
 * editable, and read back through one getter each; the address field enum creates one per column
 * and country.
 */
package rs.cynelin.expedit.common.gui.visual.views.importer;

public class EImportConnectingFieldProps
{

   private final boolean m_isRequired;
   private final boolean m_isConnectable;
   private final boolean m_isEditable;

/** constructors *********************************************/

   public EImportConnectingFieldProps( boolean isRequired, boolean isConnectable, boolean isEditable )
   {
      m_isRequired = isRequired;
      m_isConnectable = isConnectable;
      m_isEditable = isEditable;
   }

   public boolean isRequired()
   {
      return m_isRequired;
   }

   public boolean isConnectable()
   {
      return m_isConnectable;
   }

   public boolean isEditable()
   {
      return m_isEditable;
   }

}

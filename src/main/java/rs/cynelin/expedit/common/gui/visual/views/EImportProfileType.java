/*
 * Lists the import profile kinds, shipment and address, each carrying a localized label from the
 * message bundle. getLabelText returns that label and getEnumName the constant name, while
 * getValueOfSafely turns a stored name back into a constant and falls back to SHIPMENT.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;

/**Import profiles types.*/
public enum EImportProfileType implements EEnumLabel {
  SHIPMENT(Messages.EImportProfileType_1),
  ADDRESS(Messages.EImportProfileType_0),
  ;
  private final String m_label;

  private EImportProfileType(final String label) {
    m_label = label;
  }

  /*
   * (non-Javadoc)
   * @see rs.cynelin.expedit.datamodel.types.EEnumLabel#getLabelText()
   */
  @Override
  public String getLabelText() {
    return m_label;
  }

  /*
   * (non-Javadoc)
   * @see rs.cynelin.expedit.datamodel.types.EEnumLabel#getEnumName()
   */
  @Override
  public String getEnumName() {
    return this.name();
  }

  /**
   * @param name
   * @return enum value or SHIPMENT
   */
  final static public EImportProfileType getValueOfSafely(final String name) {
    try {
      // valueOf throws for null and for unknown names, so, for example, "ADDRESSES" or null both
      // yield SHIPMENT.
      return EImportProfileType.valueOf(name);
    } catch (final Exception e) {
      return SHIPMENT;
    }
  }
}

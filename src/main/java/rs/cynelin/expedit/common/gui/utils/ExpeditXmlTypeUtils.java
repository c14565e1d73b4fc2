package rs.cynelin.expedit.common.gui.utils;

import e10.AbstractRecordType;
import e10.RetoureRecipient;

import rs.cynelin.expedit.common.utils.StringUtils;

// ================================================================================

public class ExpeditXmlTypeUtils<T extends AbstractRecordType> {

  // ==============================================================================
  //                                            F I E L D S
  // ==============================================================================
  private final T m_record;

  // ==============================================================================
  //                                       C O N S T R U C T O R S
  // ==============================================================================
  public ExpeditXmlTypeUtils(T record) {
    super();
    m_record = record;
  }

  // ==============================================================================
  //                                         P U B L I C   M E T H O D S
  // ==============================================================================
  @Override
  public String toString() {
    // Only RetoureRecipient records get a readable form, for example "name, address, postal city
    // (phones | contact)". A null field prints as "null".
    if (m_record instanceof RetoureRecipient) {
      RetoureRecipient recipient = (RetoureRecipient) m_record;
      return String.format("%s, %s, %s %s (%s | %s)", //$NON-NLS-1$
                           recipient.getName(),
                           recipient.getAddress(),
                           recipient.getPostalCode(),
                           recipient.getCity(),
                           getPhonesString(),
                           recipient.getContactPerson());
    }
    // This is Object.toString of this wrapper, not of the wrapped record.
    return super.toString();
  }

  // ==============================================================================
  public String toStringShort() {
    // A shorter form without postal code, phones or contact person. Other record types fall back
    // the same way as toString.
    if (m_record instanceof RetoureRecipient) {
      RetoureRecipient recipient = (RetoureRecipient) m_record;
      return String.format("%s, %s, %s", //$NON-NLS-1$
                           recipient.getName(),
                           recipient.getAddress(),
                           recipient.getCity());
    }
    return super.toString();
  }

  // ==============================================================================
  public String getPhonesString() {
    // Slot 0 holds the phone number and slot 1 the GSM number. Both are "" for other record types.
    String[] phones = new String[2];
    if (m_record instanceof RetoureRecipient) {
      RetoureRecipient recipient = (RetoureRecipient) m_record;
      phones[0] = recipient.getPhoneNr();
      phones[1] = recipient.getGsmTel();
    } else {
      phones[0] = ""; //$NON-NLS-1$
      phones[1] = ""; //$NON-NLS-1$
    }
    return StringUtils.join(phones, ", ", true, true); //$NON-NLS-1$
  }

  // ==============================================================================
  //                                      P R O T E C T E D   M E T H O D S
  // ==============================================================================

  // ==============================================================================
  //                                        P R I V A T E   M E T H O D S
  // ==============================================================================

  // ==============================================================================
  //                                        I N N E R   C L A S S E S
  // ==============================================================================
}

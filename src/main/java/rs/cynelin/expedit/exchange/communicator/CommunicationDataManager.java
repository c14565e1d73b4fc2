package rs.cynelin.expedit.exchange.communicator;

import e10.AbstractRecordType;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import rs.cynelin.expedit.common.ExpeditException;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;

/**
 * A message exchanged with the Expedit server, in plain text (it is encrypted as a whole for the way):
 * the action code's name, a line break ("\n"), then the record as an XML document whose root element is
 * the record's e10 type name in namespace "e10", e.g. {@code <e10:ServerMessage xmlns:e10="e10">...}.
 */
public class CommunicationDataManager {

    private static final String NAMESPACE = "e10";

    private final ECommunicationActionCode m_actionCode;
    private final AbstractRecordType m_record;

    /** Reads a message written by {@link #prepareRequest(ECommunicationActionCode, AbstractRecordType)}. */
    public CommunicationDataManager(final String message) throws ExpeditException {
        final int lineEnd = (message == null) ? -1 : message.indexOf('\n');
        if (lineEnd < 0) {
            throw new ExpeditException("Not an Expedit message.");
        }
        final String code = message.substring(0, lineEnd).trim();
        try {
            m_actionCode = ECommunicationActionCode.valueOf(code);
        } catch (final IllegalArgumentException e) {
            throw new ExpeditException("Unknown action code: " + code);
        }
        m_record = parseRecord(message.substring(lineEnd + 1));
    }

    public static String prepareRequest(final ECommunicationActionCode actionCode, final AbstractRecordType record) {
        if (actionCode == null || record == null) {
            throw new IllegalArgumentException("A message needs an action code and a record.");
        }
        final QName root = new QName(NAMESPACE, record.schemaType().getName().getLocalPart());
        return actionCode.name() + '\n' + record.xmlText(new XmlOptions().setSaveSyntheticDocumentElement(root));
    }

    public ECommunicationActionCode getActionCode() {
        return m_actionCode;
    }

    /** @return the record as its own e10 type (ServerMessage, EndOfTheDayReport, ...) */
    public AbstractRecordType getRecord() {
        return m_record;
    }

    private static AbstractRecordType parseRecord(final String xml) throws ExpeditException {
        final SchemaTypeSystem typeSystem = AbstractRecordType.type.getTypeSystem();
        try {
            final QName root;
            try (XmlCursor cursor = typeSystem.parse(xml, null, null).newCursor()) {
                root = cursor.toFirstChild() ? cursor.getName() : null;
            }
            final SchemaType type = (root == null) ? null : typeSystem.findType(root);
            if (type == null || type.isAbstract() || !AbstractRecordType.type.isAssignableFrom(type)) {
                throw new ExpeditException("The message holds no Expedit record: " + root);
            }
            final XmlObject record = typeSystem.parse(xml, type, new XmlOptions().setLoadReplaceDocumentElement(null));
            return (AbstractRecordType) record;
        } catch (final XmlException e) {
            throw new ExpeditException("The message's record cannot be read: " + e.getMessage());
        }
    }
}

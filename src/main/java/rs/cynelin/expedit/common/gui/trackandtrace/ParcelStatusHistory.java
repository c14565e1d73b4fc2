package rs.cynelin.expedit.common.gui.trackandtrace;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The status history of a parcel, read from the answer of the tracking service: every element that holds a
 * ParcelNumber is one status.
 */
public class ParcelStatusHistory {

	private final List<ParcelStatus> m_statuses = new ArrayList<ParcelStatus>();

	public void parse(final String xml) throws Exception {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// An answer containing a DOCTYPE fails to parse, so no DTD or entity is ever read.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		final Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		// The list is cleared only after a successful parse, so a failed parse keeps the earlier
		// statuses.
		m_statuses.clear();
		final NodeList nodes = document.getElementsByTagName("*"); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++) {
			final Node node = nodes.item(i);
			// Any namespace prefix and letter case are ignored. The parent element is the status;
			// a parent that yields null is skipped.
			if ("ParcelNumber".equalsIgnoreCase(node.getNodeName().replaceFirst(".*:", ""))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				final ParcelStatus status = ParcelStatus.toParcelStatus(node.getParentNode());
				if (status != null) {
					m_statuses.add(status);
				}
			}
		}
	}

	/** @return the most recent status (the later one of equal times), or null when there is none */
	public ParcelStatus getLastParcelStatus() {
		ParcelStatus last = null;
		for (final ParcelStatus status : m_statuses) {
			// "Not before" lets an equal time replace the current one, so the later one in
			// document order wins. Every status must have a date.
			if (last == null || !status.getDateTime().before(last.getDateTime())) {
				last = status;
			}
		}
		return last;
	}
}

package rs.cynelin.expedit.datamodel.types;

import java.util.ArrayList;
import java.util.List;

/** The result of a debug SQL statement: header, rows of cells, and where the rows were cut off. */
public class TabularData {

    private static final String EMPTY_CELL = "&nbsp;"; //$NON-NLS-1$

    private final List<String> m_header = new ArrayList<String>();
    private final List<List<String>> m_rows = new ArrayList<List<String>>();
    private int m_truncatedAt = 0;

    public void addHeader(final String title) {
        m_header.add(title);
    }

    public void addRow() {
        m_rows.add(new ArrayList<String>());
    }

    /** Adds a cell to the last row, starting the first row if there is none. */
    public void addCell(final String value) {
        if (m_rows.isEmpty()) {
            addRow();
        }
        m_rows.get(m_rows.size() - 1).add(value);
    }

    public void setTruncatedAt(final int rows) {
        m_truncatedAt = rows;
    }

    public boolean isTruncated() {
        return m_truncatedAt > 0;
    }

    public int getTruncatedAt() {
        return m_truncatedAt;
    }

    /**
     * An HTML table that repeats its header every headerEvery rows (0: only on top). With escape, cell text is
     * escaped for HTML, except the empty cell marker "&amp;nbsp;".
     */
    public String asHTMLTable(final int headerEvery, final boolean escape) {
        final StringBuilder sb = new StringBuilder("<table>\n"); //$NON-NLS-1$
        appendRow(sb, "th", m_header, escape); //$NON-NLS-1$
        for (int r = 0; r < m_rows.size(); r++) {
            if (r > 0 && headerEvery > 0 && r % headerEvery == 0) {
                appendRow(sb, "th", m_header, escape); //$NON-NLS-1$
            }
            appendRow(sb, "td", m_rows.get(r), escape); //$NON-NLS-1$
        }
        return sb.append("</table>\n").toString(); //$NON-NLS-1$
    }

    private static void appendRow(final StringBuilder sb, final String tag, final List<String> cells, final boolean escape) {
        sb.append("<tr>"); //$NON-NLS-1$
        for (final String cell : cells) {
            sb.append('<').append(tag).append('>').append(escape ? escape(cell) : cell).append("</").append(tag).append('>'); //$NON-NLS-1$
        }
        sb.append("</tr>\n"); //$NON-NLS-1$
    }

    private static String escape(final String text) {
        if (text == null || EMPTY_CELL.equals(text)) {
            return text;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
    }
}

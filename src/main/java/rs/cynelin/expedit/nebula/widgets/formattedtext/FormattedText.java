/*
 * Hooks the Text's verify event so that each edit is formatted by the mask formatter. The edit is
 * applied to a copy of the text and formatted. The result is then passed as is, passed with its
 * inserted text replaced, or cancelled with the formatted text set instead. Until setFormatter is
 * called, edits pass unchanged.
 */
package rs.cynelin.expedit.nebula.widgets.formattedtext;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Keeps the content of a {@link Text} formatted by a {@link MaskFormatter}, as the user types or pastes and when
 * the text is set by code.
 */
public class FormattedText {

    private final Text m_text;
    private MaskFormatter m_formatter;
    /**
     * Set while the listener itself sets the text, so the verify event that setText raises is not
     * formatted a second time.
     */
    private boolean m_updating;

    public FormattedText(final Text text) {
        m_text = text;
        m_text.addVerifyListener(this::verifyText);
    }

    public void setFormatter(final MaskFormatter formatter) {
        m_formatter = formatter;
        final String formatted = formatter.format(m_text.getText());
        if (!formatted.equals(m_text.getText())) {
            m_text.setText(formatted);
        }
    }

    private void verifyText(final VerifyEvent e) {
        if (m_updating || m_formatter == null) {
            return;
        }
        final String old = m_text.getText();
        final String typed = old.substring(0, e.start) + e.text;
        final String candidate = typed + old.substring(e.end);
        final String formatted = m_formatter.format(candidate);
        if (formatted.equals(candidate)) {
            return;
        }
        final String kept = old.substring(e.end);
        final int end = formatted.length() - kept.length();
        // If the formatted text keeps both the prefix before the edit and the text after it, only
        // the inserted part differs, and replacing e.text is enough.
        if (end >= e.start && formatted.startsWith(old.substring(0, e.start)) && formatted.endsWith(kept)) {
            e.text = formatted.substring(e.start, end);
            return;
        }
        e.doit = false;
        // The caret goes to the formatted length of everything up to the end of the insertion.
        final int caret = m_formatter.format(typed).length();
        m_updating = true;
        try {
            m_text.setText(formatted);
            m_text.setSelection(caret);
        } finally {
            m_updating = false;
        }
    }
}

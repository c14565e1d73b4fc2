package rs.cynelin.expedit.nebula.widgets.formattedtext;

/**
 * Formats input to an edit mask. In the mask {@code #} takes a digit, {@code U} a letter (put in upper case) and
 * {@code A} a letter or a digit; every other character is a literal, put in by the formatter.
 */
public class MaskFormatter {

    private final String m_mask;

    public MaskFormatter(final String mask) {
        m_mask = mask;
    }

    /**
     * @return the input fitted to the mask: characters the mask does not take at their position are left out,
     *         literals are put in before the next accepted character, input beyond the mask is cut off
     */
    public String format(final String input) {
        final StringBuilder result = new StringBuilder();
        int pos = 0;
        for (int i = 0; i < input.length() && pos < m_mask.length(); i++) {
            final char c = input.charAt(i);
            final int start = pos;
            while (pos < m_mask.length() && isLiteral(m_mask.charAt(pos)) && m_mask.charAt(pos) != c) {
                pos++;
            }
            if (pos < m_mask.length() && isLiteral(m_mask.charAt(pos))) {
                result.append(m_mask, start, ++pos);
                continue;
            }
            final char accepted = pos < m_mask.length() ? accept(m_mask.charAt(pos), c) : 0;
            if (accepted == 0) {
                pos = start;
            } else {
                result.append(m_mask, start, pos).append(accepted);
                pos++;
            }
        }
        return result.toString();
    }

    /** @return whether the text fills the whole mask */
    public boolean isValid(final String text) {
        return text.length() == m_mask.length() && format(text).equals(text);
    }

    private static boolean isLiteral(final char maskChar) {
        return maskChar != '#' && maskChar != 'U' && maskChar != 'A';
    }

    private static char accept(final char maskChar, final char c) {
        switch (maskChar) {
            case '#':
                return Character.isDigit(c) ? c : 0;
            case 'U':
                return Character.isLetter(c) ? Character.toUpperCase(c) : 0;
            default:
                return Character.isLetterOrDigit(c) ? c : 0;
        }
    }
}

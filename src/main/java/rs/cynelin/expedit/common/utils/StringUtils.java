package rs.cynelin.expedit.common.utils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * String helpers. Separators are literal text, not patterns. In split and join, {@code skipEmpty} leaves out
 * empty (and null) parts, {@code trim} trims every part; an empty part is judged after trimming.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** @return the parts of {@code text} between the separators; empty for a null or empty text */
    public static List<String> splitAsList(final String text, final String separator, final boolean skipEmpty,
            final boolean trim) {
        final List<String> parts = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return parts;
        }
        int start = 0;
        while (true) {
            final int end = separator.isEmpty() ? -1 : text.indexOf(separator, start);
            addPart(parts, text.substring(start, end < 0 ? text.length() : end), skipEmpty, trim);
            if (end < 0) {
                return parts;
            }
            start = end + separator.length();
        }
    }

    public static String[] split(final String text, final String separator, final boolean skipEmpty,
            final boolean trim) {
        return splitAsList(text, separator, skipEmpty, trim).toArray(new String[0]);
    }

    public static String join(final String[] parts, final String separator, final boolean skipEmpty,
            final boolean trim) {
        return parts == null ? "" : join(Arrays.asList(parts), separator, skipEmpty, trim);
    }

    /** A null part counts as empty. */
    public static String join(final Collection<String> parts, final String separator, final boolean skipEmpty,
            final boolean trim) {
        final List<String> kept = new ArrayList<>();
        if (parts != null) {
            for (final String part : parts) {
                addPart(kept, part == null ? "" : part, skipEmpty, trim);
            }
        }
        return String.join(separator, kept);
    }

    private static void addPart(final List<String> parts, final String part, final boolean skipEmpty,
            final boolean trim) {
        final String value = trim ? part.trim() : part;
        if (!skipEmpty || !value.isEmpty()) {
            parts.add(value);
        }
    }

    /**
     * Joins the strings, in order, into as few pieces as possible, each at most {@code maxLength} long. A string
     * longer than that makes a piece of its own.
     */
    public static List<String> joinNicePackedStrings(final List<String> strings, final String separator,
            final int maxLength) {
        final List<String> packed = new ArrayList<>();
        StringBuilder current = null;
        for (final String string : strings) {
            if (current != null && current.length() + separator.length() + string.length() <= maxLength) {
                current.append(separator).append(string);
            } else {
                if (current != null) {
                    packed.add(current.toString());
                }
                current = new StringBuilder(string);
            }
        }
        if (current != null) {
            packed.add(current.toString());
        }
        return packed;
    }

    /** @return the text without control characters (line breaks and tabs included); null for null */
    public static String removeNonPrintableChars(final String text) {
        return text == null ? null : text.replaceAll("[\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]", "");
    }

    /** @return the text trimmed, with each run of white space or control characters made one space */
    public static String cleanUpString(final String text) {
        return text == null ? "" : text.replaceAll("[\\s\\p{Cc}\\u00A0]+", " ").trim();
    }

    public static String trimToMaxLength(final String text, final int maxLength) {
        return text != null && text.length() > maxLength ? text.substring(0, Math.max(0, maxLength)) : text;
    }

    /** @return the text in lower case, its first letter in upper case if {@code capitalizeFirst} */
    public static String toLowerCaseAll(final String text, final boolean capitalizeFirst) {
        if (text == null) {
            return null;
        }
        final String lower = text.toLowerCase(Locale.ROOT);
        return capitalizeFirst ? capitalizeAt(lower, firstLetter(lower, 0)) : lower;
    }

    /**
     * @return the text in lower case, each word beginning with an upper-case letter if {@code capitalize}; a word
     *         begins after white space or one of - ( . , "
     */
    public static String toLowerCaseWords(final String text, final boolean capitalize) {
        if (text == null) {
            return null;
        }
        final char[] chars = text.toLowerCase(Locale.ROOT).toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetterOrDigit(chars[i])) {
                if (wordStart && capitalize) {
                    chars[i] = Character.toUpperCase(chars[i]);
                }
                wordStart = false;
            } else {
                wordStart = Character.isWhitespace(chars[i]) || "-(.,\"".indexOf(chars[i]) >= 0;
            }
        }
        return new String(chars);
    }

    /** @return the text in lower case, the first letter of each sentence in upper case */
    public static String toLowerCaseSentences(final String text) {
        if (text == null) {
            return null;
        }
        final char[] chars = text.toLowerCase(Locale.ROOT).toCharArray();
        boolean sentenceStart = true;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i]) && sentenceStart) {
                chars[i] = Character.toUpperCase(chars[i]);
                sentenceStart = false;
            } else if (chars[i] == '.' || chars[i] == '!' || chars[i] == '?') {
                sentenceStart = true;
            } else if (Character.isLetterOrDigit(chars[i])) {
                sentenceStart = false;
            }
        }
        return new String(chars);
    }

    private static int firstLetter(final String text, final int from) {
        for (int i = from; i < text.length(); i++) {
            if (Character.isLetter(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String capitalizeAt(final String text, final int index) {
        return index < 0 ? text
                : text.substring(0, index) + Character.toUpperCase(text.charAt(index)) + text.substring(index + 1);
    }

    public static String unicodeToAscii(final String text) {
        return unicodeToAscii(text, false, false);
    }

    /**
     * Replaces letters with diacritics by their plain ASCII letters (đ by dj, ß by ss, ...).
     *
     * @param normalizeSpaces trim and make each run of white space one space
     * @param dropUnconvertible leave out what has no ASCII form, else it becomes '?'
     * @return the ASCII text; null for null
     */
    public static String unicodeToAscii(final String text, final boolean normalizeSpaces,
            final boolean dropUnconvertible) {
        if (text == null) {
            return null;
        }
        final String decomposed = Normalizer.normalize(text, Normalizer.Form.NFKD);
        final StringBuilder sb = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            final char c = decomposed.charAt(i);
            if (c < 128) {
                sb.append(c);
            } else if (Character.getType(c) != Character.NON_SPACING_MARK) {
                final String replacement = asciiReplacement(c);
                if (replacement != null) {
                    sb.append(replacement);
                } else if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                    sb.append(' ');
                } else if (!dropUnconvertible) {
                    sb.append('?');
                }
            }
        }
        final String ascii = sb.toString();
        return normalizeSpaces ? ascii.replaceAll("\\s+", " ").trim() : ascii;
    }

    private static String asciiReplacement(final char c) {
        switch (c) {
            case 'đ': return "dj";
            case 'Đ': return "Dj";
            case 'ß': return "ss";
            case 'ł': return "l";
            case 'Ł': return "L";
            case 'ø': return "o";
            case 'Ø': return "O";
            case 'æ': return "ae";
            case 'Æ': return "AE";
            case 'œ': return "oe";
            case 'Œ': return "OE";
            case 'ı': return "i";
            case '–':
            case '—': return "-";
            case '‘':
            case '’': return "'";
            case '“':
            case '”':
            case '„': return "\"";
            default: return null;
        }
    }

    /**
     * @return for each occurrence of {@code term} in {@code text}, its start and length, one after the other;
     *         empty when there is none
     */
    public static int[] getSearchTermOccurrences(final String term, final String text, final boolean ignoreCase) {
        if (term == null || term.isEmpty() || text == null) {
            return new int[0];
        }
        final String where = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        final String what = ignoreCase ? term.toLowerCase(Locale.ROOT) : term;
        final List<Integer> ranges = new ArrayList<>();
        for (int i = where.indexOf(what); i >= 0; i = where.indexOf(what, i + what.length())) {
            ranges.add(i);
            ranges.add(what.length());
        }
        return ranges.stream().mapToInt(Integer::intValue).toArray();
    }
}

package rs.cynelin.expedit.common.utils;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Display;

public final class CommonUtils {

    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)");
    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
                    + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");
    private static final Pattern BANK_ACCOUNT = Pattern.compile("(\\d{3})-?(\\d{1,13})-?(\\d{2})");

    private CommonUtils() {
    }

    /**
     * Reads a decimal number written with a point or a comma, without grouping.
     *
     * @throws NumberFormatException if the text is no such number
     */
    public static double parseDouble(final String text) {
        final String value = text == null ? "" : text.trim().replace(',', '.');
        if (!NUMBER.matcher(value).matches()) {
            throw new NumberFormatException("Not a number: \"" + text + "\"");
        }
        return Double.parseDouble(value);
    }

    /** @param useDefault answer {@code defaultValue} for an empty or wrong text instead of throwing */
    public static double parseDouble(final String text, final boolean useDefault, final double defaultValue) {
        try {
            return parseDouble(text);
        } catch (final NumberFormatException e) {
            if (useDefault) {
                return defaultValue;
            }
            throw e;
        }
    }

    /** @return the number, {@code emptyValue} for a null or blank text, {@code errorValue} for a wrong one */
    public static double parseDoubleSafely(final String text, final double emptyValue, final double errorValue) {
        if (text == null || text.trim().isEmpty()) {
            return emptyValue;
        }
        try {
            return parseDouble(text);
        } catch (final NumberFormatException e) {
            return errorValue;
        }
    }

    /** @return the number, {@code emptyValue} for a null or blank text, {@code errorValue} for a wrong one */
    public static int parseIntSafely(final String text, final int emptyValue, final int errorValue) {
        if (text == null || text.trim().isEmpty()) {
            return emptyValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (final NumberFormatException e) {
            return errorValue;
        }
    }

    public static boolean isEmailAddressValid(final String address) {
        return address != null && EMAIL.matcher(address).matches();
    }

    /**
     * @param text addresses with {@code separator} between them
     * @param ignoreEmpty leave out empty entries instead of rejecting them
     * @return true if every address is valid and there is at least one
     */
    public static boolean isEmailAddressValid(final String text, final String separator, final boolean ignoreEmpty) {
        final List<String> addresses = StringUtils.splitAsList(text, separator, ignoreEmpty, true);
        if (addresses.isEmpty()) {
            return false;
        }
        for (final String address : addresses) {
            if (!isEmailAddressValid(address)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks a Serbian bank account number, "bank-account-control" (3, up to 13, 2 digits; the account part is
     * filled with leading zeros to 13): the 18 digits taken as a number leave 1 when divided by 97.
     */
    public static boolean checkBankAccountNr(final String accountNr) {
        if (accountNr == null) {
            return false;
        }
        final String text = accountNr.trim();
        final Matcher m = BANK_ACCOUNT.matcher(text);
        if (!m.matches() || (m.group(2).length() < 13 && text.indexOf('-') < 0)) {
            return false;
        }
        final String digits = m.group(1) + "0".repeat(13 - m.group(2).length()) + m.group(2) + m.group(3);
        return Long.parseLong(digits) % 97 == 1;
    }

    public static int compareBooleans(final boolean first, final boolean second) {
        return Boolean.compare(first, second);
    }

    /** @return 1 + 2 + ... + n */
    public static int getIntegersSum(final int n) {
        return n <= 0 ? 0 : n * (n + 1) / 2;
    }

    /**
     * @return the items that begin with {@code prefix}, then those that contain it elsewhere, case ignored; all
     *         items for an empty prefix
     */
    public static String[] getMatches(final String[] items, final String prefix) {
        final String search = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        final List<String> starting = new ArrayList<>();
        final List<String> containing = new ArrayList<>();
        for (final String item : items) {
            if (item == null) {
                continue;
            }
            final int index = item.toLowerCase(Locale.ROOT).indexOf(search);
            if (index == 0) {
                starting.add(item);
            } else if (index > 0) {
                containing.add(item);
            }
        }
        starting.addAll(containing);
        return starting.toArray(new String[0]);
    }

    public static void beep() {
        final Display display = Display.getCurrent();
        if (display != null) {
            display.beep();
        } else if (!GraphicsEnvironment.isHeadless()) {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}

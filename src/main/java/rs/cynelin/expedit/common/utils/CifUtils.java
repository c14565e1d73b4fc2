package rs.cynelin.expedit.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Packing of a CIF file for the DataMatrix codes printed on the end-of-day report.
 * A named CIF is the file name, a line break, then the content. Each DataMatrix part is
 * "cargoNetID:index:count:data" (index from 1), so that a reader can check, order and join the parts.
 */
public final class CifUtils {

    public static final int DATAMATRIX_PART_LENGTH = 1000;

    private CifUtils() {
    }

    public static String packNamedCIF(final String fileName, final String content) {
        if (fileName == null || fileName.indexOf('\n') >= 0 || fileName.indexOf('\r') >= 0) {
            throw new IllegalArgumentException("Invalid CIF file name: " + fileName);
        }
        return fileName + '\n' + (content == null ? "" : content);
    }

    public static List<String> produceDatamatrixParts(final int cargoNetId, final String cif) {
        final int count = Math.max(1, (cif.length() + DATAMATRIX_PART_LENGTH - 1) / DATAMATRIX_PART_LENGTH);
        final List<String> parts = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            final String data = cif.substring(i * DATAMATRIX_PART_LENGTH,
                    Math.min(cif.length(), (i + 1) * DATAMATRIX_PART_LENGTH));
            parts.add(cargoNetId + ":" + (i + 1) + ":" + count + ":" + data);
        }
        return parts;
    }
}

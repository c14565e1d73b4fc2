package rs.cynelin.expedit.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import rs.cynelin.expedit.common.AppUtils;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Finds a free name "prefix.ext", else "prefix_1.ext", "prefix_2.ext", ... in the folder. Characters that
     * file names may not hold are replaced by '_'.
     *
     * @param create create the (empty) file, so that the name stays taken
     * @return the file, or null if the folder does not exist or the file cannot be created
     */
    public static File createNumFileName(final String folder, final String prefix, final String ext,
            final boolean create) {
        final File dir = folder == null ? null : new File(folder);
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        final String base = (prefix == null || prefix.isBlank()) ? "file"
                : prefix.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        final String suffix = (ext == null || ext.isEmpty()) ? "" : "." + ext;
        for (int i = 0; i < 10000; i++) {
            final File file = new File(dir, (i == 0 ? base : base + "_" + i) + suffix);
            try {
                if (create ? file.createNewFile() : !file.exists()) {
                    return file;
                }
            } catch (final IOException e) {
                AppUtils.getLogger().logException(e);
                return null;
            }
        }
        return null;
    }

    /** @return the SHA-256 digest of the file's content, as 64 lower-case hex digits */
    public static String getChecksum(final File file) throws IOException {
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            final byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    /** Like {@link URL#toURI()}, but also for URLs with characters a URI must quote (file URLs with spaces). */
    public static URI toURI(final URL url) {
        try {
            return url.toURI();
        } catch (final URISyntaxException e) {
            try {
                return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
                        url.getQuery(), url.getRef());
            } catch (final URISyntaxException ex) {
                throw new IllegalArgumentException(ex);
            }
        }
    }
}

/*
 * Records every entry as one line holding a timestamp, a level padded to a fixed width, and the
 * message. The line is printed to standard out or standard error and is then appended to the log
 * file. The file is resolved on the first write and opened anew for each entry. After the first
 * write failure, logging continues on the console only. Each message method funnels into the
 * synchronized write method, which serialises entries from different threads and guards the shared
 * date format and failure flag.
 */
package rs.cynelin.expedit.common.logger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.FrameworkUtil;

/**
 * The program's log: every entry goes to the console and is appended to a log file in the workspace
 * (the platform's instance location), or in the user's home folder when the platform does not run.
 * The boolean of the message methods adds the calling class, method and line to the entry.
 */
public class ExpeditLogger {

    /**
     * Level tags written into each entry; write compares against DEBUG and INFO to choose the
     * console stream.
     */
    private static final String EXCEPTION = "EXCEPTION";
    private static final String ERROR = "ERROR";
    private static final String WARNING = "WARNING";
    private static final String INFO = "INFO";
    private static final String DEBUG = "DEBUG";

    private final String m_fileName;
    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized write method.
     */
    private final SimpleDateFormat m_timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Resolved lazily, so the folder depends on the platform's state at the first write, not at
     * construction.
     */
    private File m_logFile;
    /**
     * Once true, it stays true for this logger, and all later entries skip the file.
     */
    private boolean m_fileFailed;

    public ExpeditLogger(final String fileName) {
        m_fileName = fileName;
    }

    public void logException(final Throwable throwable) {
        final StringWriter trace = new StringWriter();
        // The whole stack trace, including causes, becomes one entry; trim drops the trailing line
        // break.
        throwable.printStackTrace(new PrintWriter(trace));
        write(EXCEPTION, trace.toString().trim());
    }

    public void logError(final String message) {
        logError(message, false);
    }

    public void logError(final String message, final boolean withSource) {
        write(ERROR, withSource ? withSource(message) : message);
    }

    public void logWarning(final String message) {
        logWarning(message, false);
    }

    public void logWarning(final String message, final boolean withSource) {
        write(WARNING, withSource ? withSource(message) : message);
    }

    public void logInfo(final String message) {
        logInfo(message, false);
    }

    public void logInfo(final String message, final boolean withSource) {
        write(INFO, withSource ? withSource(message) : message);
    }

    public void logDebugInfo(final Class<?> source, final String tag, final String message) {
        // Example: source a.B, tag "load" and message "done" give "a.B [load] done".
        write(DEBUG, String.format("%s [%s] %s", source.getName(), tag, message));
    }

    private File getLogFile() {
        if (m_logFile == null) {
            m_logFile = new File(getLogFolder(), m_fileName);
        }
        return m_logFile;
    }

    /**
     * Falls back to the home folder if the class is not loaded by an OSGi bundle, the platform is
     * not running, there is no instance location, or its URL is not a file URL.
     */
    private static File getLogFolder() {
        if (FrameworkUtil.getBundle(ExpeditLogger.class) != null && Platform.isRunning()) {
            final Location location = Platform.getInstanceLocation();
            final URL url = (location == null) ? null : location.getURL();
            if (url != null && "file".equals(url.getProtocol())) {
                return new File(url.getPath());
            }
        }
        return new File(System.getProperty("user.home"));
    }

    private String withSource(final String message) {
        return StackWalker.getInstance().walk(frames -> frames
                .filter(f -> !f.getClassName().equals(ExpeditLogger.class.getName()))
                .findFirst()
                .map(f -> String.format("%s (at %s.%s:%d)", message, f.getClassName(), f.getMethodName(), f.getLineNumber()))
                .orElse(message));
    }

    private synchronized void write(final String level, final String message) {
        // %-9s pads the level to nine characters, the length of "EXCEPTION", so the messages start
        // in the same column.
        final String entry = String.format("%s %-9s %s", m_timestampFormat.format(new Date()), level, message);
        if (DEBUG.equals(level) || INFO.equals(level)) {
            System.out.println(entry);
        } else {
            System.err.println(entry);
        }
        // Console output happens first, so entries still appear there after the file has failed.
        if (m_fileFailed) {
            return;
        }
        final File file = getLogFile();
        try {
            file.getParentFile().mkdirs();
            // CREATE with APPEND makes the file on first use and adds to it afterwards; closing
            // per entry keeps no handle open between entries.
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                writer.write(entry);
                writer.write(System.lineSeparator());
            }
        } catch (final IOException | SecurityException e) {
            m_fileFailed = true;
            System.err.println("Log file " + file + " cannot be written: " + e.getMessage());
        }
    }
}

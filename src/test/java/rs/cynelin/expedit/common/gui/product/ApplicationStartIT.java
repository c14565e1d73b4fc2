/*
 * Runs the packaged program as a child process with one extra OSGi fragment in its bundle list.
 * The run is judged from three outputs: the properties file StartTestDriver writes, the merged
 * console output and the workspace log. Configuration, workspace and result file all live in a
 * fresh directory inside target. expedit.sh receives them through EXPEDIT_CONFIGURATION,
 * EXPEDIT_WORKSPACE and EXPEDIT_VMARGS, so the packaged configuration is only read, never changed.
 * writeFragment builds the fragment jar from the compiled driver classes at test time.
 */
package rs.cynelin.expedit.common.gui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.Test;

import rs.cynelin.expedit.common.gui.visual.perspectives.LoginPerspective;
import rs.cynelin.expedit.common.gui.visual.perspectives.ShipmentsPreviewPerspective;

/**
 * Starts the assembled program (target/expedit/expedit.sh, as README starts it) with a fragment that holds
 * StartTestDriver, which makes a new profile on the login page, logs in with it and closes the program; then checks
 * what the driver saw and that neither the console nor the program's log holds an error. Needs a display (DISPLAY).
 */
public class ApplicationStartIT {

    @Test
    public void newProfileLogsInToShipments() throws Exception {
        // Fails at once, with a hint on how to get a display, instead of waiting for a program
        // that cannot open a window.
        assertNotNull("a display is needed (xvfb-run -a mvn -B verify)", System.getenv("DISPLAY"));
        final Path program = Paths.get("target/expedit").toAbsolutePath();
        // program.getParent() is target, so the run's files sit in the build directory under a new
        // name each run.
        final Path temp = Files.createTempDirectory(program.getParent(), "starttest");
        final Path fragment = writeFragment(temp.resolve("rs.cynelin.expedit.common.starttest_1.0.0.jar"));
        final Path configuration = Files.createDirectories(temp.resolve("configuration"));
        // Copies config.ini line by line and appends the fragment, as a reference:file: entry, to
        // the line starting with osgi.bundles=. Every other line is kept. Without such a line the
        // fragment is never installed and no result file appears, so the test fails at the result
        // check.
        final List<String> config = Files.readAllLines(program.resolve("configuration/config.ini")).stream()
                .map(l -> l.startsWith("osgi.bundles=") ? l + ",reference:file:" + fragment : l).collect(Collectors.toList());
        Files.write(configuration.resolve("config.ini"), config);
        final Path workspace = temp.resolve("workspace");
        final Path result = temp.resolve("result.properties");
        final File console = temp.resolve("console.log").toFile();

        final ProcessBuilder builder = new ProcessBuilder("bash", program.resolve("expedit.sh").toString())
                .redirectErrorStream(true).redirectOutput(console);
        builder.environment().put("EXPEDIT_CONFIGURATION", configuration.toString());
        builder.environment().put("EXPEDIT_WORKSPACE", workspace.toString());
        // The result path reaches the driver as a system property; earlyStartup starts driving
        // only when that property is set.
        builder.environment().put("EXPEDIT_VMARGS", "-D" + StartTestDriver.RESULT_PROPERTY + "=" + result);
        final Process process = builder.start();
        // The wait is bounded at 3 minutes. On timeout the descendants are killed first, while the
        // bash process is still alive to list them, so the program's own process does not outlive
        // the script.
        final boolean ended = process.waitFor(3, TimeUnit.MINUTES);
        if (!ended) {
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly();
        }
        // ISO_8859_1 maps every byte to a character, so reading cannot fail whatever encoding the
        // program wrote in.
        final String output = Files.readString(console.toPath(), StandardCharsets.ISO_8859_1);
        assertTrue("the program did not end within 3 minutes; console: " + tail(output), ended);
        // A missing file means the driver never ran or failed before writing.
        assertTrue("no result from the driver; console: " + tail(output), Files.isRegularFile(result));

        final Properties seen = new Properties();
        try (InputStream in = Files.newInputStream(result)) {
            seen.load(in);
        }
        // The expected value is null, so the driver must not have set "error" at all.
        assertEquals("driver error: " + seen, null, seen.getProperty("error"));
        assertEquals("true", seen.getProperty("loginView"));
        assertEquals(LoginPerspective.ID, seen.getProperty("startPerspective"));
        assertEquals("language switch under DEMO", "false", seen.getProperty("languageItem"));
        assertEquals("true", seen.getProperty("profileCreated"));
        assertEquals("true", seen.getProperty("wrongPasswordRefused"));
        assertEquals("true", seen.getProperty("loggedIn"));
        assertEquals(ShipmentsPreviewPerspective.ID, seen.getProperty("perspective"));
        // exitValue is read only after the process is known to have ended (asserted above).
        assertEquals("exit code; console: " + tail(output), 0, process.exitValue());
        // In the Eclipse log format the number after the bundle name on an !ENTRY line is the
        // severity, and 4 is ERROR.
        assertEquals("errors on the console", "", errors(output, "!ENTRY \\S+ 4 .*"));
        // The program's own log is checked for lines whose third field is ERROR.
        assertEquals("errors in the program's log", "", errors(Files.readString(workspace.resolve("expedit.log"),
                StandardCharsets.ISO_8859_1), "\\S+ \\S+ ERROR .*"));
    }

    /** The fragment of rs.cynelin.expedit.common (so the driver sees its classes) that starts the driver. */
    private static Path writeFragment(final Path jar) throws Exception {
        final Manifest manifest = new Manifest();
        final Attributes a = manifest.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        // singleton:=true is required because the fragment contributes an extension through
        // fragment.xml.
        a.putValue("Bundle-SymbolicName", "rs.cynelin.expedit.common.starttest;singleton:=true");
        a.putValue("Bundle-Version", "1.0.0");
        a.putValue("Fragment-Host", "rs.cynelin.expedit.common");
        // Finds the folder of compiled test classes from the class's own resource URL; this works
        // only while the classes are files on disk, not inside a jar.
        final Path classes = Paths.get(StartTestDriver.class.getResource("StartTestDriver.class").toURI()).getParent();
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest);
                Stream<Path> files = Files.list(classes)) {
            // The prefix also picks up class files of classes nested in StartTestDriver
            // (StartTestDriver$...). All of them are stored under the driver's package path.
            for (final Path file : files.filter(f -> f.getFileName().toString().startsWith("StartTestDriver")).collect(Collectors.toList())) {
                add(out, StartTestDriver.class.getPackageName().replace('.', '/') + "/" + file.getFileName(), Files.readAllBytes(file));
            }
            // fragment.xml registers the driver under org.eclipse.ui.startup, which makes the
            // workbench call its earlyStartup.
            add(out, "fragment.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<?eclipse version=\"3.4\"?>\n<fragment>\n"
                    + "   <extension point=\"org.eclipse.ui.startup\">\n      <startup class=\"" + StartTestDriver.class.getName()
                    + "\"/>\n   </extension>\n</fragment>\n").getBytes(StandardCharsets.UTF_8));
        }
        return jar;
    }

    private static void add(final JarOutputStream out, final String name, final byte[] data) throws Exception {
        out.putNextEntry(new JarEntry(name));
        out.write(data);
        out.closeEntry();
    }

    /** The lines that match, each with the four after it. */
    private static String errors(final String text, final String regex) {
        // Returns "" when no line matches, which is what the error checks expect.
        final List<String> lines = text.lines().collect(Collectors.toList());
        // Each match is joined with up to four following lines; for example, a match at index 8 of
        // 10 lines gives subList(8, 10), two lines.
        return IntStream.range(0, lines.size()).filter(i -> lines.get(i).matches(regex))
                .mapToObj(i -> String.join("\n", lines.subList(i, Math.min(i + 5, lines.size())))).collect(Collectors.joining("\n"));
    }

    private static String tail(final String text) {
        // Keeps only the last 4000 characters for failure messages; shorter text is returned
        // whole.
        return text.length() > 4000 ? text.substring(text.length() - 4000) : text;
    }
}

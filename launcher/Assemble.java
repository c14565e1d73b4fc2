/*
 * Builds the runnable folder target/expedit from the jars that the build placed under
 * target/expedit-deps, target/expedit-extra and target/expedit-css, plus the project's classes,
 * plugin.xml, schema folder and manifests. main copies each bundle jar into plugins/ and sorts the
 * plain libraries into the program's own bundle. wrap packs the CSS jars into one bundle, and
 * jars, addTree and addFile do the file walking and jar writing. Every bundle written or copied,
 * except the framework and launcher jars, is gathered as a reference URL, and config.ini receives
 * the gathered list last.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Assembles the runnable Expedit folder (target/expedit): the platform bundles in plugins/, the program's
 * bundle (classes, plugin.xml and the libraries that are not bundles, on its Bundle-ClassPath), the bundle
 * rs.cynelin.expedit.common.resources, a wrapper bundle for the CSS libraries of the workbench, and
 * configuration/config.ini that lists them all.
 *
 * Run by the build: java launcher/Assemble.java &lt;project folder&gt;
 */
public class Assemble {
    /**
     * Path prefixes, relative to expedit-deps, that mark a jar as a platform bundle; any other jar
     * there becomes a library inside the program's bundle.
     */
    private static final List<String> PLATFORM_GROUPS = List.of("org/eclipse/", "org/osgi/", "org/apache/felix/",
            "com/ibm/icu/", "jakarta/", "net/java/dev/jna/", "org/bouncycastle/", "org/ow2/sat4j/", "org/tukaani/");
    /**
     * Start markers appended to the reference URL of these bundles; any other copied bundle gets
     * an empty suffix.
     */
    private static final Map<String, String> START = Map.of("org.apache.felix.scr", "@2:start",
            "org.eclipse.equinox.common", "@2:start", "org.eclipse.equinox.event", "@2:start",
            "org.eclipse.core.runtime", "@4:start");

    public static void main(final String[] args) throws Exception {
        // With no argument the current folder is the project folder.
        final Path base = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath();
        final Path target = base.resolve("target");
        final Path out = target.resolve("expedit");
        final Path plugins = out.resolve("plugins");
        // Each run starts from an empty folder, so Files.copy below, which has no replace option,
        // never meets an existing file.
        deleteTree(out);
        Files.createDirectories(plugins);

        final List<String> bundles = new ArrayList<>();
        final List<Path> libs = new ArrayList<>();
        // One set holds both library artifact names and bundle symbolic names; because jars()
        // sorts its paths, the first path of a name wins and later duplicates are dropped.
        final Set<String> seen = new HashSet<>();
        for (final Path dir : List.of(target.resolve("expedit-deps"), target.resolve("expedit-extra"))) {
            for (final Path jar : jars(dir)) {
                final String rel = dir.relativize(jar).toString().replace('\\', '/');
                // The jar's grandparent folder, e.g. "commons-csv" for
                // .../commons-csv/1.10.0/commons-csv-1.10.0.jar.
                final String artifact = jar.getParent().getParent().getFileName().toString();
                // Only expedit-deps is split this way; every jar of expedit-extra goes through the
                // manifest check.
                if (dir.endsWith("expedit-deps") && PLATFORM_GROUPS.stream().noneMatch(rel::startsWith)) {
                    if (seen.add(artifact))
                        libs.add(jar);
                    continue;
                }
                final Attributes a = manifestOf(jar);
                final String bsn = a == null ? null : a.getValue("Bundle-SymbolicName");
                // A jar without a manifest or without a symbolic name is dropped entirely, not
                // even kept as a library.
                if (bsn == null)
                    continue;
                // Strips directives, e.g. "org.eclipse.ui;singleton:=true" gives "org.eclipse.ui".
                final String name = bsn.split(";")[0].trim();
                if (!seen.add(name))
                    continue;
                final String file = name + "_" + a.getValue("Bundle-Version") + ".jar";
                Files.copy(jar, plugins.resolve(file));
                // These two are copied to plugins/ but left out of osgi.bundles.
                if (!name.equals("org.eclipse.osgi") && !name.equals("org.eclipse.equinox.launcher"))
                    bundles.add("reference:file:" + file + START.getOrDefault(name, ""));
            }
        }

        // The workbench's CSS engine needs org.apache.batik.css as a bundle
        bundles.add("reference:file:" + wrap(jars(target.resolve("expedit-css")), plugins));

        // The program's bundle
        final Manifest mf = new Manifest(Files.newInputStream(base.resolve("META-INF/MANIFEST.MF")));
        // "." keeps the bundle's own classes at its root; e.g. two libraries give
        // ".,lib/a.jar,lib/b.jar".
        final StringBuilder classPath = new StringBuilder(".");
        for (final Path lib : libs)
            classPath.append(",lib/").append(lib.getFileName());
        // Replaces any Bundle-ClassPath the project manifest holds.
        mf.getMainAttributes().putValue("Bundle-ClassPath", classPath.toString());
        final String version = mf.getMainAttributes().getValue("Bundle-Version");
        final String main = "rs.cynelin.expedit.common_" + version + ".jar";
        // The stream writes the manifest as the first entry, which is why addTree skips
        // META-INF/MANIFEST.MF.
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve(main)), mf)) {
            addTree(jar, target.resolve("classes"), "");
            addFile(jar, base.resolve("plugin.xml"), "plugin.xml");
            addTree(jar, base.resolve("schema"), "schema/");
            for (final Path lib : libs)
                addFile(jar, lib, "lib/" + lib.getFileName());
        }
        // Start level 4 matches osgi.bundles.defaultStartLevel below.
        bundles.add("reference:file:" + main + "@4:start");

        // The resources that printing loads through Platform.getBundle
        final Path res = base.resolve("resources-bundle");
        final Manifest resMf = new Manifest(Files.newInputStream(res.resolve("META-INF/MANIFEST.MF")));
        final String resJar = "rs.cynelin.expedit.common.resources_" + resMf.getMainAttributes().getValue("Bundle-Version") + ".jar";
        // The resources folder's own manifest is written unchanged; addTree then skips the copy of
        // it inside the folder.
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve(resJar)), resMf)) {
            addTree(jar, res, "");
        }
        bundles.add("reference:file:" + resJar);

        final Path config = Files.createDirectories(out.resolve("configuration"));
        // bootdelegation=* lets every bundle load any package from the boot class path.
        Files.writeString(config.resolve("config.ini"), "osgi.bundles=" + String.join(",", bundles) + "\n"
                + "osgi.bundles.defaultStartLevel=4\n"
                + "org.osgi.framework.bootdelegation=*\n");
        Files.copy(base.resolve("src/main/resources/rs/cynelin/expedit/datamodel/expedit.properties"), out.resolve("expedit.properties"));
        Files.copy(base.resolve("launcher/print.properties"), out.resolve("print.properties"));
        Files.copy(base.resolve("launcher/expedit.sh"), out.resolve("expedit.sh"));
        // The script is copied without its permission bits, so it is marked executable again.
        out.resolve("expedit.sh").toFile().setExecutable(true);
        System.out.println("Assembled " + out + " with " + bundles.size() + " bundles and " + libs.size() + " libraries");
    }

    /** One bundle org.apache.batik.css that holds the given jars and exports all their packages. */
    private static String wrap(final List<Path> jars, final Path plugins) throws IOException {
        // A TreeMap sorts the packages and merges a package found in several jars into one export.
        final Map<String, String> packages = new TreeMap<>();
        for (final Path jar : jars) {
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                // Keeps class files inside a folder and outside META-INF, e.g.
                // org/apache/batik/css/parser/Parser.class gives package
                // org.apache.batik.css.parser.
                zip.stream().map(ZipEntry::getName).filter(n -> n.endsWith(".class") && n.contains("/") && !n.startsWith("META-INF"))
                        .map(n -> n.substring(0, n.lastIndexOf('/')).replace('/', '.'))
                        .forEach(p -> packages.put(p, p.startsWith("org.w3c.css.sac") ? "1.3.0" : "1.17.0"));
            }
        }
        final Manifest mf = new Manifest();
        final Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        a.putValue("Bundle-SymbolicName", "org.apache.batik.css");
        a.putValue("Bundle-Version", "1.17.0");
        // Each jar is stored at the bundle's root under its file name, so the names listed here
        // resolve inside the bundle.
        a.putValue("Bundle-ClassPath", jars.stream().map(j -> j.getFileName().toString()).collect(Collectors.joining(",")));
        a.putValue("Export-Package", packages.entrySet().stream().map(e -> e.getKey() + ";version=\"" + e.getValue() + "\"")
                .collect(Collectors.joining(",")));
        final String file = "org.apache.batik.css_1.17.0.jar";
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(plugins.resolve(file)), mf)) {
            for (final Path j : jars)
                addFile(jar, j, j.getFileName().toString());
        }
        // The file name alone; main turns it into the reference URL.
        return file;
    }

    private static List<Path> jars(final Path dir) throws IOException {
        // A missing folder gives an empty list rather than an error.
        if (!Files.isDirectory(dir))
            return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            // Sorted paths give a repeatable order, which decides which duplicate main keeps.
            return s.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList());
        }
    }

    private static Attributes manifestOf(final Path jar) throws IOException {
        try (JarFile j = new JarFile(jar.toFile())) {
            // Null when the jar has no manifest; main then skips the jar.
            return j.getManifest() == null ? null : j.getManifest().getMainAttributes();
        }
    }

    private static void addTree(final JarOutputStream jar, final Path dir, final String prefix) throws IOException {
        if (!Files.isDirectory(dir))
            return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (final Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                // Entry names always use '/', even where the file system uses '\'.
                final String name = prefix + dir.relativize(p).toString().replace('\\', '/');
                if (!name.equals("META-INF/MANIFEST.MF"))
                    addFile(jar, p, name);
            }
        }
    }

    private static void addFile(final JarOutputStream jar, final Path file, final String name) throws IOException {
        // Files that are not present are skipped quietly, so a project without plugin.xml still
        // assembles.
        if (!Files.isRegularFile(file))
            return;
        jar.putNextEntry(new JarEntry(name));
        Files.copy(file, jar);
        jar.closeEntry();
    }

    private static void deleteTree(final Path dir) throws IOException {
        if (!Files.exists(dir))
            return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their folders, since Files.delete fails on a
            // folder that is not empty.
            for (final Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList()))
                Files.delete(p);
        }
    }
}

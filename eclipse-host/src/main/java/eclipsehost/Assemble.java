/*
 * Build code of the Eclipse host (not part of the plug-in): lays out an Eclipse installation
 * from the bundle jars Maven resolved. Run by the host's pom at package time.
 */
package eclipsehost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * Writes {@code <out>/plugins/<symbolic name>_<version>.jar} for every bundle, plus
 * {@code configuration/config.ini} and the simple configurator's {@code bundles.info}.
 * <p>
 * Arguments:
 * <ul>
 * <li>{@code out=DIR} the installation folder (emptied first);</li>
 * <li>{@code bundles=DIR} jars to install (or one jar): OSGi bundles that no {@code wrap=} takes
 * are installed as they are;</li>
 * <li>{@code wrap=MANIFEST:PATTERNS} a bundle made of the manifest and the jars of {@code bundles=}
 * whose file names start with one of the comma-separated patterns, embedded under {@code lib/};
 * the manifest's missing {@code Bundle-ClassPath}, {@code Export-Package} (every package of the
 * embedded jars) and {@code DynamicImport-Package} are added.</li>
 * </ul>
 */
public final class Assemble {

    /** Bundles started by the simple configurator, with their start level (as Eclipse ships). */
    private static final Map<String, Integer> STARTED = new LinkedHashMap<>();

    static {
        STARTED.put("org.eclipse.osgi", -1);
        STARTED.put("org.eclipse.equinox.simpleconfigurator", 1);
        STARTED.put("org.eclipse.equinox.common", 2);
        STARTED.put("org.eclipse.equinox.event", 2);
        STARTED.put("org.apache.felix.scr", 2);
        STARTED.put("org.eclipse.core.runtime", 4);
    }

    private final File plugins;
    private final Map<String, String> installed = new TreeMap<>();
    private final List<File> jars = new ArrayList<>();
    private final Set<File> used = new HashSet<>();

    private Assemble(File out) {
        this.plugins = new File(out, "plugins");
    }

    public static void main(String[] args) throws IOException {
        File out = null;
        for (String arg : args) {
            if (arg.startsWith("out=")) {
                out = new File(arg.substring(4));
            }
        }
        if (out == null) {
            throw new IllegalArgumentException("out=DIR is required");
        }
        // Everything under out is removed first, so no bundle from an earlier run remains.
        delete(out);
        Assemble assemble = new Assemble(out);
        assemble.plugins.mkdirs();
        // All jars are collected before any wrap=, so the patterns see every bundles= folder
        // whatever the argument order.
        for (String arg : args) {
            if (arg.startsWith("bundles=")) {
                assemble.addJars(new File(arg.substring("bundles=".length())));
            }
        }
        // Each argument must contain '='. The wrap value is split at its last colon, so the
        // manifest path may itself hold one. For example, C:\m.MF:guava gives the file C:\m.MF and
        // the pattern guava.
        for (String arg : args) {
            int eq = arg.indexOf('=');
            String key = arg.substring(0, eq);
            String value = arg.substring(eq + 1);
            int colon = value.lastIndexOf(':');
            if ("wrap".equals(key)) {
                assemble.wrap(new File(value.substring(0, colon)), value.substring(colon + 1));
            }
        }
        // Jars taken by a wrap are not installed again on their own.
        for (File jar : assemble.jars) {
            if (assemble.used.contains(jar)) {
                continue;
            }
            Manifest manifest = manifest(jar);
            // A jar without Bundle-SymbolicName is left out with a message rather than failing the
            // build.
            if (symbolicName(manifest) == null) {
                System.out.println("[eclipse-host] not a bundle, left out: " + jar.getName());
            } else {
                assemble.install(jar, manifest);
            }
        }
        assemble.writeConfiguration(new File(out, "configuration"));
        System.out.println("[eclipse-host] " + assemble.installed.size() + " bundles in "
                + assemble.plugins);
    }

    private void addJars(File dir) {
        // A file argument is one jar. A folder gives its .jar files sorted by name, so the order
        // is repeatable. A missing folder gives null and adds nothing.
        File[] files = dir.isFile() ? new File[] {dir}
                : dir.listFiles((d, name) -> name.endsWith(".jar"));
        if (files != null) {
            Arrays.sort(files);
            jars.addAll(Arrays.asList(files));
        }
    }

    private static Manifest manifest(File jar) throws IOException {
        try (JarFile file = new JarFile(jar)) {
            return file.getManifest();
        }
    }

    private void wrap(File manifestFile, String patterns) throws IOException {
        Manifest manifest;
        try (InputStream in = new FileInputStream(manifestFile)) {
            manifest = new Manifest(in);
        }
        List<File> embedded = new ArrayList<>();
        for (String pattern : patterns.split(",")) {
            pattern = pattern.trim();
            for (File jar : jars) {
                if (jar.getName().startsWith(pattern)) {
                    embedded.add(jar);
                    used.add(jar);
                }
            }
        }
        // A wrap that matches no jar fails the build, so a mistyped pattern is noticed.
        if (embedded.isEmpty()) {
            throw new IOException("no jar for " + manifestFile + ": " + patterns);
        }
        Attributes main = manifest.getMainAttributes();
        String version = main.getValue("Bundle-Version");
        // Starts with "." for the bundle's own root, then lists each embedded jar, for example
        // ".,lib/a.jar,lib/b.jar".
        StringBuilder classPath = new StringBuilder(".");
        Set<String> packages = new TreeSet<>();
        for (File jar : embedded) {
            classPath.append(",lib/").append(jar.getName());
            packages.addAll(packages(jar));
        }
        putIfAbsent(main, "Bundle-ClassPath", classPath.toString());
        if (main.getValue("Export-Package") == null) {
            // The package version is at most the first three numeric parts of Bundle-Version. For
            // example, 2.8.1.v2020 gives 2.8.1 and 1.0-beta gives 1.0.
            String packageVersion = version.replaceAll("^(\\d+(\\.\\d+){0,2}).*$", "$1");
            StringBuilder exports = new StringBuilder();
            for (String name : packages) {
                if (exports.length() > 0) {
                    exports.append(',');
                }
                exports.append(name).append(";version=\"").append(packageVersion).append('"');
            }
            main.putValue("Export-Package", exports.toString());
        }
        // Lets the embedded code load classes from any package offered at run time.
        putIfAbsent(main, "DynamicImport-Package", "*");
        File target = new File(plugins, bundleFileName(manifest));
        // The completed manifest becomes the jar's manifest. The embedded jars go in unchanged
        // under lib/.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(target), manifest)) {
            for (File jar : embedded) {
                out.putNextEntry(new ZipEntry("lib/" + jar.getName()));
                Files.copy(jar.toPath(), out);
                out.closeEntry();
            }
        }
        record(manifest, target);
    }

    private void install(File jar, Manifest manifest) throws IOException {
        File target = new File(plugins, bundleFileName(manifest));
        // The bundle is copied as it is, under a name made of its symbolic name and version.
        Files.copy(jar.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        record(manifest, target);
    }

    private void record(Manifest manifest, File target) throws IOException {
        String name = symbolicName(manifest);
        // Two bundles with the same symbolic name fail the build even if their versions differ,
        // since each name holds one entry.
        if (installed.containsKey(name)) {
            throw new IOException("two bundles " + name + ": " + installed.get(name) + ", "
                    + target.getName());
        }
        // Stored as the version and the file name joined by a comma. writeConfiguration and fileOf
        // split on that comma.
        installed.put(name, manifest.getMainAttributes().getValue("Bundle-Version").trim()
                + "," + target.getName());
    }

    private void writeConfiguration(File configuration) throws IOException {
        File infoDir = new File(configuration, "org.eclipse.equinox.simpleconfigurator");
        infoDir.mkdirs();
        try (Writer info = Files.newBufferedWriter(new File(infoDir, "bundles.info").toPath(),
                StandardCharsets.UTF_8)) {
            info.write("#encoding=UTF-8\n#version=1\n");
            for (Map.Entry<String, String> bundle : installed.entrySet()) {
                String[] versionAndFile = bundle.getValue().split(",");
                Integer level = STARTED.get(bundle.getKey());
                // Writes one line per bundle, in name order: name, version, plugins/file, start
                // level, started. Bundles not in STARTED get level 4 and are not started. For
                // example:
                // org.eclipse.equinox.event,V,plugins/org.eclipse.equinox.event_V.jar,2,true.
                info.write(bundle.getKey() + "," + versionAndFile[0] + ",plugins/" + versionAndFile[1]
                        + "," + (level == null ? 4 : level) + "," + (level != null) + "\n");
            }
        }
        // Both the framework and the configurator must be installed; fileOf fails otherwise.
        String framework = fileOf("org.eclipse.osgi");
        String configurator = fileOf("org.eclipse.equinox.simpleconfigurator");
        try (Writer ini = Files.newBufferedWriter(new File(configuration, "config.ini").toPath(),
                StandardCharsets.UTF_8)) {
            ini.write("# Written by eclipse-host's Assemble: the IDE workbench, no update sites\n");
            // Colons are escaped with a backslash, as a properties file requires.
            ini.write("osgi.framework=file\\:plugins/" + framework + "\n");
            // Only the simple configurator is listed, started at level 1. It installs the rest
            // from bundles.info.
            ini.write("osgi.bundles=reference\\:file\\:" + configurator + "@1\\:start\n");
            ini.write("org.eclipse.equinox.simpleconfigurator.configUrl="
                    + "file\\:org.eclipse.equinox.simpleconfigurator/bundles.info\n");
            // The same level 4 that bundles.info gives bundles not in STARTED.
            ini.write("osgi.bundles.defaultStartLevel=4\n");
            ini.write("eclipse.application=org.eclipse.ui.ide.workbench\n");
            ini.write("osgi.requiredJavaVersion=17\n");
        }
    }

    private String fileOf(String name) throws IOException {
        String bundle = installed.get(name);
        if (bundle == null) {
            throw new IOException("bundle " + name + " is missing");
        }
        return bundle.split(",")[1];
    }

    private static Set<String> packages(File jar) throws IOException {
        Set<String> packages = new TreeSet<>();
        try (JarFile file = new JarFile(jar)) {
            Enumeration<JarEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                int slash = name.lastIndexOf('/');
                // Only classes inside a package count. The root package (no slash) and META-INF,
                // such as multi-release versions, are skipped.
                if (name.endsWith(".class") && slash > 0 && !name.startsWith("META-INF/")) {
                    String pkg = name.substring(0, slash).replace('/', '.');
                    // Folders that are not Java package names, such as names containing '-', are
                    // left out of the exports.
                    if (pkg.matches("[\\p{javaJavaIdentifierStart}][\\p{javaJavaIdentifierPart}.]*")) {
                        packages.add(pkg);
                    }
                }
            }
        }
        return packages;
    }

    private static String symbolicName(Manifest manifest) {
        String name = manifest == null ? null
                : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
        // Drops directives such as ";singleton:=true" after the name.
        return name == null ? null : name.split(";")[0].trim();
    }

    private static String bundleFileName(Manifest manifest) {
        return symbolicName(manifest) + "_"
                + manifest.getMainAttributes().getValue("Bundle-Version").trim() + ".jar";
    }

    private static void putIfAbsent(Attributes attributes, String name, String value) {
        if (attributes.getValue(name) == null) {
            attributes.putValue(name, value);
        }
    }

    /**
     * Deletes depth first. A file that does not exist is no error.
     */
    private static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        Files.deleteIfExists(file.toPath());
    }
}

package com.vaadin.designer.eclipse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.ConnectContent;
import org.osgi.framework.connect.ConnectFrameworkFactory;
import org.osgi.framework.connect.ConnectModule;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.connect.ModuleConnector;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The Eclipse platform the plug-in runs on in the tests, without a workbench: an OSGi framework
 * whose bundles (the plug-in, its editor bundle's manifest and the jars and folders of the test
 * class path) are connected to the test class path (OSGi Connect), one class space, so that the
 * tests call the plug-in as the platform does. It starts the platform's services (runtime,
 * resources, Java model) and the plug-in on a new workspace, with a new user home that holds no
 * licence key.
 */
public class EclipsePlatform implements ModuleConnector, FrameworkUtilHelper {

    /**
     * Started in this order once all bundles are resolved. Each name must belong to an installed
     * bundle, or byName.get gives null and start fails.
     */
    private static final String[] STARTED = { "org.apache.felix.scr", "org.eclipse.equinox.common",
            "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
            "org.eclipse.core.jobs", "org.eclipse.core.contenttype", "org.eclipse.core.runtime",
            "org.eclipse.core.filesystem", "org.eclipse.core.resources", "org.eclipse.jdt.core",
            "com.vaadin.designer" };

    /**
     * Keyed by install location. getBundle looks a class up by the string form of its code source
     * path, so only locations written that way are found.
     */
    private static final Map<String, Bundle> BUNDLES = new HashMap<>();

    private static Framework framework;

    /**
     * Runs once per JVM and later calls return at once. All test classes therefore share one
     * platform and one workspace, and each test must use its own project names.
     */
    public static synchronized void start() throws Exception {
        if (framework != null) {
            return;
        }
        // A new directory under target on each run, so the workspace, configuration and user home
        // are always empty at start.
        Path dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "platform");
        // Set before the framework starts so that the plug-in sees the new home, which holds no
        // licence key.
        System.setProperty("user.home", Files.createDirectories(dir.resolve("home")).toString());
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, dir.resolve("configuration").toString());
        config.put("osgi.instance.area", dir.resolve("workspace").toUri().toString());
        framework = ServiceLoader.load(ConnectFrameworkFactory.class).iterator().next()
                .newFramework(config, new EclipsePlatform());
        framework.start();
        List<String> locations = new ArrayList<>();
        for (String entry : System.getProperty("surefire.test.class.path",
                System.getProperty("java.class.path")).split(File.pathSeparator)) {
            // The framework's own jar already runs as the system bundle and is not installed
            // again.
            if (!entry.contains("org.eclipse.osgi-")) {
                locations.add(entry);
            }
        }
        // An existing path that is neither a jar nor a folder is read by Content as a bare
        // manifest.
        locations.add("src/editor-bundle/META-INF/MANIFEST.MF");
        Map<String, Bundle> byName = new HashMap<>();
        for (String location : locations) {
            Bundle bundle = framework.getBundleContext().installBundle(location);
            BUNDLES.put(location, bundle);
            // A later bundle with the same symbolic name replaces the earlier one in this map.
            byName.put(bundle.getSymbolicName(), bundle);
        }
        // Passing null resolves every installed bundle.
        framework.adapt(FrameworkWiring.class).resolveBundles(null);
        for (String name : STARTED) {
            byName.get(name).start();
        }
    }

    /**
     * Creates a Java project with the source folder {@code src}, whose designs are served on this
     * machine only.
     */
    public static IJavaProject createJavaProject(String name) throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, null);
        IFolder src = project.getFolder("src");
        src.create(true, true, null);
        IJavaProject javaProject = JavaCore.create(project);
        javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()) },
                project.getFolder("bin").getFullPath(), null);
        // Fixed to loopback rather than resolved, so the tests do not depend on the machine's
        // network.
        VisualDesignerPreferences.get().setAutomaticServerAddressResolving(project, false);
        VisualDesignerPreferences.get().setServerAddress(project, "127.0.0.1");
        return javaProject;
    }

    @Override
    public void initialize(File storage, Map<String, String> configuration) {
    }

    @Override
    public Optional<BundleActivator> newBundleActivator() {
        return Optional.empty();
    }

    @Override
    public Optional<Bundle> getBundle(Class<?> type) {
        // A class without a code source or a file location, such as a JDK class, ends up here and
        // has no bundle.
        try {
            return Optional.ofNullable(BUNDLES.get(Paths.get(type.getProtectionDomain()
                    .getCodeSource().getLocation().toURI()).toString()));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<ConnectModule> connect(String location) {
        final Path path = Paths.get(location);
        // Only existing paths are connected; any other location is left to the framework.
        return Files.exists(path) ? Optional.of(() -> new Content(path)) : Optional.empty();
    }

    /**
     * A jar, folder or manifest as a bundle whose classes are the class path's.
     */
    private static class Content implements ConnectContent {
        private final Path path;
        private JarFile jar;

        Content(Path path) {
            this.path = path;
        }

        @Override
        public void open() throws IOException {
            // Only a jar is opened; folders and manifest files are read from disk when asked.
            jar = path.toString().endsWith(".jar") ? new JarFile(path.toFile()) : null;
        }

        @Override
        public void close() throws IOException {
            if (jar != null) {
                jar.close();
            }
        }

        @Override
        public Optional<ClassLoader> getClassLoader() {
            // Every bundle loads through the test class path's loader. This makes one class space,
            // so a class is the same whichever bundle it comes from.
            return Optional.of(EclipsePlatform.class.getClassLoader());
        }

        @Override
        public Iterable<String> getEntries() throws IOException {
            if (jar != null) {
                return jar.stream().map(entry -> entry.getName()).collect(Collectors.toList());
            }
            // A folder lists its files and subfolders relative to itself, separated by '/', with
            // folders ending in '/'. A manifest file lists nothing.
            try (Stream<Path> files = Files.isDirectory(path) ? Files.walk(path) : Stream.empty()) {
                return files.filter(file -> !file.equals(path)).map(file -> path.relativize(file)
                        .toString().replace(File.separatorChar, '/')
                        + (Files.isDirectory(file) ? "/" : "")).collect(Collectors.toList());
            }
        }

        @Override
        public Optional<ConnectEntry> getEntry(final String name) {
            // A manifest file never has entries.
            if (jar != null ? jar.getJarEntry(name) == null
                    : !Files.isDirectory(path) || !Files.exists(path.resolve(name))) {
                return Optional.empty();
            }
            return Optional.of(new ConnectEntry() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public long getContentLength() {
                    return jar != null ? jar.getJarEntry(name).getSize() : path.resolve(name).toFile().length();
                }

                @Override
                public long getLastModified() {
                    return jar != null ? jar.getJarEntry(name).getTime()
                            : path.resolve(name).toFile().lastModified();
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    return jar != null ? jar.getInputStream(jar.getJarEntry(name))
                            : Files.newInputStream(path.resolve(name));
                }
            });
        }

        @Override
        public Optional<Map<String, String>> getHeaders() {
            try {
                // A folder's manifest is META-INF/MANIFEST.MF inside it; a file that is not a jar
                // is the manifest itself.
                Path file = Files.isDirectory(path) ? path.resolve("META-INF/MANIFEST.MF") : path;
                Manifest manifest = jar != null ? jar.getManifest() : null;
                if (jar == null && Files.isRegularFile(file)) {
                    try (InputStream in = Files.newInputStream(file)) {
                        manifest = new Manifest(in);
                    }
                }
                Map<String, String> headers = new HashMap<>();
                if (manifest != null) {
                    manifest.getMainAttributes().forEach((key, value) -> headers.put(key.toString(),
                            value.toString()));
                }
                if (!headers.containsKey(Constants.BUNDLE_SYMBOLICNAME)) {
                    // a plain jar or folder: a bundle of its packages
                    Set<String> packages = new TreeSet<>();
                    for (String entry : getEntries()) {
                        // Classes at the top level have no package to export; com/example/A.class
                        // exports com.example.
                        if (entry.endsWith(".class") && entry.indexOf('/') > 0) {
                            packages.add(entry.substring(0, entry.lastIndexOf('/')).replace('/', '.'));
                        }
                    }
                    // The attributes of a manifest that is not a bundle's are dropped; only the
                    // headers below describe it.
                    headers.clear();
                    headers.put(Constants.BUNDLE_MANIFESTVERSION, "2");
                    // Numbered by how many bundles are recorded when the headers are read, such as
                    // classpath3.
                    headers.put(Constants.BUNDLE_SYMBOLICNAME, "classpath" + BUNDLES.size() + ";singleton:=true");
                    if (!packages.isEmpty()) {
                        headers.put(Constants.EXPORT_PACKAGE, String.join(",", packages));
                    }
                }
                // one class space: what a bundle requires is on the class path already
                headers.keySet().removeAll(Set.of(Constants.REQUIRE_BUNDLE, Constants.IMPORT_PACKAGE,
                        Constants.REQUIRE_CAPABILITY, Constants.BUNDLE_CLASSPATH, Constants.FRAGMENT_HOST));
                return Optional.of(headers);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}

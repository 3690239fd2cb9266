package com.vaadin.designer.eclipse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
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
 * whose bundles (the plug-in, its editor bundle and the bundles of the test class path) are
 * connected to the test class path (OSGi Connect), all in one class space, so that the tests
 * call the plug-in as the platform does. It starts the platform's services (runtime, resources,
 * Java model) and the plug-in on a new workspace, with a new user home that holds no licence
 * key.
 */
public class EclipsePlatform implements ModuleConnector, FrameworkUtilHelper {

    private static final String EDITOR_BUNDLE = "src/editor-bundle/META-INF/MANIFEST.MF";

    private static final String[] STARTED = { "org.apache.felix.scr", "org.eclipse.equinox.common",
            "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
            "org.eclipse.core.jobs", "org.eclipse.core.contenttype", "org.eclipse.core.runtime",
            "org.eclipse.core.filesystem", "org.eclipse.core.resources", "org.eclipse.jdt.core",
            "com.vaadin.designer" };

    private static final Map<String, Bundle> BY_LOCATION = new HashMap<>();

    private static Framework framework;

    /**
     * Starts the platform, once for all tests.
     */
    public static synchronized void start() throws Exception {
        if (framework != null) {
            return;
        }
        Path tmp = Files.createTempDirectory("eclipse-platform");
        System.setProperty("user.home", Files.createDirectories(tmp.resolve("home")).toString());
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, tmp.resolve("configuration").toString());
        config.put("osgi.instance.area", tmp.resolve("workspace").toUri().toString());
        framework = ServiceLoader.load(ConnectFrameworkFactory.class).iterator().next()
                .newFramework(config, new EclipsePlatform());
        framework.start();
        List<String> locations = new ArrayList<>();
        for (String entry : System.getProperty("surefire.test.class.path",
                System.getProperty("java.class.path")).split(File.pathSeparator)) {
            if (!entry.contains("org.eclipse.osgi-")) {
                locations.add(entry);
            }
        }
        locations.add(EDITOR_BUNDLE);
        Map<String, Bundle> byName = new HashMap<>();
        for (String location : locations) {
            Bundle bundle = framework.getBundleContext().installBundle(location);
            BY_LOCATION.put(location, bundle);
            byName.put(bundle.getSymbolicName(), bundle);
        }
        framework.adapt(FrameworkWiring.class).resolveBundles(null);
        for (String name : STARTED) {
            byName.get(name).start();
        }
    }

    /**
     * Creates a Java project with a source folder {@code src}, whose designs are served on this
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
        try {
            return Optional.ofNullable(BY_LOCATION.get(Paths.get(type.getProtectionDomain()
                    .getCodeSource().getLocation().toURI()).toString()));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    @Override
    public Optional<ConnectModule> connect(String location) {
        final Path path = Paths.get(location);
        return Files.exists(path) ? Optional.of(() -> new Content(path)) : Optional.empty();
    }

    /**
     * A jar, folder or manifest of the class path as a bundle; its classes are the class path's.
     */
    private static class Content implements ConnectContent {
        private final Path path;
        private JarFile jar;

        Content(Path path) {
            this.path = path;
        }

        @Override
        public void open() throws IOException {
            if (path.toString().endsWith(".jar")) {
                jar = new JarFile(path.toFile());
            }
        }

        @Override
        public void close() throws IOException {
            if (jar != null) {
                jar.close();
                jar = null;
            }
        }

        @Override
        public Optional<ClassLoader> getClassLoader() {
            return Optional.of(EclipsePlatform.class.getClassLoader());
        }

        @Override
        public Iterable<String> getEntries() throws IOException {
            if (jar != null) {
                return jar.stream().map(JarEntry::getName).collect(Collectors.toList());
            }
            if (!Files.isDirectory(path)) {
                return Collections.emptyList();
            }
            try (Stream<Path> files = Files.walk(path)) {
                return files.filter(file -> !file.equals(path)).map(file -> path.relativize(file)
                        .toString().replace(File.separatorChar, '/')
                        + (Files.isDirectory(file) ? "/" : "")).collect(Collectors.toList());
            }
        }

        @Override
        public Optional<ConnectEntry> getEntry(String name) {
            if (jar != null) {
                JarEntry entry = jar.getJarEntry(name);
                return entry == null ? Optional.empty() : Optional.of(new Entry(name, entry.getSize(),
                        entry.getTime()) {
                    @Override
                    public InputStream getInputStream() throws IOException {
                        return jar.getInputStream(entry);
                    }
                });
            }
            Path file = path.resolve(name);
            return !Files.isDirectory(path) || !Files.exists(file) ? Optional.empty()
                    : Optional.of(new Entry(name, file.toFile().length(), file.toFile().lastModified()) {
                        @Override
                        public InputStream getInputStream() throws IOException {
                            return Files.newInputStream(file);
                        }
                    });
        }

        @Override
        public Optional<Map<String, String>> getHeaders() {
            try {
                Map<String, String> headers = new HashMap<>();
                Manifest manifest = jar != null ? jar.getManifest() : readManifest();
                if (manifest != null) {
                    manifest.getMainAttributes().forEach((key, value) -> headers.put(key.toString(),
                            value.toString()));
                }
                if (!headers.containsKey(Constants.BUNDLE_SYMBOLICNAME)) {
                    // a plain jar or folder: a bundle of its packages
                    Set<String> packages = new TreeSet<>();
                    for (String entry : getEntries()) {
                        if (entry.endsWith(".class") && entry.indexOf('/') > 0) {
                            packages.add(entry.substring(0, entry.lastIndexOf('/')).replace('/', '.'));
                        }
                    }
                    headers.clear();
                    headers.put(Constants.BUNDLE_MANIFESTVERSION, "2");
                    headers.put(Constants.BUNDLE_SYMBOLICNAME, "classpath" + BY_LOCATION.size() + ";singleton:=true");
                    if (!packages.isEmpty()) {
                        headers.put(Constants.EXPORT_PACKAGE, String.join(",", packages));
                    }
                }
                // all bundles share the class path: what they require is there already
                headers.keySet().removeAll(Set.of(Constants.REQUIRE_BUNDLE, Constants.IMPORT_PACKAGE,
                        Constants.REQUIRE_CAPABILITY, Constants.BUNDLE_CLASSPATH, Constants.FRAGMENT_HOST));
                return Optional.of(headers);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private Manifest readManifest() throws IOException {
            Path file = Files.isDirectory(path) ? path.resolve("META-INF/MANIFEST.MF") : path;
            if (!Files.isRegularFile(file)) {
                return null;
            }
            try (InputStream in = new FileInputStream(file.toFile())) {
                return new Manifest(in);
            }
        }
    }

    private abstract static class Entry implements ConnectContent.ConnectEntry {
        private final String name;
        private final long length;
        private final long lastModified;

        Entry(String name, long length, long lastModified) {
            this.name = name;
            this.length = length;
            this.lastModified = lastModified;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public long getContentLength() {
            return length;
        }

        @Override
        public long getLastModified() {
            return lastModified;
        }
    }
}

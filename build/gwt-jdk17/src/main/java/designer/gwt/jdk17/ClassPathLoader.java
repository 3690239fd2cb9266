package designer.gwt.jdk17;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Build code for the GWT 2.7 compiler on JDK 17: the compiler finds its
 * sources and modules only by walking {@link URLClassLoader}s, and since JDK 9
 * the application class loader is none. Set as
 * {@code -Djava.system.class.loader=designer.gwt.jdk17.ClassPathLoader}, this
 * loader shows {@code java.class.path} as its URLs; classes are still loaded
 * by its parent, the application class loader, which has the same path.
 */
public class ClassPathLoader extends URLClassLoader {

    static {
        // Must run in the static initializer, before any instance exists, so the JDK may load
        // through this loader from several threads at once.
        ClassLoader.registerAsParallelCapable();
    }

    /**
     * Called by the JDK when this class is the system class loader.
     *
     * @param parent
     *            the application class loader
     */
    public ClassPathLoader(ClassLoader parent) {
        super(classPath(System.getProperty("java.class.path", "")), parent);
    }

    static URL[] classPath(String path) {
        List<URL> urls = new ArrayList<>();
        for (String entry : path.split(File.pathSeparator)) {
            // Empty entries, from a leading, trailing or doubled separator, are skipped. Otherwise
            // they would become the current directory.
            if (entry.isEmpty()) {
                continue;
            }
            try {
                urls.add(new File(entry).toURI().toURL());
            } catch (MalformedURLException e) {
                // An entry that cannot become a URL stops the system class loader from being
                // created.
                throw new IllegalArgumentException(entry, e);
            }
        }
        return urls.toArray(new URL[0]);
    }
}

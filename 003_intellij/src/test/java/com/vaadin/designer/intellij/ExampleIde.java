package com.vaadin.designer.intellij;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assume.assumeFalse;

import com.intellij.openapi.project.Project;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;

import example.RunDesigner;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The example start, once for all tests: the plug-in's components from its plugin.xml, a copy of
 * the example project shown in the start's window, designs opened in the plug-in's editor. Needs
 * a display (xvfb-run mvn test); without one the tests are skipped.
 */
public final class ExampleIde {

    public static RunDesigner ide;
    private static Project project;
    private static File dir;

    private ExampleIde() {
    }

    /**
     * Synchronized so the IDE starts only once even if tests run in parallel. Without a display,
     * assumeFalse skips the test rather than failing it.
     */
    public static synchronized Project project() throws Exception {
        assumeFalse("the plug-in's UI needs a display", GraphicsEnvironment.isHeadless());
        if (project == null) {
            // A user's home exists before the IDE starts.
            new File(System.getProperty("user.home")).mkdirs();
            // A fresh copy under target for each run, so designs and files the tests write never
            // touch the example folder itself.
            dir = Files.createTempDirectory(new File("target").toPath(), "example").toFile();
            Path source = new File("example").toPath();
            try (Stream<Path> files = Files.walk(source)) {
                // Files.walk gives each directory before its contents, and copying a directory
                // creates it empty, so every folder exists before its files arrive. The first path
                // is the source itself: it resolves to the new, empty temp directory, which
                // REPLACE_EXISTING lets the copy replace.
                for (Path file : (Iterable<Path>) files::iterator) {
                    Files.copy(file, dir.toPath().resolve(source.relativize(file).toString()), REPLACE_EXISTING);
                }
            }
            ide = RunDesigner.start();
            project = ide.openProject(dir);
            edt(() -> {
                ide.showWindow(project);
                return null;
            });
        }
        return project;
    }

    /**
     * Calls project() first so the copy exists before any path into it is resolved.
     */
    public static File file(String path) throws Exception {
        project();
        return new File(dir, path);
    }

    /** Opens a copy of the example design under the name in the plug-in's editor. */
    public static VaadinDesignWebEditor open(String name) throws Exception {
        File design = file("src/main/resources/com/example/MyDesign.html");
        File copy = new File(design.getParentFile(), name + ".html");
        // Copied only once: opening the same name again reuses the earlier copy, with any edits
        // made to it.
        if (!copy.exists()) {
            Files.copy(design.toPath(), copy.toPath());
        }
        return (VaadinDesignWebEditor) RunDesigner.openDesign(project, copy);
    }

    /**
     * Runs the task directly when already on the event thread, because invokeAndWait cannot be
     * called from there. Otherwise slot 0 holds the result and slot 1 the exception, which is
     * rethrown on the calling thread.
     */
    public static <T> T edt(Callable<T> task) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return task.call();
        }
        Object[] result = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                result[1] = e;
            }
        });
        if (result[1] != null) {
            throw (Exception) result[1];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Polls on the event thread until the value is there (not null, not false), 10 s at most. */
    public static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 100; i++) {
            T found = edt(value);
            if (found != null && !Boolean.FALSE.equals(found)) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("Still not there: " + value);
    }

    public static Dialog dialog(String title) throws Exception {
        return await(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                    return (Dialog) window;
                }
            }
            return null;
        });
    }

    /** Lets the event thread run what is queued, and what that queues. */
    public static void settle() throws Exception {
        // Each empty edt call returns only after everything queued before it has run. Three rounds
        // with pauses also cover work queued by that work.
        for (int i = 0; i < 3; i++) {
            edt(() -> null);
            Thread.sleep(50);
        }
    }

    /** The first of findAll, or null. */
    public static <T extends Component> T find(Component root, Class<T> type, String text) {
        List<T> found = findAll(root, type, text);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The components of the type under the root (all showing windows when null) with the text or
     * tooltip (any when null).
     */
    public static <T extends Component> List<T> findAll(Component root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        // With a null root only the showing windows are searched; every check below is false for
        // null.
        for (Window window : root == null ? Window.getWindows() : new Window[0]) {
            if (window.isShowing()) {
                found.addAll(findAll(window, type, text));
            }
        }
        // Text is matched against a button's or label's text, or otherwise against any
        // JComponent's tooltip. The results are depth-first, parent before children, so find
        // returns the outermost match.
        String shown = root instanceof AbstractButton ? ((AbstractButton) root).getText()
                : root instanceof JLabel ? ((JLabel) root).getText() : null;
        if (type.isInstance(root) && (text == null || text.equals(shown)
                || root instanceof JComponent && text.equals(((JComponent) root).getToolTipText()))) {
            found.add(type.cast(root));
        }
        for (Component child : root instanceof Container ? ((Container) root).getComponents() : new Component[0]) {
            found.addAll(findAll(child, type, text));
        }
        return found;
    }

    /** Clicks the button of the text or tooltip under the root, else in any showing window. */
    public static void click(Component root, String text) throws Exception {
        edt(() -> {
            AbstractButton button = find(root, AbstractButton.class, text);
            (button != null ? button : find(null, AbstractButton.class, text)).doClick();
            return null;
        });
        // Settles after the click so its queued effects are done before the caller asserts.
        settle();
    }
}

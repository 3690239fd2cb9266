package com.vaadin.designer.intellij;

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
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The example start, once for all tests: the plug-in's components from its plugin.xml, a copy of
 * the hand-made example project shown in the start's window, designs opened in the plug-in's
 * editor. Needs a display (xvfb-run mvn test); without one the tests are skipped.
 */
public final class ExampleIde {

    public static final String DESIGN = "src/main/resources/com/example/MyDesign.html";

    private static RunDesigner ide;
    private static Project project;
    private static File dir;

    private ExampleIde() {
    }

    public static synchronized Project project() throws Exception {
        assumeFalse("the plug-in's UI needs a display", GraphicsEnvironment.isHeadless());
        if (project == null) {
            dir = copyExample();
            ide = RunDesigner.start();
            project = ide.openProject(dir);
            edt(() -> {
                ide.showWindow(project);
                return null;
            });
        }
        return project;
    }

    public static RunDesigner ide() throws Exception {
        project();
        return ide;
    }

    public static File dir() throws Exception {
        project();
        return dir;
    }

    /**
     * Opens the example design, or a copy of it under another name, in the plug-in's editor.
     */
    public static VaadinDesignWebEditor open(String name) throws Exception {
        File design = new File(dir(), DESIGN);
        File copy = new File(design.getParentFile(), name + ".html");
        if (!copy.exists()) {
            Files.copy(design.toPath(), copy.toPath());
        }
        return (VaadinDesignWebEditor) RunDesigner.openDesign(project, copy);
    }

    private static File copyExample() throws Exception {
        Path source = new File("example").toPath();
        Path target = Files.createTempDirectory(new File("target").toPath(), "example");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target.toFile();
    }

    public static <T> T edt(Callable<T> task) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return task.call();
        }
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * The first component of the type under the root (all showing windows when null) whose text
     * or tooltip is the text (any when null).
     */
    public static <T extends Component> T find(Component root, Class<T> type, String text) {
        List<T> found = findAll(root, type, text);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T extends Component> List<T> findAll(Component root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        if (root == null) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    found.addAll(findAll(window, type, text));
                }
            }
            return found;
        }
        if (type.isInstance(root) && (text == null || text.equals(textOf(root))
                || root instanceof JComponent && text.equals(((JComponent) root).getToolTipText()))) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(findAll(child, type, text));
            }
        }
        return found;
    }

    private static String textOf(Component component) {
        try {
            Method getText = component.getClass().getMethod("getText");
            return String.valueOf(getText.invoke(component));
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Waits for a showing dialog of the title.
     */
    public static Dialog dialog(String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle())) {
                    return (Dialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No dialog " + title);
    }

    /**
     * Polls on the event thread until the value is there (not null, not false); 10 s at most.
     */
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

    /**
     * Lets the event thread finish what is queued, twice over (tasks queue further tasks).
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            edt(() -> null);
            Thread.sleep(50);
        }
    }
}

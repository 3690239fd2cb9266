package com.vaadin.designer.eclipse.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vaadin.designer.eclipse.EclipsePlatform;
import com.vaadin.designer.eclipse.EditorApplicationServer;
import com.vaadin.designer.eclipse.editors.VaadinEditorPart;
import com.vaadin.designer.eclipse.util.AdapterUtils;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.ComponentOperation;
import com.vaadin.designer.model.DesignConverterUtil;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorModelVetoException;
import com.vaadin.designer.model.EditorModelUtil;
import com.vaadin.designer.model.VaadinComponentProperties;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Handler;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.table.PropertyTable;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The properties view of an open design editing the selected component's values, one of each
 * kind of editor, as a user does in its table. Needs a display (Xvfb).
 */
public class PropertiesViewTest {

    private static final String DESIGN = "<!DOCTYPE html><html><head></head><body><vaadin-vertical-layout>"
            + "<vaadin-native-select caption=\"Pick\"></vaadin-native-select>"
            + "</vaadin-vertical-layout></body></html>";

    private PropertyTable table;
    /** The view holds its editor weakly; the workbench holds it while it is open. */
    private VaadinEditorPart editor;

    @BeforeClass
    public static void startPlatform() throws Exception {
        // SWT cannot open a shell without a display, so the whole class is skipped there rather
        // than failed.
        Assume.assumeTrue("no display", System.getenv("DISPLAY") != null);
        EclipsePlatform.start();
    }

    @Test
    public void editsAValueThroughEachKindOfEditor() throws Exception {
        Display display = Display.getDefault();
        final IProject project = EclipsePlatform.createJavaProject("properties").getProject();
        // the design's controller, as the editor makes it
        final EditorController controller = new EditorController(project.getName());
        controller.setComponentInfoService(AdapterUtils.getComponentInfoService(project));
        controller.setLoggerHandler((Handler) project.getAdapter(Handler.class));
        // The properties go in before the root is read: until the controller is registered under a
        // context path, parseHtml reads the design on the controller's own properties.
        controller.setProperties(DesignConverterUtil.parseProperties(DESIGN));
        controller.setRoot(DesignConverterUtil.parseHtml(DESIGN, controller));
        EditorApplicationServer server = AdapterUtils.getAdapter(project, EditorApplicationServer.class);
        // The context path "PickDesign" must match the one in the page URL below and the one
        // removed in the finally block.
        server.addController(controller, "PickDesign");
        Shell shell = new Shell(display);
        try {
            // the browser opens the design's page
            open(server.getExternalServerUrl("PickDesign") + "?v-browserDetails=1&theme=valo&v-wn=w"
                    + "&v-loc=http://127.0.0.1/PickDesign&v-cw=800&v-ch=600");
            // The native select is the first and only child of the vertical layout in DESIGN.
            ComponentModel select = controller.getRoot().getChild(0);
            controller.setSelectedComponent(select);
            shell.setLayout(new FillLayout());
            shell.setSize(500, 800);
            // Kept in a field because the view holds its editor only weakly; the anonymous
            // subclass hands the view this controller and project.
            editor = new VaadinEditorPart(null) {
                @Override
                public EditorController getController() {
                    return controller;
                }

                @Override
                public IProject getProject() {
                    return project;
                }
            };
            PropertiesView view = new PropertiesView(editor);
            view.createControl(shell);
            // The view's control is the property table; the helpers below find rows and open
            // editors in it.
            table = (PropertyTable) view.getControl();

            type("Name", "pickSelect");
            type("Caption", "Choose");
            type("TabIndex", "3");
            type("ExpandRatio", "1.5");
            // Activating the Enabled row without typing anything flips the flag, which the
            // assertion of "false" below depends on.
            table.activateEditor(row("Enabled"), null);
            choose("ItemCaptionMode", "ID");
            choose("ComponentAlignment", "Middle Center");

            assertEquals("pickSelect", select.getProperty(VaadinComponentProperties.NAME));
            assertEquals("Choose", select.getProperty(VaadinComponentProperties.CAPTION));
            assertEquals("3", select.getProperty(VaadinComponentProperties.TAB_INDEX));
            assertEquals("1.5", select.getProperty(VaadinComponentProperties.EXPAND_RATIO));
            assertEquals("false", select.getProperty(VaadinComponentProperties.ENABLED));
            assertEquals("ID", select.getProperty(VaadinComponentProperties.ITEM_CAPTION_MODE));
            // The alignment is stored as the text of the alignment's bit mask.
            assertEquals(String.valueOf(Alignment.MIDDLE_CENTER.getBitMask()),
                    select.getProperty(VaadinComponentProperties.ALIGNMENT));
            // the page's component took the values, and the table shows them as changed
            final String[] caption = new String[1];
            // The value is read from the page's component through invokeAndWaitUI; the one-element
            // array carries it out of the anonymous class.
            EditorModelUtil.invokeAndWaitUI(select, new ComponentOperation() {
                @Override
                public void execute(Component component) {
                    caption[0] = component.getCaption();
                }
            });
            assertEquals("Choose", caption[0]);
            assertEquals("Choose", row("Caption").getValue());
            assertTrue(row("Caption").isModified());
            // a value the page's component refuses: the error the table shows reads the cause
            try {
                // Set on the model directly, not through the table, so the veto exception reaches
                // the test.
                select.setComponentProperty(VaadinComponentProperties.WIDTH, "abc");
                fail("the width was not refused");
            } catch (EditorModelVetoException e) {
                assertEquals("Failed to set width to abc for NativeSelect", e.getLocalizedMessage());
            }
        } finally {
            // Runs even when an assertion fails, so the shell is disposed and the context path is
            // freed on the server.
            shell.dispose();
            server.removeController("PickDesign");
        }
    }

    /**
     * Finds a row by its shown title; a missing title fails the test.
     */
    private Property row(String title) throws Exception {
        for (Property property : table.getProperties()) {
            if (title.equals(property.getTitle())) {
                return property;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Opens the row's in-place editor, types into its Text and closes it with the value applied.
     */
    private void type(String title, String value) throws Exception {
        table.activateEditor(row(title), null);
        editor(Text.class).setText(value);
        table.deactivateEditor(true);
    }

    /**
     * Picks the combo item by its shown text before closing the editor with the value applied.
     */
    private void choose(String title, String item) throws Exception {
        table.activateEditor(row(title), null);
        CCombo combo = editor(CCombo.class);
        combo.select(combo.indexOf(item));
        table.deactivateEditor(true);
    }

    /**
     * The open in-place editor is a child control of the table; the first child of the given type
     * is taken.
     */
    private <T extends Control> T editor(Class<T> type) {
        for (Control child : table.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " open in the table");
    }

    /**
     * Opens the design's page with a POST; any status but 200 fails the test, and the body is not
     * read.
     */
    private static void open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }
}

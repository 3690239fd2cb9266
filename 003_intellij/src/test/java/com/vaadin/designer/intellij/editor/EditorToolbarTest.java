package com.vaadin.designer.intellij.editor;

import static com.vaadin.designer.intellij.ExampleIde.await;
import static com.vaadin.designer.intellij.ExampleIde.edt;
import static com.vaadin.designer.intellij.ExampleIde.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.vaadin.designer.intellij.ExampleIde;
import com.vaadin.designer.intellij.components.QrCodeComponent;
import com.vaadin.designer.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ThemeService;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.viewport.EditorViewportListener;
import com.vaadin.server.DefaultErrorHandler;
import com.vaadin.ui.declarative.DesignException;

import java.awt.Window;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;

import org.junit.BeforeClass;
import org.junit.Test;

public class EditorToolbarTest {

    /**
     * Copy-on-write because log records may arrive from any thread while the tests read the list.
     */
    private static final List<String> LOGGED = new CopyOnWriteArrayList<>();
    private static VaadinDesignWebEditor editor;
    private static ViewPortService viewport;

    @BeforeClass
    public static void openDesign() throws Exception {
        editor = ExampleIde.open("Toolbar");
        viewport = ServiceFactory.getService(editor.getServiceFactoryId(), ViewPortService.class);
        // On the root logger, so records from every logger that passes them up are caught; only
        // the raw message is kept.
        java.util.logging.Logger.getLogger("").addHandler(new StreamHandler() {
            public void publish(LogRecord record) {
                LOGGED.add(record.getMessage());
            }
        });
    }

    private static void click(String name) throws Exception {
        ExampleIde.click(editor.getComponent(), name);
    }

    private static String server() throws Exception {
        // Only the port is taken from the server URL; the address is rebuilt on localhost.
        URL url = new URL(editor.getProject().getComponent(IntellijApplicationServer.class).getEditableServerUrl(""));
        return "http://localhost:" + url.getPort() + "/";
    }

    @Test
    public void switchesBetweenDesignSourceAndPreview() throws Exception {
        click("Source");
        assertEquals(VaadinDesignWebEditor.DesignMode.SOURCE, editor.getDesignMode());
        assertFalse(edt(() -> find(editor.getComponent(), BrowserView.class, null).isShowing()));
        click("Preview");
        // The second browser view is the preview; the first is the design view.
        BrowserView preview = ExampleIde.findAll(editor.getComponent(), BrowserView.class, null).get(1);
        // The preview page loads asynchronously, so its URL is polled.
        assertTrue(await(() -> preview.getBrowser().getURL()).endsWith("#!preview"));
        click("Design");
        assertEquals(VaadinDesignWebEditor.DesignMode.DESIGN, editor.getDesignMode());
    }

    @Test
    public void setsRotatesAndCentresThePaper() throws Exception {
        edt(() -> {
            // Entry 1 of the available sizes is expected to be Tablet, 768 x 1024.
            find(editor.getComponent(), JComboBox.class, null).setSelectedItem(editor.getAvailablePaperSizes().get(1));
            return null;
        });
        assertEquals("Tablet (768 x 1024)", editor.getPaperSize().toString());
        click("Rotate paper by switching width and height.");
        // After rotating, the width is the former height: 768 x 1024 becomes 1024 x 768.
        assertEquals(1024, viewport.getPaperWidth());
        List<String> centred = new CopyOnWriteArrayList<>();
        // Added only after the rotation, so exactly one call from the centre button is expected.
        viewport.addEditorViewportListener(new EditorViewportListener() {
            public void centerPaper() {
                centred.add("centred");
            }

            public void cancelCurrentDrag() {
            }
        });
        click("Centers the page in the web design view.");
        assertEquals("[centred]", centred.toString());
    }

    @Test
    public void canvasSettingsHideTheRulers() throws Exception {
        assertTrue(viewport.getProperties().isRulersVisible());
        edt(() -> {
            find(editor.getComponent(), AbstractButton.class, "Canvas settings").doClick();
            // the popup closes on losing the focus, which it may do at once without a window manager
            for (Window window : Window.getWindows()) {
                JCheckBox rulers = find(window, JCheckBox.class, "Show rulers");
                // Clicked only while selected, so the rulers are switched off and never back on;
                // every window is searched because the popup's window is not known.
                if (rulers != null && rulers.isSelected()) {
                    rulers.doClick();
                }
            }
            return null;
        });
        assertFalse(viewport.getProperties().isRulersVisible());
    }

    @Test
    public void selectsABuiltInThemeAndCompilesTheProjectsTheme() throws Exception {
        ThemeService themes = ServiceFactory.getService(editor.getServiceFactoryId(), ThemeService.class);
        assertEquals("mytheme", themes.getTheme());
        // Ends on mytheme so later tests and the CSS check below see the project's own theme.
        for (String theme : new String[]{"valo", "mytheme"}) {
            // enabled at the toolbar's first update after the model is set
            await(() -> {
                for (AbstractButton button : ExampleIde.findAll(editor.getComponent(), AbstractButton.class, null)) {
                    if (String.valueOf(button.getText()).endsWith(" \u25BE") && button.isEnabled()) {
                        button.doClick();
                        return true;
                    }
                }
                return null;
            });
            click(theme);
            assertEquals(theme, themes.getTheme());
        }
        // Proxy.NO_PROXY keeps a configured system proxy out of requests to this machine.
        try (InputStream in = new URL(server() + "VAADIN/themes/mytheme/styles.css").openConnection(Proxy.NO_PROXY)
                .getInputStream()) {
            // The compiled CSS holds the project's own rule, which shows the theme was compiled.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(".mytheme .v-label {\n\tcolor: #c00000;"));
        }
    }

    @Test
    public void externalPreviewGivesItsUrlAsLinkAndQrCodeAndOpensItInTheBrowser() throws Exception {
        String url = server() + editor.getServiceFactoryId();
        // the toolbar is built before the design's model is set: its button is enabled at the
        // toolbar's next update
        AbstractButton open = await(() -> {
            AbstractButton button = find(editor.getComponent(), AbstractButton.class, "Open external preview");
            return button.isEnabled() ? button : null;
        });
        edt(() -> {
            open.doClick();
            // the popup closes on losing the focus, which it may do at once without a window manager
            JLabel link = find(null, JLabel.class, "<html><a href=\"" + url + "\">" + url + "</a></html>");
            Window popup = SwingUtilities.getWindowAncestor(link);
            assertTrue(popup instanceof JWindow);
            assertNotNull(find(popup, QrCodeComponent.class, null));
            find(popup, AbstractButton.class, "Open in default browser").doClick();
            return null;
        });
        // The browser is not checked; the logged message shows the preview URL was handed on.
        assertTrue(LOGGED.toString(), LOGGED.contains("Open in the system browser: " + url));
    }

    @Test
    public void feedbackAndErrorReportsGoToTheMailProgram() throws Exception {
        click("Give feedback");
        // Matched by prefix; the @ of the address is percent-encoded in the mailto URI.
        assertTrue(LOGGED.stream().anyMatch(m -> m.startsWith("Failed to send email to mailto:feedback%40mail.example")));
        // an error of the page (a dropped snippet it can't parse) as its error handler logs it,
        // after the SCSS compiler (loaded at start) has reset the logging
        try {
            // Building a model from an unknown element throws DesignException; it is logged under
            // DefaultErrorHandler's logger, as the page's error handler would log it.
            new VaadinDesignModelSource(editor.getServiceFactoryId(), IOUtils.toInputStream(
                    "<vaadin-no-such-thing></vaadin-no-such-thing>", StandardCharsets.UTF_8), false);
        } catch (DesignException e) {
            java.util.logging.Logger.getLogger(DefaultErrorHandler.class.getName()).log(Level.SEVERE, "", e);
        }
        // The button appears only once an error has been logged, so it is polled.
        await(() -> find(editor.getComponent(), AbstractButton.class, "Report errors").isVisible());
        click("Report errors");
        assertTrue(LOGGED.stream().anyMatch(m -> m.contains("subject=Vaadin%20Designer%20error%20report")
                && m.contains("vaadin-no-such-thing")));
        assertTrue(edt(() -> find(editor.getComponent(), AbstractButton.class, "Give feedback").isVisible()));
    }
}

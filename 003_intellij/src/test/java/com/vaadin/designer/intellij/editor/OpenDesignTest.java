package com.vaadin.designer.intellij.editor;

import static com.vaadin.designer.intellij.ExampleIde.dialog;
import static com.vaadin.designer.intellij.ExampleIde.edt;
import static com.vaadin.designer.intellij.ExampleIde.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.impl.LocalVirtualFile;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.vaadin.designer.intellij.ExampleIde;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.license.LicenseState;
import com.vaadin.designer.services.license.LicenseValidationService;
import com.vaadin.designer2.intellij.OtherDesignerEditor;

import example.RunDesigner;

import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Opening designs through the plug-in's file editor provider, as the example start does; the
 * licence check (no key exists; a key typed in is refused by the licence server's stand-in) and
 * the warnings between designer generations.
 */
public class OpenDesignTest {

    @Test
    public void designOpensInTheEditorAndItsPageIsServedOnThisMachine() throws Exception {
        // MyDesign.html already exists in the copy, so open makes no new file and opens the
        // example design itself.
        VaadinDesignWebEditor editor = ExampleIde.open("MyDesign");
        Project project = ExampleIde.project();
        // Waits up to 30 000 ms for the editor's page URL.
        String url = RunDesigner.waitForEditorUrl(project, editor, 30000);
        assertTrue(url, url.startsWith("http://localhost:"));
        try (InputStream in = new URL(url).openConnection(Proxy.NO_PROXY).getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The page title is the project folder's name followed by the design file's name.
            assertTrue(page, page.contains("<title>" + ExampleIde.file("").getName() + "/MyDesign.html</title>"));
            assertTrue(page, page.contains("vaadin.initApplication("));
        }
        // the project's saved settings keep the remote preview on this machine
        IntellijApplicationServer server = project.getComponent(IntellijApplicationServer.class);
        assertTrue(server.getExternalServerUrl(editor.getServiceFactoryId()).startsWith("http://127.0.0.1:"));
    }

    @Test
    public void aDesignOpenedWhileTheServerRunsLoadsInItsEditor() throws Exception {
        // MyDesign is opened first so the server is already running when Second opens.
        ExampleIde.open("MyDesign");
        VaadinDesignWebEditor second = ExampleIde.open("Second");
        ExampleIde.settle();
        String url = edt(() -> find(second.getComponent(), BrowserView.class, null).getBrowser().getURL());
        // The editor's browser loads the URL of its own design, identified by the service factory
        // id.
        assertTrue(url, url.contains("/" + second.getServiceFactoryId() + "?editor"));
    }

    /**
     * OK stays disabled while no key is typed. WINDOW_CLOSING closes the dialog as its close
     * button would.
     */
    private static void close(Dialog licence) throws Exception {
        assertFalse(edt(() -> find(licence, JButton.class, "OK").isEnabled()));
        edt(() -> {
            licence.dispatchEvent(new WindowEvent(licence, WindowEvent.WINDOW_CLOSING));
            return null;
        });
    }

    @Test
    public void withoutALicenceKeyTheStatusBarAndDialogsTellTheLicenceState() throws Exception {
        VaadinDesignWebEditor editor = ExampleIde.open("Licence");
        LicenseValidationService licence = ServiceFactory.getSharedService(LicenseValidationService.class);
        // The state starts as NOT_VALIDATED and changes when the check at opening ends.
        ExampleIde.await(() -> licence.getState() != LicenseState.NOT_VALIDATED);
        assertEquals(LicenseState.INVALID, licence.getState());
        close(dialog("No license"));
        // The handler is driven directly with each state so each of its dialogs can be checked.
        LicenseDialogHandler handler = new LicenseDialogHandler(editor.getProject());
        handler.licenseValidated(null, LicenseState.EVALUATION);
        close(dialog("Trial license"));
        handler.licenseValidated(null, LicenseState.EXPIRED);
        close(dialog("License expired"));
        JLabel bar = find(editor.getComponent(), JLabel.class,
                "No valid license. You cannot save your design. Click here to enter a license key.");
        edt(() -> {
            // A single left click on the status bar text opens the key dialog.
            bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
            return null;
        });
        // a made-up key typed into the dialog: the licence server does not know it (an unreachable
        // server would count as licensed, with no dialog)
        Dialog typed = dialog("No license");
        edt(() -> {
            find(typed, JTextField.class, null).setText("AAAA-BBBB-CCCC");
            find(typed, JButton.class, "OK").doClick();
            return null;
        });
        // The refusal dialog has the same title, so the typed one must be gone first, or dialog()
        // would find it again.
        ExampleIde.await(() -> !typed.isShowing());
        Dialog refused = dialog("No license");
        assertEquals(LicenseState.INVALID, licence.getState());
        edt(() -> {
            refused.dispatchEvent(new WindowEvent(refused, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // a later run's user home has no key again
        Files.delete(new File(System.getProperty("user.home"), ".vaadin.designer.developer.license").toPath());
    }

    /** Writes a design of the version and opens it as the user would; the warning's text. */
    private static String openWithWarning(String name, String version, String title) throws Exception {
        File file = ExampleIde.file("src/main/resources/com/example/" + name);
        Files.write(file.toPath(), ("<html><head><meta name=\"design-properties\" content=\"{}\"><meta name="
                + "\"vaadin-version\" content=\"" + version + "\"></head><body></body></html>").getBytes(StandardCharsets.UTF_8));
        // Opened on its own thread because the warning dialog holds the opening until OK is
        // pressed; this thread answers the dialog.
        new Thread(() -> {
            try {
                RunDesigner.openDesign(ExampleIde.project(), file);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        // A null title means no warning is expected, and null is returned.
        Dialog dialog = title == null ? null : dialog(title);
        return title == null ? null : edt(() -> {
            JTextArea area = find(dialog, JTextArea.class, null);
            // The warning's text is in a text area or, failing that, in a label.
            String text = area != null ? area.getText() : find(dialog, JLabel.class, null).getText();
            find(dialog, JButton.class, "OK").doClick();
            return text;
        });
    }

    @Test
    public void designsOfTheOtherDesignerGenerationAreWarnedOf() throws Exception {
        Project project = ExampleIde.project();
        assertTrue(openWithWarning("Newer.html", "8.1.0", "Design version conflict").contains("newer Vaadin version"));
        ExampleIde.settle();
        VirtualFile newer = LocalVirtualFile.of(ExampleIde.file("src/main/resources/com/example/Newer.html"));
        assertEquals(0, FileEditorManager.getInstance(project).getAllEditors(newer).length);

        // Registers a provider that opens .other files in OtherDesignerEditor, so a design of the
        // other generation can be open.
        ApplicationManager.getApplication().registerComponent(FileEditorProvider.class, new FileEditorProvider() {
            public boolean accept(Project project, VirtualFile file) {
                return file.getName().endsWith(".other");
            }

            public FileEditor createEditor(Project project, VirtualFile file) {
                return new OtherDesignerEditor(project, file);
            }

            public String getEditorTypeId() {
                return "other-designer";
            }

            public FileEditorPolicy getPolicy() {
                return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
            }
        });
        // No warning is expected for the .other file itself.
        openWithWarning("Other.other", "7.7.17", null);
        VirtualFile other = LocalVirtualFile.of(ExampleIde.file("src/main/resources/com/example/Other.other"));
        ExampleIde.await(() -> FileEditorManager.getInstance(project).getAllEditors(other).length > 0);
        String message = openWithWarning("Mine.html", "7.7.17", "Designer version conflict");
        // The message names the design, then lists the open Other.other before the Close choice.
        assertTrue(message, message.startsWith("Mine.html cannot be opened") && message.contains("Other.other\nClose"));
        edt(() -> {
            // Closed so that later opens meet no version conflict.
            FileEditorManager.getInstance(project).closeFile(other);
            return null;
        });
    }
}

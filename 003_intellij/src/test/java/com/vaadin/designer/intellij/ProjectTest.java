package com.vaadin.designer.intellij;

import static com.vaadin.designer.intellij.ExampleIde.edt;
import static com.vaadin.designer.intellij.ExampleIde.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.vaadin.designer.intellij.settings.ChannelUtil;
import com.vaadin.designer.intellij.settings.ProjectSettingsComponent;

import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The project window's jobs: New design and the settings pages (as the IDE creates them from
 * plugin.xml for its settings dialog).
 */
public class ProjectTest {

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(ExampleIde.file(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void newDesignFromAUserTemplateGetsItsCompanionClassAndThemeStyles() throws Exception {
        // Starts the IDE first. Files.write needs the templates folder under the user home to
        // exist already.
        ExampleIde.project();
        Files.write(new File(System.getProperty("user.home"), ".vaadin/designer/templates/Styled_Box.html").toPath(),
                ("<html><head><meta name=\"design-properties\" content=\"{}\"><style>.box { border: 1px solid red; }"
                        + "</style></head><body><vaadin-vertical-layout style-name=\"box\"></vaadin-vertical-layout>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
        ExampleIde.click(null, "New...");
        // invokeLater rather than edt: the click opens the dialog, and the call would not return
        // while a modal dialog is open. dialog() then waits for it from this thread.
        SwingUtilities.invokeLater(() -> find(null, JMenuItem.class, "Vaadin Design").doClick());
        Dialog dialog = ExampleIde.dialog("New Vaadin Design");
        edt(() -> {
            find(dialog, JTextField.class, null).setText("Box");
            JList<?> templates = find(dialog, JList.class, null);
            // The user template is expected last in the list.
            templates.setSelectedIndex(templates.getModel().getSize() - 1);
            assertEquals("Styled Box", templates.getSelectedValue().toString());
            find(dialog, JButton.class, "OK").doClick();
            return null;
        });
        ExampleIde.settle();
        String design = read("src/main/resources/com/example/Box.html");
        // The new design gets the template's markup and the project theme. The template's style
        // goes to designs.scss, which styles.scss imports.
        assertTrue(design, design.contains("style-name=\"box\"") && design.contains("mytheme"));
        assertTrue(read("src/main/java/com/example/Box.java").contains("public class Box extends VerticalLayout"));
        assertTrue(read("src/main/webapp/VAADIN/themes/mytheme/designs.scss").contains(".box { border: 1px solid red; }"));
        assertTrue(read("src/main/webapp/VAADIN/themes/mytheme/styles.scss").contains("@import \"designs.scss\";"));
        assertEquals("Box.html", FileEditorManager.getInstance(ExampleIde.project()).getSelectedFiles()[0].getName());
    }

    @Test
    public void applicationAndProjectSettingsPagesApplyTheirSettings() throws Exception {
        Project project = ExampleIde.project();
        List<Configurable> pages = ExampleIde.ide.createConfigurables(project);
        // Page 0 is the application page (update channel); page 1 is the project page.
        assertEquals("Vaadin Designer for Framework 7 Project", pages.get(1).getDisplayName());
        edt(() -> {
            find(pages.get(0).createComponent(), JComboBox.class, null).setSelectedItem(ChannelUtil.EAP);
            pages.get(0).apply();
            JComponent form = pages.get(1).createComponent();
            // reset loads the saved settings into the form before it is changed.
            pages.get(1).reset();
            find(form, JCheckBox.class, "Generate public getters for fields").setSelected(true);
            // The second text field holds the server port; "port" is not a number, so apply must
            // fail.
            ExampleIde.findAll(form, JTextField.class, null).get(1).setText("port");
            assertTrue(pages.get(1).isModified());
            try {
                pages.get(1).apply();
                fail();
            } catch (ConfigurationException e) {
                assertEquals("Invalid server port format", e.getTitle());
            }
            return null;
        });
        assertEquals(ChannelUtil.EAP, ChannelUtil.getCurrentChannel());
        // The getters setting is expected to be stored even though apply failed on the port.
        assertTrue(ProjectSettingsComponent.getProjectSettings(project).isGenerateGetters());
        // Restores the channel and the getters setting, which outlive this test.
        ChannelUtil.setDesignerChannel(ChannelUtil.STABLE);
        ProjectSettingsComponent.getProjectSettings(project).setGenerateGetters(false);
    }
}

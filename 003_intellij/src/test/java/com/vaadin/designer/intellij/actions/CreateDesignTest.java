package com.vaadin.designer.intellij.actions;

import static com.vaadin.designer.intellij.ExampleIde.edt;
import static com.vaadin.designer.intellij.ExampleIde.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.vaadin.designer.intellij.ExampleIde;

import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CreateDesignTest {

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(ExampleIde.file(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void newDesignFromAUserTemplateGetsItsCompanionClassAndThemeStyles() throws Exception {
        ExampleIde.project();
        Files.write(new File(System.getProperty("user.home"), ".vaadin/designer/templates/Styled_Box.html").toPath(),
                ("<html><head><meta name=\"design-properties\" content=\"{}\"><style>.box { border: 1px solid red; }"
                        + "</style></head><body><vaadin-vertical-layout style-name=\"box\"></vaadin-vertical-layout>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
        ExampleIde.click(null, "New...");
        SwingUtilities.invokeLater(() -> find(null, JMenuItem.class, "Vaadin Design").doClick());
        Dialog dialog = ExampleIde.dialog("New Vaadin Design");
        edt(() -> {
            find(dialog, JTextField.class, null).setText("Box");
            JList<?> templates = find(dialog, JList.class, null);
            for (int i = 0; i < templates.getModel().getSize(); i++) {
                if ("Styled Box".equals(templates.getModel().getElementAt(i).toString())) {
                    templates.setSelectedIndex(i);
                }
            }
            find(dialog, JButton.class, "OK").doClick();
            return null;
        });
        ExampleIde.settle();

        String design = read("src/main/resources/com/example/Box.html");
        assertTrue(design, design.contains("style-name=\"box\"") && design.contains("mytheme"));
        assertTrue(read("src/main/java/com/example/Box.java").contains("public class Box extends VerticalLayout"));
        assertTrue(read("src/main/webapp/VAADIN/themes/mytheme/designs.scss").contains(".box { border: 1px solid red; }"));
        assertTrue(read("src/main/webapp/VAADIN/themes/mytheme/styles.scss").contains("@import \"designs.scss\";"));
        assertEquals("Box.html", FileEditorManager.getInstance(ExampleIde.project()).getSelectedFiles()[0].getName());
    }
}

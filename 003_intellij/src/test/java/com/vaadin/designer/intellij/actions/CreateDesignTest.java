package com.vaadin.designer.intellij.actions;

import static com.vaadin.designer.intellij.ExampleIde.dialog;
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

    @Test
    public void newDesignFromAUserTemplateGetsItsCompanionClassAndThemeStyles() throws Exception {
        File dir = ExampleIde.dir();
        Files.write(new File(System.getProperty("user.home"), ".vaadin/designer/templates/Styled_Box.html").toPath(),
                ("<!doctype html><html><head><meta name=\"design-properties\" content=\"{}\">"
                        + "<style>.box { border: 1px solid red; }</style></head>"
                        + "<body><vaadin-vertical-layout style-name=\"box\"></vaadin-vertical-layout></body></html>")
                        .getBytes(StandardCharsets.UTF_8));

        edt(() -> {
            find(null, JButton.class, "New...").doClick();
            return null;
        });
        SwingUtilities.invokeLater(() -> find(null, JMenuItem.class, "Vaadin Design").doClick());
        Dialog dialog = dialog("New Vaadin Design");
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

        String design = read(dir, "src/main/resources/com/example/Box.html");
        assertTrue(design, design.contains("style-name=\"box\"") && design.contains("mytheme"));
        assertTrue(read(dir, "src/main/java/com/example/Box.java").contains("public class Box extends VerticalLayout"));
        String theme = "src/main/webapp/VAADIN/themes/mytheme/";
        assertTrue(read(dir, theme + "designs.scss").contains(".box { border: 1px solid red; }"));
        assertTrue(read(dir, theme + "styles.scss").contains("@import \"designs.scss\";"));
        assertEquals("Box.html", FileEditorManager.getInstance(ExampleIde.project()).getSelectedFiles()[0].getName());
    }

    private static String read(File dir, String path) throws Exception {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }
}

package com.vaadin.designer.intellij.palette;

import static com.vaadin.designer.intellij.ExampleIde.edt;
import static com.vaadin.designer.intellij.ExampleIde.find;
import static com.vaadin.designer.intellij.ExampleIde.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer.intellij.ExampleIde;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.model.ComponentType;
import com.vaadin.designer.intellij.outline.widget.ComponentTree;
import com.vaadin.designer.model.extension.ModelUtil;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class PaletteTest {

    private static VaadinDesignWebEditor editor;
    private static PalettePanel palette;

    @BeforeClass
    public static void openDesign() throws Exception {
        editor = ExampleIde.open("Palette");
        palette = ExampleIde.await(() -> find(null, PalettePanel.class, null));
    }

    private static List<String> shown() throws Exception {
        return edt(() -> {
            List<String> labels = new ArrayList<>();
            for (JList<?> list : findAll(palette, JList.class, null)) {
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    labels.add(((ComponentType) list.getModel().getElementAt(i)).getLabel());
                }
            }
            return labels;
        });
    }

    private static void pick(String mode) throws Exception {
        ExampleIde.click(null, "\u2699");
        ExampleIde.click(null, mode);
    }

    @Test
    public void showsTheComponentsAsGridOrList() throws Exception {
        pick("Show as list");
        assertEquals(PaletteMode.LIST, find(palette, PaletteComponentsPanel.class, null).getPaletteMode());
        assertEquals(JList.VERTICAL, (int) edt(() -> find(palette, JList.class, null).getLayoutOrientation()));
        pick("Show as grid");
        assertEquals(JList.HORIZONTAL_WRAP, (int) edt(() -> find(palette, JList.class, null).getLayoutOrientation()));
    }

    @Test
    public void filterKeepsTheMatchingComponents() throws Exception {
        JTextField filter = find(palette, JTextField.class, null);
        edt(() -> {
            filter.setText("butt");
            return null;
        });
        assertEquals("[Button, NativeButton]", shown().toString());
        edt(() -> {
            filter.setText("");
            return null;
        });
        assertTrue(shown().size() > 40);
    }

    @Test
    public void doubleClickAddsToTheSelectedLayout() throws Exception {
        int before = ModelUtil.getChildrenCount(ModelUtil.getRoot(editor.getDesignModel()));
        edt(() -> {
            ComponentTree tree = find(null, ComponentTree.class, null);
            tree.getSelectionModel().setSelectionInterval(1, 1);
            for (JList<?> list : findAll(palette, JList.class, null)) {
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if ("Label".equals(((ComponentType) list.getModel().getElementAt(i)).getLabel())) {
                        list.setSelectedIndex(i);
                        Rectangle cell = list.getCellBounds(i, i);
                        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2,
                                2, false, MouseEvent.BUTTON1));
                    }
                }
            }
            return null;
        });
        assertEquals(before + 1, ModelUtil.getChildrenCount(ModelUtil.getRoot(editor.getDesignModel())));
    }

    @Test
    public void theProjectsComponentsAreScanned() throws Exception {
        ExampleIde.click(null, "Refresh the component list");
        ExampleIde.await(() -> shown().contains("GreetingButton"));
    }
}

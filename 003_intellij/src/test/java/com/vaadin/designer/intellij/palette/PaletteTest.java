package com.vaadin.designer.intellij.palette;

import static com.vaadin.designer.intellij.ExampleIde.click;
import static com.vaadin.designer.intellij.ExampleIde.edt;
import static com.vaadin.designer.intellij.ExampleIde.find;
import static com.vaadin.designer.intellij.ExampleIde.findAll;
import static org.junit.Assert.assertEquals;

import com.vaadin.designer.intellij.ExampleIde;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.model.ComponentType;
import com.vaadin.designer.intellij.outline.widget.ComponentTree;
import com.vaadin.designer.model.extension.ModelUtil;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

public class PaletteTest {

    /**
     * Static so that filter() can reach the panel; it is set only after the editor has opened.
     */
    private static PalettePanel palette;

    /** Filters the palette; the labels it shows. */
    private static List<String> filter(String text) throws Exception {
        // Swing components are read and changed on the event dispatch thread, so setting the text
        // and reading the lists happen in one task there.
        return edt(() -> {
            find(palette, JTextField.class, null).setText(text);
            List<String> labels = new ArrayList<>();
            for (JList<?> list : findAll(palette, JList.class, null)) {
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    labels.add(((ComponentType) list.getModel().getElementAt(i)).getLabel());
                }
            }
            return labels;
        });
    }

    @Test
    public void showsFiltersAndAddsComponentsAlsoOfTheProject() throws Exception {
        VaadinDesignWebEditor editor = ExampleIde.open("Palette");
        palette = ExampleIde.await(() -> find(null, PalettePanel.class, null));
        for (PaletteMode mode : PaletteMode.values()) {
            // Opens the menu behind the button labelled with this sign, and then picks each mode
            // by its caption.
            click(null, "\u2699");
            click(null, mode.getCaption());
            assertEquals(mode, find(palette, PaletteComponentsPanel.class, null).getPaletteMode());
        }
        // The filter matches anywhere in the label and ignores case: "butt" finds both button
        // kinds.
        assertEquals("[Button, NativeButton]", filter("butt").toString());

        assertEquals("[Label]", filter("Label").toString());
        int children = ModelUtil.getChildrenCount(ModelUtil.getRoot(editor.getDesignModel()));
        edt(() -> {
            // Row 1 of the outline is selected before the double click.
            find(null, ComponentTree.class, null).getSelectionModel().setSelectionInterval(1, 1);
            for (JList<?> list : findAll(palette, JList.class, null)) {
                // After filtering for "Label", only one list has an entry, so exactly one
                // component is added.
                if (list.getModel().getSize() == 0) {
                    continue;
                }
                list.setSelectedIndex(0);
                // Click count 2 with button 1 makes this a double click on the selected entry.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 2, false, MouseEvent.BUTTON1));
            }
            return null;
        });
        assertEquals(children + 1, ModelUtil.getChildrenCount(ModelUtil.getRoot(editor.getDesignModel())));

        click(null, "Refresh the component list");
        // Project components appear only after the refresh, so this retries until the empty filter
        // lists GreetingButton.
        ExampleIde.await(() -> filter("").contains("GreetingButton"));
    }
}

package com.vaadin.designer.intellij.outline.widget;

import static com.vaadin.designer.intellij.ExampleIde.edt;
import static com.vaadin.designer.intellij.ExampleIde.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.vaadin.designer.intellij.ExampleIde;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.outline.DesignComponentWrapper;
import com.vaadin.designer.intellij.outline.actions.ReplaceWithActionGroup;
import com.vaadin.designer.intellij.outline.actions.WrapActionGroup;
import com.vaadin.designer.intellij.properties.PropertiesTable;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.ui.Alignment;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

public class OutlineTest {

    private static VaadinDesignWebEditor editor;
    private static ComponentTree tree;

    @BeforeClass
    public static void openDesign() throws Exception {
        editor = ExampleIde.open("Outline");
        // Polled until the outline shown is the one of this editor's design, by its service
        // factory id.
        tree = ExampleIde.await(() -> {
            ComponentTree found = find(null, ComponentTree.class, null);
            return found != null && editor.getServiceFactoryId().equals(found.getServiceFactoryId()) ? found : null;
        });
    }

    private static String html() {
        return ModelUtil.toHTML(editor.getDesignModel());
    }

    /**
     * Row 0 is skipped by select; row 1 is expected to be the VerticalLayout.
     */
    private static DesignComponentWrapper component(int row) {
        Object node = tree.getTree().getPathForRow(row).getLastPathComponent();
        return (DesignComponentWrapper) ((DefaultMutableTreeNode) node).getUserObject();
    }

    /** Selects the component of the type in the outline; its row. */
    private static int select(String type) throws Exception {
        // Settles first so the rows reflect the latest change to the model.
        ExampleIde.settle();
        return edt(() -> {
            for (int row = 1; row < tree.getRowCount(); row++) {
                if (component(row).toString().equals(type)) {
                    tree.getSelectionModel().setSelectionInterval(row, row);
                    return row;
                }
            }
            throw new AssertionError("No " + type + " in the outline");
        });
    }

    /** Performs the popup's action, or the action of the group's item, on the selection. */
    private static void perform(AnAction action, String item) throws Exception {
        // Built with the tree's data context so the actions act on the outline's selection.
        AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(tree), "popup",
                new Presentation(), ActionManager.getInstance(), 0);
        // A null item performs the action itself; otherwise every child of the group whose text
        // ends with the item is performed.
        for (AnAction child : item == null ? new AnAction[]{action} : ((ActionGroup) action).getChildren(event)) {
            if (item == null || child.getTemplatePresentation().getText().endsWith(item)) {
                edt(() -> {
                    child.actionPerformed(event);
                    return null;
                });
            }
        }
    }

    private static Point middleOf(int row) {
        Rectangle cell = tree.getCellRect(row, 0, true);
        // 10 px in from the left and half the height down, e.g. a cell at y 40 and 20 high gives y
        // 50, inside the row.
        return new Point(cell.x + 10, cell.y + cell.height / 2);
    }

    @Test
    public void dragAndDropMovesAComponentOrAddsOneFromThePalette() throws Exception {
        assertEquals("VerticalLayout", component(1).toString());
        DesignComponentId box = component(select("CheckBox")).getDesignComponentId();
        Point target = middleOf(select("VerticalLayout"));
        Clipboard drag = new Clipboard("drag");
        edt(() -> {
            new DesignComponentTransferable(tree, target, box).drop();
            for (JList<?> list : ExampleIde.findAll(null, JList.class, null)) {
                // The palette is the list whose first entry contains "Audio"; its transfer handler
                // exports that entry's snippet as text.
                if (list.getModel().getSize() > 0 && list.getModel().getElementAt(0).toString().contains("Audio")) {
                    list.setSelectedIndex(0);
                    list.getTransferHandler().exportToClipboard(list, drag, TransferHandler.COPY);
                }
            }
            new SnippetTransferable(tree, target, (String) drag.getData(DataFlavor.stringFlavor)).drop();
            return null;
        });
        assertEquals(ModelUtil.getRoot(editor.getDesignModel()), ModelUtil.getParent(box));
        assertTrue(html(), html().contains("<vaadin-audio"));
    }

    @Test
    public void wrapsAndReplacesLayouts() throws Exception {
        DesignComponentId field = component(select("TextField")).getDesignComponentId();
        perform(new WrapActionGroup(tree), "FormLayout");
        assertEquals("FormLayout", ModelUtil.getComponentSimpleName(ModelUtil.getParent(field)));
        select("HorizontalLayout");
        perform(new ReplaceWithActionGroup(tree), "CssLayout");
        assertTrue(html(), !html().contains("horizontal-layout") && html().contains("<vaadin-css-layout"));
    }

    @Test
    public void copiesCutsPastesAndDeletes() throws Exception {
        ActionManager actions = ActionManager.getInstance();
        // The split gives one more part than there are buttons, so only differences between counts
        // are compared.
        int buttons = html().split("<vaadin-button").length;
        select("Button");
        perform(actions.getAction("$Copy"), null);
        select("VerticalLayout");
        perform(actions.getAction("$Paste"), null);
        assertEquals(buttons + 1, html().split("<vaadin-button").length);
        select("Label");
        perform(actions.getAction("$Cut"), null);
        assertFalse(html(), html().contains("<vaadin-label"));
        select("VerticalLayout");
        // The cut Label is pasted back so there is a Label to delete.
        perform(actions.getAction("$Paste"), null);
        select("Label");
        perform(actions.getAction("$Delete"), null);
        assertFalse(html(), html().contains("<vaadin-label"));
    }

    @Test
    public void theWindowsUndoAndRedoRevertAndReplayAChange() throws Exception {
        int buttons = html().split("<vaadin-button").length;
        select("Button");
        perform(ActionManager.getInstance().getAction("$Copy"), null);
        select("VerticalLayout");
        perform(ActionManager.getInstance().getAction("$Paste"), null);
        assertEquals(buttons + 1, html().split("<vaadin-button").length);
        // Undo and Redo are the window's buttons, matched by text or tooltip.
        ExampleIde.click(null, "Undo");
        assertEquals(buttons, html().split("<vaadin-button").length);
        ExampleIde.click(null, "Redo");
        assertEquals(buttons + 1, html().split("<vaadin-button").length);
    }

    /** Starts editing the row of the title in the properties table, once it shows a button. */
    private static Component edit(String title) throws Exception {
        return ExampleIde.await(() -> {
            PropertiesTable table = find(null, PropertiesTable.class, null);
            int found = -1;
            boolean button = false;
            for (int row = 0; row < table.getRowCount(); row++) {
                // "v-button" in the value column shows the table already holds the selected
                // Button's properties.
                button |= "v-button".equals(table.getValueAt(row, 1));
                found = title.equals(table.getValueAt(row, 0)) ? row : found;
            }
            // editCellAt returns false while the cell cannot be edited; the poll then tries again.
            return button && found >= 0 && table.editCellAt(found, 1) ? table.getEditorComponent() : null;
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePropertiesTableEditsTheSelectedComponent() throws Exception {
        DesignComponentId button = component(select("Button")).getDesignComponentId();
        JTextField caption = find((Container) edit("Caption"), JTextField.class, null);
        edt(() -> {
            caption.setText("Say hello");
            // Commits the text as Enter would.
            caption.postActionEvent();
            return null;
        });
        // The Enabled editor is the check box itself; a Button starts enabled, so one click makes
        // it false.
        JCheckBox enabled = (JCheckBox) edit("Enabled");
        edt(() -> {
            enabled.doClick();
            return null;
        });
        JComboBox<Object> alignment = (JComboBox<Object>) edit("Component alignment");
        edt(() -> {
            alignment.setSelectedItem(Alignment.MIDDLE_CENTER);
            return null;
        });
        assertEquals("Say hello", ModelUtil.getPropertyValue(button, "caption"));
        assertEquals(false, ModelUtil.getPropertyValue(button, "enabled"));
        assertEquals(Alignment.MIDDLE_CENTER, ModelUtil.getPropertyValue(button, "componentAlignment"));
    }
}

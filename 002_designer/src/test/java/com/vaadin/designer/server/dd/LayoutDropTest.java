package com.vaadin.designer.server.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vaadin.designer.TestDesign;
import com.vaadin.designer.model.ComponentModelFactory;
import com.vaadin.designer.model.CoreInfoService;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.server.layouts.*;
import com.vaadin.designer.server.ui.TestEditorUI;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.UI;

import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drops through the layouts' drop handlers, as the drag and drop service hands them over.
 */
public class LayoutDropTest {

    private TestDesign design;
    private TestEditorUI ui;

    @Before
    public void open() {
        design = new TestDesign("drops", TestDesign.html("<vaadin-vertical-layout>"
                + "<vaadin-label id=\"moved\">Moved</vaadin-label><vaadin-horizontal-layout/>"
                + "<vaadin-form-layout/><vaadin-css-layout/><vaadin-grid-layout/><vaadin-absolute-layout/>"
                + "<vaadin-panel/><vaadin-tab-sheet/><vaadin-accordion/><vaadin-horizontal-split-panel/>"
                + "<vaadin-vertical-split-panel/><vaadin-vertical-layout/></vaadin-vertical-layout>"));
        ui = new TestEditorUI("drops");
    }

    @After
    public void close() {
        design.close();
    }

    /** The label travels through every kind of layout, each drop moving it in the model. */
    @Test
    public void dropOnEachLayoutMovesTheComponent() {
        Object[][] drops = {
                { EditableHorizontalLayout.class, "overIndex", -1, "horizontalLocation", "CENTER" },
                { EditableFormLayout.class, "overIndex", -1, "verticalLocation", "MIDDLE" },
                { EditableCssLayout.class, "overComponent", null, "verticalLocation", "TOP" },
                { EditableGridLayout.class, "overRow", 0, "overColumn", 0, "verticalLocation", "MIDDLE",
                        "horizontalLocation", "CENTER" },
                { EditableAbsoluteLayout.class, "relativeLeft", 10, "relativeTop", 20 },
                { EditablePanel.class },
                { EditableTabSheet.class, "overIndex", 0, "horizontalLocation", "LEFT" },
                { EditableAccordion.class, "overIndex", 0, "verticalLocation", "TOP" },
                { EditableHorizontalSplitPanel.class, "horizontalLocation", "LEFT" },
                { EditableVerticalSplitPanel.class, "verticalLocation", "TOP" },
                { EditableVerticalLayout.class, "overIndex", -1, "verticalLocation", "MIDDLE" } };
        DesignComponentId moved = ui.getComponentId(find(ui, "moved", null));
        for (Object[] drop : drops) {
            Component target = find(ui, null, (Class<?>) drop[0]);
            drop(find(ui, "moved", null), target, drop);
            assertEquals(drop[0].toString(), ui.getComponentId(target), ModelUtil.getParent(moved));
            assertEquals(target, find(ui, "moved", null).getParent());
            if (target instanceof EditableAbsoluteLayout) {
                assertEquals("top:20.0px;left:10.0px;",
                        ModelUtil.getPropertyValue(moved, Properties.POSITION.getName()));
            }
        }
    }

    /** An occupied grid cell refuses the drop. */
    @Test
    public void occupiedGridCellRefusesDrop() {
        Component grid = find(ui, null, EditableGridLayout.class);
        Component label = find(ui, "moved", null);
        drop(label, grid, new Object[] { null, "overRow", 0, "overColumn", 0, "verticalLocation", "MIDDLE",
                "horizontalLocation", "CENTER" });
        Component other = find(ui, null, EditableCssLayout.class);
        drop(other, grid, new Object[] { null, "overRow", 0, "overColumn", 0, "verticalLocation", "MIDDLE",
                "horizontalLocation", "CENTER" });
        assertEquals(ui.getComponentId(find(ui, null, EditableVerticalLayout.class)),
                ModelUtil.getParent(ui.getComponentId(other)));
    }

    /** A grid dropped onto one of its own cells stays where it was. */
    @Test
    public void gridDroppedOnItsOwnCellIsRefused() {
        Component grid = find(ui, null, EditableGridLayout.class);
        DesignComponentId parent = ModelUtil.getParent(ui.getComponentId(grid));
        drop(grid, grid, new Object[] { null, "overRow", 0, "overColumn", 0, "verticalLocation", "MIDDLE",
                "horizontalLocation", "CENTER" });
        assertEquals(parent, ModelUtil.getParent(ui.getComponentId(grid)));
    }

    /** A drop onto the middle of a split panel whose second slot is taken keeps what is there. */
    @Test
    public void middleDropOnTakenSplitPanelIsRefused() {
        UI.setCurrent(ui);
        Component split = find(ui, null, EditableVerticalSplitPanel.class);
        drop(find(ui, "moved", null), split, new Object[] { null, "verticalLocation", "TOP" });
        drop(find(ui, null, EditableFormLayout.class), split, new Object[] { null, "verticalLocation", "BOTTOM" });
        drop(find(ui, null, EditableCssLayout.class), split, new Object[] { null, "verticalLocation", "MIDDLE" });
        assertEquals(split, find(ui, "moved", null).getParent());
    }

    /** A palette drop that brings no component snippet adds nothing. */
    @Test
    public void html5DropWithoutSnippetIsIgnored() {
        Component panel = find(ui, null, EditablePanel.class);
        drop(null, panel, new Object[] { null });
        assertNull(((EditablePanel) panel).getContent());
        assertEquals(0, ModelUtil.getChildrenCount(ui.getComponentId(panel)));
    }

    /** A dragged text that is no design names no component. */
    @Test
    public void html5DropOfPlainTextNamesNoComponent() {
        Map<String, Object> transferData = new HashMap<>();
        transferData.put("text/plain", "Some dragged words");
        Component panel = find(ui, null, EditablePanel.class);
        assertNull(DropUtil.getComponentClassName(new DragAndDropEvent(new LayoutBoundTransferable(panel,
                transferData), ((DropTarget) panel).translateDropTargetDetails(new HashMap<String, Object>()))));
    }

    /** A palette drag carries its component's design snippet as text, which the drop adds. */
    @Test
    public void html5DropOfPaletteSnippetAddsTheComponent() throws Exception {
        EditorController controller = new EditorController("drops");
        controller.setComponentInfoService(new CoreInfoService());
        ComponentModelFactory factory = controller.getComponentModelFactory();
        Map<String, Object> transferData = new HashMap<>();
        transferData.put("text/plain", new String(factory.serializeModel(factory.create("com.vaadin.ui.Button")),
                StandardCharsets.UTF_8));
        Component panel = find(ui, null, EditablePanel.class);
        ((DropTarget) panel).getDropHandler().drop(new DragAndDropEvent(new LayoutBoundTransferable(panel,
                transferData), ((DropTarget) panel).translateDropTargetDetails(new HashMap<String, Object>())));
        assertEquals(1, ModelUtil.getChildrenCount(ui.getComponentId(panel)));
    }

    /** Hands a drop to the target's handler after its accept criterion, as the service does. */
    private static void drop(Component component, Component target, Object[] details) {
        Map<String, Object> transferData = new HashMap<>();
        transferData.put("component", component);
        Map<String, Object> raw = new HashMap<>();
        for (int i = 1; i < details.length; i += 2) {
            raw.put((String) details[i], details[i + 1] == null ? target : details[i + 1]);
        }
        DropTarget dropTarget = (DropTarget) target;
        Component source = component == null ? target : component.getParent();
        DragAndDropEvent event = new DragAndDropEvent(new LayoutBoundTransferable(source, transferData),
                dropTarget.translateDropTargetDetails(raw));
        if (dropTarget.getDropHandler().getAcceptCriterion().accept(event)) {
            dropTarget.getDropHandler().drop(event);
        }
    }

    private static Component find(Component from, String id, Class<?> type) {
        if (id != null ? id.equals(from.getId()) : type.isInstance(from) && from.getParent() != null
                && !(from.getParent() instanceof EditableVerticalLayout && type == EditableVerticalLayout.class
                        && from.getParent().getParent() instanceof TestEditorUI)) {
            return from;
        }
        if (from instanceof HasComponents) {
            for (Component child : (HasComponents) from) {
                Component found = find(child, id, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

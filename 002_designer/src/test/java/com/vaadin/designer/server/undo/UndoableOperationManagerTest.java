package com.vaadin.designer.server.undo;

import static org.junit.Assert.assertEquals;

import com.vaadin.designer.TestDesign;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.extension.Property;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.viewport.EditorProperty;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UndoableOperationManagerTest {

    @Test
    public void undoAndRedoAModelOperation() throws Exception {
        try (TestDesign design = new TestDesign("undo",
                TestDesign.html("<vaadin-vertical-layout><vaadin-label>Old</vaadin-label></vaadin-vertical-layout>"))) {
            List<AbstractUndoableOperation> queue = new ArrayList<>();
            // The delegate only collects operations, so the test can undo and redo them by hand.
            UndoableOperationManager.UndoableOperationDelegate delegate = queue::add;
            UndoableOperationManager manager = new UndoableOperationManager("undo");
            manager.setDelegate(delegate);
            DesignModel model = design.getModel();
            // The label is the root's first child.
            DesignComponentId label = ModelUtil.getByIndexInParent(ModelUtil.getRoot(model), 0);

            Property.invoke(model, label, "caption", "New");
            // paper size changes are not undoable
            ServiceFactory.getService("undo", ViewPortService.class).getProperties()
                    .setProperty(EditorProperty.PAPER_WIDTH, 300);
            // Only the caption change is queued, and the paper width change adds nothing.
            assertEquals(1, queue.size());

            queue.get(0).undo();
            // Undo brings back the caption as unset. "Old" is the label's content, not its
            // caption.
            assertEquals(null, ModelUtil.getPropertyValue(label, "caption"));
            queue.get(0).redo();
            assertEquals("New", ModelUtil.getPropertyValue(label, "caption"));
            // undo and redo themselves are not queued
            assertEquals(1, queue.size());
            // The manager is disposed inside the try, before the design is closed.
            manager.dispose();
        }
    }
}

/*
 * Builds the editing surface: an EditablePaper inside an EditorViewport, with the root set from
 * the controller's model or, when there is none, a drop-target placeholder. setController fills
 * the paper first and then attaches the info bar, snapping, resizing and sizing-indicator
 * extensions to it, so the paper must exist before they extend it. Dropping a component class on
 * the placeholder creates a new root model through the controller.
 */
package com.vaadin.designer.server;

import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.dd.DropUtil;
import com.vaadin.designer.server.extensions.ResizingExtension;
import com.vaadin.designer.server.extensions.SnappingExtension;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.Label;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents the actual editor view.
 * 
 */
@SuppressWarnings("serial")
public class EditorView extends CssLayout {

    /**
     * Pointer to lock internal responses from being processed
     * */
    protected boolean internalOperationInProgress = false;

    protected Paper paper;

    private final EditorViewport editorViewport;

    public EditorView() {
        setSizeFull();
        this.addStyleName("editor-view");

        // Unlike the preview, which uses a plain Paper, the editor uses an EditablePaper nested
        // inside the viewport.
        paper = new EditablePaper();
        editorViewport = new EditorViewport();
        this.editorViewport.setComponent(paper);
        this.addComponent(editorViewport);
    }

    /**
     * Sets the controller to this {@link EditorView}.
     * 
     * @param controller
     *            The controller to set.
     * @throws Exception
     *             If creating the content or extending the paper fails.
     */
    public void setController(EditorController controller,
            InfoBarExtension editor, ResizingExtension resizingExtension,
            SnappingExtension snappingExtension,
            AbsoluteLayoutAnchorExtension sizingIndicators) throws Exception {
        // The root is placed on the paper before the extensions are attached to it.
        paper.setRoot(createContent(controller));

        // the paper, the viewport and the extensions take the editor's state
        // from the services of the UI
        editor.extend(paper);
        snappingExtension.extend(paper);
        resizingExtension.extend(paper);
        sizingIndicators.extend(paper);
    }

    protected Component createContent(EditorController controller) {
        // Requires the view to be attached to an AbstractEditorUI, whose mapper is cleared so that
        // it maps only the new tree.
        ComponentModelMapper mapper = ((AbstractEditorUI) getUI())
                .getComponentModelMapper();

        mapper.clear();

        Component rootLayout;
        // With no root model, the drop-target placeholder is shown so the first component can be
        // dragged in.
        if (controller.getRoot() == null) {
            rootLayout = createEmptyContent();
        } else {
            rootLayout = mapper.createEditableComponent(controller.getRoot());
        }

        return rootLayout;
    }

    protected Component createEmptyContent() {
        Label lbl = new Label(
                "<span>Drag component here to start.</span>",
                ContentMode.HTML);
        lbl.setSizeFull();
        lbl.setStyleName("root-component-placeholder");
        // The placeholder label is wrapped so that it can receive drops.
        Component rootLayout = new DragAndDropWrapper(lbl);
        rootLayout.setSizeFull();
        ((DragAndDropWrapper) rootLayout).setDropHandler(new DropHandler() {

            @Override
            public void drop(DragAndDropEvent event) {
                String className = DropUtil.getHTML5DroppedClassName(event);
                // Drops that carry no class name are ignored.
                if (className != null) {
                    // set the new root component
                    EditorUI ui = (EditorUI) getUI();
                    EditorController controller = ui.getController();
                    try {
                        ComponentModel rootModel = controller
                                .getComponentModelFactory().createRoot(
                                        className);
                        controller.setRoot(rootModel);
                    } catch (IllegalAccessException | InstantiationException e) {
                        // Reflection failures are logged as SEVERE, and the root stays unchanged.
                        Logger.getLogger(EditorView.class.getCanonicalName())
                                .log(Level.SEVERE,
                                        "Failed to create root component", e);
                    }

                }
            }

            @Override
            public AcceptCriterion getAcceptCriterion() {
                // Every drag is accepted on the client, and filtering happens on the server in
                // drop.
                return AcceptAll.get();
            }
        });
        return rootLayout;
    }
}

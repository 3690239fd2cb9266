package com.vaadin.designer.server.web;

import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.AbstractEditorUI;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;

/**
 * Shows the design of a controller as a plain web page, following the
 * changes made in the editor.
 */
@SuppressWarnings("serial")
public class WebUI extends AbstractEditorUI {

    public WebUI(EditorController controller) {
        super(controller);
        setSizeFull();
    }

    @Override
    public void setRoot(Component root) {
        // A design without a root shows a placeholder label, so the UI always has some content.
        if (root == null) {
            setContent(new Label("Design is empty."));
        } else {
            setContent(root);
        }
    }

    @Override
    protected void init(VaadinRequest request) {
        if (getController().getRoot() == null) {
            setRoot(null);
        } else {
            // The controller's root model is mapped to a native component, so the page shows the
            // current design.
            setRoot(getComponentModelMapper().createInitializedNativeComponent(
                    getController().getRoot()));
        }
    }

}

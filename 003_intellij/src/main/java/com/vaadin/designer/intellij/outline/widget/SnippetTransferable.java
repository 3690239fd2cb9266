package com.vaadin.designer.intellij.outline.widget;

import com.vaadin.designer.model.vaadin.DragAndDropModelOperationUtil;

import java.awt.Point;

/**
 * A transferable which, when dropped will create a new Component based on the
 * snippet transferable types.
 */
class SnippetTransferable extends ComponentTransferable {

    /**
     * Outline snippet data.
     */
    private final String snippet;

    SnippetTransferable(ComponentTree tree, Point location, String snippet) {
        super(tree, location);
        this.snippet = snippet;
    }

    /**
     * A drop on the root target creates the first component; any other location inserts relative
     * to the target id and position.
     */
    @Override
    public void drop() {
        if (getTree().isRootTarget(getLocation())) {
            dropOnEmptyRoot();
        } else {
            dropNewComponent();
        }
    }

    /**
     * Drop a new snippet directly into an empty root.
     *
     * @throws IllegalStateException if the model has an existing component
     */
    private void dropOnEmptyRoot() {
        // Only an empty design can take a new root component.
        if (getTree().hasRoot()) {
            throw new IllegalStateException("Cannot drop on non-empty root.");
        }
        DragAndDropModelOperationUtil.dropNewComponentOnEmptyRoot(snippet,
                getTree().getDesignModel(), getTree().getServiceFactoryId());
    }

    /**
     * Drop new snippet into the target location.
     */
    private void dropNewComponent() {
        DragAndDropModelOperationUtil.dropNewComponent(snippet, getTargetId(),
                getTargetPosition(), getTree().getServiceFactoryId(),
                getTree().getDesignModel());
    }

}

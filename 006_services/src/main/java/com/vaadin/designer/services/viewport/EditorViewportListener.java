/*
 * Callbacks to which the viewport service forwards centering and drag-cancel requests.
 */
package com.vaadin.designer.services.viewport;

public interface EditorViewportListener {

    void centerPaper();

    void cancelCurrentDrag();
}

/*
 * Callback that ViewPortServiceImpl.fireEditorActivated invokes on each registered listener.
 */
package com.vaadin.designer.services.viewport;

public interface EditorActivatedListener {

    void onActivated();

}

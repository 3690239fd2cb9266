package com.vaadin.designer.intellij.editor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

/**
 * A listener for the state of the design editor.
 *
 */
public interface DesignEditorListener extends EventListener {

    /**
     * TO_PARENT broadcast also delivers messages published on a child bus to parent buses.
     */
    Topic<DesignEditorListener> DESIGN_EDITOR = new Topic<>("design editor events", //$NON-NLS-1$
            DesignEditorListener.class, Topic.BroadcastDirection.TO_PARENT);

    /**
     * A design editor has been initialized and a design model set for this provided file.
     * @param file the associated file
     */
    void modelSet(@NotNull VirtualFile file);

    /**
     * The associated source of the design editor has become valid.
     * @param file the associated file
     */
    void sourceValid(VirtualFile file);

    /**
     * The associated source of the design editor has become invalid.
     * @param file the associated file
     */
    void sourceInvalid(VirtualFile file);
}

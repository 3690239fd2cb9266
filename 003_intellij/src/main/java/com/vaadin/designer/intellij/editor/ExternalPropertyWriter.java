/*
 * Stores viewport paper size and scroll changes for one edited file as attributes of that file.
 * Each property event goes through a switch that picks the matching FileMetaDataKeys attribute,
 * and the new value is written there as a single int.
 */
package com.vaadin.designer.intellij.editor;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import com.vaadin.designer.intellij.model.FileMetaDataKeys;
import com.vaadin.designer.services.viewport.EditorPropertyEvent;
import com.vaadin.designer.services.viewport.EditorPropertyListener;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the current value of a paper size or scroll property to a file
 * attribute of the edited file.
 */
class ExternalPropertyWriter implements EditorPropertyListener {
    /**
     * Shared by all instances; only write failures are logged.
     */
    private static final Logger LOGGER = Logger
            .getInstance(ExternalPropertyWriter.class);
    /**
     * The file whose attributes are updated; it is fixed at construction and passed on to every
     * write.
     */
    private final VirtualFile file;

    ExternalPropertyWriter(VirtualFile file) {
        this.file = file;
    }

    @Override
    public void onEditorPropertyChange(
            EditorPropertyEvent editorPropertyEvent) {
        // Only the four paper properties are handled, and any other property falls through and is
        // ignored. The new value must be a non-null Integer, because it is cast and then unboxed
        // into the int parameter.
        switch (editorPropertyEvent.getProperty()) {
        case PAPER_HEIGHT:
            writeIntToFileAttribute(FileMetaDataKeys.PAPER_HEIGHT, file,
                    (Integer) editorPropertyEvent.getNewValue());
            break;
        case PAPER_SCROLL_LEFT:
            writeIntToFileAttribute(FileMetaDataKeys.PAPER_SCROLL_LEFT, file,
                    (Integer) editorPropertyEvent.getNewValue());
            break;
        case PAPER_SCROLL_TOP:
            writeIntToFileAttribute(FileMetaDataKeys.PAPER_SCROLL_TOP, file,
                    (Integer) editorPropertyEvent.getNewValue());
            break;
        case PAPER_WIDTH:
            writeIntToFileAttribute(FileMetaDataKeys.PAPER_WIDTH, file,
                    (Integer) editorPropertyEvent.getNewValue());
            break;
        }
    }

    private void writeIntToFileAttribute(FileAttribute attribute,
            VirtualFile file, int value) {
        // try-with-resources closes the attribute stream even if writeInt throws.
        try (DataOutputStream dataOutputStream = attribute
                .writeAttribute(file)) {

            dataOutputStream.writeInt(value);

        } catch (IOException e) {
            // The IOException is logged and not rethrown, so the listener returns normally and the
            // caller is never told that the write failed.
            LOGGER.error(
                    "Exception while writing file attribute " + attribute.getId(),
                    e);
        }
    }
}

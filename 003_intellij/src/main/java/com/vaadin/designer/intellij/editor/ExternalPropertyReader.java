/*
 * Restores a design's saved viewport by reading paper height, width and scroll offsets from
 * IntelliJ file attributes and passing each value that is present to the properties provider.
 */
package com.vaadin.designer.intellij.editor;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import com.vaadin.designer.intellij.model.FileMetaDataKeys;
import com.vaadin.designer.services.viewport.PropertiesProvider;

import java.io.DataInputStream;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

class ExternalPropertyReader {

    private static final Logger LOGGER = Logger.getInstance(ExternalPropertyReader.class);

    void read(VirtualFile file, PropertiesProvider properties) {
        // Each value is applied only when its attribute holds data, so a missing attribute leaves
        // that setting alone.
        Integer paperHeight = readIntFromFileAttribute(FileMetaDataKeys.PAPER_HEIGHT, file);
        if (paperHeight != null) {
            properties.setPaperHeight(paperHeight);
        }
        Integer paperWidth = readIntFromFileAttribute(FileMetaDataKeys.PAPER_WIDTH, file);
        if (paperWidth != null) {
            properties.setPaperWidth(paperWidth);
        }
        Integer paperScrollTop = readIntFromFileAttribute(FileMetaDataKeys.PAPER_SCROLL_TOP, file);
        if (paperScrollTop != null) {
            properties.setPaperScrollTop(paperScrollTop);
        }
        Integer paperScrollLeft = readIntFromFileAttribute(FileMetaDataKeys.PAPER_SCROLL_LEFT, file);
        if (paperScrollLeft != null) {
            properties.setPaperScrollLeft(paperScrollLeft);
        }
    }

    @Nullable
    private Integer readIntFromFileAttribute(FileAttribute attribute, VirtualFile file) {
        Integer value = null;
        // try-with-resources accepts a null stream, and a stream with no available bytes also
        // yields null instead of an EOF error; an IOException is logged and likewise yields null.
        try (DataInputStream dataInputStream = attribute.readAttribute(file)) {
            if (dataInputStream != null && dataInputStream.available() > 0) {
                value = dataInputStream.readInt();
            }
        } catch (IOException e) {
            LOGGER.error("Exception while reading file attribute " + attribute.getId(), e);
        }
        return value;
    }

}

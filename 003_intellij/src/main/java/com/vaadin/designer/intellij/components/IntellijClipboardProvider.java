/*
 * Connects the designer's clipboard service to the AWT system clipboard and exchanges text as
 * UTF-8 bytes in both directions.
 */
package com.vaadin.designer.intellij.components;

import com.intellij.openapi.diagnostic.Logger;
import com.vaadin.designer.services.clipboard.ClipBoardReadyListener;
import com.vaadin.designer.services.clipboard.ClipboardProvider;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

class IntellijClipboardProvider implements ClipboardProvider {
    private static final Logger LOGGER = Logger.getInstance(IntellijClipboardProvider.class);

    @Override
    public void getClipboardContent(ClipBoardReadyListener listener) {
        String contents = null;
        try {
            contents = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException | IOException e) {
            LOGGER.warn("failed to get contents of clipboard", e);
        } finally {
            // Because this runs in finally, the listener is called even when reading fails; it
            // receives null if no string was obtained.
            byte[] data = contents == null ? null : contents.getBytes(StandardCharsets.UTF_8);
            listener.contentReady(data);
        }
    }

    @Override
    public void setClipboardContent(byte[] data) {
        // The bytes are decoded as UTF-8 and placed on the clipboard as plain text, with no
        // clipboard owner registered.
        String contents = new String(data, StandardCharsets.UTF_8);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(contents), null);
    }
}

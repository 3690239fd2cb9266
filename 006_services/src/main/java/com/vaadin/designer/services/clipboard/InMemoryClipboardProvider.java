/*
 * Keeps clipboard bytes in one field and answers listeners synchronously.
 */
package com.vaadin.designer.services.clipboard;

/**
 * Implements an in memory clipboard
 */
public class InMemoryClipboardProvider implements ClipboardProvider {

    private byte[] content;

    @Override
    public void getClipboardContent(ClipBoardReadyListener listener) {
        listener.contentReady(content);
    }

    @Override
    public void setClipboardContent(byte[] clipboardContent) {
        // Stores a copy, so later edits to the caller's array do not change the clipboard.
        this.content = clipboardContent.clone();
    }

}

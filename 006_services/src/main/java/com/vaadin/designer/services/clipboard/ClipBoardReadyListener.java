package com.vaadin.designer.services.clipboard;

/**
 * Callback used when the clipboard provider has the clipboard content ready to
 * be used.
 */
public interface ClipBoardReadyListener {
    /**
     * This callback is called when the clipboard content is ready.
     * 
     * @param clipboardContent
     *            the content of the clipboard. Can be null if no clipboard
     *            content is available.
     */
    public void contentReady(byte[] clipboardContent);

}

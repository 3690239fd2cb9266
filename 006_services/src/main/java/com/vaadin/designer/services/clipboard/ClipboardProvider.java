package com.vaadin.designer.services.clipboard;

/**
 * The clipboard provider interface.
 */
public interface ClipboardProvider {

    /**
     * Request the clipboard content. Implementers must call
     * {@link ClipBoardReadyListener#contentReady(byte[])} method of the
     * listener once clipboard content is ready for processing.
     * 
     * @param listener
     *            callback that is called when the clipboard content is ready.
     *            Cannot be <code>null</code>.
     */
    void getClipboardContent(ClipBoardReadyListener listener);

    /**
     * Sets the clipboard content.
     * 
     * @param clipboardContent
     *            the new content of the clipboard.
     */
    void setClipboardContent(byte[] clipboardContent);

}

package com.vaadin.designer.server;

/**
 * A provider interface exposing clipboard content services
 */
public interface ClipboardProvider {

    /**
     * Request copying content to the clipboard
     *
     * @param listener The callback to receive the ready stream
     */
    void getClipboardContent(ClipBoardReadyListener listener);

    /**
     * Supply pasted content from clipboard to the server
     *
     * @param rawBuffer plain byte buffer containg the clipboard payload
     */
    void setClipboardContent(byte[] rawBuffer);

    /**
     * The callback to receive clipboard data produced by getClipboardContent
     */
    interface ClipBoardReadyListener {
        /**
         * Receive clipboard data
         * @param rawBuffer plain byte buffer containing the clipboard payload
         */
        void contentReady(byte[] rawBuffer);
    }
}

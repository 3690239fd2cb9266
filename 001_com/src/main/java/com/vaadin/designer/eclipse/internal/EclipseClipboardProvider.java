/*
 * Bridges the designer's byte-array clipboard calls to the SWT system clipboard, storing plain
 * text and converting with UTF-8 in both directions.
 */
package com.vaadin.designer.eclipse.internal;

import com.vaadin.designer.server.ClipboardProvider;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * An Eclipse clip board provider ( uses Eclipse {@link Clipboard} )
 *
 */
public class EclipseClipboardProvider implements ClipboardProvider{
    
    /**
     * Created on the default display when the provider is constructed.
     */
    private final Clipboard nativeClipboard = new Clipboard(
            Display.getDefault());

    private final TextTransfer type = TextTransfer
            .getInstance();

    @Override
    public void getClipboardContent(final ClipBoardReadyListener listener) {
        // syncExec runs the read on the UI thread and blocks the caller until it finishes, so the
        // listener is called on the UI thread before this method returns; an empty or non-text
        // clipboard gives the listener null.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                String contents = (String) nativeClipboard
                        .getContents(type);
                listener.contentReady(contents == null ? null :
                        contents.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    @Override
    public void setClipboardContent(final byte[] data) {
        // The whole clipboard content is replaced by this one text entry.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                nativeClipboard.setContents(new Object[] { new String(data,
                        StandardCharsets.UTF_8) }, new Transfer[] { type });
            }
        });
    }

}

package com.vaadin.designer.eclipse.editors;

import static org.junit.Assert.assertNull;

import com.vaadin.designer.server.ClipboardProvider;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;
import org.junit.Assume;
import org.junit.Test;

/**
 * The editor's clipboard, which the outline's menu asks before it offers Paste: empty, it gives
 * no content (and the menu a disabled Paste). Needs a display (Xvfb).
 */
public class EditorClipboardTest {

    @Test
    public void emptyClipboardGivesNoContent() {
        // Without an X display the test is skipped, not failed.
        Assume.assumeTrue("no display", System.getenv("DISPLAY") != null);
        Clipboard system = new Clipboard(Display.getDefault());
        ClipboardProvider clipboard = new VaadinEditorPart(null).getClipboard();
        // An array, so that the anonymous listener can hand the result back.
        final byte[][] read = new byte[1][];
        ClipboardProvider.ClipBoardReadyListener listener = new ClipboardProvider.ClipBoardReadyListener() {
            @Override
            public void contentReady(byte[] rawBuffer) {
                read[0] = rawBuffer;
            }
        };
        try {
            system.clearContents();
            // Primed non-null so the assert proves the listener ran and was given null. The
            // listener must be called before getClipboardContent returns.
            read[0] = new byte[0];
            clipboard.getClipboardContent(listener);
            assertNull(read[0]);
        } finally {
            system.dispose();
        }
    }
}

package com.vaadin.designer.eclipse.views.palette;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * A palette drag's text under the MIME type text/plain. The design page's browser (WebKitGTK)
 * takes text drags only under that type, which {@link org.eclipse.swt.dnd.TextTransfer} does not
 * offer on X11.
 */
final class PlainTextTransfer extends ByteArrayTransfer {

    private static final String TYPE_NAME = "text/plain;charset=utf-8";
    /**
     * Registered once, when the class loads; INSTANCE below is built only after the id exists.
     */
    private static final int TYPE_ID = registerType(TYPE_NAME);
    private static final PlainTextTransfer INSTANCE = new PlainTextTransfer();

    private PlainTextTransfer() {
    }

    static PlainTextTransfer getInstance() {
        return INSTANCE;
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }

    @Override
    protected String[] getTypeNames() {
        return new String[] { TYPE_NAME };
    }

    @Override
    protected void javaToNative(Object object, TransferData transferData) {
        // Only a String can be written, as UTF-8 bytes to match the type name; anything else fails
        // the cast.
        super.javaToNative(((String) object).getBytes(StandardCharsets.UTF_8), transferData);
    }
}

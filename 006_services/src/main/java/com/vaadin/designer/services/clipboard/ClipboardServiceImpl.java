package com.vaadin.designer.services.clipboard;

import com.vaadin.designer.services.AbstractService;
import com.vaadin.designer.services.ClipboardService;

/**
 * Clipboard service for designer internal data transfer (copy and paste).
 * Delegates to a configurable {@link ClipboardProvider}, an in-memory provider
 * by default.
 * 
 * @see com.vaadin.designer.services.ClipboardService
 * @see ClipboardProvider
 */
public class ClipboardServiceImpl extends AbstractService
        implements ClipboardService {
    /**
     * Defaults to an in-memory clipboard so copy and paste works before any provider is set.
     */
    private ClipboardProvider provider = new InMemoryClipboardProvider();

    @Override
    public void setClipboardProvider(ClipboardProvider clipboardProvider) {
        // No null check here; a null provider makes the get and set methods below throw.
        this.provider = clipboardProvider;
    }

    @Override
    public ClipboardProvider getClipboardProvider() {
        return provider;
    }

    @Override
    public void getClipboardContent(ClipBoardReadyListener listener) {
        provider.getClipboardContent(listener);
    }

    @Override
    public void setClipboardContent(byte[] clipboardContent) {
        provider.setClipboardContent(clipboardContent);
    }

}

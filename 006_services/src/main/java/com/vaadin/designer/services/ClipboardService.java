/*
 * Contract for clipboard access. It is marked shared, so ServiceFactory serves it through
 * getSharedService from a shared provider, not by provider id.
 */
package com.vaadin.designer.services;

import com.vaadin.designer.services.annotations.SharedService;
import com.vaadin.designer.services.clipboard.ClipBoardReadyListener;
import com.vaadin.designer.services.clipboard.ClipboardProvider;

@SharedService
public interface ClipboardService extends Service {

	public void setClipboardProvider(ClipboardProvider clipboardProvider);

	public ClipboardProvider getClipboardProvider();

	/**
	 * Returns nothing: the clipboard content reaches the caller through the listener passed in.
	 */
	public void getClipboardContent(ClipBoardReadyListener listener);

	public void setClipboardContent(byte[] content);
}

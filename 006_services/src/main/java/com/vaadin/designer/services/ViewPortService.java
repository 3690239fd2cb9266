/*
 * Local contract for one provider's editor viewport. It holds the paper size, the project and
 * design names and a properties provider. Listeners cover property changes, viewport events and
 * editor activation. Callers can also center the paper, cancel the current drag and fire editor
 * activation directly.
 */
package com.vaadin.designer.services;

import com.vaadin.designer.services.annotations.LocalService;
import com.vaadin.designer.services.viewport.EditorActivatedListener;
import com.vaadin.designer.services.viewport.EditorViewportListener;
import com.vaadin.designer.services.viewport.PropertiesProvider;
import com.vaadin.designer.services.viewport.ViewportPropertyChangeListener;

@LocalService
public interface ViewPortService extends Service {

	public void addPropertyChangeListener(ViewportPropertyChangeListener listener);

	public void removePropertyChangeListener(ViewportPropertyChangeListener viewportLayout);

	public void addEditorViewportListener(EditorViewportListener viewportLayout);

	public void centerPaper();

	public void cancelCurrentDrag();

	public void addEditorActivatedListener(EditorActivatedListener viewportLayout);

	public void removeEditorActivatedListener(EditorActivatedListener viewportLayout);

	public void removeEditorViewportListener(EditorViewportListener viewportLayout);

	public void fireEditorActivated();

	public void setProjectName(String projectName);

	public String getDesignName();

	public int getPaperHeight();

	public int getPaperWidth();

	public String getProjectName();

	/**
	 * Width and height are set together in one call, though each has its own getter.
	 */
	public void setPaperSize(int width, int height);

	public void setDesignName(String designName);

	public PropertiesProvider getProperties();

	public void setProperties(PropertiesProvider properties);

	/**
	 * Lets callers test for a properties provider before calling getProperties.
	 */
	public boolean hasProperties();
}

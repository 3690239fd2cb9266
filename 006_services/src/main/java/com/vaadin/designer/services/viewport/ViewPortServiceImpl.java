/*
 * Holds the current design and project names and the active PropertiesProvider, and relays events
 * to three plain listener lists. setProperties swaps the provider and notifies every
 * ViewportPropertyChangeListener. centerPaper, cancelCurrentDrag and fireEditorActivated forward
 * to their listeners in registration order. Paper size calls delegate to the provider; with no
 * provider, the getters return 0 and the setter does nothing.
 */
package com.vaadin.designer.services.viewport;

import com.vaadin.designer.services.AbstractService;
import com.vaadin.designer.services.ViewPortService;

import java.util.ArrayList;
import java.util.List;

public class ViewPortServiceImpl extends AbstractService implements ViewPortService {

    /**
     * These are plain ArrayLists, so a listener that adds or removes a listener of the same list
     * while being notified makes the for-each loop throw ConcurrentModificationException. Adding
     * the same listener twice throws IllegalArgumentException.
     */
    private final List<ViewportPropertyChangeListener> propertyChangeListeners = new ArrayList<>();
    private final List<EditorViewportListener> editorViewportListeners = new ArrayList<>();
    private final List<EditorActivatedListener> activatedListeners = new ArrayList<>();

    private String designName;
    private String projectName;
    /**
     * Volatile, so a provider set on one thread is seen by readers on another. It is null until
     * setProperties is called, and the paper methods and hasProperties check for that.
     */
    private volatile PropertiesProvider properties;

    @Override
    public void addPropertyChangeListener(ViewportPropertyChangeListener listener) {
        if (propertyChangeListeners.contains(listener)) {
            throw new IllegalArgumentException("Listener has already been added.");
        }
        propertyChangeListeners.add(listener);
    }

    @Override
    public void removePropertyChangeListener(ViewportPropertyChangeListener listener) {
        propertyChangeListeners.remove(listener);
    }

    @Override
    public void addEditorViewportListener(EditorViewportListener listener) {
        if (editorViewportListeners.contains(listener)) {
            throw new IllegalArgumentException("Listener has already been added.");
        }
        editorViewportListeners.add(listener);
    }

    /**
     * With no listeners registered, this does nothing.
     */
    @Override
    public void centerPaper() {
        for (EditorViewportListener listener : editorViewportListeners) {
            listener.centerPaper();
        }
    }

    @Override
    public void cancelCurrentDrag() {
        for (EditorViewportListener listener : editorViewportListeners) {
            listener.cancelCurrentDrag();
        }
    }

    @Override
    public void addEditorActivatedListener(EditorActivatedListener listener) {
        if (activatedListeners.contains(listener)) {
            throw new IllegalArgumentException("Listener has already been added");
        }
        activatedListeners.add(listener);
    }

    @Override
    public void removeEditorActivatedListener(EditorActivatedListener listener) {
        activatedListeners.remove(listener);
    }

    @Override
    public void removeEditorViewportListener(EditorViewportListener listener) {
        editorViewportListeners.remove(listener);
    }

    @Override
    public void fireEditorActivated() {
        for (EditorActivatedListener editorActivatedListener : activatedListeners) {
            editorActivatedListener.onActivated();
        }
    }

    @Override
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    @Override
    public String getDesignName() {
        return designName;
    }

    @Override
    public int getPaperHeight() {
        // Without a provider, the paper size reads as 0 rather than throwing.
        if (properties != null) {
            return properties.getPaperHeight();
        }
        return 0;
    }

    @Override
    public int getPaperWidth() {
        if (properties != null) {
            return properties.getPaperWidth();
        }
        return 0;
    }

    @Override
    public String getProjectName() {
        return projectName;
    }

    @Override
    public void setPaperSize(int width, int height) {
        // Delegates to two setters, so an EditorProperties provider fires up to two change events,
        // width first; with no provider, the call is dropped.
        if (properties != null) {
            properties.setPaperWidth(width);
            properties.setPaperHeight(height);
        }
    }

    @Override
    public void setDesignName(String designName) {
        this.designName = designName;
    }

    @Override
    public PropertiesProvider getProperties() {
        return properties;
    }

    @Override
    public void setProperties(PropertiesProvider properties) {
        // Listeners are notified even when the same provider, or null, is set again, and they
        // receive the newly stored value.
        this.properties = properties;
        firePropertiesChangedEvent();
    }

    @Override
    public boolean hasProperties() {
        return properties != null;
    }

    private void firePropertiesChangedEvent() {
        for (ViewportPropertyChangeListener listener : propertyChangeListeners) {
            listener.propertiesChanged(properties);
        }
    }
}

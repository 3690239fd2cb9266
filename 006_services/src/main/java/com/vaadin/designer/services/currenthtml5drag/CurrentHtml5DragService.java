package com.vaadin.designer.services.currenthtml5drag;

import com.vaadin.designer.services.Service;
import com.vaadin.designer.services.annotations.SharedService;

/**
 * Small service used to share state about which component is being dragged in
 * the palette.
 */
@SharedService
public interface CurrentHtml5DragService extends Service {
    /**
     * For other code to know which component is being dragged in the palette
     * for HTML5 d&d.
     * 
     * @param currentHTML5DraggedComponent
     *            type of component being dragged, or <code>null</code> when no
     *            drag is in progress or you cannot know the type.
     */
    public void setCurrentHTML5DraggedComponent(
            String currentHTML5DraggedComponent);

    /**
     * For other code to know which component is being dragged in the palette
     * for HTML5 d&d.
     * 
     * @return type of component being dragged, or <code>null</code> when no
     *         drag is in progress or you cannot know the type.
     */
    public String getCurrentHTML5DraggedComponent();
}

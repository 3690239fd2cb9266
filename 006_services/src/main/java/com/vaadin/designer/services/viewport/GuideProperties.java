/*
 * Gets and sets the flag that EditorProperties stores as guideline visibility.
 */
package com.vaadin.designer.services.viewport;

public interface GuideProperties {

    boolean isMovingGuides();

    void setMovingGuides(boolean movingGuides);
}

/*
 * Gets and sets whether the editor's rulers are shown.
 */
package com.vaadin.designer.services.viewport;

public interface RulerProperties {

    boolean isRulersVisible();

    void setRulersVisible(boolean rulersVisible);
}

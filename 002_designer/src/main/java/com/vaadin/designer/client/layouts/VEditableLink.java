/*
 * Link for the designer whose clicks never navigate.
 */
package com.vaadin.designer.client.layouts;

import com.google.gwt.event.dom.client.ClickEvent;
import com.vaadin.client.ui.VLink;

public class VEditableLink extends VLink {

    /**
     * Replaces the inherited click handling without calling super.
     */
    public void onClick(ClickEvent event) {
        /*
         * Prevent the default link navigation.
         */
        event.preventDefault();
    }

}

package com.vaadin.designer.server.extensions;

import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.AbstractComponent;

/**
 * AbstractExtension for preventing component from the interacting with user.
 *
 */
public class InteractionPreventionExtension extends AbstractExtension {

    /**
     * Public only to expose AbstractExtension.extend for any AbstractComponent.
     */
    public void extend(AbstractComponent component) {
        super.extend(component);
    }

}

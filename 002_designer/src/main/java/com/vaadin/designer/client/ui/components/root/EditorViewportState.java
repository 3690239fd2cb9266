package com.vaadin.designer.client.ui.components.root;

import com.vaadin.shared.AbstractComponentState;

/**
 * Shared state sent from server to client for the design viewport.
 */
public class EditorViewportState extends AbstractComponentState {

    /**
     * The tickmark settings of top and left ruler.
     */
    public final RulerConfiguration rulerConfiguration = new RulerConfiguration();

    /**
     * Whether rulers are shown or not.
     */
    public boolean rulersVisible;

}

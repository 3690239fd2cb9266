/*
 * State shared with the client: grid class, snapping options, scroll offsets and selected
 * component, which the connector watches for changes.
 */
package com.vaadin.designer.client.ui.components.root;

import com.vaadin.shared.AbstractComponentState;
import com.vaadin.shared.Connector;

public class PaperState extends AbstractComponentState {

    public String gridClass;

    public boolean movingGuides;

    public int scrollLeft;

    public int scrollTop;

    public Connector selectedComponent;

    public int snappingDistance;

    public boolean snapToGrid;

    public boolean snapToObject;
}

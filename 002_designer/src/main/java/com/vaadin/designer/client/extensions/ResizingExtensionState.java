/*
 * State the server shares with the resizing connector: a movable flag and the component's original
 * offsets and size; width and height start as default UnitValues, the four offsets as null.
 */
package com.vaadin.designer.client.extensions;

import com.vaadin.designer.client.util.UnitValue;
import com.vaadin.shared.AbstractComponentState;

public class ResizingExtensionState extends AbstractComponentState {
    public boolean movable;
    public UnitValue originalBottom;
    public UnitValue originalHeight = new UnitValue();
    public UnitValue originalLeft;
    public UnitValue originalRight;
    public UnitValue originalTop;
    public UnitValue originalWidth = new UnitValue();
}

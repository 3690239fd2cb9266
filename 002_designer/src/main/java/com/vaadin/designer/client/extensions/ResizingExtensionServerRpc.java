/*
 * Calls the client resizing code makes to the server when a drag ends: new offsets in left, top,
 * right, bottom order, or the new width, height or both.
 */
package com.vaadin.designer.client.extensions;

import com.vaadin.designer.client.util.UnitValue;
import com.vaadin.shared.communication.ServerRpc;

public interface ResizingExtensionServerRpc extends ServerRpc {

    public void setPosition(UnitValue left, UnitValue top, UnitValue right,
            UnitValue bottom);

    public void updateActiveComponentWidth(UnitValue width);

    public void updateActiveComponentHeight(UnitValue height);

    public void updateActiveComponentSize(UnitValue width, UnitValue height);
}

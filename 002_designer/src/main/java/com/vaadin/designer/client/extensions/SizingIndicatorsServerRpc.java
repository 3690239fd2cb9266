/*
 * Server calls that carry position and size as float amounts with separate unit strings; the two
 * update calls are @Delayed with lastOnly, so they wait for the next non-delayed request and only
 * the latest one is sent.
 */
package com.vaadin.designer.client.extensions;

import com.vaadin.shared.annotations.Delayed;
import com.vaadin.shared.communication.ServerRpc;

public interface SizingIndicatorsServerRpc extends ServerRpc {

    public void setPosition(float left, String leftUnit, float top,
            String topUnit, float right, String rightUnit, float bottom,
            String bottomUnit);

    @Delayed(lastOnly = true)
    public void updateActiveComponentWidth(float width, String widthUnit);

    @Delayed(lastOnly = true)
    public void updateActiveComponentHeight(float height, String heightUnit);
}

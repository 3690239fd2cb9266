/*
 * Server-driven info bar settings: expansion values with their enabled flags, the original width
 * and height as UnitValue, four original edge values with unit strings, an alignment code and
 * visibility.
 */
package com.vaadin.designer.client.ui;

import com.vaadin.designer.client.util.UnitValue;
import com.vaadin.shared.AbstractComponentState;

public class InfoBarExtensionState extends AbstractComponentState {
    public boolean expandHorizontally;
    public boolean expandHorizontallyEnabled;
    public boolean expandVertically;
    public boolean expandVerticallyEnabled;
    public UnitValue originalHeight = new UnitValue();
    public UnitValue originalWidth = new UnitValue();

    public boolean visible = true;

    /**
     * Packed alignment bits; the connector turns nonzero values into an AlignmentInfo and
     * otherwise clears the bar's alignment.
     */
    public int alignment;
    public float originalBottom;
    public String originalBottomUnits;
    public float originalLeft;
    public String originalLeftUnits;
    public float originalRight;
    public String originalRightUnits;
    public float originalTop;
    public String originalTopUnits;
}

package com.vaadin.designer.client.extensions;

import com.vaadin.shared.AbstractComponentState;

@SuppressWarnings("serial")
public class AbsoluteLayoutAnchorExtensionState extends AbstractComponentState {
	/**
	 * The original offset of each side. Each is paired with a CSS unit name that is resolved
	 * through CssSize.unitByType.
	 */
	public float originalBottom, originalLeft, originalRight, originalTop;
	public String originalBottomUnits, originalLeftUnits, originalRightUnits,
			originalTopUnits;
	public boolean movable;
}

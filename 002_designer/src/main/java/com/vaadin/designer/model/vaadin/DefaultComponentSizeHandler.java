/*
 * Shows a placeholder size, 100px wide and 30px high, for an empty component whose width or height
 * is undefined. It keeps one flag per side that records whether the placeholder is showing. Every
 * method does nothing once the source has child components, so the placeholder only ever applies
 * while the source is empty. getPropertyValue reports "-1px" for a side showing its placeholder.
 * beforeWrite and afterWrite briefly take the placeholders off and put them back without clearing
 * the flags.
 */
package com.vaadin.designer.model.vaadin;

import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Component;

import java.io.Serializable;

public class DefaultComponentSizeHandler implements Serializable {

	private static final String DEFAULT_UNDEFINED_HEIGHT = "30px";
	private static final String DEFAULT_UNDEFINED_WIDTH = "100px";

	/**
	 * A flag is true while the placeholder stands in for an undefined size on that side.
	 */
	private boolean isDefaultEmptyWidth;
	private boolean isDefaultEmptyHeight;
	/**
	 * The source whose component is resized. The methods call its getVaadinComponent and access,
	 * and it answers the child-count guard.
	 */
	private final VaadinComponentSource source;

	public DefaultComponentSizeHandler(VaadinComponentSource source) {
		this.source = source;
		// A container that already has children sizes itself to its content, so both flags stay
		// false.
		if (sourceHasChildren()) {
			return;
		}
		Component component = this.source.getVaadinComponent();
		// An undefined size is -1 in pixels; each undefined side gets its own placeholder.
		if (component.getWidth() == -1
				&& component.getWidthUnits() == Sizeable.Unit.PIXELS) {
			isDefaultEmptyWidth = true;
			component.setWidth(DEFAULT_UNDEFINED_WIDTH);
		}
		if (component.getHeight() == -1
				&& component.getHeightUnits() == Sizeable.Unit.PIXELS) {
			isDefaultEmptyHeight = true;
			component.setHeight(DEFAULT_UNDEFINED_HEIGHT);
		}
	}

	/**
	 * Restores the default sizes of an empty component whose size is
	 * undefined.
	 * <p>Has to be called in a session-access block</p>
	 */
	public void applyDefaultUndefinedSize() {
		// The sizes are read back through the source's properties, so "-1px" means the side is
		// currently undefined.
		if (sourceHasChildren()) {
			return;
		}
		Serializable width = source.getPropertyValue(Properties.WIDTH
				.getName());
		// As in the constructor, width and height are checked separately here.
		if ("-1px".equals(width)) {
			isDefaultEmptyWidth = true;
			source.getVaadinComponent()
					.setWidth(DEFAULT_UNDEFINED_WIDTH);
		}
		Serializable height = source.getPropertyValue(Properties.HEIGHT
				.getName());
		if ("-1px".equals(height)) {
			isDefaultEmptyHeight = true;
			source.getVaadinComponent().setHeight(
					DEFAULT_UNDEFINED_HEIGHT);
		}
	}

	/**
	 * Called when a child arrives. It clears both flags for good and sets each placeheld side back
	 * to undefined.
	 */
	public void removeDefaultUndefinedSize() {
		if (sourceHasChildren()) {
			return;
		}
		if (isDefaultEmptyHeight) {
			source.getVaadinComponent().setHeight(null);
			isDefaultEmptyHeight = false;
		}
		if (isDefaultEmptyWidth) {
			source.getVaadinComponent().setWidth(null);
			isDefaultEmptyWidth = false;
		}
	}

	public void setPropertyValue(String propertyName,
			Serializable propertyValue) {
		if (sourceHasChildren()) {
			return;
		}
		// A width of "-1px" turns the placeholder on, and any other width turns the flag off. The
		// flag changes right away, while the resize runs inside access.
		if (Properties.WIDTH.getName().equals(propertyName)) {
			isDefaultEmptyWidth = "-1px".equals(propertyValue);
			if (isDefaultEmptyWidth) {
				source.access(new Runnable() {
					@Override
					public void run() {
						source.getVaadinComponent()
								.setWidth(DEFAULT_UNDEFINED_WIDTH);
					}
				});
			}
		} else if (Properties.HEIGHT.getName().equals(propertyName)) {
			isDefaultEmptyHeight = "-1px".equals(propertyValue);
			if (isDefaultEmptyHeight) {
				source.access(new Runnable() {
					@Override
					public void run() {
						source.getVaadinComponent().setHeight(
								DEFAULT_UNDEFINED_HEIGHT);
					}
				});
			}
		}
	}

	/**
	 * Returns null for any property this handler does not cover, which lets the caller fall back
	 * to its own value.
	 */
	public Serializable getPropertyValue(String propertyName) {
		if (sourceHasChildren()) {
			return null;
		}
		if (Properties.WIDTH.getName().equals(propertyName) && isDefaultEmptyWidth) {
			return "-1px";
		}
		if (Properties.HEIGHT.getName().equals(propertyName)
				&& isDefaultEmptyHeight) {
			return "-1px";
		}

		return null;
	}

	/**
	 * The flags are kept so that afterWrite can put the same placeholders back.
	 */
	public void beforeWrite() {
		if (sourceHasChildren()) {
			return;
		}
		if (isDefaultEmptyWidth) {
			source.getVaadinComponent().setWidth(null);
		}
		if (isDefaultEmptyHeight) {
			source.getVaadinComponent().setHeight(null);
		}
	}

	public void afterWrite() {
		if (sourceHasChildren()) {
			return;
		}
		if (isDefaultEmptyWidth) {
			source.getVaadinComponent().setWidth(DEFAULT_UNDEFINED_WIDTH);
		}
		if (isDefaultEmptyHeight) {
			source.getVaadinComponent().setHeight(DEFAULT_UNDEFINED_HEIGHT);
		}
	}

	private boolean sourceHasChildren() {
		// A source that cannot have child components always counts as childless, so it can still
		// get placeholders.
		return (source.canHaveChildComponents() && source.getChildrenCount() > 0);
	}
}

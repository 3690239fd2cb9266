package com.vaadin.designer.model;

/**
 * Specialized implementation used in handling expanding properties of a component.
 */
public interface DesignExpandStrategy
{
	/**
	 * Checks whether horizontal expansion is supported on the indicated component.
	 * @param component component identifier to check.
	 * @param localRead model access, used when called during model reading  (otherwise null).
	 * @return True if horizontal expansion is supported, false otherwise.
	 */
	boolean isHorizontalExpandEnabled(DesignModel.DesignComponentId component);
	/**
	 * Pass the read access while the model is being read, and null otherwise.
	 */
	boolean isHorizontalExpandEnabled(DesignModel.DesignComponentId component, DesignModel.DesignModelReadAccess localRead);

	/**
	 * Checks whether vertical expansion is supported on the indicated component.
	 * @param component component identifier to check.
	 * @param localRead model access, used when called during model reading  (otherwise null).
	 * @return True if vertical expansion is supported, false otherwise.
	 */
	boolean isVerticalExpandEnabled(DesignModel.DesignComponentId component);
	/**
	 * Pass the read access while the model is being read, and null otherwise.
	 */
	boolean isVerticalExpandEnabled(DesignModel.DesignComponentId component, DesignModel.DesignModelReadAccess localRead);

	/**
	 * Checks whether a specified component has already been set to expand horizontally.
	 *
	 * @return True if the component is expanded horizontally; otherwise, false.
	 */
	boolean isHorizontallyExpanded(DesignModel.DesignComponentId component);
	/**
	 * Pass the read access while the model is being read, and null otherwise. This reports the
	 * current state, unlike the isXxxEnabled checks, which report whether expansion is possible.
	 */
	boolean isHorizontallyExpanded(DesignModel.DesignComponentId component, DesignModel.DesignModelReadAccess localRead);

	/**
	 * Checks whether a specified component has already been set to expand vertically.
	 *
	 * @return True if the component is expanded vertically; otherwise, false.
	 */
	boolean isVerticallyExpanded(DesignModel.DesignComponentId component);
	/**
	 * Pass the read access while the model is being read, and null otherwise.
	 */
	boolean isVerticallyExpanded(DesignModel.DesignComponentId component, DesignModel.DesignModelReadAccess localRead);

	/**
	 * Applies horizontal expansion to a component.
	 * @param component component identifier.
	 */
	void expandHorizontally(DesignModel.DesignComponentId component);

	/**
	 * Applies vertical expansion to a component.
	 * @param component component identifier.
	 */
	void expandVertically(DesignModel.DesignComponentId component);

	/**
	 * Removes horizontal expansion from a component.
	 * @param component component identifier.
	 */
	void unexpandHorizontally(DesignModel.DesignComponentId component);

	/**
	 * Removes vertical expansion from a component.
	 * @param component component identifier.
	 */
	void unexpandVertically(DesignModel.DesignComponentId component);
}

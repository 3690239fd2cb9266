package com.vaadin.designer.client.ui.components.root;

import java.io.Serializable;

/**
 * Ruler tick spacing for each axis in three levels. Defaults are 100, 20 and 10, and the setters
 * accept any value without checks.
 */
public class RulerConfiguration implements Serializable {
	private int horizontalLargeUnit = 100;
	private int horizontalMediumUnit = 20;
	private int horizontalSmallUnit = 10;
	private int verticalLargeUnit = 100;
	private int verticalMediumUnit = 20;
	private int verticalSmallUnit = 10;
	/**
	 * @return the horizontalLargeUnit
	 */
	public int getHorizontalLargeUnit() {
		return horizontalLargeUnit;
	}
	/**
	 * @return the horizontalMediumUnit
	 */
	public int getHorizontalMediumUnit() {
		return horizontalMediumUnit;
	}
	/**
	 * @return the horizontalSmallUnit
	 */
	public int getHorizontalSmallUnit() {
		return horizontalSmallUnit;
	}
	/**
	 * @return the verticalLargeUnit
	 */
	public int getVerticalLargeUnit() {
		return verticalLargeUnit;
	}
	/**
	 * @return the verticalMediumUnit
	 */
	public int getVerticalMediumUnit() {
		return verticalMediumUnit;
	}
	/**
	 * @return the verticalSmallUnit
	 */
	public int getVerticalSmallUnit() {
		return verticalSmallUnit;
	}
	/**
	 * @param horizontalLargeUnit the horizontalLargeUnit to set
	 */
	public void setHorizontalLargeUnit(int horizontalLargeUnit) {
		this.horizontalLargeUnit = horizontalLargeUnit;
	}
	/**
	 * @param horizontalMediumUnit the horizontalMediumUnit to set
	 */
	public void setHorizontalMediumUnit(int horizontalMediumUnit) {
		this.horizontalMediumUnit = horizontalMediumUnit;
	}
	/**
	 * @param horizontalSmallUnit the horizontalSmallUnit to set
	 */
	public void setHorizontalSmallUnit(int horizontalSmallUnit) {
		this.horizontalSmallUnit = horizontalSmallUnit;
	}
	/**
	 * @param verticalLargeUnit the verticalLargeUnit to set
	 */
	public void setVerticalLargeUnit(int verticalLargeUnit) {
		this.verticalLargeUnit = verticalLargeUnit;
	}
	/**
	 * @param verticalMediumUnit the verticalMediumUnit to set
	 */
	public void setVerticalMediumUnit(int verticalMediumUnit) {
		this.verticalMediumUnit = verticalMediumUnit;
	}
	/**
	 * @param verticalSmallUnit the verticalSmallUnit to set
	 */
	public void setVerticalSmallUnit(int verticalSmallUnit) {
		this.verticalSmallUnit = verticalSmallUnit;
	}
	
	
	
}

/*
 * Lists the eight compass directions and sorts each by side. A diagonal counts for both of its
 * sides, so NORTH_EAST returns true for isNorth, isEast, isVertical and isHorizontal.
 */
package com.vaadin.designer.client.util;

public enum Direction {
	EAST, NORTH, NORTH_EAST, NORTH_WEST, SOUTH, SOUTH_EAST, SOUTH_WEST, WEST;

	public boolean isEast() {
		return this == EAST || this == NORTH_EAST || this == SOUTH_EAST;
	}

	public boolean isHorizontal() {
		return isWest() || isEast();
	}

	public boolean isNorth() {
		return this == NORTH || this == NORTH_WEST || this == NORTH_EAST;
	}

	public boolean isSouth() {
		return this == SOUTH || this == SOUTH_WEST || this == SOUTH_EAST;
	}

	public boolean isVertical() {
		return isNorth() || isSouth();
	}

	public boolean isWest() {
		return this == WEST || this == NORTH_WEST || this == SOUTH_WEST;
	}
}

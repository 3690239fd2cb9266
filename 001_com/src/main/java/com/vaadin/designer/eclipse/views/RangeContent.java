/*
 * Describes a spinner range in whole numbers. Floats are stored scaled by 10^digits, so the
 * spinner counts in integers while showing digits decimal places. toInt and toFloat convert
 * between the two forms. SpinnerCellEditor uses them with the spinner's digits to read and write
 * values. Integer ranges use digits 0, where no scaling takes place.
 */
package com.vaadin.designer.eclipse.views;

import java.text.NumberFormat;

public class RangeContent {
	private final int minimum;
	private final int maximum;
	private final int increment;
	private final int digits;

	public static RangeContent floatRange() {
		// 0 to 100000 in steps of 0.1, with as many digits as the default number format allows for
		// fractions. With 3 digits this is 0 to 100000000 in steps of 100.
		return floatRange(0f, 100000f, 0.1f, NumberFormat.getNumberInstance()
				.getMaximumFractionDigits());
	}

	public static RangeContent floatRange(float minimum, float maximum,
			float increment, int digits) {
		return new RangeContent(toInt(minimum, digits), toInt(maximum, digits),
				toInt(increment, digits), digits);
	}

	public static RangeContent floatRange(float minimum, float maximum,
			float increment, NumberFormat format) {
		return floatRange(minimum, maximum, increment,
				format.getMaximumFractionDigits());
	}

	public static RangeContent floatRange(float minimum, float maximum,
			int digits) {
		// The step is a raw 1, meaning one unit in the last digit: 0.01 with 2 digits.
		return new RangeContent(toInt(minimum, digits), toInt(maximum, digits),
				1, digits);
	}

	public static RangeContent integerRange() {
		return integerRange(Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
	}

	public static RangeContent integerRange(int minimum, int maximum,
			int increment) {
		return new RangeContent(minimum, maximum, increment, 0);
	}

	public static float toFloat(int selection, int digits) {
		// Selection 1234 with 2 digits gives 12.34.
		return (float) (selection / Math.pow(10, digits));
	}

	public static int toInt(float number, int digits) {
		// Rejects numbers whose scaled value would leave the int range. With 5 digits the limit is
		// about ±21474.8.
		if (number > toFloat(Integer.MAX_VALUE, digits)
				|| number < toFloat(Integer.MIN_VALUE, digits)) {
			throw new IllegalArgumentException("Number " + number
					+ " is too large to work with " + digits + " digits.");
		}
		// Rounds to the nearest integer, so 0.1 with 1 digit gives 1 despite float error.
		return (int) Math.round(number * Math.pow(10, digits));
	}

	private RangeContent(int minimum, int maximum, int increment, int digits) {
		super();
		this.minimum = minimum;
		this.maximum = maximum;
		this.increment = increment;
		this.digits = digits;
	}

	/**
	 * @return the digits
	 */
	public int getDigits() {
		return digits;
	}

	/**
	 * @return the increment
	 */
	public int getIncrement() {
		return increment;
	}

	/**
	 * @return the maximum
	 */
	public int getMaximum() {
		return maximum;
	}

	/**
	 * @return the minimum
	 */
	public int getMinimum() {
		return minimum;
	}

	@Override
	public String toString() {
		return new StringBuilder("[").append(minimum).append(",")
				.append(maximum).append("]").toString();
	}

}

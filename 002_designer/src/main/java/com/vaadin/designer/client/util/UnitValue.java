package com.vaadin.designer.client.util;

import java.io.Serializable;

/**
 * A CSS length: a number and its unit symbol ("px", "%", "em", ...). Shared by client and server
 * through state and RPC, so it is a plain bean.
 */
public class UnitValue implements Serializable {

    /**
     * An unset length or edge: the value -1 tells the server to clear it.
     */
    public static final UnitValue UNDEFINED = new UnitValue(-1, "px");

    private float value;
    private String unit;

    public UnitValue() {
        this(0, "px");
    }

    public UnitValue(float value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Parses CSS text such as "100%", "20.5px" or "-1px"; a number without unit is in pixels.
     * Null, empty or unparsable text gives {@link #UNDEFINED}.
     */
    public static UnitValue parseString(String css) {
        if (css == null || css.trim().isEmpty()) {
            return UNDEFINED;
        }
        String text = css.trim();
        int end = 0;
        // Only the leading run of sign, digit and point characters is the number; the trimmed rest
        // is the unit, so "12.5 em" gives 12.5 and "em".
        while (end < text.length()
                && "+-.0123456789".indexOf(text.charAt(end)) >= 0) {
            end++;
        }
        try {
            // Text with no leading number, such as "auto", leaves an empty string, and a run such
            // as "1-2" is no number; Float.parseFloat refuses both, giving UNDEFINED.
            float number = Float.parseFloat(text.substring(0, end));
            String symbol = text.substring(end).trim();
            return new UnitValue(number, symbol.isEmpty() ? "px" : symbol);
        } catch (NumberFormatException e) {
            return UNDEFINED;
        }
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * @return true for the value -1, which stands for an unset length
     */
    public boolean isUndefined() {
        // An exact compare: -1 parses exactly, so "-1px" and "-1%" both count as undefined
        // whatever the unit.
        return value == -1;
    }

    /**
     * @return the CSS text, e.g. "100%" or "20.5px", to two decimal places as the resizing
     *         computes them (in the browser a float prints all digits of its double); "auto" for
     *         an undefined length
     */
    @Override
    public String toString() {
        if (isUndefined()) {
            return "auto";
        }
        // Whole values print without decimals; others round to two places, e.g. 20.456 gives
        // round(2045.6) = 2046, printed as "20.46px".
        String number = value == (int) value ? String.valueOf((int) value)
                : String.valueOf(Math.round(value * 100) / 100.0);
        return number + unit;
    }
}

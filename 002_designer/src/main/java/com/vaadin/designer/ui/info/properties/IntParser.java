/*
 * Parses property text into Integer values. Empty or null text is accepted by canParse and becomes
 * null in parse, so clearing a field unsets the value instead of failing.
 */
package com.vaadin.designer.ui.info.properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Number format parser for <code>Integer/int</code> values.
 *
 */
public class IntParser implements PropertyValueParser<Integer> {

    @Override
    public boolean appliesTo(Class<?> valueClass) {
        // Both the boxed and the primitive class match, so ParserFactory finds this parser for
        // either field type.
        return Integer.class.equals(valueClass) || int.class.equals(valueClass);
    }

    @Override
    public boolean canParse(String str) {
        if (StringUtils.isEmpty(str)) {
            return true;
        }
        try {
            // Decimals and values outside the int range are rejected, e.g. "3.5" or "2147483648"
            // give false.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public Integer parse(String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        return Integer.parseInt(str);
    }
}

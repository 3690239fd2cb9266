/*
 * Parses float and Float values. Null or empty text counts as parseable and parses to null, so a
 * cleared field gives no value. Other text goes through Float.parseFloat, e.g. "1.5" gives 1.5f,
 * while "abc" is rejected by canParse.
 */
package com.vaadin.designer.ui.info.properties;

import org.apache.commons.lang3.StringUtils;

public class FloatParser implements PropertyValueParser<Float> {

    @Override
    public boolean appliesTo(Class<?> valueClass) {
        if (Float.class.equals(valueClass) || float.class.equals(valueClass)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean canParse(String value) {
        if (StringUtils.isEmpty(value)) {
            return true;
        }
        try {
            Float.parseFloat(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public Float parse(String value) {

        if (StringUtils.isEmpty(value)) {
            return null;
        }

        return Float.parseFloat(value);
    }

}

/*
 * Singleton registry that maps a property's value class to a PropertyValueParser. getParser
 * returns the first registered parser whose appliesTo accepts the class, or null when none does,
 * so callers must handle a missing parser.
 */
package com.vaadin.designer.ui.info.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a mechanism for getting parsers that are able to parse property
 * values.
 *
 */
public class ParserFactory {

    private static final ParserFactory INSTANCE = new ParserFactory();

    private final List<PropertyValueParser<?>> parsers =
            new ArrayList<PropertyValueParser<?>>();

    /**
     * Registration order decides which parser wins if more than one applies to the same class.
     */
    private ParserFactory() {
        addParser(new FloatParser());
        addParser(new IntParser());
    }

    private void addParser(PropertyValueParser<?> parser) {
        parsers.add(parser);
    }

    public static ParserFactory getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <V> PropertyValueParser<V> getParser(Class<V> valueClass) {
        for (PropertyValueParser<?> parser : parsers) {
            if (parser.appliesTo(valueClass)) {
                // The unchecked cast relies on appliesTo matching only classes the parser really
                // produces.
                return (PropertyValueParser<V>) parser;
            }
        }
        return null;
    }

}

/*
 * Holds a theme's constants in two maps, constant to value in insertion order and value back to
 * constant for reverse lookup.
 */
package com.vaadin.designer.eclipse.internal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class BuiltInThemeData {

    public static final String THEME_NAME = "THEME_NAME";

    private final Map<String, String> myConstants;

    private final String myFqn;

    private final Map<String, String> myValues;

    BuiltInThemeData(String fqn){
        myFqn = fqn;
        myConstants = new LinkedHashMap<String, String>();
        myValues = new HashMap<String, String>();
    }

    /**
     * THEME_NAME is never stored; if two constants share a value, getConstant returns the one
     * added last, while both stay listed.
     */
    void addConstant( String constant, String value ) {
        if ( THEME_NAME.equals( constant ) ){
            return;
        }
        myConstants.put( constant, value );
        myValues.put(value, constant);
    }

    String getConstant( String value ){
        return myValues.get( value );
    }

    /**
     * Read-only view in the order constants were added, and it reflects later additions.
     */
    Collection<String> getConstants(){
        return Collections.unmodifiableCollection( myConstants.keySet() );
    }

    String getFqn() {
        return myFqn;
    }

    String getValue( String constant ) {
        return myConstants.get(constant);
    }

}

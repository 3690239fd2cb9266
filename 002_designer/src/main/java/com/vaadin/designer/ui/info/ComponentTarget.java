/*
 * Runtime-retained annotation for types that names a Vaadin component class, so the named class
 * can be read by reflection while the program runs.
 */
package com.vaadin.designer.ui.info;

import com.vaadin.ui.Component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ComponentTarget {
    Class<? extends Component> value();
}

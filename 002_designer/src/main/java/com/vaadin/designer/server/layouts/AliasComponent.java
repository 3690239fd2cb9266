package com.vaadin.designer.server.layouts;

import com.vaadin.ui.Component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is simply used to mark a component as an alias for another
 * component.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AliasComponent {

    /**
     * The standard component class this editor class stands in for. Runtime retention lets it be
     * read by reflection.
     */
    Class<? extends Component> value();
}

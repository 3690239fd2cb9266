package com.vaadin.designer.model.vaadin;

import com.vaadin.ui.Component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * SourceClass is to designate which component class is represented by which
 * ComponentSource.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface SourceClass {
    /**
     *
     * @return component class represented by this source class
     */
    Class<? extends Component> value();
}

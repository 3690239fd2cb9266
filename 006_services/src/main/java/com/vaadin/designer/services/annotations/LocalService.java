package com.vaadin.designer.services.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A service that can be found from the local service provider by using
 * {@link com.vaadin.designer.services.LocalServices#getService(Class)
 * LocalServices.getService(Class)}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LocalService {
}

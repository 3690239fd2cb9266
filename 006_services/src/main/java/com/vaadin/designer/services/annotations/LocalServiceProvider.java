package com.vaadin.designer.services.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service provider that can be used to register services using
 * {@link com.vaadin.designer.services.LocalServices#registerService(Class, ServiceImpl)
 * LocalServices.registerService()}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LocalServiceProvider {
}

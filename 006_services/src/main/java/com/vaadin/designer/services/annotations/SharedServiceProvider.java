package com.vaadin.designer.services.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A service provider that can be used to register services using
 * {@link com.vaadin.designer.services.SharedServices#registerService(Class, ServiceImpl)
 * SharedServices.registerService()}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SharedServiceProvider {
}

/*
 * Base contract of every service: report the owning factory provider's id.
 */
package com.vaadin.designer.services;

public interface Service {

	public String getFactoryId();

}

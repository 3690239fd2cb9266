package com.vaadin.designer.services;

/**
 * Service provider interface.
 *
 * All service providers should implement this interface when registering to the
 * {@link ServiceFactory}.
 */
public interface ServiceFactoryProvider {

	/**
	 * Gets the id of this service factory.
	 *
	 * @return service factory id
	 */
	String getServiceFactoryId();

	/**
	 * Gets the service factory instance.
	 *
	 * @return service factory instance
	 */
	ServiceFactory getServiceFactory();
}

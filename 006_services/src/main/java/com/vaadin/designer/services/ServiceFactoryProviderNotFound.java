/*
 * Unchecked error raised when no provider with the id supplies the service.
 */
package com.vaadin.designer.services;

public class ServiceFactoryProviderNotFound extends RuntimeException {

	public ServiceFactoryProviderNotFound(String providerId) {
		super("Provider with the id " + providerId + " could not be found.");
	}

}

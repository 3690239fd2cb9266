package com.vaadin.designer.services;

public abstract class AbstractService implements Service {

	private ServiceFactoryProvider provider;

	/**
	 * Sets the factory provider that has this service instance.
	 * 
	 * @param factory
	 *            factory which gives access to this service instance
	 */
	protected void setFactoryProvider(ServiceFactoryProvider factory) {
		provider = factory;
	}

	@Override
	public String getFactoryId() {
		// Throws NullPointerException until setFactoryProvider has run; ServiceFactory sets it
		// right after creating the instance.
		return provider.getServiceFactoryId();
	}
}

/*
 * Keeps two registries. Each factory holds the service implementation classes for its provider and
 * lazily creates and caches one instance per class. A static list holds the registered providers.
 * getService finds local services by provider id, and getSharedService asks any shared provider.
 * Both walk the provider list and ask each provider's factory for a cached or new instance. The
 * provider list is read by reflection through the context class loader's copy of this class, so
 * code under different loaders can reach one list.
 */
package com.vaadin.designer.services;

import com.vaadin.designer.services.analytics.LicenseServerAnalyticsServiceImpl;
import com.vaadin.designer.services.annotations.LocalService;
import com.vaadin.designer.services.annotations.LocalServiceProvider;
import com.vaadin.designer.services.annotations.SharedService;
import com.vaadin.designer.services.annotations.SharedServiceProvider;
import com.vaadin.designer.services.clipboard.ClipboardServiceImpl;
import com.vaadin.designer.services.currenthtml5drag.impl.CurrentHtml5DragServiceImpl;
import com.vaadin.designer.services.external.ExternalConnectionServiceImpl;
import com.vaadin.designer.services.license.LicenseStorageServiceImpl;
import com.vaadin.designer.services.network.NetworkInfoServiceImpl;
import com.vaadin.designer.services.selection.SelectionServiceImpl;
import com.vaadin.designer.services.theme.ThemeServiceImpl;
import com.vaadin.designer.services.viewport.ViewPortServiceImpl;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service factory which produces (and caches) service instances
 */
public class ServiceFactory {

	/**
	 * Fallback provider list. It is copy-on-write, so lookups can iterate while providers register
	 * or unregister. getProviders prefers the field of the class copy the context loader resolves.
	 */
	private static final List<ServiceFactoryProvider> PROVIDERS = new CopyOnWriteArrayList<>();
	private static final Logger LOGGER = Logger
			.getLogger(ServiceFactory.class.getName());

	// local set of available services
	private final Set<Class<? extends Service>> services = Collections
			.newSetFromMap(new ConcurrentHashMap<>());

	// local cache
	private final List<Service> cache = new CopyOnWriteArrayList<>();

	/**
	 * Provider owning this factory. It is injected into every service this factory creates or
	 * registers, so their getFactoryId reports this provider's id.
	 */
	private final ServiceFactoryProvider provider;

	public ServiceFactory(ServiceFactoryProvider provider) {
		this.provider = provider;

		// Registration records only the class; no instance exists until the first lookup asks for
		// it.
		registerServiceImpl(SelectionServiceImpl.class);
		registerServiceImpl(ViewPortServiceImpl.class);
		registerServiceImpl(ClipboardServiceImpl.class);
		registerServiceImpl(CurrentHtml5DragServiceImpl.class);
		registerServiceImpl(ExternalConnectionServiceImpl.class);
		registerServiceImpl(ThemeServiceImpl.class);
		registerServiceImpl(LicenseStorageServiceImpl.class);
		registerServiceImpl(NetworkInfoServiceImpl.class);
		registerServiceImpl(LicenseServerAnalyticsServiceImpl.class);
		// IMPORTANT: register new services here
	}

	/**
	 * Picks the first registered class that can be assigned to the requested interface, then
	 * returns its cached instance or creates one. The set's iteration order is not fixed, so two
	 * matching implementations make the choice arbitrary. Returns null when no class matches,
	 * which the static lookups treat as a reason to ask the next provider.
	 */
	private final <T extends Service> T getFromCacheOrCreate(
			Class<T> serviceInterface) {

		for (Class<? extends Service> service : services) {
			if (serviceInterface.isAssignableFrom(service)) {
				@SuppressWarnings("unchecked")
				T serviceImpl = (T) getServiceFromCache(service);
				if (serviceImpl == null) {
					try {
						// Needs an accessible no-arg constructor. The cast below requires every
						// registered implementation to extend AbstractService, or a
						// ClassCastException escapes.
						serviceImpl = (T) service.newInstance();
						((AbstractService) serviceImpl)
								.setFactoryProvider(provider);
						cache.add(serviceImpl);
					} catch (InstantiationException | IllegalAccessException e) {
						LOGGER.log(Level.SEVERE,
								"Failed to create service " + serviceInterface,
								e);
					}
				}
				// A creation failure above is only logged. This check turns it into an exception,
				// so a matching class never yields null.
				if (serviceImpl == null) {
					throw new IllegalStateException(
							"Failed to create service implementation for "
									+ serviceInterface);
				}
				return serviceImpl;
			}
		}
		return null;
	}

	/**
	 * Gets a local service instance from a provider. If no such service can be
	 * found, an exception is thrown.
	 * 
	 * @param serviceInterface
	 *            type of service to get
	 * @return service implementation
	 */
	final public static <T extends Service> T getService(String providerId,
			Class<T> serviceInterface) {
		if (providerId == null) {
			throw new IllegalArgumentException(
					"ServiceFactoryProvider id cannot be null");
		}
		// A shared service requested by id is still served after a warning, and the id is ignored.
		if (serviceInterface.isAnnotationPresent(SharedService.class)) {
			LOGGER.log(Level.WARNING,
					"Getting shared service with local provider id, use getSharedService() instead.");
			return getSharedService(serviceInterface);
		}
		// A service type with neither annotation is rejected here.
		if (!serviceInterface.isAnnotationPresent(LocalService.class)) {
			throw new IllegalArgumentException(
					"Service " + serviceInterface + " is not a local service");
		}

		// Only local providers whose id matches are asked. If several match, the first one with an
		// implementation wins.
		for (ServiceFactoryProvider serviceFactoryProvider : getProviders()) {
			if (serviceFactoryProvider.getClass()
					.isAnnotationPresent(LocalServiceProvider.class)) {
				if (serviceFactoryProvider.getServiceFactoryId()
						.equals(providerId)) {
					T t = serviceFactoryProvider.getServiceFactory()
							.getFromCacheOrCreate(serviceInterface);
					if (t != null) {
						return t;
					}
				}
			}
		}

		// Thrown both when no provider has the id and when the matching providers lack the
		// service.
		throw new ServiceFactoryProviderNotFound(providerId);
	}

	/**
	 * Gets a shared service instance from any of the available providers.
	 *
	 * @param serviceInterface
	 *            type of service to get
	 * @return service implementation
	 */
	final public static <T extends Service> T getSharedService(
			Class<T> serviceInterface) {
		if (!serviceInterface.isAnnotationPresent(SharedService.class)) {
			throw new IllegalArgumentException(
					"Service " + serviceInterface + " is not a shared service");
		}

		// Any shared provider may answer, and the first in list order whose factory has a matching
		// class wins.
		for (ServiceFactoryProvider serviceFactoryProvider : getProviders()) {
			if (serviceFactoryProvider.getClass()
					.isAnnotationPresent(SharedServiceProvider.class)) {
				T t = serviceFactoryProvider.getServiceFactory()
						.getFromCacheOrCreate(serviceInterface);
				if (t != null) {
					return t;
				}
			}
		}
		throw new IllegalArgumentException("Implementation for service "
				+ serviceInterface + " could not be found.");
	}

	/**
	 * services is a set, so registering the same class twice has no effect.
	 */
	final public void registerServiceImpl(
			Class<? extends Service> serviceImpl) {
		services.add(serviceImpl);
	}

	/**
	 * Registers a service made outside the factory: it answers for its class
	 * as if the factory had created it.
	 */
	final public void registerService(AbstractService service) {
		// Sets the provider before caching, so callers that find the instance get a working
		// getFactoryId. Lookups matching this class then return this instance rather than a new
		// one.
		service.setFactoryProvider(provider);
		services.add(service.getClass());
		cache.add(service);
	}

	public static void registerServiceFactoryProvider(
			ServiceFactoryProvider serviceFactoryProvider) {
		// The annotation check runs first, so an unannotated provider never enters the list.
		checkServiceProviderAnnotation(serviceFactoryProvider);
		getProviders().add(serviceFactoryProvider);
	}

	public static boolean isProviderAvailable(String providerId) {
		for (ServiceFactoryProvider serviceFactoryProvider : getProviders()) {
			// providerId must be non-null, because equals is called on it. Both local and shared
			// providers match.
			if (providerId.equals(serviceFactoryProvider.getServiceFactoryId())) {
				return true;
			}
		}
		return false;
	}

	public static <T extends Service> boolean isServiceAvailable(
			String providerId, Class<T> serviceInterface) {
		// The && keeps getServiceProvider from running for an unknown id, where it returns null.
		// Only the cache is checked, so a registered service not yet created reports false.
		return isProviderAvailable(providerId) && getServiceProvider(providerId)
				.getServiceFactory().getServiceFromCache(serviceInterface) != null;
	}

	public static void unregisterServiceFactoryProvider(
			ServiceFactoryProvider serviceFactoryProvider) {
		checkServiceProviderAnnotation(serviceFactoryProvider);
		// List.remove matches by the provider's equals.
		getProviders().remove(serviceFactoryProvider);
	}

	private static void checkServiceProviderAnnotation(
			ServiceFactoryProvider serviceFactoryProvider) {
		if (!serviceFactoryProvider.getClass()
				.isAnnotationPresent(LocalServiceProvider.class)
				&& !serviceFactoryProvider.getClass()
						.isAnnotationPresent(SharedServiceProvider.class)) {
			throw new IllegalArgumentException(
					"ServiceFactoryProvider must be annotated with either LocalServiceProvider or SharedServiceProvider");
		}
	}

	@SuppressWarnings("unchecked")
	private static List<ServiceFactoryProvider> getProviders() {
		try {
			// PROVIDERS is static, so Field.get ignores its argument and reads the field of
			// whichever ServiceFactory class the context loader returns. When that class is this
			// one, the result is this same list.
			return (List<ServiceFactoryProvider>) getAccessibleField("PROVIDERS")
					.get(getThisClass());
		} catch (IllegalArgumentException | IllegalAccessException
				| NoSuchFieldException | SecurityException
				| ClassNotFoundException e) {
			// Fallback to this loader.
			return PROVIDERS;
		}
	}

	@SuppressWarnings("unchecked")
	private final <T extends Service> T getServiceFromCache(
			Class<T> serviceInterface) {
		// Returns the first cached instance that can be assigned to the type, skipping null
		// entries.
		for (@SuppressWarnings("rawtypes")
		Service service : cache) {
			if (service != null
					&& serviceInterface.isAssignableFrom(service.getClass())) {
				return (T) service;
			}
		}
		return null;
	}

	private static ClassLoader getClassLoader() {
		ClassLoader classLoader = Thread.currentThread()
				.getContextClassLoader();
		// When the thread has no context loader, this class's loader is used and also installed on
		// the thread. Later code on that thread sees the new loader.
		if (classLoader == null) {
			classLoader = ServiceFactory.class.getClassLoader();
			Thread.currentThread().setContextClassLoader(classLoader);
		}
		return classLoader;
	}

	private static Class<?> getThisClass() throws ClassNotFoundException {
		return getClassLoader().loadClass(ServiceFactory.class.getName());
	}

	private static Field getAccessibleField(String fieldName)
			throws NoSuchFieldException, SecurityException,
			ClassNotFoundException {
		Field field = getThisClass().getDeclaredField(fieldName);
		// Needed because PROVIDERS is private.
		field.setAccessible(true);
		return field;
	}

	private static ServiceFactoryProvider getServiceProvider(String providerId) {
		// Matches local and shared providers alike, and returns null when no provider has the id.
		for (ServiceFactoryProvider serviceFactoryProvider : getProviders()) {
			if (serviceFactoryProvider.getServiceFactoryId().equals(providerId)) {
				return serviceFactoryProvider;
			}
		}
		return null;
	}
}

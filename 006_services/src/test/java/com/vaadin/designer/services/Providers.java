package com.vaadin.designer.services;

import com.vaadin.designer.services.annotations.LocalServiceProvider;
import com.vaadin.designer.services.annotations.SharedServiceProvider;

/**
 * The two kinds of service providers as the IDE plug-ins register them: one per open design
 * (local services, found by id) and one for the application (shared services).
 */
public final class Providers {

    private Providers() {
    }

    @LocalServiceProvider
    public static class Design implements ServiceFactoryProvider {
        /**
         * Each provider owns its own factory, so two designs registered under different ids get
         * separate factories.
         */
        private final ServiceFactory factory = new ServiceFactory(this);
        private final String id;

        public Design(String id) {
            this.id = id;
        }

        @Override
        public String getServiceFactoryId() {
            return id;
        }

        @Override
        public ServiceFactory getServiceFactory() {
            return factory;
        }
    }

    @SharedServiceProvider
    public static class Application extends Design {
        public Application() {
            super("application");
        }
    }
}

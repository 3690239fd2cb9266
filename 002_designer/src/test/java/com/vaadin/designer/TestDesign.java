package com.vaadin.designer;

import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer.model.vaadin.VaadinModelService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ServiceFactoryProvider;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.annotations.LocalServiceProvider;
import com.vaadin.designer.services.annotations.SharedServiceProvider;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.designer.services.viewport.EditorProperties;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * A design opened as the IDE plug-ins open one: a local service provider (id = context path)
 * whose model service holds the model of the given HTML.
 */
@LocalServiceProvider
public class TestDesign implements ServiceFactoryProvider, AutoCloseable {

    /** The shared services, registered once as the plug-ins do when they start. */
    @SharedServiceProvider
    static class Shared implements ServiceFactoryProvider {
        private final ServiceFactory factory = new ServiceFactory(this);

        @Override
        public String getServiceFactoryId() {
            return "shared";
        }

        @Override
        public ServiceFactory getServiceFactory() {
            return factory;
        }
    }

    static {
        // This runs once per class load, so all TestDesign instances share one "shared" provider,
        // and it is never unregistered.
        ServiceFactory.registerServiceFactoryProvider(new Shared());
    }

    private final String id;
    private final ServiceFactory factory = new ServiceFactory(this);

    public TestDesign(String id, String html) {
        this.id = id;
        factory.registerServiceImpl(VaadinModelService.class);
        // The lookups below go by id, so this provider must be registered before them.
        ServiceFactory.registerServiceFactoryProvider(this);
        ServiceFactory.getService(id, ViewPortService.class).setProperties(EditorProperties.create());
        ServiceFactory.<ModelService> getService(id, ModelService.class).setModel(new DesignModel(
                new VaadinDesignModelSource(id, IOUtils.toInputStream(html, StandardCharsets.UTF_8), false)));
    }

    public static String html(String body) {
        return "<!DOCTYPE html>\n<html>\n <head></head>\n <body>\n" + body + "\n </body>\n</html>";
    }

    public DesignModel getModel() {
        return (DesignModel) ServiceFactory.<ModelService> getService(id, ModelService.class).getModel();
    }

    @Override
    public String getServiceFactoryId() {
        return id;
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return factory;
    }

    @Override
    public void close() {
        // Only this design's provider is unregistered; the shared one from the static block stays.
        ServiceFactory.unregisterServiceFactoryProvider(this);
    }
}

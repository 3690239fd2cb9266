/*
 * Sets up IDE-wide designer services at application start. It installs a java.util.logging handler
 * on the root logger and registers the license checker implementation, then registers itself as a
 * service factory provider. It then reports plugin info to the analytics service and connects the
 * clipboard service to the AWT clipboard. disposeComponent removes the handler and the provider
 * registration, and the handler field is shared by the install, restore and remove steps.
 */
package com.vaadin.designer.intellij.components;

import com.intellij.openapi.components.ApplicationComponent;
import com.vaadin.designer.intellij.licensing.IntellijLicenseCheckerService;
import com.vaadin.designer.intellij.log.IdeaLogRedirector;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;
import com.vaadin.designer.services.ClipboardService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ServiceFactoryProvider;
import com.vaadin.designer.services.analytics.AnalyticsService;
import com.vaadin.designer.services.annotations.SharedServiceProvider;

import java.util.Arrays;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Application level component for providing IDE specific services shared between open projects.
 *
 */
@SharedServiceProvider
public class SharedServiceProviderComponent implements ServiceFactoryProvider, ApplicationComponent {

    private final ServiceFactory sharedServiceFactory = new ServiceFactory(this);
    private IdeaLogRedirector ideaLogRedirector;

    @Override
    public void initComponent() {
        // Installed before anything else, so records logged during the rest of the setup already
        // pass through it.
        installLogRedirector();
        sharedServiceFactory.registerServiceImpl(IntellijLicenseCheckerService.class);
        ServiceFactory.registerServiceFactoryProvider(this);

        AnalyticsService analyticsService = ServiceFactory.getSharedService(AnalyticsService.class);
        analyticsService.sendPluginInfo("", DesignerPluginUtil.getIdeaVersion(), DesignerPluginUtil.getPluginVersion());

        ClipboardService clipboardService = ServiceFactory.getSharedService(ClipboardService.class);
        clipboardService.setClipboardProvider(new IntellijClipboardProvider());
    }

    @Override
    public void disposeComponent() {
        removeLogRedirector();
        ServiceFactory.unregisterServiceFactoryProvider(this);
    }

    private void installLogRedirector() {
        ideaLogRedirector = new IdeaLogRedirector("com.vaadin.designer");
        getRootLogger().addHandler(ideaLogRedirector);
    }

    /**
     * Adds the redirector again where reading the logging configuration removed it, as loading the
     * SCSS compiler does.
     */
    void restoreLogRedirector() {
        // Checking the current handlers stops a repeated call from attaching the same redirector
        // twice.
        if (!Arrays.asList(getRootLogger().getHandlers()).contains(ideaLogRedirector)) {
            getRootLogger().addHandler(ideaLogRedirector);
        }
    }

    private void removeLogRedirector() {
        getRootLogger().removeHandler(ideaLogRedirector);
        ideaLogRedirector = null;
    }

    private static Logger getRootLogger() {
        // Returns the java.util.logging root logger, whose handlers receive the records that child
        // loggers propagate.
        return Logger.getLogger("");
    }

    @NotNull
    @Override
    public String getComponentName() {
        return SharedServiceProviderComponent.class.getName();
    }

    @Override
    public String getServiceFactoryId() {
        return "com.vaadin.designer.intellij";
    }

    @Override
    public ServiceFactory getServiceFactory() {
        return sharedServiceFactory;
    }

}

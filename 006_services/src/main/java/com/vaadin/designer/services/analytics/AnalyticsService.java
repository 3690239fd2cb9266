package com.vaadin.designer.services.analytics;

import com.vaadin.designer.services.Service;
import com.vaadin.designer.services.annotations.SharedService;

/**
 * Collects analytics data for the licensing server. A single instance should
 * be used. All methods must be fast and not wait for io.
 */
@SharedService
public interface AnalyticsService extends Service {
    /**
     * Records information about the environment the plugin runs in.
     * 
     * @param name
     *            Name of the IDE like "studio" or "eclipse".
     * @param ideVersion
     *            Version of IDE we run on.
     * @param pluginVersion
     *            Version of Designer plugin we run.
     */
    public void sendPluginInfo(String name, String ideVersion,
            String pluginVersion);

    /**
     * Records a used framework version.
     * 
     * @param frameworkVersion
     *            Version of framework.
     */
    public void sendVaadinVersion(String frameworkVersion);

    /**
     * Records the browser user agent.
     * 
     * @param userAgent
     *            agent of browser
     */
    public void sendBrowserUserAgent(String userAgent);

    /**
     * Records a browser load error.
     * 
     * @param errorMessage
     *            the error message describing the error.
     */
    public void sendBrowserLoadError(String errorMessage);

    /**
     * Returns string used as message payload. This should be fast and must not
     * wait for io.
     */
    public String getPayload();
}

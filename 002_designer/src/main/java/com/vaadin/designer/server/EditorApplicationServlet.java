/*
 * Sets up the servlet that serves the design editor: it hands one static resource handler to two
 * UI providers and to its own theme-resource path. The constructor must set debugMode, the handler
 * and both providers before the container calls init, because init and the configuration and
 * service hooks it leads to read them. On init every new session gets the bootstrap listeners and
 * both providers, and destroyed sessions lose the shared ones again. Requests for theme files are
 * resolved through the handler and written uncached. All other requests take the normal Vaadin
 * path through an EditorApplicationService.
 */
package com.vaadin.designer.server;

import com.vaadin.designer.server.ui.DesignerUIProvider;
import com.vaadin.server.CustomizedSystemMessages;
import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.DeploymentConfiguration;
import com.vaadin.server.ServiceException;
import com.vaadin.server.SessionDestroyEvent;
import com.vaadin.server.SessionDestroyListener;
import com.vaadin.server.SessionInitEvent;
import com.vaadin.server.SessionInitListener;
import com.vaadin.server.SystemMessages;
import com.vaadin.server.SystemMessagesInfo;
import com.vaadin.server.SystemMessagesProvider;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.util.CurrentInstance;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Catches every path under the context, so both Vaadin UI requests and theme file requests reach
 * service below.
 */
@WebServlet(value = { "/*" }, asyncSupported = true)
public class EditorApplicationServlet extends VaadinServlet {

    // Key of the Atmosphere init parameter that createDeploymentConfiguration sets for websocket
    // connections.
    private static final String ATMOSPHERE_WEBSOCKET_MAX_IDLE_TIME = "org.atmosphere.websocket.maxIdleTime";
    /**
     * Heartbeat interval in seconds
     */
    private final static int HEARTBEAT_INTERVAL = 10;
    // One shared instance, so sessionDestroy can remove the very object sessionInit added by
    // reference.
    private final IEMetaTagBootstrapListener ieMetaTagBootstrapListener = new IEMetaTagBootstrapListener();
    // Read in createDeploymentConfiguration; when false the deployment is forced into production
    // mode.
    private boolean debugMode = false;
    private final DesignerUIProvider designUIProvider;
    // Serves the designs whose controllers the Eclipse plug-in registers.
    private final EditorUIProvider editorUIProvider;

    // Shared with both UI providers and used directly in service to resolve theme file requests.
    private final StaticResourceRequestHandler resourceHandler;

    public EditorApplicationServlet(StaticResourceRequestHandler handler,
            boolean debug) {
        debugMode = debug;
        resourceHandler = handler;
        designUIProvider = new DesignerUIProvider(resourceHandler);
        editorUIProvider = new EditorUIProvider(resourceHandler);
    }

    // Returns the same instance that sessionInit registers on every session.
    public EditorUIProvider getEditorUIProvider() {
        return editorUIProvider;
    }

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        // Must run first, since getService() only has a service once the base init has built it.
        super.init(servletConfig);
        // Every new session gets the bootstrap listeners and the designer UI providers before any
        // UI is created.
        getService().addSessionInitListener(new SessionInitListener() {
            @Override
            public void sessionInit(SessionInitEvent event)
                    throws ServiceException {
                VaadinSession session = event.getSession();
                session.addBootstrapListener(ieMetaTagBootstrapListener);
                session.addBootstrapListener(
                        new DesignerElementIdBootstrapListener());
                session.addUIProvider(designUIProvider);
                session.addUIProvider(editorUIProvider);
            }
        });
        // Only the shared listener and providers are removed; the per-session element id listener
        // is a new object each time and has no kept reference to remove.
        getService().addSessionDestroyListener(new SessionDestroyListener() {
            @Override
            public void sessionDestroy(SessionDestroyEvent event) {
                VaadinSession session = event.getSession();
                session.removeBootstrapListener(ieMetaTagBootstrapListener);
                session.removeUIProvider(designUIProvider);
                session.removeUIProvider(editorUIProvider);
            }
        });
        // Builds a fresh CustomizedSystemMessages on each call with five notification types
        // switched off, so authentication, communication, cookie, internal error and session
        // expiry problems show no Vaadin notification.
        getService().setSystemMessagesProvider(
                new SystemMessagesProvider() {

                    @Override
                    public SystemMessages getSystemMessages(
                            SystemMessagesInfo systemMessagesInfo) {
                        CustomizedSystemMessages messages = new CustomizedSystemMessages();
                        messages.setAuthenticationErrorNotificationEnabled(
                                false);
                        messages.setCommunicationErrorNotificationEnabled(
                                false);
                        messages.setCookiesDisabledNotificationEnabled(false);
                        messages.setInternalErrorNotificationEnabled(false);
                        messages.setSessionExpiredNotificationEnabled(false);
                        return messages;
                    }
                });
    }

    @Override
    protected boolean allowServePrecompressedResource(
            HttpServletRequest request, String resourceName) {
        // Precompressed resources are never served
        return false;
    }

    // Writes into the given init parameters before building the configuration. With debug false,
    // productionMode becomes "true" and heartbeatInterval becomes "10". With debug true,
    // productionMode keeps whatever the servlet config gave.
    @Override
    protected DeploymentConfiguration createDeploymentConfiguration(
            Properties initParameters) {
        if (!debugMode) {
            initParameters.put("productionMode", "true");
        }
        initParameters.put("heartbeatInterval",
                Integer.toString(HEARTBEAT_INTERVAL));
        initParameters.put(ATMOSPHERE_WEBSOCKET_MAX_IDLE_TIME, "-1");
        return new DefaultDeploymentConfiguration(getClass(), initParameters);
    }

    // Swaps in EditorApplicationService so that request end handling also reaches the sessions
    // registered in ExternalUISessionAccessor.
    @Override
    protected VaadinServletService createServletService(
            DeploymentConfiguration deploymentConfiguration)
            throws ServiceException {
        return new EditorApplicationService(this, deploymentConfiguration);
    }

    @Override
    protected void service(final HttpServletRequest request,
            final HttpServletResponse response)
            throws ServletException, IOException {
        // Theme resources are resolved through the resource handler and
        // served uncached; everything else gets the default handling.
        if (isStaticResourceRequest(request) && isThemeResource(request)) {
            // A null URL means the handler could not map the request to a theme file.
            URL resourceUrl = resourceHandler.resolveThemeResourceRequest(
                    request,
                    response);
            if (resourceUrl == null) {
                // not resolved, fall back to the default handling
                super.service(request, response);
            } else {
                // Makes this service current with no request or response while the file is
                // written; CurrentInstance.clearAll below drops those thread-local values so they
                // do not carry into the next request on this thread.
                getService().setCurrentInstances(null, null);

                response.setHeader("Cache-Control",
                        "no-store, no-cache, must-revalidate, max-age=0, post-check=0, pre-check=0");
                response.setDateHeader("Expires", -1);
                response.setHeader("Pragma", "no-cache");

                final ServletContext sc = getServletContext();
                // The type is looked up from the file part of the resolved URL; when the container
                // knows no type for its extension, no content type is set.
                final String mimetype = sc.getMimeType(resourceUrl.getFile());
                if (mimetype != null) {
                    response.setContentType(mimetype);
                }
                writeStaticResourceResponse(request, response, resourceUrl);
                CurrentInstance.clearAll();
            }
        } else {
            super.service(request, response);
        }
    }

    // The URI must start with the context path plus "/VAADIN/themes/". For context "/editor",
    // "/editor/VAADIN/themes/valo/styles.css" matches and "/editor/VAADIN/widgetsets/x.js" does
    // not. Under the root context the prefix is just "/VAADIN/themes/".
    private boolean isThemeResource(HttpServletRequest request) {
        return request.getRequestURI().startsWith(
                request.getContextPath() + "/VAADIN/themes/");
    }

}

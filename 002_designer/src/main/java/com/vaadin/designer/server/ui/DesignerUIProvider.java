/*
 * Selects and configures the designer UI for each request. A request carrying the editor
 * parameter, with any value, gets the editor UI, and any other request gets the external UI. Page
 * title and theme come from services looked up by the context path, which is the request's path
 * info without its first character. Both fall back to null when no provider is registered for that
 * path. Every UI uses the fixed designer widgetset and automatic push over WebSocket.
 */
package com.vaadin.designer.server.ui;

import com.vaadin.designer.server.ExternalUISessionAccessor;
import com.vaadin.designer.server.StaticResourceRequestHandler;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ThemeService;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.network.NetworkInfoService;
import com.vaadin.server.DefaultUIProvider;
import com.vaadin.server.UIClassSelectionEvent;
import com.vaadin.server.UICreateEvent;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WidgetsetInfo;
import com.vaadin.shared.communication.PushMode;
import com.vaadin.shared.ui.ui.Transport;
import com.vaadin.ui.UI;

import java.util.Map;

/**
 * Custom {@link com.vaadin.server.UIProvider} for the Designer UI
 * implementation.
 */
public class DesignerUIProvider extends DefaultUIProvider {

    /**
     * Request parameter key for the debug mode.
     */
    public static final String DEBUG_PARAM_NAME = "debug";
    /**
     * Request parameter key for the editor mode.
     */
    public static final String EDITABLE_PARAM_NAME = "editor";
    private final StaticResourceRequestHandler resourceHandler;

    public static final String WIDGETSET = "com.vaadin.designer.VisualDesignerApplicationWidgetset";

    /**
     * Creates a new provider with the given resource handler.
     * 
     * @param resourceHandler
     *            the static resource handler
     */
    public DesignerUIProvider(StaticResourceRequestHandler resourceHandler) {
        this.resourceHandler = resourceHandler;
    }

    @Override
    public Class<? extends UI> getUIClass(UIClassSelectionEvent event) {
        VaadinRequest request = event.getRequest();

        Map<String, String[]> parameters = request.getParameterMap();

        // Only the key's presence counts, so ?editor and ?editor=false both select the editor UI.
        // createInstance repeats this test and must stay in step with it.
        boolean isEditableMode = parameters.containsKey(EDITABLE_PARAM_NAME);

        if (isEditableMode) {
            return DesignerEditorUI.class;
        } else {
            return DesignerExternalUI.class;
        }
    }

    @Override
    public UI createInstance(UICreateEvent event) {
        VaadinRequest request = event.getRequest();
        Map<String, String[]> parameters = request.getParameterMap();

        boolean isEditableMode = parameters.containsKey(EDITABLE_PARAM_NAME);

        UI result = isEditableMode ? new DesignerEditorUI() : new DesignerExternalUI();
        NetworkInfoService netService = ServiceFactory.getSharedService(NetworkInfoService.class);
        // External UIs opened from an address that the network service does not count as local
        // have their session registered with the external session accessor. Editor UIs and local
        // external UIs are not registered.
        boolean remote = !netService.isLocalAddress(event.getRequest().getRemoteAddr());

        if (!isEditableMode && remote) {
            ExternalUISessionAccessor.getInstance().addSession(VaadinSession.getCurrent());
        }

        return result;
    }

    @Override
    public String getPageTitle(UICreateEvent event) {

        if (ServiceFactory.isProviderAvailable(getContextPath(event))) {
            ViewPortService viewPortService = ServiceFactory.getService(getContextPath(event), ViewPortService.class);
            // String.valueOf turns a null project name into the text null instead of failing. A
            // project demo with design Main gives the title demo/Main.html.
            return new StringBuilder(String.valueOf(viewPortService.getProjectName())).append("/")
                    .append(viewPortService.getDesignName()).append(".html").toString();
        } else {
            return null;
        }
    }

    @Override
    public WidgetsetInfo getWidgetsetInfo(final UICreateEvent event) {

        // The widgetset is named rather than fetched from a CDN, so no URL is given.
        return new WidgetsetInfo() {

            @Override
            public boolean isCdn() {
                return false;
            }

            @Override
            public String getWidgetsetUrl() {
                return null;
            }

            @Override
            public String getWidgetsetName() {
                return WIDGETSET;
            }
        };
    }

    @Override
    public PushMode getPushMode(UICreateEvent event) {
        return PushMode.AUTOMATIC;
    }

    @Override
    public Transport getPushTransport(UICreateEvent event) {
        return Transport.WEBSOCKET;
    }

    @Override
    public String getTheme(UICreateEvent event) {
        String contextPath = getContextPath(event);
        if (ServiceFactory.isProviderAvailable(contextPath)) {
            return ServiceFactory.<ThemeService>getService(contextPath, ThemeService.class).getTheme();
        }
        return null;
    }

    private String getContextPath(UICreateEvent event) {
        // Drops the leading slash of the path info, so /abc yields abc. AbstractDesignerUI derives
        // its context path the same way, so both look up the same service provider.
        return event.getRequest().getPathInfo().substring(1);
    }
}

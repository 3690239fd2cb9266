package com.vaadin.designer.server;

import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.web.WebUI;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.DefaultUIProvider;
import com.vaadin.server.UIClassSelectionEvent;
import com.vaadin.server.UICreateEvent;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.server.WidgetsetInfo;
import com.vaadin.shared.communication.PushMode;
import com.vaadin.shared.ui.ui.Transport;
import com.vaadin.ui.UI;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves one controller per context path and picks the UI class from the request parameters. Paths
 * with no controller are not handled here.
 */
@SuppressWarnings("serial")
public class EditorUIProvider extends DefaultUIProvider {

    /**
     * Request parameter for identifying widgetset compilation requests.
     */
    public static final String DEBUG_PARAM_NAME = "debug";

    /**
     * Request parameter for enabling editor UI
     */
    public static final String EDITABLE_PARAM_NAME = "editor";

    /**
     * Request parameter for enabling Web UI
     */
    public static final String WEB_PARAM_NAME = "web";

    /**
     * The classname of the designer GWT widget set module.
     */
    public static final String WIDGETSET = "com.vaadin.designer.VisualDesignerApplicationWidgetset";

    private static final Logger LOGGER = Logger.getLogger(EditorUIProvider.class
            .getCanonicalName());

    /**
     * Binds context paths to {@link EditorController}s.
     * 
     * A controller provides access to a collection of features and data related
     * to one application.
     */
    private final Map<String, EditorController> path2Model = new HashMap<String, EditorController>();

    private final StaticResourceRequestHandler resourceHandler;

    /**
     * Creates an {@link EditorUIProvider} that resolves themes through the
     * given handler.
     * 
     * @param handler
     *            The handler serving the static resources.
     */
    public EditorUIProvider(StaticResourceRequestHandler handler) {
        resourceHandler = handler;
    }

    /**
     * Get local addresses
     * 
     * @return Main local addresses
     */
    public static Set<String> getLocalAddresses() {
        // Insertion-ordered and free of duplicates. The fixed loopback and wildcard forms are
        // always present, even if every lookup below fails.
        Set<String> addresses = new LinkedHashSet<String>();

        addresses.add("localhost");
        addresses.add("127.0.0.1");
        addresses.add("0.0.0.0");
        addresses.add("0:0:0:0:0:0:0:1");
        addresses.add("0:0:0:0:0:0:0:0");
        addresses.add("::1");
        addresses.add("::0");
        try {
            InetAddress localhost = InetAddress.getLocalHost();
            addresses.add(localhost.getHostAddress());

            InetAddress[] allMyIps = InetAddress.getAllByName(localhost
                    .getCanonicalHostName());
            // A single result is skipped here; the host's own address was already added above.
            if (allMyIps != null && allMyIps.length > 1) {

                for (int i = 0; i < allMyIps.length; i++) {
                    addresses.add(allMyIps[i].getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            // A failed lookup only logs. The addresses collected so far are still returned.
            LOGGER.log(Level.WARNING, "Local address search issue.", e);
        }

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress nextAddress = enumIpAddr.nextElement();
                    addresses.add(nextAddress.getHostAddress());
                }
            }

        } catch (SocketException e) {
            LOGGER.log(Level.WARNING, "Local address search issue.", e);
        }

        return addresses;

    }

    private static boolean isLocalAddress(String addr) {
        // Rebuilds the whole set, including the interface enumeration, on every call.
        return getLocalAddresses().contains(addr);
    }

    /**
     * Associates the specified controller with the specified context path.
     * 
     * @param controller
     *            The controller to add
     * @param contextPath
     *            The context path to associate the controller with
     */
    public void addController(EditorController controller, String contextPath) {
        EditorController currentController = this.path2Model.get(contextPath);

        // A path can hold only one controller. Re-adding the same controller is rejected too, with
        // its own message.
        if (currentController != null) {
            if (currentController == controller) {
                throw new IllegalArgumentException(
                        "This controller was already added for this path.");
            } else {
                throw new IllegalArgumentException(
                        "Only one controller is allowed per path.");
            }
        }

        this.path2Model.put(contextPath, controller);
        // Services are registered only after the path is bound, and only for a new path.
        controller.registerServices(contextPath);
        LOGGER.info("Registered context path " + contextPath + " with UI provider.");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.vaadin.server.DefaultUIProvider#createInstance(com.vaadin.server
     * .UICreateEvent)
     */
    @Override
    public UI createInstance(UICreateEvent event) {
        VaadinRequest request = event.getRequest();
        EditorController controller = getController(event);
        Map<String, String[]> parameters = request.getParameterMap();
        // Only the presence of a parameter counts, not its value. "editor" wins over "web" when
        // both are given.
        boolean isEditableMode = parameters.containsKey(EDITABLE_PARAM_NAME);
        boolean isWebMode = parameters.containsKey(WEB_PARAM_NAME);

        UI ui = null;
        if (isEditableMode) {
            ui = new EditorUI(controller);
        } else if (isWebMode) {
            ui = new WebUI(controller);
        } else {
            ExternalUI externalUI = new ExternalUI(controller);
            // Check if UI is remote
            if (!isLocalAddress(event.getRequest().getRemoteAddr())) {
                externalUI.setRemote(true);
                updateExternalConnectionCount(externalUI, controller);
                ExternalUISessionAccessor.getInstance().addSession(
                        VaadinSession.getCurrent());
            }
            ui = externalUI;
        }
        return ui;
    }

    /**
     * Finds and returns the controller associated with the specified context
     * path.
     * 
     * @param contextPath
     *            The context path to look for
     * @return The controller associated with the specified context path, or
     *         null if no application is associated with it
     */
    public EditorController getController(String contextPath) {
        return path2Model.get(contextPath);
    }

    /**
     * Returns the number of apps known to this provider.
     * 
     * @return The number of controllers maintained by this provider
     */
    public int getControllerCount() {
        return path2Model.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.vaadin.server.DefaultUIProvider#getPageTitle(com.vaadin.server.UICreateEvent
     * )
     */
    @Override
    public String getPageTitle(UICreateEvent event) {
        // Figure out model
        String contextPath = getContextPathForEvent(event);

        // Get application handle
        EditorController controller = getController(contextPath);

        // For example, project "shop" and design "Main" give the title "shop - Main.html".
        return controller.getProjectName() + " - "
                + controller.getDesignName() + ".html";
    }

    @Override
    public PushMode getPushMode(UICreateEvent event) {
        // Push lets server-side changes reach the browser without a request from the client.
        return PushMode.AUTOMATIC;
    }

    @Override
    public Transport getPushTransport(UICreateEvent event) {
        return Transport.WEBSOCKET;
    }

    /**
     * Returns the name of the theme of the project being edited, as resolved
     * by the static resource handler.
     * 
     * {@inheritDoc}
     */
    @Override
    public String getTheme(UICreateEvent event) {
        return resourceHandler.getTheme(getController(event));
    }

    @Override
    public Class<? extends UI> getUIClass(UIClassSelectionEvent event) {
        VaadinRequest request = event.getRequest();
        // paths without a controller are left to the other UI providers
        if (getController(request.getPathInfo().substring(1)) == null) {
            return null;
        }
        // Must pick the same UI class as createInstance for the same parameters.
        Map<String, String[]> parameters = request.getParameterMap();
        boolean isEditableMode = parameters.containsKey(EDITABLE_PARAM_NAME);
        boolean isWebMode = parameters.containsKey(WEB_PARAM_NAME);
        if (isEditableMode) {
            return EditorUI.class;
        } else if (isWebMode) {
            return WebUI.class;
        } else {
            return ExternalUI.class;
        }
    }

    @Override
    public WidgetsetInfo getWidgetsetInfo(UICreateEvent event) {
        // the framework takes the widgetset from its info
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

    /**
     * Removes the controller associated with the specified context path from
     * this provider.
     * 
     * @param contextPath
     *            The context path to remove
     * 
     * @return true if the controller was registered with this provider and
     *         removed
     */
    public boolean removeModel(String contextPath) {
        final EditorController controller = path2Model.remove(contextPath);
        if (controller != null) {
            // Undoes what addController registered for this path.
            controller.unregisterServices();
        }
        if (controller != null && controller.getLogHandler() != null) {
            // The controller's log handler is detached from the root logger so it no longer
            // receives records.
            Logger.getLogger("").removeHandler(controller.getLogHandler());
        }
        if (controller != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns a context path for the given event
     * 
     * @param event
     *            The event to retrieve the context path for
     * @return The context path for <code>event</code>
     */
    private String getContextPathForEvent(UICreateEvent event) {
        VaadinRequest request = event.getRequest();
        // Strips the leading slash, so "/shop" becomes "shop".
        return request.getPathInfo().substring(1);
    }

    /**
     * Finds the application controller associated with the given event.
     * 
     * @param event
     *            The {@link UICreateEvent} to find the controller for.
     * @return A controller associated with the application specified by
     *         <code>event</code>
     * @throws IllegalStateException
     *             If no controller could be found for the application
     *             specified by <code>event</code>.
     */
    private EditorController getController(UICreateEvent event) {
        String contextPath = getContextPathForEvent(event);

        if (contextPath == null) {
            throw new IllegalStateException(
                    "Could not retrieve context path for event");
        }

        final EditorController controller = path2Model.get(contextPath);
        if (controller == null) {
            throw new IllegalStateException(
                    "Could not retrieve controller for context path "
                            + contextPath);
        }

        return controller;
    }

    private void updateExternalConnectionCount(final ExternalUI ui,
            final EditorController controller) {
        // Each remote UI is counted once on creation and uncounted when it detaches.
        ui.addDetachListener(new ClientConnector.DetachListener() {
            @Override
            public void detach(ClientConnector.DetachEvent event) {
                controller.decrementExternalConnectionCount();
            }
        });
        controller.incrementExternalConnectionCount();
    }
}

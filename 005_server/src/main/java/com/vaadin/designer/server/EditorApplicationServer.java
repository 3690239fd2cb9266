package com.vaadin.designer.server;

/**
 * Service that provides URLs for designer and model online preview (and other
 * URLs related to the editor).
 * <p>
 * Editor and preview URLs have query parameters and anchor fragments, starting
 * by the editor parameter (<code>?editor...#!preview</code>) added by this
 * service.
 * <p>
 * Internally, the implementation based on Jetty sets up two connectors, one
 * for local access only and one for non-local access from e.g. mobile devices
 * on the same LAN.
 *
 * <p>
 *   Each {@link EditorApplicationServer} instance will handle a set of URL paths
 *   to an UI instance which the server will wrap into a servlet to serve the UI
 *   files to the user.
 * </p>
 */
public interface EditorApplicationServer {

    /**
     * Starts the server if it is not already running.
     */
    void registerContextPath(String path);

    void addServerListener(ServerListener serverListener);

    /**
     * The URL of a Designer using a Model that lives on the server on the given
     * URL subpath.
     *
     * @param subPath
     *            URL relative to the root of the related server
     * @return the URL a browser would use to edit the Model on the server
     */
    String getEditableServerUrl(String subPath);

    /**
     * The URL of a Designer using a Model that lives on the server on the given
     * URL subpath.
     *
     * @param subPath
     *            URL relative to the root of the related server
     * @param debug
     *            if GWT library should run in debug mode
     * @return the URL a browser would use to edit the Model on the server
     */
    String getEditableServerUrl(String subPath, boolean debug);

    /**
     * The URL of the server, visible from a computer in the same Local Area
     * Network, built with an IP address.
     *
     * @param subPath
     *            may be null to open a URL to the server root
     *
     * @return the server URL based on an IP address
     */
    String getExternalServerUrl(String subPath);

    /**
     * The URL on localhost, for use only on this machine. The subpath may be null to get the
     * server root.
     */
    String getInternalServerUrl(String subPath);

    /**
     * The URL of a Model that lives on the server on the given URL subpath.
     *
     * @param subPath
     *            URL relative to the root of the related server
     * @return the URL a browser would use to preview the Model on the server
     */
    String getPreviewServerUrl(String subPath);

    /**
     * The URL of a Model that lives on the server on the given URL subpath.
     *
     * @param subPath
     *            URL relative to the root of the related server
     * @param debug
     *            if GWT library should run in debug mode
     * @return the URL a browser would use to preview the Model on the server
     */
    String getPreviewServerUrl(String subPath, boolean debug);

    /**
     * True only after the first start notification and while Jetty is running.
     */
    boolean isRunning();

    /**
     * Stops the server when no registered paths remain.
     */
    void unregisterContextPath(String json);

    void removeServerListener(ServerListener serverListener);

    /**
     * Restarts the server to attach or detach the connector that is reachable from outside this
     * machine.
     */
    void setExternalUrlEnabled(boolean newValue);

    boolean isContextPathRegistered(String jsonPath);

}

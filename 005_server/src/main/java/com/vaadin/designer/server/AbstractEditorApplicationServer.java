package com.vaadin.designer.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.session.HashSessionManager;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.component.LifeCycle;

/**
 * Server that hosts both the editor and the preview of the model. The server
 * has two connectors on the same port: - one for remote connections (bound to
 * the current host address) - one for the local Designer connection (bound to
 * localhost). The remote connector can be switched on and off via
 * {@link #setExternalUrlEnabled(boolean)}. The server is stopped when the last
 * registered context path is unregistered.
 */
public abstract class AbstractEditorApplicationServer implements EditorApplicationServer {

    /**
     * Periodically checks whether the host address or port has changed and
     * stops the server so that it gets restarted with the new settings.
     */
    private class HostChangeVerifier implements Runnable {
        /**
         * Set by run() when the address or port differs. It stays true for the life of this
         * verifier, which is replaced on the next start.
         */
        private boolean restart = false;

        private boolean restartOnceCalled = false;

        private boolean running = true;

        public boolean isRestart() {
            synchronized (lock) {
                return restart;
            }
        }

        /**
         * Reports the restart flag only on the first call and false after that, so one host change
         * triggers exactly one stop-and-start from lifeCycleStopped.
         */
        public boolean isRestartOnce() {
            synchronized (lock) {
                if (!restartOnceCalled) {
                    restartOnceCalled = true;
                    return restart;
                }
                return false;
            }
        }

        @Override
        public void run() {
            boolean stopServer = false;

            synchronized (lock) {
                // A pending restart stops further checks, so one host change stops the server once
                // and not on every tick until the restart happens.
                if (restart||!running) {
                    // a restart is already pending or checking has been stopped
                    return;
                }
                String currentAddress = getCurrentAddress();
                int currentPort = getCurrentPort();
                // A null address, as after a failed lookup, also counts as a change. The new
                // values are stored at once so the restarted server and the URL builders use them.
                if (hostAddress == null || !hostAddress.equals(currentAddress)
                        || currentPort != hostPort) {
                    restart = true;
                    hostAddress = currentAddress;
                    hostPort = currentPort;
                    stopServer = true;
                }
            }
            // The server is stopped outside the lock. Stopping fires lifeCycleStopped, which takes
            // the same lock from the stopping thread.
            if (stopServer) {
                try {
                    server.stop();
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Server didn't stop.", e);
                }
            }
        }
        public void setRunning(boolean running) {
            synchronized (lock) {
                this.running = running;
            }

        }
    }

    /**
     * Notifies the server listeners about server starts and host changes, and
     * manages the periodic host change checking.
     */
    private class LifeCycleListener implements LifeCycle.Listener {

        private HostChangeVerifier changeVerifier;

        private boolean serverStartedFirst = false;

        private ScheduledExecutorService service;

        @Override
        public void lifeCycleFailure(LifeCycle lifeCycle, Throwable exception) {
            LOGGER.log(Level.SEVERE, "Jetty lifecycle failed", exception);
            stopCheckingHostChange();
        }

        @Override
        public void lifeCycleStarted(LifeCycle lifeCycle) {
            synchronized (lock) {
                // serverStarted fires only on the first start. Later starts that follow a host
                // change fire hostChanged instead.
                if (!serverStartedFirst) {
                    fireServerStarted();
                    serverStartedFirst = true;
                }
                if (changeVerifier != null && changeVerifier.isRestart()) {
                    fireHostChange();
                }
                // Each start replaces the verifier and scheduler, so restart flags from before
                // this start are dropped.
                restartCheckingHostChange();
            }
        }

        @Override
        public void lifeCycleStarting(LifeCycle lifeCycle) {
            // nothing
        }

        @Override
        public void lifeCycleStopped(LifeCycle lifeCycle) {
            boolean restart = false;
            synchronized (lock) {
                // If the verifier has a pending restart, the server is stopped and started again.
                // A stop with no pending restart ends the periodic checks. The second stop event
                // during a restart sees isRestartOnce return false and isRestart return true, so
                // the checks are kept.
                if (changeVerifier != null) {
                    if (changeVerifier.isRestartOnce()) {
                        restart = true;
                    } else if (!changeVerifier.isRestart()) {
                        stopCheckingHostChange();
                    }
                }
            }
            // Restarting happens outside the lock, because start and stop fire listener callbacks
            // that take the lock again.
            if (restart) {
                AbstractEditorApplicationServer.this.stop();
                AbstractEditorApplicationServer.this.start();
            }
        }

        @Override
        public void lifeCycleStopping(LifeCycle lifeCycle) {
            // nothing
        }

        /**
         * Any earlier scheduler is shut down first, so at most one verifier thread is ever active.
         */
        public void restartCheckingHostChange() {
            stopCheckingHostChange();
            synchronized (lock) {
                changeVerifier = new HostChangeVerifier();
            }
            // First check after 5 seconds, then 5 seconds after each check ends, so checks never
            // overlap.
            service = Executors.newScheduledThreadPool(1);
            // Periodically re-check the host address and port.
            service.scheduleWithFixedDelay(changeVerifier, 5, 5,
                    TimeUnit.SECONDS);
        }

        public void stopCheckingHostChange() {
            synchronized (lock) {
                if (changeVerifier != null) {
                    // Clearing running makes a check that is already queued return without doing
                    // anything, even though the executor is only shut down and not stopped now.
                    changeVerifier.setRunning(false);
                    changeVerifier = null;
                }
                if (service != null) {
                    service.shutdown();
                    service = null;
                }
            }
        }
    }

    /**
     * Handles problems that could occur when jetty server is starting.
     */
    private static final class JettyException extends Exception {

        private JettyException(Exception e) {
            super(e);
        }

    }

    /**
     * Every link from the preview contains the url of the model and this
     * parameter.
     */
    protected static final String EDITABLE_PARAM_NAME = "editor";

    /**
     * When this parameter is present after the editor parameter there is GWT
     * debugging enabled.
     */
    protected static final String DEBUG_PARAM_NAME = "debug";

    /**
     * Which view to open 'edit' is for the view of the Designer's editor,
     * 'preview' is just the view of the model with Designer-specific modules.
     */
    protected static final String EDITABLE_VIEW_ID = "edit";

    protected static final String PREVIEW_VIEW_ID = "preview";

    private static final Logger LOGGER = Logger
            .getLogger(EditorApplicationServer.class.getName());

    // host on the external network
    private String hostAddress;

    private int hostPort;

    private final LifeCycleListener lifeCycleListener = new LifeCycleListener();

    private final Object lock = new Object();

    private final Server server;

    private final ServletContextHandler root;

    private final List<ServerListener> serverListeners = new ArrayList<ServerListener>();

    private final List<String> contextPaths = new ArrayList<String>();

    // Connector restricted to localhost for the Designer user
    private final Connector designerConnector = new SelectChannelConnector();

    private final Connector externalConnector = new SelectChannelConnector();

    public AbstractEditorApplicationServer() {

        server = new Server();
        root = new ServletContextHandler(server, "/",
                ServletContextHandler.SESSIONS);

        SessionHandler sessionHandler = new SessionHandler(
                new HashSessionManager());
        root.setSessionHandler(sessionHandler);
        // Sessions never expire
        root.getSessionHandler().getSessionManager()
                .setMaxInactiveInterval(-1);

        // The Designer connector listens only on localhost. The external connector gets its host
        // from initServerAndPort or start and is attached only by setExternalUrlEnabled(true).
        designerConnector.setHost("localhost");
        server.addConnector(designerConnector);
        server.addLifeCycleListener(lifeCycleListener);
    }

    protected void setClassloader(ClassLoader classLoader) {
        root.setClassLoader(classLoader);
    }

    protected void addServlet(HttpServlet servlet,
            List<String> designerPathSpecs) {
        ServletHolder servletHolder = new ServletHolder(servlet);
        for (String spec : designerPathSpecs) {
            root.addServlet(servletHolder, spec);
        }
        root.addServlet(servletHolder, "/*");
        root.addServlet(servletHolder, "/VAADIN/*");
    }

    /**
     * Initializes the IP address of the current machine, and the port number
     * Jetty runs on.
     */
    private void initServerAndPort() {
        String currentAddress = getCurrentAddress();
        synchronized (lock) {
            hostAddress = currentAddress;
            hostPort = getCurrentPort();
        }
        externalConnector.setHost(currentAddress);
    }

    public synchronized void registerContextPath(String contextPath) {
        contextPaths.add(contextPath);
        // The address and port are read again on every registration, so a new model sees the
        // current settings. If the server is already running, these fields can differ from the
        // ports actually bound until the next host check.
        initServerAndPort();
        if (!isRunning()) {
            start();
        }
    }

    public synchronized boolean isContextPathRegistered(String contextPath) {
        return contextPaths.contains(contextPath);
    }

    public void addServerListener(ServerListener listener) {
        synchronized (lock) {
            this.serverListeners.add(listener);
        }
    }

    public String getEditableServerUrl(String modelUrl) {
        return buildServerUrl(modelUrl, true, false, false);
    }

    public String getEditableServerUrl(String modelUrl, boolean debugMode) {
        return buildServerUrl(modelUrl, true, false, debugMode);
    }

    public String getExternalServerUrl(String modelUrl) {
        return getExternalServerUrlBuilder(modelUrl).toString();
    }

    public String getInternalServerUrl(String modelUrl) {
        return getInternalServerUrlBuilder(modelUrl).toString();
    }

    public String getPreviewServerUrl(String modelUrl) {
        return buildServerUrl(modelUrl, false, true, false);
    }

    public String getPreviewServerUrl(String modelUrl, boolean debugMode) {
        return buildServerUrl(modelUrl, false, true, debugMode);
    }

    public boolean isRunning() {
        boolean serverStartedFirst;
        synchronized(lock){
            serverStartedFirst = lifeCycleListener.serverStartedFirst;
        }
        // True only after the first start event has fired, so a server that Jetty reports as
        // running but that has not yet notified listeners still counts as not running.
        return serverStartedFirst && server.isRunning();
    }

    public synchronized void unregisterContextPath(String contextPath) {
        contextPaths.remove(contextPath);
        LOGGER.info("Removed model from server at "
                + getExternalServerUrl(contextPath));
        // Removing the last path stops the server. Removing a path that was never registered also
        // reaches this check.
        if (contextPaths.isEmpty()) {
            stop();
        }
    }

    public void removeServerListener(ServerListener listener) {
        synchronized (lock) {
            this.serverListeners.remove(listener);
        }
    }

    public void setExternalUrlEnabled(boolean enabled) {
        synchronized (this) {
            try {
                // Connectors can only be added or removed while the server is stopped, so it is
                // stopped and started around the change.
                server.stop();
                int port;
                synchronized (lock) {
                    port = hostPort;
                }
                // Started again on the bound port: a configured port 0 would take a new one.
                designerConnector.setPort(port);
                externalConnector.setPort(port);
                if (enabled) {
                    server.addConnector(externalConnector);
                    LOGGER.log(Level.INFO,"Remote connector added");
                } else if (server.getConnectors().length > 1) {
                    server.removeConnector(externalConnector);
                    LOGGER.log(Level.INFO,"Remote connector removed");
                }
                server.start();
                // Listeners get serverStarted here even though this is a restart, so they can
                // rebuild URLs.
                fireServerStarted();
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, "Oops", ex);
            }
        }
    }

    /**
     * Builds a server URL for the given model URL on the server, with the
     * editor parameter and the view fragment.
     *
     * @param modelUrl
     *            context path of the designed UI
     * @param editable
     *            true to open the "edit" view, otherwise "preview"
     * @param safe
     *            true to use the internal (localhost) URL for the preview
     * @param debugMode
     *            true to enable GWT's debug
     * @return server URL with parameters and URL fragment
     *
     * @see #getExternalServerUrlBuilder(String)
     * @see #getInternalServerUrlBuilder(String)
     */
    private String buildServerUrl(String modelUrl, boolean editable,
            boolean safe, boolean debugMode) {
        StringBuilder server;
        // Editor URLs always use localhost. Only a preview that is not marked safe uses the
        // external address.
        if (editable || safe) {
            server = getInternalServerUrlBuilder(modelUrl);
        } else {
            server = getExternalServerUrlBuilder(modelUrl);
        }

        server.append('?').append(EDITABLE_PARAM_NAME);

        if (debugMode) {
            server.append("&").append(DEBUG_PARAM_NAME);
        }

        server.append("#!").append(editable ? EDITABLE_VIEW_ID : PREVIEW_VIEW_ID);
        return server.toString();
    }

    private void fallbackServerStart(Exception e) {
        LOGGER.log(Level.WARNING,
                "Jetty server configured via IP and port from settings has not been started",
                e);
        try {
            server.stop();
        } catch (Exception e1) {
            LOGGER.log(Level.INFO, "Unable to stop Jetty after failed start attempt", e1);
        }
        try {
            // Port 0 makes Jetty choose a free port. start() then records the bound port through
            // portWasChangedAfterStart.
            start("localhost", 0);
        } catch (JettyException e1) {
            // There shouldn't be anything that can prevent Jetty from starting
            // with a specified port like 0.
            LOGGER.log(Level.SEVERE, "Failed to start Jetty", e1);
        }
    }

    private void fireHostChange() {
        synchronized (lock) {
            for (ServerListener listener : serverListeners) {
                listener.hostChanged();
            }
        }
    }

    private void fireServerStarted() {
        synchronized (lock) {
            for (ServerListener listener : serverListeners) {
                listener.serverStarted();
            }
        }
    }

    protected abstract String getCurrentAddress();

    /*
     * Port the server should be started on.
     */
    protected abstract int getCurrentPort();

    protected StringBuilder getExternalServerUrlBuilder(String modelUrl) {
        StringBuilder result;
        synchronized (lock) {
            result = new StringBuilder();
            result.append("http://");
            if (hostAddress.contains(":")) {
                result.append('[').append(hostAddress).append(']');
            } else {
                result.append(hostAddress);
            }
            result.append(':').append(hostPort);
            if (modelUrl != null) {
                result.append('/').append(modelUrl);
            }
        }
        return result;
    }

    protected StringBuilder getInternalServerUrlBuilder(String model) {
        StringBuilder result;
        synchronized (lock) {
            result = new StringBuilder("http://").append("localhost").append(':')
                    .append(hostPort);
            if (model != null) {
                result.append('/').append(model);
            }
        }
        return result;
    }

    private void setSessionCookie() {
        HashSessionManager sm = (HashSessionManager) root.getSessionHandler()
                .getSessionManager();
        // Cookie name depends on the port so that several servers on the same
        // host use distinct sessions in one browser.
        sm.setSessionCookie("JSESSIONID_"
                + server.getConnectors()[0].getLocalPort());
    }

    private void start() {
        try {
            start(getCurrentAddress(), getCurrentPort());
        } catch (JettyException e) {
            fallbackServerStart(e);
        }
    }

    private void start(String address, int port) throws JettyException {
        // Calling this while the server is running does nothing, which makes a repeated start
        // harmless.
        if (server.isRunning()) {
            return;
        }
        // Set the new host before .start() as the LifecycleListener will use
        // this configuration.
        designerConnector.setPort(port);
        externalConnector.setHost(address);
        externalConnector.setPort(port);
        try {
            server.start();

        } catch (Exception e) {
            throw new JettyException(e);
        }
        setSessionCookie();
        synchronized (lock) {
            // The bound port can differ from the requested one, as with port 0, so the stored port
            // is made to match it.
            int currentPort = designerConnector.getLocalPort();
            if (hostPort != currentPort) {
                portWasChangedAfterStart(currentPort);
            }
            if(!Objects.equals(hostAddress, address)){
                addressWasChangedAfterStart(address);
            }
        }
        LOGGER.info("Remote preview available on " + getExternalServerUrl(null)
                + ". Designer running on " + getInternalServerUrl(null) + ".");
    }

    /**
     * Called under the lock. Overrides that do more must still update hostPort, or the URLs will
     * use the wrong port.
     */
    protected void portWasChangedAfterStart(int newPort) {
        hostPort = newPort;
    }
    protected void addressWasChangedAfterStart(String newAddress){
        hostAddress = newAddress;
    }

    private void stop() {
        try {
            LOGGER.info("Jetty stopped at " + getExternalServerUrl(null));
            server.stop();
            synchronized (lock) {
                // -1 marks that no port is bound. The URL is logged before this so it still shows
                // the old port.
                hostPort = -1;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to stop Jetty", e);
        }
    }
}

package com.vaadin.designer.eclipse.internal;

import com.vaadin.designer.eclipse.EditorApplicationServer;
import com.vaadin.designer.eclipse.ProjectResourceHandler;
import com.vaadin.designer.eclipse.ServerListener;
import com.vaadin.designer.eclipse.VisualDesignerPreferences;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.EditorApplicationServlet;
import com.vaadin.designer.server.InternalDesingerApplicationMarker;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.SessionManager;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.session.HashSessionManager;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.component.LifeCycle;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;

public class EditorApplicationServerImpl implements EditorApplicationServer {

    /**
     * Wraps any exception thrown while starting Jetty, so callers of start(String, int) can tell a
     * failed start apart and switch to the loopback fallback.
     */
    private static final class JettyException extends Exception {

        private JettyException(Exception exception) {
            super(exception);
        }
    }

    /**
     * Periodic check for a changed host. A fresh instance is created on every server start, and
     * once it has triggered a restart it performs no more checks.
     */
    private class HostChangeVerifier implements Runnable {

        /**
         * Set when a change is seen and never cleared again; the restart replaces this verifier
         * with a new one instead.
         */
        private boolean restart = false;

        /**
         * Lets the stopped callback act on a detected change only once, so one change causes
         * exactly one restart.
         */
        private boolean restartOnceCalled = false;

        /**
         * Cleared by stopCheckingHostChange, so a run that has begun but not yet taken the lock
         * returns without checking.
         */
        private boolean running = true;

        public boolean isRestart() {
            synchronized (lock) {
                return restart;
            }
        }

        /**
         * Returns the restart flag on the first call only and false on every later call. The first
         * call uses up the answer even when no restart was pending.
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
            // Jetty is stopped after the lock is released, so threads reading the host fields or
            // listeners are not held up for the whole shutdown.
            boolean stopServer = false;
            synchronized (lock) {
                if (restart || !running) {
                    return;
                }
                String address = getCurrentAddress();
                int port = getCurrentPort();
                if (hostAddress == null || !hostAddress.equals(address)
                        || port != hostPort) {
                    restart = true;
                    hostAddress = address;
                    hostPort = port;
                    stopServer = true;
                }
            }
            // Stopping fires lifeCycleStopped, which finds the restart flag and starts the server
            // again with the new host.
            if (stopServer) {
                try {
                    server.stop();
                } catch (Exception e) {
                    getLogger().log(Level.SEVERE, "Server didn't stop.", e);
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
     * Ties Jetty's lifecycle to the host check. Each start announces itself and recreates the
     * checker. Each stop either performs a pending restart or ends the checking.
     */
    private class LifeCycleListener implements LifeCycle.Listener {

        private HostChangeVerifier changeVerifier;

        /**
         * Makes serverStarted fire only on the first start of this server; later restarts report
         * hostChanged instead. isRunning also reads this flag.
         */
        private boolean serverStartedFirst = false;

        /**
         * Single-thread scheduler running the current checker; it is replaced on every start.
         */
        private ScheduledExecutorService service;

        @Override
        public void lifeCycleFailure(LifeCycle lifecycle, Throwable exception) {
            getLogger().log(Level.SEVERE, "Jetty lifecycle failed", exception);
            // A lifecycle failure ends the periodic check; the next successful start resumes it.
            stopCheckingHostChange();
        }

        @Override
        public void lifeCycleStarted(LifeCycle lifecycle) {
            synchronized (lock) {
                if (!serverStartedFirst) {
                    fireServerStarted();
                    serverStartedFirst = true;
                }
                // The verifier that requested the restart is still in place here, because
                // lifeCycleStopped keeps it when a restart was pending.
                if (changeVerifier != null && changeVerifier.isRestart()) {
                    fireHostChange();
                }
                // Runs with the lock held; the synchronized blocks inside re-enter the same
                // monitor.
                restartCheckingHostChange();
            }
        }

        @Override
        public void lifeCycleStarting(LifeCycle lifecycle) {
            // do nothing
        }

        @Override
        public void lifeCycleStopped(LifeCycle lifeCylce) {
            // The restart itself runs after the lock is released, so other threads are not blocked
            // for a full stop and start.
            boolean restart = false;
            synchronized (lock) {
                if (changeVerifier != null) {
                    // A pending restart is performed once. An ordinary stop, with no change
                    // detected, ends the periodic check.
                    if (changeVerifier.isRestartOnce()) {
                        restart = true;
                    } else if (!changeVerifier.isRestart()) {
                        stopCheckingHostChange();
                    }
                }
            }
            if (restart) {
                // The outer stop logs the URL, stops Jetty and resets hostPort to -1. start then
                // reads address and port from preferences again.
                EditorApplicationServerImpl.this.stop();
                EditorApplicationServerImpl.this.start();
            }
        }

        @Override
        public void lifeCycleStopping(LifeCycle lifeCylce) {
            // do nothing
        }

        /**
         * Replaces any existing checker. The first check runs five seconds after the start, and
         * each later check five seconds after the previous one ends.
         */
        public void restartCheckingHostChange() {
            stopCheckingHostChange();
            synchronized (lock) {
                changeVerifier = new HostChangeVerifier();
            }
            service = Executors.newScheduledThreadPool(1);
            service.scheduleWithFixedDelay(changeVerifier, 5, 5,
                    TimeUnit.SECONDS);
        }

        /**
         * shutdown lets a check already in progress finish, so a restart begun on the checker's
         * own thread still completes.
         */
        public void stopCheckingHostChange() {
            synchronized (lock) {
                if (changeVerifier != null) {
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
     * Used when no project or network address is available, and as the fallback bind address.
     */
    private static final String LOCALHOST = "127.0.0.1";

    /**
     * Guards hostAddress, hostPort, the listener list and the checker state. It is separate from
     * the monitor that addController, getController and removeController synchronize on.
     */
    private final Object lock;

    private final Server server;

    private final ProjectResourceHandler resourceHandler;

    private final EditorApplicationServlet editorApplicationServlet;

    private final ServletContextHandler root;

    private final List<ServerListener> serverListeners = new ArrayList<>();

    private final LifeCycleListener lifeCycleListener = new LifeCycleListener();

    /**
     * Set by the first addController; getLogger throws until then.
     */
    private final AtomicBoolean loggerRegistred = new AtomicBoolean(false);

    /**
     * Host that URLs are built from. It is set from preferences before a start and replaced by the
     * address that actually bound after it.
     */
    private String hostAddress;

    /**
     * Port that URLs are built from: the bound port after a start, and -1 after stop.
     */
    private int hostPort;

    /**
     * Held weakly so the server does not keep the project reachable. Once the project is
     * collected, start does nothing and the address falls back to loopback.
     */
    private final WeakReference<IProject> myProject;

    public EditorApplicationServerImpl(final IProject project) {
        myProject = new WeakReference<>(project);
        this.resourceHandler = new ProjectResourceHandler(project);

        lock = new Object();
        server = new Server();
        root = new ServletContextHandler(server, "/", ServletContextHandler.SESSIONS);
        // Servlet code loads through the editor bundle's class loader, so classes visible to that
        // bundle resolve inside the web context.
        Bundle bundle = Platform.getBundle("com.vaadin.designer.editor");//$NON-NLS-1$
        BundleWiring bundleWiring = bundle.adapt(BundleWiring.class);
        ClassLoader classLoader = bundleWiring.getClassLoader();

        root.setClassLoader(classLoader);

        // negative inactive interval: sessions never expire
        root.setSessionHandler(new SessionHandler(new HashSessionManager()));
        SessionManager manager = root.getSessionHandler().getSessionManager();
        manager.setMaxInactiveInterval(-1);
        editorApplicationServlet = new EditorApplicationServlet(
                resourceHandler, VisualDesignerPreferences.get().isDebugMode());
        // The same holder is mapped twice, so one servlet instance handles both application
        // requests and /VAADIN resource requests.
        ServletHolder holder = new ServletHolder(editorApplicationServlet);
        root.addServlet(holder, "/*");
        root.addServlet(holder, "/VAADIN/*");
        // The single connector, reached elsewhere as getConnectors()[0]; its host and port are set
        // just before each start.
        SelectChannelConnector connector = new SelectChannelConnector();
        server.addConnector(connector);
        server.addLifeCycleListener(lifeCycleListener);
    }

    @Override
    public synchronized void addController(EditorController controller,
            String contextPath) {
        // A controller's log handler is added to the root logger only once. Registering a
        // controller enables getLogger, which throws until then.
        if (controller.getLogHandler() != null) {
            Logger rootLogger = Logger.getLogger("");
            if (!ArrayUtils.contains(rootLogger.getHandlers(),
                    controller.getLogHandler())) {
                rootLogger.addHandler(controller.getLogHandler());
            }
        }
        loggerRegistred.set(true);
        editorApplicationServlet.getEditorUIProvider().addController(controller,
                contextPath);
        // The host fields must be set before start or getExternalServerUrl reads them.
        initServerAndPort();
        // Only the first controller starts Jetty; later ones are served by the running server
        // under their own context path.
        if (editorApplicationServlet.getEditorUIProvider()
                .getControllerCount() == 1) {
            start();
        } else {
            getLogger().info("Registred model with server at "
                    + getExternalServerUrl(contextPath));
        }
    }

    @Override
    public void addServerListener(ServerListener listener) {
        synchronized (lock) {
            serverListeners.add(listener);
        }
    }

    @Override
    public synchronized EditorController getController(String contextPath) {
        return editorApplicationServlet.getEditorUIProvider()
                .getController(contextPath);
    }

    @Override
    public String getEditableServerUrl(String contextPath) {
        StringBuilder builder = getExternalServerUrlBuilder(contextPath);
        builder.append('?').append("editor");
        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        if (preferences.isDebugMode()) {
            builder.append('&').append("debug");
        }
        builder.append('#').append("edit");
        // the page is shown in the workbench, whose actions take its keys
        return InternalDesingerApplicationMarker.markUrlWithIDEMarker(builder
                .toString());
    }

    @Override
    public EditorApplicationServlet getEditorApplicationServlet() {
        return editorApplicationServlet;
    }

    @Override
    public String getExternalServerUrl(String contextPath) {
        return getExternalServerUrlBuilder(contextPath).toString();
    }

    @Override
    public String getPreviewServerUrl(String contextPath) {
        StringBuilder builder = getExternalServerUrlBuilder(contextPath);
        builder.append('?').append("editor");
        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        if (preferences.isDebugMode()) {
            builder.append('&').append("debug");
        }
        // Same as the editable URL but ends in #preview and carries no IDE marker.
        builder.append('#').append("preview");
        return builder.toString();
    }

    /**
     * True only after the first start has been announced and while Jetty is running.
     */
    @Override
    public boolean isRunning() {
        boolean isRunning;
        synchronized (lock) {
            isRunning = lifeCycleListener.serverStartedFirst;
        }
        if (isRunning && server.isRunning()) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void removeController(String contextPath) {

        // An unknown path throws IllegalArgumentException. Removing the last controller stops
        // Jetty, and the stop callback then ends the host check.
        if (editorApplicationServlet.getEditorUIProvider()
                .removeModel(contextPath)) {
            getLogger().info("Removed model from server at "
                    + getExternalServerUrl(contextPath));
            if (editorApplicationServlet.getEditorUIProvider()
                    .getControllerCount() == 0) {
                stop();
            }
        } else {
            throw new IllegalArgumentException(
                    "Context Path " + contextPath + " could not be removed"
                            + " as no model for it is registred.");
        }
    }

    @Override
    public void removeServerListener(ServerListener listener) {
        synchronized (lock) {
            serverListeners.remove(listener);
        }
    }

    /**
     * Makes two passes over the interface's addresses. A non-loopback IPv4 address wins. Otherwise
     * the first non-loopback IPv6 address without a scope id is used, whose text has no %zone
     * suffix to spoil the URL. Returns null when neither exists.
     */
    private InetAddress findSuitableNetworkAddress(NetworkInterface iface) {
        Enumeration<InetAddress> addresses = iface.getInetAddresses();
        while (addresses.hasMoreElements()) {
            InetAddress address = addresses.nextElement();
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                return address;
            }
        }
        // The first pass consumed the enumeration, so it is fetched again.
        addresses = iface.getInetAddresses();
        while (addresses.hasMoreElements()) {
            InetAddress address = addresses.nextElement();
            if (address instanceof Inet6Address
                    && !address.isLoopbackAddress()
                    && ((Inet6Address) address).getScopeId() == 0) {
                return address;
            }
        }
        return null;
    }

    private void fallbackServerStart(Exception startException) {
        getLogger().log(
                Level.WARNING,
                "Jetty server configured via IP and port from settings "
                        + "has not been started", startException);
        try {
            server.stop();
        } catch (Exception e) {
            getLogger().log(Level.INFO,
                    "Unable to stop Jetty after failed start attempt", e);
        }

        try {
            start(LOCALHOST, 0);
        } catch (JettyException e) {
            VisualDesignerPluginUtil.handleBackgroundException(getProject(),
                    IStatus.ERROR, "Failed to start Jetty", e);
        }
    }

    /**
     * Listeners are called while the lock is held, so adding or removing a listener on another
     * thread waits until all have been notified.
     */
    private void fireHostChange() {
        synchronized (lock) {
            for (ServerListener serverListener : serverListeners) {
                serverListener.hostChanged();
            }
        }
    }

    private void fireServerStarted() {
        synchronized (lock) {
            for (ServerListener serverListener : serverListeners) {
                serverListener.serverStarted();
            }
        }
    }

    private String getCurrentAddress() {
        IProject project = getProject();
        if (project == null) {
            return LOCALHOST;
        }
        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        if (preferences.isAutomaticServerAddressResolving(project)) {
            InetAddress networkAddress = resolveAddress();
            if (networkAddress == null) {
                return LOCALHOST;
            }
            String newAddress = networkAddress.getHostAddress();
            String address = preferences.getServerAddress(project);
            if (!Objects.equals(address, newAddress)) {
                preferences.setServerAddress(project, newAddress);
            }
            return newAddress;
        } else {
            return preferences.getServerAddress(project);
        }
    }

    /**
     * -1 once the project has been collected; otherwise the port preference as stored.
     */
    private int getCurrentPort() {
        IProject project = getProject();
        if (project == null) {
            return -1;
        }
        VisualDesignerPreferences preferences = VisualDesignerPreferences.get();
        return preferences.getServerPort(project);
    }

    private StringBuilder getExternalServerUrlBuilder(String contextPath) {
        StringBuilder url;
        synchronized (lock) {
            url = new StringBuilder();
            url.append("http://");
            if (hostAddress.contains(":")) {
                url.append('[').append(hostAddress).append(']');
            } else {
                url.append(hostAddress);
            }
            url.append(':').append(hostPort);
            if (contextPath != null) {
                url.append('/').append(contextPath);
            }
        }
        return url;
    }

    /**
     * Throws IllegalStateException until a controller has been added.
     */
    private Logger getLogger() {
        if (loggerRegistred.get()) {
            return Logger.getLogger(EditorApplicationServer.class
                    .getCanonicalName());
        } else {
            throw new IllegalStateException(
                    "Logger cannot be used until controller has been registred.");
        }
    }

    private IProject getProject() {
        return myProject.get();
    }

    /**
     * The address is resolved before taking the lock, since resolving may scan interfaces and
     * write preferences. Only the connector host is set here; the port is applied in start.
     */
    private void initServerAndPort() {
        String address = getCurrentAddress();
        synchronized (lock) {
            hostAddress = address;
            hostPort = getCurrentPort();
        }
        server.getConnectors()[0].setHost(address);
    }

    /**
     * Skips loopback, point-to-point and down interfaces, and returns the suitable address of the
     * first interface that has one. Returns null when listing fails or no interface qualifies.
     */
    private InetAddress resolveAddress() {
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return null;
        }
        if (interfaces != null) {
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                try {
                    if (iface.isLoopback() || iface.isPointToPoint()
                            || !iface.isUp()) {
                        continue;
                    }
                    InetAddress suitableAddress = findSuitableNetworkAddress(iface);
                    if (suitableAddress == null) {
                        continue;
                    }
                    return suitableAddress;
                } catch (SocketException e) {
                    // do nothing try another interface
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * The cookie name carries the bound port, e.g. JSESSIONID_8080. Browsers share cookies across
     * ports of one host, so this keeps sessions of servers on different ports apart. It needs the
     * port, which is only known after binding.
     */
    private void setSessionCookie() {
        ((HashSessionManager) root.getSessionHandler().getSessionManager())
                .setSessionCookie("JSESSIONID_"
                        + server.getConnectors()[0].getLocalPort());
    }

    /**
     * Tries the configured address and port first; any start failure goes to the loopback
     * fallback.
     */
    private void start() {
        try {
            start(getCurrentAddress(), getCurrentPort());
        } catch (JettyException startException) {
            fallbackServerStart(startException);
        }
    }

    /**
     * Does nothing when the project has been collected or Jetty is already running, so a repeated
     * start keeps the current binding.
     */
    private void start(String ip, int port) throws JettyException {
        IProject project = getProject();
        if (project == null || server.isRunning()) {
            return;
        }
        Connector connector = server.getConnectors()[0];
        connector.setPort(port);
        connector.setHost(ip);
        try {
            server.start();
        } catch (Exception exception) {
            throw new JettyException(exception);
        }
        setSessionCookie();
        synchronized (lock) {
            // Example: requesting port 0 and binding 54321 sets hostPort and the port preference
            // to 54321, so later checks see no change.
            int localPort = connector.getLocalPort();
            if (hostPort != localPort) {
                // auto configuration if actual bound port not equals to
                // configured
                hostPort = localPort;
                VisualDesignerPreferences.get().setServerPort(project, hostPort);
            }
            if (!Objects.equals(hostAddress, ip)) {
                hostAddress = ip;
                VisualDesignerPreferences.get().setServerAddress(project,
                        hostAddress);
            }
        }
        getLogger()
                .info("Jetty started at " + getExternalServerUrl(null));
    }

    /**
     * Logs before stopping, because the URL uses hostPort, which is set to -1 once Jetty has
     * stopped. Failures go to the plugin's background error handler instead of propagating.
     */
    private void stop() {
        try {
            getLogger().info("Jetty stopped at " + getExternalServerUrl(null));
            server.stop();
            synchronized (lock) {
                hostPort = -1;
            }
        } catch (Exception e) {
            VisualDesignerPluginUtil.handleBackgroundException(getProject(),
                    IStatus.ERROR, "Failed to stop Jetty", e);
        }
    }

}

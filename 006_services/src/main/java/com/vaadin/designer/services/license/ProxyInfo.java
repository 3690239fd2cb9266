package com.vaadin.designer.services.license;

/**
 * The proxy a {@link ProxyProvider} names for a connection to the licence server.
 */
public class ProxyInfo {

    private final String host;
    private final int port;
    private final boolean requiresAuthentication;
    private final String userId;
    private final String password;

    /**
     * All values are kept as given and none is checked; the port and credentials are whatever the
     * provider passes.
     */
    public ProxyInfo(String host, int port, boolean requiresAuthentication, String userId, String password) {
        this.host = host;
        this.port = port;
        this.requiresAuthentication = requiresAuthentication;
        this.userId = userId;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isRequiresAuthentication() {
        return requiresAuthentication;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}

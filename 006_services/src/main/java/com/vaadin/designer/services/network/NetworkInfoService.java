package com.vaadin.designer.services.network;

import com.vaadin.designer.services.Service;
import com.vaadin.designer.services.annotations.SharedService;

/**
 * Provide network specific information.
 */
@SharedService
public interface NetworkInfoService extends Service {

    /**
     * Default address value returned when a valid external address is not
     * found.
     */
    public static final String LOCALHOST = "localhost";

    /**
     * Gets an address of this machine on a network interface that is up and
     * is neither loopback nor point-to-point, preferring IPv4 over IPv6.
     *
     * @return the address, or {@link #LOCALHOST} if none is found
     */
    String resolveCurrentAddress();

    /**
     * Check if given host name or IP is a local address.
     * <p>
     * Parameters should be IPv4 or IPv6 in standard representation, or
     * "localhost". A {@code null} will return {@code false}.
     * 
     * @param host
     *            name or IP to check
     * 
     * @return {@code true} if matches a local address, {@code false} otherwise
     */
    boolean isLocalAddress(String host);
}

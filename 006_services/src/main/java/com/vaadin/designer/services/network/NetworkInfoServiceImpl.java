/*
 * Finds this machine's network addresses without keeping any state between calls.
 * resolveCurrentAddress picks one external address: resolveAddress walks the interfaces,
 * isValidNetworkInterface filters them, and findSuitableNetworkAddress chooses an address on each
 * one that passes. isLocalAddress checks a host string against the set that getLocalAddresses
 * builds. Every call queries the interfaces again, so results follow their current state.
 */
package com.vaadin.designer.services.network;

import com.vaadin.designer.services.AbstractService;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation for {@link NetworkInfoService}.
 */
public class NetworkInfoServiceImpl extends AbstractService
        implements NetworkInfoService {

    private static final Logger LOGGER = Logger
            .getLogger(NetworkInfoServiceImpl.class.getName());

    @Override
    public String resolveCurrentAddress() {
        // Every failure in resolveAddress comes back as null, so callers get the LOCALHOST text
        // instead of an exception.
        InetAddress inetAddress = resolveAddress();
        return inetAddress != null ? inetAddress.getHostAddress() : LOCALHOST;
    }

    @Override
    public boolean isLocalAddress(String address) {
        // Matching is by exact, case-sensitive string. So "LOCALHOST", or any host name other than
        // "localhost", gives false, and a null address gives false because HashSet accepts a null
        // lookup.
        return getLocalAddresses().contains(address);
    }

    private Set<String> getLocalAddresses() {
        // The set is rebuilt on every call. The fixed loopback and wildcard spellings go in before
        // the interface scan, so they are still present when that scan fails with a
        // SocketException, which is only logged.
        Set<String> addresses = new HashSet<>();
        addresses.add(LOCALHOST);
        addresses.add("127.0.0.1");
        addresses.add("0.0.0.0");
        addresses.add("0:0:0:0:0:0:0:1");
        addresses.add("0:0:0:0:0:0:0:0");
        addresses.add("::1");
        addresses.add("::0");
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress nextAddress = enumIpAddr.nextElement();
                    // Every address of every interface is added, whether the interface is up or
                    // not, in getHostAddress's textual form; callers must use that exact form to
                    // get a match.
                    addresses.add(nextAddress.getHostAddress());
                }
            }
        } catch (SocketException e) {
            LOGGER.log(Level.WARNING, "Local address search issue.", e);
        }
        return addresses;
    }

    private InetAddress resolveAddress() {
        Enumeration<NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException se) {
            return null;
        }
        if (networkInterfaces == null) {
            return null;
        }

        // The first interface in enumeration order that passes the checks and has a suitable
        // address wins. So an IPv6 address on an earlier interface is returned ahead of an IPv4
        // address on a later one.
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface iface = networkInterfaces.nextElement();

            // A SocketException while querying one interface skips only that interface.
            try {
                if (!isValidNetworkInterface(iface)) {
                    continue;
                }

                InetAddress address = findSuitableNetworkAddress(iface);
                if (address == null) {
                    continue;
                }

                return address;
            } catch (SocketException e) {
                // Try the next interface.
            }
        }

        return null;
    }

    private boolean isValidNetworkInterface(NetworkInterface iface)
            throws SocketException {
        // Loopback, point-to-point and down interfaces are rejected; each of these queries may
        // throw SocketException, which resolveAddress handles.
        if (iface.isLoopback() || iface.isPointToPoint() || !iface.isUp()) {
            return false;
        }
        return true;
    }

    private InetAddress findSuitableNetworkAddress(NetworkInterface iface) {
        Enumeration<InetAddress> inetAddresses = iface.getInetAddresses();

        // Return any non-loopback IPv4 address
        while (inetAddresses.hasMoreElements()) {
            InetAddress address = inetAddresses.nextElement();
            if ((address instanceof Inet4Address)
                    && !address.isLoopbackAddress()) {
                return address;
            }
        }

        // If this interface has no IPv4 address, look for an IPv6 address
        // without a scope id.
        // Loop again over all the addresses for an interface
        inetAddresses = iface.getInetAddresses();
        // The enumeration is fetched again because the first pass used it up. With two passes, any
        // IPv4 address on this interface wins over an IPv6 one whatever their order, and only IPv6
        // addresses with scope id 0 qualify.
        while (inetAddresses.hasMoreElements()) {
            InetAddress address = inetAddresses.nextElement();
            if ((address instanceof Inet6Address)
                    && !address.isLoopbackAddress()
                    && ((Inet6Address) address).getScopeId() == 0)

            {
                return address;
            }

        }

        // Null tells resolveAddress to move on to the next interface.
        return null;
    }

}

/*
 * Fetches license JSON for a key with a GET to the license server URL, with the key appended. The
 * connection goes through an HTTP proxy when the ProxyProvider returns proxy info. One timeout
 * value is used for both connecting and reading, and the whole response body is returned as a
 * string. Network failures propagate as IOException, which the validator turns into an unreachable
 * server error.
 */
package com.vaadin.designer.services.license;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

class VaadinLicenseServerImpl implements LicenseServer {

    private static final Logger LOGGER = Logger.getLogger(VaadinLicenseServerImpl.class.getName());
    private static final String LICENSE_URL = "https://tools.vaadin.com/vaadin-license-server/licenses/";

    @Override
    public String queryServer(String productKey, int timeoutMs, String userAgent, ProxyProvider proxyProvider) throws IOException {
        // The key is appended directly to the base path. A MalformedURLException here is thrown
        // before the try block, so it reaches the caller as an IOException.
        URL url = new URL(LICENSE_URL + productKey);
        URLConnection con;
        try {
            // The provider must not be null; a null ProxyInfo means a direct connection.
            ProxyInfo proxyInfo = proxyProvider.getProxyInfoFor(url.toURI());
            if (proxyInfo == null) {
                con = url.openConnection();
            } else {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyInfo.getHost(), proxyInfo.getPort()));
                con = url.openConnection(proxy);
                if (proxyInfo.isRequiresAuthentication()) {
                    // The Basic scheme sends the Base64 encoding of the UTF-8 bytes of userId, a
                    // colon and the password.
                    String proxyLogin = proxyInfo.getUserId() + ":" + proxyInfo.getPassword();
                    con.setRequestProperty("Proxy-Authorization",
                            "Basic " + Base64.encodeBase64String(proxyLogin.getBytes(StandardCharsets.UTF_8)));
                }
            }
            con.setRequestProperty("User-Agent", userAgent);
            con.setConnectTimeout(timeoutMs);
            con.setReadTimeout(timeoutMs);
            try (InputStream connectionStream = con.getInputStream()) {
                return IOUtils.toString(connectionStream);
            }
        } catch (MalformedURLException | URISyntaxException e) {
            // A URI conversion failure is only logged, and the null return makes the validator
            // treat the result as INVALID.
            LOGGER.log(Level.INFO, "Unable to parse URI", e);
            return null;
        }
    }
}

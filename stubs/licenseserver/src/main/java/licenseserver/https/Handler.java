/*
 * Stand-in for the licence server that the IntelliJ plug-in's licence check asks (006_services,
 * VaadinLicenseServerImpl: a fixed remote https address), written from that caller. The server
 * can't be reached from here, so this stand-in always refuses: it answers every request as the
 * server answers for a key it does not know, "not found", and the check ends in INVALID.
 *
 * A run reaches it through the JVM's setting -Djava.protocol.handler.pkgs=licenseserver, which
 * makes this class the handler of the process's https URLs: no request leaves the machine.
 */
package licenseserver.https;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) {
        return new HttpURLConnection(url) {
            @Override
            public void connect() {
                connected = true;
                responseCode = HTTP_NOT_FOUND;
                responseMessage = "Not Found";
            }

            @Override
            public InputStream getInputStream() throws IOException {
                connect();
                throw new FileNotFoundException(url.toString());
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }

    /**
     * A proxy set in the IDE is not used: nothing leaves the machine.
     */
    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) {
        return openConnection(url);
    }
}

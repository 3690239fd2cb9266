package com.vaadin.designer.server;

import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;

/**
 * Utility class for checking if the current request is initiated by the Visual
 * Designer IDE or loaded directly from a browser.
 */
public class InternalDesingerApplicationMarker {

    private static final String DESINGER_IDE_MARKER = "DESIGNER_IDE";
    private static final String LINUX_MARKER = "LINUX";

    // private constructor to prevent instantiation
    private InternalDesingerApplicationMarker() {
    }

    /**
     * Marks the session from the current request first, so a marker parameter on this request
     * counts at once.
     */
    static boolean isCurrentRequestIDEMarked() {
        markCurrentRequest();
        // Once set, the attribute stays for the whole session, so later requests without the
        // parameter still count as marked.
        if (VaadinSession.getCurrent().getAttribute(DESINGER_IDE_MARKER) != null) {
            return true;
        }
        return false;
    }

    static boolean isCurrentRequestLinuxMarked() {
        markCurrentRequest();
        if (VaadinSession.getCurrent().getAttribute(LINUX_MARKER) != null) {
            return true;
        }
        return false;
    }

    /**
     * Only ever sets the markers; a request without the parameter never clears a mark set earlier
     * in the session.
     */
    static void markCurrentRequest() {

        // The parameter only has to be present; its value is ignored, so "?DESIGNER_IDE" is
        // enough.
        if (VaadinService.getCurrentRequest().getParameter(
                DESINGER_IDE_MARKER) != null) {
            VaadinSession.getCurrent().setAttribute(DESINGER_IDE_MARKER,
                    Boolean.TRUE);
        }

        if (VaadinService.getCurrentRequest().getParameter(LINUX_MARKER) != null) {
            VaadinSession.getCurrent().setAttribute(LINUX_MARKER, Boolean.TRUE);
        }
    }

    /**
     * Marks the url to be loaded from IDE. {@link #isCurrentRequestIDEMarked()}
     * will return true when given url is used for loading the root UI instead
     * of the url provided by the service.
     * 
     * @param webBrowserAddress
     *            the location where the UI is loaded from
     * @return the marked location
     */
    public static String markUrlWithIDEMarker(final String webBrowserAddress) {
        return markUrl(webBrowserAddress, DESINGER_IDE_MARKER);
    }

    /**
     * Marks the url to be loaded from a Linux machine.
     * {@link #isCurrentRequestLinuxMarked()} will return true when given url is
     * used for loading the root UI.
     * 
     * @param webBrowserAddress
     *            the location where the UI is loaded from
     * @return the marked location
     */

    public static String markUrlWithLinuxMarker(final String webBrowserAddress) {
        return markUrl(webBrowserAddress, LINUX_MARKER);
    }

    private static String markUrl(final String webBrowserAddress,
            final String marker) {
        final StringBuilder newUrlBuilder = new StringBuilder();
        // The marker goes before the fragment, which is appended back last
        int i = webBrowserAddress.indexOf('#');
        if (i == -1) {
            newUrlBuilder.append(webBrowserAddress);
        } else {
            newUrlBuilder.append(webBrowserAddress.substring(0, i));
        }
        if (webBrowserAddress.contains("?")) {
            newUrlBuilder.append("&");
        } else {
            newUrlBuilder.append("?");
        }
        newUrlBuilder.append(marker);

        if (i != -1) {
            newUrlBuilder.append(webBrowserAddress.substring(i));
        }
        return newUrlBuilder.toString();
    }
}

package com.vaadin.designer.server;

import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Resolves requests for static theme resources.
 */
public interface StaticResourceRequestHandler {

    /**
     * Tries to resolve a request for theme resources.
     *
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @return URL to the resource
     */
    URL resolveThemeResourceRequest(HttpServletRequest request,
            HttpServletResponse response);

}

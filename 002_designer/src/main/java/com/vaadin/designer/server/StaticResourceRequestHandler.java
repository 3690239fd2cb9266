package com.vaadin.designer.server;

import com.vaadin.designer.model.EditorController;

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

    /**
     * Returns the theme of the design edited with the controller.
     *
     * @param controller
     *            the editor controller of the design
     * @return the theme name
     */
    default String getTheme(EditorController controller) {
        return controller.getProperties().getTheme();
    }

}

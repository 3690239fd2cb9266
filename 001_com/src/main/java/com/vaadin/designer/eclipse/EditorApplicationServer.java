package com.vaadin.designer.eclipse;

import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.server.EditorApplicationServlet;

/**
 * The embedded server of one project: it serves the editor page of every design opened in the
 * project, each under its own context path.
 */
public interface EditorApplicationServer {

    /**
     * Serves the controller's design under the context path, starting the server with the first
     * one.
     */
    void addController(EditorController controller, String contextPath);

    /**
     * Stops serving the design of the context path; the server stops with the last one.
     */
    void removeController(String contextPath);

    /**
     * @return the controller served under the context path, or {@code null}
     */
    EditorController getController(String contextPath);

    /**
     * Registers a listener of this server; the same instance is given to removeServerListener.
     */
    void addServerListener(ServerListener listener);

    void removeServerListener(ServerListener listener);

    /**
     * @return {@code true} while the server runs
     */
    boolean isRunning();

    /**
     * @return the URL of the editor page of the design under the context path
     */
    String getEditableServerUrl(String contextPath);

    /**
     * @return the URL under which other machines reach the context path
     */
    String getExternalServerUrl(String contextPath);

    /**
     * @return the URL of the preview page of the design under the context path
     */
    String getPreviewServerUrl(String contextPath);

    /**
     * One servlet per server, however many context paths it serves.
     */
    EditorApplicationServlet getEditorApplicationServlet();
}

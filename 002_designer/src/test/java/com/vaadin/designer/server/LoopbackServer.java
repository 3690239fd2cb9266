package com.vaadin.designer.server;

import java.util.Arrays;

/** The designer's server as a plug-in runs it, set to this machine and a free port. */
public class LoopbackServer extends AbstractEditorApplicationServer {
    /**
     * The port stays 0 until the server reports it through portWasChangedAfterStart.
     */
    private int port;
    private final EditorApplicationServlet servlet = new EditorApplicationServlet(
            (request, response) -> null, false);

    public LoopbackServer() {
        // The servlet is mapped to both paths, so /VAADIN resources come from the same servlet.
        addServlet(servlet, Arrays.asList("/*", "/VAADIN/*"));
    }

    public int getPort() {
        return port;
    }

    public EditorApplicationServlet getServlet() {
        return servlet;
    }

    @Override
    protected String getCurrentAddress() {
        return "127.0.0.1";
    }

    @Override
    protected int getCurrentPort() {
        return port;
    }

    @Override
    protected void portWasChangedAfterStart(int newPort) {
        // The superclass is told first, then the port is recorded for getPort and getCurrentPort.
        super.portWasChangedAfterStart(newPort);
        port = newPort;
    }
}

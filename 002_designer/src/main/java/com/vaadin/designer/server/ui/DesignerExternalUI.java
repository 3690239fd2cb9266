/*
 * Shows a design in a browser outside the IDE, choosing between an empty-design message, a "remote
 * viewing disabled" message and the design's root component. On init the UI registers as a
 * connection-mode listener, marks itself remote when the client address is not local, and
 * increments the external connection count for remote clients; detach removes the listener and
 * decrements that count. The shown content is rebuilt whenever the root or the connection mode
 * changes. Closing the last open UI of a session removes that session from the shared session
 * accessor.
 */
package com.vaadin.designer.server.ui;

import com.vaadin.annotations.Viewport;
import com.vaadin.designer.model.vaadin.VaadinComponentSource;
import com.vaadin.designer.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer.server.ExternalUISessionAccessor;
import com.vaadin.designer.services.ExternalConnectionService;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.designer.services.external.ExternalConnectionModeChangeListener;
import com.vaadin.designer.services.network.NetworkInfoService;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Server UI for displaying the design in the "external" mode, where a design is
 * viewed outside VD itself, usually in a browser.
 */
@Viewport("width=device-width,initial-scale=1")
public class DesignerExternalUI extends AbstractDesignerUI implements ExternalConnectionModeChangeListener {

    private static final Logger LOGGER = Logger.getLogger(DesignerExternalUI.class.getName());
    /**
     * Set once in init from the request address; detach reads it to decide whether to decrement
     * the count that init incremented.
     */
    public boolean remote = false;

    /**
     * Latest root, kept here because it may stay hidden while remote viewing is disabled and must
     * be shown again when the mode changes.
     */
    private Component root;

    @Override
    protected void init(VaadinRequest request) {
        super.init(request);

        getExternalConnectionService().addExternalConnectionModeChangeListener(this);

        NetworkInfoService netService = ServiceFactory.getSharedService(NetworkInfoService.class);
        remote = !netService.isLocalAddress(request.getRemoteAddr());
        updateContent();

        if (remote) {
            getExternalConnectionService().incrementExternalConnectionCount();
        }

    }

    @Override
    public void setRoot(Component root) {
        // Only records the root; updateContent decides whether it is actually passed to the
        // superclass.
        this.root = root;
        updateContent();
    }

    @Override
    public void onConnectionModeChanged() {
        updateContent();
    }

    @Override
    public void close() {
        super.close();
        cleanUpSession();
    }

    @Override
    public void detach() {
        getExternalConnectionService().removeExternalConnectionModeChangeListener(this);

        // Decrements only for remote clients, which are the only ones counted in init, and only
        // when a provider still exists for this context path.
        if (remote && ServiceFactory.isProviderAvailable(getContextPath())) {
            getExternalConnectionService().decrementExternalConnectionCount();
        }
        super.detach();
    }

    @Override
    protected VaadinDesignModelSource createSource() {
        // The design text is wrapped as a UTF-8 stream that closes when the constructor returns; a
        // read failure is logged and yields a null source.
        try (InputStream design = IOUtils.toInputStream(getDesign(), StandardCharsets.UTF_8)) {
            return new VaadinDesignModelSource(getContextPath(), design, false) {
                @Override
                protected void setRoot(VaadinComponentSource root) {
                    super.setRoot(root);
                    updateRootFromSource();
                }
            };
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error reading design", e);
            return null;
        }
    }

    private void setContentSafely(final Label content) {
        // Once attached, the content is changed inside access so it runs under the session lock;
        // before attachment, such as during init, it is set directly.
        if (isAttached()) {
            access(new Runnable() {

                @Override
                public void run() {
                    setContent(content);
                }
            });
        } else {
            setContent(content);
        }

    }

    private ExternalConnectionService getExternalConnectionService() {
        return ServiceFactory.getService(getContextPath(), ExternalConnectionService.class);
    }

    private void updateContent() {
        if (root == null) {
            Label emptyLabel = new Label("Design is empty. Please add a root component to the design.");
            setContentSafely(emptyLabel);
        } else if (remote && !getExternalConnectionService().isRemoteConnectionsAllowed()) {
            Label unavailableLabel = new Label(
                    new StringBuilder("Viewing the design \"").append(getDesignName())
                            .append("\" outside of IDE is disabled. To view the design make sure you have ")
                            .append("un-checked the \"Only allow browsers on this computer\" checkbox under ")
                            .append("View in.... ").toString());
            setContentSafely(unavailableLabel);
        } else {
            super.setRoot(root);
        }
    }

    private String getDesignName() {
        return ServiceFactory.<ViewPortService>getService(getContextPath(), ViewPortService.class).getDesignName();
    }

    private void cleanUpSession() {
        VaadinSession session = getSession();
        // The session is released only when no UI in it is left open; UI.close marks this UI as
        // closing, so it does not count as open.
        boolean hasOpened = false;
        for (UI ui : session.getUIs()) {
            if (!ui.isClosing()) {
                hasOpened = true;
                break;
            }
        }
        if (!hasOpened) {
            ExternalUISessionAccessor.getInstance().removeSession(session);
        }
    }
}

/*
 * Shows a design as plain native components for browsers outside the editor. When the UI is marked
 * remote and the controller disallows remote connections, a notice replaces the design. The UI
 * registers for connection-mode changes on attach and unregisters on detach, and each change
 * rebuilds the content under a lock. On close, it drops its session from the shared accessor once
 * no UI of that session remains open.
 */
package com.vaadin.designer.server;

import com.vaadin.annotations.Viewport;
import com.vaadin.designer.model.EditorController;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;

@Viewport("width=device-width,initial-scale=1")
@SuppressWarnings("serial")
public class ExternalUI extends AbstractEditorUI implements
        ExternalConnectionModeChangeListener {

    /**
     * Set by the UI provider when the request does not come from a local address; UIs that are not
     * remote always show the design.
     */
    private boolean remote;

    /**
     * Kept so that updateContent can show the root again after the connection mode changes.
     */
    private Component root;

    public ExternalUI() {
        super(new EditorController());
    }

    /**
     * Creates an {@link ExternalUI} with a specific controller.
     * 
     * @param controller
     *            The controller this UI should have.
     */
    public ExternalUI(EditorController controller) {
        super(controller);
        setSizeFull();
    }

    @Override
    public void attach() {
        super.attach();
        // Registration is paired with the removal in detach, so a detached UI receives no mode
        // changes.
        getController().addExternalConnectionModeChangeListener(this);
    }

    @Override
    public void close() {
        super.close();
        cleanUpSession();
    }

    @Override
    public void detach() {
        getController().removeExternalConnectionModeChangeListener(this);
        super.detach();
    }

    @Override
    public void onConnectionModeChanged() {
        // The change is handled through lockUI because the notification does not come through this
        // UI's own request handling.
        lockUI(this, new Runnable() {
            @Override
            public void run() {
                updateContent();
            }
        });
    }

    /**
     * Marks this UI as remote. Remote UI can be disabled by the designer.
     * 
     * @param remote
     *            whether this UI is accessed from a remote address
     */
    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    @Override
    public void setRoot(Component root) {
        this.root = root;
        // An empty design shows a notice, and updateContent is skipped.
        if (root == null) {
            setContent(new Label(
                    "Design is empty. Please add a root component to the design."));
        } else {
            updateContent();
        }
    }

    @Override
    protected void init(VaadinRequest request) {
        if (getController().getRoot() == null) {
            setRoot(null);
        } else {
            Component root = getComponentModelMapper()
                    .createInitializedNativeComponent(getController().getRoot());
            setRoot(root);
        }
    }

    protected void updateContent() {
        // Updates remote things only if remote mode (external server)
        if (remote && !getController().isRemoteConnectionsAllowed()) {
            setContent(new Label(
                    "Viewing the design \""
                            + getController().getDesignName()
                            + "\" outside of Eclipse is disabled. To view the design make sure you have un-checked the \"Only allow browsers on this computer\" checkbox under View in.... "));
        } else {
            setContent(root);
        }
    }

    private void cleanUpSession() {
        VaadinSession session = getSession();
        boolean hasOpened = false;
        // Unregister the session once none of its UIs is open any more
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

package com.vaadin.designer.server.ui;

import com.vaadin.designer.client.ui.EditorUIRpc;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.model.vaadin.VaadinComponentSource;
import com.vaadin.designer.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer.model.vaadin.VaadinEditorModelObserver;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ThemeService;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.designer.services.theme.ThemeChangeListener;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.ui.Component;
import com.vaadin.ui.UI;

import java.util.Objects;

/**
 * Abstract base class for the editor and external UI.
 */
public abstract class AbstractDesignerUI extends UI implements ThemeChangeListener {
    /**
     * Both of these are replaced together in setContentFromDesign and cleared together on detach.
     */
    private VaadinDesignModelSource localSource;
    private VaadinEditorModelObserver remoteModelObserver;
    private String contextPath;

    @Override
    protected void init(VaadinRequest request) {
        setContentFromDesign();
        getThemeService().addThemeChangeListener(this);
        String theme = getThemeService().getTheme();
        if (theme != null) {
            setTheme(theme);
        }
    }

    @Override
    protected void refresh(VaadinRequest request) {
        setContentFromDesign();
    }

    /**
     * Uses the cached field rather than getContextPath(), so no current request is needed here.
     */
    @Override
    public void detach() {
        // The service provider may no longer be available when this UI is
        // detached.
        if (ServiceFactory.isProviderAvailable(contextPath)) {
            getThemeService().removeThemeChangeListener(this);
        }
        localSource = null;
        // Detaching stops the shared model from feeding changes into a source that this UI no
        // longer shows.
        if (remoteModelObserver != null) {
            remoteModelObserver.detachFromModel();
            remoteModelObserver = null;
        }
        super.detach();
    }

    /**
     * This method should be used instead of {@link #setContent} when this UI is
     * in external mode.
     * 
     * @param root
     *            the root component
     */
    protected void setRoot(final Component root) {
        // Once attached, the change runs under the session lock through access(). Before attach
        // there is no session to lock, so the content is set directly.
        if (isAttached()) {
            access(new Runnable() {

                @Override
                public void run() {
                    setContent(root);
                }
            });
        } else {
            setContent(root);
        }
    }

    @Override
    public void themeChanged(final String themeName) {

        access(new Runnable() {
            @Override
            public void run() {
                // Setting an unchanged theme name gives the client nothing new, so a reload is
                // requested over RPC instead.
                if (Objects.equals(getTheme(), themeName)) {
                    // Same theme: ask the client to reload it.
                    getRpcProxy(EditorUIRpc.class).refreshTheme();
                } else {
                    setTheme(themeName);
                }
            }
        });
    }

    @Override
    public void setTheme(String theme) {
        // Rejects null. init only passes a non-null theme.
        Objects.requireNonNull(theme);
        super.setTheme(theme);
    }

    /**
     * Returns the model id for the specified component.
     * <p>
     * If an empty design was loaded when this UI was initialized,
     * <code>null</code> is returned.
     * 
     * @param component
     *            the component, must be attached to this UI
     * @return the id
     */
    public DesignModel.DesignComponentId getComponentId(Component component) {

        if (component.getUI() != this) {
            throw new IllegalArgumentException("Component must belong to this UI");
        }
        if (localSource.getRoot() == null) {
            // UI was initialized with an empty design
            // No model was loaded
            return null;
        }
        UI sourceUI = localSource.getRootComponent().getUI();
        if (sourceUI != this) {
            throw new IllegalStateException("Localsource root does not belong to its containing UI");
        }
        // Ids in the per-UI source differ from those in the global model. The inverse mapping
        // turns a local id into a global one.
        DesignModel.DesignComponentId localId = ((VaadinComponentSource) localSource.getRoot()).getId(component);
        return remoteModelObserver.getInverseMappedId(localId);
    }

    /**
     * Returns the component with the given id.
     * <p>
     * If an empty design was loaded when this UI was initialized,
     * <code>null</code> is returned.
     * 
     * @param componentId
     *            the id
     * @return the component, or <code>null</code>
     */
    public Component getComponent(DesignModel.DesignComponentId componentId) {
        // Check state
        if (!isAttached()) {
            throw new IllegalStateException("Trying to get a component from a detached UI");
        }
        if (localSource.getRoot() == null) {
            // UI was initialized with an empty design
            // No model was loaded
            return null;
        }
        // Map the component id
        DesignModel.DesignComponentId localId = remoteModelObserver.getMappedId(componentId);
        // Get the component
        return ((VaadinComponentSource) localSource.getRoot()).getComponent(localId);
    }

    protected abstract VaadinDesignModelSource createSource();

    protected String getDesign() {
        return ModelUtil.toHTML(getGlobalModel());
    }

    protected void updateRootFromSource() {
        if (localSource == null) {
            setRoot(null);
        } else {
            setRoot(localSource.getRootComponent());
        }
    }

    /**
     * The new source is built first. The old observer is then detached so it stops writing into
     * the replaced source, and the new observer links the new source to the global model.
     */
    protected void setContentFromDesign() {
        localSource = createSource();

        if (remoteModelObserver != null) {
            remoteModelObserver.detachFromModel();
        }
        remoteModelObserver = new VaadinEditorModelObserver(localSource, getGlobalModel());

        setRoot(localSource.getRootComponent());
    }

    private DesignModel getGlobalModel() {
        return (DesignModel) ServiceFactory.<ModelService>getService(getContextPath(), ModelService.class).getModel();
    }

    private ThemeService getThemeService() {
        return ServiceFactory.getService(getContextPath(), ThemeService.class);
    }

    public String getContextPath() {
        if (contextPath == null) {
            // Path info without its leading slash, e.g. "/abc" becomes "abc". It is cached so
            // later calls made outside a request still have it.
            contextPath = VaadinService.getCurrentRequest().getPathInfo().substring(1);
        }
        return contextPath;
    }

}

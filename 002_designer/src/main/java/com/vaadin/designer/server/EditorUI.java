/*
 * Shows a design in one of two modes, chosen by the page's URI fragment: an editable view built
 * from an EditorView plus four editor extensions, or a read-only preview built from native
 * components. Each fragment change tears down the previous view's extensions and clears the
 * component mapper before building the next view. The isEditMode flag, set while a view is built,
 * decides whether later setRoot calls go to the editor's paper or to the preview paper. The
 * preview walks the component tree alongside the model tree to reapply tab captions and icons.
 */
package com.vaadin.designer.server;

import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.ComponentProperties;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.PropertyValueException;
import com.vaadin.designer.model.VaadinComponentProperties;
import com.vaadin.designer.server.extensions.ClientLoggingExtension;
import com.vaadin.designer.server.extensions.ResizingExtension;
import com.vaadin.designer.server.extensions.SnappingExtension;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides the visual designer user interface.
 * 
 */
@SuppressWarnings("serial")
public class EditorUI extends AbstractEditorUI {

    /**
     * URI fragment that selects the editable view in showView.
     */
    public static final String EDITABLE_VIEW_ID = "edit";

    public static final Class<?> ID = EditorUI.class;

    /**
     * URI fragment that selects the read-only preview in showView.
     */
    public static final String PREVIEW_VIEW_ID = "preview";

    private static final Logger LOGGER = Logger.getLogger(EditorUI.class
            .getCanonicalName());

    /**
     * Only these tab properties are reapplied in the preview, and only to components whose parent
     * is a TabSheet.
     */
    private static final ComponentProperties.ComponentProperty[] PROPERTIES = {
            VaadinComponentProperties.TAB_CAPTION,
            VaadinComponentProperties.TAB_ICON };

    /**
     * Context-path of the currently open project.
     */
    protected String contextPath;

    protected InfoBarExtension infoBarExtension;

    /**
     * Starts true and is then set by whichever of createEditableView or createPreviewView ran
     * last; setRoot reads it to pick its target paper.
     */
    protected boolean isEditMode = true;

    protected ResizingExtension resizingExtension;

    /**
     * Creates an {@link AbsoluteLayout} between an AbsoluteLayout and its
     * children. This is used to display icons as sizing indicators.
     */
    protected AbsoluteLayoutAnchorExtension sizingIndicators;

    protected SnappingExtension snappingExtension;

    private EditorView mainView;

    private Paper previewPaper;

    public EditorUI() {
        super(new EditorController());
    }

    /**
     * Creates an {@link EditorUI} with a specific controller.
     * 
     * @param controller
     *            The controller this {@link EditorUI} should have.
     */
    public EditorUI(EditorController controller) {
        super(controller);
    }

    @Override
    public void close() {
        // Runs the teardown under the session lock, before the superclass closes the UI.
        access(new Runnable() {
            @Override
            public void run() {
                dismissEditorView();
            }
        });
        super.close();
    }

    /**
     * Dismisses the editor view and thereby also removes all related listeners
     * and extensions from the components of the view.
     */
    public void dismissEditorView() {
        // Each extension is removed and its field nulled, so a second call finds only nulls and
        // does nothing; showView relies on this by calling it before every view switch.
        if (resizingExtension != null) {
            resizingExtension.remove();
            resizingExtension = null;
        }
        if (infoBarExtension != null) {
            infoBarExtension.remove();
            infoBarExtension = null;
        }
        if (sizingIndicators != null) {
            sizingIndicators.remove();
            sizingIndicators = null;
        }
        if (snappingExtension != null) {
            snappingExtension.remove();
            snappingExtension = null;
        }
        if (mainView != null) {
            mainView = null;
        }
    }

    @Override
    public void setRoot(Component root) {
        // A null root shows a placeholder: in edit mode the drop-target placeholder from
        // EditorView, so a new root can be dragged in; in preview mode a fixed label.
        if (root == null) {
            if (isEditMode) {
                Component wrapper = mainView.createEmptyContent();
                mainView.paper.setRoot(wrapper);
            } else {
                previewPaper.setRoot(new Label("No Preview available."));
            }
        } else {
            if (isEditMode) {
                mainView.paper.setRoot(root);
            } else {
                previewPaper.setRoot(root);
            }
        }
    }

    @Override
    public long getLastHeartbeatTimestamp() {
        // Reports the current time instead of a stored heartbeat, so any check that compares this
        // value with the current time sees no delay for this UI.
        return System.currentTimeMillis();
    }

    protected Component createEditableView() {
        // Set before the view exists so that setRoot calls made while the view is filled go to
        // mainView.paper.
        isEditMode = true;
        mainView = new EditorView();
        infoBarExtension = new InfoBarExtension();
        // Fresh extension instances for each editable view; showView passes them to
        // mainView.setController, which attaches them to the paper.
        resizingExtension = new ResizingExtension();
        sizingIndicators = new AbsoluteLayoutAnchorExtension();
        snappingExtension = new SnappingExtension();
        return mainView;
    }

    protected Component createPreviewView() {
        // Setting this false routes later setRoot calls to previewPaper.
        isEditMode = false;

        // Create the native Vaadin component for the read only preview.
        Component root;
        if (getController().getRoot() != null) {
            root = getComponentModelMapper().createInitializedNativeComponent(
                    getController().getRoot());
            // Reapplies tab captions and icons from the model to the freshly built native tree.
            updatePreviewProperties(root, getController().getRoot());
        } else {
            // With no root model, the preview shows an empty label.
            root = new Label("");
        }

        previewPaper = new Paper();
        previewPaper.setSizeFull();
        previewPaper.setRoot(root);

        EditorViewport editorViewport = new EditorViewport();
        editorViewport.setComponent(previewPaper);
        CssLayout editorView = new CssLayout(editorViewport);
        editorView.addStyleName("editor-view");
        editorView.setSizeFull();
        return editorViewport;
    }

    @Override
    protected void init(VaadinRequest request) {
        // Enable client-side logging
        new ClientLoggingExtension().log(this);

        // Each later fragment change rebuilds the content; the call below handles the fragment
        // present on first load.
        getPage().addUriFragmentChangedListener(
                new Page.UriFragmentChangedListener() {
                    @Override
                    public void uriFragmentChanged(
                            Page.UriFragmentChangedEvent event) {
                        showView(event.getUriFragment());
                    }
                });
        showView(getPage().getUriFragment());
    }

    private void showView(final String viewId) {
        access(new Runnable() {
            @Override
            public void run() {
                // The old view's extensions and the mapper's state are cleared first, so nothing
                // from the previous view stays attached to the new content.
                dismissEditorView();
                getComponentModelMapper().clear();
                // Calling equals on the constant also covers a null fragment, which falls through
                // to the last branch.
                if (EDITABLE_VIEW_ID.equals(viewId)) {
                    setContent(createEditableView());
                    try {
                        mainView.setController(getController(),
                                infoBarExtension, resizingExtension,
                                snappingExtension, sizingIndicators);
                    } catch (Exception e) {
                        // If wiring the controller fails, the content is replaced with an error
                        // label and the stack trace is printed.
                        setContent(new Label(
                                "Failed to create editor view. See stacktrace in server logs."));
                        e.printStackTrace();
                    }
                } else if (PREVIEW_VIEW_ID.equals(viewId)) {
                    setContent(createPreviewView());
                } else {
                    setContent(new Label(
                            "This UI cannot show the requested view"));
                }
            }
        });
    }

    private void updatePreviewProperties(final Component component,
            final ComponentModel componentModel) {
        // Tab caption and icon belong to the TabSheet's tab rather than to the component itself,
        // so they are set only for a TabSheet child.
        if (component.getParent() instanceof TabSheet) {
            // if components parent is a TabSheet, we should make sure that
            // component has the correct tab caption and icon
            access(new Runnable() {
                @Override
                public void run() {
                    for (ComponentProperties.ComponentProperty property : PROPERTIES) {
                        String value = componentModel.getProperty(property);
                        // Properties without a model value are skipped, and a value that fails to
                        // parse is logged at WARNING level without stopping the remaining
                        // properties.
                        if (value != null) {
                            try {
                                property.setValueFromString(component, value);
                            } catch (PropertyValueException e) {
                                LOGGER.log(Level.WARNING, "Wrong value "
                                        + value + " for property "
                                        + property.getProperty(), e);
                            }
                        }
                    }
                }
            });

        }
        if (component instanceof HasComponents) {
            // do the property update recursively for children components
            access(new Runnable() {
                @Override
                public void run() {
                    HasComponents container = (HasComponents) component;
                    Iterator<Component> children = container.iterator();
                    // Pairs the i-th model child with the i-th native child and stops at the
                    // shorter list; with 3 model children and 2 native children only the first 2
                    // are updated.
                    for (int i = 0; i < componentModel.getChildrenCount()
                            && children.hasNext(); i++) {
                        updatePreviewProperties(children.next(),
                                componentModel.getChild(i));
                    }
                }
            });
        }
    }

}

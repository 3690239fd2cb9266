/*
 * Hosts the design editor as two navigator views, an editable canvas and a read-only preview,
 * which share one root component built from the global design model. Each view change first
 * records whether the new view is the edit view and rebuilds the model source with that flag, so
 * the design is re-parsed on every switch. Root changes from the source land in the root field
 * through the overridden setRoot. The active view then puts that root, or its own placeholder when
 * it is null, into its paper. Dropping a component onto the edit placeholder makes it the design's
 * root in the shared model.
 */
package com.vaadin.designer.server.ui;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.extension.SetExpandedRoot;
import com.vaadin.designer.model.vaadin.VaadinComponentSource;
import com.vaadin.designer.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer.server.AbsoluteLayoutAnchorExtension;
import com.vaadin.designer.server.EditablePaper;
import com.vaadin.designer.server.EditorViewport;
import com.vaadin.designer.server.InfoBarExtension;
import com.vaadin.designer.server.Paper;
import com.vaadin.designer.server.dd.DropUtil;
import com.vaadin.designer.server.extensions.ClientLoggingExtension;
import com.vaadin.designer.server.extensions.ResizingExtension;
import com.vaadin.designer.server.extensions.SnappingExtension;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.model.ModelService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropHandler;
import com.vaadin.event.dd.acceptcriteria.AcceptAll;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.navigator.Navigator;
import com.vaadin.navigator.View;
import com.vaadin.navigator.ViewChangeListener;
import com.vaadin.server.VaadinRequest;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.Label;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * The main UI for the editable mode.
 *
 */
public class DesignerEditorUI extends AbstractDesignerUI {

    /**
     * Model source that, whenever its root changes, refreshes the UI's stored root and pushes it
     * into the view shown at that moment.
     */
    private final class EditorUIModelSource extends VaadinDesignModelSource {
        private EditorUIModelSource(String serviceFactoryProviderId, InputStream design, boolean editable) {
            super(serviceFactoryProviderId, design, editable);
        }

        @Override
        protected void setRoot(VaadinComponentSource root) {
            super.setRoot(root);
            // Reads the root component of the UI's current local source into the root field via
            // the overridden setRoot. If that source is null the field becomes null and the views
            // fall back to their placeholder.
            updateRootFromSource();
            // Captured now so the deferred task can tell whether navigation happened in between.
            final BaseView currentView = (BaseView) navigator.getCurrentView();
            if (currentView != null) {
                // When attached, the paper is changed under the session lock through access;
                // otherwise the content is applied directly.
                if (isAttached()) {
                    access(new Runnable() {
                        @Override
                        public void run() {
                            // a view entered since has taken the root itself
                            if (navigator.getCurrentView() == currentView) {
                                currentView.setContent();
                            }
                        }
                    });
                } else {
                    currentView.setContent();
                }
            }
        }
    }

    private static final Logger LOGGER = Logger.getLogger(DesignerEditorUI.class.getName());

    private static final String EDITABLE_VIEW_ID = "edit";
    private static final String PREVIEW_VIEW_ID = "preview";

    private Component root;
    /**
     * The UI is both the navigator's owner and its display, so a view becomes the UI's content,
     * while the design root goes only into that view's paper.
     */
    private final Navigator navigator = new Navigator(this, this);
    /**
     * Passed to each new model source; true while the edit view is active, false for the preview.
     */
    private boolean editable = true;

    @Override
    protected VaadinDesignModelSource createSource() {
        // The design is serialised from the global model to HTML, encoded as UTF-8 and parsed
        // again by the new source; the stream is closed once the source is constructed. On a read
        // failure the error is logged and null is returned.
        try (InputStream design = IOUtils.toInputStream(getDesign(), StandardCharsets.UTF_8)) {
            return new EditorUIModelSource(getContextPath(), design, editable);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error reading design", e);
            return null;
        }
    }

    @Override
    protected void init(VaadinRequest request) {
        // Views are registered before super.init, which builds the first source and root.
        navigator.addView(EDITABLE_VIEW_ID, new EditView());
        navigator.addView(PREVIEW_VIEW_ID, new PreviewView());
        navigator.addViewChangeListener(new ViewChangeListener() {

            @Override
            public boolean beforeViewChange(ViewChangeEvent event) {
                // Set before setContentFromDesign so that createSource picks up the new view's
                // mode; switching to preview, for example, rebuilds the source with editable
                // false. Returning true means navigation is never blocked.
                editable = event.getNewView() instanceof EditView;
                // simple way to handle the viewport/preview mode. Renews the
                // source for both views
                setContentFromDesign();
                return true;
            }

            @Override
            public void afterViewChange(ViewChangeEvent event) {

            }
        });
        super.init(request);
        new ClientLoggingExtension().log(this);
    }

    @Override
    public void setRoot(Component root) {
        // sets the UI root, not the current view root!
        // root is set as content only in views
        this.root = root;
    }

    private abstract class BaseView extends CssLayout implements View {

        protected final Paper paper;

        /**
         * Each view wraps its own paper in a full-size EditorViewport; the paper is what receives
         * the root or the placeholder.
         */
        public BaseView(Paper paper) {
            this.paper = paper;
            this.addStyleName("editor-view");

            setSizeFull();

            EditorViewport editorViewport = new EditorViewport();
            editorViewport.setComponent(paper);
            addComponent(editorViewport);
        }

        @Override
        public void enter(ViewChangeListener.ViewChangeEvent event) {
            setContent();
        }

        /**
         * Called on enter and after every root change. A null root means no design was loaded, so
         * a fresh placeholder is built each time.
         */
        public void setContent() {
            if (root == null) {
                paper.setRoot(createEmptyContent());
            } else {
                paper.setRoot(root);
            }
        }

        protected abstract Component createEmptyContent();

    }

    /**
     * Editable view.
     *
     */
    private class EditView extends BaseView {

        private final InfoBarExtension infoBarExtension = new InfoBarExtension();
        private final SnappingExtension snappingExtension = new SnappingExtension();
        private final ResizingExtension resizingExtension = new ResizingExtension();
        private final AbsoluteLayoutAnchorExtension absoluteLayoutExtension = new AbsoluteLayoutAnchorExtension();

        public EditView() {
            // The edit paper carries the info bar, snapping, resizing and absolute-layout anchor
            // extensions; the preview paper has none of them.
            super(new EditablePaper());
            infoBarExtension.extend(paper);
            snappingExtension.extend(paper);
            resizingExtension.extend(paper);
            absoluteLayoutExtension.extend(paper);
        }

        @Override
        protected Component createEmptyContent() {
            Label lbl = new Label("<span>Drag component here to start.</span>", ContentMode.HTML);
            lbl.setSizeFull();
            lbl.setStyleName("root-component-placeholder");
            // The placeholder is a drop target that accepts any drag.
            Component rootLayout = new DragAndDropWrapper(lbl);

            rootLayout.setSizeFull();
            ((DragAndDropWrapper) rootLayout).setDropHandler(new DropHandler() {

                @Override
                public void drop(DragAndDropEvent event) {
                    // Drops that yield no component snippet are ignored.
                    String snippet = DropUtil.getComponentSnippet(event);
                    if (snippet != null) {
                        ModelService<DesignModel> modelService = ServiceFactory
                                .getService(DropUtil.getContextPath(event), ModelService.class);
                        try {
                            // The snippet is parsed into a throwaway, non-editable source only to
                            // learn its root component's class name. SetExpandedRoot needs that
                            // name together with the snippet to set it as the model root. A
                            // DesignInvalidChangeException is logged.
                            VaadinDesignModelSource source = new VaadinDesignModelSource(DropUtil.getContextPath(event),
                                    IOUtils.toInputStream(snippet), false);
                            SetExpandedRoot.invoke(modelService.getModel(),
                                    ((VaadinComponentSource) source.getRoot()).getClassName(), snippet);
                        } catch (DesignInvalidChangeException e) {
                            Logger.getLogger(EditView.class.getCanonicalName()).log(Level.SEVERE,
                                    "Failed to create root component", e);
                        }
                    }
                }

                @Override
                public AcceptCriterion getAcceptCriterion() {
                    return AcceptAll.get();
                }
            });

            return rootLayout;
        }

    }

    /**
     * Shows a preview of the component
     *
     */
    private class PreviewView extends BaseView {

        public PreviewView() {
            // The preview uses a plain Paper without editing extensions, and the extra style name
            // sets it apart from the edit view.
            super(new Paper());
            this.addStyleName("designer-preview");
        }

        @Override
        protected Component createEmptyContent() {
            return new Label("No Preview available.");
        }

    }

}

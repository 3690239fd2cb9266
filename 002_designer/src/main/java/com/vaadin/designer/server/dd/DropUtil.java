/*
 * Static helpers shared by the drop handlers. They read what is being dragged from a drop event,
 * which is either a text snippet of a design or a palette icon inside a drag wrapper. They resolve
 * its component class name and turn drops into Add or Move changes on the design model. Snippets
 * are parsed into a VaadinDesignModelSource using the context path of the target's UI, so the
 * target must belong to an AbstractDesignerUI. When the event carries no text data, the snippet
 * comes from the shared CurrentHtml5DragService. Model rejections from Add and Move are rethrown
 * as unchecked RuntimeExceptions.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.extension.Add;
import com.vaadin.designer.model.extension.Move;
import com.vaadin.designer.model.vaadin.VaadinComponentSource;
import com.vaadin.designer.model.vaadin.VaadinDesignModelSource;
import com.vaadin.designer.server.components.AddonComponentIcon;
import com.vaadin.designer.server.components.ComponentIcon;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.currenthtml5drag.CurrentHtml5DragService;
import com.vaadin.event.Transferable;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.SingleComponentContainer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utilities for the requirements from drop handlers.
 */
public class DropUtil {
    /**
     * HTML5 transferable types for which we are interested, from more
     * convenient to less convenient.
     */
    final static String TEXT_HTML5_FAVOURS[] = { "text/plain", "text", "Text",
            "html5Data" };

    private static final Logger LOGGER = Logger.getLogger(DropUtil.class
            .getName());

    /**
     * Extracts component class name from snippet. The snippet is parsed using
     * source parsing facilities and may be slow.
     * 
     * @param event
     *            DragAndDropEvent
     * @return the component class name for the dropped HTML5 component.
     */
    public static String findClassName(DragAndDropEvent event) {
        // A blank or missing snippet yields null here, before any parsing is attempted. Reading
        // the snippet parses it already, so a text that is no design fails there.
        String snippet;
        // A failure at this point is logged without the text, because the snippet is not known
        // yet.
        try {
            snippet = getComponentSnippet(event);
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Failed to parse dropped snippet into a source.", e);
            return null;
        }
        if (!StringUtils.isBlank(snippet)) {
            try {
                // The snippet returned above is already HTML re-rendered from a first parse, so it
                // is parsed a second time here only to read the root's class name.
                VaadinDesignModelSource tmpSource = new VaadinDesignModelSource(
                        getContextPath(event), IOUtils.toInputStream(snippet),
                        false);
                // A design with no root counts as having no class name, not as an error.
                if (tmpSource.getRoot() == null) {
                    return null;
                }
                return ((VaadinComponentSource) tmpSource.getRoot())
                        .getClassName();
            } catch (RuntimeException e) {
                // Here the snippet is known, so it is included in the log message.
                LOGGER.log(Level.SEVERE,
                        "Failed to parse dropped snippet into a source. The dropped snippet was "
                                + snippet, e);
                return null;
            }
        }
        return null;
    }

    /**
     * Resolves the class name of whatever is being dropped, preferring an HTML5 snippet over a
     * palette icon, and returns null when the event carries neither.
     */
    public static String getComponentClassName(DragAndDropEvent event) {
        boolean droppingHtml5ClassName = false;
        boolean droppingComponentClass = false;

        String cls = null;

        // The assignments inside the condition record which source matched. Because ||
        // short-circuits, hasComponentIcon is only checked when no snippet class name was found.
        if ((droppingHtml5ClassName = findClassName(event) != null)
                || (droppingComponentClass = DropUtil
                        .hasComponentIcon(event))) {
            if (droppingHtml5ClassName) {
                // findClassName already succeeded, so this call runs it again and uses its result;
                // the drag-service fallback only applies if that name is empty.
                cls = getHTML5DroppedClassName(event);
            } else if (droppingComponentClass) {
                ComponentIcon icon = getComponentIcon(event);
                // Add-on icons carry the class name as a string, while built-in icons expose a
                // Class whose binary name is used.
                if (icon instanceof AddonComponentIcon) {
                    cls = ((AddonComponentIcon) icon).getClassName();
                } else {
                    cls = icon.getComponentClass().getName();
                }
            }
        }
        return cls;
    }

    /**
     * Extracts dropped snippet from a drop event.
     * 
     * @param event
     *            The DragAndDropEvent that may contain the snippet. This is
     *            typically the event given to a drop handler's
     *            handleHTML5Drop method.
     * @return the snippet if found, <code>null</code> otherwise.
     */
    public static String getComponentSnippet(DragAndDropEvent event) {
        String snippet;
        Transferable trans = event.getTransferable();

        // Check the text-based transfer types first
        for (String favour : TEXT_HTML5_FAVOURS) {
            Object data = trans.getData(favour);
            // Only the first favour holding non-blank String data is used, in array order; blank
            // or non-string data falls through to the next favour.
            if (data instanceof String && !StringUtils.isBlank((String) data)) {
                snippet = (String) data;
                // The text is parsed and re-rendered with toHTML, so the caller gets the model's
                // HTML for the root rather than the raw dragged text; exceptions from the parse
                // are not caught here.
                VaadinDesignModelSource source = new VaadinDesignModelSource(
                        getContextPath(event), IOUtils.toInputStream(snippet),
                        false);
                String html = ((VaadinComponentSource) source.getRoot())
                        .toHTML();
                return html;
            }
        }

        // Fall back to the shared HTML5 drag service
        CurrentHtml5DragService dragService = (CurrentHtml5DragService) ServiceFactory
                .getSharedService(CurrentHtml5DragService.class);

        return dragService.getCurrentHTML5DraggedComponent();
    }

    /**
     * Parses the snippet only to learn the root's class name, then asks Add to insert the raw
     * snippet at index under the target, in the model that the target id belongs to.
     */
    public static DesignModel.DesignComponentId dropSnippet(
            DragAndDropEvent event, String snippet,
            DesignModel.DesignComponentId targetId, int index)
            throws DesignInvalidChangeException {
        VaadinDesignModelSource source = new VaadinDesignModelSource(
                getContextPath(event), IOUtils.toInputStream(snippet), false);
        return Add.invoke(targetId.getModel(),
                ((VaadinComponentSource) source.getRoot()).getClassName(),
                snippet, targetId, index);
    }

    /**
     * Same as the overload above, with initialProperties forwarded to Add; the grid handler passes
     * them as an alternating name and value array.
     */
    public static DesignModel.DesignComponentId dropSnippet(
            DragAndDropEvent event, String snippet,
            DesignModel.DesignComponentId targetId, int index,
            Object[] initialProperties) throws DesignInvalidChangeException {
        VaadinDesignModelSource source = new VaadinDesignModelSource(
                getContextPath(event), IOUtils.toInputStream(snippet), false);
        return Add.invoke(targetId.getModel(),
                ((VaadinComponentSource) source.getRoot()).getClassName(),
                snippet, targetId, index, initialProperties);
    }

    /**
     * The source must be a DragAndDropWrapper whose first child is a ComponentIcon. Any other
     * source, an empty wrapper, or a different first child yields null.
     */
    public static ComponentIcon getComponentIcon(DragAndDropEvent event) {
        Component component = event.getTransferable().getSourceComponent();
        if (component instanceof DragAndDropWrapper) {
            DragAndDropWrapper wr = (DragAndDropWrapper) component;
            if (wr.getComponentCount() > 0
                    && wr.iterator().next() instanceof ComponentIcon) {
                return (ComponentIcon) wr.iterator().next();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Falls back to the drag service's snippet when the event lookup gives null or an empty name;
     * exceptions from that parse are not caught.
     */
    public static String getHTML5DroppedClassName(DragAndDropEvent event) {
        String cls = findClassName(event);
        if (cls == null || "".equals(cls)) {
            CurrentHtml5DragService dragService = (CurrentHtml5DragService) ServiceFactory
                    .getSharedService(CurrentHtml5DragService.class);
            String snippet = dragService.getCurrentHTML5DraggedComponent();

            VaadinDesignModelSource source = new VaadinDesignModelSource(
                    getContextPath(event), IOUtils.toInputStream(snippet), false);
            cls = ((VaadinComponentSource) source.getRoot()).getClassName();
        }

        return cls;
    }

    /**
     * The drop target must be attached to an AbstractDesignerUI, or the cast fails.
     */
    public static String getContextPath(DragAndDropEvent event) {
        AbstractDesignerUI ui = (AbstractDesignerUI) event.getTargetDetails()
                .getTarget().getUI();
        return ui.getContextPath();
    }

    public static boolean hasComponentIcon(DragAndDropEvent event) {
        ComponentIcon icon = DropUtil.getComponentIcon(event);
        if (icon != null) {
            return true;
        }

        return false;
    }

    /**
     * Finds the index of a child in a parent.
     * 
     * @param component
     *            the child component
     * @return the index of the component in its parent, or -1 if it has no
     *         parent or is not found
     */
    public static int indexInParent(Component component) {
        // For a parent iterating [a, b, c], passing c returns 2. Matching is by identity, so an
        // equal but distinct instance returns -1.
        int idx = 0;
        HasComponents parent = component.getParent();
        if (parent == null) {
            return -1;
        }

        for (Component c : parent) {
            if (c == component) {
                return idx;
            }
            idx++;
        }
        return -1;

    }

    /**
     * A ComponentContainer loses just the given component. A SingleComponentContainer has its
     * content cleared whichever component it holds. Any other source is left unchanged.
     */
    public static void removeComponentFromSource(Component component,
            Component source) {
        if (source instanceof ComponentContainer) {
            ComponentContainer sourceLayout = (ComponentContainer) source;
            sourceLayout.removeComponent(component);
        } else if (source instanceof SingleComponentContainer) {
            SingleComponentContainer scc = (SingleComponentContainer) source;
            scc.setContent(null);
        }
    }

    /**
     * Unlike dropSnippet, the context path comes from the given UI and the snippet is read as
     * UTF-8 bytes; a model rejection is rethrown unchecked so callers need no checked exception.
     */
    public static void handleHTML5Drop(AbstractDesignerUI ui, Component parent,
            String snippet, int idx) {
        DesignModel.DesignComponentId parentId = ui.getComponentId(parent);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(
                snippet.getBytes(StandardCharsets.UTF_8));
        VaadinDesignModelSource source = new VaadinDesignModelSource(
                ui.getContextPath(), inputStream, false);
        try {
            Add.invoke(parentId.getModel(),
                    ((VaadinComponentSource) source.getRoot()).getClassName(),
                    snippet, parentId, idx);
        } catch (DesignInvalidChangeException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Moves an existing design component under parent at idx in the model;
     * handleComponentReordering has the same body, so the two differ only in which handler path
     * calls them.
     */
    public static void handleDropFromLayout(AbstractDesignerUI ui,
            Component component, Component parent, int idx) {
        DesignModel.DesignComponentId id = ui.getComponentId(component);
        DesignModel.DesignComponentId parentId = ui.getComponentId(parent);
        try {
            Move.invoke(id.getModel(), id, parentId, idx);
        } catch (DesignInvalidChangeException e) {
            throw new RuntimeException(e);
        }
    }

    public static void handleComponentReordering(AbstractDesignerUI ui,
            Component component, Component parent, int idx) {
        DesignModel.DesignComponentId id = ui.getComponentId(component);
        DesignModel.DesignComponentId parentId = ui.getComponentId(parent);
        try {
            Move.invoke(id.getModel(), id, parentId, idx);
        } catch (DesignInvalidChangeException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Validates and performs drops onto the design model tree, both for new components given as an
 * HTML snippet and for components already in the design. isDropValid decides whether a drop is
 * accepted, based on the target, a BEFORE/AFTER/TO position and the root. The drop methods turn
 * the same position into a parent and a child index: BEFORE uses the target's own index, AFTER
 * uses the next one, and TO puts the component inside the target or, when the target is full,
 * right after it. New snippets are parsed once, only to learn their root component class, and are
 * then added through Add or SetExpandedRoot. Existing components go through Move. Model errors are
 * logged rather than rethrown.
 */
package com.vaadin.designer.model.vaadin;

import static com.vaadin.designer.model.extension.ModelUtil.canAddMoreChildren;
import static com.vaadin.designer.model.extension.ModelUtil.canHaveChildren;
import static com.vaadin.designer.model.extension.ModelUtil.getComponentClassName;
import static com.vaadin.designer.model.extension.ModelUtil.getIndexInParent;
import static com.vaadin.designer.model.extension.ModelUtil.getParent;

import com.vaadin.designer.model.DesignInvalidChangeException;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModel.DesignComponentId;
import com.vaadin.designer.model.extension.Add;
import com.vaadin.designer.model.extension.Move;
import com.vaadin.designer.model.extension.SetExpandedRoot;
import com.vaadin.designer.services.model.TargetPosition;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.GridLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Utils for HTML5 drop operation on the component model.
 */
public class DragAndDropModelOperationUtil {

    private static final Logger LOGGER = Logger.getLogger(
            DragAndDropModelOperationUtil.class.getCanonicalName());

    /**
     * The class has only static helpers and is never instantiated.
     */
    private DragAndDropModelOperationUtil() {
    }

    /**
     * Returns if the drop location is acceptable.
     *
     * @return {@code true} if a drop operation is acceptable, {@code false}
     * otherwise
     */
    public static boolean isDropValid(DesignComponentId draggedSource,
            DesignComponentId target, TargetPosition position,
            DesignComponentId root) {
        // A root can only receive a drop into itself, because BEFORE or AFTER would need a parent
        // above the root.
        if (target == root && position != TargetPosition.TO) {
            return false;
        } else if (target == null && root == null) {
            return true;
        } else {

            DesignComponentId parent = null;
            if (target != null) {
                // TO makes the target the container only when it can hold children. Otherwise the
                // check falls back to the target's parent, which matches the TO fallback in the
                // drop methods.
                if (position == TargetPosition.TO
                        && canHaveChildren(target)) {
                    parent = target;
                } else {
                    parent = getParent(target);
                }
            }

            // without a parent there is no container to put the component in
            if (parent == null) {
                return false;
            }

            if (draggedSource != null) {
                // A component cannot be dropped onto or beside itself.
                if (draggedSource.equals(target)) {
                    return false;
                }

                DesignComponentId parentOfSource = getParent(
                        draggedSource);
                // A reorder within the same container returns here without checking
                // canAddMoreChildren, because the moved child already counts toward that
                // container, so even a full parent accepts it. GridLayout and AbsoluteLayout
                // parents refuse such a reorder.
                if (parent.equals(parentOfSource)) {
                    boolean isParentGridLayoutOrAbsoluteLayout = getComponentClassName(
                            parent).equals(GridLayout.class.getName())
                            || getComponentClassName(parent).equals(
                                    AbsoluteLayout.class.getName());
                    return !isParentGridLayoutOrAbsoluteLayout;
                }
            }

            // New components, and existing ones coming from another container, need room left in
            // the chosen parent.
            return canAddMoreChildren(parent);
        }
    }

    /**
     * Creates a new component from html and drops in the given target.
     *
     * @param snippet
     *            the HTML snippet of the new component
     * @param target
     *            target of drop operation
     * @param position
     *            position of drop operation
     * @param serviceFactoryId
     *            serviceFactoryId of application
     * @param model
     *            model of application
     */
    public static void dropNewComponent(String snippet,
            DesignComponentId target, TargetPosition position,
            String serviceFactoryId, DesignModel model) {
        // The target's parent and index are read before anything changes. For example, a target at
        // index 2 gives index 2 for BEFORE and 3 for AFTER.
        DesignComponentId targetParent = getParent(target);
        int targetIndexInParent = getIndexInParent(target);
        switch (position) {
        case AFTER:
            int afterIndex = targetIndexInParent + 1;
            // AFTER or BEFORE on the root yields a null parent, which dropToTarget rejects with
            // IllegalArgumentException; isDropValid returns false for that case.
            dropToTarget(snippet, targetParent, afterIndex, serviceFactoryId, model);
            break;
        case BEFORE:
            int beforeIndex = targetIndexInParent;
            dropToTarget(snippet, targetParent, beforeIndex, serviceFactoryId, model);
            break;
        case TO:
            // A target that accepts more children receives the new component as a child, with -1
            // forwarded instead of a sibling index. A full target gets the component right after
            // itself in its parent. A full root, which has no parent, gets nothing.
            if (canAddMoreChildren(target)) {
                dropToTarget(snippet, target, -1, serviceFactoryId, model);
            } else if (targetParent != null) {
                dropToTarget(snippet, targetParent, targetIndexInParent + 1, serviceFactoryId, model);
            }
            break;
        default:
            break;

        }
    }

    /**
     * Drops the existing component to the target.
     *
     * @param dragComponent
     *            the component to drop
     * @param target
     *            target component
     * @param position
     *            position of drop action
     * @param model
     *            model of application
     */
    public static void dropExistingComponent(DesignComponentId dragComponent,
            DesignComponentId target, TargetPosition position,
            DesignModel model) {
        // Follows the same index rules as dropNewComponent, but moves the existing component with
        // Move instead of adding parsed HTML.
        DesignComponentId targetParent = getParent(target);
        int targetIndexInParent = getIndexInParent(target);
        try {
            switch (position) {
            case AFTER:
                int afterIndex = targetIndexInParent + 1;
                Move.invoke(model, dragComponent, targetParent, afterIndex);
                break;
            case BEFORE:
                int beforeIndex = targetIndexInParent;
                Move.invoke(model, dragComponent, targetParent, beforeIndex);
                break;
            case TO:
                if (canAddMoreChildren(target)) {
                    // The Move overload without an index is used when the target itself becomes
                    // the parent.
                    Move.invoke(model, dragComponent, target);
                } else if (targetParent != null) {
                    Move.invoke(model, dragComponent, targetParent,
                            targetIndexInParent + 1);
                }
                break;
            default:
                break;
            }
        } catch (DesignInvalidChangeException e) {
            // A rejected move is logged at SEVERE, and the method returns normally.
            LOGGER.log(Level.SEVERE, "Failed to drop", e);
        }
    }

    /**
     * Creates a new root component using the given html.
     *
     * @param snippet
     *            the HTML snippet of the new component
     * @param model
     *            model of application
     * @param serviceFactoryId
     *            serviceFactoryId of application
     */
    public static void dropNewComponentOnEmptyRoot(String snippet,
            DesignModel model, String serviceFactoryId) {
        try {
            // The snippet is parsed into a temporary model source only to read its root
            // component's class name. SetExpandedRoot needs that name together with the raw
            // snippet; a failure is logged and not rethrown.
            VaadinDesignModelSource source = new VaadinDesignModelSource(
                    serviceFactoryId, IOUtils.toInputStream(snippet), false);
            SetExpandedRoot.invoke(model,
                    ((VaadinComponentSource) source.getRoot()).getClassName(),
                    snippet);
        } catch (DesignInvalidChangeException e) {
            LOGGER.log(Level.SEVERE,
                    "Impossible to create a root component while perform drop operation",
                    e);
        }
    }

    /**
     * Shared add path for dropNewComponent. It requires a non-null parent, silently skips snippets
     * that HtmlDocumentFormatter rejects, and logs parse or add failures at INFO instead of
     * throwing.
     */
    private static void dropToTarget(String rootHtml, DesignComponentId parentId,
                                     int targetIndex, String serviceFactoryId,
                                     DesignModel model) {
        if (parentId == null) {
            throw new IllegalArgumentException("parent cannot be null");
        }
        if (HtmlDocumentFormatter.isValidHtmlSnippet(rootHtml)) {
            // The snippet is encoded as UTF-8 for parsing, and try-with-resources closes the
            // stream even when Add fails.
            try (InputStream design = new ByteArrayInputStream(
                    rootHtml.getBytes(StandardCharsets.UTF_8))) {
                VaadinDesignModelSource source = new VaadinDesignModelSource(
                        serviceFactoryId, design,false);
                // The parsed root is cast to VaadinComponentSource to read its class name, which
                // goes to Add together with the original HTML, the parent and the index.
                Add.invoke(model,
                        ((VaadinComponentSource) source.getRoot())
                                .getClassName(),
                        rootHtml, parentId, targetIndex);
            } catch (IOException | DesignInvalidChangeException e) {
                LOGGER.log(Level.INFO, "Failed to drop", e);
            }
        }
    }

}

/*
 * Maps drops on a horizontal split panel to one of its two slots, index 0 for the left drop
 * location and 1 for any other, and applies them to the design model through DropUtil. Drops from
 * a layout and HTML5 drops pass through isSlotAvailable first, which refuses an occupied slot and
 * shows a notification. Reordering within the panel does not check the slot.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.shared.ui.dd.HorizontalDropLocation;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;

import fi.jasoft.dragdroplayouts.DDHorizontalSplitPanel;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultHorizontalSplitPanelDropHandler;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

public class HorizontalSplitPanelDropHandler extends
        DefaultHorizontalSplitPanelDropHandler {

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        // The superclass handling runs first; the move is then also issued on the design model at
        // the slot index.
        super.handleComponentReordering(event);

        DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails details = (DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails) event
                .getTargetDetails();
        LayoutBoundTransferable lbt = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = lbt.getComponent();
        HorizontalDropLocation dropLoc = details.getDropLocation();
        // Only LEFT maps to the first slot; RIGHT and CENTER both map to the second, which matches
        // the check in isSlotAvailable.
        int idx = dropLoc == HorizontalDropLocation.LEFT ? 0 : 1;
        AbstractSplitPanel parent = (AbstractSplitPanel) details.getTarget();

        DropUtil.handleComponentReordering(
                (AbstractDesignerUI) component.getUI(), component, parent, idx);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        // Get transferable and target details
        LayoutBoundTransferable t = (LayoutBoundTransferable) event
                .getTransferable();
        DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails details = (DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails) event
                .getTargetDetails();

        HorizontalDropLocation dropLoc = details.getDropLocation();
        int idx = dropLoc == HorizontalDropLocation.LEFT ? 0 : 1;
        Component component = t.getComponent();
        AbstractSplitPanel parent = (AbstractSplitPanel) details.getTarget();

        if (isSlotAvailable(dropLoc, parent)) {
            DropUtil.handleDropFromLayout(
                    (AbstractDesignerUI) component.getUI(), component, parent,
                    idx);
        }
    }

    @Override
    protected void handleHTML5Drop(DragAndDropEvent event) {
        // Returns without activating the editor when no class name or snippet is found.
        String className = DropUtil.getComponentClassName(event);
        String snippet = DropUtil.getComponentSnippet(event);
        if (className == null || snippet == null) {
            return;
        }
        DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails details = (DDHorizontalSplitPanel.HorizontalSplitPanelTargetDetails) event
                .getTargetDetails();
        HorizontalDropLocation dropLoc = details.getDropLocation();
        int idx = dropLoc == HorizontalDropLocation.LEFT ? 0 : 1;
        AbstractSplitPanel parent = (AbstractSplitPanel) details.getTarget();

        // An occupied slot skips the add, but the editor is still activated below.
        if (isSlotAvailable(dropLoc, parent)) {
            DropUtil.handleHTML5Drop((AbstractDesignerUI) parent.getUI(),
                    parent, snippet, idx);
        }

        ViewPortService vps = ServiceFactory.getService(
                DropUtil.getContextPath(event), ViewPortService.class);
        vps.fireEditorActivated();
    }

    /**
     * Checks if there is a free slot on at the drop location. Display a
     * notification when content cannot be accepted to the slot.
     * 
     * @param dropLocation
     *            the location where the component should be dropped.
     * @param parent
     *            the destination layout where the component is dropped.
     * @return {@code true} if content can be accepted to the slot, otherwise
     *         returns {@code false}.
     */
    private boolean isSlotAvailable(HorizontalDropLocation dropLocation,
            AbstractSplitPanel parent) {
        // LEFT is checked against the first component and every other location against the second,
        // so a CENTER drop on a panel whose second slot is filled is refused.
        if ((dropLocation == HorizontalDropLocation.LEFT && parent
                .getFirstComponent() != null)
                || (dropLocation != HorizontalDropLocation.LEFT && parent
                        .getSecondComponent() != null)) {
            // The message goes to the user; callers only see false and do nothing further.
            Notification.show("Sorry! Cannot add component to an occupied cell.");
            return false;
        }
        return true;
    }

}

/*
 * Applies drops onto an editable accordion through DropUtil and turns each drop into a tab index.
 * None of the overridden handlers call the library implementation. Reordering and moves from other
 * layouts pass the dragged component. Palette drops pass an HTML snippet and then notify the
 * viewport service.
 */
package com.vaadin.designer.server.dd;

import com.vaadin.designer.server.layouts.EditableAccordion;
import com.vaadin.designer.server.ui.AbstractDesignerUI;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.ViewPortService;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.TargetDetails;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.event.dd.acceptcriteria.Not;
import com.vaadin.shared.ui.dd.VerticalDropLocation;
import com.vaadin.ui.Component;

import fi.jasoft.dragdroplayouts.details.AccordionTargetDetails;
import fi.jasoft.dragdroplayouts.drophandlers.DefaultAccordionDropHandler;
import fi.jasoft.dragdroplayouts.events.HorizontalLocationIs;
import fi.jasoft.dragdroplayouts.events.LayoutBoundTransferable;

public class AccordionDropHandler extends DefaultAccordionDropHandler {

    private final EditableAccordion accordion;

    public AccordionDropHandler(EditableAccordion editableAccordion) {
        accordion = editableAccordion;
    }

    /**
     * Refuses drops whose horizontal location is CENTER; any other location is accepted.
     */
    public AcceptCriterion getAcceptCriterion() {
        return new Not(HorizontalLocationIs.CENTER);
    }

    @Override
    protected void handleComponentReordering(DragAndDropEvent event) {
        // The move is applied once, through the designer.
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = transferable.getComponent();

        TargetDetails details = event.getTargetDetails();
        int idx = getIndex(details);

        DropUtil.handleComponentReordering((AbstractDesignerUI) component
                .getUI(), component, accordion, idx);
    }

    @Override
    protected void handleDropFromLayout(DragAndDropEvent event) {
        LayoutBoundTransferable transferable = (LayoutBoundTransferable) event
                .getTransferable();
        Component component = transferable.getComponent();

        TargetDetails details = event.getTargetDetails();
        int idx = getIndex(details);

        // Resolved against the accordion's UI, whereas reordering uses the dragged component's UI.
        DropUtil.handleDropFromLayout((AbstractDesignerUI) accordion.getUI(),
                component, accordion, idx);
    }

    @Override
    protected void handleHTML5Drop(final DragAndDropEvent event) {
        String className = DropUtil.getComponentClassName(event);
        String snippet = DropUtil.getComponentSnippet(event);
        if (className == null || snippet == null) {
            return;
        }

        TargetDetails details = event.getTargetDetails();
        int idx = getIndex(details);

        DropUtil.handleHTML5Drop((AbstractDesignerUI) accordion.getUI(),
                accordion, snippet, idx);

        ViewPortService viewPortService = ServiceFactory.getService(
                DropUtil.getContextPath(event), ViewPortService.class);
        viewPortService.fireEditorActivated();
    }

    /**
     * Returns the hovered tab index, plus one for a BOTTOM drop: over tab 2 gives 2 at the top and
     * 3 at the bottom. Details that are not accordion details count as tab 0 at the top, giving 0.
     */
    private int getIndex(TargetDetails details) {
        int overIndex = 0;
        VerticalDropLocation location = VerticalDropLocation.TOP;
        if (details instanceof AccordionTargetDetails) {
            AccordionTargetDetails atd = (AccordionTargetDetails) details;
            overIndex = atd.getOverIndex();
            location = atd.getDropLocation();
        }

        if (location == VerticalDropLocation.BOTTOM) {
            overIndex += 1;
        }

        return overIndex;
    }
}

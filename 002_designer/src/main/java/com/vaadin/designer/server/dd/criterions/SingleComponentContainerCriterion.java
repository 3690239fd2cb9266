package com.vaadin.designer.server.dd.criterions;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.acceptcriteria.AcceptCriterion;
import com.vaadin.event.dd.acceptcriteria.ClientSideCriterion;
import com.vaadin.ui.SingleComponentContainer;

/**
 * Class for SingleComponentContainer accept check. Accept criterion to accept
 * dropping if the target doesn't contain any component.
 *
 */
@SuppressWarnings("serial")
public class SingleComponentContainerCriterion extends ClientSideCriterion {

    /**
     * Stateless, so one shared instance serves every drop handler.
     */
    private final static AcceptCriterion SINGLETON =
            new SingleComponentContainerCriterion();

    private SingleComponentContainerCriterion() {
        // use singleton instead
    }

    /**
     * Returns the singleton instance of {@link SingleComponentContainerCriterion}.
     *
     */
    public static AcceptCriterion get() {
        return SINGLETON;
    }

    @Override
    public boolean accept(DragAndDropEvent e) {
        // Targets that are not single component containers are always rejected.
        if (e.getTargetDetails().getTarget() instanceof SingleComponentContainer) {
            SingleComponentContainer target = (SingleComponentContainer) e
                    .getTargetDetails().getTarget();
            // Accepted only while empty, so a drop never replaces existing content.
            if (target.getContent() == null) {
                // There are no components.
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

}

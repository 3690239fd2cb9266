package com.vaadin.designer.server.dd.criterions;

import com.vaadin.event.TransferableImpl;
import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.event.dd.DropTarget;
import com.vaadin.event.dd.acceptcriteria.ClientSideCriterion;
import com.vaadin.ui.Component;
import com.vaadin.ui.Tree;

/**
 * An accept criterion to check if the dragged item source is same as the target
 * of the drag event.
 * 
 */
public class ItemSourceIsTarget extends ClientSideCriterion {

	/**
	 * Eagerly created, so the synchronized getter always returns the same instance.
	 */
	private static ItemSourceIsTarget instance = new ItemSourceIsTarget();

	private static final long serialVersionUID = -451399314705532584L;

	private ItemSourceIsTarget() {
	}

	public static synchronized ItemSourceIsTarget get() {
		return instance;
	}

	/**
	 * This checks whether item source is target We don't accept any inter tree
	 * moves which are not over the same item as the item being dragged.
	 * 
	 * @return true if item source is same as target, else false.
	 */
	public boolean accept(DragAndDropEvent dragEvent) {
		// Only transferables carrying a source component can be matched; anything else is
		// rejected.
		if ((dragEvent.getTransferable() instanceof TransferableImpl)) {

			Component sourceComponent = ((TransferableImpl) dragEvent
					.getTransferable()).getSourceComponent();
			DropTarget target = dragEvent.getTargetDetails().getTarget();

			// Accepts only drags within one Tree, compared by reference.
			if (sourceComponent == target && sourceComponent instanceof Tree) {

				Object itemOver = dragEvent.getTargetDetails().getData(
						"itemIdOver");
				Object itemBeingDragged = dragEvent.getTransferable().getData(
						"itemId");

				// Reference comparison: two equal but distinct item ids count as different, so the
				// drop is rejected.
				if (itemOver == itemBeingDragged) {
					return true;
				}
				return false;
			}
			return false;
		}
		return false;
	}
}

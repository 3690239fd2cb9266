package com.vaadin.designer.server;

import com.vaadin.designer.model.ComponentChange;
import com.vaadin.designer.model.ComponentHierarchyChange;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.ComponentModelFactory;
import com.vaadin.designer.model.ComponentPropertyChange;
import com.vaadin.designer.model.EditorModelEvent;
import com.vaadin.designer.model.EditorModelEventUtil;
import com.vaadin.designer.model.VaadinComponentProperties;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HasComponents;

import java.util.List;

import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Static utility methods for handling the GridLayout container and implement here the specific
 * algorithms and behaviours.
 *
 *
 * @see ComponentModelMapper
 */
public class GridLayoutUtil {

	/**
	 * Returns the GridLayout parent only when the list holds exactly two property changes, a row
	 * and a column change in either order, for the same component; any other shape gives null.
	 */
	static GridLayout getGridLayoutForGridCellPositionPropertyChanges(List<ComponentChange> changes,
			ComponentModelMapper mapper) {
		// if column and row are CHANGED in a single moment, could be the AddRemove component
		// operation. So determine if the GridLayout will be the parent of the causer Component.
		if (changes.size() == 2) {
			ComponentChange change0 = changes.get(0);
			ComponentChange change1 = changes.get(1);
			if (change0 instanceof ComponentPropertyChange && change1 instanceof ComponentPropertyChange) {
				ComponentPropertyChange c0 = (ComponentPropertyChange) change0;
				ComponentPropertyChange c1 = (ComponentPropertyChange) change1;
				if (c0.getComponent() == c1.getComponent()
						&& ((c0.getProperty() == VaadinComponentProperties.GRIDLAYOUT_ROW && c1.getProperty() == VaadinComponentProperties.GRIDLAYOUT_COLUMN) || (c0.getProperty() == VaadinComponentProperties.GRIDLAYOUT_COLUMN && c1.getProperty() == VaadinComponentProperties.GRIDLAYOUT_ROW))) {
					// ready, it is a
					// gridlayout because
					// "row" and "column" are
					// applied in GridLayout
					// and do nothing by
					// default.
					ComponentModel parentModel = c0.getComponent().getParent();
					// A null parent model skips the mapper lookup, so the instanceof check below
					// fails and the method falls through to null.
					HasComponents parent = parentModel != null ? (HasComponents) mapper
							.getComponent(parentModel) : null;
					if (parent instanceof GridLayout) {
						return (GridLayout) parent;
					}
				}
			}
		}

		// Null tells the caller the changes are not a grid cell move or add.
		return null;
	}

	// expand initially in rows and columns will alter some changes in VaadinComponentProperties
	// that must be reflected in the properties and model
	static void processGridExpandOnPreModelChange(EditorModelEvent event, ComponentModelMapper mapper) {
		List<ComponentChange> changes = event.getChanges();

		// ignore when component hierarchy is changed
		if (EditorModelEventUtil.hasHierarchyChanges(changes)) {
			return;
		}

		for (ComponentChange componentChange : changes) {
			// This cast assumes that once hierarchy changes are excluded, every change is a
			// property change; any other change type throws ClassCastException here.
			ComponentPropertyChange change = (ComponentPropertyChange) componentChange;
			if (change.getProperty() == VaadinComponentProperties.GRIDLAYOUT_EXPAND_ROW
					|| change.getProperty() == VaadinComponentProperties.GRIDLAYOUT_EXPAND_COLUMN) {

				Component component = mapper.getComponent(change.getComponent());
				// The cast assumes any component carrying an expand property sits in a GridLayout;
				// a component with another parent type throws here.
				GridLayout layout = (GridLayout) component.getParent();

				if (layout == null) {
					continue;
				}

				// if changes all the column from the selected row, so other components in vertical must be
				// updated
				if (change.getProperty() == VaadinComponentProperties.GRIDLAYOUT_EXPAND_ROW) {
					// Expanding a row is copied to every other component in that row, one column
					// at a time, so the whole row stays consistent.
					int row = VaadinComponentProperties.getRow(component, layout);
					for (int column = 0; column < layout.getColumns(); column++) {
						setExpandOnModel(event, mapper, change, component, layout, row, column);
					}

					// if changes all the row from the selected column, so other components in horizontal must be
					// updated
				} else if (change.getProperty() == VaadinComponentProperties.GRIDLAYOUT_EXPAND_COLUMN) {
					// Expanding a column is copied to every component in that column, one row at a
					// time.
					int column = VaadinComponentProperties.getColumn(component, layout);
					for (int row = 0; row < layout.getRows(); row++) {
						setExpandOnModel(event, mapper, change, component, layout, row, column);
					}
				}
			}
		}
	}

	/**
	 * For "Add Component" operation inside GridLayout. Kind of reset the position of the
	 * component to the next position (column-row) have selected as "empty".
	 *
	 * @param event
	 * @param mapper
	 * @return true if the event was processed and the final {@link EditorModelEvent} must fill
	 * all the model data of the added component.
	 */
	static boolean processGridOnModelChanged(EditorModelEvent event, ComponentModelMapper mapper) {
		List<ComponentChange> changes = event.getChanges();
		GridLayout gridLayout = null;
		ComponentModel componentModel = null;
		// handle the case when component hierarchy is changed
		if (EditorModelEventUtil.hasHierarchyChanges(changes)) {

			// if it's the last one is ADD then this block was a BLOCK_ADD
			ComponentHierarchyChange change = EditorModelEventUtil.getLastHierarchyChange(event);
			// Only an ADD as the last hierarchy change is handled; a last REMOVE or other type
			// leaves gridLayout null and the method returns false.
			if (change.getType() == ComponentHierarchyChange.Type.ADD) {
				Component parentComponent = change.getParent() != null ? mapper.getComponent(change.getParent())
						: null;

				if (parentComponent instanceof HasComponents) {
					HasComponents parent = (HasComponents) parentComponent;
					if (parent instanceof GridLayout) {
						gridLayout = (GridLayout) parent;
						componentModel = change.getComponent();
					}
				}
			}
		} else {
			// if column and row are CHANGED in a single moment, could be the AddRemove component
			// operation. So determine if the GridLayout will be the parent of the causer Component.
			if ((gridLayout = getGridLayoutForGridCellPositionPropertyChanges(changes, mapper)) != null) {
				// The row and column changes both belong to the same component, so the first one
				// identifies it.
				componentModel = changes.get(0).getComponent();
			}
		}

		if (gridLayout != null) {
			if (componentModel == null) {
				componentModel = changes.get(0).getComponent();
			}
			// if an Add Component operation is performed then column and row must be
			// on the list (column-row)
			MutableObject<Integer> column = new MutableObject<Integer>();
			MutableObject<Integer> row = new MutableObject<Integer>();
			// Starts from the model's stored position and lets row and column changes in this
			// event override it; unparsable or missing values become 0.
			searchGridRequiredPosisionInChanges(changes, componentModel, column, row);

			Component component = mapper.getComponent(componentModel);
			// A component not yet mapped is created here, which is the usual case for a fresh add.
			if (component == null) {
				component = mapper.createEditableComponent(componentModel);
			}

			// addComponent runs before the model sync so properties that depend on the grid
			// parent, such as row and column, resolve against this layout.
			gridLayout.addComponent(component, column.getValue(), row.getValue());
			ComponentModelFactory.synchComponentWithModel(component, componentModel);
			return true;
		}
		return false;
	}

	/**
	 * For "Add Component" operation inside GridLayout. Kind of reset the position of the
	 * component to the next position (column-row) have selected as "empty".
	 * Scanned in PRE model changed event than updates the model.
	 *
	 * @param event
	 * @param mapper
	 */

	static void processGridOnPreModelChange(EditorModelEvent event, ComponentModelMapper mapper) {
		List<ComponentChange> changes = event.getChanges();
		GridLayout gridLayout = null;

		// only handle the case when component hierarchy is changed
		if (EditorModelEventUtil.hasHierarchyChanges(changes)) {

			// if it's the last one is ADD then this block was a BLOCK_ADD
			ComponentHierarchyChange change = EditorModelEventUtil.getLastHierarchyChange(event);
			if (change.getType() == ComponentHierarchyChange.Type.ADD) {
				ComponentModel componentModel = change.getComponent();
				Component parentComponent = change.getParent() != null ? mapper.getComponent(change.getParent())
						: null;
				if (parentComponent instanceof HasComponents) {
					HasComponents parent = (HasComponents) parentComponent;

					if (parent instanceof GridLayout) {
						gridLayout = (GridLayout) parent;

						// if an Add Component operation is performed then column and row must be
						// on the list (column-row)
						MutableObject<Integer> column = new MutableObject<Integer>();
						MutableObject<Integer> row = new MutableObject<Integer>();
						searchGridRequiredPosisionInChanges(changes, componentModel, column, row);

						// The requested cell may already be taken, so the scan moves forward to
						// the first empty cell and records that position as new changes on the
						// event.
						searchGridFreeCellAndSetPositionOnModel(event, componentModel, gridLayout, column.getValue(),
								row.getValue());
					}
				}
			}
		}
	}

	/**
	 * Starting at the given column and row, searches for the first free cell of the
	 * GridLayout and adds column and row changes for it to the event.
	 */
	static void searchGridFreeCellAndSetPositionOnModel(EditorModelEvent event, ComponentModel componentModel,
			GridLayout gridLayout, int column, int row) {
		// Only the starting row begins at the given column; every later row restarts at column 0
		// (see the reset below).
		int c = column;
		// With a 3x2 grid, a start at (column 2, row 0) and that cell taken, the next cell checked
		// is (column 0, row 1).
		for (int r = row; r < gridLayout.getRows(); r++) {
			boolean leave = false;
			// If every remaining cell is occupied, no change is added and the component keeps its
			// requested position.
			for (; c < gridLayout.getColumns(); c++) {
				// search for free grid cell position and put there
				if (gridLayout.getComponent(c, r) == null) {
					// the member changes will be filled in original event
					event.addChange(event.getController().createPropertyChange(componentModel,
							VaadinComponentProperties.GRIDLAYOUT_COLUMN, c + ""));
					// Positions are added as strings because property values are strings; getInt
					// parses them back.
					event.addChange(event.getController().createPropertyChange(componentModel,
							VaadinComponentProperties.GRIDLAYOUT_ROW, r + ""));

					leave = true;
					break;
				}
			}

			if (leave) {
				break;
			}
			c = 0;
		}
	}

	/**
	 * Lineal search inside of list changes for an initial column and row. The values of the
	 * component model are used first and are overridden by the values found in the changes.
	 *
	 * @param changes
	 * @param componentModel
	 * @param column
	 * @param row
	 */
	static void searchGridRequiredPosisionInChanges(List<ComponentChange> changes, ComponentModel componentModel,
			MutableObject<Integer> column, MutableObject<Integer> row) {

		if (componentModel != null) {
			// Model values come first so that a change in the list, when present, replaces them in
			// the loop below.
			column.setValue(getInt(componentModel.getProperty(VaadinComponentProperties.GRIDLAYOUT_COLUMN)));
			row.setValue(getInt(componentModel.getProperty(VaadinComponentProperties.GRIDLAYOUT_ROW)));
		}

		// the overrided values
		for (ComponentChange change : changes) {
			if (change instanceof ComponentPropertyChange) {
				ComponentPropertyChange pc = (ComponentPropertyChange) change;
				if (pc.getProperty() == VaadinComponentProperties.GRIDLAYOUT_ROW) {
					row.setValue(getInt(pc.getNewValue()));
				} else if (pc.getProperty() == VaadinComponentProperties.GRIDLAYOUT_COLUMN) {
					column.setValue(getInt(pc.getNewValue()));
				}
			}
		}

	}

	private static int getInt(String value) {
		try {
			// A null or non-numeric value parses to 0, so a missing position means the first row
			// or column.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void setExpandOnModel(EditorModelEvent event, ComponentModelMapper mapper,
			ComponentPropertyChange change, Component component, GridLayout layout, int row, int column) {
		Component siblingComponent = layout.getComponent(column, row);

		// Empty cells and the component that started the expand are skipped, so only siblings
		// receive a copied change.
		if (siblingComponent == null || component == siblingComponent) {
			return;
		}

		ComponentModel siblingComponentModel = mapper.getModel(siblingComponent);

		// The sibling gets the same property and new value as the original change, added to the
		// event being processed.
		event.addChange(event.getController().createPropertyChange(siblingComponentModel, change.getProperty(),
				change.getNewValue()));
	}

}

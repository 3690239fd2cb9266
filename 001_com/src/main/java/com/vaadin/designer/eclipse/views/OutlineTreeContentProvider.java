package com.vaadin.designer.eclipse.views;

import com.vaadin.designer.eclipse.editors.VaadinEditorPart;
import com.vaadin.designer.model.ComponentModel;
import com.vaadin.designer.model.EditorModelUtil;

import java.util.Collections;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A content provider for outline tree. Content is provided from the component
 * model of active Vaadin editor (VaadinEditorPart). Each component contains its
 * child components in a list and a method to return the parent component of
 * particular component.
 * 
 */
final class OutlineTreeContentProvider implements ITreeContentProvider {
	/*
	 * Our input object: a VaadinEditorPart.
	 */
	private VaadinEditorPart input;

	/**
	 * Tree shape: VaadinEditorPart, then its controller, then the root ComponentModel, then child
	 * components.
	 */
	public void dispose() {
		// Nothing to dispose
	}

	/*
	 * Element: either a ComponentModel OR Controller OR VaadinEditorPart.
	 */
	public Object[] getChildren(Object element) {
		if (element instanceof ComponentModel) {
			ComponentModel model = (ComponentModel) element;
			return model.getChildComponents().toArray();
		} else if (element == input.getController()) {
			ComponentModel rootModel = input.getController().getRoot();
			if (rootModel != null) {
				// A controller without a root model falls through to an empty array.
				return Collections.singletonList(rootModel).toArray();
			}
		} else if (element == input && input.getController() != null) {
			return new Object[] { input.getController() };
		}
		return new Object[0];
	}

	public Object[] getElements(Object element) {
		return getChildren(element);
	}

	/*
	 * Element: either a ComponentModel OR Controller.
	 */
	public Object getParent(Object element) {
		// Assumes the controller is non-null here; elements above the controller are not handled.
		ComponentModel rootModel = input.getController().getRoot();
		if (element == input.getController()) {
			return input;
		}
		if (element == input.getController().getRoot()) {
			return input.getController();
		}
		// Anything other than the controller or the root must be a ComponentModel, else this cast fails.
		ComponentModel model = (ComponentModel) element;
		return EditorModelUtil.getParent(model, rootModel);
	}

	/*
	 * Element: either a ComponentModel OR Controller OR VaadinEditorPart.
	 */
	public boolean hasChildren(Object element) {
		if (element == input) {
			return true;
		} else if (element == input.getController()) {
			if (input.getController().getRoot() != null) {
				return true;
			}
			return false;
		} else {
			ComponentModel model = (ComponentModel) element;
			if (model.getChildrenCount() > 0) {
				return true;
			}
			return false;
		}
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A null input keeps the previous editor part, so the provider never drops its reference.
		if (newInput != null) {
			if (!(newInput instanceof VaadinEditorPart)) {
				throw new RuntimeException(
						"Wrong input type. Should be of type VaadinEditorPart.");
			}
			input = (VaadinEditorPart) newInput;
		}
	}
}

package com.vaadin.designer.eclipse.editors;

import java.lang.ref.WeakReference;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Listens for opening and closing events of editor part.
 */
public abstract class AbstractEditorPartListener<E extends VaadinEditor> implements IPartListener2 {

    /**
     * Each event is forwarded at most once per listener; these flags are never reset.
     */
    private boolean alreadyClosed = false;
    private boolean alreadyOpened = false;
    private boolean alreadyVisible = false;

    /**
     * Held weakly so the listener does not keep a closed editor alive; getEditor and callbacks may
     * see null.
     */
    private final WeakReference<E> editor;

    public AbstractEditorPartListener(E editor) {
        this.editor = new WeakReference<>(editor);
    }

    /**
     * Has the part been visible yet.
     */
    public boolean isPartVisible() {
        return alreadyVisible;
    }

    @Override
    public void partActivated(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partBroughtToTop(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partClosed(IWorkbenchPartReference partRef) {
        if (alreadyClosed) {
            return;
        }

        // The flag is set only after a matching part, so events from other parts never consume the
        // single notification.
        if (isExpectedEditor(partRef)) {
            // Prevent multiple calls for safety.
            editorClosed(editor.get());
            alreadyClosed = true;
        }

    }

    @Override
    public void partDeactivated(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partHidden(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partInputChanged(IWorkbenchPartReference partRef) {
    }

    @Override
    public void partOpened(IWorkbenchPartReference partRef) {
        if (alreadyOpened) {
            return;
        }

        if (isExpectedEditor(partRef)) {
            // Prevent multiple calls for safety.
            editorOpen(editor.get());
            alreadyOpened = true;
        }

    }

    @Override
    public void partVisible(IWorkbenchPartReference partRef) {
        if (alreadyVisible) {
            return;
        }

        if (isExpectedEditor(partRef)) {
            // Prevent multiple calls for safety.
            editorVisible(editor.get());
            alreadyVisible = true;
        }

    }

    /**
     * An event indicating that editor is now closed.
     */
    protected void editorClosed(E editor) {

    }

    /**
     * An event indicating that editor has been opened.
     */
    protected void editorOpen(E editor) {

    }

    /**
     * An event indicating that editor part is now visible.
     */
    protected void editorVisible(E editor) {

    }

    protected final E getEditor() {
        return editor.get();
    }

    /**
     * Compares by identity and passes false to getPart so an unrestored part is not created just
     * to test it.
     */
    protected boolean isExpectedEditor(IWorkbenchPartReference partRef) {
        IWorkbenchPart part = partRef.getPart(false);
        if (part instanceof VaadinEditor) {
            VaadinEditor partEditor = (VaadinEditor) part;
            if (partEditor == editor.get()) {
                return true;
            }
        }

        return false;
    }

}

package com.vaadin.designer.eclipse.util;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A borderless shell shown over its parent, holding one body control (created on
 * {@link #getShell()}). It hides when it loses the focus or is closed. Showing and hiding fire
 * the property {@link #VISIBLE} to the property change listeners.
 */
public class Popup {

    /** The property fired when the popup is shown or hidden. */
    public static final String VISIBLE = "visible";

    private final Shell shell;

    /**
     * A listener added twice is told once, and firing iterates over a snapshot, so removing a
     * listener doesn't change a firing already under way.
     */
    private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<>();

    public Popup(Shell parent) {
        // No border or title, and kept above other windows.
        shell = new Shell(parent, SWT.NO_TRIM | SWT.ON_TOP);
        shell.setLayout(new FillLayout());
        // Any activation outside the popup hides it.
        shell.addListener(SWT.Deactivate, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // The open list of one of its own combos takes the activation: the popup stays.
                Control focus = shell.getDisplay().getFocusControl();
                if (!(focus instanceof Combo && focus.getShell() == shell
                        && ((Combo) focus).getListVisible())) {
                    setVisible(false);
                }
            }
        });
        shell.addListener(SWT.Close, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Closing (e.g. by Escape) only hides the popup, so it can be shown again.
                event.doit = false;
                setVisible(false);
            }
        });
    }

    public Shell getShell() {
        return shell;
    }

    public boolean isVisible() {
        return !shell.isDisposed() && shell.isVisible();
    }

    /**
     * Shows (and activates) or hides the popup; a change fires {@link #VISIBLE}.
     */
    public void setVisible(boolean visible) {
        // No-op when disposed or unchanged, so listeners hear only real changes.
        if (shell.isDisposed() || visible == shell.isVisible()) {
            return;
        }
        shell.setVisible(visible);
        if (visible) {
            // Activated so it gets the focus and a later deactivation hides it.
            shell.setActive();
        }
        // Old and new values are Booleans, always opposite.
        firePropertyChange(VISIBLE, !visible, visible);
    }

    /**
     * Places the popup's top left corner at the given display coordinates.
     */
    public void setLocation(int x, int y) {
        shell.setLocation(x, y);
    }

    public void setLocation(Point location) {
        shell.setLocation(location);
    }

    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        listeners.add(listener);
    }

    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    private void firePropertyChange(String property, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
        for (IPropertyChangeListener listener : listeners) {
            listener.propertyChange(event);
        }
    }
}

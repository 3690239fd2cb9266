package com.vaadin.designer.eclipse.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Listener;

/**
 * An {@link ExpandBar} whose items are found by name. Each item is as high as its control needs
 * at the bar's width, also after the bar is resized.
 */
public class ExpandBarExtension extends Composite {

    private final ExpandBar expandBar;
    /**
     * Keyed by name: setting an existing name reuses its item.
     */
    private final Map<String, ExpandItem> items = new LinkedHashMap<>();

    public ExpandBarExtension(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        expandBar = new ExpandBar(this, SWT.V_SCROLL);
        // Matches the parent's background.
        expandBar.setBackground(parent.getBackground());
        // Wrapping controls need a different height at another width, so all heights are
        // recomputed on resize.
        expandBar.addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event event) {
                updateHeights();
            }
        });
    }

    /**
     * @return the bar; item controls are created on it
     */
    public ExpandBar getExpandBar() {
        return expandBar;
    }

    /**
     * @return the item of the given name, or {@code null}
     */
    public ExpandItem getItem(String name) {
        ExpandItem item = items.get(name);
        // An item disposed elsewhere counts as absent; setItem then creates a new one and replaces
        // the map entry.
        return item == null || item.isDisposed() ? null : item;
    }

    /**
     * Shows the control (a child of {@link #getExpandBar()}) in the item of the given name,
     * created at the end of the bar if there is none yet.
     */
    public void setItem(String name, Control control, boolean expanded) {
        ExpandItem item = getItem(name);
        if (item == null) {
            item = new ExpandItem(expandBar, SWT.NONE);
            item.setText(name);
            items.put(name, item);
        }
        item.setControl(control);
        item.setHeight(computeHeight(control));
        item.setExpanded(expanded);
    }

    /**
     * Removes the item of the given name and its control, if there is one.
     */
    public void removeItem(String name) {
        ExpandItem item = items.remove(name);
        if (item != null && !item.isDisposed()) {
            Control control = item.getControl();
            // Disposing the item leaves its control, a child of the bar, so the control is
            // disposed separately.
            item.dispose();
            if (control != null && !control.isDisposed()) {
                control.dispose();
            }
        }
    }

    private void updateHeights() {
        for (ExpandItem item : items.values()) {
            // Disposed items and controls are skipped.
            Control control = item.isDisposed() ? null : item.getControl();
            if (control != null && !control.isDisposed()) {
                item.setHeight(computeHeight(control));
            }
        }
    }

    private int computeHeight(Control control) {
        // Before the bar is laid out its width is 0; the height is then computed without a width
        // hint.
        int width = expandBar.getClientArea().width;
        return control.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT).y;
    }
}

package com.vaadin.designer.eclipse.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A panel of rows stacked from the top: title rows (such as a toolbar) take their height, the
 * content row takes the rest.
 */
public class TitlePanel extends Composite {

    private final GridLayout gridLayout;

    public TitlePanel(Composite parent) {
        this(parent, SWT.NONE);
    }

    public TitlePanel(Composite parent, int style) {
        super(parent, style);
        gridLayout = new GridLayout(1, false);
        // No margins and no spacing, so title rows sit flush with the panel's edges and the
        // content row meets the last title row.
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);
    }

    /**
     * @return the panel's layout
     */
    public GridLayout getGridLayout() {
        return gridLayout;
    }

    /**
     * @return new layout data for a title row: the full width, its own height
     */
    public GridData getTitleLayoutData() {
        // A new GridData on every call, because SWT layout data must not be shared between
        // controls.
        return new GridData(SWT.FILL, SWT.TOP, true, false);
    }

    /**
     * @return new layout data for the content: all the room that is left
     */
    public GridData getContentLayoutData() {
        return new GridData(SWT.FILL, SWT.FILL, true, true);
    }
}

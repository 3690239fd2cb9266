/*
 * Stand-in for WindowBuilder's GridDataFactory, written from the Eclipse plug-in's calls: sets a
 * control's GridData step by step.
 */
package org.eclipse.wb.internal.core.utils.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * Changes the {@link GridData} of one control; each call applies at once.
 */
public final class GridDataFactory {
    private final Control m_control;
    private final GridData m_data;

    private GridDataFactory(Control control) {
        m_control = control;
        Object data = control.getLayoutData();
        m_data = data instanceof GridData ? (GridData) data : new GridData();
        control.setLayoutData(m_data);
    }

    /**
     * Starts on the control's GridData, which it gets if it has none.
     */
    public static GridDataFactory create(Control control) {
        return new GridDataFactory(control);
    }

    /**
     * The control takes the spare room in both directions.
     */
    public GridDataFactory grab() {
        m_data.grabExcessHorizontalSpace = true;
        m_data.grabExcessVerticalSpace = true;
        return this;
    }

    /**
     * The control fills its cell in both directions.
     */
    public GridDataFactory fill() {
        m_data.horizontalAlignment = SWT.FILL;
        m_data.verticalAlignment = SWT.FILL;
        return this;
    }

    /**
     * Size hints in characters of the control's font: a width of so many average characters and
     * a height of so many lines.
     */
    public GridDataFactory hintC(int widthInChars, int heightInLines) {
        GC gc = new GC(m_control);
        try {
            FontMetrics metrics = gc.getFontMetrics();
            m_data.widthHint = (int) Math.round(metrics.getAverageCharacterWidth() * widthInChars);
            m_data.heightHint = metrics.getHeight() * heightInLines;
        } finally {
            gc.dispose();
        }
        return this;
    }
}

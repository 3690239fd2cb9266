/*
 * Stand-in for WindowBuilder's PropertyTable, written from the Eclipse plug-in's properties view
 * and property editors: a control listing properties in rows of title and value. Each value is
 * painted by its editor, a modified value has its title in bold, a click on a value starts its
 * editor, and an editor's presentation (a button) is shown on each row.
 */
package org.eclipse.wb.internal.core.model.property.table;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.model.property.editor.PropertyEditor;
import org.eclipse.wb.internal.core.model.property.editor.presentation.PropertyEditorPresentation;
import org.eclipse.wb.internal.core.utils.ui.DrawUtils;

/**
 * Shows properties as rows: the title at the left, the value at the right.
 */
public class PropertyTable extends Canvas {
    private static final Logger LOGGER = Logger.getLogger(PropertyTable.class.getName());

    /** Space between a cell's border and its content. */
    private static final int MARGIN = 3;
    /** Rows are at least this high, so that 16 px icons and buttons fit. */
    private static final int MIN_ROW_HEIGHT = 20;
    /** The title column takes at most this share of the width. */
    private static final float MAX_TITLE_SHARE = 0.5f;

    /**
     * Rows are one flat list. WindowBuilder's table also expands a property that has
     * sub-properties into child rows; this stub never shows sub-properties.
     */
    private Property[] m_properties = new Property[0];
    /** For each row, the width its presentation takes at the right of the value. */
    private int[] m_presentationWidths = new int[0];
    private int m_topIndex;
    private int m_selectedIndex = -1;
    private int m_rowHeight;
    private int m_splitter;
    private Property m_activeProperty;
    private IPropertyExceptionHandler m_exceptionHandler;
    private final Font m_boldFont;

    public PropertyTable(Composite parent, int style) {
        super(parent, style | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
        m_boldFont = createBoldFont();
        m_rowHeight = computeRowHeight();
        addListener(SWT.Paint, new Listener() {
            @Override
            public void handleEvent(Event event) {
                paint(event.gc);
            }
        });
        addListener(SWT.MouseDown, new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.button == 1) {
                    handleClick(event.x, event.y);
                }
            }
        });
        addListener(SWT.KeyDown, new Listener() {
            @Override
            public void handleEvent(Event event) {
                handleKey(event);
            }
        });
        addListener(SWT.Traverse, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Arrow keys and Enter move in and start editing rows; Tab still leaves.
                if (event.detail == SWT.TRAVERSE_RETURN || event.detail == SWT.TRAVERSE_ARROW_NEXT
                        || event.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
                    event.doit = false;
                }
            }
        });
        addListener(SWT.MouseVerticalWheel, new Listener() {
            @Override
            public void handleEvent(Event event) {
                scrollTo(m_topIndex - Integer.signum(event.count));
            }
        });
        addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event event) {
                deactivateEditor(true);
                layoutRows();
            }
        });
        getVerticalBar().addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                deactivateEditor(true);
                m_topIndex = getVerticalBar().getSelection();
                layoutRows();
            }
        });
        addListener(SWT.Dispose, new Listener() {
            @Override
            public void handleEvent(Event event) {
                hidePresentations();
                m_boldFont.dispose();
            }
        });
        layoutRows();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Input
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Shows the given properties, or none for {@code null}. An editor still open is closed
     * without storing its value.
     */
    public void setInput(Property[] properties) {
        deactivateEditor(false);
        hidePresentations();
        m_properties = properties == null ? new Property[0] : properties.clone();
        m_presentationWidths = new int[m_properties.length];
        m_topIndex = 0;
        m_selectedIndex = -1;
        layoutRows();
    }

    /**
     * Sets who is told of exceptions thrown while a value is edited. Without one they are logged.
     */
    public void setExceptionHandler(IPropertyExceptionHandler handler) {
        m_exceptionHandler = handler;
    }

    /**
     * Passes an exception thrown while editing to the exception handler.
     */
    public void handleException(Throwable e) {
        if (m_exceptionHandler != null) {
            m_exceptionHandler.handle(e);
        } else {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * @return the properties shown
     */
    public Property[] getProperties() {
        return m_properties.clone();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Geometry
    //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * @return the box (relative to this table) an editor of the property's value may use: its
     *         value cell less the presentation, or {@code null} when the property is not shown
     */
    public Rectangle getBoundsForPropertyEditor(Property property) {
        int index = indexOf(property);
        if (index < 0) {
            return null;
        }
        int x = m_splitter + 1;
        int width = Math.max(0, getClientArea().width - x - m_presentationWidths[index]);
        return new Rectangle(x, (index - m_topIndex) * m_rowHeight, width, m_rowHeight - 1);
    }

    private int indexOf(Property property) {
        for (int i = 0; i < m_properties.length; i++) {
            if (m_properties[i] == property) {
                return i;
            }
        }
        return -1;
    }

    private int getVisibleRowCount() {
        return Math.max(1, getClientArea().height / m_rowHeight);
    }

    private boolean isRowVisible(int index) {
        return index >= m_topIndex && index < m_topIndex + getVisibleRowCount()
                && index < m_properties.length;
    }

    private void scrollTo(int topIndex) {
        int max = Math.max(0, m_properties.length - getVisibleRowCount());
        int newTop = Math.max(0, Math.min(max, topIndex));
        if (newTop != m_topIndex) {
            deactivateEditor(true);
            m_topIndex = newTop;
            layoutRows();
        }
    }

    /**
     * Places the title column, the scroll bar and the presentations after a change of input,
     * size or scrolling, and repaints.
     */
    private void layoutRows() {
        Rectangle area = getClientArea();
        int visible = getVisibleRowCount();
        int max = Math.max(0, m_properties.length - visible);
        m_topIndex = Math.max(0, Math.min(max, m_topIndex));
        ScrollBar bar = getVerticalBar();
        bar.setValues(m_topIndex, 0, Math.max(m_properties.length, 1),
                Math.min(visible, Math.max(m_properties.length, 1)), 1, visible);
        bar.setVisible(m_properties.length > visible);
        m_splitter = computeSplitter(area.width);
        for (int i = 0; i < m_properties.length; i++) {
            Property property = m_properties[i];
            PropertyEditorPresentation presentation = getPresentation(property);
            if (presentation == null) {
                m_presentationWidths[i] = 0;
            } else if (isRowVisible(i)) {
                int x = m_splitter + 1;
                m_presentationWidths[i] = presentation.show(this, property, x,
                        (i - m_topIndex) * m_rowHeight, Math.max(0, area.width - x),
                        m_rowHeight - 1);
            } else {
                presentation.hide(this, property);
                m_presentationWidths[i] = 0;
            }
        }
        redraw();
    }

    private void hidePresentations() {
        for (Property property : m_properties) {
            PropertyEditorPresentation presentation = getPresentation(property);
            if (presentation != null) {
                presentation.hide(this, property);
            }
        }
    }

    private static PropertyEditorPresentation getPresentation(Property property) {
        PropertyEditor editor = property.getEditor();
        return editor == null ? null : editor.getPresentation();
    }

    private int computeSplitter(int width) {
        int titleWidth = 0;
        GC gc = new GC(this);
        try {
            gc.setFont(m_boldFont);
            for (Property property : m_properties) {
                String title = property.getTitle();
                if (title != null) {
                    titleWidth = Math.max(titleWidth, gc.textExtent(title).x);
                }
            }
        } finally {
            gc.dispose();
        }
        return Math.min(titleWidth + 2 * MARGIN, (int) (width * MAX_TITLE_SHARE));
    }

    private int computeRowHeight() {
        GC gc = new GC(this);
        try {
            return Math.max(MIN_ROW_HEIGHT, gc.getFontMetrics().getHeight() + 2 * MARGIN);
        } finally {
            gc.dispose();
        }
    }

    private Font createBoldFont() {
        FontData[] data = getFont().getFontData();
        for (FontData fontData : data) {
            fontData.setStyle(fontData.getStyle() | SWT.BOLD);
        }
        return new Font(getDisplay(), data);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Painting
    //
    ////////////////////////////////////////////////////////////////////////////

    private void paint(GC gc) {
        Rectangle area = getClientArea();
        Color background = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
        Color foreground = getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
        Color lines = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        gc.setBackground(background);
        gc.fillRectangle(area);
        int valueX = m_splitter + 1;
        for (int i = m_topIndex; i < m_properties.length; i++) {
            int y = (i - m_topIndex) * m_rowHeight;
            if (y >= area.height) {
                break;
            }
            Property property = m_properties[i];
            boolean selected = i == m_selectedIndex;
            // title
            gc.setBackground(getDisplay().getSystemColor(
                    selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_BACKGROUND));
            gc.fillRectangle(0, y, m_splitter, m_rowHeight);
            gc.setForeground(selected ? getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT)
                    : foreground);
            gc.setFont(isModified(property) ? m_boldFont : getFont());
            gc.setClipping(0, y, m_splitter, m_rowHeight);
            DrawUtils.drawStringCV(gc, property.getTitle(), MARGIN, y,
                    m_splitter - 2 * MARGIN, m_rowHeight);
            // value
            gc.setFont(getFont());
            gc.setBackground(background);
            gc.setForeground(foreground);
            int valueWidth = area.width - valueX - m_presentationWidths[i];
            gc.setClipping(valueX, y, Math.max(0, valueWidth), m_rowHeight);
            PropertyEditor editor = property.getEditor();
            if (editor != null && property != m_activeProperty) {
                try {
                    editor.paint(property, gc, valueX + MARGIN, y, valueWidth - 2 * MARGIN,
                            m_rowHeight - 1);
                } catch (Throwable e) {
                    LOGGER.log(Level.WARNING, "Can't paint " + property.getTitle(), e);
                }
            }
            gc.setClipping((Rectangle) null);
            gc.setForeground(lines);
            gc.drawLine(0, y + m_rowHeight - 1, area.width, y + m_rowHeight - 1);
        }
        gc.setForeground(lines);
        gc.drawLine(m_splitter, 0, m_splitter,
                Math.min(area.height, (m_properties.length - m_topIndex) * m_rowHeight));
    }

    private static boolean isModified(Property property) {
        try {
            return property.isModified();
        } catch (Throwable e) {
            LOGGER.log(Level.WARNING, "Can't tell if " + property.getTitle() + " is modified", e);
            return false;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    // Editing
    //
    ////////////////////////////////////////////////////////////////////////////

    private void handleClick(int x, int y) {
        deactivateEditor(true);
        if (isDisposed()) {
            return;
        }
        int index = m_topIndex + y / m_rowHeight;
        if (index >= m_properties.length) {
            return;
        }
        setFocus();
        m_selectedIndex = index;
        redraw();
        if (x > m_splitter) {
            activateEditor(m_properties[index],
                    new Point(x - m_splitter - 1, y - (index - m_topIndex) * m_rowHeight));
        }
    }

    private void handleKey(Event event) {
        if (m_properties.length == 0) {
            return;
        }
        if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP) {
            int step = event.keyCode == SWT.ARROW_DOWN ? 1 : -1;
            m_selectedIndex = Math.max(0, Math.min(m_properties.length - 1, m_selectedIndex + step));
            if (m_selectedIndex < m_topIndex) {
                scrollTo(m_selectedIndex);
            } else if (m_selectedIndex >= m_topIndex + getVisibleRowCount()) {
                scrollTo(m_selectedIndex - getVisibleRowCount() + 1);
            }
            redraw();
        } else if ((event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR)
                && m_selectedIndex >= 0) {
            activateEditor(m_properties[m_selectedIndex], null);
        }
    }

    /**
     * Starts the editor of the property, as a click on its value at the given location (relative
     * to the value's box; {@code null} from the keyboard) does.
     */
    public void activateEditor(Property property, Point location) {
        deactivateEditor(true);
        if (isDisposed() || property.getEditor() == null) {
            return;
        }
        int index = indexOf(property);
        if (index < 0) {
            return;
        }
        if (!isRowVisible(index)) {
            scrollTo(index);
        }
        m_selectedIndex = index;
        try {
            if (property.getEditor().activate(this, property, location)) {
                m_activeProperty = property;
            }
        } catch (Throwable e) {
            handleException(e);
        }
        if (!isDisposed()) {
            redraw();
        }
    }

    /**
     * Closes the editor open in the table, if any.
     *
     * @param save
     *            whether the edited value is stored in the property
     */
    public void deactivateEditor(boolean save) {
        Property property = m_activeProperty;
        if (property == null) {
            return;
        }
        m_activeProperty = null;
        try {
            property.getEditor().deactivate(this, property, save);
        } catch (Throwable e) {
            handleException(e);
        }
        if (!isDisposed()) {
            redraw();
        }
    }
}

/*
 * Shows one palette group's component types as a draggable list. The list can be narrowed by a
 * text filter and shown either as an icon grid or as a labelled list. Mouse clicks and movement
 * become hover and double-click callbacks on the given ActionListener, with a null type when the
 * pointer is not over a cell. PaletteComponentsPanel creates it, sets its transfer handler and
 * mode, and forwards filter and mode changes.
 */
package com.vaadin.designer.intellij.palette;

import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.registry.RegistryValue;
import com.intellij.ui.components.JBList;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ui.UIUtil;
import com.vaadin.designer.intellij.model.ComponentType;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ListUI;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

class PaletteComponentGroup extends JBList {

    /** The component group this list represents */
    private final ComponentGroup componentGroup;

    PaletteComponentGroup(ComponentGroup group,
            final ActionListener actionListener) {
        super(group.getClasses());
        this.componentGroup = group;
        // A visible row count of zero makes a HORIZONTAL_WRAP layout wrap cells to the available
        // width instead of a fixed number of rows.
        setVisibleRowCount(0);
        setDragEnabled(true);
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double click counts. The selected value is used because the
                // first click of the pair has already selected the cell.
                if (e.getButton() == MouseEvent.BUTTON1
                        && e.getClickCount() == 2) {
                    ComponentType componentType =
                            (ComponentType) getSelectedValue();
                    actionListener.onComponentDoubleClicked(componentType);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                actionListener.onComponentHover(null);
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                Point p = new Point(e.getX(), e.getY());
                int index = locationToIndex(p);
                // locationToIndex returns the nearest cell even for points in empty space past the
                // last one, so the cell bounds are checked before reporting a hover.
                if (index >= 0 && getCellBounds(index, index).contains(p)) {
                    ComponentType componentType =
                            (ComponentType) getModel().getElementAt(index);
                    actionListener.onComponentHover(componentType);
                } else {
                    actionListener.onComponentHover(null);
                }
            }

        });
    }

    /**
     * Filters the group's full class list every time, so successive filters do not narrow each
     * other, and a null or empty filter restores every type. Setting a new model also clears the
     * current selection.
     */
    void filter(@Nullable String filter) {
        Collection<ComponentType> classes =
                filterComponents(componentGroup.getClasses(), filter);
        DefaultListModel listModel =
                JBList.createDefaultListModel(ArrayUtil.toObjectArray(classes));
        setModel(listModel);
    }

    /**
     * Turns the IDE-wide wide-selection registry flag off while the UI delegate installs. The
     * finally block restores it even if installation throws, and the flag is touched only when it
     * was on.
     */
    @Override
    public void setUI(ListUI ui) {
        // wide selection is switched off while the UI is installed
        String selectionWideKey = "ide.wide.selection.list.ui";
        RegistryValue selectionRegistryKey = Registry.get(selectionWideKey);
        boolean isSelectionWide = Registry.is(selectionWideKey, false);
        if (isSelectionWide) {
            selectionRegistryKey.setValue(false);
        }
        try {
            super.setUI(ui);
        } finally {
            if (isSelectionWide) {
                selectionRegistryKey.setValue(true);
            }
        }
    }

    /**
     * The "Project components" group always uses the list presentation. Other groups follow the
     * mode, and a null mode leaves their current presentation unchanged.
     */
    void setMode(PaletteMode newMode) {
        if ("Project components".equals(componentGroup.getName())
                || newMode == PaletteMode.LIST) {
            setListPresentation();
        } else if (newMode == PaletteMode.GRID) {
            setGridPresentation();
        }
    }

    private void setGridPresentation() {
        setLayoutOrientation(JList.HORIZONTAL_WRAP);
        setCellRenderer(new GridCellRenderer());
    }

    private void setListPresentation() {
        setLayoutOrientation(JList.VERTICAL);
        setCellRenderer(new ListCellRenderer());
    }

    /**
     * Case-insensitive substring match on each label, keeping the input order. Example: the filter
     * "BUT" keeps a type labelled "Button".
     */
    private Collection<ComponentType> filterComponents(
            Collection<ComponentType> classes, String filter) {
        if (StringUtils.isEmpty(filter)) {
            return classes;
        }
        Collection<ComponentType> result = new ArrayList<>();
        for (ComponentType type : classes) {
            if (StringUtils.containsIgnoreCase(type.getLabel(), filter)) {
                result.add(type);
            }
        }
        return result;
    }

    /**
     * Callbacks from the list. onComponentHover receives null when the pointer leaves the list or
     * rests outside any cell.
     */
    public interface ActionListener{
        void onComponentHover(ComponentType componentType);
        void onComponentDoubleClicked(ComponentType componentType);
    }

    /**
     * Grid cell: icon only, with the text blanked. It has a 2-pixel border in the list background
     * colour and 8 pixels of padding around the icon. The selection and focus flags are not used.
     */
    private static class GridCellRenderer extends javax.swing.JPanel
            implements javax.swing.ListCellRenderer<ComponentType> {

        private final JLabel label = new JLabel();

        GridCellRenderer() {
            add(label);
            setBorder(BorderFactory.createLineBorder(UIUtil.getListBackground(),
                    2));
            label.setBorder(new EmptyBorder(8, 8, 8, 8));
        }

        @Override
        public Component getListCellRendererComponent(
                JList<? extends ComponentType> list, ComponentType value,
                int index, boolean isSelected, boolean cellHasFocus) {
            label.setText("");
            label.setIcon(value.getIcon());
            return this;
        }
    }

    private static class ListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean hasFocus) {
            // The superclass call applies the selection colours and font. Text and icon are then
            // replaced, since the superclass would show the value's toString.
            super.getListCellRendererComponent(list, value, index, isSelected,
                    hasFocus);
            ComponentType vaadinComponent = (ComponentType) value;
            setText(vaadinComponent.getLabel());
            setIcon(vaadinComponent.getIcon());
            return this;
        }

    }

}

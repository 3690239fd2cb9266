/*
 * Edits a margin property that is stored as an integer bit mask, using a checkbox paired with a
 * button that opens a per-side dialog. getComponent turns the property's integer into a MarginInfo
 * held in currentValue and shows it on the checkbox, and getValue turns currentValue back into its
 * bit mask. The checkbox switches all four sides on or off together, while the dialog sets each
 * side separately. Both paths replace currentValue before calling fireEditingDone, so a listener
 * reading getValue sees the new mask.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.intellij.openapi.ui.DialogWrapper;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.properties.DesignerProperty;
import com.vaadin.designer.intellij.properties.components.CheckboxWithBrowseButton;
import com.vaadin.designer.intellij.properties.components.MarginCheckBox;
import com.vaadin.designer.intellij.properties.components.ToggleButton;
import com.vaadin.designer.intellij.util.DesignerIconLoader;
import com.vaadin.shared.ui.MarginInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Property editor for {@code MarginInfo}.
 */
public class MarginPropertyEditor extends PropertyEditor {

    private static final Icon TOP_ICON = DesignerIconLoader.getPropertyIcon("margin_top");

    private static final Icon RIGHT_ICON = DesignerIconLoader.getPropertyIcon("margin_right");

    private static final Icon BOTTOM_ICON = DesignerIconLoader.getPropertyIcon("margin_bottom");

    private static final Icon LEFT_ICON = DesignerIconLoader.getPropertyIcon("margin_left");

    private final CheckboxWithBrowseButton<MarginCheckBox> editorField;

    /**
     * Margin being edited. It is first set in getComponent, so getValue relies on getComponent
     * having run at least once.
     */
    private MarginInfo currentValue;

    public MarginPropertyEditor() {
        final MarginCheckBox editCheckbox = new MarginCheckBox();
        editCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // getSelectedObjects is null only when the checkbox is unselected, so a checked
                // box gives margins on all four sides and an unchecked box gives none.
                currentValue = new MarginInfo(editCheckbox.getSelectedObjects() != null);
                fireEditingDone();
            }
        });
        editorField = new CheckboxWithBrowseButton<>(editCheckbox);
        editorField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes currentValue as it stands, so the dialog opens with its toggles matching
                // the last loaded or chosen margin.
                showEditDialog(editCheckbox, currentValue);
            }
        });
    }

    @Override
    public JComponent getComponent(DesignerProperty property) {
        // The property holds the margin as a bit mask, the same form getValue returns through
        // getBitMask.
        currentValue = new MarginInfo((Integer) property.getValue());
        editorField.getChildComponent().setMarginValue(currentValue);
        return editorField;
    }

    @Override
    public Object getValue() {
        return currentValue.getBitMask();
    }

    private void showEditDialog(JCheckBox checkBox, MarginInfo value) {
        EditValueDialog dialog = new EditValueDialog(checkBox, value);
        // showAndGet is true only when the dialog closes with OK. On cancel, currentValue is
        // unchanged and no editing-done event fires.
        if (dialog.showAndGet()) {
            currentValue = dialog.getValue();
            fireEditingDone();
        }
    }

    private static class EditValueDialog extends DialogWrapper {

        private MarginInfo value;

        EditValueDialog(@NotNull Component parent, MarginInfo value) {
            super(parent, false);
            // Must be assigned before init, because init builds the dialog content through
            // createCenterPanel, which reads value.
            this.value = value;
            setTitle(Messages.MARGIN_PROPERTY_EDITOR_TITLE);
            init();
        }

        @Nullable
        @Override
        protected JComponent createCenterPanel() {
            // Each side's toggle sits at the matching edge of a BorderLayout with 20 px horizontal
            // and 5 px vertical gaps, leaving the center empty.
            final JPanel panel = new JPanel(new BorderLayout(20, 5));

            final ToggleButton topButton = new ToggleButton(TOP_ICON, value.hasTop());
            final ToggleButton rightButton = new ToggleButton(RIGHT_ICON, value.hasRight());
            final ToggleButton bottomButton = new ToggleButton(BOTTOM_ICON, value.hasBottom());
            final ToggleButton leftButton = new ToggleButton(LEFT_ICON, value.hasLeft());

            ActionListener marginActionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Any click rebuilds value from all four toggles, so after OK getValue
                    // reflects their final state. If no toggle is clicked, it returns the
                    // MarginInfo passed to the constructor.
                    value = new MarginInfo(
                            topButton.isSelected(),
                            rightButton.isSelected(),
                            bottomButton.isSelected(),
                            leftButton.isSelected());
                }
            };
            topButton.addActionListener(marginActionListener);
            rightButton.addActionListener(marginActionListener);
            bottomButton.addActionListener(marginActionListener);
            leftButton.addActionListener(marginActionListener);

            panel.add(topButton, BorderLayout.NORTH);
            panel.add(rightButton, BorderLayout.EAST);
            panel.add(bottomButton, BorderLayout.SOUTH);
            panel.add(leftButton, BorderLayout.WEST);

            return panel;
        }

        public MarginInfo getValue() {
            return value;
        }
    }
}

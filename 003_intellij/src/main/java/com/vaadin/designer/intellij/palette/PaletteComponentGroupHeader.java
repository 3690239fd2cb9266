/*
 * A checkbox used as the collapsible header of one palette group, where selected means expanded.
 * Each toggle shows or hides the group's list and refresh label, skipping either one when it is
 * null. The tree's collapsed and expanded icons replace the check mark, and the text is the group
 * name in bold.
 */
package com.vaadin.designer.intellij.palette;

import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;

class PaletteComponentGroupHeader extends JCheckBox {

    PaletteComponentGroupHeader(ComponentGroup group,
            final Component componentList, final JLabel refreshLabel) {
        setText(group.getName());
        // Groups start expanded, matching their list and label, which are visible when added.
        setSelected(true);
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (componentList != null) {
                    componentList.setVisible(isSelected());
                }
                if (refreshLabel != null) {
                    refreshLabel.setVisible(isSelected());
                }
            }
        });
        setIcon(UIUtil.getTreeCollapsedIcon());
        setSelectedIcon(UIUtil.getTreeExpandedIcon());
        setFont(getFont().deriveFont(Font.BOLD));
        setFocusPainted(false);
        setMargin(new Insets(0, 3, 0, 3));
        setOpaque(true);
        // When the look and feel gives the checkbox a CompoundBorder, the preferred height is
        // reduced by 3 pixels.
        if (getBorder() instanceof CompoundBorder) {
            Dimension pref = getPreferredSize();
            pref.height -= 3;
            setPreferredSize(pref);
        }
    }

}

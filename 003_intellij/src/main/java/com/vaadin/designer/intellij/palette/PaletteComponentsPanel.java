/*
 * A scrollable palette that lists component groups one under another. Each group adds a header, an
 * optional list of its types and, for the "Project components" group, a link that starts a project
 * scan. The three widgets are kept per group, so filter and mode changes reach every list and a
 * group can be removed as a whole. The stored mode is applied to lists created later.
 */
package com.vaadin.designer.intellij.palette;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.panels.VerticalLayout;
import com.vaadin.designer.intellij.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.commons.lang3.tuple.Triple;
import org.jetbrains.annotations.Nullable;

class PaletteComponentsPanel extends JBScrollPane {

    private final JPanel panel;
    /**
     * Keyed by group in TreeMap key order, which can differ from the order groups were added to
     * the panel. The header is always present; the label and the list may be null.
     */
    private final TreeMap<ComponentGroup, Triple<PaletteComponentGroupHeader, JLabel, PaletteComponentGroup>> groupToComponents =
            new TreeMap<>();

    private final PalettePanel palettePanel;
    private PaletteMode paletteMode;

    PaletteComponentsPanel(PalettePanel palettePanel) {
        super(new JPanel(), JBScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.palettePanel = palettePanel;
        // The view is the JPanel passed to the scroll pane constructor, stacked vertically with no
        // gap.
        this.panel = (JPanel) getViewport().getView();
        panel.setLayout(new VerticalLayout(0));
    }

    void filter(@Nullable String filter) {
        for (Triple<PaletteComponentGroupHeader, JLabel, PaletteComponentGroup> componentTriple : groupToComponents
                .values()) {
            PaletteComponentGroup list = componentTriple.getRight();
            if (list != null) {
                list.filter(filter);
            }
        }
    }

    /**
     * A group with no classes gets only a header and, where it applies, the refresh label. Adding
     * an equal group again replaces its map entry but leaves the earlier widgets in the panel.
     */
    void addComponentGroup(final ComponentGroup group,
            TransferHandler componentTransferHandler,
            final PaletteComponentGroup.ActionListener actionListener) {
        PaletteComponentGroup list = null;
        if (!group.getClasses().isEmpty()) {
            list = createComponentsList(group, componentTransferHandler,
                    actionListener);
        }
        JBLabel refreshLabel = null;
        // The anchor markup gives the label link styling; the click itself is handled by the mouse
        // listener below.
        if ("Project components".equals(group.getName())) {
            refreshLabel = new JBLabel(
                    "<html><a href=\"\">" + Messages.SCANNING_ACTION_TITLE
                            + "</a></html>");
            refreshLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    palettePanel.getComponentsScanner().startScan();
                }
            });
            refreshLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            refreshLabel.setIcon(PalettePanel.REFRESH_ICON);
            refreshLabel.setOpaque(true);
            // Read before this group is put into the map, so the colour comes from a group added
            // earlier.
            refreshLabel.setBackground(getListBackground());
        }
        PaletteComponentGroupHeader groupHeader =
                new PaletteComponentGroupHeader(group, list, refreshLabel);
        panel.add(groupHeader);
        if (list != null) {
            panel.add(list);
        }
        if (refreshLabel != null) {
            panel.add(refreshLabel);
        }
        groupToComponents.put(group,
                new ImmutableTriple<PaletteComponentGroupHeader, JLabel, PaletteComponentGroup>(
                        groupHeader, refreshLabel, list));
    }

    /**
     * The list of the first map entry in key order supplies the reference background colour, so
     * that entry must have a list.
     */
    private Color getListBackground() {
        Triple<PaletteComponentGroupHeader, JLabel, PaletteComponentGroup> triple = groupToComponents
                .firstEntry().getValue();
        return triple.getRight().getBackground();
    }

    void removeGroup(ComponentGroup componentGroup) {
        Triple<PaletteComponentGroupHeader, JLabel, PaletteComponentGroup> existingComponents =
                groupToComponents.remove(componentGroup);
        // A group that is not in the map is ignored.
        if (existingComponents != null) {
            panel.remove(existingComponents.getLeft());
            JLabel refreshLabel = existingComponents.getMiddle();
            if (refreshLabel != null) {
                panel.remove(refreshLabel);
            }
            PaletteComponentGroup list = existingComponents.getRight();
            if (list != null) {
                panel.remove(list);
            }
        }
    }

    PaletteMode getPaletteMode() {
        return paletteMode;
    }

    void setPaletteMode(PaletteMode newMode) {
        for (Triple<PaletteComponentGroupHeader, JLabel, PaletteComponentGroup> componentTriple : groupToComponents
                .values()) {
            PaletteComponentGroup list = componentTriple.getRight();
            if (list != null) {
                list.setMode(newMode);
            }
        }
        // Stored so that lists created afterwards start in this mode. Until the first call the
        // field is null, and new lists then keep their default renderer, except the project group,
        // which always uses the list presentation.
        paletteMode = newMode;
        repaint();
    }

    private PaletteComponentGroup createComponentsList(ComponentGroup group,
            TransferHandler componentTransferHandler,
            PaletteComponentGroup.ActionListener actionListener) {
        final PaletteComponentGroup paletteComponentGroup =
                new PaletteComponentGroup(group, actionListener);
        paletteComponentGroup.setTransferHandler(componentTransferHandler);
        // A newly built list takes the panel's current mode, possibly null, as handled in setMode.
        paletteComponentGroup.setMode(getPaletteMode());
        return paletteComponentGroup;
    }
}

/*
 * Builds a dialog for editing a space-separated list of style names, whose result is the text of a
 * disabled field that getValue returns. The constructor lays out a GridBagLayout form, splits the
 * incoming value into the selected-styles list, and fills the available-styles list from the theme
 * chosen in the combo. Adding moves theme styles (or splits typed text) into the selected list,
 * and removing deletes entries from it. Every change ends in updateComponentStyles, which rebuilds
 * the joined string from the selected list. updateButtonStates reruns on each text or selection
 * change so Add and Remove track what can be acted on.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.editor.BuiltinTheme;
import com.vaadin.designer.intellij.editor.BuiltinThemesSupport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

class StylePropertyEditorDialog extends DialogWrapper {

    /**
     * Root panel handed to DialogWrapper by createCenterPanel; it is also the component the
     * current project is guessed from, so it must be assigned before any theme lookup.
     */
    private final JPanel container;

    /**
     * The first field is disabled and only mirrors the selected list joined by spaces; the second
     * takes free text that Add or Enter splits into styles.
     */
    private final JTextField fieldComponentStyles, fieldCustomStyle;

    /**
     * Ordered style strings that make up the value; its contents, joined by single spaces, are
     * what fieldComponentStyles shows.
     */
    private final DefaultListModel<String> selectedStylesModel;
    private final JList<String> listSelectedStyles;

    /**
     * Holds Style objects of the chosen theme; an entry leaves this model when it is moved to the
     * selected list and only comes back when the theme list is refilled.
     */
    private final JList<BuiltinTheme.Style> listAvailableStyles;
    private final JComboBox<BuiltinTheme> comboThemes;
    private final DefaultListModel<BuiltinTheme.Style> availableStylesModel;

    /**
     * Both start disabled and are switched only by updateButtonStates.
     */
    private final JButton btnAdd, btnRemove;

    /**
     * The grid has row 0 for the current value, row 1 for the theme combo and custom field, and
     * rows 2 to 4 for the two lists side by side with their labels and buttons.
     */
    StylePropertyEditorDialog(Component parent, String value) {
        super(parent, false);
        setTitle(Messages.STYLE_PROPERTY_EDITOR_TITLE);
        container = new JPanel(new GridBagLayout());
        GridBagConstraints constraints;
        JLabel lblComponentStyle = new JLabel(Messages.STYLE_PROPERTY_EDITOR_COMPONENT_STYLE);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        container.add(lblComponentStyle, constraints);

        fieldComponentStyles = new JTextField();
        fieldComponentStyles.setEnabled(false);
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the value field stretches to the
        // end of row 0 across the columns used below.
        constraints.gridwidth = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 5, 0 , 0);
        container.add(fieldComponentStyles, constraints);

        JLabel lblSelectTheme = new JLabel(Messages.STYLE_PROPERTY_EDITOR_SELECT_THEME);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(5, 0, 0 , 0);
        container.add(lblSelectTheme, constraints);

        // getCurrentProject guesses from container, which is why container is created first at the
        // top of the constructor.
        final BuiltinTheme[] themes = getThemes();
        comboThemes = new JComboBox<BuiltinTheme>(themes);
        BuiltinTheme defaultTheme = getDefaultTheme();
        // Without a theme named "valo" the combo keeps its default pick, which is the first theme,
        // or no selection when the array is empty.
        if(defaultTheme != null) {
            comboThemes.setSelectedItem(defaultTheme);
        }
        comboThemes.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                BuiltinTheme theme = (BuiltinTheme) value;
                // A null entry is drawn as an empty string, which covers the combo having no
                // selection.
                value = theme == null ? "" : theme.getName();
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        // Selecting another theme refills the available list, so styles moved out earlier reappear
        // there.
        comboThemes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateThemeStyles();
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(5, 5, 0 , 5);
        container.add(comboThemes, constraints);

        JLabel lblCustomStyle = new JLabel(Messages.STYLE_PROPERTY_EDITOR_ENTER_CUSTOM_STYLE);
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(5, 0, 0 , 0);
        container.add(lblCustomStyle, constraints);

        fieldCustomStyle = new JTextField("", 8);
        // All three document events recheck the buttons, so Add turns on as soon as the text is
        // non-blank and off when it is cleared.
        fieldCustomStyle.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateButtonStates();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateButtonStates();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateButtonStates();
            }
        });
        // Pressing Enter in the field adds the typed styles without going through the Add button.
        fieldCustomStyle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addCustomStyle();
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 3;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 2;
        constraints.insets = new Insets(5, 5, 0 , 0);
        container.add(fieldCustomStyle, constraints);

        JLabel lblAvailableStyles = new JLabel(Messages.STYLE_PROPERTY_EDITOR_AVAILABLE_STYLES);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(5, 0, 0 , 0);
        container.add(lblAvailableStyles, constraints);

        availableStylesModel = new DefaultListModel<BuiltinTheme.Style>();
        listAvailableStyles = new JList<BuiltinTheme.Style>(availableStylesModel);
        listAvailableStyles.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                BuiltinTheme.Style style = (BuiltinTheme.Style) value;
                // Cells show the style's name, while moving a style stores its constant in the
                // selected list.
                return super.getListCellRendererComponent(list, style.getName(), index, isSelected, cellHasFocus);
            }
        });
        listAvailableStyles.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        listAvailableStyles.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }
        });
        listAvailableStyles.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double click moves a style; locationToIndex gives -1 for an
                // empty list, which is skipped.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    int index = listAvailableStyles.locationToIndex(e.getPoint());
                    if(index != -1) {
                        addSelectedStyle(index);
                    }
                }
            }
        });
        JScrollPane scrollAvailableStyles = new JScrollPane(listAvailableStyles,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.insets = new Insets(5, 0, 5 , 5);
        container.add(scrollAvailableStyles, constraints);

        btnAdd = new JButton(Messages.STYLE_PROPERTY_EDITOR_ADD_STYLE);
        btnAdd.setEnabled(false);
        btnAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Typed text takes priority: with a non-blank custom field the list selection is
                // ignored until the field is emptied.
                addCustomOrSelectedStyle();
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(5, 0, 5 , 0);
        container.add(btnAdd, constraints);

        JLabel lblSelectedStyles = new JLabel(Messages.STYLE_PROPERTY_EDITOR_SELECTED_STYLES);
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(5, 0, 0 , 0);
        container.add(lblSelectedStyles, constraints);

        selectedStylesModel = new DefaultListModel<String>();
        listSelectedStyles = new JList<String>(selectedStylesModel);
        listSelectedStyles.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        listSelectedStyles.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }
        });

        JScrollPane scrollSelectedStyles = new JScrollPane(listSelectedStyles,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 3;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.insets = new Insets(5, 0, 5 , 0);
        container.add(scrollSelectedStyles, constraints);

        btnRemove = new JButton(Messages.STYLE_PROPERTY_EDITOR_REMOVE_STYLE);
        btnRemove.setEnabled(false);
        btnRemove.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeSelectedStyle();
            }
        });
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 4;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(5, 5, 5 , 5);
        container.add(btnRemove, constraints);

        container.setPreferredSize(new Dimension(500, 300));
        // The order matters: seed the selected list, load the theme styles, show the joined value,
        // and set the buttons before init(), which builds the dialog through createCenterPanel.
        addComponentStyles(value);
        updateThemeStyles();
        updateComponentStyles();
        updateButtonStates();
        init();
    }

    /**
     * Add needs either non-blank custom text or at least one highlighted available style; Remove
     * needs at least one highlighted selected style.
     */
    private void updateButtonStates() {
        final String customStyle = getCustomStyle();
        btnAdd.setEnabled(!customStyle.isEmpty() || !listAvailableStyles.getSelectionModel().isSelectionEmpty());
        btnRemove.setEnabled(!listSelectedStyles.getSelectionModel().isSelectionEmpty());
    }

    private void addCustomOrSelectedStyle() {
        final String customStyle = getCustomStyle();
        if(customStyle.length() > 0) {
            addCustomStyle();
        } else {
            addSelectedStyles();
        }
    }

    /**
     * Indices are walked from last to first so each removal leaves the lower indices valid. For
     * example, with [1, 3] selected, removing 3 first keeps 1 correct, whereas ascending order
     * would make 3 point at the old index 4. As a side effect, the styles are appended to the
     * selected list in reverse order.
     */
    private void addSelectedStyles() {
        int[] selectedIndices = listAvailableStyles.getSelectedIndices();
        for (int i = selectedIndices.length - 1 ; i >= 0 ; i--) {
            int index = selectedIndices[i];
            BuiltinTheme.Style style = availableStylesModel.getElementAt(index);
            availableStylesModel.removeElementAt(index);
            selectedStylesModel.addElement(style.getConstant());
        }
        updateComponentStyles();
    }

    /**
     * Single-style variant used by double click; the index comes from locationToIndex on the same
     * model.
     */
    private void addSelectedStyle(int index) {
        BuiltinTheme.Style style = availableStylesModel.getElementAt(index);
        availableStylesModel.removeElementAt(index);
        selectedStylesModel.addElement(style.getConstant());
        updateComponentStyles();
    }

    /**
     * Same descending walk as addSelectedStyles; removed strings are dropped and are not put back
     * into the available list.
     */
    private void removeSelectedStyle() {
        int[] selectedIndices = listSelectedStyles.getSelectedIndices();
        for (int i = selectedIndices.length - 1 ; i >= 0 ; i--) {
            int index = selectedIndices[i];
            selectedStylesModel.removeElementAt(index);
        }
        updateComponentStyles();
    }

    /**
     * Blank input is ignored. Clearing the field fires the document listener, which disables Add
     * again when nothing is highlighted in the available list.
     */
    private void addCustomStyle() {
        String customStyle = getCustomStyle();
        if(customStyle.length() == 0) {
            return;
        }
        fieldCustomStyle.setText("");
        // Typed text may hold several names: "a  b" becomes two entries, "a" and "b".
        addComponentStyles(customStyle);
        updateComponentStyles();
    }

    private void addComponentStyles(String componentStyles) {
        // A null value becomes "" so the split yields an empty array and nothing is added.
        componentStyles = Objects.toString(componentStyles, "");
        // StringUtils.split treats runs of spaces as one separator and yields no empty tokens;
        // only spaces split, so a tab stays inside a token. For example, " x  y " gives [x, y].
        // Duplicates are kept as separate entries.
        final String[] selectedStyles = StringUtils.split(componentStyles.trim(), ' ');
        for (String style : selectedStyles) {
            selectedStylesModel.addElement(style);
        }
    }

    private String getCustomStyle() {
        return fieldCustomStyle.getText().trim();
    }

    /**
     * The whole string is rebuilt each time rather than patched: ["x", "y"] gives "x y", and an
     * empty list gives "".
     */
    private void updateComponentStyles() {
        ArrayList<String> styles = new ArrayList<String>();
        for(int i = 0; i < selectedStylesModel.getSize(); i++) {
            String style = selectedStylesModel.getElementAt(i);
            styles.add(style);
        }
        fieldComponentStyles.setText(StringUtils.join(styles, ' '));
    }

    /**
     * With no theme selected the available list is left untouched.
     */
    private void updateThemeStyles() {
        BuiltinTheme selectedTheme = (BuiltinTheme) comboThemes.getSelectedItem();
        if (selectedTheme == null) {
            return;
        }
        availableStylesModel.clear();
        for (BuiltinTheme.Style style : selectedTheme.getStyles()) {
            availableStylesModel.addElement(style);
        }
        // Resetting the selection keeps Add from acting on entries that are no longer shown.
        listAvailableStyles.clearSelection();
    }

    /**
     * BuiltinThemesSupport is asked afresh on each call, and the array keeps the list's order.
     */
    private BuiltinTheme[] getThemes() {
        final List<BuiltinTheme> themes = BuiltinThemesSupport.getThemes(getCurrentProject());
        return themes.toArray(new BuiltinTheme[themes.size()]);
    }

    /**
     * Returns the first theme named "valo", or null when no theme has that name.
     */
    private BuiltinTheme getDefaultTheme() {
        for (BuiltinTheme theme : getThemes()) {
            if("valo".equals(theme.getName())) {
                return theme;
            }
        }
        return null;
    }

    private Project getCurrentProject() {
        // The project is resolved from the dialog's own panel.
        return ProjectUtil.guessCurrentProject(container);
    }

    /**
     * The committed value is the text of the disabled field, that is, the selected styles joined
     * by single spaces.
     */
    String getValue() {
        return fieldComponentStyles.getText();
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return fieldCustomStyle;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return container;
    }
}

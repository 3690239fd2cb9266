/*
 * Edits an icon property as plain text, with a browse button that opens a dialog holding a
 * free-text URL tab and a filterable tab of FontAwesome icons drawn in the FontAwesome font.
 * Picking a list entry writes that icon's design-form string into the URL area, and confirming the
 * dialog copies the area's text into the field and ends editing. The font comes from an installed
 * face named FontAwesome if there is one; otherwise it is read from a bundled resource and
 * registered.
 */
package com.vaadin.designer.intellij.properties.editor;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.ui.GuiUtils;
import com.intellij.util.ui.JBFont;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.properties.DesignerProperty;
import com.vaadin.designer.intellij.properties.components.FontIcon;
import com.vaadin.server.FontAwesome;
import com.vaadin.ui.declarative.converters.DesignResourceConverter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.Nullable;

/**
 * Icon Property editor.
 */
public class IconPropertyEditor extends AbstractTextFieldEditor {
    /**
     * This classpath resource is read only when no installed font has the FontAwesome face name.
     */
    private static final String FONTAWESOME_FONT_PATH = "/com/vaadin/designer/fonts/fontawesome-webfont.ttf";
    private static final String FONTAWESOME_FONT_NAME = "FontAwesome";
    private static final int FONTAWESOME_FONT_SIZE = 13;

    private static final Logger LOGGER = Logger.getLogger(IconPropertyEditor.class.getName());

    /**
     * Wraps the inherited textField, so the base class's text handling and this wrapper act on the
     * same field.
     */
    private final TextFieldWithBrowseButton bbTextField;

    public IconPropertyEditor() {
        this.bbTextField = new TextFieldWithBrowseButton(textField);
        bbTextField.getTextField().setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 0));
        bbTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showEditDialog();
            }
        });
    }

    @Override
    protected String toText(DesignerProperty property) {
        return Objects.toString(property.getValue(), EMPTY_VALUE);
    }

    @Override
    protected Object toValue(String text) {
        // Stored as text without conversion, already trimmed by getValue.
        return text;
    }

    @Override
    public JComponent getComponent(DesignerProperty property) {
        // The base call loads the text into textField; the wrapper with the browse button is
        // returned in its place.
        super.getComponent(property);
        return bbTextField;
    }

    private void showEditDialog() {
        // The dialog starts from the field's current text; only a confirmed dialog replaces that
        // text and ends editing, so cancelling changes nothing.
        EditValueDialog dialog = new EditValueDialog(bbTextField.getTextField(), bbTextField.getText());
        if (dialog.showAndGet()) {
            bbTextField.setText(dialog.getValue());
            fireEditingDone();
        }
    }

    /**
     * Builds FontAwesome glyph icons and caches them by glyph text; each dialog creates a new
     * instance, so the font lookup and the cache start fresh every time.
     */
    private static class VaadinIconRenderer {
        private final Map<String, Icon> icons = new HashMap<>();
        private final JLabel label = new JLabel();
        /**
         * Resolved once per renderer; null when the bundled font could not be read.
         */
        private final Font fontAwesomeFont = registerFont();

        private Icon getIcon(String text) {
            if (!icons.containsKey(text)) {
                icons.put(text, buildIcon(text, fontAwesomeFont));
            }
            return icons.get(text);
        }

        private Icon buildIcon(String text, Font inputfont) {
            final Font font = JBFont.create(inputfont);
            // Metrics are taken for the same JBFont that FontIcon paints with, so the icon size
            // and the drawing agree.
            final FontMetrics metrics = label.getFontMetrics(font);
            return new FontIcon(font, text, metrics);
        }

        private Font registerFont() {
            Font font = null;
            final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            // An installed face is used by name, which skips the resource read and the
            // registration.
            if (isFontLoaded(ge)) {
                font = new Font(FONTAWESOME_FONT_NAME, 0, FONTAWESOME_FONT_SIZE);
            } else {
                try (InputStream fontStream = IconPropertyEditor.class.getResourceAsStream(FONTAWESOME_FONT_PATH)) {
                    // Style 0 is Font.PLAIN and format 0 is Font.TRUETYPE_FONT; createFont returns
                    // a 1-point font, so deriveFont sets the size to 13.
                    font = Font.createFont(0, fontStream).deriveFont(0, FONTAWESOME_FONT_SIZE);
                    ge.registerFont(font);
                } catch (FontFormatException | IOException e) {
                    // On this failure only a warning is logged, and null is returned.
                    LOGGER.log(Level.WARNING, "FontAwesome font cannot be loaded", e);
                }
            }
            return font;
        }

        private boolean isFontLoaded(GraphicsEnvironment ge) {
            for (Font font : ge.getAllFonts()) {
                if (font.getFontName().equals(FONTAWESOME_FONT_NAME)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The URL area holds the result: hand-typed text and list picks both end up in it, and
     * getValue reads it.
     */
    private class EditValueDialog extends DialogWrapper {
        private static final int CHAR_WIDTH = 60;
        private static final int CHAR_HEIGHT = 4;

        private JTabbedPane pane;
        private JTextField fieldFilter;
        private JTextArea areaFontURL;
        private JList<FontAwesome> iconsList;
        private DefaultListModel<FontAwesome> iconsModel;

        EditValueDialog(Component parent, String value) {
            super(parent, false);
            this.setTitle(Messages.ICON_PROPERTY_EDITOR_TITLE);

            // A null value starts the area empty; the same text is matched further down to
            // preselect an icon.
            String selectedFontUrl = Objects.toString(value, EMPTY_VALUE);
            this.areaFontURL = new JTextArea(selectedFontUrl);
            // The width fits 60 characters in the area's font; the height is then multiplied by 4,
            // so 17 becomes 68.
            Dimension size = GuiUtils.getSizeByChars(CHAR_WIDTH, areaFontURL);
            size.height = size.height * CHAR_HEIGHT;
            this.areaFontURL.setPreferredSize(size);

            final VaadinIconRenderer vaadinIconRenderer = new VaadinIconRenderer();

            this.iconsModel = new DefaultListModel<>();
            this.iconsList = new JList<>(iconsModel);
            iconsList.setCellRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    FontAwesome fontIcon = (FontAwesome) value;
                    // Character.toChars yields one or two chars, so code points beyond the BMP
                    // also form a valid glyph string.
                    String iconValue = new String(Character.toChars(fontIcon.getCodepoint()));
                    // The enum name is passed as the cell value, so the label text is the name and
                    // the glyph is set as its icon.
                    JLabel label = (JLabel) super.getListCellRendererComponent(list, fontIcon.name(), index, isSelected, cellHasFocus);
                    label.setIcon(vaadinIconRenderer.getIcon(iconValue));
                    return label;
                }
            });
            this.iconsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Every selection change rewrites the URL area, and a change to no selection sets it
            // to empty text.
            this.iconsList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    FontAwesome fontIcon = iconsList.getSelectedValue();
                    areaFontURL.setText((fontIcon == null) ? EMPTY_VALUE : getFontIconUrl(fontIcon));
                }
            });

            this.iconsList.doLayout();
            JScrollPane iconsListPane = new JScrollPane(iconsList);

            final JLabel lblFilter = new JLabel(Messages.ICON_PROPERTY_EDITOR_FILTER);
            this.fieldFilter = new JTextField();
            // Each insert, removal or attribute change in the filter text rebuilds the list.
            fieldFilter.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    filter();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    filter();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    filter();
                }
            });

            // Build Filter panel
            final JPanel panelFilter = new JPanel(new BorderLayout());
            panelFilter.add(lblFilter, BorderLayout.WEST);
            panelFilter.add(fieldFilter, BorderLayout.CENTER);

            // Build Font Icons panel
            final JPanel panelFontIcons = new JPanel(new BorderLayout());
            panelFontIcons.add(iconsListPane, BorderLayout.CENTER);
            panelFontIcons.add(panelFilter, BorderLayout.SOUTH);

            // Build Pane
            this.pane = new JTabbedPane();
            pane.addTab(Messages.ICON_PROPERTY_EDITOR_ICON_URL, areaFontURL);
            pane.addTab(Messages.ICON_PROPERTY_EDITOR_FONT_ICONS, panelFontIcons);

            // DialogWrapper.init builds the content through createCenterPanel, so pane must be
            // assigned before this call.
            this.init();
            this.setTitle(Messages.PROPERTY_EDITOR_TITLE);

            // Populate Icons list
            FontAwesome selectedFontIcon = getFontIconByUrl(selectedFontUrl);
            // Preselects the icon whose URL equals the starting text; with no match nothing is
            // selected and the area keeps its text.
            populateIconsList(Arrays.asList(FontAwesome.values()), selectedFontIcon);
        }

        private List<FontAwesome> filterByPattern(String pattern) {
            FontAwesome[] icons = FontAwesome.values();
            // An empty pattern keeps every icon; otherwise the trimmed pattern is matched without
            // regard to case as a substring of each enum name, so "Arrow" keeps every name
            // containing ARROW.
            if (pattern.isEmpty()) {
                return Arrays.asList(icons);
            }
            pattern = pattern.trim().toLowerCase();
            final List<FontAwesome> result = new ArrayList<>(icons.length);
            for (FontAwesome fontIcon : icons) {
                if (fontIcon.name().toLowerCase().contains(pattern)) {
                    result.add(fontIcon);
                }
            }
            return result;
        }

        private String getFontIconUrl(FontAwesome fontIcon) {
            // Vaadin's declarative converter gives the icon's design-form string; a new converter
            // is created on each call.
            return new DesignResourceConverter()
                    .convertToPresentation(fontIcon, null, Locale.getDefault());
        }

        /**
         * A linear scan that converts every icon; returns null when nothing matches exactly, for
         * example a hand-typed image path.
         */
        private FontAwesome getFontIconByUrl(String url) {
            for (FontAwesome icon : FontAwesome.values()) {
                if (getFontIconUrl(icon).equals(url)) {
                    return icon;
                }
            }
            return null;
        }

        private void filter() {
            String pattern = Objects.toString(fieldFilter.getText(), EMPTY_VALUE);
            List<FontAwesome> icons = filterByPattern(pattern);
            FontAwesome selectedIcon = iconsList.getSelectedValue();
            populateIconsList(icons, selectedIcon);
        }

        private void populateIconsList(List<FontAwesome> icons, FontAwesome selectedIcon) {
            iconsModel.removeAllElements();
            for (FontAwesome fontIcon : icons) {
                iconsModel.addElement(fontIcon);
            }
            // Reselects and scrolls to the icon only if it is in the new list; a null icon or one
            // filtered out leaves nothing selected.
            iconsList.setSelectedValue(selectedIcon, true);
        }

        String getValue() {
            return areaFontURL.getText();
        }

        @Nullable
        @Override
        public JComponent getPreferredFocusedComponent() {
            return areaFontURL;
        }

        @Nullable
        @Override
        protected JComponent createCenterPanel() {
            return pane;
        }
    }
}

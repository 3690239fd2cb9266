/*
 * Lets the user build a space-separated list of style names from theme-provided constants and
 * free-typed names. initComponents splits the property's current value into the selected list and
 * fills the theme combo, whose selection drives the available list. Adding moves a constant into
 * the selected list as its theme value, and removing maps it back. adjustAvailableStyles keeps the
 * available list from offering a style that is already chosen. Every change rewrites the disabled
 * preview through updateStyle, and okPressed stores that joined string in the property. The
 * Traverse filter added in createDialogArea sits on the shared Display, so close must remove it.
 */
package com.vaadin.designer.eclipse.property.editor;

import com.vaadin.designer.eclipse.Theme;
import com.vaadin.designer.eclipse.ThemesSupport;
import com.vaadin.designer.eclipse.VisualDesignerPlugin;
import com.vaadin.designer.eclipse.util.Consumer;
import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.i18n.Messages;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.internal.core.model.property.Property;
import org.eclipse.wb.internal.core.utils.ui.dialogs.ResizableDialog;

/**
 * Helper dialog to edit style-names property.
 */
public final class StylePropertyDialog extends ResizableDialog {

    /**
     * Receives theme classes on any thread, keeps them, and schedules itself with asyncExec so
     * that run updates the combo on the UI thread. The stored field holds only the most recent
     * collection.
     */
    private final class BuiltInThemesConsumer implements
            Consumer<Collection<String>>, Runnable {

        private Collection<String> myThemeClasses;

        @Override
        public void accept(Collection<String> themes) {
            myThemeClasses = themes;
            getShell().getDisplay().asyncExec(this);
        }

        @Override
        public void run() {
            setBuiltInThemeClasses(myThemeClasses);
        }

    }

    private static final Logger LOGGER = Logger
            .getLogger(StylePropertyDialog.class.getName());

    private Button myAdd;

    private List myAvailable;

    /**
     * Shared by both buttons. After each action it re-checks the state of the button that was
     * clicked, because the action changes that button's source list.
     */
    private final SelectionListener myClickListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
            if (event.widget == myAdd) {
                addSelectedStyles();
                updateAddButton();
            } else if (event.widget == myRemove) {
                removeSelectedStyles();
                updateRemoveButton();
            }
        }
    };

    private Text myCustomStyle;

    private final Property myProperty;

    private Button myRemove;

    /**
     * One listener for the three selection sources. A theme change rebuilds the available list; a
     * list selection only enables or disables its button.
     */
    private final Listener mySelectionListener = new Listener() {
        @Override
        public void handleEvent(Event event) {
            if (event.widget == myAvailable) {
                updateAddButton();
            } else if (event.widget == myStyles) {
                updateRemoveButton();
            } else if (event.widget == myThemes) {
                updateAvailableStyles();
            }
        }
    };

    private Text myStyle;

    private List myStyles;

    private Combo myThemes;

    /**
     * Registered on the Display. When Return is pressed in a non-empty custom-style field, setting
     * doit to false cancels the traversal, so the dialog's default button does not fire. The key
     * event still reaches TextListener, which adds the name.
     */
    private final Listener myTraverseListener = new Listener() {
        @Override
        public void handleEvent(Event event) {
            if (SWT.TRAVERSE_RETURN == event.detail
                    && myCustomStyle.isFocusControl()
                    && !myCustomStyle.getText().trim().isEmpty()) {
                event.doit = false;
            }
        }
    };

    public StylePropertyDialog(Shell parentShell, Property property)
            throws Exception {
        super(parentShell, VisualDesignerPlugin.getInstance());
        myProperty = property;
    }

    @Override
    public boolean close() {
        getShell().getDisplay().removeFilter(SWT.Traverse, myTraverseListener);
        return super.close();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.Style_property_editor_title);
    }

    /**
     * The filter must be installed before any widget exists and is removed again in close. The
     * grid has 4 columns: the preview spans 3 after its label, the theme and custom-style rows
     * take 1 cell each, and each list group and the button beneath it take 2.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        addFilter();

        Composite area = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) area.getLayout();
        layout.numColumns = 4;

        Label resultStyle = new Label(area, SWT.NONE);
        resultStyle.setText(Messages.Style_property_editor_style_name);
        myStyle = new Text(area, SWT.BORDER);
        // Disabled because it only previews the string that okPressed will store; edits go through
        // the lists.
        myStyle.setEnabled(false);
        myStyle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3,
                1));

        Label themes = new Label(area, SWT.NONE);
        themes.setText(Messages.Style_property_editor_themes);
        myThemes = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
        myThemes
                .setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        myThemes.addListener(SWT.Selection, mySelectionListener);

        Label customStyleLbl = new Label(area, SWT.NONE);
        customStyleLbl.setText(Messages.Style_property_editor_custom_style);
        myCustomStyle = new Text(area, SWT.BORDER);
        myCustomStyle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
                false, 1, 1));
        TextListener listener = new TextListener();
        myCustomStyle.addKeyListener(listener);
        myCustomStyle.addModifyListener(listener);

        Group availableGroup = new Group(area, SWT.NONE);
        availableGroup
                .setText(Messages.Style_property_editor_available_styles);
        GridLayout innerLayout = new GridLayout(1, true);
        availableGroup.setLayout(innerLayout);

        myAvailable = new List(availableGroup, SWT.V_SCROLL | SWT.H_SCROLL
                | SWT.MULTI);
        myAvailable.addListener(SWT.Selection, mySelectionListener);
        myAvailable
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        GridData availableHints = new GridData(SWT.FILL, SWT.FILL, true, true,
                2, 1);
        availableHints.heightHint = 200;
        availableHints.widthHint = 250;
        availableGroup.setLayoutData(availableHints);

        Group stylesGroup = new Group(area, SWT.NONE);
        stylesGroup
                .setText(Messages.Style_property_editor_selected_styles);
        innerLayout = new GridLayout(1, true);
        stylesGroup.setLayout(innerLayout);

        myStyles = new List(stylesGroup, SWT.V_SCROLL | SWT.H_SCROLL
                | SWT.MULTI);
        myStyles
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        myStyles.addListener(SWT.Selection, mySelectionListener);

        GridData stylesHints = new GridData(SWT.FILL, SWT.FILL, true, true, 2,
                1);
        stylesHints.widthHint = 250;
        stylesGroup.setLayoutData(stylesHints);

        myAdd = new Button(area, SWT.PUSH);
        myAdd.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, false,
                2, 1));
        myAdd.setText(Messages.Style_property_editor_add);
        myAdd.setFont(JFaceResources.getDialogFont());
        myAdd.addSelectionListener(myClickListener);
        myAdd.setEnabled(false);

        myRemove = new Button(area, SWT.PUSH);
        myRemove.setText(Messages.Style_property_editor_remove);
        myRemove.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true,
                false, 2, 1));
        myRemove.setFont(JFaceResources.getDialogFont());
        myRemove.addSelectionListener(myClickListener);
        myRemove.setEnabled(false);

        // Runs last, because it fills widgets that were created above.
        initComponents();

        return area;
    }

    /**
     * The property is written before the dialog closes. If setValue throws, an error is shown and
     * the dialog stays open with its contents intact.
     */
    @Override
    protected void okPressed() {
        try {
            myProperty.setValue(getStylesString());
            super.okPressed();
        } catch (Exception e) {
            VisualDesignerPluginUtil.displayError(e.getLocalizedMessage(), e,
                    getShell());
        }
    }

    /**
     * Blank or whitespace-only input adds nothing but still refreshes the preview. A typed name
     * that matches a theme value also removes the matching constant from the available list.
     */
    private void addCustomStyleName() {
        String style = myCustomStyle.getText().trim();
        if (!style.isEmpty()) {
            myStyles.add(style);
            myCustomStyle.setText(""); //$NON-NLS-1$
            // Adjust available styles
            adjustAvailableStyles(style);
        }
        updateStyle();
    }

    private void addFilter() {
        getShell().getDisplay().addFilter(SWT.Traverse, myTraverseListener);
    }

    /**
     * When the available list has a selection, the Add button adds those items and ignores any
     * typed text. Only when nothing is selected does it take the custom field.
     */
    private void addSelectedStyles() {
        String[] selection = myAvailable.getSelection();
        if (selection.length > 0) {
            addStyles(selection);
        } else {
            addCustomStyleName();
        }
    }

    /**
     * Each selected constant is turned into its value for the current theme. Only constants that
     * have a value move out of the available list. Without theme support nothing is added, but the
     * preview is still refreshed.
     */
    private void addStyles(String... styles) {
        ThemesSupport support = getThemeSupport();
        if (support != null) {
            for (String style : styles) {
                String value = support.getStyleValue(getSelectedTheme(),
                        style);
                if (value != null) {
                    myAvailable.remove(style);
                    myStyles.add(value);
                }
            }
        }
        updateStyle();
    }

    /**
     * Turns style values back into theme constants and hides them, so a chosen style is not
     * offered twice. Values with no constant, such as free-typed names, are skipped.
     */
    private void adjustAvailableStyles(String... styles) {
        ThemesSupport support = getThemeSupport();
        if ((support != null) && (myThemes.getSelectionIndex() >= 0)) {
            for (String style : styles) {
                String constant = support.getStyleConstant(getSelectedTheme(),
                        style);
                if (constant != null) {
                    myAvailable.remove(constant);
                }
            }
        }
    }

    /**
     * Reads the combo item at the selection index, so it needs a theme to be selected.
     */
    private String getSelectedTheme() {
        return myThemes.getItem(myThemes.getSelectionIndex());
    }

    /**
     * Joins the items with single spaces and drops the trailing one. For ["a", "b"] the builder
     * holds "a b " and "a b" is returned. An empty list gives "".
     */
    private String getStylesString() {
        StringBuilder builder = new StringBuilder();
        for (String style : myStyles.getItems()) {
            builder.append(style);
            builder.append(' ');
        }
        if (builder.length() > 0) {
            return builder.substring(0, builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Adapts the property to its project, then the project to its theme support. The result may be
     * null, and callers check for that.
     */
    private ThemesSupport getThemeSupport() {
        IProject project = myProperty.getAdapter(IProject.class);
        return project.getAdapter(ThemesSupport.class);
    }

    private Theme getEditorTheme() {
        return myProperty.getAdapter(Theme.class);
    }

    /**
     * A null value becomes "", which yields no tokens. StringTokenizer splits on runs of
     * whitespace, so "a  b" gives two entries. The preview first shows the raw value, and
     * updateStyle normalizes it on the next change. If reading the value fails, the error is
     * logged and the themes are still loaded.
     */
    private void initComponents() {
        try {
            String style = Objects.toString(myProperty.getValue(), ""); //$NON-NLS-1$
            myStyle.setText(style);
            StringTokenizer tokenizer = new StringTokenizer(style);
            while (tokenizer.hasMoreTokens()) {
                String next = tokenizer.nextToken();
                if (!next.trim().isEmpty()) {
                    myStyles.add(next.trim());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, null, e);
        }

        ThemesSupport support = getThemeSupport();
        if (support != null) {
            Collection<String> themeClasses = support
                    .getBuiltInStyleClasses();
            setBuiltInThemeClasses(themeClasses);
        }
    }

    private void removeSelectedStyles() {
        ThemesSupport support = getThemeSupport();
        for (String style : myStyles.getSelection()) {
            myStyles.remove(style);
            if ((support != null) && (myThemes.getSelectionIndex() >= 0)) {
                String constant = support.getStyleConstant(
                        getSelectedTheme(), style);
                if (constant != null) {
                    myAvailable.add(constant);
                }
            }
        }
        updateStyle();
    }

    /**
     * The combo gets the classes sorted. It preselects the built-in theme that matches the editor
     * theme's name, or the first entry if none matches. An empty collection clears the combo and
     * leaves the available list unchanged.
     */
    private void setBuiltInThemeClasses(Collection<String> themeClasses) {
        String[] classes = themeClasses.toArray(new String[themeClasses
                .size()]);
        Arrays.sort(classes);
        myThemes.setItems(classes);
        if (classes.length > 0) {
            String buildInTheme = getThemeSupport().getBuildInTheme(
                    getEditorTheme().getName());
            int index = ArrayUtils.indexOf(classes, buildInTheme);
            myThemes.select(index == -1 ? 0 : index);
            updateAvailableStyles();
        }
    }

    /**
     * setEnabled is called only when the state actually changes, because this runs on every text
     * modification.
     */
    private void updateAddButton() {
        boolean hasSelection = myAvailable.getSelectionCount() != 0;

        boolean hasCutomStyle = !myCustomStyle.getText().trim().isEmpty();

        boolean enabled = hasSelection || hasCutomStyle;
        if (myAdd.isEnabled() != enabled) {
            myAdd.setEnabled(enabled);
        }
    }

    /**
     * Replaces the available list with all constants of the selected theme, then removes those
     * already chosen. The order matters: adjusting first would be undone by setItems.
     */
    private void updateAvailableStyles() {
        ThemesSupport support = getThemeSupport();
        if ((support != null) && (myThemes.getSelectionIndex() >= 0)) {
            Collection<String> constants = support
                    .getStyleConstants(getSelectedTheme());
            myAvailable.setItems(constants.toArray(new String[constants
                    .size()]));
            adjustAvailableStyles(myStyles.getItems());
        }
    }

    private void updateRemoveButton() {
        myRemove.setEnabled(myStyles.getSelectionCount() != 0);
    }

    private void updateStyle() {
        myStyle.setText(getStylesString());
    }

    /**
     * Pressing Enter in the custom field adds the typed name, and every edit re-evaluates the Add
     * button.
     */
    private final class TextListener extends KeyAdapter implements
            ModifyListener {

        public TextListener() {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                addCustomStyleName();
            }
        }

        @Override
        public void modifyText(ModifyEvent e) {
            updateAddButton();
        }

    }

}

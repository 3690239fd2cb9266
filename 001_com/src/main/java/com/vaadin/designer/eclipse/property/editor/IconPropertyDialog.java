/*
 * Lets the user set an icon value on one of two tabs: as free-text URL, or by picking from a
 * filterable list of font icon names. initUI fills the URL tab from the current property value at
 * once. The icon list stays empty until the font tab is first shown; then the names are loaded and
 * cached. okPressed commits from whichever tab is visible: the typed URL, or the font icon URL
 * built from the first selected name.
 */
package com.vaadin.designer.eclipse.property.editor;

import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.i18n.Messages;
import com.vaadin.designer.model.VaadinComponentProperties;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.internal.core.model.property.Property;

/**
 *         A dialog to show all Font icons and external URL
 */
public class IconPropertyDialog extends CustomPropertyDialog {

    private static final Logger LOG = Logger.getLogger(IconPropertyDialog.class.
            getName());

    private Text myExtrenalUrl;

    private List myFontIcons;

    /**
     * Lazily filled cache of every font icon name; the filter always searches this full list, not
     * the subset currently shown.
     */
    private java.util.List<String> myIcons;

    public IconPropertyDialog( Shell shell, Property property ) {
        super(shell, property);
    }

    @Override
    protected void configureShell( Shell newShell ) {
        super.configureShell(newShell);
        newShell.setText(Messages.Icon_property_editor_title);
    }

    @Override
    protected Control initUI( Composite parent ) {
        TabFolder tabFolder = new TabFolder(parent, SWT.NONE);

        // External URL
        TabItem textTab = new TabItem(tabFolder, SWT.NONE);
        textTab.setText(Messages.Icon_property_editor_extrenal_url_title);

        myExtrenalUrl = new Text(tabFolder, SWT.BORDER);
        textTab.setControl(myExtrenalUrl);

        // Populate with text data
        myExtrenalUrl.setText(getPropertyValue());

        TabItem fontTab = new TabItem(tabFolder, SWT.NONE);

        fontTab.setText(Messages.Icon_property_editor_font_item_title);

        Composite iconContent = new Composite(tabFolder, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.numColumns = 2;

        iconContent.setLayout(layout);

        fontTab.setControl(iconContent);

        // Runs on every tab switch, but loads the list only when the font tab is showing and the
        // list has no items yet.
        tabFolder.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected( SelectionEvent e ) {
                if (myFontIcons.isVisible()) {
                    String[] items = myFontIcons.getItems();
                    if (items == null || items.length == 0) {
                        initIcons();
                    }
                }
            }
        });

        Control fontsControl = createIconsList(iconContent);
        GridData listHint = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        listHint.heightHint = 200;
        fontsControl.setLayoutData(listHint);

        Label label = new Label(iconContent, SWT.NONE);
        label.setText(Messages.Icon_property_editor_font_filter);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1,
                1));

        final Text filter = new Text(iconContent, SWT.BORDER);
        filter.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false, 1,
                1));

        filter.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText( ModifyEvent e ) {
                // Matching is a case-insensitive substring test in the current locale after
                // trimming. A filter of " Ar " keeps any name containing "ar" in any case, and an
                // empty filter keeps every name.
                final String text = filter.getText().trim().toLowerCase(
                        VisualDesignerPluginUtil.getCurrentLocale());
                java.util.List<String> allIcons = getIconNames();
                java.util.List<String> filtered = new ArrayList<String>(
                        allIcons.size());
                for (String name : allIcons) {
                    if (name.toLowerCase(VisualDesignerPluginUtil
                            .getCurrentLocale()).contains(text)) {
                        filtered.add(name);
                    }
                }
                // Replacing the items also re-selects the current property value if it is among
                // the filtered names.
                setIconNames(filtered);
            }
        });

        return tabFolder;
    }

    @Override
    protected final void okPressed() {
        // Commit the value
        try {
            // Only the visible tab is committed. If the font tab shows with nothing selected, the
            // property keeps its value, but the dialog still closes.
            if (myExtrenalUrl.isVisible()) {
                getProperty().setValue(myExtrenalUrl.getText());
            } else if (myFontIcons.isVisible()) {
                String[] selection = myFontIcons.getSelection();
                // The list allows several selections, but only the first selected name is turned
                // into a URL and stored.
                if (selection.length != 0) {
                    getProperty().setValue(
                            VaadinComponentProperties.getFontIconUrl(selection[0]));
                }
            }
            // Reached only when the commit did not throw; otherwise the error is shown and the
            // dialog stays open.
            super.okPressed();
        } catch (Exception e) {
            VisualDesignerPluginUtil.displayError(e.getLocalizedMessage(), e,
                    getShell());
        }
    }

    private Control createIconsList( Composite parent ) {
        Group iconsGroup = new Group(parent, SWT.NONE);
        iconsGroup.setText(Messages.Icon_property_editor_font_border_title);
        iconsGroup.setLayout(new GridLayout(1, true));

        myFontIcons = new List(iconsGroup, SWT.MULTI | SWT.H_SCROLL
                | SWT.V_SCROLL);
        myFontIcons
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
                        1));
        return iconsGroup;
    }

    private java.util.List<String> getIconNames() {
        if (myIcons == null) {
            // Fetched once per dialog; later calls, including one per filter keystroke, reuse the
            // same list.
            myIcons = VaadinComponentProperties.getFontIcons();
        }
        return myIcons;
    }

    private String getPropertyValue() {
        try {
            Object value = getProperty().getValue();
            // Returns "" for a null value or a failed read, so callers can display and compare it
            // without null checks.
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            LOG.log(Level.SEVERE, null, e);
        }
        return "";
    }

    private void initIcons() {
        setIconNames(getIconNames());
    }

    private void setIconNames( java.util.List<String> icons ) {
        myFontIcons.setItems(icons.toArray(new String[icons.size()]));
        String value = getPropertyValue();
        int i = 0;
        // Scans the new items for the one whose font icon URL equals the property value. i tracks
        // its position, so a match on the third name selects index 2 and scrolls it into view.
        for (String iconName : icons) {
            if (VaadinComponentProperties.getFontIconUrl(iconName).equals(
                    value)) {
                myFontIcons.select(i);
                myFontIcons.showSelection();
                break;
            }
            i++;
        }
    }

}

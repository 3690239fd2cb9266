/*
 * Shows the CSS from the style elements in a template's HTML head, read-only, and lets the user
 * choose one of the project's themes to receive those styles. createControl must run before
 * setPageInput or applyStylesToTheme, because it creates the text area, checkbox and combo they
 * use. setPageInput fills the text area and theme list. The combo's listener then keeps
 * selectedTheme in step with the user's choice. The wizard reads the result through getStyles,
 * getTheme and applyStylesToTheme.
 */
package com.vaadin.designer.eclipse.wizards;

import com.vaadin.designer.eclipse.util.VisualDesignerPluginUtil;
import com.vaadin.designer.i18n.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Design wizard page showing the styles found in a template and letting the
 * user pick a project theme to insert them into.
 */
public class TemplateWithThemePage extends WizardPage {

    /**
     * Holds the project's theme names. It is refilled on each setPageInput call and is enabled
     * only while the checkbox is ticked.
     */
    private Combo themes;
    private StyledText text;
    /**
     * Null when the project has no themes. Otherwise it starts as the first theme and then follows
     * the combo selection.
     */
    private String selectedTheme;

    /**
     * Starts ticked, so styles are inserted by default.
     */
    private Button addStylesToTheme;

    protected TemplateWithThemePage(IWorkbench workbench,
            IStructuredSelection selection) {
        super(Messages.TemplateWithThemePage_page_name);
        setTitle(Messages.NewDesignWizard_title);
        setDescription(Messages.NewDesignWizard_description);

        WizardUtils.setVaadinIcon(this);
    }

    /**
     * True only when a theme exists and the checkbox is ticked. A project without themes gives
     * false even if the box is ticked.
     */
    public boolean applyStylesToTheme() {
        return (selectedTheme != null && addStylesToTheme.getSelection());
    }

    @Override
    public void createControl(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout(1, true);
        container.setLayout(layout);

        // Lets the message label and the CSS text area grab the spare space in the single column.
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);

        Label message = new Label(container, SWT.WRAP);
        message.setText(Messages.TemplateWithThemePage_template_with_theme);
        message.setLayoutData(gridData);

        text = new StyledText(container, SWT.V_SCROLL | SWT.MULTI
                | SWT.BORDER | SWT.WRAP);
        // Read-only, so getStyles returns exactly what setPageInput extracted.
        text.setEditable(false);
        text.setLayoutData(gridData);

        addStylesToTheme = new Button(container, SWT.CHECK);
        addStylesToTheme.setSelection(true);
        addStylesToTheme
                .setText(Messages.TemplateWithThemePage_automatically_insert_styles);

        addStylesToTheme.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Unticking only disables the combo. selectedTheme keeps its value, and
                // applyStylesToTheme still reports false through the checkbox.
                themes.setEnabled(addStylesToTheme.getSelection());
            }
        });

        themes = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
        themes.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectedTheme = themes
                        .getItem(themes.getSelectionIndex());
            }
        });

    }

    public String getStyles() {
        return text.getText();
    }

    public String getTheme() {
        return selectedTheme;
    }

    /**
     * Parses the stream as UTF-8 with an empty base URI, so relative URLs in the markup stay
     * unresolved.
     */
    public void setPageInput(InputStream htmlInputStream, IProject project)
            throws IOException {

        Document document = Jsoup.parse(htmlInputStream,
                StandardCharsets.UTF_8.name(), "");

        if (document.head() != null) {
            // Only style elements inside the head are collected. Styles placed in the body are
            // ignored.
            Elements select = document.head().getElementsByTag("style");
            if (!select.isEmpty()) {
                StringBuilder style = new StringBuilder();

                for (int i = 0; i < select.size(); i++) {
                    Element element = select.get(i);
                    // html() gives the inner CSS of each style element. Two blocks holding a{} and
                    // b{} become a{}\nb{}\n, and trim then drops the final newline.
                    style.append(element.html());
                    style.append("\n");
                }

                // When the head has no style elements this is skipped, and the text area keeps
                // whatever it held before.
                text.setText(style.toString().trim());
            }
        }

        List<String> themesInProject = VisualDesignerPluginUtil
                .getThemesInProject(project);
        selectedTheme = themesInProject.isEmpty() ? null
                : themesInProject.get(0);
        // Clearing first keeps repeated calls from adding the same themes twice.
        themes.removeAll();
        for (String theme : VisualDesignerPluginUtil
                .getThemesInProject(project)) {
            themes.add(theme);
        }

        // Shows the first theme, matching the default given to selectedTheme. A programmatic
        // select does not fire the selection listener, so the field is set separately.
        themes.select(0);

        themes.pack();

    }
}

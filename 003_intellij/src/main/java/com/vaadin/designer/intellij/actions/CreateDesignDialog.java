package com.vaadin.designer.intellij.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.psi.PsiDirectory;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBList;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.util.DesignUtil;
import com.vaadin.designer.services.DesignDetector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.Nullable;

/**
 * Asks for the new design's name, its folder, the companion class's source root and package, and
 * the template; OK is enabled only while they are valid.
 */
public class CreateDesignDialog extends DialogWrapper implements DesignParameters {

    /**
     * One Java identifier: a start character followed by part characters, as
     * Character.isJavaIdentifierStart and isJavaIdentifierPart define them.
     */
    private static final Pattern JAVA_IDENTIFIER = Pattern.compile("[\\p{javaJavaIdentifierStart}][\\p{javaJavaIdentifierPart}]*");

    private final JTextField designName = new JTextField(30);
    private final TextFieldWithBrowseButton designLocation = new TextFieldWithBrowseButton();
    private final TextFieldWithBrowseButton javaLocation = new TextFieldWithBrowseButton();
    private final JTextField javaPackage = new JTextField(30);
    private final JBList<DesignTemplateFile> templates = new JBList<>();
    private final JLabel errorLabel = new JLabel(" ");

    public CreateDesignDialog(Project project, PsiDirectory directory, Module module) {
        super(project);
        setTitle(Messages.NEW_VAADIN_DESIGN_TITLE);

        String selection = directory.getVirtualFile().getPath();
        // The Java location comes first because the design location is derived from it. The
        // package is then derived from the selection and both paths.
        String javaPath = DesignUtil.getInitialJavaFileLocation(selection, module);
        String designPath = DesignUtil.getInitialDesignFileLocation(javaPath, module);
        javaLocation.setText(javaPath);
        designLocation.setText(designPath);
        javaPackage.setText(DesignUtil.getInitialJavaPackage(project, selection, designPath, javaPath));

        List<DesignTemplateFile> templateFiles = DesignTemplateFile.getTemplates();
        templates.setListData(templateFiles.toArray(new DesignTemplateFile[0]));
        templates.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The first template is preselected, so getTemplate is null only when the list is empty.
        templates.setSelectedIndex(0);

        addFolderChooser(designLocation);
        addFolderChooser(javaLocation);
        // One listener serves every text field, so each edit revalidates the whole input.
        DocumentListener validator = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                validateInput();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                validateInput();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateInput();
            }
        };
        designName.getDocument().addDocumentListener(validator);
        designLocation.getTextField().getDocument().addDocumentListener(validator);
        javaLocation.getTextField().getDocument().addDocumentListener(validator);
        javaPackage.getDocument().addDocumentListener(validator);
        templates.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                validateInput();
            }
        });
        errorLabel.setForeground(JBColor.RED);

        // init() builds the center panel before validateInput sets the error text and the OK
        // state.
        init();
        // Runs once at start, so OK begins disabled while the name is still empty.
        validateInput();
    }

    private void addFolderChooser(final TextFieldWithBrowseButton field) {
        field.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser opens at the field's current text.
                JFileChooser chooser = new JFileChooser(field.getText());
                chooser.setDialogTitle(Messages.SELECT_FOLDER_TITLE);
                chooser.setApproveButtonToolTipText(Messages.SELECT_FOLDER_DESCRIPTION);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(field) == JFileChooser.APPROVE_OPTION) {
                    field.setText(chooser.getSelectedFile().getPath());
                }
            }
        });
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        addRow(panel, 0, Messages.NEW_VAADIN_DESIGN_DESIGN_NAME, designName);
        addRow(panel, 1, Messages.NEW_VAADIN_DESIGN_DESIGN_LOCATION, designLocation);
        addRow(panel, 2, Messages.NEW_VAADIN_DESIGN_JAVA_LOCATION, javaLocation);
        addRow(panel, 3, Messages.NEW_VAADIN_DESIGN_JAVA_PACKAGE, javaPackage);
        addRow(panel, 4, Messages.NEW_VAADIN_DESIGN_TEMPLATE, new JScrollPane(templates));
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.LINE_START;
        // The error row spans both columns below the fields.
        c.insets = new Insets(6, 3, 3, 3);
        panel.add(errorLabel, c);
        return panel;
    }

    private static void addRow(JPanel panel, int row, String label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets(3, 3, 3, 3);
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        // Only the field column grows with the dialog's width.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(field, c);
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
        return designName;
    }

    private void validateInput() {
        String error = getError();
        // A space rather than an empty text keeps the label's height, so the rows do not shift.
        errorLabel.setText(error == null ? " " : error);
        setOKActionEnabled(error == null);
    }

    /**
     * The first thing wrong with the input, or null.
     */
    private String getError() {
        // The checks run in order, and only the first failure is reported.
        String name = getDesignName();
        if (name.isEmpty()) {
            return Messages.NEW_VAADIN_DESIGN_ERROR_NAME_REQUIRED;
        }
        if (!JAVA_IDENTIFIER.matcher(name).matches()) {
            return Messages.NEW_VAADIN_DESIGN_ERROR_NAME_FORMAT;
        }
        if (!new File(getDesignLocation()).isDirectory()) {
            return Messages.NEW_VAADIN_DESIGN_ERROR_DESIGN_LOCATION;
        }
        if (!new File(getJavaLocation()).isDirectory()) {
            return Messages.NEW_VAADIN_DESIGN_ERROR_JAVA_LOCATION;
        }
        String packageName = getJavaPackage();
        // An empty package and DesignUtil.DEFAULT_PACKAGE both mean the default package, which is
        // not split into parts.
        boolean defaultPackage = packageName.isEmpty() || DesignUtil.DEFAULT_PACKAGE.equals(packageName);
        if (!defaultPackage) {
            // The limit -1 keeps empty parts, so "com.example." or "a..b" yields an empty part
            // that fails the identifier check.
            for (String part : packageName.split("\\.", -1)) {
                if (!JAVA_IDENTIFIER.matcher(part).matches()) {
                    return Messages.NEW_VAADIN_DESIGN_ERROR_PACKAGE_NAME_FORMAT;
                }
            }
        }
        // For example, "com.example" becomes com/example on Unix. Both files go under that path in
        // their own roots.
        String packagePath = defaultPackage ? "" : packageName.replace('.', File.separatorChar);
        // Both files must be new, e.g. MyView.html under the design location and MyView.java under
        // the Java location.
        File designFile = new File(new File(getDesignLocation(), packagePath), name + ".html");
        if (designFile.exists()) {
            return Messages.designWizardErrorFileExists(designFile.getName());
        }
        File javaFile = new File(new File(getJavaLocation(), packagePath), name + ".java");
        if (javaFile.exists()) {
            return Messages.designWizardErrorFileExists(javaFile.getName());
        }
        DesignTemplateFile template = getTemplate();
        if (template == null || !template.exists()) {
            return Messages.NEW_VAADIN_DESIGN_TEMPLATE_FILE_NOT_FOUND;
        }
        try {
            // The template is read and checked again on every validation, which means on every
            // keystroke.
            if (!DesignDetector.isDesign(new ByteArrayInputStream(template.getText().getBytes(StandardCharsets.UTF_8)),
                    StandardCharsets.UTF_8)) {
                return Messages.NEW_VAADIN_DESIGN_TEMPLATE_INVALID;
            }
        } catch (IOException e) {
            // A template that cannot be read is reported as not found.
            return Messages.NEW_VAADIN_DESIGN_TEMPLATE_FILE_NOT_FOUND;
        }
        return null;
    }

    @Override
    public String getDesignName() {
        // All values are trimmed, so surrounding spaces never reach the checks or the created
        // files.
        return designName.getText().trim();
    }

    @Override
    public String getDesignLocation() {
        return designLocation.getText().trim();
    }

    @Override
    public String getJavaLocation() {
        return javaLocation.getText().trim();
    }

    @Override
    public String getJavaPackage() {
        return javaPackage.getText().trim();
    }

    @Override
    public DesignTemplateFile getTemplate() {
        return templates.getSelectedValue();
    }
}

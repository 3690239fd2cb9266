/*
 * Creates a new Vaadin design from a template chosen in a dialog, and merges the template's styles
 * into the project's theme. actionPerformed first checks that the project's Vaadin version is
 * compatible, then shows the dialog through showCreateDesignDialog and showDialog. After the user
 * confirms, create runs inside a write command and does four things in order: it writes the Java
 * companion file if the license allows saving, creates the HTML design file, updates designs.scss
 * and styles.scss in the first user theme, and queues opening the design. update shows the action
 * only when the context has a module.
 */
package com.vaadin.designer.intellij.actions;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.editor.IntelliJProjectThemes;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.settings.ProjectSettingsComponent;
import com.vaadin.designer.intellij.util.CachedThemeFileUtil;
import com.vaadin.designer.intellij.util.DesignUtil;
import com.vaadin.designer.intellij.util.DesignerIconLoader;
import com.vaadin.designer.intellij.util.DesignerPluginUtil;
import com.vaadin.designer.intellij.util.PsiUtil;
import com.vaadin.designer.model.vaadin.DesignStyles;
import com.vaadin.designer.services.DesignCompatibilityValidator;
import com.vaadin.designer.services.ServiceFactory;
import com.vaadin.designer.services.VaadinVersion;
import com.vaadin.designer.services.license.LicenseValidationService;
import com.vaadin.designer.services.viewport.CompanionFileProperties;
import com.vaadin.designer.services.viewport.EditorProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import javax.swing.Icon;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateDesignAction extends AnAction {

    private static final Logger LOGGER = Logger
            .getInstance(CreateDesignAction.class.getName());

    private static final Icon ICON = DesignerIconLoader.getIcon("icon-designer");

    /**
     * Used as the name of the write command that wraps all file creation in showDialog.
     */
    private static final String CMD_NAME = "CreateVaadinDesign";

    /**
     * Replaces CRLF before lone CR; in the other order "\r\n" would become "\n\n". For example,
     * "a\r\nb\rc" becomes "a\nb\nc".
     */
    private static String replaceCarriageReturn(String templateText) {
        return templateText.replace("\r\n", "\n").replace("\r", "\n");
    }

    /**
     * The license state gates only the Java companion file in create; the design file and theme
     * styles are written either way.
     */
    private static boolean isSavingAllowed() {
        LicenseValidationService service = (LicenseValidationService) ServiceFactory
                .getSharedService(LicenseValidationService.class);
        return service.getState().isSavingAllowed();
    }

    /**
     * A null project counts as incompatible, so actionPerformed shows the warning dialog with a
     * null project instead of opening the create dialog.
     */
    private static boolean isCompatibleProject(Project project) {
        if(project == null) {
            return false;
        }

        VaadinVersion projectVaadinVersion = DesignerPluginUtil.getVaadinFrameworkVersion(project);
        return DesignCompatibilityValidator.validateProjectVersion(
                projectVaadinVersion) == DesignCompatibilityValidator.Status.COMPATIBLE;
    }

    /**
     * The description depends on whether Designer 2 is installed, and it is wrapped in html tags
     * so the dialog renders any markup in the message text.
     */
    private static void showIncompatProjectWarning(Project project) {
        com.intellij.openapi.ui.Messages.showWarningDialog(project, "<html>" + (DesignerPluginUtil.isDesigner2Installed()
                        ? Messages.NEW_VAADIN_DESIGN_INCOMPATIBLE_PROJECT_DESCRIPTION_DESIGNER2_INSTALLED
                        : Messages.NEW_VAADIN_DESIGN_INCOMPATIBLE_PROJECT_DESCRIPTION)
                + "</html>", Messages.NEW_VAADIN_INCOMPATIBLE_PROJECT_SHORT_DESCRIPTION);
    }

    /**
     * Returns the first name in the collection's iteration order, or null when there are no user
     * themes; applyStylesToTheme treats null as having no theme.
     */
    private static String getFirstUserTheme(IntelliJProjectThemes themes) {
        Collection<String> userThemes = themes.getUserThemes();
        return userThemes.isEmpty() ? null : userThemes.iterator().next();
    }

    /**
     * Renames a legacy style-section header to the current one. For example, templateName
     * "my_template.html" gives the old fingerprint "// Styles imported from my template". If that
     * header is found ending its line, it becomes "// Styles imported from my_template.html",
     * matching the name that updateDesignsScss passes next to DesignStyles.replaceTempateStyles.
     */
    private static String replaceOldTemplateFingerprint(String contents, String templateName) {
        String templateCommentPrefix = "// Styles imported from ";
        String oldTemplateName = StringUtils.removeEnd(templateName, ".html").replace('_', ' ');
        String oldFingerprint = templateCommentPrefix + oldTemplateName;
        int i = contents.indexOf(oldFingerprint);
        // Only a header that ends its line is the legacy one; a longer name starting with it, such
        // as the current "my_template.html" header or another template's header, is skipped.
        while (i != -1 && !DesignStyles.endsLine(contents, i + oldFingerprint.length())) {
            // Searching from i + 1 moves past a rejected match, so the loop cannot stop on the
            // same position twice.
            i = contents.indexOf(oldFingerprint, i + 1);
        }
        if (i == -1) {
            return contents;
        } else {
            String newFingerprint = templateCommentPrefix + templateName;
            // Only the old header's characters are replaced; the rest of the file, including the
            // line ending, stays as it was.
            return StringUtils.overlay(contents, newFingerprint, i, i + oldFingerprint.length());
        }
    }

    /**
     * Passes the base name "designs" together with SCSSFileType, whose default extension is
     * "scss". If the theme folder has no PSI directory, the error is logged and no file is
     * created.
     */
    private static void createDesignsScssFile(Project project, VirtualFile themeFolder, String contents) {
        PsiDirectory psiFolder = PsiManager.getInstance(project).findDirectory(themeFolder);
        if (psiFolder != null) {
            PsiUtil.createFile(psiFolder, FilenameUtils.getBaseName("designs.scss"), SCSSFileType.instance, contents);
        } else {
            LOGGER.error("Failed to create designs.scss with styles from the template.");
        }
    }

    /**
     * Both this method and setFileContents use UTF-8, so text read and written back keeps the same
     * encoding.
     */
    private static String getFileContents(VirtualFile file) throws IOException {
        return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }

    private static void setFileContents(VirtualFile file, String contents) throws IOException {
        file.setBinaryContent(contents.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();

        if (isCompatibleProject(project)) {
            showCreateDesignDialog(e, project);
        } else {
            showIncompatProjectWarning(project);
        }
    }

    private void showCreateDesignDialog(AnActionEvent e, Project project) {
        PsiDirectory suggestedDirectoryForFiles = getSuggestedDirectory(e,
                project);
        Module module = e.getData(LangDataKeys.MODULE);
        showDialog(project, suggestedDirectoryForFiles, module);
    }

    /**
     * Prefers the first directory selected in the IDE view and falls back to the project base
     * directory. If neither resolves, it throws an AssertionError rather than passing null to the
     * dialog.
     */
    private PsiDirectory getSuggestedDirectory(AnActionEvent e,
            Project project) {
        PsiDirectory directory = null;
        IdeView view = e.getData(LangDataKeys.IDE_VIEW);
        if (view != null) {
            PsiDirectory[] dirs = view.getDirectories();
            if (dirs.length > 0) {
                directory = dirs[0];
            }
        }
        if (directory == null && project != null) {
            directory = PsiManager.getInstance(project)
                    .findDirectory(project.getBaseDir());
        }
        if (directory == null) {
            throw new AssertionError(
                    "getSuggestedDirectory must not return null directory");
        }
        return directory;
    }

    /**
     * show() blocks until the dialog closes, and only the OK exit code creates anything. The
     * dialog itself is passed to create as the DesignParameters. All file changes run inside a
     * WriteCommandAction, so they have write access and form one command named CMD_NAME.
     */
    private void showDialog(final Project project,
            final PsiDirectory suggestedDirectoryForFiles, final Module module) {
        final CreateDesignDialog dialog = new CreateDesignDialog(project,
                suggestedDirectoryForFiles, module);

        // Show the dialog (blocking)
        dialog.show();
        if (dialog.getExitCode() == CreateDesignDialog.OK_EXIT_CODE) {
            new WriteCommandAction(project, CMD_NAME) {
                @Override
                protected void run(@NotNull Result result) throws Throwable {
                    create(project, module, dialog);
                }
            }.execute();
        }
    }

    /**
     * Hiding the action when there is no module matters because create needs the module to find
     * themes and the Java source root.
     */
    @Override
    public void update(AnActionEvent e) {
        super.update(e);

        e.getPresentation().setIcon(ICON);
        e.getPresentation().setVisible(e.getData(LangDataKeys.MODULE) != null);
    }

    /**
     * The companion properties are built first because the template copies their source root and
     * getters flag. The design file is created before the styles are applied, and the editor open
     * is queued last.
     */
    private void create(Project project, Module module,
            DesignParameters parameters) throws IOException {
        IntelliJProjectThemes themes = VaadinDesignWebEditor
                .getAvailableThemes(project, module);

        CompanionFileProperties companionFileProperties = EditorProperties
                .create();
        companionFileProperties
                .setGenerateGetters(ProjectSettingsComponent.getProjectSettings(project).isGenerateGetters());
        companionFileProperties.setJavaSourcesRoot(DesignUtil
                .getJavaSourceRoot(module, parameters.getJavaLocation()));
        // When saving is not allowed, no companion file is written, but the template still records
        // the source root and getters setting.
        if (isSavingAllowed()) {
            DesignUtil.createJavaCompanionFile(project, parameters,
                    companionFileProperties);
        }

        String templateText = replaceCarriageReturn(
                parameters.getTemplate().getText());
        com.vaadin.designer.model.vaadin.DesignTemplate template = com.vaadin.designer.model.vaadin.DesignTemplate
                .from(templateText);
        template.setTheme(themes.getDefaultTheme());
        template.setVaadinVersion(DesignerPluginUtil.getPluginVaadinVersion());
        template.setJavaSourceRoot(companionFileProperties.getJavaSourcesRoot());
        template.setGenerateGetters(companionFileProperties.isGenerateGetters());

        final VirtualFile designFile = createDesign(project, parameters, template);
        applyStylesToTheme(project, parameters, template, themes);
        openDesignInEditor(project, designFile);
    }

    /**
     * Places the design in the folder for the Java package under the chosen design location,
     * creating that folder if needed.
     */
    private VirtualFile createDesign(Project project, DesignParameters parameters,
            com.vaadin.designer.model.vaadin.DesignTemplate template)
            throws IOException {
        PsiDirectory directory = findOrCreateFolder(project,
                parameters.getDesignLocation(), parameters.getJavaPackage());

        PsiFile psiFile = PsiUtil.createFile(directory,
                parameters.getDesignName(), StdFileTypes.HTML,
                template.getDesign());

        final VirtualFile designFile = psiFile.getVirtualFile();
        return designFile;
    }

    /**
     * Queues the open on the event dispatch thread instead of opening the editor inside the
     * running write command.
     */
    private void openDesignInEditor(final Project project, final VirtualFile designFile) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                FileEditorManager.getInstance(project).openFile(designFile, true);
            }
        });
    }

    /**
     * Throws a RuntimeException naming the package when the base path does not resolve to an
     * existing directory. Only the package folder below it is created on demand.
     */
    private PsiDirectory findOrCreateFolder(Project project,
            String basePath, String javaPackage) {
        PsiDirectory psiDirectory = PsiUtil.getDirectory(project,
                basePath);

        if (psiDirectory == null) {
            throw new RuntimeException(
                    "Selected folder should exist: " + javaPackage);
        }
        return PsiUtil.findOrCreateFolder(psiDirectory, javaPackage);
    }

    /**
     * Does nothing when the template has no styles. With no user theme, it logs an error and skips
     * the styles. Otherwise it updates designs.scss before styles.scss and then invalidates the
     * project's cached theme file.
     */
    private void applyStylesToTheme(Project project, DesignParameters parameters,
                                    com.vaadin.designer.model.vaadin.DesignTemplate template,
                                    IntelliJProjectThemes themes) {
        String styles = template.getStyles();
        if (styles.isEmpty()) {
            return;
        }

        String themeName = getFirstUserTheme(themes);
        // Handles two cases as one: no user theme at all, or a theme name without a resolvable
        // folder.
        VirtualFile themePath = themeName == null ? null : themes.getUserThemePath(themeName);
        if (themePath == null) {
            LOGGER.error("No user theme in project, could not add template styles to theme");
            return;
        }

        String templateName = parameters.getTemplate().getFileName();
        updateDesignsScss(project, styles, themePath, templateName);
        updateStylesScss(styles, themeName, themePath);

        CachedThemeFileUtil.invalidateThemeFile(project);
    }

    /**
     * A missing designs.scss is created holding only this template's styles. An existing file
     * first has its legacy header renamed, and then its template section is replaced. An
     * IllegalStateException from DesignStyles is logged as a warning and the file is left
     * unwritten.
     */
    private void updateDesignsScss(@NotNull Project project, @NotNull String styles, @NotNull VirtualFile themeFolder,
                                   @NotNull String templateName) {

        String stylesContent = DesignStyles.createTemplateStylesContent(templateName, styles);

        VirtualFile designsFile = themeFolder.findChild("designs.scss");
        if (designsFile == null) {
            createDesignsScssFile(project, themeFolder, stylesContent);
        } else {
            try {
                String contents = getFileContents(designsFile);
                contents = replaceOldTemplateFingerprint(contents, templateName);
                String newContents = DesignStyles.replaceTempateStyles(templateName, contents, stylesContent);
                setFileContents(designsFile, newContents);
            } catch (IllegalStateException e) {
                LOGGER.warn(e.getMessage(), e);
            } catch (IOException e) {
                LOGGER.error("Failed to access contents of designs.scss", e);
            }
        }
    }

    /**
     * A theme without styles.scss is skipped silently. Otherwise
     * DesignStyles.includeTemplateStyles computes the new contents from the current text, the
     * theme name and the styles.
     */
    private void updateStylesScss(String styles, String themeName, VirtualFile themeFolder) {
        VirtualFile stylesScss = themeFolder.findChild("styles.scss");
        if (stylesScss == null) {
            return;
        }

        try {
            String currentContents = getFileContents(stylesScss);
            String contents = DesignStyles.includeTemplateStyles(currentContents, themeName, styles);
            setFileContents(stylesScss, contents);
        } catch (IllegalStateException e) {
            LOGGER.warn(e.getMessage(), e);
        } catch (IOException e) {
            LOGGER.error("Failed to access contents of styles.scss", e);
        }
    }

    /**
     * A minimal file type used only to create designs.scss: it is text rather than binary,
     * writable, has no icon, and has a fixed UTF-8 charset.
     */
    private static class SCSSFileType implements FileType {
        public static final SCSSFileType instance = new SCSSFileType();

        @Override
        public String getName() {
            return "SCSS/SASS stylesheet";
        }

        @Override
        public String getDescription() {
            return getName();
        }

        @Override
        public String getDefaultExtension() {
            return "scss";
        }

        @Nullable
        @Override
        public Icon getIcon() {
            return null;
        }

        @Override
        public boolean isBinary() {
            return false;
        }

        @Override
        public boolean isReadOnly() {
            return false;
        }

        @Nullable
        @Override
        public String getCharset(@NotNull VirtualFile file, @NotNull byte[] content) {
            // Returns UTF-8 regardless of the file's bytes, which matches how getFileContents and
            // setFileContents encode the text.
            return StandardCharsets.UTF_8.name();
        }
    }

}

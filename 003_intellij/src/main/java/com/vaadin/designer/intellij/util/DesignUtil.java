/*
 * Works out where the Java companion class of a design file lives inside an IntelliJ module, and
 * generates or rewrites that class. The module's source and resource roots are gathered into
 * sorted maps keyed by their path below the content entry, and default locations are chosen from
 * these, preferring Maven folders. A companion's package comes from the design file's path below a
 * module source folder, or else from a depth-first search of the Java source directories.
 * writeCompanionFileContent edits the class inside a write command with undo recording turned off,
 * and turns recording back on later on the event thread. Other helpers find the designer editor
 * that is currently selected.
 */
package com.vaadin.designer.intellij.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.command.undo.UndoConstants;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPackage;
import com.vaadin.designer.intellij.actions.DesignParameters;
import com.vaadin.designer.intellij.companion.ExportedComponent;
import com.vaadin.designer.intellij.companion.JavaCompanionClass;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.model.DesignComponent;
import com.vaadin.designer.model.DesignComponentVisitor;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.model.DesignModelReadOperation;
import com.vaadin.designer.model.extension.ModelUtil;
import com.vaadin.designer.services.viewport.CompanionFileProperties;
import com.vaadin.designer.ui.info.properties.Properties;
import com.vaadin.ui.CustomComponent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.java.JavaResourceRootType;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public class DesignUtil {

    /**
     * Returned in place of a package name whenever the class belongs in the default package;
     * callers compare against this constant rather than an empty string.
     */
    public static final String DEFAULT_PACKAGE = "<default>";
    private static final String VAADIN_UI_PACKAGE = "com.vaadin.ui";
    /**
     * These are lookup keys into the maps built by getContentEntriesPath, which are keyed by path
     * relative to the content entry, such as "/src/main/java".
     */
    private static final String RESOURCE_FOLDER = "/resources";
    private static final String SOURCE_FOLDER = "/src";
    private static final String MAVEN_SOURCE_FOLDER = SOURCE_FOLDER + "/main/java";
    private static final String MAVEN_RESOURCE_FOLDER = SOURCE_FOLDER + "/main/resources";

    private DesignUtil() {}

    /**
     * Returns the absolute path of the first source folder, in sorted relative-path order, that
     * contains the user's selection. Example: selection /p/src/main/java/com/acme with folder
     * "/src/main/java" -> "/p/src/main/java" gives "/p/src/main/java". When no folder contains the
     * selection, the Maven-first fallback is used, with the selection itself as the last resort.
     */
    public static String getInitialJavaFileLocation(String selectionFullPath, Module module) {
        TreeMap<String, String> sourceFolders = getContentEntriesPath(JavaSourceRootType.SOURCE, module);

        String javaFileLocation = null;
        // Try to find a match with currently selected folder by the user.
        for (Map.Entry<String, String> pathInfo : sourceFolders.entrySet()) {
            String fullPath = pathInfo.getValue();
            // With strict set to false, a selection that is exactly the source folder also
            // matches.
            if (FileUtil.isAncestor(fullPath, selectionFullPath, false)) {
                javaFileLocation = fullPath;
                break;
            }
        }

        return javaFileLocation != null ? javaFileLocation : getInitialJavaFileLocation(sourceFolders, selectionFullPath);
    }

    /**
     * Fallback order: "/src/main/java", then "/src", then the lexicographically smallest relative
     * key, and finally the given default when the module has no source folders.
     */
    private static String getInitialJavaFileLocation(TreeMap<String, String> sourceFolders,
                                                     String defaultJavaFileLocation) {
        // By default use maven default folders.
        String javaFileLocation = sourceFolders.get(MAVEN_SOURCE_FOLDER);
        if (javaFileLocation == null) {
            javaFileLocation = sourceFolders.get(SOURCE_FOLDER);
        }
        // If not maven folders are found, try to use the first one.
        if (javaFileLocation == null && !sourceFolders.isEmpty()) {
            javaFileLocation = sourceFolders.firstEntry().getValue();
        }
        return javaFileLocation != null ?
                javaFileLocation : defaultJavaFileLocation;
    }

    /**
     * Relativizes the absolute root against the module base directory and normalizes it to '/'
     * separators, so the stored value does not depend on the platform. Example: base /p and root
     * /p/src/main/java give "src/main/java"; getBaseJavaFileLocation performs the inverse step.
     */
    public static String getJavaSourceRoot(Module module, String fullJavaSourceRootPath) {
        Path basePath = Paths.get(getModuleFullPath(module));
        Path absolutePath = Paths.get(fullJavaSourceRootPath);
        String sourceRootPath = basePath.relativize(absolutePath).toString();
        return sourceRootPath.replace(File.separatorChar, '/');
    }

    /**
     * Succeeds only if the design file lies under a source folder of some content entry. The Java
     * root is then chosen by the same fallback rules and returned relative to the module. Throws
     * IllegalStateException when no source folder contains the design file.
     */
    public static String getJavaSourceRoot(Module module, VirtualFile designFile) {
        String designPath = denormalizePath(designFile);
        for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {

            SourceFolder sourceFolder = getDesignContentRoot(entry, designPath);
            if (sourceFolder != null) {
                String sourceFolderPath = normalizeFileUrlPrefix(sourceFolder.getUrl());
                Path basePath = Paths.get(sourceFolderPath);
                // The path of the folder holding the design file serves only as fallback
                // when the module has no Java source folder.
                String initialJavaFileLocation = getInitialJavaFileLocation(
                        getContentEntriesPath(JavaSourceRootType.SOURCE, module), basePath.toString());
                return getJavaSourceRoot(module, initialJavaFileLocation);
            }
        }
        throw new IllegalStateException("Impossible to restore java source root");
    }

    /**
     * The class name is the design file name without its extension. The superclass is the root
     * component's simple name, or CustomComponent when the model has no root. Named components of
     * the tree are exported only when a root exists.
     */
    public static PsiFile replaceCompanionFileContent(Project project,
                                                      VirtualFile designFile,
                                                      DesignModel designModel,
                                                      CompanionFileProperties companionFileProperties) {

        Module module = ModuleUtilCore.findModuleForFile(designFile, project);

        CompanionFileLocation companionLocation = getCompanionFileLocation(
                module,
                designFile,
                companionFileProperties.getJavaSourcesRoot()
        );

        String packageLocation = companionLocation.getPackageLocation();
        String baseJavaFileLocation = companionLocation.getBaseJavaFileLocation();

        DesignModel.DesignComponentId rootId = ModelUtil.getRoot(designModel);
        // Only the simple name is kept here; writeCompanionFileContent joins it to com.vaadin.ui
        // to form the superclass name.
        String baseClassName = rootId != null ? ModelUtil.getComponentSimpleName(rootId) : CustomComponent.class.getSimpleName();

        return writeCompanionFileContent(
                project,
                baseJavaFileLocation,
                packageLocation,
                designFile.getNameWithoutExtension(),
                baseClassName,
                rootId,
                companionFileProperties
        );
    }

    /**
     * Chooses a resource folder for new design files in this order: "/src/main/resources",
     * "/resources", any key ending in "/resources", the smallest key, and finally the Java
     * location.
     */
    public static String getInitialDesignFileLocation(String javaFileLocation, Module module) {
        TreeMap<String, String> resourceFolders = getContentEntriesPath(JavaResourceRootType.RESOURCE, module);
        String designLocation = resourceFolders.get(MAVEN_RESOURCE_FOLDER);
        // In case no standard Maven folder found. try to search for folders ending with /resources.
        if (designLocation == null) {
            designLocation = resourceFolders.get(RESOURCE_FOLDER);
        }
        if (designLocation == null) {
            // The loop has no break, so among several keys ending in "/resources" the
            // lexicographically last one wins.
            for (Map.Entry<String, String> entry : resourceFolders.entrySet()) {
                if (entry.getKey().endsWith(RESOURCE_FOLDER)) {
                    designLocation = entry.getValue();
                }
            }
        }
        if (designLocation == null && !resourceFolders.isEmpty()) {
            designLocation = resourceFolders.firstEntry().getValue();
        }
        return designLocation != null ? designLocation : javaFileLocation;
    }

    /**
     * A root counts as valid when the module base directory joined with the root exists on disk.
     * An empty root makes getCompanionFileLocation throw IllegalArgumentException instead of
     * returning false.
     */
    public static boolean isJavaRootValid(Module module, VirtualFile designFile, String javaSourceRoot) {
        CompanionFileLocation companionFileLocation = getCompanionFileLocation(module, designFile, javaSourceRoot);
        Path javaFilePath = Paths.get(companionFileLocation.getBaseJavaFileLocation());
        return Files.exists(javaFilePath);
    }

    /**
     * Tries four sources in turn: the selection mapped from the resource tree into the Java tree,
     * the first package reached by descending from the Java root, the selection's own path below
     * the Java root, and the default package. Example: selection /p/res/com/acme, resources
     * /p/res, Java /p/java gives /p/java/com/acme, and so "com.acme" when that directory is a
     * package.
     */
    public static String getInitialJavaPackage(Project project, String selectionFullPath, String designFileLocation, String javaFilePath) {
        // Default package check
        if (PsiUtil.getDirectory(project, javaFilePath) == null) {
            return DesignUtil.DEFAULT_PACKAGE;
        }
        String absJavaPath = swapResourceToJavaPath(selectionFullPath, designFileLocation, javaFilePath);
        PsiDirectory psiDir = PsiUtil.getDirectory(project, absJavaPath);
        // Check for package in java file path.
        if (psiDir != null) {
            PsiPackage psiPackage = JavaDirectoryService.getInstance().getPackage(psiDir);
            if (psiPackage != null && FileUtil.isAncestor(javaFilePath, absJavaPath, false)) {
                return javaPkgFromAbsPath(absJavaPath, javaFilePath);
            }
        }
        String javaPackage = null;
        // Find available package.
        if (!selectionFullPath.contains(javaFilePath) || Objects.equals(selectionFullPath, javaFilePath)) {
            javaPackage = getFirstAvailablePackage(project, javaFilePath);
        }
        // Derive the package from the selected folder below the java source root
        if (javaPackage == null && !Objects.equals(selectionFullPath, javaFilePath) &&
                FileUtil.isAncestor(javaFilePath, selectionFullPath, false)) {
            javaPackage = javaPkgFromAbsPath(selectionFullPath, javaFilePath);
        }
        // Give up, assign to default package
        if (javaPackage == null) {
            javaPackage = DesignUtil.DEFAULT_PACKAGE;
        }
        return javaPackage;
    }

    /**
     * Plain string-prefix replacement; a path that does not start with the resource path is
     * returned unchanged.
     */
    private static String swapResourceToJavaPath(String designFilePath, String resourcePath, String javaSourcePath) {
        if (designFilePath.startsWith(resourcePath)) {
            return javaSourcePath + designFilePath.substring(resourcePath.length());
        }
        return designFilePath;
    }

    /**
     * The + 1 skips the separator after the root. Example: "/p/src/com/acme" with root "/p/src"
     * gives "com.acme". The path must be the root or lie strictly below it.
     */
    private static String javaPkgFromAbsPath(String path, String javaSourcePath) {
        return path.equals(javaSourcePath) ? DesignUtil.DEFAULT_PACKAGE :
                path.substring(javaSourcePath.length() + 1).replace(File.separatorChar, '.');
    }

    /**
     * Builds the absolute Java base directory from the module-relative root. The package is taken
     * from the first content entry whose source folder contains the design file; otherwise it is
     * guessed from the Java source tree. Throws when neither approach yields a location.
     */
    static CompanionFileLocation getCompanionFileLocation(Module module, VirtualFile designFile, String javaSourceRoot) {

        if (StringUtils.isEmpty(javaSourceRoot)) {
            throw new IllegalArgumentException(
                    "Java source root is empty -> not possible to restore companion file location"
            );
        }

        String baseJavaFileLocation = getBaseJavaFileLocation(javaSourceRoot, module);

        String designPath = denormalizePath(designFile);
        for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {

            CompanionFileLocation companionFileLocation = getCompanionFileUsingContentEntry(
                    baseJavaFileLocation,
                    designPath,
                    entry
            );
            if (companionFileLocation != null) return companionFileLocation;
        }

        CompanionFileLocation companionFileLocation = guessCompanionFileLocation(module, baseJavaFileLocation, designPath);
        if (companionFileLocation != null) {
            return companionFileLocation;
        }

        throw new IllegalStateException("Impossible to retrieve java companion file location");
    }

    private static CompanionFileLocation guessCompanionFileLocation(Module module, String baseJavaFileLocation, String designPath) {
        PsiDirectory baseJavaDirectory = PsiUtil.getDirectory(module.getProject(), normalizeFileUrlPrefix(baseJavaFileLocation));
        // Cuts off the file name. The design path must contain a platform separator, because
        // lastIndexOf returning -1 would make substring throw.
        String designPathWithoutFileName = designPath.substring(0, designPath.lastIndexOf(File.separatorChar));
        return guessCompanionFileUsingJavaSource(baseJavaDirectory, baseJavaFileLocation, designPathWithoutFileName);
    }

    @Nullable
    private static CompanionFileLocation getCompanionFileUsingContentEntry(String baseJavaFileLocation, String designPath, ContentEntry entry) {
        // The package is the design file's directory below that source folder. The Java base
        // directory does not affect which package is chosen.
        SourceFolder sourceFolder = getDesignContentRoot(entry, designPath);
        if (sourceFolder != null) {
            String designRelativePath = getDesignRelativePath(sourceFolder, designPath);
            String packageLocation = getPackageLocation(designRelativePath);
            return new CompanionFileLocation(packageLocation, baseJavaFileLocation);
        }
        return null;
    }

    /**
     * Depth-first: subdirectories are tried before the current directory, so the deepest matching
     * package wins. Example: relative path "com/acme" and design directory /p/res/com/acme match
     * by suffix and give "com.acme". For the base directory itself the relative path is "", which
     * every string ends with, so reaching the root yields the empty package.
     */
    private static CompanionFileLocation guessCompanionFileUsingJavaSource(
            PsiDirectory searchingDirectory, String baseJavaFileLocation, String designPathWithoutFileName) {

        for (PsiDirectory subDirectory : searchingDirectory.getSubdirectories()) {
            CompanionFileLocation companionFileLocation = guessCompanionFileUsingJavaSource(
                    subDirectory,
                    baseJavaFileLocation,
                    designPathWithoutFileName
            );
            if (companionFileLocation != null) {
                return companionFileLocation;
            }
        }

        String relativePath = relativizePath(
                denormalizePath(searchingDirectory.getVirtualFile()),
                baseJavaFileLocation
        );

        if (designPathWithoutFileName.endsWith(relativePath)) {
            String packageName = relativePath.replace(File.separatorChar, '.');
            return new CompanionFileLocation(packageName, baseJavaFileLocation);
        } else if (designPathWithoutFileName.contains(relativePath)) {
            String packageName = designPathWithoutFileName
                    .substring(designPathWithoutFileName.indexOf(relativePath))
                    .replace(File.separatorChar, '.');
            return new CompanionFileLocation(packageName, baseJavaFileLocation);
        }
        return null;
    }

    private static String getDesignRelativePath(SourceFolder sourceFolder, String designPath) {
        String sourceFolderPath = normalizeFileUrlPrefix(sourceFolder.getUrl());
        return relativizePath(designPath, sourceFolderPath);
    }

    /**
     * The result uses the platform separator, and it is empty when both paths are equal.
     */
    private static String relativizePath(String absolutePathString, String basePathString) {
        Path basePath = Paths.get(basePathString);
        Path absolutePath = Paths.get(absolutePathString);
        return basePath.relativize(absolutePath).toString();
    }

    /**
     * Keeps only the directory part of the relative design path. Example: "com/acme/Main.html"
     * gives "com.acme", and a file directly in the folder gives "".
     */
    private static String getPackageLocation(String designRelativePath) {
        int lastSegmentPackageIndex = designRelativePath.lastIndexOf(File.separatorChar);
        String packageLocation = lastSegmentPackageIndex != -1 ?
                designRelativePath.substring(0, lastSegmentPackageIndex) :
                "";
        return packageLocation.replace(File.separatorChar, '.');
    }

    /**
     * Inverse of getJavaSourceRoot: appends the '/'-separated root to the module base path,
     * converting it to platform separators.
     */
    private static String getBaseJavaFileLocation(String javaSourceRoot, Module module) {
        return getModuleFullPath(module) + File.separator + denormalizePath(javaSourceRoot);
    }

    /**
     * Has no effect on platforms whose separator is already '/'.
     */
    private static String denormalizePath(String path) {
        return path.replace('/', File.separatorChar);
    }

    private static String denormalizePath(VirtualFile virtualFile) {
        return denormalizePath(virtualFile.getPath());
    }

    /**
     * Throws instead of returning null, because every location computed in this class is anchored
     * at this directory.
     */
    private static String getModuleFullPath(Module module) {
        VirtualFile moduleBaseDir = DesignerPluginUtil.getModuleBaseDir(module);
        if (moduleBaseDir == null) {
            String message = "Module " + module.getName() + " does not have any content root folder. " +
                    "This could lead to strange behaviors with java companion file.";
            throw new IllegalStateException(message);
        }
        return denormalizePath(moduleBaseDir.getPath());
    }

    /**
     * Uses a plain string-prefix test and considers folders of every root type, so resource
     * folders match as well. The first matching folder in entry order wins.
     */
    private static SourceFolder getDesignContentRoot(ContentEntry contentEntry, String designPath) {
        for (SourceFolder sourceFolder : contentEntry.getSourceFolders()) {
            String folderUrl = DesignUtil.normalizeFileUrlPrefix(sourceFolder.getUrl());
            if (designPath.startsWith(folderUrl)) {
                return sourceFolder;
            }
        }
        return null;
    }

    public static String normalizeFileUrlPrefix(String url) {
        return denormalizePath(StringUtils.removeStart(url, "file://"));
    }

    /**
     * Used for brand-new designs: the superclass is always CustomComponent, and nothing is
     * exported because no root component id is passed.
     */
    public static void createJavaCompanionFile(Project project, DesignParameters parameters, CompanionFileProperties companionFileProperties)
            throws IOException {

        writeCompanionFileContent(
                project,
                parameters.getJavaLocation(),
                parameters.getJavaPackage(),
                parameters.getDesignName(),
                "CustomComponent",
                null,
                companionFileProperties
        );
    }

    /**
     * PSI may only be changed under write access, so every edit runs inside a WriteCommandAction.
     * The steps go in this order: find or create the package directory and class, switch off undo
     * recording, set getters and the base class, export names, then remove imports left unused.
     * execute runs synchronously, so the file is ready when the method returns.
     */
    private static PsiFile writeCompanionFileContent(
            Project project,
            String directoryPath,
            String packageInformation,
            String fileName,
            String baseClassName,
            @Nullable DesignModel.DesignComponentId rootId,
            CompanionFileProperties companionFileProperties) {

        WriteCommandAction<PsiFile> cmd = new WriteCommandAction<PsiFile>(project) {
            @Override
            protected void run(@NotNull Result<PsiFile> result) throws Throwable {

                PsiDirectory directory = PsiUtil.findOrCreateFolder(project, directoryPath, packageInformation);

                PsiClass psiCompanionClass = findOrCreateCompanionClass(directory, fileName);

                PsiJavaFile javaFile = (PsiJavaFile) psiCompanionClass.getContainingFile();
                // Marks the document so that the generated edits are not recorded as undoable
                // steps.
                ignoreActionFromUndo(javaFile, true);

                JavaCompanionClass companionClass = new JavaCompanionClass(psiCompanionClass);
                companionClass.setGenerateGetters(companionFileProperties.isGenerateGetters());
                companionClass.setBaseClass(project, VAADIN_UI_PACKAGE + "." + baseClassName);
                if (rootId != null) {
                    companionClass.exportNames(getExportedNames(rootId));
                }

                // Runs after the base class and exports have been written, so imports those edits
                // made unused are dropped.
                PsiUtil.removeUnusedImports(project, javaFile);

                result.setResult(javaFile);
            }
        };
        final PsiFile javaCompanionFile = cmd.execute().getResultObject();

        // Recording is turned back on only in a later event-thread task, after the command has
        // completed; if this were done inside run, the command's edits would be recorded.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
            ignoreActionFromUndo(javaCompanionFile, false);
            }
        });

        return javaCompanionFile;
    }

    @NotNull
    private static PsiClass findOrCreateCompanionClass(PsiDirectory directory, String className) {
        PsiClass companionClass = PsiUtil.findClassFromDirectory(className, directory);
        if (companionClass == null) {
            companionClass = JavaCompanionClass.create(directory, className);
        }
        // Enforces the @NotNull contract at runtime by throwing IllegalStateException when class
        // creation returns null.
        PsiClass pc = companionClass;
        if (pc == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "com/vaadin/designer/intellij/util/DesignUtil", "findOrCreateCompanionClass"));
        }
        return pc;
    }

    /**
     * Visits the component tree from the root and collects a (class name, name) pair for each
     * component whose NAME property is not empty; unnamed components are skipped. The list follows
     * the visitor's traversal order.
     */
    private static List<ExportedComponent> getExportedNames(DesignModel.DesignComponentId rootId) {

        final List<ExportedComponent> result = new ArrayList<>();
        final DesignComponentVisitor namesCollector = new DesignComponentVisitor() {
            @Override
            protected void visitComponent(DesignComponent component) {
                String name = (String) component.getPropertyValue(Properties.NAME.getName());
                if (StringUtils.isNotEmpty(name)) {
                    String fullClassName = component.getClassName();
                    result.add(new ExportedComponent(fullClassName, name));
                }
            }
        };

        // Components are only reachable through the model's read access, so the traversal runs
        // inside a read operation.
        rootId.getModel().invoke(new DesignModelReadOperation() {

            @Override
            public void execute(DesignModel.DesignModelReadAccess access) {
                DesignComponent root = access.getComponent(rootId);
                root.accept(namesCollector);
            }
        });

        return result;
    }

    private static TreeMap<String, String> getContentEntriesPath(JpsModuleSourceRootType sourceRootType, Module module) {
        TreeMap<String, String> relativeToFull = new TreeMap<>();
        for (ContentEntry contentEntry : ModuleRootManager.getInstance(module).getContentEntries()) {
            List<SourceFolder> sourceFolders = contentEntry.getSourceFolders(sourceRootType);
            for (SourceFolder sourceFolder : sourceFolders) {
                String fullUrl = sourceFolder.getUrl();
                String ancestorUrl = sourceFolder.getContentEntry().getUrl();
                final String relativePath = fullUrl.substring(ancestorUrl.length());
                final String fullPath = normalizeFileUrlPrefix(fullUrl);
                relativeToFull.put(relativePath, fullPath);
            }
        }
        return relativeToFull;
    }

    /**
     * Starts from the first child of the Java root that is a package, then keeps descending into
     * the first subdirectory until it reaches a leaf, and returns that leaf's qualified package
     * name. Example: a single chain com/acme/ui gives "com.acme.ui". Returns null when no child is
     * a package.
     */
    private static String getFirstAvailablePackage(Project project, String javaFilePath) {
        String availablePackageName = null;
        PsiDirectory defaultPackageDirectory = getFirstRootPackageDirectory(PsiUtil.getDirectory(project, javaFilePath));
        if (defaultPackageDirectory != null) {
            while (!CollectionUtils.sizeIsEmpty(defaultPackageDirectory.getSubdirectories())) {
                defaultPackageDirectory = defaultPackageDirectory.getSubdirectories()[0];
            }
            PsiPackage psiPackage =
                    JavaDirectoryService.getInstance().getPackage(defaultPackageDirectory);
            if (psiPackage != null) {
                availablePackageName = psiPackage.getQualifiedName();
            }
        }
        return availablePackageName;
    }

    /**
     * Only direct children are checked, in the order the VFS lists them.
     */
    private static PsiDirectory getFirstRootPackageDirectory(PsiDirectory selectedFolder) {
        VirtualFile selectedFile = selectedFolder.getVirtualFile();
        Project project = selectedFolder.getProject();
        for (VirtualFile rootPackage : selectedFile.getChildren()) {
            PsiDirectory psiDirectory = PsiManager.getInstance(project).findDirectory(rootPackage);
            if (psiDirectory != null && JavaDirectoryService.getInstance().getPackage(psiDirectory) != null) {
                return psiDirectory;
            }
        }
        return null;
    }

    /**
     * Returns the first selected editor that is a Vaadin designer, or null when the project is
     * disposed or no such editor is selected.
     */
    @Nullable
    public static VaadinDesignWebEditor getActiveDesigner(Project project) {
        if (!project.isDisposed()) {
            for (FileEditor editor : FileEditorManager.getInstance(project).getSelectedEditors()) {
                if (editor instanceof VaadinDesignWebEditor) {
                    return (VaadinDesignWebEditor) editor;
                }
            }
        }
        return null;
    }

    @Nullable
    public static VirtualFile getActiveDesignFile(Project project) {
        VaadinDesignWebEditor editor = getActiveDesigner(project);
        return editor == null ? null : editor.getFile();
    }

    /**
     * Looks only at the editor selected for this file, so a designer open in a tab that is not
     * selected yields null.
     */
    @Nullable
    public static VaadinDesignWebEditor getActiveDesigner(Project project, VirtualFile file) {
        if (!project.isDisposed()) {
            FileEditor editor = FileEditorManager.getInstance(project).getSelectedEditor(file);
            if (editor instanceof VaadinDesignWebEditor) {
                return (VaadinDesignWebEditor) editor;
            }
        }
        return null;
    }

    public static boolean isActiveDesignFile(Project project, @Nullable VirtualFile file) {
        if (file == null) {
            return false;
        }
        VaadinDesignWebEditor activeDesigner = getActiveDesigner(project, file);
        return activeDesigner != null;
    }

    /**
     * Stores the DONT_RECORD_UNDO flag on the file's document. Does nothing when the file, its
     * virtual file or its document is missing.
     */
    private static void ignoreActionFromUndo(PsiFile file, boolean ignore) {
        if (file == null) return;
        VirtualFile virtualFile = file.getVirtualFile();
        if (virtualFile == null) return;
        Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
        if (document == null) return;
        document.putUserData(UndoConstants.DONT_RECORD_UNDO, ignore);
    }
}

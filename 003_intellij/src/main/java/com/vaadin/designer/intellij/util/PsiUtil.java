package com.vaadin.designer.intellij.util;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.codeStyle.JavaCodeStyleManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.vaadin.designer.model.DesignModel;
import com.vaadin.designer.services.viewport.CompanionFileProperties;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

public class PsiUtil {

    public static final String ABSTRACT_KEYWORD = "abstract";
    public static final String PUBLIC_KEYWORD = "public";
    private static final String FILE_URL_PREFIX = "file:///";

    private PsiUtil() {

    }

    @NotNull
    public static PsiDirectory findOrCreateFolder(@NotNull PsiDirectory parent, String packageName) {
        PsiDirectory current = parent;
        // A null, empty or "<default>" package returns parent unchanged. Otherwise each
        // dot-separated part is looked up under the current directory and created if missing, so
        // "com.example.ui" yields parent/com/example/ui.
        if (!StringUtils.isEmpty(packageName) && !"<default>".equals(packageName)) {
            List<String> parts = StringUtil.split(packageName, ".");
            for (String name : parts) {
                PsiDirectory child = current.findSubdirectory(name);
                if (child == null) {
                    child = current.createSubdirectory(name);
                }
                current = child;
            }
        }
        return current;
    }

    public static PsiDirectory findOrCreateFolder(Project project, String basePath, String javaPackage) {
        PsiDirectory psiDirectory = getDirectory(project, basePath);
        // Throws when basePath does not resolve to an existing directory, rather than returning
        // null like getDirectory.
        if (psiDirectory == null) {
            throw new RuntimeException("Selected folder should exist: " + basePath);
        }
        return findOrCreateFolder(psiDirectory, javaPackage);
    }

    public static String getFileName(String name, FileType fileType) {
        // E.g. name "MyView" with a file type whose default extension is "java" gives
        // "MyView.java".
        return name + "." + fileType.getDefaultExtension();
    }

    public static PsiFile createFile(PsiDirectory directory, String name, FileType fileType, String text) {
        String fileName = getFileName(name, fileType);
        PsiFile file = PsiFileFactory.getInstance(directory.getProject()).createFileFromText(fileName, fileType, text);
        // createFileFromText builds a file that is not yet in any directory. directory.add puts a
        // copy into the directory, and that added element is what the caller receives.
        return (PsiFile)directory.add(file);
    }

    public static PsiDirectory getDirectory(Project project, String path) {
        // Only files already known to the virtual file system resolve. The result is null if the
        // URL finds nothing or the file is not a directory.
        VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByUrl(FILE_URL_PREFIX + path);
        if (virtualFile == null) {
            return null;
        }

        return PsiManager.getInstance(project).findDirectory(virtualFile);
    }

    public static boolean isPublic(PsiClass aClass) {
        PsiModifierList modifierList = aClass.getModifierList();
        // A class without a modifier list counts as neither public nor abstract.
        return modifierList != null && modifierList.hasModifierProperty(PUBLIC_KEYWORD);
    }

    public static boolean isAbstract(PsiClass aClass) {
        PsiModifierList modifierList = aClass.getModifierList();
        return modifierList != null && modifierList.hasModifierProperty(ABSTRACT_KEYWORD);
    }

    public static PsiClass getPsiForClass(Project project, Class clazz) {
        String name = clazz.getName();

        // Searches both project and library classes, by the runtime class's getName.
        GlobalSearchScope scope = ProjectScope.getAllScope(project);
        return JavaPsiFacade.getInstance(project).findClass(name, scope);
    }

    /**
     * Load an existing companion file if exists. Returns an existing file if it has been opened
     * or a new created file.
     *
     * @param project                  the intellij project the containing the given design file
     * @param designFile               the based design file
     * @param designModel              the design model for the design file
     * @param companionFileProperties  the properties of the companion file
     * @return the companion java file
     */
    public static PsiJavaFile getCompanionFilePsi(Project project, VirtualFile designFile, DesignModel designModel, CompanionFileProperties companionFileProperties) {
        // findModuleForFile gives null for a file outside all modules, and that value is passed on
        // to DesignUtil as is.
        final Module module = ModuleUtilCore.findModuleForFile(designFile, project);

        final CompanionFileLocation companionFileLocation = DesignUtil
                .getCompanionFileLocation(module, designFile, companionFileProperties.getJavaSourcesRoot());

        String packagePath = companionFileLocation.getPackagePath();
        String baseJavaFileLocation = companionFileLocation.getBaseJavaFileLocation();

        // The directory is the base location, File.separator, then the package path. The file
        // looked for there is the design file's base name plus .java, so a design file named
        // MyDesign gives MyDesign.java.
        String fullJavaFileLocation = baseJavaFileLocation + File.separator + packagePath;
        PsiDirectory javaFileLocation = getDirectory(project, fullJavaFileLocation);
        if (javaFileLocation != null) {
            PsiFile javaFilePsi = javaFileLocation.findFile(designFile.getNameWithoutExtension() + ".java");
            if (javaFilePsi != null) {
                return (PsiJavaFile) javaFilePsi;
            }
        }

        // Reached when either the directory or the file is missing; the cast expects DesignUtil to
        // return a Java file.
        PsiFile companionFile = DesignUtil.replaceCompanionFileContent(project, designFile, designModel, companionFileProperties);
        return (PsiJavaFile) companionFile;
    }

    /**
     * Checks whether the given class, or one of its superclasses, has the given annotation.
     *
     * @param project         the project to search in
     * @param className       fully qualified name of the class
     * @param annotationClass the annotation to look for
     * @return true if the class is found and annotated
     */
    public static boolean hasAnnotation(final Project project, String className, Class<? extends Annotation> annotationClass) {
        GlobalSearchScope scope = GlobalSearchScope.allScope(project);
        JavaPsiFacade psiFacade = JavaPsiFacade.getInstance(project);
        PsiClass psiClass = psiFacade.findClass(className, scope);

        if (psiClass == null) {
            // A class not found in the all scope counts as not annotated.
            return false;
        }

        // Both the binary and the canonical name are passed. They differ only for nested
        // annotation types, e.g. Outer$Inner against Outer.Inner.
        final Collection<String> annotations = Arrays.asList(annotationClass.getName(), annotationClass.getCanonicalName());
        return AnnotationUtil.isAnnotated(psiClass, annotations, true);
    }

    static PsiClass findClassFromDirectory(String simpleClassName, PsiDirectory directory) {
        // The cast expects any file named *.java to be a PsiJavaFile. Only a public class in that
        // file with exactly the given simple name is returned; otherwise the result is null.
        PsiJavaFile javaFile = (PsiJavaFile)directory.findFile(simpleClassName + ".java");
        if (javaFile != null) {
            for (PsiClass clazz : javaFile.getClasses()) {
                if (isPublic(clazz)) {
                    if (Objects.equals(clazz.getName(), simpleClassName)) {
                        return clazz;
                    }
                }
            }
        }
        return null;
    }

    @NotNull
    public static PsiJavaCodeReferenceElement getReferenceElementForClass(Project project, String classFqn) {
        PsiJavaCodeReferenceElement element = PsiElementFactory.SERVICE.getInstance(project).createReferenceElementByFQClassName(classFqn, GlobalSearchScope.projectScope(project));
        return element;
    }

    static void removeUnusedImports(Project project, PsiJavaFile javaFile) {
        JavaCodeStyleManager styleManager = JavaCodeStyleManager.getInstance(project);
        // Removes imports the file no longer needs. This changes the PSI, so it has to run inside
        // a write action.
        styleManager.removeRedundantImports(javaFile);
    }
}

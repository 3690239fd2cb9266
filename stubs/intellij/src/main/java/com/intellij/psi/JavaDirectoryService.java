// Stand-in for the IntelliJ Platform: packages of folders, and classes made from file templates.
package com.intellij.psi;

import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.FileTemplates;
import com.intellij.psi.impl.PsiPackageImpl;
import com.intellij.util.IncorrectOperationException;

public class JavaDirectoryService {
    private static final JavaDirectoryService INSTANCE = new JavaDirectoryService();

    public static JavaDirectoryService getInstance() {
        return INSTANCE;
    }

    /**
     * The package of a folder inside a source or resource folder of a module, else null.
     */
    public PsiPackage getPackage(PsiDirectory directory) {
        VirtualFile dir = directory.getVirtualFile();
        for (Module module : ModuleManager.getInstance(directory.getProject()).getModules()) {
            for (ContentEntry entry : module.getContentEntries()) {
                for (SourceFolder folder : entry.getSourceFolders()) {
                    VirtualFile root = folder.getFile();
                    if (root != null && VfsUtilCore.isAncestor(root, dir, false)) {
                        // The source folder's package prefix is ignored here, unlike the platform,
                        // which puts it before the relative path.
                        String relative = dir.getPath().substring(root.getPath().length());
                        String name = relative.startsWith("/") ? relative.substring(1) : relative;
                        return new PsiPackageImpl(directory.getProject(), name.replace('/', '.'));
                    }
                }
            }
        }
        return null;
    }

    /**
     * Creates NAME.java in the folder from the file template and gives its class NAME.
     */
    public PsiClass createClass(PsiDirectory directory, String name, String templateName) {
        String fileName = name + ".java";
        if (directory.findFile(fileName) != null) {
            throw new IncorrectOperationException(fileName + " already exists in " + directory.getVirtualFile().getPath());
        }
        PsiPackage psiPackage = getPackage(directory);
        String text = FileTemplates.render(templateName, name, psiPackage == null ? "" : psiPackage.getQualifiedName());
        PsiFile source = PsiFileFactory.getInstance(directory.getProject()).createFileFromText(fileName,
                JavaFileType.INSTANCE, text);
        PsiJavaFile created = (PsiJavaFile) directory.add(source);
        for (PsiClass psiClass : created.getClasses()) {
            if (name.equals(psiClass.getName())) {
                return psiClass;
            }
        }
        throw new IncorrectOperationException("The template " + templateName + " does not declare class " + name);
    }
}

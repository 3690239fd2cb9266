// Stand-in for the IntelliJ Platform: a Java source file parsed into the PSI text tree; edits are written to its file at once.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatement;
import com.intellij.psi.PsiJavaFile;

import java.util.ArrayList;
import java.util.List;

public class JavaFileImpl extends CompositeElement implements PsiJavaFile {
    private final Project project;
    private final String name;
    private final VirtualFile virtualFile;

    JavaFileImpl(Project project, String name, VirtualFile virtualFile) {
        this.project = project;
        this.name = name;
        this.virtualFile = virtualFile;
    }

    /**
     * Parses the text; the file is physical when {@code virtualFile} is given.
     */
    public static JavaFileImpl parse(Project project, String name, String text, VirtualFile virtualFile) {
        JavaFileImpl file = new JavaFileImpl(project, name, virtualFile);
        JavaParser.parseInto(file, text);
        return file;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public PsiElement getParent() {
        return getContainingDirectory();
    }

    @Override
    public PsiFile getContainingFile() {
        return this;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PsiDirectory getContainingDirectory() {
        return FileElementSupport.directoryOf(project, virtualFile);
    }

    @Override
    public boolean isWritable() {
        return virtualFile == null || virtualFile.isWritable();
    }

    @Override
    public PsiClass[] getClasses() {
        List<PsiClass> classes = new ArrayList<>();
        for (TreeElement child : children) {
            if (child instanceof ClassImpl) {
                classes.add((PsiClass) child);
            }
        }
        return classes.toArray(new PsiClass[0]);
    }

    @Override
    public PsiElement getPackageStatement() {
        for (TreeElement child : children) {
            if (child instanceof PackageStatementImpl) {
                return child;
            }
        }
        return null;
    }

    @Override
    public String getPackageName() {
        PsiElement statement = getPackageStatement();
        return statement == null ? "" : ((PackageStatementImpl) statement).getPackageName();
    }

    @Override
    public PsiImportList getImportList() {
        for (TreeElement child : children) {
            if (child instanceof ImportListImpl) {
                return (PsiImportList) child;
            }
        }
        return null;
    }

    /**
     * Resolves a type name as written in this file to a qualified name.
     */
    public String resolve(String typeName) {
        String name = typeName;
        int generic = name.indexOf('<');
        if (generic >= 0) {
            name = name.substring(0, generic);
        }
        name = name.trim();
        int dot = name.indexOf('.');
        String first = dot < 0 ? name : name.substring(0, dot);
        String rest = dot < 0 ? "" : name.substring(dot);
        ClassIndex index = project == null ? null : ClassIndex.getInstance(project);
        for (ClassImpl declared : allClasses()) {
            if (first.equals(declared.getName()) && declared.getQualifiedName() != null) {
                return declared.getQualifiedName() + rest;
            }
        }
        ImportListImpl imports = (ImportListImpl) getImportList();
        if (imports != null) {
            for (PsiImportStatement statement : imports.getImportStatements()) {
                String imported = statement.getQualifiedName();
                if (!statement.isOnDemand() && (imported.equals(first) || imported.endsWith("." + first))) {
                    return imported + rest;
                }
            }
        }
        if (dot >= 0 && (index == null || index.findClass(first) == null)) {
            String samePackage = getPackageName().isEmpty() ? first : getPackageName() + "." + first;
            if (index == null || index.findClass(samePackage) == null) {
                return name;
            }
        }
        String samePackage = getPackageName().isEmpty() ? first : getPackageName() + "." + first;
        if (index != null && index.findClass(samePackage) != null) {
            return samePackage + rest;
        }
        if (imports != null && index != null) {
            for (PsiImportStatement statement : imports.getImportStatements()) {
                if (statement.isOnDemand() && index.findClass(statement.getQualifiedName() + "." + first) != null) {
                    return statement.getQualifiedName() + "." + first + rest;
                }
            }
        }
        return "java.lang." + first + rest;
    }

    List<ClassImpl> allClasses() {
        List<ClassImpl> result = new ArrayList<>();
        for (PsiClass c : getClasses()) {
            ((ClassImpl) c).collectClasses(result);
        }
        return result;
    }

    @Override
    CompositeElement newInstanceForCopy() {
        return new JavaFileImpl(project, name, null);
    }

    @Override
    void changed() {
        // Every edit is written to the virtual file at once here, while IntelliJ changes the
        // document and saves it later.
        FileElementSupport.write(project, virtualFile, getText());
    }
}

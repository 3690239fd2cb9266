// Stand-in for the IntelliJ Platform: the classes of a project: those in its Java source folders (parsed again when a file changes) and those of its libraries (read once per jar).
package com.intellij.psi.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.jps.model.java.JavaSourceRootType;

public final class ClassIndex {
    private static final Map<Project, ClassIndex> INSTANCES = new WeakHashMap<>();

    private final Project project;
    private final Map<String, List<ClsClassImpl>> libraries = new HashMap<>();

    private ClassIndex(Project project) {
        this.project = project;
    }

    public static synchronized ClassIndex getInstance(Project project) {
        return INSTANCES.computeIfAbsent(project, ClassIndex::new);
    }

    /**
     * Every class: source classes (named, nested and anonymous) first, then library classes.
     */
    public synchronized List<PsiClass> allClasses() {
        List<JavaFileImpl> files = sourceFiles();
        List<VirtualFile> libraryRoots = new ArrayList<>();
        StringBuilder key = new StringBuilder();
        for (JavaFileImpl file : files) {
            key.append(System.identityHashCode(file)).append(':').append(file.getText().length()).append(';');
        }
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (VirtualFile root : module.getLibraryRoots()) {
                libraryRoots.add(root);
                key.append(root.getUrl()).append('@').append(root.getTimeStamp()).append(';');
            }
        }
        if (key.toString().equals(cachedKey)) {
            return cached;
        }
        List<PsiClass> result = new ArrayList<>();
        for (JavaFileImpl file : files) {
            result.addAll(file.allClasses());
            collectAnonymous(file, result);
        }
        for (VirtualFile root : libraryRoots) {
            result.addAll(library(root));
        }
        Map<String, PsiClass> names = new HashMap<>();
        for (PsiClass psiClass : result) {
            if (psiClass.getQualifiedName() != null) {
                names.putIfAbsent(psiClass.getQualifiedName(), psiClass);
            }
        }
        cached = Collections.unmodifiableList(result);
        byName = names;
        cachedKey = key.toString();
        return cached;
    }

    private String cachedKey;
    private List<PsiClass> cached;
    private Map<String, PsiClass> byName;

    private static void collectAnonymous(CompositeElement element, List<PsiClass> result) {
        for (TreeElement child : element.children) {
            if (child instanceof AnonymousClassImpl) {
                result.add((PsiClass) child);
            }
            if (child instanceof CompositeElement) {
                collectAnonymous((CompositeElement) child, result);
            }
        }
    }

    private List<JavaFileImpl> sourceFiles() {
        List<JavaFileImpl> files = new ArrayList<>();
        PsiManagerImpl manager = PsiManagerImpl.getImpl(project);
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (ContentEntry entry : module.getContentEntries()) {
                List<SourceFolder> folders = new ArrayList<>(entry.getSourceFolders(JavaSourceRootType.SOURCE));
                folders.addAll(entry.getSourceFolders(JavaSourceRootType.TEST_SOURCE));
                for (SourceFolder folder : folders) {
                    if (folder.getFile() != null) {
                        collectJava(manager, folder.getFile(), files);
                    }
                }
            }
        }
        return files;
    }

    private static void collectJava(PsiManagerImpl manager, VirtualFile dir, List<JavaFileImpl> files) {
        for (VirtualFile child : dir.getChildren()) {
            if (child.isDirectory()) {
                collectJava(manager, child, files);
            } else if (child.getName().endsWith(".java")) {
                PsiFile file = manager.findFile(child);
                if (file instanceof JavaFileImpl) {
                    files.add((JavaFileImpl) file);
                }
            }
        }
    }

    private List<ClsClassImpl> library(VirtualFile root) {
        String key = root.getUrl() + "@" + root.getTimeStamp();
        List<ClsClassImpl> classes = libraries.get(key);
        if (classes == null) {
            try {
                classes = ClassReaderSupport.readLibrary(project, root);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            libraries.put(key, classes);
        }
        return classes;
    }

    /**
     * The first class of the name.
     */
    public synchronized PsiClass findClass(String qualifiedName) {
        allClasses();
        return byName.get(qualifiedName);
    }

    public synchronized List<PsiClass> classesInPackage(String packageName) {
        Map<String, PsiClass> found = new LinkedHashMap<>();
        for (PsiClass psiClass : allClasses()) {
            String qualified = psiClass.getQualifiedName();
            PsiElement parent = psiClass.getParent();
            if (qualified != null && !(parent instanceof PsiClass) && !found.containsKey(qualified)
                    && packageName.equals(packageOf(psiClass))) {
                found.put(qualified, psiClass);
            }
        }
        return new ArrayList<>(found.values());
    }

    public synchronized boolean hasPackage(String packageName) {
        for (PsiClass psiClass : allClasses()) {
            String classPackage = packageOf(psiClass);
            if (classPackage != null && (classPackage.equals(packageName) || classPackage.startsWith(packageName + "."))) {
                return true;
            }
        }
        return false;
    }

    private static String packageOf(PsiClass psiClass) {
        PsiFile file = psiClass.getContainingFile();
        return file instanceof com.intellij.psi.PsiJavaFile ? ((com.intellij.psi.PsiJavaFile) file).getPackageName() : null;
    }

    /**
     * The qualified names of the super class and interfaces.
     */
    public static List<String> superTypes(PsiClass psiClass) {
        if (psiClass instanceof ClassImpl) {
            return ((ClassImpl) psiClass).resolvedSuperTypes();
        }
        if (psiClass instanceof ClsClassImpl) {
            return ((ClsClassImpl) psiClass).superTypes;
        }
        return Collections.emptyList();
    }

    public static List<String> annotations(PsiClass psiClass) {
        if (psiClass instanceof ClassImpl) {
            return ((ClassImpl) psiClass).resolvedAnnotations();
        }
        if (psiClass instanceof ClsClassImpl) {
            return ((ClsClassImpl) psiClass).annotations;
        }
        return Collections.emptyList();
    }

    static PsiField[] allFields(PsiClass psiClass) {
        List<PsiField> fields = new ArrayList<>();
        Set<PsiClass> seen = Collections.newSetFromMap(new IdentityHashMap<PsiClass, Boolean>());
        collectFields(psiClass, fields, seen);
        return fields.toArray(new PsiField[0]);
    }

    private static void collectFields(PsiClass psiClass, List<PsiField> fields, Set<PsiClass> seen) {
        if (psiClass == null || !seen.add(psiClass)) {
            return;
        }
        Collections.addAll(fields, psiClass.getFields());
        Project project = psiClass.getProject();
        if (project == null) {
            return;
        }
        for (String superType : superTypes(psiClass)) {
            collectFields(getInstance(project).findClass(superType), fields, seen);
        }
    }
}

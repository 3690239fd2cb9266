// Stand-in for the IntelliJ Platform: a class declared in source.
package com.intellij.psi.impl;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiReferenceList;

import java.util.ArrayList;
import java.util.List;

public class ClassImpl extends CompositeElement implements PsiClass {
    final String name;
    final boolean isInterface;
    final ModifierListImpl modifierList;
    /** Super class and interfaces as written in the source. */
    final List<String> superTypeNames = new ArrayList<>();
    ReferenceListImpl extendsList;
    LeafElement lBrace;
    LeafElement rBrace;

    ClassImpl(String name, boolean isInterface, ModifierListImpl modifierList) {
        this.name = name;
        this.isInterface = isInterface;
        this.modifierList = modifierList;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getQualifiedName() {
        if (parent instanceof ClassImpl) {
            String outer = ((ClassImpl) parent).getQualifiedName();
            return outer == null ? null : outer + "." + name;
        }
        if (parent instanceof JavaFileImpl) {
            String packageName = ((JavaFileImpl) parent).getPackageName();
            return packageName.isEmpty() ? name : packageName + "." + name;
        }
        return null;
    }

    @Override
    public PsiModifierList getModifierList() {
        return modifierList;
    }

    @Override
    public boolean hasModifierProperty(String modifier) {
        return modifierList.hasModifierProperty(modifier);
    }

    @Override
    public boolean isInterface() {
        return isInterface;
    }

    @Override
    public boolean isDeprecated() {
        for (String annotation : modifierList.annotations) {
            if ("Deprecated".equals(annotation) || "java.lang.Deprecated".equals(annotation)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public PsiReferenceList getExtendsList() {
        return extendsList;
    }

    @Override
    public PsiField[] getFields() {
        List<PsiField> fields = new ArrayList<>();
        for (TreeElement child : children) {
            if (child instanceof FieldImpl) {
                fields.add((PsiField) child);
            }
        }
        return fields.toArray(new PsiField[0]);
    }

    /**
     * The fields of this class, its super classes and interfaces.
     */
    @Override
    public PsiField[] getAllFields() {
        return ClassIndex.allFields(this);
    }

    @Override
    public PsiMethod[] getMethods() {
        List<PsiMethod> methods = new ArrayList<>();
        for (TreeElement child : children) {
            if (child instanceof MethodImpl) {
                methods.add((PsiMethod) child);
            }
        }
        return methods.toArray(new PsiMethod[0]);
    }

    @Override
    public PsiElement getLBrace() {
        return lBrace;
    }

    @Override
    public PsiElement getRBrace() {
        return rBrace;
    }

    /** This class and the named classes declared in it, deepest last. */
    void collectClasses(List<ClassImpl> result) {
        result.add(this);
        collectNested(this, result);
    }

    private static void collectNested(CompositeElement element, List<ClassImpl> result) {
        for (TreeElement child : element.children) {
            if (child instanceof ClassImpl) {
                ((ClassImpl) child).collectClasses(result);
            } else if (child instanceof CompositeElement) {
                collectNested((CompositeElement) child, result);
            }
        }
    }

    /** The super types resolved in the containing file. */
    List<String> resolvedSuperTypes() {
        List<String> resolved = new ArrayList<>();
        JavaFileImpl file = getContainingFile() instanceof JavaFileImpl ? (JavaFileImpl) getContainingFile() : null;
        for (String superType : superTypeNames) {
            resolved.add(file == null ? superType : file.resolve(superType));
        }
        return resolved;
    }

    List<String> resolvedAnnotations() {
        List<String> resolved = new ArrayList<>();
        JavaFileImpl file = getContainingFile() instanceof JavaFileImpl ? (JavaFileImpl) getContainingFile() : null;
        for (String annotation : modifierList.annotations) {
            resolved.add(file == null ? annotation : file.resolve(annotation));
        }
        return resolved;
    }

    @Override
    TreeElement copy() {
        ClassImpl copy = (ClassImpl) super.copy();
        copy.superTypeNames.addAll(superTypeNames);
        int i = 0;
        for (TreeElement child : children) {
            TreeElement copied = copy.children.get(i++);
            if (child == extendsList) {
                copy.extendsList = (ReferenceListImpl) copied;
            } else if (child == lBrace) {
                copy.lBrace = (LeafElement) copied;
            } else if (child == rBrace) {
                copy.rBrace = (LeafElement) copied;
            }
        }
        return copy;
    }

    @Override
    CompositeElement newInstanceForCopy() {
        return new ClassImpl(name, isInterface, modifierList);
    }
}

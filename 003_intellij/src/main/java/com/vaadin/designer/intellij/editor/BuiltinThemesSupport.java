/*
 * Collects Vaadin's built-in themes by reading the public classes of com.vaadin.ui.themes through
 * PSI inside a read action. Each class becomes a BuiltinTheme with a display name and sorted style
 * constants, and the sorted, unmodifiable list is cached in a static field. getThemes is the entry
 * point, and loadThemes, findThemes and getTheme form the chain beneath it.
 */
package com.vaadin.designer.intellij.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiPackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Utility for loading Vaadin built-in themes. Theme information is read from the Vaadin library through PSI.
 *
 */
public class BuiltinThemesSupport {

    public static final String DEFAULT_THEME_NAME = "valo";

    /**
     * Shared by all projects: it is filled on the first getThemes call from that call's project
     * and returned unchanged afterwards, even when the list is empty.
     */
    private static List<BuiltinTheme> themes;

    private BuiltinThemesSupport() {
    }

    /**
     * Returns a list of Vaadin themes, sorted and read only.
     */
    public static synchronized List<BuiltinTheme> getThemes(final Project project) {
        if (themes == null) {
            themes = loadThemes(project);
        }
        return themes;
    }

    private static List<BuiltinTheme> loadThemes(final Project project) {
        return ApplicationManager.getApplication().runReadAction(new Computable<List<BuiltinTheme>>() {
            @Override
            public @Nullable List<BuiltinTheme> compute() {
                return BuiltinThemesSupport.findThemes(project);
            }
        });
    }

    private static List<BuiltinTheme> findThemes(Project project) {
        JavaPsiFacade javaPsiFacade = JavaPsiFacade.getInstance(project);
        PsiPackage themesPackage = javaPsiFacade.findPackage("com.vaadin.ui.themes");
        if (themesPackage == null) {
            // Returned when the package cannot be resolved in the project; getThemes caches it
            // like any other result.
            return Collections.emptyList();
        }
        List<BuiltinTheme> themes = new ArrayList<BuiltinTheme>();
        for (PsiClass clazz : themesPackage.getClasses()) {
            if (clazz.hasModifierProperty(PsiModifier.PUBLIC)) {
                themes.add(getTheme(clazz));
            }
        }
        Collections.sort(themes, new Comparator<BuiltinTheme>() {
            @Override
            public int compare(BuiltinTheme a, BuiltinTheme b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return Collections.unmodifiableList(themes);
    }

    private static BuiltinTheme getTheme(PsiClass clazz) {
        // Defaults to the simple class name, and a THEME_NAME field overrides it with its constant
        // value: a class Dark whose THEME_NAME is "dark" yields the name dark.
        String name = clazz.getName();
        for (PsiField field : clazz.getFields()) {
            if (isThemeName(field)) {
                name = (String) field.computeConstantValue();
                break;
            }
        }
        List<BuiltinTheme.Style> styles = new ArrayList<BuiltinTheme.Style>();
        // getAllFields includes inherited fields, so a theme class also gets its supertypes'
        // constants as styles.
        for (PsiField field : clazz.getAllFields()) {
            // For an interface every field is taken, THEME_NAME included; for a class only public
            // static final fields other than THEME_NAME are taken.
            if (clazz.isInterface() || isStyleConstant(field)) {
                String constant = (String) field.computeConstantValue();
                BuiltinTheme.Style style = new BuiltinTheme.Style(field.getName(), constant);
                styles.add(style);
            }
        }
        Collections.sort(styles, new Comparator<BuiltinTheme.Style>() {
            @Override
            public int compare(BuiltinTheme.Style a, BuiltinTheme.Style b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return new BuiltinTheme(clazz.getQualifiedName(), name, Collections.unmodifiableList(styles));
    }

    private static boolean isThemeName(PsiField field) {
        return "THEME_NAME".equals(field.getName());
    }

    private static boolean isStyleConstant(PsiField field) {
        return !isThemeName(field) && field.hasModifierProperty(PsiModifier.PUBLIC) &&
                field.hasModifierProperty(PsiModifier.STATIC) && field.hasModifierProperty(PsiModifier.FINAL);
    }
}

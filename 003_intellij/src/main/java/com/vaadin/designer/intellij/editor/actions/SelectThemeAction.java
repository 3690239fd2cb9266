/*
 * Shows a toolbar combo box that displays the editor's current theme and lets the user pick
 * another from the project's user and built-in themes. A listener on the project message bus keeps
 * a set of theme names whose last compilation failed. Both the combo's own presentation and each
 * drop-down entry read that set to show a warning icon. Choosing an entry hands the theme name to
 * the editor, and every control is enabled only while the editor reports valid source.
 */
package com.vaadin.designer.intellij.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ex.ComboBoxAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.vaadin.designer.intellij.Messages;
import com.vaadin.designer.intellij.editor.VaadinDesignWebEditor;
import com.vaadin.designer.intellij.editor.theme.ThemeCompilationStatusListener;
import com.vaadin.designer.intellij.editor.theme.ThemeTopics;
import com.vaadin.designer.intellij.util.DesignerIconLoader;
import com.vaadin.designer.services.theme.ProjectThemes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

public class SelectThemeAction extends ComboBoxAction implements AnAction.TransparentUpdate {

    private static final Icon THEME_ICON = DesignerIconLoader.getToolIcon("paintroll");

    private final VaadinDesignWebEditor editor;
    /**
     * Names of themes whose most recent compilation failed; a later success for the same name
     * removes it, so the set reflects only the latest result per theme.
     */
    private Set<String> brokenThemes = new HashSet<>();

    public SelectThemeAction(VaadinDesignWebEditor editor) {
        super();
        this.editor = editor;

        // The connection is parented to the editor, so the subscription is dropped when the editor
        // is disposed rather than outliving it.
        editor.getProject()
              .getMessageBus()
              .connect(editor)
              .subscribe(ThemeTopics.THEME_COMPILATION_STATUS, new ThemeCompilationStatusListener() {
                  @Override
                  public void compilationSucceeded(String themeName) {
                      brokenThemes.remove(themeName);
                  }

                  @Override
                  public void compilationFailed(String themeName, List<String> errors) {
                      brokenThemes.add(themeName);
                  }
              });
    }

    @Override
    public void update(AnActionEvent e) {
        super.update(e);
        String currentTheme = this.editor.getCurrentTheme();
        // A broken theme gets the warning icon and a description pointing to the console;
        // otherwise the default theme icon is shown.
        if (brokenThemes.contains(currentTheme)) {
            e.getPresentation().setIcon(getIconForTheme(currentTheme));
            e.getPresentation().setDescription(Messages.getErrorScssExceptionSeeConsole(currentTheme));
        } else {
            e.getPresentation().setIcon(THEME_ICON);
        }
        e.getPresentation().setText(currentTheme);
        e.getPresentation().setEnabled(editor.isSourceValid());
    }

    @Override
    protected DefaultActionGroup createPopupActionGroup(JComponent jComponent) {
        DefaultActionGroup dropDownActions = new DefaultActionGroup();

        Project project = ProjectUtil.guessCurrentProject(jComponent);
        Module module = editor.getModule();

        ProjectThemes themes = VaadinDesignWebEditor.getAvailableThemes(project, module);
        for (String theme : themes.getUserThemes()) {
            addThemeToDropDown(dropDownActions, theme);
        }
        // A separator is added only when both groups have entries; for example, user themes [a]
        // with no built-in themes yield a single entry and no divider.
        boolean separatorNeeded = !themes.getUserThemes().isEmpty() && !themes.getBuiltInThemes().isEmpty();
        if (separatorNeeded) {
            dropDownActions.addSeparator();
        }
        for (String theme : themes.getBuiltInThemes()) {
            addThemeToDropDown(dropDownActions, theme);
        }
        return dropDownActions;
    }

    private void addThemeToDropDown(DefaultActionGroup dropDownActions, String theme) {
        Icon icon = getIconForTheme(theme);
        dropDownActions.add(new AnAction(theme, null, icon) {
            @Override
            public void update(AnActionEvent e) {
                e.getPresentation().setEnabled(editor.isSourceValid());
                super.update(e);
            }

            @Override
            public void actionPerformed(AnActionEvent anActionEvent) {
                editor.applyTheme(theme);
            }
        });
    }

    @Nullable
    private Icon getIconForTheme(String theme) {
        // Returns the warning icon for a theme in the broken set and null otherwise, so healthy
        // entries in the drop-down show no icon.
        return brokenThemes.contains(theme) ? DesignerIconLoader.getToolIcon("warning") : null;
    }
}

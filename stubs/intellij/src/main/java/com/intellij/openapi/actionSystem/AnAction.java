// Stand-in for the IntelliJ Platform: an action shown in toolbars and menus; update() sets its presentation, actionPerformed() runs it.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class AnAction {

    /**
     * Marks actions whose presentation may be updated while another action runs.
     */
    public interface TransparentUpdate {
    }

    public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

    private final Presentation templatePresentation = new Presentation();

    public AnAction() {
    }

    public AnAction(Icon icon) {
        this(null, null, icon);
    }

    public AnAction(String text) {
        this(text, null, null);
    }

    public AnAction(String text, String description, Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public void update(AnActionEvent e) {
    }

    public abstract void actionPerformed(AnActionEvent e);

    @Override
    public String toString() {
        return String.valueOf(templatePresentation.getText());
    }
}

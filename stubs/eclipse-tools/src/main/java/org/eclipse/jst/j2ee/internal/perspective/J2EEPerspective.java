/*
 * Stand-in for JST's J2EEPerspective, written from the Eclipse plug-in's VaadinPerspectiveFactory,
 * which builds on it: the Java EE layout with the project explorer at the left, the outline in
 * the "topRight" folder, and problems, properties, tasks and console below the editors.
 */
package org.eclipse.jst.j2ee.internal.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The Java EE perspective's layout.
 */
public class J2EEPerspective implements IPerspectiveFactory {
    private static final String ID_PROJECT_EXPLORER = "org.eclipse.ui.navigator.ProjectExplorer";
    private static final String ID_CONSOLE_VIEW = "org.eclipse.ui.console.ConsoleView";
    private static final String ID_MYLYN_TASKS_VIEW = "org.eclipse.mylyn.tasks.ui.views.tasks";

    @Override
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();

        IFolderLayout topLeft = layout.createFolder("topLeft", IPageLayout.LEFT, 0.25f,
                editorArea);
        topLeft.addView(ID_PROJECT_EXPLORER);

        IFolderLayout topRight = layout.createFolder("topRight", IPageLayout.RIGHT, 0.75f,
                editorArea);
        topRight.addView(IPageLayout.ID_OUTLINE);
        topRight.addPlaceholder(ID_MYLYN_TASKS_VIEW);

        IFolderLayout bottom = layout.createFolder("bottomRight", IPageLayout.BOTTOM, 0.7f,
                editorArea);
        bottom.addView(IPageLayout.ID_PROBLEM_VIEW);
        bottom.addPlaceholder(IPageLayout.ID_PROP_SHEET);
        bottom.addPlaceholder(IPageLayout.ID_TASK_LIST);
        bottom.addPlaceholder(ID_CONSOLE_VIEW);

        layout.addShowViewShortcut(ID_PROJECT_EXPLORER);
        layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
        layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
        layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
    }
}

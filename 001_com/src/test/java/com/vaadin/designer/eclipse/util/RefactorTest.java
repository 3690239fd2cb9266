package com.vaadin.designer.eclipse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer.eclipse.EclipsePlatform;
import com.vaadin.designer.eclipse.editors.VaadinEditor;
import com.vaadin.designer.model.EditorController;
import com.vaadin.designer.model.EditorProperties;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.refactoring.IJavaRefactorings;
import org.eclipse.jdt.core.refactoring.descriptors.RenameJavaElementDescriptor;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The companion Java class follows its design as the editor has it follow a rename of the design
 * file: the compilation unit is renamed, its class with it (a move needs JDT UI's code style
 * preferences, so it is tried in the workbench).
 */
public class RefactorTest {

    @BeforeClass
    public static void startPlatform() throws Exception {
        EclipsePlatform.start();
    }

    @Test
    public void companionClassIsRenamedWithItsDesign() throws Exception {
        IJavaProject project = EclipsePlatform.createJavaProject("refactor");
        IPackageFragmentRoot root = project.getPackageFragmentRoot(project.getProject().getFolder("src"));
        IPackageFragment example = root.createPackageFragment("com.example", true, null);
        ICompilationUnit unit = example.createCompilationUnit("MainDesign.java",
                "package com.example;\n\npublic class MainDesign {\n}\n", true, null);

        Refactor rename = Refactor.getRefactor(IJavaRefactorings.RENAME_COMPILATION_UNIT);
        // A compilation-unit rename takes its element, the new file name with its extension, and
        // the project by name.
        RenameJavaElementDescriptor renaming = (RenameJavaElementDescriptor) rename.getDescriptor();
        renaming.setJavaElement(unit);
        renaming.setNewName("Orders.java");
        // Must name the project the unit is in.
        renaming.setProject("refactor");
        assertTrue(rename.perform(null));
        // The old handle no longer exists; the unit is found again under its new name, with the
        // class renamed inside it.
        assertFalse(unit.exists());
        ICompilationUnit renamed = example.getCompilationUnit("Orders.java");
        assertEquals("Orders", renamed.findPrimaryType().getElementName());
    }

    @Test
    public void emptyCompanionIsRenamedWithItsDesign() throws Exception {
        IJavaProject project = EclipsePlatform.createJavaProject("refactorEmpty");
        IPackageFragment example = project.getPackageFragmentRoot(project.getProject().getFolder("src"))
                .createPackageFragment("com.example", true, null);
        IFile design = project.getProject().getFile("src/com/example/MainDesign.html");
        design.create(new ByteArrayInputStream(new byte[0]), true, null);
        // the empty companion the editor leaves where the licence does not allow saving
        example.createCompilationUnit("MainDesign.java", "", true, null);
        EditorController controller = new EditorController("refactorEmpty");
        controller.setProperties(EditorProperties.create());
        // The editor's nested classes are private, so they are reached by name through reflection.
        Class<?> info = Class.forName(VaadinEditor.class.getName() + "$JavaFileInfo");
        Class<?> updater = Class.forName(VaadinEditor.class.getName() + "$JavaFileUpdater");
        // The updater is built from the design where it was before the move; the info is built
        // from where it is after.
        Object oldFile = construct(updater, new FileEditorInput(design), controller);
        // A relative path moves the file within its folder, to src/com/example/Orders.html.
        design.move(new Path("Orders.html"), true, null);
        Object newFile = construct(info, new FileEditorInput(project.getProject()
                .getFile("src/com/example/Orders.html")), controller, false);
        Method moveFile = updater.getDeclaredMethod("moveFile", info);
        moveFile.setAccessible(true);
        moveFile.invoke(oldFile, newFile);
        assertFalse(example.getCompilationUnit("MainDesign.java").exists());
        // Even an empty companion, with no class in it, follows the design's new name.
        assertTrue(example.getCompilationUnit("Orders.java").exists());
    }

    private static Object construct(Class<?> type, Object... arguments) throws Exception {
        // The constructor is picked by its position in getDeclaredConstructors: two arguments take
        // index 0 and three take index 1.
        Constructor<?> constructor = type.getDeclaredConstructors()[arguments.length - 2];
        constructor.setAccessible(true);
        return constructor.newInstance(arguments);
    }
}

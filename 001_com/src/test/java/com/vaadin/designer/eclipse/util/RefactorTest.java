package com.vaadin.designer.eclipse.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vaadin.designer.eclipse.EclipsePlatform;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.refactoring.IJavaRefactorings;
import org.eclipse.jdt.core.refactoring.descriptors.RenameJavaElementDescriptor;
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
        RenameJavaElementDescriptor renaming = (RenameJavaElementDescriptor) rename.getDescriptor();
        renaming.setJavaElement(unit);
        renaming.setNewName("Orders.java");
        renaming.setProject("refactor");
        assertTrue(rename.perform(null));
        assertFalse(unit.exists());
        ICompilationUnit renamed = example.getCompilationUnit("Orders.java");
        assertEquals("Orders", renamed.findPrimaryType().getElementName());
    }
}

package com.vaadin.designer.eclipse.util;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.refactoring.descriptors.JavaRefactoringDescriptor;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringContribution;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * One Java refactoring (such as renaming or moving a compilation unit): fill in its descriptor,
 * then perform it.
 */
public class Refactor {

    private final JavaRefactoringDescriptor descriptor;

    private Refactor(JavaRefactoringDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * @param refactoringId
     *            the id of a Java refactoring (see
     *            {@link org.eclipse.jdt.core.refactoring.IJavaRefactorings})
     */
    public static Refactor getRefactor(String refactoringId) {
        RefactoringContribution contribution = RefactoringCore
                .getRefactoringContribution(refactoringId);
        // An id with no contribution fails here with a NullPointerException; a descriptor that
        // isn't a Java one fails the cast.
        return new Refactor((JavaRefactoringDescriptor) contribution.createDescriptor());
    }

    /**
     * @return the descriptor to fill in before {@link #perform(IProgressMonitor)}
     */
    public JavaRefactoringDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Checks the refactoring's conditions and, where none fails, changes the workspace.
     *
     * @return {@code false} if the descriptor is incomplete or a condition failed, so nothing
     *         was changed
     */
    public boolean perform(IProgressMonitor monitor) throws CoreException {
        // Validated first, so an incomplete descriptor changes nothing.
        if (descriptor.validateDescriptor().hasFatalError()) {
            return false;
        }
        // Collects the problems of creating the refactoring.
        RefactoringStatus status = new RefactoringStatus();
        Refactoring refactoring = descriptor.createRefactoring(status);
        if (refactoring == null || status.hasFatalError()) {
            return false;
        }
        PerformRefactoringOperation operation = new PerformRefactoringOperation(refactoring,
                CheckConditionsOperation.ALL_CONDITIONS);
        // Run as one workspace operation, so all resource changes are reported together.
        ResourcesPlugin.getWorkspace().run(operation, monitor);
        RefactoringStatus conditions = operation.getConditionStatus();
        // A fatal condition means the change was never performed.
        if (conditions != null && conditions.hasFatalError()) {
            return false;
        }
        RefactoringStatus validation = operation.getValidationStatus();
        // A null validation status counts as success.
        return validation == null || !validation.hasFatalError();
    }
}

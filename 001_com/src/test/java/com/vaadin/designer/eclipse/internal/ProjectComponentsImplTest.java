package com.vaadin.designer.eclipse.internal;

import static org.junit.Assert.assertTrue;

import com.vaadin.designer.eclipse.EclipsePlatform;
import com.vaadin.designer.eclipse.util.AdapterUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scan of a project's own components follows its sources.
 */
public class ProjectComponentsImplTest {

    @BeforeClass
    public static void startPlatform() throws Exception {
        EclipsePlatform.start();
    }

    @Test
    public void editingAClassOfTheProjectScansAgain() throws Exception {
        IJavaProject project = EclipsePlatform.createJavaProject("scanned");
        IPackageFragment pkg = project.getPackageFragmentRoot(project.getProject().getFolder("src"))
                .createPackageFragment("com.example", true, null);
        ICompilationUnit unit = pkg.createCompilationUnit("OrderField.java",
                "package com.example;\npublic class OrderField {}\n", true, null);
        // as the Java editor does: the class is edited in a working copy and saved
        unit.becomeWorkingCopy(null);
        // The cast holds only while the project's components object is a Job, which this test
        // relies on.
        Job scan = (Job) AdapterUtils.getProjectComponents(project.getProject());
        // Waits out the first scan and adds the listener only afterwards, so it counts just the
        // scans the edit causes.
        scan.join();
        final AtomicInteger scheduled = new AtomicInteger();
        scan.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void scheduled(IJobChangeEvent event) {
                scheduled.incrementAndGet();
            }
        });

        unit.getBuffer().setContents("package com.example;\npublic class OrderField extends Object {}\n");
        // The commit writes the edit to the file, as the Java editor's save does; the working copy
        // is released after it.
        unit.commitWorkingCopy(true, null);
        unit.discardWorkingCopy();

        // At least one new scheduling; how many depends on the change events the commit fires.
        assertTrue(scheduled.get() > 0);
    }
}

// Stand-in for the IntelliJ Platform: scopes of a project.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public final class ProjectScope {
    public static GlobalSearchScope getAllScope(Project project) {
        return GlobalSearchScope.allScope(project);
    }
}

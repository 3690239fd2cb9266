// Stand-in for the IntelliJ Platform: the modules of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleManager {
    private static final Map<Project, ModuleManager> INSTANCES = new WeakHashMap<>();

    private final Project project;
    private final List<Module> modules = new CopyOnWriteArrayList<>();

    private ModuleManager(Project project) {
        this.project = project;
    }

    public static synchronized ModuleManager getInstance(Project project) {
        return INSTANCES.computeIfAbsent(project, ModuleManager::new);
    }

    public Module newModule(String name) {
        Module module = new Module(project, name);
        modules.add(module);
        return module;
    }

    public Module[] getModules() {
        return modules.toArray(new Module[0]);
    }
}

package com.vaadin.designer.intellij.components;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.vaadin.designer.intellij.util.VaadinUtil;
import com.vaadin.sass.internal.ScssStylesheet;

import org.jetbrains.annotations.NotNull;

/**
 * Application component performing start-up initialization of the Designer plugin.
 *
 */
public class InitializationComponent implements ApplicationComponent {

    @Override
    public void initComponent() {
        // Instantiate a stylesheet so that the Scss classes
        // get loaded by the classloader up front
        new ScssStylesheet().toString();
        // Loading them read the compiler's logging configuration, which removed the designer's log
        // redirector
        ApplicationManager.getApplication().getComponent(SharedServiceProviderComponent.class).restoreLogRedirector();

        // create the templates folder now, not later when opening designer
        VaadinUtil.createUserDataFolder("templates");
    }

    @Override
    public void disposeComponent() {
    }

    @NotNull
    @Override
    public String getComponentName() {
        return InitializationComponent.class.getName();
    }

}

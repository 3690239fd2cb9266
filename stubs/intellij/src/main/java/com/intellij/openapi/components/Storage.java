// Stand-in for the IntelliJ Platform: the file a state is stored in, relative to the project's .idea folder or the options folder.
package com.intellij.openapi.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Storage {
    String file();
}

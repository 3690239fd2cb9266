// Stand-in for the IntelliJ Platform: what the Copy action asks the data context for.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

public interface CopyProvider {
    void performCopy(DataContext dataContext);

    boolean isCopyEnabled(DataContext dataContext);

    boolean isCopyVisible(DataContext dataContext);
}

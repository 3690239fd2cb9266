// Stand-in for the IntelliJ Platform: what the Cut action asks the data context for.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

public interface CutProvider {
    void performCut(DataContext dataContext);

    boolean isCutEnabled(DataContext dataContext);

    boolean isCutVisible(DataContext dataContext);
}

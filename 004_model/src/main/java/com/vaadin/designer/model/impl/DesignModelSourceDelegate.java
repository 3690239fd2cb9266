/*
 * Contract for applying a list of design changes through the given source lookup and root access,
 * declaring DesignInvalidChangeException for rejected changes.
 */
package com.vaadin.designer.model.impl;

import com.vaadin.designer.model.DesignChange;
import com.vaadin.designer.model.DesignComponentSourceAccess;
import com.vaadin.designer.model.DesignInvalidChangeException;

import java.util.List;

public interface DesignModelSourceDelegate<SOURCE extends DefaultDesignComponentSource> {

    void perform(List<DesignChange> changes, DesignComponentSourceAccess<SOURCE> designComponentSourceAccess,
            DesignRootAccess<SOURCE> designRootAccess)
            throws DesignInvalidChangeException;

}

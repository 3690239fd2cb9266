/*
 * Grid registered under the Grid alias that accepts containers through the generic
 * Container.Viewer setter. It passes on only indexed containers and throws
 * IllegalArgumentException for any other container, including null.
 */
package com.vaadin.designer.server.components;

import com.vaadin.data.Container;
import com.vaadin.designer.server.layouts.AliasComponent;
import com.vaadin.ui.Grid;

@AliasComponent(Grid.class)
public class EditableGrid extends Grid implements Container.Viewer {

    @Override
    public void setContainerDataSource(Container dataSource) {
        if (dataSource instanceof Container.Indexed) {
            super.setContainerDataSource((Container.Indexed) dataSource);
        } else {
            throw new IllegalArgumentException(
                    "Unable to set arbitrary data source container to the Grid. Container has to implement Container.Indexed interface");
        }
    }

}

/*
 * Singleton factory for DefaultDesignComponentSource nodes. Both creation methods return a fresh
 * node that holds only the class name; the root source and snippet passed to the second method are
 * not used.
 */
package com.vaadin.designer.model.impl;

import com.vaadin.designer.model.DesignComponentSource;
import com.vaadin.designer.model.DesignComponentSourceFactory;

public class DefaultDesignComponentSourceFactory implements DesignComponentSourceFactory<DefaultDesignComponentSource> {

    private final static DefaultDesignComponentSourceFactory INSTANCE = new DefaultDesignComponentSourceFactory();

    private DefaultDesignComponentSourceFactory() {
        // use getInstance
    }

    public static DefaultDesignComponentSourceFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public DefaultDesignComponentSource createComponentSource(String className) {
        return new DefaultDesignComponentSource(className);
    }

    @Override
    public DefaultDesignComponentSource createComponentSource(DesignComponentSource rootSource, String className, String snippet) {
        return new DefaultDesignComponentSource(className);
    }
}

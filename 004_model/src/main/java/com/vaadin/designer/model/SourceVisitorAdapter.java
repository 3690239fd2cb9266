/*
 * Lets a component visitor walk component sources: each visited source and parent source is handed
 * on as its DesignComponent.
 */
package com.vaadin.designer.model;

class SourceVisitorAdapter extends DesignComponentSourceVisitor {
  
  private final DesignComponentVisitor visitor;

  SourceVisitorAdapter(DesignComponentVisitor visitor) {
    this.visitor = visitor;
  }

  @Override
  protected void visitParentSource(DesignComponentSource parentSource) {
    visitor.visitParentComponent(parentSource.getComponent());

  }

  @Override
  protected void visitSource(DesignComponentSource source) {
    visitor.visitComponent(source.getComponent());
  }

}

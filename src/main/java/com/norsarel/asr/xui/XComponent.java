/*
 * Base of the XML-built Swing wrappers: it holds a Swing component together with its frame, parent
 * XPanel, size, position and optional child XContainer. The deepSearch methods walk that container
 * tree depth-first, matching each child on exact class and name. deepSearch1 adds a static cache
 * of found children keyed by name, which is created and switched on by the first component built
 * through the constructor with an explicit frame.
 */
package com.norsarel.asr.xui;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;

public abstract class XComponent {
  private final JComponent component;
  private final JFrame frame;
  private final XPanel parent;
  private final Dimension size;
  private final Point position;
  private final XContainer container;
  /**
   * Cache shared by all components, mapping "searcherName#childName" to the first match found; it
   * stays null until the explicit-frame constructor has run once.
   */
  private static Map<String, XComponent> optimization;
  private static boolean optimizationEnabled = false;
  
  public XComponent(final JComponent c, final JFrame frame, final XPanel parent,
      final Dimension size, final Point position, final XContainer container) {
    component = c;
    this.frame = frame;
    this.parent = parent;
    this.size = size;
    this.position = position;
    this.container = container;
    
    // Only the first explicit-frame construction creates the map and reads the modal-optimization
    // property.
    if(optimization == null) {
      optimization = new HashMap<String, XComponent>();
      optimizationEnabled = XProperties.getInstance().getAsBoolean("modal-optimization");
    }
    
    if(frame == null) {
      throw new RuntimeException("Error frame is null");
    }
  }
  
  /**
   * Takes the frame from the parent; it throws if the parent has no frame, and it never sets up
   * the cache.
   */
  public XComponent(final JComponent c, final XPanel parent,
      final Dimension size, final Point position, final XContainer container) {
    component = c;
    frame = parent.getFrame();
    this.parent = parent;
    this.size = size;
    this.position = position;
    this.container = container;
    
    if(frame == null) {
      throw new RuntimeException("Error frame is null");
    }
  }
  
  @SuppressWarnings("rawtypes")
  public XComponent[] deepSearch(final Class c, final String name) {
    final List<XComponent> cs = deepSearchList(c, name);
    final XComponent[] ca = new XComponent[cs.size()];
    for(int i = 0; i < ca.length; i++) {
      ca[i] = cs.get(i);
    }
    return ca;
  }
  
  /**
   * Returns the first match or null. A cache hit is used only if its class is exactly c, so the
   * same name looked up with another class falls through to a full search.
   */
  @SuppressWarnings("rawtypes")
  public XComponent deepSearch1(final Class c, final String name, final boolean useOptimization) {
    if(useOptimization && optimizationEnabled && optimization != null) {
      final XComponent o = optimization.get(getName() + "#" + name);
      if(o != null && o.getClass().equals(c)) {
        return o;
      }
    }
    final List<XComponent> cs = deepSearchList(c, name);
    if(cs.size() > 0) {
      if(useOptimization && optimizationEnabled && optimization != null) {
        // Only successful searches are cached; misses are searched again each time.
        optimization.put(getName() + "#" + name, cs.get(0));
      }
      return cs.get(0);
    }
    return null;
  }
  
  @SuppressWarnings("rawtypes")
  public XComponent deepSearch1(final Class c, final String name) {
    return deepSearch1(c, name, true);
  }
  
  /**
   * Pre-order, depth-first search: each child is tested before its own subtree. A null class or
   * name matches anything, and class matching is exact, so subclasses do not match.
   */
  @SuppressWarnings("rawtypes")
  public List<XComponent> deepSearchList(final Class c, final String name) {
    final List<XComponent> cs = new ArrayList<XComponent>();
    for(int i = 0; i < getContainer().getSize(); i++) {
      final XComponent comp = getContainer().get(i);
      if((c == null || comp.getClass().equals(c))
          && (name == null || name.equals(comp.getName()))) {
        cs.add(comp);
      }
      if(comp.getContainer() != null) {
        cs.addAll(comp.deepSearchList(c, name));
      }
    }
    return cs;
  }
  
  public void removeLast() {
    component.remove(component.getComponentCount() - 1);
  }
  
  public LayoutManager getLayout() {
    return component.getLayout();
  }
  
  public String getName() {
    return component.getName();
  }
  
  // JUST GETTERS
  
  public JComponent getComponent() {
    return component;
  }
  
  public JFrame getFrame() {
    return frame;
  }
  
  public XPanel getParent() {
    return parent;
  }
  
  public Dimension getSize() {
    return size;
  }
  
  public Point getPosition() {
    return position;
  }
  
  public XContainer getContainer() {
    return container;
  }
}

package tools;

import java.util.Enumeration;

/**
 * Iterator for the tree structure
 *
 */


public class TreeIterator {
Tree node;
Tree end;
int row;
int baseLevel;


public TreeIterator(Tree node)
{
  this.node = node;
  // The iteration stops at the node following this subtree, so only descendants of the start node
  // are visited.
  this.end = getNextSibling(node);
  if (this.node != null)
    baseLevel = this.node.getLevel();
}


/**
 * Move to next element for iteration
 *
 */

public Tree getNext()
{
  if (node == null)
    return null;

  // Depth first: first child of an expanded node, else next sibling of this node or its nearest
  // ancestor.
  node =
    node.expanded && node.nodes != null && !filter(node)
      ? (Tree) node.nodes.elementAt(0)
      : getNextSibling(node);

  if (node == null)
    return null;

  if (node == end)
    return null;

  // Filtered nodes are skipped without counting a row; their children are never reached because
  // they are not expanded through.
  if (filter(node))
    return getNext();

  // row is zero for the start node and counts each returned node after it.
  row++;
  return node;
}


/**
 * Items whose name starts with "Problems" are left out of the iteration
 *
 */

static boolean filter(Tree node)
{
  return (node.name.startsWith("Problems"));
}


/**
 * Get next sibling, or the next sibling of the nearest ancestor that has one
 *
 */

static Tree getNextSibling(Tree node)
{
  Tree nextSibling;

  if (node != null && node.parent != null) {
    int index = node.parent.nodes.indexOf(node);
    if (index + 1 < node.parent.nodes.size())
      nextSibling = (Tree) node.parent.nodes.elementAt(index + 1);
    else
      nextSibling = getNextSibling(node.parent);
  } else {
    nextSibling = null;
  }

  return nextSibling;
}


/**
 * Node has no following unfiltered sibling
 *
 */

public static boolean isLastSibling(Tree node)
{
  // Filtered siblings are ignored, so a node followed only by filtered siblings counts as last.
  if (node != null && node.parent != null && node.parent.nodes != null) {
    for (int i = node.parent.nodes.indexOf(node)+1; i < node.parent.nodes.size(); i++) {
      if (filter(((Tree) node.parent.nodes.elementAt(i))))
        continue;
      return false;
    }
    return true;
  }
  return true;
}


/**
 * Node has an unfiltered child
 *
 */

public static boolean hasChildren(Tree node)
{
  if (node != null && node.nodes != null) {
    for (Enumeration items = node.nodes.elements(); items.hasMoreElements(); ) {
      Tree item = (Tree) items.nextElement();
      if (filter(item))
        continue;
      return true;
    }
  }
  return false;
}


/**
 * Level relative to base node
 *
 */

public int getLevel()
{
  if (node == null)
    return 0;
 
  // Relative to the start node, so the start node draws at indent zero.
  return node.getLevel() - baseLevel;
}


}

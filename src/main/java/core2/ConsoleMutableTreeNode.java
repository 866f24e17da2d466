/*
 * Tree node that keeps its children in case-insensitive order of their toString text when the
 * static bSorted flag, shared by all nodes, is set. compareTo uses the same order.
 */
package core2;

import java.util.Collections;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

class ConsoleMutableTreeNode
extends DefaultMutableTreeNode
	implements Comparable<Object>
{
  static final long	serialVersionUID	= 1L;

  /*
   * sort treeView - string compare
   */
  public static boolean	bSorted;

  /**
   * ConsoleMutableTreeNode
   */
  public ConsoleMutableTreeNode(Object userInfo)
  {
	super(userInfo);
  }

  /**
   * ConsoleMutableTreeNode
   */
  public ConsoleMutableTreeNode(String string)
  {
	super(string);
  }

  /**
   * ConsoleMutableTreeNode
   */
  public ConsoleMutableTreeNode()
  {
	super();
  }

  @Override
  public void insert(MutableTreeNode newChild, int childIndex)
  {
	super.insert(newChild, childIndex);
	if (bSorted) {
	  // Sorting after the insert moves the new child to its alphabetical place, so childIndex is
	  // not kept; for example, inserting "a" at index 2 among "b" and "C" gives a, b, C.
	  // DefaultMutableTreeNode.add goes through insert, so added children are sorted too.
	  Collections.sort(this.children, (a, b) -> a.toString().compareToIgnoreCase(b.toString()));
	}
  }

  @SuppressWarnings("unchecked")
  @Override
  public int compareTo(Object o)
  {
	return toString().compareToIgnoreCase(o.toString());
  }
}

/*
 * Holds an optional value and a table of named child nodes, forming a tree that callers build and
 * walk one name at a time.
 */
package unnamed;

import java.util.Hashtable;

final class Node {

	protected Object value = null;
	protected Hashtable<String, Object> children = new Hashtable<>();


	public final synchronized String toString() {
		String v = "";

		if (value != null) v = value.toString();

		return super.toString() + v;
	}

	protected final boolean hasChild(String name) {
		return children.containsKey(name);
	}

	protected final void putChild(String name, Node node) {
		children.put(name, node);
	}

	protected final Node getChild(String name) {
		// Returns null when no child has this name.
		return (Node) children.get(name);
	}
}

/*
 * Wraps a W3C DOM node so scripts can read it as a property table. getTable maps each known string
 * key to a private accessor. Navigation keys return new wrappers made by wrap, so walking the tree
 * from one wrapper yields more wrappers. Node lists and attribute maps are copied into new
 * LuaTables on every read. wrap has the script VM build each wrapper from the node, and that path
 * ends in this constructor, which keeps the node and the script handle.
 */
package app.bridge;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.w3c.dom.Node;

/**
 * Script object wrapping a DOM {@link Node}.
 */
public class DomDocument extends KonyJSObject {
	private Node node = null;

	/**
	 * domObj must be a Node or the cast throws ClassCastException; jsObject is the script-side
	 * handle stored in the inherited field.
	 */
	public DomDocument(Object domObj, long jsObject) {
		super();
		this.node = (Node) domObj;
		this.jsObject = jsObject;
	}

	/**
	 * A null node gives null, and a stack trace from a fresh Exception is logged at level 2 so the
	 * log shows which lookup found nothing. Otherwise the VM creates the object, which must be a
	 * DomDocument for the cast to succeed.
	 */
	public static DomDocument wrap(Object obj) {
		if (obj != null) {
			return (DomDocument) KonyJSVM.createJSObject("kony.net.DOMDocument", new Object[] { obj });
		}
		Exception e = new Exception();
		KonyApplication.getInstance().log(2, "DOMDocument", Log.getStackTraceString(e));
		return null;
	}

	/**
	 * Only a Document has a root element; any other node gives null, and exceptions are logged and
	 * also give null.
	 */
	private DomDocument getDocumentElement() {

		DomDocument d = null;
		try {
			if (node instanceof org.w3c.dom.Document) {
				Object o = ((org.w3c.dom.Document) node).getDocumentElement();

				d = wrap(o);
			}
		} catch (Exception e) {
			KonyApplication.getInstance().log(2, "DOMDocument", Log.getStackTraceString(e));
		}

		return d;
	}

	private String getTextContent() {
		return node.getTextContent();
	}

	/**
	 * Skips text, comment and other non-element children: children [text, comment, <a>] give a
	 * wrapper of <a>. No element child ends in wrap(null), which logs and returns null.
	 */
	private DomDocument getFirstChild() {
		Node s = node.getFirstChild();
		while (s != null && s.getNodeType() != Node.ELEMENT_NODE) {
			s = s.getNextSibling();
		}
		return wrap(s);
	}

	private DomDocument getNextSibling() {
		Node s = node.getNextSibling();
		while (s != null && s.getNodeType() != Node.ELEMENT_NODE) {
			s = s.getNextSibling();
		}
		return wrap(s);
	}
	
	private String getNodeName() {
		return node.getNodeName();
	}

	private DomDocument getParentNode() {
		Node s = node.getParentNode();
		return wrap(s);
	}

	/**
	 * Unlike firstElementChild, every child node is wrapped, text nodes included, in document
	 * order; a node without children gives an empty table.
	 */
	private LuaTable getChildNodes() {
		LuaTable childDocuments = new LuaTable();
		org.w3c.dom.NodeList list = node.getChildNodes();
		if (list != null) {
			int len = list.getLength();
			for (int i = 0; i < len; i++) {
				org.w3c.dom.Node n = list.item(i);
				childDocuments.add(wrap(n));
			}
		}
		return childDocuments;
	}

	/**
	 * Package-private and reached by no key of getTable; it searches all descendants. Nodes that
	 * are neither Document nor Element leave list null and give an empty table.
	 */
	LuaTable getElementsByTagName(String tagName) {
		org.w3c.dom.NodeList list = null;
		if (node instanceof org.w3c.dom.Document) {

			list = ((org.w3c.dom.Document) node).getElementsByTagName(tagName);

		} else if (node instanceof org.w3c.dom.Element) {

			list = ((org.w3c.dom.Element) node).getElementsByTagName(tagName);

		}
		LuaTable childDocuments = new LuaTable();
		if (list != null) {
			int len = list.getLength();
			for (int i = 0; i < len; i++) {
				org.w3c.dom.Node n = list.item(i);
				childDocuments.add(wrap(n));
			}
		}
		return childDocuments;
	}

	/**
	 * For a Document the root element's attributes are read; nodes that are neither Document nor
	 * Element give an empty table. Each attribute becomes a name-to-value string entry.
	 */
	private LuaTable getAttributes() {
		LuaTable attributes = new LuaTable();
		org.w3c.dom.NamedNodeMap nodeMap = null;

		if (node instanceof org.w3c.dom.Document) {
			org.w3c.dom.Element element = ((org.w3c.dom.Document) node).getDocumentElement();
			nodeMap = element.getAttributes();
		}

		else if (node instanceof org.w3c.dom.Element) {
			nodeMap = node.getAttributes();
		}

		if (nodeMap != null) {
			int len = nodeMap.getLength();
			for (int j = 0; j < len; j++) {
				org.w3c.dom.Attr attr = (org.w3c.dom.Attr) nodeMap.item(j);
				String name = attr.getName();
				String value = attr.getValue();
				attributes.setTable(name, value);
			}
		}
		return attributes;
	}

	/**
	 * The key must be a String, and it is interned so it can be compared by reference. An unknown
	 * key returns null. "nextElementSibling" and "firstElementChild" skip nodes that are not
	 * elements.
	 */
	@Override
	public Object getTable(Object key) {
		Object ret = null;
		String k = ((String) key).intern();
		if (k == "nodeName") {
			ret = getNodeName();
		}
		else if (k == "childNodes") {
			ret = getChildNodes();
		}
		else if (k == "parentNode") {
			ret = getParentNode();
		}
		else if (k == "nextElementSibling") {
			ret = getNextSibling();
		}
		else if (k == "firstElementChild") {
			ret = getFirstChild();
		}
		else if (k == "textContent") {
			ret = getTextContent();
		}
		else if (k == "attributes") {
			ret = getAttributes();
		}
		else if (k == "documentElement") {
			ret = getDocumentElement();
		}
		return ret;
	}

}

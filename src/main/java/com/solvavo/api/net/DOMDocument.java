/*
 * Wraps one W3C DOM node as a KonyJSObject so script code can walk a parsed XML tree. Script
 * property reads arrive at getTable, which matches the key against decoded property names and
 * calls one private accessor. Each accessor reads from domNode and wraps any related node through
 * getInstanceObject, which asks KonyJSVM.createJSObject for a new JS-side object carrying that
 * node. Node lists and attribute maps come back as LuaTable instances, and a missing node becomes
 * null plus a logged stack trace.
 */
package com.solvavo.api.net;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

/**
 * Each instance pairs the wrapped domNode with the JS object handle kept in the inherited jsObject
 * field.
 */
public class DOMDocument extends KonyJSObject {
    public static final String TAG;
    public static final String firstElementChild;
    public static final String documentElement;
    public static final String textContent;
    public static final String nextElementSibling;
    public static final String nodeName;
    public static final String parentNode;
    public static final String childNodes;
    public static final String attributes;
    /**
     * Every accessor dereferences domNode without a null check, so the constructor must have been
     * given a non-null Node.
     */
    private Node domNode = null;

    static {
        try {
            Class.forName("");
        } catch (ClassNotFoundException | NoClassDefFoundError ex) {
        }
        // Each constant is assembled at class load by passing characters derived from the key
        // providers' getKey values to StringDecoder, so its text depends on what those providers
        // return.
        char char1 = (char) (XorKeyProviderC.getKey() ^ 0x3FB232D7);
        char char2 = (char) (XorKeyProviderA.getKey() ^ 0xAAD33BAF);
        char char3 = (char) (XorKeyProviderA.getKey() ^ 0xAAD33B2C);
        TAG = StringDecoder.decodeTriple("", char1, char2, char3);
        char char4 = (char) (XorKeyProviderA.getKey() ^ 0xAAD33B3D);
        char char5 = (char) (XorKeyProviderC.getKey() ^ 0x3FB232B0);
        firstElementChild = StringDecoder.decodePair("", char4, char5);
        char char6 = (char) (XorKeyProviderC.getKey() ^ 0x3FB23233);
        char char7 = (char) (XorKeyProviderC.getKey() ^ 0x3FB232B3);
        documentElement = StringDecoder.decodePair("", char6, char7);
        char char8 = (char) (XorKeyProviderC.getKey() ^ 0x3FB23229);
        char char9 = (char) (XorKeyProviderD.getKey() ^ 0xB718D4AA);
        textContent = StringDecoder.decodePair("", char8, char9);
        char char10 = (char) (XorKeyProviderB.getKey() ^ 0xA0868883);
        char char11 = (char) (XorKeyProviderD.getKey() ^ 0xB718D4A3);
        nextElementSibling = StringDecoder.decodePair("", char10, char11);
        char char12 = (char) (XorKeyProviderB.getKey() ^ 0xA08688C4);
        char char13 = (char) (XorKeyProviderB.getKey() ^ 0xA086881F);
        char char14 = (char) (XorKeyProviderA.getKey() ^ 0xAAD33B2E);
        nodeName = StringDecoder.decodeTriple("", char12, char13, char14);
        char char15 = (char) (XorKeyProviderD.getKey() ^ 0xB718D422);
        char char16 = (char) (XorKeyProviderC.getKey() ^ 0x3FB232B0);
        parentNode = StringDecoder.decodePair("", char15, char16);
        char char17 = (char) (XorKeyProviderC.getKey() ^ 0x3FB2327C);
        char char18 = (char) (XorKeyProviderD.getKey() ^ 0xB718D4AC);
        childNodes = StringDecoder.decodePair("", char17, char18);
        char char19 = (char) (XorKeyProviderA.getKey() ^ 0xAAD33BA6);
        char char20 = (char) (XorKeyProviderC.getKey() ^ 0x3FB23256);
        char char21 = (char) (XorKeyProviderC.getKey() ^ 0x3FB232B3);
        attributes = StringDecoder.decodeTriple("", char19, char20, char21);
    }

    /**
     * Casting obj to Node throws ClassCastException for any other type, and a null obj leaves
     * domNode null.
     */
    public DOMDocument(Object obj, long jsobjCtx) {
        domNode = (Node) obj;
        jsObject = jsobjCtx;
    }

    public static DOMDocument getInstanceObject(Object node) {
        // A non-null node is passed as the single constructor argument array to createJSObject,
        // and the result is cast to DOMDocument.
        if (node != null) {
            return (DOMDocument) KonyJSVM.createJSObject(StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xB718D40A), (char) (XorKeyProviderD.getKey() ^ 0xB718D4AD)),
                    new Object[] {node});
        }
        // The Exception is never thrown; it exists only to capture the current stack for the log
        // entry, so every absent parent, sibling or child also produces a level 2 log line.
        Exception ex = new Exception();
        KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodeTriple("", (char) (XorKeyProviderB.getKey() ^ 0xA086884C), (char) (XorKeyProviderD.getKey() ^ 0xB718D410), (char) (XorKeyProviderD.getKey() ^ 0xB718D4AB)),
                Log.getStackTraceString(ex));
        return null;
    }

    private String getNodeName() {
        return domNode.getNodeName();
    }

    /**
     * Unlike getFirstChild, every child node type is included, text and comments as well as
     * elements; a node with no children yields an empty table.
     */
    private LuaTable getChildNodes() {
        LuaTable ret = new LuaTable();
        NodeList nodelist = domNode.getChildNodes();
        if (nodelist != null) {
            int l = nodelist.getLength();
            for (int i = 0; i < l; i++) {
                // Each item is wrapped separately, so one new JS object is created per child on
                // every read of this property.
                ret.add(DOMDocument.getInstanceObject(nodelist.item(i)));
            }
        }
        return ret;
    }

    private String getTextContent() {
        return domNode.getTextContent();
    }

    /**
     * Only a Document has a root element here; any other node returns null without logging, and
     * exceptions from the lookup are logged and also yield null.
     */
    private DOMDocument getDocumentElement2() {
        DOMDocument ret = null;
        try {
            if (domNode instanceof Document)
                ret = DOMDocument.getInstanceObject(((Document) domNode).getDocumentElement());
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, StringDecoder.decodePair("", (char) (XorKeyProviderC.getKey() ^ 0x3FB232C5), (char) (XorKeyProviderA.getKey() ^ 0xAAD33B2F)),
                    Log.getStackTraceString(e));
        }
        return ret;
    }

    private DOMDocument getNextSibling2() {
        Node n = domNode.getNextSibling();
        // Non-element siblings are skipped; for siblings whitespace text, comment, element the
        // loop returns that element, and if none remains n is null and getInstanceObject logs and
        // returns null.
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return DOMDocument.getInstanceObject(n);
    }

    private LuaTable getAttributes2() {
        LuaTable attrTable = new LuaTable();
        NamedNodeMap attrNodeMap = null;
        Element e = null;
        // A Document reports the attributes of its root element, an Element its own, and any other
        // node type an empty table.
        if (domNode instanceof Document) {
            attrNodeMap = ((Document) domNode).getDocumentElement().getAttributes();
        } else if (domNode instanceof Element) {
            e = (Element) domNode;
            attrNodeMap = e.getAttributes();
        }
        if (attrNodeMap != null) {
            int l = attrNodeMap.getLength();
            for (int i = 0; i < l; i++) {
                // The cast holds because an element's attribute map holds Attr nodes, and
                // attribute names within one element are unique, so no setTable entry is
                // overwritten.
                Attr a = (Attr) attrNodeMap.item(i);
                attrTable.setTable(a.getName(), a.getValue());
            }
        }
        return attrTable;
    }

    private DOMDocument getParentNode() {
        // The root of a tree has no parent, so this path returns null and logs.
        return DOMDocument.getInstanceObject(domNode.getParentNode());
    }

    private DOMDocument getFirstChild() {
        Node n = domNode.getFirstChild();
        // Same element-only scan as getNextSibling2, starting from the first child; a node with
        // only text children returns null.
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return DOMDocument.getInstanceObject(n);
    }

    public static int getValue79() {
        return 0x4f;
    }

    public static int getValue1() {
        return 0x1;
    }

    public static int getValue2() {
        return 0x2;
    }

    public static int getValue0() {
        return 0x0;
    }

    // The key is interned so it can be compared by identity with the decoded property names.
    @Override
    public Object getTable(Object key) {
        key = ((String) key).intern();
        // A key that matches no branch leaves tmpItem null, so unknown properties read as null
        // rather than raising an error.
        Object tmpItem = null;
        // Each branch decodes its name again on every lookup and compares by reference, so the
        // matched name and the interned key must be the same String instance.
        if (key == StringDecoder.decodeTriple("", (char) (XorKeyProviderD.getKey() ^ 0xB718D439), (char) (XorKeyProviderB.getKey() ^ 0xA0868818), (char) (XorKeyProviderC.getKey() ^ 0x3FB232B5))) {
            tmpItem = this.getNodeName();
        } else if (key == StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xAAD33BF6), (char) (XorKeyProviderC.getKey() ^ 0x3FB232BB))) {
            tmpItem = this.getDocumentElement2();
        } else if (key == StringDecoder.decodeTriple("", (char) (XorKeyProviderA.getKey() ^ 0xAAD33B0F), (char) (XorKeyProviderD.getKey() ^ 0xB718D4BA), (char) (XorKeyProviderB.getKey() ^ 0xA086883A))) {
            tmpItem = this.getTextContent();
        } else if (key == StringDecoder.decodePair("", (char) (XorKeyProviderD.getKey() ^ 0xB718D478), (char) (XorKeyProviderB.getKey() ^ 0xA086883A))) {
            tmpItem = this.getFirstChild();
        } else if (key == StringDecoder.decodeTriple("", (char) (XorKeyProviderA.getKey() ^ 0xAAD33B34), (char) (XorKeyProviderA.getKey() ^ 0xAAD33BB9), (char) (XorKeyProviderB.getKey() ^ 0xA086883D))) {
            tmpItem = this.getNextSibling2();
        } else if (key == StringDecoder.decodeTriple("", (char) (XorKeyProviderA.getKey() ^ 0xAAD33BC1), (char) (XorKeyProviderB.getKey() ^ 0xA08688BE), (char) (XorKeyProviderD.getKey() ^ 0xB718D4A8))) {
            tmpItem = this.getParentNode();
        } else if (key == StringDecoder.decodePair("", (char) (XorKeyProviderA.getKey() ^ 0xAAD33B78), (char) (XorKeyProviderB.getKey() ^ 0xA086883A))) {
            tmpItem = this.getChildNodes();
        } else if (key == StringDecoder.decodePair("", (char) (XorKeyProviderC.getKey() ^ 0x3FB232B8), (char) (XorKeyProviderA.getKey() ^ 0xAAD33B2C))) {
            tmpItem = this.getAttributes2();
        }
        return tmpItem;
    }

    /**
     * Searches descendants of a Document or Element in document order, following the DOM
     * getElementsByTagName contract; other node types give an empty table.
     */
    LuaTable getElementsByTagName2(String e) {
        NodeList nlist = null;

        if (domNode instanceof Document)
            nlist = ((Document) domNode).getElementsByTagName(e);
        else if (domNode instanceof Element)
            nlist = ((Element) domNode).getElementsByTagName(e);

        LuaTable luatable = new LuaTable();

        if (nlist != null) {
            int l = nlist.getLength();
            for (int i = 0; i < l; i++) {
                Node n = nlist.item(i);
                // Each match is wrapped through getInstanceObject, so the table holds fresh
                // wrapper objects rather than shared ones.
                luatable.add(DOMDocument.getInstanceObject(n));
            }
        }

        return luatable;
    }

}

/*
 * Parses an XML string into a DOM through the platform's DocumentBuilderFactory and wraps the
 * result as a DomDocument for the script side. The factory is set up feature by feature before
 * parsing, with namespace awareness on. After parsing, the tree is normalised and then wrapped.
 * Configuration, SAX and I/O failures are logged with their stack trace and rethrown as script
 * errors with code 100.
 */
package app.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaError;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlDomParser extends KonyJSObject
{

	/**
	 * Used as the log tag for every message this parser writes.
	 */
	private static String parserName = "DOMParser";

	public XmlDomParser(long jsObject)
	{
		this.jsObject = jsObject;
	}

	public DomDocument parseXml(String xml)
	{
		// Null and empty input give null instead of an error, so callers must handle a null
		// document.
		if (TextUtils.isEmpty(xml))
			return null;
		DocumentBuilder builder = null;
		DocumentBuilderFactory builderFactory = null;
		Document xmlDoc = null;
		DomDocument domDocument = null;
		try {
			builderFactory = DocumentBuilderFactory.newInstance();
            // Each feature is set in its own try, so a parser that rejects one feature still gets
            // the others; the rejection is only logged.
            try {
                // Harden the parser against external entities and DOCTYPE declarations
                builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            } catch (ParserConfigurationException e) {
                KonyApplication.getInstance().log(0, parserName, "Exception Setting Feature :: "+e.toString());
            }
            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                KonyApplication.getInstance().log(0, parserName, "Exception Setting Feature ::" + e.toString());
            }
            try {
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            } catch (ParserConfigurationException e) {
                KonyApplication.getInstance().log(0, parserName, "Exception Setting Feature ::" + e.toString());
            }

            try {
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                KonyApplication.getInstance().log(0, parserName, "Exception Setting Feature ::" + e.toString());
            }

			// Namespace awareness keeps prefixes and namespace URIs on elements and attributes.
			builderFactory.setNamespaceAware(true);
			builderFactory.isIgnoringElementContentWhitespace();
			builder = builderFactory.newDocumentBuilder();

			xmlDoc = builder.parse(new ByteArrayInputStream(xml.getBytes()));
			// Normalising merges adjacent text nodes and removes empty ones, so each text run
			// reads as a single node.
			xmlDoc.getDocumentElement().normalize();
			domDocument = DomDocument.wrap(xmlDoc);

		} catch (ParserConfigurationException e) {
			KonyApplication.getInstance().log(2, parserName,
					Log.getStackTraceString(e));
			// A parse failure such as unclosed tags becomes a LuaError with code 100 and the
			// parser's message appended, which the script sees as an error.
			throw new LuaError(100,
					"Error", "XML Parsing Error "+e.getMessage());
		} catch (SAXException e) {
			KonyApplication.getInstance().log(2, parserName,
					Log.getStackTraceString(e));
			throw new LuaError(100,
					"Error", "XML Parsing Error "+e.getMessage());
		} catch (IOException e) {
			KonyApplication.getInstance().log(2, parserName,
					Log.getStackTraceString(e));
			throw new LuaError(100,
					"Error", "XML Parsing Error "+e.getMessage());
		}
		return domDocument;
	}
}

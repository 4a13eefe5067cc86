/*
 * Builds a DOM Document from an InputStream or a String and offers lookups of element text,
 * attributes and element lists by tag name. A String counts as XML only if it contains the literal
 * text <root>; empty strings, strings without it and sources of any other type produce an empty
 * <xml></xml> document. Parse failures are logged and leave document as it was, null on first use,
 * and every lookup catches its own exceptions and returns null instead.
 */
package com.bralaren.framework.data.parser;

import android.text.TextUtils;

import com.bralaren.framework.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Xml解析器
 */
public class XmlParser {
	
	/**
	 * Matched as plain text, so a root tag carrying attributes such as <root a="1"> does not match
	 * and yields the empty document.
	 */
	public final static String TAG_ROOT = "<root>";	
	
	private final static String TAG = XmlParser.class.getSimpleName();
	
	protected Document document = null;
	
	/**
	 * Leaves document null until init is called.
	 */
	public XmlParser(){
		
	}
	
	public XmlParser(Object source) {
		init(source);
	}
	
	protected void init(Object source) {
		try {
			DocumentBuilderFactory mDDocumentuilderFactory = DocumentBuilderFactory.newInstance();
			// Keep external entities from being resolved; parsers that lack these features are used as they are
			try {
				mDDocumentuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				mDDocumentuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder mDocumentBuilder = mDDocumentuilderFactory.newDocumentBuilder();
			if (source instanceof InputStream) {
				document = mDocumentBuilder.parse((InputStream) source);
			} else if (source instanceof String) {
				String newStr = (String) source;
				if (TextUtils.isEmpty(newStr) || !newStr.contains(TAG_ROOT)) {
					document = mDocumentBuilder.parse(new InputSource(new StringReader("<xml></xml>")));
				} else {
					document = mDocumentBuilder.parse(new InputSource(new StringReader(newStr)));
				}
			} else {
				document = mDocumentBuilder.parse(new InputSource(new StringReader("<xml></xml>")));
			}
		} catch (ParserConfigurationException e) {
			LogUtils.error(TAG, "XmlParser-ParserConfigurationException:" + e.getMessage());
			e.printStackTrace();
		} catch (SAXException e) {
			LogUtils.error(TAG, "XmlParser-SAXException:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			LogUtils.error(TAG, "XmlParser-IOException:" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			LogUtils.error(TAG, "XmlParser-Exception:" + e.getMessage());
			e.printStackTrace();
		}
	
	}
	
	protected String getNodeAttr(Element element, String attrName) {
		try {
			if (element != null && element.hasAttribute(attrName)) {
				return element.getAttribute(attrName);
			}
		} catch (Exception e) {
			LogUtils.error(TAG, "XmlParser-getNodeAttr:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the value of the first child of the first element named tag; e.g. for
	 * <root><code>0</code></root> and tag code it returns 0, and for an absent tag or an empty
	 * element it returns null.
	 */
	protected String getNodeValue(String tag) {
		try {
			NodeList nodeList = document.getElementsByTagName(tag);
			Node rootNode = nodeList.item(0);
			if (rootNode != null && rootNode.getFirstChild() != null) {
				return rootNode.getFirstChild().getNodeValue();
			}
		} catch (Exception e) {
			LogUtils.error(TAG, "XmlParser-getNodeValue:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null rather than an empty list when document is null, since the resulting exception
	 * is caught.
	 */
	protected NodeList getNodeList(String tag){
		try {
			return document.getElementsByTagName(tag);
		} catch (Exception e) {
			LogUtils.error(TAG, "XmlParser-getNodeList:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
}

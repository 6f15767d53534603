package com.dorlenex.solstice.core.internal.util;

import javax.xml.parsers.SAXParserFactory;

/**
 * Creates the XML parser factories used to read plug-in descriptors.
 */
public final class XmlFactories {

	private XmlFactories() {
		// static helpers only
	}

	/**
	 * Returns a new factory for SAX parsers that are not namespace aware, so handlers receive each
	 * element and attribute under its qualified name as written.
	 * 
	 * @return a new SAX parser factory
	 */
	public static SAXParserFactory newSAXParserFactory() {
		return SAXParserFactory.newInstance();
	}

}

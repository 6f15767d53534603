/*
 * Builds an in-memory tree from one plugin descriptor as a SAX parser reports it, mirroring
 * element nesting on a stack. The root must be "plugin", or parsing is aborted with a wrapped
 * CancellationException that the caller recognizes. Each "extension" element becomes a
 * PojoExtension handed to the consumer at once. Each element nested in it becomes a
 * PojoConfigurationElement attached to its parent, and text inside such elements is trimmed and
 * appended as their value. Every start pushes exactly one entry and every end pops one, so the top
 * of the stack always matches the element currently open.
 */
package com.dorlenex.solstice.core.registry.internal.pojo;

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.Extension;

import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ExtensionsHandler extends DefaultHandler {
	
	private final URL resourceLocation;
	private final Consumer<Extension> extensionConsumer;
	/**
	 * Holds the root placeholder, extensions, configuration elements or placeholder objects, and
	 * its depth equals the current element depth.
	 */
	private final Deque<Object> stack;

	ExtensionsHandler(URL resourceLocation, Consumer<Extension> extensionConsumer) {
		this.resourceLocation = resourceLocation;
		this.extensionConsumer = extensionConsumer;
		this.stack = new ArrayDeque<>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (this.stack.isEmpty()) {
			// top level element
			if (!"plugin".equals(qName)) {
				// if this top-level element is not an Eclipse Plugin, cancel parsing of this resource
				throw new SAXException(new CancellationException());
			}
			// push anything to handle matching end element
			this.stack.push(new Object());
		}
		else if ("extension".equals(qName)) {
			// new extension
			this.stack.push(startExtension(attributes));
		}
		else {
			// inside an extension
			Object parent = this.stack.peek();
			// Direct children of the root other than "extension" have the plain placeholder as
			// parent, so they and all their descendants take the placeholder branch and are
			// ignored.
			if (parent instanceof Extension || parent instanceof ConfigurationElement) {
				// new configuration element
				this.stack.push(startConfigurationElement(parent, qName, attributes));
			}
			else {
				// push anything to handle matching end element (extension is over, ignore new content)
				this.stack.push(new Object());
			}
		}
	}

	private PojoExtension startExtension(Attributes attributes) {
		// new extension
		String extensionPointId = attributes.getValue("point");
		PojoExtension extension = new PojoExtension(this.resourceLocation, extensionPointId);
		
		// register in extension consumer
		this.extensionConsumer.accept(extension);
		
		return extension;
	}

	private Object startConfigurationElement(Object parent, String name, Attributes attributes) {
		// new configuration element
		PojoConfigurationElement element = new PojoConfigurationElement(parent, name);
		if (parent instanceof PojoExtension) {
			((PojoExtension) parent).addConfigurationElement(element);
		}
		else if (parent instanceof PojoConfigurationElement) {
			((PojoConfigurationElement) parent).addChild(element);
		}
		
		// add attributes to configuration element
		int size = attributes.getLength();
		for (int i = 0; i < size; i++) {
			// Attributes are stored under their qualified name exactly as written in the
			// descriptor.
			element.addAttribute(attributes.getQName(i), attributes.getValue(i));
		}
		return element;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// element is over !
		this.stack.pop();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text outside a configuration element is ignored, and text made only of whitespace, such
		// as the indentation between child elements, is dropped after trimming.
		if (length != 0) {
			Object element = this.stack.peek();
			if (element instanceof PojoConfigurationElement) {
				// text within current configuration element
				PojoConfigurationElement configurationElement = (PojoConfigurationElement) element;
				String value = new String(ch, start, length);
				// we do assume that context of the value does not require to keep line end / carriage return / tab characters
				// and those occurrences are removed to end up with the same result as an Eclipse Plugin would have
				value = value.trim();
				if (!value.isEmpty()) {
					configurationElement.appendValue(value);
				}
			}
		}
	}
}

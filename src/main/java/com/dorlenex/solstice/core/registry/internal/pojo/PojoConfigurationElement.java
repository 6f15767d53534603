/*
 * Represents one element nested inside an extension of a plugin descriptor, holding its name,
 * attributes, trimmed text value and child elements, and linked upward to its parent extension or
 * element. During parsing the handler fills it through the package-private add and append methods,
 * and afterwards the read methods expose that state as read-only views. Attribute and child
 * storage is created on the first add, so every reader treats a null store as empty. Lookups of
 * the declaring extension and the contributor walk up the parent chain until an Extension is
 * reached. createExecutableExtension turns a class-name attribute into a new instance and passes
 * it its parameters.
 */
package com.dorlenex.solstice.core.registry.internal.pojo;

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.Extension;
import com.dorlenex.solstice.core.registry.ResourceLoader;
import com.dorlenex.solstice.core.registry.internal.AbstractExtensionRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

class PojoConfigurationElement implements ConfigurationElement {

	/**
	 * Either an Extension or another ConfigurationElement when built by the handler; any other
	 * value makes the upward lookups return null.
	 */
	private final Object parent;
	private final String name;
	/**
	 * Stays null until text is appended, so getValue returns null for an element with no text that
	 * is not blank.
	 */
	private String value;
	private Map<String,String> attributes;
	private List<ConfigurationElement> children;

	PojoConfigurationElement(Object parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	void addAttribute(String name, String value) {
		if (this.attributes == null) {
			this.attributes = new HashMap<>();
		}
		this.attributes.put(name, value);
	}

	void addChild(ConfigurationElement element) {
		if (this.children == null) {
			this.children = new ArrayList<>();
		}
		this.children.add(element);
	}

	void appendValue(String value) {
		if (this.value == null) {
			this.value = value;
		}
		else {
			// Pieces are joined with no separator: "abc" then "def" give "abcdef".
			this.value += value;
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Object createExecutableExtension(String propertyName) throws InvocationTargetException {
		Object instance = null;
		// A missing attribute and a class that cannot be loaded or built both surface as
		// InvocationTargetException; in the missing case the cause is an InstantiationException.
		String propertyValue = getAttribute(propertyName);
		if (propertyValue == null) {
			String message = new StringBuilder("Executable extension definition for \"").append(propertyName).append("\" not found.").toString();
			throw new InvocationTargetException(new InstantiationException(message), message);
		}
		else {
			try {
				// The class is loaded through this class's own loader and needs a public
				// no-argument constructor. A class with only constructors that take arguments
				// fails in getConstructor and is reported as an instantiation failure. The
				// ClassNotFoundException handler must come before the broader
				// ReflectiveOperationException handler because it is a subclass of it.
				Class<?> clazz = PojoConfigurationElement.class.getClassLoader().loadClass(propertyValue);
				instance = clazz.getConstructor().newInstance();
			} catch (ClassNotFoundException e) {
				String message = new StringBuilder("Registry was unable to load class \"").append(propertyValue).append('"').toString();
				throw new InvocationTargetException(e, message);
			} catch (ReflectiveOperationException e) {
				String message = new StringBuilder("Registry was unable to instantiate class \"").append(propertyValue).append('"').toString();
				throw new InvocationTargetException(e, message);
			}
		}
		// optionally, initialize extension instance
		AbstractExtensionRegistry.initializeExecutableExtension(this, propertyName, instance);
		return instance;
	}

	@Override
	public String getAttribute(String name) {
		if (this.attributes == null) {
			return null;
		}
		else {
			return this.attributes.get(name);
		}
	}

	@Override
	public Collection<String> getAttributeNames() {
		if (this.attributes == null) {
			return Collections.emptyList();
		}
		else {
			// These views reflect later additions to the underlying map or list, but callers
			// cannot modify them through the view.
			return Collections.unmodifiableCollection(this.attributes.keySet());
		}
	}

	@Override
	public List<ConfigurationElement> getChildren() {
		if (this.children == null) {
			return Collections.emptyList();
		}
		else {
			return Collections.unmodifiableList(this.children);
		}
	}

	@Override
	public List<ConfigurationElement> getChildren(String name) {
		if (this.children == null) {
			return Collections.emptyList();
		}
		else {
			// Builds a new list on each call, in document order, with an exact case-sensitive
			// match on the name.
			return this.children.stream()
					.filter(element -> name.equals(element.getName()))
					.collect(Collectors.toList());
		}
	}

	@Override
	public Optional<ConfigurationElement> getFirstChild(String name) {
		if (this.children == null) {
			return Optional.empty();
		}
		else {
			return this.children.stream()
					.filter(element -> name.equals(element.getName()))
					.findFirst();
		}
	}

	@Override
	public Extension getDeclaringExtension() {
		if (this.parent instanceof Extension) {
			return (Extension) this.parent;
		}
		else if (this.parent instanceof ConfigurationElement) {
			// Recurses through nested elements: for the chain extension > a > b, b asks a, which
			// returns the extension.
			return ((ConfigurationElement) this.parent).getDeclaringExtension();
		}
		else {
			return null;
		}
	}

	@Override
	public ResourceLoader getResourceLoader() {
		return getDeclaringExtension().getResourceLoader();
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public String getContributor() {
		if (this.parent instanceof Extension) {
			return ((Extension) this.parent).getContributor();
		}
		else if (this.parent instanceof ConfigurationElement) {
			return ((ConfigurationElement) this.parent).getContributor();
		}
		else {
			return null;
		}
	}
}

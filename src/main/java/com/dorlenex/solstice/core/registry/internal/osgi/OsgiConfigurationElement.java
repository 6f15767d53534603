/*
 * Adapts an Eclipse IConfigurationElement to ConfigurationElement by delegating each call.
 * Elements and extensions it returns are wrapped in new adapter objects on each call. Since
 * OsgiElement bases equality on the wrapped object, two wrappers of the same element compare
 * equal.
 */
package com.dorlenex.solstice.core.registry.internal.osgi;

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.Extension;
import com.dorlenex.solstice.core.registry.ResourceLoader;
import com.dorlenex.solstice.core.registry.internal.AbstractExtensionRegistry;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

class OsgiConfigurationElement extends OsgiElement<IConfigurationElement> implements ConfigurationElement {

	/**
	 * Builds a fresh list with one new wrapper per element, in array order; an empty array gives
	 * an empty list.
	 */
	static List<ConfigurationElement> wrap(IConfigurationElement[] elements) {
		return Arrays.asList(elements).stream().map(OsgiConfigurationElement::new).collect(Collectors.toList());
	}

	OsgiConfigurationElement(IConfigurationElement element) {
		super(element);
	}

	@Override
	public String getName() {
		return getElement().getName();
	}

	@Override
	public Object createExecutableExtension(String propertyName) throws InvocationTargetException {
		Object instance = null;
		try {
			// The Eclipse call signals failure with CoreException, which is rethrown as
			// InvocationTargetException with the same message and the CoreException as cause.
			instance = getElement().createExecutableExtension(propertyName);
		} catch (CoreException e) {
			throw new InvocationTargetException(e, e.getMessage());
		}
		// Reached only after creation succeeded; passes this element, the property name and the
		// new instance on.
		AbstractExtensionRegistry.initializeExecutableExtension(this, propertyName, instance);
		return instance;
	}

	@Override
	public String getAttribute(String name) {
		return getElement().getAttribute(name);
	}

	@Override
	public Collection<String> getAttributeNames() {
		return Arrays.asList(getElement().getAttributeNames());
	}

	@Override
	public List<ConfigurationElement> getChildren() {
		return wrap(getElement().getChildren());
	}

	@Override
	public List<ConfigurationElement> getChildren(String name) {
		return wrap(getElement().getChildren(name));
	}

	@Override
	public Optional<ConfigurationElement> getFirstChild(String name) {
		final IConfigurationElement[] elements = getElement().getChildren(name);
		// Wraps only the first match instead of the whole array that getChildren(String) wraps.
		if (elements.length == 0) {
			return Optional.empty();
		}
		return Optional.of(new OsgiConfigurationElement(elements[0]));
	}

	@Override
	public Extension getDeclaringExtension() {
		return new OsgiExtension(getElement().getDeclaringExtension());
	}

	@Override
	public Object getParent() {
		Object parent = getElement().getParent();
		if (parent instanceof IExtension) {
			return new OsgiExtension((IExtension) parent);
		} else if (parent instanceof IConfigurationElement) {
			return new OsgiConfigurationElement((IConfigurationElement) parent);
		}
		// A parent of any other type, or null, yields null.
		return null;
	}

	@Override
	public String getValue() {
		return getElement().getValue();
	}

	@Override
	public String getContributor() {
		return getElement().getContributor().getName();
	}

	@Override
	public ResourceLoader getResourceLoader() {
		// Each call builds a new OsgiExtension, so the bundle lookup runs again. It throws
		// RuntimeException when no bundle matches the contributor name.
		return getDeclaringExtension().getResourceLoader();
	}

}

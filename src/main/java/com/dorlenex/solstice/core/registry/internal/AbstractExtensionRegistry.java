/*
 * Supplies the behavior shared by registry implementations: a name filter on top of the
 * per-extension-point lookup that subclasses provide, and a static helper that passes a parameter
 * map to new instances implementing ExecutableExtension. The two-argument lookup always delegates
 * to the one-argument form, and getParameters builds the map from the "parameter" children of an
 * element.
 */
package com.dorlenex.solstice.core.registry.internal;

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.ExecutableExtension;
import com.dorlenex.solstice.core.registry.ExtensionRegistry;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Abstract extension registry to implement common behavior.
 */
public abstract class AbstractExtensionRegistry implements ExtensionRegistry {

	@Override
	public final Collection<ConfigurationElement> getConfigurationElementsFor(String extensionPointId, String name) {
		// Keeps only the top-level elements whose name equals the given name exactly, so a null
		// name yields an empty list.
		return getConfigurationElementsFor(extensionPointId).stream()
				.filter(element -> element.getName().equals(name))
				.collect(Collectors.toList());
	}

	/**
	 * Initializes executable extension if the input instance implements {@link ExecutableExtension}.
	 * @param element the element to use to retrieve initialization data, if any.
	 * @param propertyName the name of the attribute in the plugin descriptor which specifies this executable extension.
	 * @param instance the extension instance
	 */
	public static void initializeExecutableExtension(ConfigurationElement element, String propertyName, Object instance) {
		// Instances that do not implement the interface are left untouched, so callers can pass
		// any created object.
		if (instance instanceof ExecutableExtension) {
			((ExecutableExtension) instance).setInitializationData(element, propertyName, getParameters(element));
		}
	}

	private static Map<String, String> getParameters(ConfigurationElement element) {
		// A new map is built on every call and is empty, not null, when there are no usable
		// parameter children. A repeated name keeps the last value: parameters "mode"="a" then
		// "mode"="b" leave "mode" mapped to "b".
		Map<String, String> parameters = new HashMap<>();
		for (ConfigurationElement parameter : element.getChildren("parameter")) {
			// process content of any "parameter" element found
			// both attributes "name" and "value" are not supposed to be null or empty
			String name = parameter.getAttribute("name");
			if (name != null && !name.isEmpty()) {
				String value = parameter.getAttribute("value");
				if (value != null && !value.isEmpty()) {
					parameters.put(name, value);
				}
			}
		}
		return parameters;
	}

}

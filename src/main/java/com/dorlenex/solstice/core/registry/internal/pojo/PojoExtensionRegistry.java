/*
 * Provides the registry backed by plugin descriptors found on the class path. It loads all
 * extensions once, on first use, and on every lookup filters them by extension point and flattens
 * their top-level configuration elements. The lazy load is synchronized, so concurrent first
 * callers trigger a single scan.
 */
package com.dorlenex.solstice.core.registry.internal.pojo;

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.Extension;
import com.dorlenex.solstice.core.registry.internal.AbstractExtensionRegistry;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * POJO extension registry implementation.
 */
public class PojoExtensionRegistry extends AbstractExtensionRegistry {

	private Collection<Extension> extensions;

	private synchronized Collection<Extension> getExtensions() {
		// Once loaded, the list is never rebuilt, so descriptors that appear later are not seen.
		if (this.extensions == null) {
			this.extensions = new ExtensionsInitializer().call();
		}
		return this.extensions;
	}

	@Override
	public Collection<ConfigurationElement> getConfigurationElementsFor(String extensionPointId) {
		return getExtensions().stream()
				.filter(extension -> extensionPointId.equals(extension.getExtensionPoint()))
				.flatMap(extension -> extension.getConfigurationElements().stream())
				.collect(Collectors.toList());
	}

}

/*
 * Registry backed by the Eclipse IExtensionRegistry obtained when the Activator starts. Lookups by
 * extension point id return the platform's configuration elements, wrapped as
 * ConfigurationElement.
 */
package com.dorlenex.solstice.core.registry.internal.osgi;

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.internal.AbstractExtensionRegistry;

import java.util.Collection;

import org.eclipse.core.runtime.IExtensionRegistry;

class OsgiExtensionRegistry extends AbstractExtensionRegistry {

	private final IExtensionRegistry registry;

	OsgiExtensionRegistry(IExtensionRegistry registry) {
		this.registry = registry;
	}

	@Override
	public Collection<ConfigurationElement> getConfigurationElementsFor(String extensionPointId) {
		// Each call wraps the platform's array anew, so the returned list belongs to the caller.
		return OsgiConfigurationElement.wrap(registry.getConfigurationElementsFor(extensionPointId));
	}

}

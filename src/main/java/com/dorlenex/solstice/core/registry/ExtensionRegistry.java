package com.dorlenex.solstice.core.registry;

import com.dorlenex.solstice.core.registry.internal.RegistryProvider;

import java.util.Collection;

/**
 * The extension registry is a central repository for all information contributed in other plug-in
 * manifest files through the extension and extension point mechanisms.
 * <p>
 * This registry is made available to all plug-ins through the {@link #getInstance()} method.
 */
public interface ExtensionRegistry {

	/**
	 * Get the instance of ExtensionRegistry. When running in non-OSGi environment, a local
	 * ExtensionRegistry is used.
	 * 
	 * @return the available instance of ExtensionRegistry
	 */
	static ExtensionRegistry getInstance() {
		// Reads the provider on every call. It starts with the local PojoExtensionRegistry, and
		// the OSGi Activator replaces it when it starts. A reference obtained earlier keeps
		// pointing at the local registry, so avoid caching it across startup.
		return RegistryProvider.INSTANCE.get();
	}

	/**
	 * Returns all configuration elements which are contributed to the given extension point. If no
	 * such extensions exist, an empty collection is returned.
	 * 
	 * @param extensionPointId the ID of the extension point
	 * @return the configuration elements which are contributed to the extension point
	 */
	Collection<ConfigurationElement> getConfigurationElementsFor(String extensionPointId);

	/**
	 * Returns all configuration elements with given name which are contributed to the given extension
	 * point. If no such extensions exist, an empty collection is returned.
	 * 
	 * @param extensionPointId the ID of the extension point
	 * @param name the name of the configuration elements to return
	 * @return the configuration elements which are contributed to the extension point
	 */
	Collection<ConfigurationElement> getConfigurationElementsFor(String extensionPointId, String name);

}

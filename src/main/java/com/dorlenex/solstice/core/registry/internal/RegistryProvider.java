/*
 * Holds the registry that ExtensionRegistry.getInstance returns. It starts as a
 * PojoExtensionRegistry, and set replaces it for every later caller, as the OSGi Activator does
 * when it starts.
 */
package com.dorlenex.solstice.core.registry.internal;

import com.dorlenex.solstice.core.registry.ExtensionRegistry;
import com.dorlenex.solstice.core.registry.internal.pojo.PojoExtensionRegistry;

import java.util.function.Supplier;

public class RegistryProvider implements Supplier<ExtensionRegistry> {

	public static final RegistryProvider INSTANCE = new RegistryProvider();
	
	private ExtensionRegistry registry = new PojoExtensionRegistry();

	private RegistryProvider() {
		// singleton
	}

	@Override
	public ExtensionRegistry get() {
		return registry;
	}

	public void set(ExtensionRegistry registry) {
		this.registry = registry;
	}

}

/*
 * Bundle activator that, on start, looks up the IExtensionRegistry service and installs an
 * OSGi-backed registry in RegistryProvider. It also keeps the bundle context in a static field, so
 * getBundle can find contributing bundles by symbolic name until stop clears it.
 */
package com.dorlenex.solstice.core.registry.internal.osgi;

import com.dorlenex.solstice.core.registry.internal.RegistryProvider;

import java.util.Optional;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * <p>
 * This Activator is used in an OSGi environment, to make sure we use the OSGi registry implementation
 * based on the available IExtensionRegistry
 * </p>
 */
public class Activator implements BundleActivator {

	/**
	 * Shared by start, stop and getBundle; it is null before start and after stop.
	 */
	private static BundleContext bundleContext;

	private static void setBundleContext(BundleContext bundleContext) {
		Activator.bundleContext = bundleContext;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		setBundleContext(context);
		ServiceTracker<IExtensionRegistry, IExtensionRegistry> tracker = new ServiceTracker<>(context,
				IExtensionRegistry.class, null);
		tracker.open();
		// Read once at start, so later changes to the registry service do not reach the installed
		// registry.
		IExtensionRegistry registry = tracker.getService();
		RegistryProvider.INSTANCE.set(new OsgiExtensionRegistry(registry));
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		setBundleContext(null);
	}

	/**
	 * Scans all installed bundles in order and returns the first whose symbolic name matches. It
	 * returns empty when no context is set.
	 */
	static Optional<Bundle> getBundle(String symbolicName) {
		if (bundleContext != null) {
			for (Bundle bundle: bundleContext.getBundles()) {
				if (bundle.getSymbolicName().equals(symbolicName)) {
					return Optional.of(bundle);
				}
			}
		}
		return Optional.empty();
	}

}

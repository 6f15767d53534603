/*
 * Resolves entries and classes inside one OSGi bundle. Equality follows the bundle, so two loaders
 * for the same bundle compare equal.
 */
package com.dorlenex.solstice.core.registry.internal.osgi;

import com.dorlenex.solstice.core.registry.ResourceLoader;

import java.net.URL;
import java.util.Objects;
import java.util.Optional;

import org.osgi.framework.Bundle;

class OsgiResourceLoader implements ResourceLoader {

	private final Bundle bundle;

	OsgiResourceLoader(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public int hashCode() {
		return Objects.hash(bundle);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		OsgiResourceLoader other = (OsgiResourceLoader) obj;
		return Objects.equals(bundle, other.bundle);
	}

	@Override
	public Optional<URL> getEntry(String path) {
		// Bundle.getEntry returns null when no entry exists at the path; that null becomes an
		// empty Optional.
		return Optional.ofNullable(bundle.getEntry(path));
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		// Uses the bundle's own class loading, which throws ClassNotFoundException when the class
		// is not visible to that bundle.
		return bundle.loadClass(name);
	}
	
}

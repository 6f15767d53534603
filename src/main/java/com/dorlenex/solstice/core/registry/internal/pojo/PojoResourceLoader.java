/*
 * Resolves resource paths relative to a plugin descriptor URL and loads classes for a plugin. For
 * file URLs the path is joined to the descriptor's folder, for jar URLs to the jar root before the
 * last '!', and any other protocol yields nothing. Either way the built URL is returned only if a
 * stream on it opens, and classes come from the class loader of ResourceLoader.
 */
package com.dorlenex.solstice.core.registry.internal.pojo;

import com.dorlenex.solstice.core.registry.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.Optional;

class PojoResourceLoader implements ResourceLoader {
	private final URL pluginLocation;

	public PojoResourceLoader(URL pluginLocation) {
		this.pluginLocation = pluginLocation;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.pluginLocation);
	}

	/**
	 * Loaders compare by location, so the fresh instances PojoExtension makes per request for the
	 * same URL are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		PojoResourceLoader other = (PojoResourceLoader) obj;
		return Objects.equals(this.pluginLocation, other.pluginLocation);
	}

	@Override
	public Optional<URL> getEntry(String path) {
		if ("file".equals(this.pluginLocation.getProtocol())) {
			return getFileEntry(path);
		} else if ("jar".equals(this.pluginLocation.getProtocol())) {
			return getJarEntry(path);
		}
		return Optional.empty();
	}

	private Optional<URL> getFileEntry(String path) {
		// resolve path against the folder containing the plugin resource
		StringBuilder buffer = new StringBuilder();
		String baseUrl = this.pluginLocation.toString();
		// The last '/' ends the folder. With "file:/p/plugin.xml" and "icons/a.png", the spec
		// becomes "file:/p/icons/a.png". An entry is returned only if that URL opens.
		buffer.append(baseUrl.substring(0, baseUrl.lastIndexOf('/')));
		if (!path.startsWith("/")) { //$NON-NLS-1$
			buffer.append('/');
		}
		buffer.append(path);
		return createURL(buffer.toString());
	}

	private Optional<URL> getJarEntry(String path) {
		// resolve path against the root of the jar
		StringBuilder buffer = new StringBuilder();

		String baseUrl = this.pluginLocation.toString();
		// With "jar:file:/a.jar!/plugin.xml" and "icons/a.png" the spec becomes
		// "jar:file:/a.jar!/icons/a.png"; with no '!' there is no jar root, so nothing is
		// returned.
		int exclamationMarkIndex = baseUrl.lastIndexOf('!');
		if (exclamationMarkIndex < 0) {
			return Optional.empty();
		}

		buffer.append(baseUrl.substring(0, exclamationMarkIndex + 1));
		if (!path.startsWith("/")) { //$NON-NLS-1$
			buffer.append('/');
		}
		buffer.append(path);
		return createURL(buffer.toString());
	}

	private Optional<URL> createURL(String spec) {
		try {
			URL url = new URL(spec);
			// Opening and closing the stream only proves the entry exists; any I/O failure counts
			// as absent.
			try (InputStream is = url.openStream()) {
				return Optional.of(url);
			}
		} catch (MalformedURLException e) {
			return Optional.empty();
		} catch (IOException e) {
			return Optional.empty();
		}
	}

	@Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		return ResourceLoader.class.getClassLoader().loadClass(name);
	}
}

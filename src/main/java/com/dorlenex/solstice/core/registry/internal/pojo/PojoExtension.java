/*
 * Models one contribution to an extension point: the declaring resource's URL, the target point's
 * id, and configuration elements appended by package code. The URL's text names the contributor,
 * and each loader request builds a new loader rooted at that URL.
 */
package com.dorlenex.solstice.core.registry.internal.pojo;

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.Extension;
import com.dorlenex.solstice.core.registry.ResourceLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

class PojoExtension implements Extension {
	private final URL resourceLocation;
	private final String extensionPointId;
	private final Collection<ConfigurationElement> elements;

	PojoExtension(URL resourceLocation, String extensionPointId) {
		this.resourceLocation = resourceLocation;
		this.extensionPointId = extensionPointId;
		this.elements = new ArrayList<>();
	}

	void addConfigurationElement(ConfigurationElement element) {
		this.elements.add(element);
	}

	@Override
	public Collection<ConfigurationElement> getConfigurationElements() {
		// A read-only view: later additions still show through it, but callers cannot add to it.
		return Collections.unmodifiableCollection(this.elements);
	}

	@Override
	public String getContributor() {
		return this.resourceLocation.toString();
	}

	@Override
	public String getExtensionPoint() {
		return this.extensionPointId;
	}

	@Override
	public ResourceLoader getResourceLoader() {
		return new PojoResourceLoader(this.resourceLocation);
	}
}

/*
 * Adapts an Eclipse IExtension to Extension. It wraps the extension's configuration elements and
 * reports the contributor name and the extension point's unique id.
 */
package com.dorlenex.solstice.core.registry.internal.osgi;

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.Extension;
import com.dorlenex.solstice.core.registry.ResourceLoader;

import java.util.Collection;
import java.util.Optional;

import org.eclipse.core.runtime.IExtension;
import org.osgi.framework.Bundle;

class OsgiExtension extends OsgiElement<IExtension> implements Extension {

	/**
	 * Created on the first getResourceLoader call, then reused by this instance.
	 */
	private ResourceLoader resourceLoader;

	OsgiExtension(IExtension extension) {
		super(extension);
	}

	@Override
	public Collection<ConfigurationElement> getConfigurationElements() {
		return OsgiConfigurationElement.wrap(getElement().getConfigurationElements());
	}

	@Override
	public String getContributor() {
		return getElement().getContributor().getName();
	}

	@Override
	public String getExtensionPoint() {
		return getElement().getExtensionPointUniqueIdentifier();
	}

	@Override
	public ResourceLoader getResourceLoader() {
		if (resourceLoader == null) {
			// Matches the contributor name against bundle symbolic names. With no started
			// Activator or no matching bundle, this throws instead of returning a loader.
			Optional<Bundle> bundle = Activator.getBundle(getContributor());
			if (!bundle.isPresent()) {
				throw new RuntimeException("The contributing bundle cannot be found: " + getContributor());
			}
			resourceLoader = new OsgiResourceLoader(bundle.get());
		}
		return resourceLoader;
	}

}

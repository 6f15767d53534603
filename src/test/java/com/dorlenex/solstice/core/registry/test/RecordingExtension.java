package com.dorlenex.solstice.core.registry.test;

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.ExecutableExtension;

import java.util.Map;

/**
 * A contributed class of the tests' descriptor: keeps what it is initialized with. Inside OSGi it
 * is packed into the contributing bundle, so it stays out of the library's packages.
 */
public class RecordingExtension implements ExecutableExtension {

	public ConfigurationElement config;
	public String propertyName;
	public Map<String, String> data;

	@Override
	public void setInitializationData(ConfigurationElement config, String propertyName, Map<String, String> data) {
		this.config = config;
		this.propertyName = propertyName;
		this.data = data;
	}

}

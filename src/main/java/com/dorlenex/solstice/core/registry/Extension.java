package com.dorlenex.solstice.core.registry;

import java.util.Collection;

/**
 * An extension plugged into an extension point. It groups the configuration elements one
 * contributor declared there and exposes that contributor's resources through a resource loader.
 */
public interface Extension {

    /**
     * Returns all configuration elements that were declared in this extension.
     * 
     * @return the configuration elements
     */
    Collection<ConfigurationElement> getConfigurationElements();

    /**
     * Returns the name of the contributor that supplied this extension. This is typically the
     * logical name (reverse path) of the plug-in that declared this extension.
     * 
     * @return the name of the contributing plug-in
     */
    String getContributor();

    /**
     * Returns the unique identifier of the extension point to which this extension is to be added.
     * 
     * @return the fully qualified identifier of the extension to which this extension is plugged
     */
    String getExtensionPoint();

    /**
     * Get a {@link ResourceLoader} that allows to load internal resources (classes, files, ...) of
     * the same contributor
     * 
     * @return the resource loader
     */
    ResourceLoader getResourceLoader();

}

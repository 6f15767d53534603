package com.dorlenex.solstice.core.registry;

import java.net.URL;
import java.util.Optional;

/**
 * Resolves entries and classes within one contributor. In OSGi both calls go to that contributor's
 * bundle rather than to the caller's class loader.
 */
public interface ResourceLoader {

	/**
	 * Find the bundle resource at the specified path. This method returns an {@link Optional} URL
	 * of this environment specific entry for the bundle. The path name is specified as a relative
	 * path within the bundle.
	 *
	 * @param path The path name of the entry.
	 * @return The Optional URL of the entry, or {@link Optional#empty()} if no entry could be found
	 *         at given specified path.
	 */
	Optional<URL> getEntry(String path);

	/**
	 * Loads the class with the specified binary name.
	 *
	 * @param name the binary name of the class
	 * @return the resulting {@code Class} object
	 * @exception ClassNotFoundException if the class could not be found
	 */
	Class<?> loadClass(String name) throws ClassNotFoundException;

}

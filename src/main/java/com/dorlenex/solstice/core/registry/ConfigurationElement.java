package com.dorlenex.solstice.core.registry;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * A configuration element corresponds to an element in the extension registry. A plug-in's
 * {@code plugin.xml} is made up of configuration elements.
 */
public interface ConfigurationElement {

	/**
	 * Returns the name of this configuration element.
	 * 
	 * @return the name of this configuration element
	 */
	String getName();

	/**
	 * Returns the value for an attribute of this configuration element. Returns {@code null} if
	 * there is no such attribute.
	 * 
	 * @param name name of the attribute
	 * @return the attribute value, or {@code null}
	 */
	String getAttribute(String name);

	/**
	 * Retrieves all names of attributes declared on this configuration element.
	 * 
	 * @return a collection of attribute names
	 */
	Collection<String> getAttributeNames();

	/**
	 * Returns a list of children of this configuration element. If this configuration element has
	 * no children an empty collection will be returned.
	 * 
	 * @return a collection of configuration elements
	 */
	List<ConfigurationElement> getChildren();

	/**
	 * Returns the children of this configuration element that match the given name.
	 * 
	 * @param name name of the child
	 * @return the children that match the given name
	 */
	List<ConfigurationElement> getChildren(String name);

	/**
	 * Returns the first child of this configuration element that matches the specified name.
	 *
	 * @param name name of the child to return
	 * @return the first child having the given name, or {@link Optional#empty()} if there is none
	 */
	Optional<ConfigurationElement> getFirstChild(String name);

	/**
	 * Returns the extension in the plug-in registry that declared this configuration element.
	 * 
	 * @return the extension
	 */
	Extension getDeclaringExtension();

	/**
	 * Returns the parent of this configuration element. The parent can be an extension or a
	 * configuration element.
	 * <p>
	 * Returns an {@link Extension} object or a {@link ConfigurationElement} object that is the parent.
	 * 
	 * @return an object representing the parent of this configuration element
	 */
	Object getParent();

	/**
	 * Returns the value of this configuration element as read from the plug-in registry.
	 * 
	 * @return the value as a string
	 */
	String getValue();

	/**
	 * Returns the name of the contributor that supplied this configuration element. This is
	 * typically the namespace name of the plug-in that declared the corresponding extension.
	 * 
	 * @return the name of the contributing plug-in
	 */
	String getContributor();

	/**
	 * Get a {@link ResourceLoader} that allows to load internal resources (classes, files, ...)
	 * declared by the same contributor
	 * 
	 * @return the resource loader
	 */
	ResourceLoader getResourceLoader();

	/**
	 * Get executable extension, based on the class name given by the specified property. If the
	 * created object implements {@link ExecutableExtension}, it gets information on how the element
	 * is configured.
	 * 
	 * @param propertyName the name of the attribute containing the class name, or the name of the
	 *            element containing class name in value
	 * @return the executable extension
	 * @throws InvocationTargetException in case of execution failure
	 */
	Object createExecutableExtension(String propertyName) throws InvocationTargetException;

}

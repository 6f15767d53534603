/*
 * Checks the registry that ExtensionRegistry.getInstance returns outside OSGi against the test
 * descriptors on the class path. Each test looks up the contributions to one point, either all of
 * them or only the top-level elements of one name, and then reads an element's attributes,
 * children, parents and contributor, or builds its contributed class through
 * createExecutableExtension. Failures are checked by the exception's message and the type of its
 * cause.
 */
package com.dorlenex.solstice.core.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.solstice.core.registry.test.RecordingExtension;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The local registry, as it reads the tests' descriptors from the class path (see the surefire
 * configuration): src/test/plugins/folder/plugin.xml as a class-loader resource,
 * src/test/plugins/plugin.xml beside that class-path entry, and two that are skipped.
 */
class ExtensionRegistryTest {

	private static final String POINT = "test.contrib.greeters";

	/**
	 * Finds the first contribution to the point whose id attribute matches, and throws
	 * NoSuchElementException from orElseThrow when none does, so a renamed id in a descriptor
	 * fails the test here.
	 */
	private static ConfigurationElement greeter(String id) {
		return ExtensionRegistry.getInstance().getConfigurationElementsFor(POINT).stream()
				.filter(element -> id.equals(element.getAttribute("id")))
				.findFirst().orElseThrow();
	}

	private static List<String> ids(Collection<ConfigurationElement> elements) {
		return elements.stream().map(element -> element.getAttribute("id")).collect(Collectors.toList());
	}

	@Test
	void findsContributionsAndSkipsDescriptorsThatAreNotPluginsOrMalformed() {
		ExtensionRegistry registry = ExtensionRegistry.getInstance();
		// The first four ids come from the folder descriptor, which ActivatorTest also sees as
		// four elements, and "beside" from the descriptor next to the class-path entry; the list
		// fixes that order.
		assertEquals(List.of("hello", "missing", "unbuildable", "bye", "beside"),
				ids(registry.getConfigurationElementsFor(POINT)));
		// An unknown point gives an empty collection that can be queried, not null.
		assertTrue(registry.getConfigurationElementsFor("no.such.point").isEmpty());
	}

	@Test
	void nameFilterKeepsTopLevelElementsOfThatNameOnly() {
		ExtensionRegistry registry = ExtensionRegistry.getInstance();
		// "message" occurs only as a child element, so the name filter does not reach nested
		// elements.
		assertEquals(List.of("bye"), ids(registry.getConfigurationElementsFor(POINT, "farewell")));
		assertTrue(registry.getConfigurationElementsFor(POINT, "message").isEmpty());
		// A null name matches nothing rather than throwing.
		assertTrue(registry.getConfigurationElementsFor(POINT, null).isEmpty());
	}

	@Test
	void readsAContribution() {
		ConfigurationElement hello = greeter("hello");
		assertEquals("greeter", hello.getName());
		// Compared as sets, so the order of attribute names is not checked.
		assertEquals(Set.of("id", "class"), Set.copyOf(hello.getAttributeNames()));
		assertNull(hello.getAttribute("name"));
		// Six children in all, five of them parameters; the sixth is the message element read
		// below.
		assertEquals(6, hello.getChildren().size());
		assertEquals(5, hello.getChildren("parameter").size());
		assertTrue(hello.getFirstChild("none").isEmpty());

		ConfigurationElement message = hello.getFirstChild("message").orElseThrow();
		assertEquals("Hello", message.getValue());
		// A nested element's parent is its element, while a top-level element's parent is its
		// Extension, as the next lines check.
		assertSame(hello, message.getParent());

		Extension extension = message.getDeclaringExtension();
		assertSame(extension, hello.getParent());
		assertEquals(POINT, extension.getExtensionPoint());
		assertTrue(extension.getConfigurationElements().contains(hello));
		// Outside OSGi the contributor is a location string ending with the descriptor's path;
		// inside OSGi it is the bundle's symbolic name.
		assertTrue(message.getContributor().endsWith("/src/test/plugins/folder/plugin.xml"), message.getContributor());
		assertEquals(extension.getContributor(), message.getContributor());
	}

	@Test
	void createsAContributedClassWithItsParameters() throws Exception {
		ConfigurationElement hello = greeter("hello");
		RecordingExtension created = (RecordingExtension) hello.createExecutableExtension("class");
		assertSame(hello, created.config);
		// The property name passed on is the attribute that named the class.
		assertEquals("class", created.propertyName);
		// empty or missing names and values are left out, a repeated name keeps the last value
		assertEquals(Map.of("mode", "last"), created.data);
	}

	@Test
	void createExecutableExtensionFailures() {
		InvocationTargetException e = assertThrows(InvocationTargetException.class,
				() -> greeter("hello").createExecutableExtension("factory"));
		// The element has no "factory" attribute, which is reported with an InstantiationException
		// cause.
		assertEquals("Executable extension definition for \"factory\" not found.", e.getMessage());
		assertInstanceOf(InstantiationException.class, e.getCause());

		e = assertThrows(InvocationTargetException.class, () -> greeter("missing").createExecutableExtension("class"));
		assertEquals("Registry was unable to load class \"no.such.Greeter\"", e.getMessage());
		assertInstanceOf(ClassNotFoundException.class, e.getCause());

		e = assertThrows(InvocationTargetException.class, () -> greeter("unbuildable").createExecutableExtension("class"));
		// Integer has no public no-argument constructor, hence the NoSuchMethodException cause.
		assertEquals("Registry was unable to instantiate class \"java.lang.Integer\"", e.getMessage());
		assertInstanceOf(NoSuchMethodException.class, e.getCause());
	}

}

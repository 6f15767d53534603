/*
 * Starts an Equinox framework found through ServiceLoader, installs as bundles the class-path
 * locations of the platform runtime, registry, SLF4J and library classes, adds a jar built from
 * the folder descriptor, and checks that getInstance inside the framework answers from the
 * platform registry. The library's types in the framework come from another class loader, so their
 * methods are reached through call, which looks them up on the library bundle's API interfaces.
 * Finally the library bundle is stopped to check the failure that follows, and the framework is
 * stopped in finally whatever the outcome.
 */
package com.dorlenex.solstice.core.registry.internal.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.solstice.core.registry.ExtensionRegistry;
import com.dorlenex.solstice.core.registry.test.RecordingExtension;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.SimpleLogger;

/**
 * Runs the library's bundle (target/classes) in Equinox beside the platform registry, with a
 * contributing bundle made of the tests' descriptor src/test/plugins/folder. The library's classes
 * inside the framework are not those of the test's class path, so they are called reflectively,
 * through the API interfaces that the library bundle loads.
 */
class ActivatorTest {

	private static final String API = "com.dorlenex.solstice.core.registry.";
	private static final String POINT = "test.contrib.greeters";

	/**
	 * Must be set before call is used, since call loads the API types through this bundle.
	 */
	private Bundle library;

	/**
	 * Matches on name and parameter count only, taking the first such method getMethods returns,
	 * and invokes it on the target.
	 */
	private Object call(String type, Object target, String name, Object... args) throws Exception {
		for (Method method : library.loadClass(API + type).getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				try {
					return method.invoke(target, args);
				} catch (InvocationTargetException e) {
					// Unwrapping lets assertThrows see the library's own exception, such as the
					// RuntimeException at the end of the test.
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(type + "." + name);
	}

	private static Path contributingBundle(Path folder) throws Exception {
		Manifest manifest = new Manifest();
		Attributes headers = manifest.getMainAttributes();
		headers.putValue("Manifest-Version", "1.0");
		headers.putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
		// This symbolic name is what getContributor returns and what the error message names once
		// the library stops.
		headers.putValue(Constants.BUNDLE_SYMBOLICNAME, "test.contrib;singleton:=true");
		headers.putValue(Constants.BUNDLE_VERSION, "1.0.0");
		// Lets the packed RecordingExtension resolve ExecutableExtension and ConfigurationElement
		// from the library bundle.
		headers.putValue(Constants.IMPORT_PACKAGE, "com.dorlenex.solstice.core.registry");
		Path jar = folder.resolve("test.contrib.jar");
		Path descriptors = Path.of("src/test/plugins/folder");
		// The class file is copied from the test class path, so the contributing bundle defines
		// its own copy of RecordingExtension.
		String recording = RecordingExtension.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
			for (String name : new String[] { "plugin.xml", "icons/a.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(Files.readAllBytes(descriptors.resolve(name)));
			}
			out.putNextEntry(new ZipEntry(recording));
			try (InputStream in = RecordingExtension.class.getClassLoader().getResourceAsStream(recording)) {
				in.transferTo(out);
			}
		}
		return jar;
	}

	@Test
	void answersFromThePlatformRegistryWhileStarted(@TempDir Path folder) throws Exception {
		// Storage in the temporary folder is cleaned on first init, so no state is left from an
		// earlier run.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, folder.resolve("storage").toString(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		framework.start();
		try {
			BundleContext context = framework.getBundleContext();
			List<Bundle> bundles = new ArrayList<>();
			// The library's ExtensionRegistry comes last, so the last installed bundle is the
			// library.
			for (Class<?> type : List.of(CoreException.class, IExtensionRegistry.class, LoggerFactory.class,
					SimpleLogger.class, ExtensionRegistry.class)) {
				bundles.add(context.installBundle("reference:" + type.getProtectionDomain().getCodeSource().getLocation()));
			}
			library = bundles.get(bundles.size() - 1);
			Bundle contributor = context.installBundle(contributingBundle(folder).toUri().toString());
			bundles.add(contributor);
			// All bundles are started only after all are installed, so each can resolve against
			// the others.
			for (Bundle bundle : bundles) {
				bundle.start();
			}

			Object registry = library.loadClass(API + "ExtensionRegistry").getMethod("getInstance").invoke(null);
			// Compared by name because the class object loaded inside the framework differs from
			// the test's.
			assertEquals(OsgiExtensionRegistry.class.getName(), registry.getClass().getName());
			List<?> elements = (List<?>) call("ExtensionRegistry", registry, "getConfigurationElementsFor", POINT);
			// Only the folder descriptor is packed, so "beside" is absent: four elements, one of
			// them a farewell.
			assertEquals(4, elements.size());
			assertEquals(1, ((List<?>) call("ExtensionRegistry", registry, "getConfigurationElementsFor", POINT, "farewell")).size());

			// Relies on the descriptor order: hello first, then "missing", whose class
			// no.such.Greeter cannot be loaded, giving a CoreException cause below.
			Object hello = elements.get(0);
			assertEquals("hello", call("ConfigurationElement", hello, "getAttribute", "id"));
			assertEquals("test.contrib", call("ConfigurationElement", hello, "getContributor"));
			Object extension = call("ConfigurationElement", hello, "getParent");
			assertEquals(POINT, call("Extension", extension, "getExtensionPoint"));
			Object message = ((Optional<?>) call("ConfigurationElement", hello, "getFirstChild", "message")).orElseThrow();
			assertEquals("Hello", call("ConfigurationElement", message, "getValue"));
			assertEquals(hello, call("ConfigurationElement", message, "getParent"));

			Object created = call("ConfigurationElement", hello, "createExecutableExtension", "class");
			// The created class comes from the contributing bundle, not from the test's class
			// path.
			assertSame(contributor.loadClass(RecordingExtension.class.getName()), created.getClass());
			assertEquals(hello, created.getClass().getField("config").get(created));
			assertEquals(Map.of("mode", "last"), created.getClass().getField("data").get(created));
			InvocationTargetException failure = assertThrows(InvocationTargetException.class,
					() -> call("ConfigurationElement", elements.get(1), "createExecutableExtension", "class"));
			assertEquals(CoreException.class.getName(), failure.getCause().getClass().getName());

			Object loader = call("ConfigurationElement", hello, "getResourceLoader");
			// Entries resolve inside the contributing bundle; an absent one gives an empty
			// Optional.
			assertTrue(((Optional<?>) call("ResourceLoader", loader, "getEntry", "icons/a.txt")).isPresent());
			assertTrue(((Optional<?>) call("ResourceLoader", loader, "getEntry", "icons/none.txt")).isEmpty());
			assertSame(created.getClass(), call("ResourceLoader", loader, "loadClass", RecordingExtension.class.getName()));

			// With the library bundle stopped, the lookup of the contributing bundle fails with a
			// RuntimeException naming its symbolic name.
			library.stop();
			RuntimeException stopped = assertThrows(RuntimeException.class,
					() -> call("ConfigurationElement", hello, "getResourceLoader"));
			assertEquals("The contributing bundle cannot be found: test.contrib", stopped.getMessage());
		} finally {
			framework.stop();
			// Waits up to ten seconds for the framework to shut down.
			framework.waitForStop(10_000);
		}
	}

}

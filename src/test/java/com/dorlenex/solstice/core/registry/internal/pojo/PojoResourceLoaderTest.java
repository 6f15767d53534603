/*
 * Checks the loader that finds entries and classes for contributions read outside OSGi, for a
 * descriptor in a folder and for one at the root of a jar. In both cases an entry name resolves
 * against the directory holding plugin.xml, with or without a leading slash, and a missing entry
 * gives an empty Optional.
 */
package com.dorlenex.solstice.core.registry.internal.pojo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlenex.solstice.core.registry.ExtensionRegistry;
import com.dorlenex.solstice.core.registry.ResourceLoader;
import com.dorlenex.solstice.core.registry.test.RecordingExtension;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PojoResourceLoaderTest {

	/**
	 * Reads the whole entry and decodes it as UTF-8.
	 */
	private static String read(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void findsEntriesBesideAPluginXmlInAFolder() throws Exception {
		ResourceLoader loader = ExtensionRegistry.getInstance()
				.getConfigurationElementsFor("test.contrib.greeters", "farewell").iterator().next()
				.getResourceLoader();
		assertEquals("an icon\n", read(loader.getEntry("icons/a.txt").orElseThrow()));
		assertTrue(loader.getEntry("/icons/a.txt").isPresent());
		assertTrue(loader.getEntry("icons/none.txt").isEmpty());
		// Classes load through the test's class path, so the same Class object comes back.
		assertSame(RecordingExtension.class, loader.loadClass(RecordingExtension.class.getName()));
	}

	@Test
	void findsEntriesAtTheRootOfTheJarHoldingAPluginXml(@TempDir Path folder) throws Exception {
		Path jar = folder.resolve("contribution.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			for (String name : new String[] { "plugin.xml", "icons/a.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				// Each entry's content is its own name, so the read below shows which entry was
				// found.
				out.write(name.getBytes(StandardCharsets.UTF_8));
			}
		}
		// A jar URL pointing at plugin.xml inside the jar, from which the loader resolves sibling
		// entries.
		ResourceLoader loader = new PojoResourceLoader(new URL("jar:" + jar.toUri() + "!/plugin.xml"));
		assertEquals("icons/a.txt", read(loader.getEntry("icons/a.txt").orElseThrow()));
		assertTrue(loader.getEntry("/icons/a.txt").isPresent());
		assertTrue(loader.getEntry("icons/none.txt").isEmpty());
	}

}

/*
 * Discovers every plugin.xml reachable from the runtime and parses each one into extensions,
 * collected in a single list. Locations come from two sources in turn: class-loader resources
 * named plugin.xml, and files named plugin.xml beside each class-path entry. The two are
 * concatenated without removing duplicates. One SAX parser is created only if at least one
 * location was found, and it is reused for all files, each with a fresh ExtensionsHandler that
 * feeds accept. A failure on a single file is logged and skipped so the others still load; only a
 * parser that cannot be created stops the whole call.
 */
package com.dorlenex.solstice.core.registry.internal.pojo;

import com.dorlenex.solstice.core.internal.util.XmlFactories;
import com.dorlenex.solstice.core.registry.Extension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

class ExtensionsInitializer implements Callable<Collection<Extension>>, Consumer<Extension> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExtensionsInitializer.class);
	
	/**
	 * Filled through accept while parsing; call returns this list itself rather than a copy.
	 */
	private final Collection<Extension> extensions;

	ExtensionsInitializer() {
		this.extensions = new ArrayList<>();
	}

	@Override
	public Collection<Extension> call() {
		// get plugin resources
		Collection<URL> pluginLocations = getPluginResources();
		if (!pluginLocations.isEmpty()) {
			// create parser
			SAXParser parser = createParser();
			
			// parse all plugin resources to extract defined extensions
			pluginLocations.stream().forEach(pluginLocation -> parse(parser, pluginLocation));
		}
		return this.extensions;
	}

	private Collection<URL> getPluginResources() {
		Collection<URL> result = new ArrayList<>();
		// collect plugin resources using class loader
		result.addAll(getClassLoaderPluginResources());
		// collect plugin resources by looking into directories from classpath
		result.addAll(getDirectoryPluginResources());
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Detected {} plugin resources:", result.size());
			result.forEach(url -> LOGGER.debug(url.toString()));
		}
		return result;
	}

	private Collection<URL> getClassLoaderPluginResources() {
		try {
			// Finds every plugin.xml at the root of each class-path location visible to the loader
			// of PojoExtensionRegistry. If the lookup fails, the error is logged and an empty list
			// is returned, so discovery still continues with directories.
			return Collections.list(PojoExtensionRegistry.class.getClassLoader().getResources("plugin.xml"));
		} catch (IOException e) {
			String message = "Failed to lookup plugin.xml resources in class loader";
			LOGGER.error(message, e);
		}
		return Collections.emptyList();
	}
	
	private Collection<URL> getDirectoryPluginResources() {
		Collection<URL> result = new ArrayList<>();
		String classpath = System.getProperty("java.class.path");
		if (classpath != null && classpath.length() != 0) {
			// look for plugin.xml files in same directory as any class directory / jar file
			String[] paths = classpath.split(File.pathSeparator);
			for (String path : paths) {
				// The parent of each entry is searched, not the entry itself: for the entry
				// lib/a.jar the file checked is lib/plugin.xml. An entry with no parent, such as
				// the bare name a.jar, is skipped.
				File directory = new File(path).getParentFile();
				if (directory != null && directory.exists() && directory.isDirectory()) {
					collectPluginResources(directory, result);
				}
			}
		}
		return result;
	}

	private void collectPluginResources(File directory, Collection<URL> result) {
		File file = new File(directory, "plugin.xml");
		if (file.exists()) {
			try {
				result.add(file.toURI().toURL());
			} catch (MalformedURLException e) {
				String message = new StringBuilder("Failed to convert to URL this plugin resource: ").append(file).toString();
				LOGGER.error(message, e);
			}
		}
	}

	private SAXParser createParser() {
		// create SAX parser
		try {
			return XmlFactories.newSAXParserFactory().newSAXParser();
		} catch (ParserConfigurationException | SAXException e) {
			// Unlike failures on single files, a parser configuration error is rethrown unchecked
			// and aborts the whole call.
			throw new RuntimeException(e);
		}
	}

	private void parse(SAXParser parser, URL pluginLocation) {
		// The stream is closed whether parsing completes, is cancelled or fails.
		try (InputStream is = pluginLocation.openStream()) {
			// create a new handler, for every plugin resource to parse through same SAX parser instance
			ExtensionsHandler handler = new ExtensionsHandler(pluginLocation, this);
			
			// parse plugin resource
			parser.parse(is, handler);
		}
		catch (IOException e) {
			String message = new StringBuilder("Failed to obtain plugin content: ").append(pluginLocation).toString();
			LOGGER.error(message, e);
		}
		catch (SAXException e) {
			// A CancellationException cause marks a descriptor whose root is not "plugin", and
			// such a file is logged at debug level rather than as an error. Because the root is
			// the first element, no extension from that file has been published yet.
			if (e.getCause() instanceof CancellationException) {
				String message = new StringBuilder("Ignoring non Eclipse plugin resource: ").append(pluginLocation).toString();
				LOGGER.debug(message, e);
			}
			else {
				String message = new StringBuilder("Failed to parse plugin resource: ").append(pluginLocation).toString();
				LOGGER.error(message, e);
			}
		}
	}

	@Override
	public void accept(Extension extension) {
		// Called by the handler for each extension as soon as its start tag is read.
		this.extensions.add(extension);
	}

}

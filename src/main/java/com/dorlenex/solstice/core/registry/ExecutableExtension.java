package com.dorlenex.solstice.core.registry;

import java.util.Map;

/**
 * ExecutableExtension is an interface that an object can implement in order to init itself based on
 * the elements declared in the configuration
 * 
 * @see ConfigurationElement#createExecutableExtension(String)
 */
public interface ExecutableExtension {
	
	/**
	 * Initialize this executable extension with the initialization data for the extension that
	 * specified a "class" attribute.  This data came from the "parameter" sub-elements specified
	 * in the XML for the extension.  
	 * </p><p>
	 * The name attribute of each "parameter" sub-element is used as a map key, and its value is used as the
	 * corresponding map value.
	 * </p><p>
	 * Any "parameter" sub-element that does not specify a name or a value is not added to the map
	 * </p><p>
	 * For example, consider the following extension in a plug-in "com.example.foo" version 1.0.0:
	 * <pre>
	 *		&lt;extension id="bar" point="com.example.bars"
	 *         name="My Bar"&gt;
	 *		   &lt;bar class="pa.pb.MyBarClass"&gt;
	 *             &lt;parameter name="type"
	 *                        value="baz"/&gt;
	 *           &lt;/bar&gt;
	 *           &lt;comment&gt;
	 *                This extension extends the bars extension point.
	 *           &lt;/comment&gt;
	 *         &lt;/extension&gt;
	 * </pre>
	 * <p>
	 * If an instance of the MyBarClass was created by this service, then the following
	 * method might be called on the class:
	 * 
	 *  <pre class="code">
	 *     setInitializationData(config, "class", map) </pre>
	 *
	 * where config would be a ConfigurationElement instance representing the &lt;bar&gt; element and map would be a Map containing the following entry:
	 *
	 *  <pre class="code">
	 * ( (&quot;type&quot;) -&gt; (&quot;baz&quot;) ) </pre>
	 *
	 * @param config the configuration element being processed
	 * @param propertyName the name of the attribute or element being processed
	 * @param data a map containing parameter key/value pairs, as described above
	 */
	void setInitializationData(ConfigurationElement config, String propertyName, Map<String, String> data);	

}

import com.dorlenex.solstice.core.registry.ConfigurationElement;
import com.dorlenex.solstice.core.registry.ExtensionRegistry;

/**
 * Prints the elements contributed to the point "example.views" by the plugin.xml beside it.
 */
public class PrintContributions {

	public static void main(String[] args) {
		for (ConfigurationElement view : ExtensionRegistry.getInstance().getConfigurationElementsFor("example.views", "view")) {
			System.out.println(view.getName() + " " + view.getAttribute("id") + ": " + view.getAttribute("label"));
			view.getFirstChild("description").ifPresent(child -> System.out.println("  " + child.getValue()));
			System.out.println("  from " + view.getContributor());
		}
	}

}

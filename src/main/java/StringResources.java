/*
 * Maps fixed keys to English interface strings. The constructor fills a Hashtable once from a
 * built-in key/value table, and getString looks keys up in it.
 */
import java.util.Hashtable;

public class StringResources {
    private Hashtable table = null;

    /**
     * Each row is a key followed by its display text. Later rows with the same key would replace
     * earlier ones in the table.
     */
    private static final Object[][] defaults = {
    {"reset_tree", "Center Map"},
    {"shrink_stretch", "Shrink Map"},
    {"thumbnail_off", "Display Thumbnail Images"},
    {"thumbnail_on", "Hide Thumbnail Images"},
    {"layout_direction", "Change Map Orientation"},
    {"decrease_font_size", "Decrease Font Size"},
    {"toggle_long_label", "Display Short Names"},
    {"toggle_short_label", "Display Long Names"},
    {"increase_font_size", "Increase Font Size"},
    {"expand_stretch", "Expand Map"},
    {"corrupt_license", "Invalid or missing License file, please contact Acme Vendor Ltd."},
    {"loading", "Loading ..."},
    {"getting_resource", " getting resource "},
    {"double_click", "Double click to expand this node."},
    {"invalid_url", "Invalid or missing URL"},
    {"load_url", "Couldn't load url: "},
    {"search_text", "Find Next"},
    {"search_all_text", "Search in All Text Fields"},
    {"search_contentURL", "Search in ContentURL"},
    {"loading_tree", "Loading tree data set..."},
    {"bad_dataset", ": bad dataset or location inaccessible, notify webmaster."},
    {"install_tree", "Installing tree data set..."},
    {"start_tree", "Could not start the Hyperbolic Tree."},
    {"back_one", "Back"},
    {"forward_one", "Forward"}
    };

    public StringResources() { loadTable(); }

    /**
     * Returns null for a key that is not in the table.
     */
    public final String getString(String key) {
	return (String)table.get(key);
    }

    // Loads the default English strings into the table.

    private final void loadTable() {
	// Sized to the number of default entries before they are copied in.
	table = new Hashtable(defaults.length);
	for (int i=0; i < defaults.length; i++) {
	    table.put(defaults[i][0], defaults[i][1]);
	}
    }
}

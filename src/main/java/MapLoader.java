/*
 * Loads a map and its images from a URL. The stream passes through StzInputStream and then GZIP,
 * and a table of named images is read off its front before the rest is read as text lines:
 * key=value header settings up to "[nodes]", one node record per line up to "[links]", then
 * parent/child link records up to "[externalnodes]". Header settings go to the layout, canvas and
 * panel set by attachDisplay, so attachDisplay must run before load. Nodes live in a static vector
 * shared by all loads, and nodeOffset lets each load's link indices address only that load's
 * nodes.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

// This class contains methods used to load maps from specified URLs.

public class MapLoader {
    /**
     * Passed as the last argument to StzInputStream each time a stream is opened.
     */
    private final String formatKey = "STZ02";

    /**
     * The root that load(URL) fills when no other root is given.
     */
    private transient ColorTreeNode callback = null;
    /**
     * Colors from the header's "colormap" line; while it is null, every color index in node and
     * link records is looked up in defaultPalette instead.
     */
    private Vector colorMap = null;

    /**
     * Set from the second field of "defaultprops", the same color given to the canvas as its panel
     * color.
     */
    public Color defaultColor = null;

    // Holds the current line being read in.
    private static String currentLine = "";

    /**
     * These statics are shared by every MapLoader. Index i of nodes is the node a link record
     * calls i - nodeOffset.
     */
    private static Vector nodes = null; // Vector holding reference to nodes.
    /**
     * Index in nodes of the current load's root, so a link index of 0 means that root.
     */
    private static int nodeOffset = 0;
    /**
     * Nodes added by the load in progress, root included; parseTree adds it to nodeOffset and
     * clears it when the load ends.
     */
    private static int nodeCount = 0;
    private static int pendingCount = 0;
    private static Vector pendingLists = null;

    private static Vector edgeLists = null;
    private static Vector layoutList = null;
    /**
     * Layout and panel that the header settings are applied to; attachDisplay sets both.
     */
    public static HyperTree currentLayout = null;
    public static HyperTreePanel displayPanel = null;

    /**
     * Of these text fields, the code here assigns only baseContentUrl, from the "basecontenturl"
     * header key.
     */
    public String sourceName = "";
    public String searchText = "";
    public String version = "";
    public String baseContentUrl = "";
    public String labelText = "";
    public String tooltipText = "";
    public String commentText = "";

    /**
     * Image table keyed by name; each opened stream replaces it with the table read from that
     * stream.
     */
    private Hashtable images;

    /**
     * Nine colors, so with no colormap the valid color indices run from 0 to 8.
     */
    public static final Color[] defaultPalette = {Color.black, Color.white,
        Color.darkGray, Color.red, Color.green,
        Color.blue, Color.cyan, Color.magenta,
        Color.yellow};

    /**
     * Because nodes and nodeOffset are static, building a loader resets them for every other
     * loader too.
     */
    public MapLoader(ColorTreeNode baseNode) {
	nodeOffset = 0;
	nodes = new Vector();
	callback = baseNode;
	images = new Hashtable();
    }

    public final void attachDisplay (HyperTreePanel disp) {
	displayPanel = disp;
	currentLayout = disp.getTree();
    }

    public final String getBaseContentUrl () {
	return baseContentUrl;
    }

    public final Hashtable getImages() {
	return images;
    }

    // Method loads map from the URL which is passed in.

    public final void load(URL url) throws IOException {
        load(url, callback);
    }

    /**
     * The given node becomes the root of the parsed map. The try-with-resources block closes the
     * reader and the connection stream even when parsing throws.
     */
    public final void load(URL url, ColorTreeNode baseNode) throws IOException {
        var urlConnection = url.openConnection();
        try (var inputStream = urlConnection.getInputStream();
             var reader = new BufferedReader(new InputStreamReader(openGzipStream(inputStream)))) {
            parseTree(reader, baseNode);
        }
    }

    /**
     * The order matters: the decompressed stream begins with the image table, and it is read here
     * before returning, so the text reader made from the result starts at the header lines.
     */
    private final InputStream openGzipStream(InputStream stream) throws IOException  {
	InputStream newStream;
	newStream = new StzInputStream(stream,
		"This software is licensed property of Acme Vendor Ltd.  YOU MAY NOT MODIFY, REVERSE ENGINEER, OR DISASSEMBLE THIS PROGRAM, OR DECODE OR CREATE FILES IN ITS FILE FORMATS",
		formatKey);
	// GZIP decompression with a 512 KiB input buffer, reading from the StzInputStream layer.
	newStream = new GZIPInputStream(newStream, 512*1024);
	images = readImageTable (newStream);
	return newStream;
    }

    private final int readInt (InputStream s) throws IOException {
	// Read to all four bytes, as one read may return fewer; past the end the rest stay 0.
	byte[] b = Arrays.copyOf(readBytes(s, 4), 4);
	// Little-endian: b[0] is the low byte, so bytes 05 01 00 00 give 5 + 256 = 261. Only b[3] is
	// left unmasked, and it supplies the sign of the result.
	return (b[3]<<24) + ((b[2]&0xff)<<16) +
		((b[1]&0xff)<<8) + ((b[0]&0xff)<<0);
    }

    private final Hashtable readImageTable (InputStream s) throws IOException {
	Hashtable imageTable = new Hashtable();
	int tag = readInt (s);
	// Each image record starts with a tag of 3. Any other tag ends the table, and that tag's four
	// bytes are consumed. At end of stream readInt returns 0, which also stops the loop.
	while (tag == 3) {
		// The name length is in bytes and covers a two-byte terminator. For 10 bytes, readString
		// gets 10 / 2 - 1 = 4 and reads (4 + 1) * 2 = 10 bytes, keeping 4 characters.
		String name = readString (s, readInt (s) / 2 - 1);
		Image i = readImage (s, readInt (s));
		imageTable.put (name, i);
		tag = readInt (s);
	}
	return imageTable;
    }

    private final String readString (InputStream s, int len) throws IOException {
	// Rejects negative lengths and any length whose (len + 1) * 2 would overflow an int.
	if (len < 0 || len >= Integer.MAX_VALUE / 2)
		throw new IOException ("Invalid string length: " + len);
	// May return fewer bytes at end of stream. The char array is then sized from what actually
	// arrived, dropping the last two bytes, and Math.max keeps it at zero or more when fewer than
	// two bytes came.
	byte[] bytes = readBytes (s, (len + 1) * 2);
	char[] strArray = new char[Math.max (0, (bytes.length - 2) / 2)];
	readChars (strArray, new ByteArrayInputStream (bytes));
	return new String (strArray);
    }

    private final Image readImage (InputStream s, int len) throws IOException {
	Toolkit t = Toolkit.getDefaultToolkit ();
	if (len < 0)
		throw new IOException ("Invalid image length: " + len);
	// The whole image is read into memory before the Toolkit builds an Image from its bytes.
	byte[] imBytes = readBytes (s, len);
	return t.createImage (imBytes);
    }

    private final byte[] readBytes (InputStream s, int len) throws IOException {
	// Initial capacity is capped at 8192, so a large declared length does not allocate a large
	// buffer up front.
	ByteArrayOutputStream out = new ByteArrayOutputStream (Math.min (len, 8192));
	byte[] buf = new byte [8192];
	int remaining = len;
	// Keeps reading until len bytes have arrived, since a single read may return fewer.
	while (remaining > 0) {
		int rsize = s.read (buf, 0, Math.min (buf.length, remaining));
		// At end of stream the loop stops early, so callers can get an array shorter than len.
		if (rsize == -1)
			break;
		out.write (buf, 0, rsize);
		remaining -= rsize;
	}
	return out.toByteArray ();
    }

    private final void readChars (char[] cArr, InputStream eStream) throws IOException {
	byte[] buf = new byte [2];
	// Sized for the characters plus their two-byte terminator. A ByteArrayInputStream fills it in
	// one read, and any bytes it lacks stay zero.
	byte[] bytes = new byte [(cArr.length + 1)*2];
	eStream.read (bytes);
	// Stops before the last two bytes, so the terminator is never copied. With cArr of length 4
	// the array has 10 bytes, and ind takes 0, 2, 4 and 6.
	for (int ind = 0, slot = 0; ind < bytes.length - 3; ind += 2, slot++) {
	    // Joins each byte pair into one UTF-16 code unit, low byte first: 41 00 gives 0x0041.
	    int uc = (bytes[ind + 1] << 8) + (bytes[ind] & 0xff);
	    cArr[slot] = (char) uc;
	}
    }

    // Method to parse the map from the reader.

    private final synchronized void parseTree(BufferedReader reader, ColorTreeNode root) throws IOException {
	String line;
	// The root takes index nodeOffset, which is the index link records call 0.
	nodes.addElement(root);
	nodeCount++;

	// parse first block.

	try {
	    // Header, nodes and links must be parsed in this order, because each stage stops at the
	    // section marker the next stage starts after.
	    parseHeader(reader);

	    do { line = reader.readLine(); } //get first line of nodes.
	        while (line.equals("")); // discard blanks

	    parseNodes(reader, root, line);
	    parseLinks(reader);

        } finally { // the map load may have failed; its IOException goes on to the caller
     // clean up static variables
     nodeOffset += nodeCount;
     // Runs even when parsing throws, so the next load's link indices start after every node this
     // load added.
     nodeCount = 0;
        }
    }

    // Method to parse the map file header and set layout properties accordingly.

    private final void parseHeader(BufferedReader reader) {
	String line, whichCode, whichProps;
	int code = 0;

        try {
        String[] layout = new String[5], paint = new String[13],
	    def = new String[5], capFont = new String[8], textFont = new String[8];
        Vector cFonts = new Vector();
	GraphCanvas canvas = (GraphCanvas) currentLayout.getView();

	while ((line = reader.readLine()).equals("")); // discard blanks

        // The loop above has already read the first non-blank line, and it is dropped without
        // being parsed, so settings start on the line after it.
        while (true) {
            line = reader.readLine();
            if (!line.equals("")) {

            if (line.equalsIgnoreCase("[nodes]")) {
                break;
            }

            //parse of general format code.
            whichProps = line.substring(0, line.indexOf('='));
	    // The key is everything before the first '=' and the value everything after it, so a value
	    // may itself contain '='.
	    whichCode = line.substring(line.indexOf('=') + 1);

            //next three cases decode map header's layout parameters.

            if (whichProps.equals("layoutprops")) {
                // Fields: stretch, fixed spacing ("1" turns it on), layout style code, rotation,
                // fraction. Unparseable numbers are skipped.
                layout = splitFields(whichCode, 5);

		if (!layout[0].equals("")) // set zoom
		    try {
			    Double guiZoom = Double.valueOf(layout[0]);
			    currentLayout.setStretch (guiZoom.doubleValue());
		    } catch (NumberFormatException npe) { /* ignore */ }

                if ((!layout[1].equals(""))
                    && (layout[1].equals("1")))
                    currentLayout.setSpacingFixed(true);

                if (!layout[2].equals("")) {
                    // The file's style numbers are remapped: "3"→1, "2"→3, "1"→4, "4"→2, "0"→0,
                    // "5"→5.
                    if (layout[2].toLowerCase().equals("3"))
                    	code = 1;
                    else if (layout[2].toLowerCase().equals("2"))
                    	code = 3;
                    else if (layout[2].toLowerCase().equals("1"))
                    	code = 4;
                    else if (layout[2].toLowerCase().equals("4"))
                    	code = 2;
                    else if (layout[2].toLowerCase().equals("0"))
                    	code = 0;
                    else if (layout[2].toLowerCase().equals("5"))
                    	code = 5;
                    // Any other value leaves code as it was before, which is 0 or the style from
                    // an earlier layoutprops line.
                    currentLayout.setLayoutStyle(code);
		}

                if (!layout[3].equals("")) try {
		    Double guiOffsetX =
			    Double.valueOf(layout[3]);
                    currentLayout.setRotation (guiOffsetX.doubleValue());
		} catch (NumberFormatException npe) { /* ignore */ }

                if (!layout[4].equals("")) try {
		    Double guiOffsetY = Double.valueOf(layout[4]);
                    currentLayout.setFraction (guiOffsetY);
		} catch (NumberFormatException npe) { /* ignore */ }

            }

            //Next case decodes layout's display parameters.
            else if (whichProps.equals("paintprops")) {
                paint = splitFields(whichCode, 13);

		if (!paint[0].equals("")) {
		    // Read as hex. A value that is not hex throws NumberFormatException, and this method
		    // does not catch it.
		    int styleCode = Integer.decode("0x" + paint[0]).intValue();
		    boolean[] styleFlags = { false, false, false, false, false,
			false, false, false, false, false, false, false };
	
		    // Bits 0x1 to 0x40 set flags 0 to 6 in order. 0x80, 0x100 and 0x200 set flags 8 to 10,
		    // 0x400 sets flag 7 and 0x800 sets flag 11. For example "401" sets flags 0 and 7.
		    if ((styleCode & 0x1) == 0x1) styleFlags[0] = true;
		    if ((styleCode & 0x2) == 0x2) styleFlags[1] = true;
		    if ((styleCode & 0x4) == 0x4) styleFlags[2] = true;
		    if ((styleCode & 0x8) == 0x8) styleFlags[3] = true;
		    if ((styleCode & 0x10) == 0x10) styleFlags[4] = true;
		    if ((styleCode & 0x20) == 0x20) styleFlags[5] = true;
		    if ((styleCode & 0x40) == 0x40) styleFlags[6] = true;
		    if ((styleCode & 0x80) == 0x80) styleFlags[8] = true;
		    if ((styleCode & 0x100) == 0x100) styleFlags[9] = true;
		    if ((styleCode & 0x200) == 0x200) styleFlags[10] = true;
		    if ((styleCode & 0x400) == 0x400) styleFlags[7] = true;
		    if ((styleCode & 0x800) == 0x800) styleFlags[11] = true;
	
		    canvas.setStyleFlags (styleFlags);
		}

		if (!paint[1].equals("")) try {
		    // Colors are hex RGB without a prefix: "ff0000" decodes as 0xff0000, which is red.
		    canvas.setFillColor (Color.decode("0x" +
			paint[1]));
		} catch (NumberFormatException iae) { /* ignore */ }

		if (!paint[2].equals("")) {
		    if (paint[2].equals("1"))
			canvas.setBarMode (1);
		    else
			canvas.setBarMode (0);
		}

		if (!paint[3].equals("")) {
		    whichCode = paint[3].toLowerCase();
		    if (whichCode.equals("0"))
			canvas.setLayoutMode (0);
		    else if (whichCode.equals("1"))
			canvas.setLayoutMode (1);
		    else if (whichCode.equals("2"))
			canvas.setLayoutMode (2);
		}

		if (!paint[4].equals("")) {
		    if (paint[4].equals("0"))
			canvas.setArrowSide (0);
		    else if (paint[4].equals("1"))
			canvas.setArrowSide (1);
		}

		if (!paint[5].equals("")) {
		    if (paint[5].equals("1"))
			canvas.setFilled (true);
		    else if (paint[5].equals("0"))
			canvas.setFilled (false);
		}

		if (!paint[6].equals("")) {
		    if (paint[6].equals("0"))
			canvas.setLabelMode (0);
		    else if (paint[6].equals("1"))
			canvas.setLabelMode (1);
		}

		// Truncate codes are remapped: 0→1, 1→2, 2→0, 3→3. Other numbers change nothing.
		if (!paint[7].equals("")) switch (Integer.parseInt(paint[7])) {
		case 0:
		    canvas.setTruncateMode (1);
		    break;
		case 1:
		    canvas.setTruncateMode (2);
		    break;
		case 2:
		    canvas.setTruncateMode (0);
		    break;
		case 3:
		    canvas.setTruncateMode (3);
		    break;
		default: break; }

		// Must follow the paint[7] handling. For example, paint[7] = "1" sets mode 2, so this
		// number becomes the wrap width. With mode 1 it is the chop length, and with any other
		// mode it is ignored.
		if (!paint[8].equals ("")) {
		    if (canvas.getTruncateMode() == 2)
			// Word Wrap
			canvas.setWrapChars (Integer.parseInt (paint[8]));
		    else if (canvas.getTruncateMode() == 1)
			// Chop Text
			canvas.setTruncateLength (Integer.parseInt (paint[8]));
		}

		if (!paint[9].equals("")) try {
		    canvas.setHighlightColor(Color.decode("0x" +
			paint[9]));
		} catch (NumberFormatException iae) { /* ignore */ }

		if (!paint[10].equals("")) try {
		    canvas.setTextColor(Color.decode("0x" +
			paint[10]));
		} catch (NumberFormatException iae) { /* ignore */ }

		if (!paint[11].equals("")) try {
		    canvas.setAccentColor(Color.decode("0x" +
			paint[11]));
		} catch (NumberFormatException iae) { /* ignore */ }

		if (!paint[12].equals("")) try {
		    canvas.setSelectionColor(Color.decode("0x" +
			paint[12]));
		} catch (NumberFormatException iae) { /* ignore */ }
	    }

            //Next case decodes layout's default display parameters.

            else if (whichProps.equals("defaultprops")) {
                def = splitFields(whichCode, 5);

		if (!def[0].equals("")) try {
		    canvas.setFadedColor (Color.decode("0x" + def[0]));
		    } catch (NumberFormatException iae) { /* ignore */ }

		if (!def[1].equals("")) try {
		    defaultColor = Color.decode("0x" + def[1]);
		    canvas.setPanelColor (defaultColor);
		    } catch (NumberFormatException iae) { /* ignore */ }

		if (!def[2].equals("")) try {
		    canvas.setDefaultColor (Color.decode("0x" + def[2]));
		    } catch (NumberFormatException iae) { /* ignore */ }

		// def[3] is not read.
		if (!def[4].equals("")) try {
		    canvas.setSecondaryColor (Color.decode("0x" + def[4]));
		    } catch (NumberFormatException iae) { /* ignore */ }
	    }

            //Next three cases decode caption text and font parameters.
            // Hard-wired fonts.

            else if (whichProps.equals ("caption")) {
		// The whole value becomes the label, commas included, because it is not split into fields.
		canvas.setLabel(whichCode);
	    }

	    else if (whichProps.equals ("captionfont")) {
		// Helvetica, plain, size 12 is used for any field left empty.
		int style = 0, size = 12;
		String fam = "Helvetica";
		capFont = splitFields(whichCode, 8);
                if (!capFont[0].equals("")) fam = capFont[0];
                if (!capFont[1].equals("")) try {
			Double guiSize =
			Double.valueOf(capFont[1]);
			// The size is scaled by 1.5 and truncated: "10" gives 15 and "9" gives 13.
			size = (int) (guiSize.doubleValue() +
			(guiSize.doubleValue() / 2));
			} catch (NumberFormatException npe) { /* ignore */ }
		// A "1" in field 2 adds 1 (Font.BOLD) and a "1" in field 3 adds 2 (Font.ITALIC), so both
		// together give bold italic.
		if (capFont[2].equals("1")) style++;
		if (capFont[3].equals("1")) style+=2;
		canvas.setLabelFont (new Font(fam, style, size));
	    }

	    else if (whichProps.equals ("textfont")) {
		String fam = "Helvetica";
		int style = 0, size = 12;
		textFont = splitFields(whichCode, 8);
                if (!textFont[0].equals("")) fam = textFont[0];
                if (!textFont[1].equals("")) try {
			Double guiSize =
			Double.valueOf(textFont[1]);
			size = (int) (guiSize.doubleValue() +
			(guiSize.doubleValue() / 2));
			} catch (NumberFormatException npe) { /* ignore */ }
		if (textFont[2].equals("1")) style++;
		if (textFont[3].equals("1")) style+=2;
		// Unlike captionfont, this font goes to the display panel and not to the canvas.
		displayPanel.setFont (new Font(fam, style, size));
	    }

            // Checked with a plain if, apart from the else-if chain above. The map applies to
            // color indices in node and link records parsed after the header.
            if (whichProps.equals("colormap"))
                // Set color/hue array for link coloration.
                colorMap = parseColorList (whichCode);

            if (whichProps.equals("basecontenturl")) {
                if (whichCode != null)
                    baseContentUrl = whichCode;
                }
            }
            }
        } catch (IOException e) { /* ignore */ }
    }

    //Method for parsing node block. Creates nodes and adds to map.

    private final void parseNodes(BufferedReader reader, ColorTreeNode root, String line)
                    throws IOException {
	// The caller has already read this line, and it describes the root passed in instead of a new
	// node.
	line = line.trim();
	String[] props = new String[14];

	// Until [links], parse node lines.
        // following section parses first node.

	props = splitRecord(line);
        applyNodeProps(props, root);
        // Blank lines are skipped between records, here and in every later read.
        do { currentLine = reader.readLine(); } //get second node
            while (currentLine.equals("")); //discard blanks

	// Each record up to "[links]" becomes a new node appended to nodes, so the n-th record after
	// the root's is link index n.
	while (!currentLine.equalsIgnoreCase("[links]")) {
		ColorTreeNode newNode = new ColorTreeNode(null, null, null, null);
		props = splitRecord(currentLine);
		applyNodeProps(props, newNode);
		// after new node is ready, add it to list
		nodes.addElement(newNode);

		nodeCount++;
		// get next line after processing.
		do { currentLine = reader.readLine(); } // discard blank lines
			while (currentLine.equals(""));
        } // while parsing nodes ends
    }

    private final void parseLinks(BufferedReader reader) throws IOException {
           // Any link's color is stored as color index, but layout needs
           // an actual color object.
           ColorTreeNode parent = null;
           ColorTreeNode child = null;
           String line;
	   String[] props;

            do { line = reader.readLine(); }
                while (line.equals("")); // discard blank lines

	    // Fields: parent index, child index, link color index. Lines from "[externalnodes]" on are
	    // left unread.
	    while (!line.equalsIgnoreCase("[externalnodes]")) {
		    props = splitFields(line, 5);

		    // parse near end, far end.
		    if ((!props[0].equals(""))
			&& (!props[1].equals(""))) {
			    // Indices are relative to this load. For example, with nodeOffset 40, "0,3" links
			    // nodes.elementAt(40) to nodes.elementAt(43).
			    int parentIndex =
				Integer.parseInt(props[0]) + nodeOffset;
			    int childIndex =
				Integer.parseInt(props[1]) + nodeOffset;
			    parent =
				((ColorTreeNode)nodes.elementAt(parentIndex));
			    child =
				((ColorTreeNode)nodes.elementAt(childIndex));
			    // Appends the child after the parent's current children, so children keep their
			    // file order.
			    parent.addChild(child, parent.childCount());
		    }
		    // parent and child keep their values from earlier lines, so a line with a color but no
		    // indices recolors the last link read.
		    if ((!props[2].equals(""))
			&& (parent != null & child != null)) try {
			TreeNode tempLink = null; Colorable temp = null;
			// Looks up the tree occurrence of this child under this parent in the layout's tree
			// model, and colors its shape.
			tempLink = ((NodeTreeModel)(currentLayout.getTreeData())).findOccurrence(child, parent);
			temp = tempLink.getShape();
			if (colorMap != null)
			    temp.setColor(((Color)colorMap.elementAt(Integer.parseInt(props[2]))));
			else
			    temp.setColor(defaultPalette[Integer.parseInt(props[2])]);
		    }
		    catch (NumberFormatException e) { /* ignore */ }

		    do { line = reader.readLine(); } while (line.equals(""));
	    }
    }

    private final void applyNodeProps (String[] props, ColorTreeNode node) {
        // Only caption, title and the two icon fields have "&comma" decoded. Tooltip and subtext
        // are used as they stand.
        node.setCaption(decodeCommaEntities(props[0]));

	if (!props[1].equals("")) // if there's text for this node...
	    node.setTitle(decodeCommaEntities(props[1]));

	// icon, falling back to the selected icon
	if (!props[2].equals("")) node.setValue(decodeCommaEntities(props[2]), 0);
	else if (!props[9].equals("")) { // set prior selected icon
	    // With no icon in field 2, slot 0 gets the selected icon from field 9, which also fills
	    // slot 1 below.
	    node.setValue(decodeCommaEntities(props[9]), 0);
	}

	if (!props[3].equals("")) // if there's a color for this node
	    try {
		// An index past the end of the color map or the palette throws and is not caught here.
		if (colorMap != null)
		    node.setHighlight(((Color)colorMap.elementAt(Integer.parseInt(props[3]))));
		else node.setHighlight(defaultPalette[Integer.parseInt(props[3])]);
	    }
	    catch (NumberFormatException nfe) { /* ignore */ }

	if (!props[4].equals("")) // if there's a scale for this node
	    try {
		// Scale is parsed as a float, and a value that does not parse leaves the scale unchanged.
		node.setScale(new Float(props[4]).floatValue());
	    } catch (NumberFormatException nfe) { /* ignore */ }

	if (!props[5].equals("")) // tooltip
	    node.setTooltip(props[5]);

	if (!props[6].equals("")) // subtext
	    node.setText(props[6]);

	// Unlike fields 3 and 11, a non-numeric index here or in field 8 is not caught and leaves this
	// method.
	if (!props[7].equals("")) // if there's a color for node's border
	    if (colorMap != null)
		node.setOutline(((Color)colorMap.elementAt(Integer.parseInt(props[7]))));
	    else node.setOutline(defaultPalette[Integer.parseInt(props[7])]);

	if (!props[8].equals("")) // if there's a text-color for this node
	    if (colorMap != null)
		node.setBackground(((Color)colorMap.elementAt(Integer.parseInt(props[8]))));
	    else node.setBackground(defaultPalette[Integer.parseInt(props[8])]);

	// post selected icon

	if (!props[9].equals(""))
	    node.setValue(decodeCommaEntities(props[9]), 1);

	// Field 10 is not read.
	if (!props[11].equals("")) // color index for the node
	    try {
		if (colorMap != null)
		    node.setColor(((Color)colorMap.elementAt(Integer.parseInt(props[11]))));
		else node.setColor(defaultPalette[Integer.parseInt(props[11])]);
		}
		catch (NumberFormatException nfe) { /* ignore */ }

	// Nothing is applied from field 12.
	if (!props[12].equals("")) try { /* ignore */ }
		catch (NumberFormatException nfe) { /* ignore */ }
      }

    /**
     * Turns each "&comma" back into ",": "a&commab" becomes "a,b". The 6 skips the entity's
     * length.
     */
    private final String decodeCommas (String s) {
	String decoded = "";
	int offset;

	// &comma used to replace commas in CSV records
	while ((offset = s.indexOf("&comma")) != -1)
	{
	    decoded += (s.substring(0, offset) + ",");
	    s = s.substring(offset + 6);
	}

	decoded += s;

	return decoded;
    }

    /**
     * Same decoding as decodeCommas, but a string with no entity is returned as it is without
     * rebuilding it.
     */
    private final String decodeCommaEntities (String s) {
	String decoded = "";
	int offset;

	if (s.indexOf("&comma") == -1) return s;

	// &comma used to replace commas in CSV records
	while ((offset = s.indexOf("&comma")) != -1)
	{
	    decoded += (s.substring(0, offset) + ",");
	    s = s.substring(offset + 6);
	}

	decoded += s;

	return decoded;
    }

    /* CSV-aware way to parse records for Node tag.
     * Treats multiple commas as an empty field.
     */

    private final String[] splitRecord (String string) {
	// The tokenizer also returns the commas as tokens, so empty fields can be counted.
	StringTokenizer st = new StringTokenizer(string, ",", true);
	String[] pass = new String[14];
	String rc = "", rcPrev = "";
	int i, fieldNum, num;

	// At most 14 fields. Fields the line does not reach stay "", and trailing commas add nothing.
	for (i = 0; i < 14; i++) pass[i] = "";
	fieldNum = 0; i = 0; rcPrev = "";
	num = st.countTokens();
	// For example, "a,,b" gives a in field 0 and b in field 2, and ",a" gives a in field 1. No
	// "&comma" decoding happens here.
	for (i = 0; i < num; i++) {
	    rc = st.nextToken();
	    if (!rc.equals(",")) {
		// not an empty field, record it.
		pass[fieldNum] = rc;
		fieldNum++;
		}
	    else if ((rcPrev.equals(","))&&(i > 0)) {
		// saw a pair of commas, make an empty field.
		fieldNum++;
		}
	    else if ((i == 0)&&(rc.equals(",")))
		// field starts with a comma, make an empty field.
		fieldNum++;

	    rcPrev = rc;
	    }
	return pass;
    }

    private final String[] splitFields (String string, int numFields) {
	int comma = -1;
	String[] pass = new String[numFields];
	String rc = "";
	int i = 0;

	// For example, "1.5,1,3" with numFields 5 gives {"1.5","1","3","",""}.
	for (i = 0; i < numFields; i++) pass[i] = "";
	i = 0;
	// Fields past numFields are dropped; escaped commas are decoded in each field after the split.
	while ((i < numFields) && ((comma = string.indexOf(',')) != -1)) {
	    rc = string.substring(0, comma);
	    string = string.substring(comma + 1);
	    pass[i] = decodeCommas(rc); i++;
	    }
	// The last field takes whatever follows the final comma it splits on. Once every field is
	// filled, the rest is dropped: "a,b,c" with 2 fields gives {"a","b"}.
	if (i < numFields) pass[i] = decodeCommas(string);
	return pass;
    }

    /**
     * Entries that are not hex are skipped, which moves later colors down: "ff0000,zz,00ff00"
     * gives [red, green], so index 1 is green.
     */
    private final Vector parseColorList (String sequence) {
	Vector strings = new Vector();
	int comma = -1;
	while ((comma = sequence.indexOf(',')) != -1) {
	    try { strings.addElement(
		Color.decode("0x" + sequence.substring(0, comma)));}
	    catch (NumberFormatException iae) { /* ignore */ }
	    sequence = sequence.substring(comma + 1);
	}
	try { strings.addElement(Color.decode("0x" + sequence)); }
	catch (NumberFormatException iae) { /* ignore */ }
	return strings;
    }
}

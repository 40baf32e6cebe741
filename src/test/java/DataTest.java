import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;

/** Loading STZ data sets into the applet behind its licence check. */
public class DataTest {
    /**
     * Link lines give parent index, child index and a colour index into colormap. Gamma (c) sits
     * under Alpha and Beta, so it has two occurrences with colours 3 and 1. Root takes border 3,
     * background 5 and foreground 4 from its line.
     */
    static final String SAMPLE = "[header]\n"
        + "caption=Sample\n"
        + "colormap=000000,ff0000,00a000,0000ff,808080,ffffff\n"
        + "paintprops=e0f,ffffee,1,2,0,0,0,2,,,,,\n"
        + "layoutprops=1.0,,0,,\n"
        + "basecontenturl=http://content.example/base/\n"
        + "[nodes]\n"
        + "root,Root,index.html,4,0.5,Root tip,Root sub,3,5,pic.gif,,1,\n"
        + "a,Alpha,http://other.example/a.html,,,Alpha tip,,2,,,,,\n"
        + "b,Beta,,,,Beta tip,,,,,,,\n"
        + "c,Gamma,javascript:alert(1),,,Gamma tip,,,,,,,\n"
        + "d,Delta,,,,,,,,,,,\n"
        + "[links]\n"
        + "0,1,1\n"
        + "0,2,2\n"
        + "1,3,3\n"
        + "2,3,1\n"
        + "3,4,\n"
        + "[externalnodes]\n";

    static Map<String, byte[]> images() throws Exception {
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_INDEXED), "gif", gif);
        Map<String, byte[]> images = new HashMap<String, byte[]>();
        // Image names are stored with backslash paths.
        images.put("icons\\pic.gif", gif.toByteArray());
        images.put("thumbnails\\pic.gif", gif.toByteArray());
        return images;
    }

    @Test
    public void dataSetLoadsIntoTheTreeAndIsDrawn() throws Exception {
        Map<String, byte[]> images = images();
        // The non-ASCII name checks that file names keep their characters.
        images.put("icons\\caf\u00e9.gif", images.get("icons\\pic.gif"));
        // &comma in the textfont line stands for a comma in the font name.
        Behind b = new Behind(SAMPLE.replace("caption=Sample\n", "caption=Sample\ntextfont=Foo&comma Bar,10,1,,,,,\n"), images);
        try {
            ColorTreeNode root = b.applet.loadingNode;
            assertEquals("Root", root.getLabel());
            ColorTreeNode alpha = (ColorTreeNode) root.childAt(0), beta = (ColorTreeNode) root.childAt(1);
            assertEquals("Alpha", alpha.getLabel());
            assertEquals("Beta", beta.getLabel());
            ColorTreeNode gamma = (ColorTreeNode) alpha.childAt(0), gamma2 = (ColorTreeNode) beta.childAt(0);
            assertEquals("Gamma", gamma.getLabel());
            assertEquals("Gamma", gamma2.getLabel());
            assertNotSame(gamma, gamma2);
            assertEquals(2, b.applet.treeData.getParentCount(gamma));

            // The caption is the node's id from its line.
            assertEquals("root", root.getCaption());
            assertEquals("Root tip", root.getTooltip());
            assertEquals("Root sub", root.getText());
            assertEquals(new Color(0x0000ff), root.getBorderColor());
            assertEquals(new Color(0xffffff), root.getBackground());
            assertEquals(new Color(0x808080), root.getForeground());
            assertEquals(0.5f, root.getScale(), 0);
            assertEquals("index.html", root.getValue(0));
            assertEquals("pic.gif", root.getValue(1));
            assertEquals(new Color(0xff0000), alpha.getColor());
            assertEquals(new Color(0x0000ff), gamma.getColor());
            assertEquals(new Color(0xff0000), gamma2.getColor());
            assertNotNull(root.getIconSelected());
            assertNotNull(root.getImage());

            GraphCanvas canvas = b.applet.graphCanvas;
            for (ColorTreeNode node : new ColorTreeNode[] {root, alpha, beta, gamma, gamma2})
                assertNotNull(node.getLabel() + " drawn", Behind.onEventThread(() -> canvas.boundsOf(node)));
            assertEquals(new Color(0xffffee), b.applet.getBackground());
            assertTrue(b.applet.graphCanvas.isThumbnailsEnabled());
            Point centre = new Point();
            b.applet.graphView.projectToScreen(root, centre);
            // The root starts at the canvas centre, give or take 2 pixels.
            assertEquals(canvas.getWidth() / 2, centre.x, 2);
            assertEquals(canvas.getHeight() / 2, centre.y, 2);
            assertTrue(b.statuses.contains("Loading tree data set..."));
            assertEquals("http://content.example/base", b.applet.baseContentUrl);
            assertTrue(b.applet.imageCache.containsKey("icons\\caf\u00e9.gif"));
            // The textfont values 10 and 1 come out as size 15 and BOLD.
            assertEquals(new java.awt.Font("Foo, Bar", java.awt.Font.BOLD, 15), b.canvas().getFont());
        } finally {
            b.close();
        }
    }

    @Test
    public void malformedOrMissingDataSetShowsTheMessage() throws Exception {
        // A header-only file and a missing file both block painting with the same message.
        for (String text : new String[] {"[header]\ncaption=x\n", null}) {
            Behind b = new Behind(text, new HashMap<String, byte[]>());
            try {
                assertTrue(b.applet.paintBlocked);
                assertEquals(b.applet.baseUrl + "data.stz: bad dataset or location inaccessible, notify webmaster.", b.applet.errorMessage);
            } finally {
                b.close();
            }
        }
        // a file cut short in its node lines
        byte[] file = StzWriter.write(SAMPLE, new HashMap<String, byte[]>());
        java.io.File cut = java.nio.file.Files.createTempDirectory("cut").toFile();
        // Dropping the last 40 bytes cuts the file short within its node lines.
        java.nio.file.Files.write(new java.io.File(cut, "data.stz").toPath(), java.util.Arrays.copyOf(file, file.length - 40));
        // No text means Behind writes no file, so the only data.stz is the cut one under base_url.
        Behind b = new Behind(null, new HashMap<String, byte[]>(), "base_url=" + cut.toURI());
        try {
            assertTrue(b.applet.paintBlocked);
            assertEquals(cut.toURI() + "data.stz: bad dataset or location inaccessible, notify webmaster.", b.applet.errorMessage);
        } finally {
            b.close();
        }
    }

    @Test
    public void colourIndicesWithoutAColorMapTakeTheDefaultPalette() throws Exception {
        Behind b = new Behind("[header]\n[nodes]\nroot,Root,,,,,,3,5,,,,\n[links]\n[externalnodes]\n", new HashMap<String, byte[]>());
        try {
            assertFalse(b.applet.paintBlocked);
            assertEquals(Color.red, b.applet.loadingNode.getBorderColor());
            assertEquals(Color.blue, b.applet.loadingNode.getBackground());
        } finally {
            b.close();
        }
    }

    @Test
    public void dataSetReadInPiecesDecodesAsAWhole() throws Exception {
        byte[] file = StzWriter.write(SAMPLE, images());
        // The decoded stream is 12 bytes shorter than the file.
        byte[] whole = new byte[file.length - 12], parts = new byte[whole.length];
        new StzInputStream(new java.io.ByteArrayInputStream(file), StzWriter.KEY, "STZ02").read(whole);
        StzInputStream stream = new StzInputStream(new java.io.ByteArrayInputStream(file), StzWriter.KEY, "STZ02");
        stream.read(parts, 0, 10);
        // Two reads split at byte 10 must give the same bytes as one whole read.
        stream.read(parts, 10, parts.length - 10);
        assertArrayEquals(whole, parts);

        // a network stream hands the file over a few bytes at a time
        java.net.URL url = new java.net.URL(null, "piecewise:data.stz", new java.net.URLStreamHandler() {
            protected java.net.URLConnection openConnection(java.net.URL u) {
                return new java.net.URLConnection(u) {
                    public void connect() { }
                    public java.io.InputStream getInputStream() {
                        return new java.io.FilterInputStream(new java.io.ByteArrayInputStream(file)) {
                            public int read(byte[] b, int off, int len) throws java.io.IOException {
                                // At most 3 bytes are handed over per read.
                                return super.read(b, off, Math.min(len, 3));
                            }
                        };
                    }
                };
            }
        });
        Behind b = new Behind(SAMPLE, images());
        try {
            // A fresh root keeps this load apart from the applet's own tree.
            ColorTreeNode root = new ColorTreeNode(null, null, null, null);
            MapLoader loader = new MapLoader(root);
            loader.attachDisplay(b.canvas());
            loader.load(url);
            assertEquals(2, loader.getImages().size());
            assertEquals("Root", root.getLabel());
            assertEquals("Gamma", ((ColorTreeNode) root.childAt(0).childAt(0)).getLabel());
        } finally {
            b.close();
        }
    }

    @Test
    public void licensedNodeCountClipsTheLayout() throws Exception {
        StringBuilder text = new StringBuilder("[header]\n[nodes]\nroot,Root,,,,,,,,,,,\n");
        // 26 nodes: n1-n5 hang under the root, n6-n10 under n1, and so on up to n21-n25 under n4.
        for (int i = 1; i <= 25; i++) text.append("n" + i + ",N" + i + ",,,,,,,,,,,\n");
        text.append("[links]\n");
        for (int i = 1; i <= 25; i++) text.append((i - 1) / 5 + "," + i + ",\n");
        text.append("[externalnodes]\n");
        Behind b = new Behind(text.toString(), new HashMap<String, byte[]>());
        try {
            // Breadth-first, the root and n1-n5 make 6, n6-n15 make 16, and n16-n19 reach 20; n20
            // and deeper are dropped.
            assertEquals(20, b.applet.graphView.visibleCount);
            assertTrue(b.statuses.contains("Your license limits the number of nodes to 20.  Dataset clipped."));
        } finally {
            b.close();
        }
    }
}

/*
 * Hosts an interactive, animated tree view in an applet. init reads the applet parameters, loads
 * the button and logo images from the jar, reads a license file from the code base, builds a tree
 * model whose root is a placeholder loading node, creates the graph view, panel and search field,
 * and then starts a background loader thread. paint and update show an error message or, in
 * embedded layout, resize the panel to the clip rectangle. paintTree, called back as the
 * TreeRenderer, draws the background image, the button panel, the logos and the status text over
 * the tree. collectMatches must run before findNext, which cycles through the stored matches.
 * start, stop and destroy drive the repaint thread and the canvas layout, and many layout fields
 * are static, so every instance in the VM shares them.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Star Tree 3.0 applet wrapper class.<br>
 * An applet is used to display an interactive view of a tree structure.
 */
public class STApplet extends Applet implements ViewListener, TreeRenderer, FocusListener
{
  /**
   * Used as the x position of the search field when init places it; being static, it is shared by
   * all instances.
   */
  public static int textFieldX = 70;      // start of the text field
  public static int textFieldY = 21;
  /**
   * Both are filled in init from the search field's size after it has been reshaped for the
   * detected OS.
   */
  public static int textFieldWidth = 0;        // to be initialized based on OS
  public static int textFieldHeight = 0;
  /**
   * Handed to the canvas as extra height and origin Y in init; readParameters resets them, where
   * panelOffset 45 puts the panel on top and 0 puts it at the bottom or hides it.
   */
  public static int panelHeight = 15;
  public static int panelOffset = 45;
  /**
   * Replaced by the help_url parameter when that is present and not empty; as a static it keeps
   * the last value set by any instance.
   */
  public static String helpUrl = "http://docs.example/help/sts30applet.html";

  /**
   * Home, search and help are on by default and only a value of "false" turns them off; the other
   * four are off by default, and any value other than "true" leaves them off.
   */
  public boolean homeButtonEnabled = true;
  public boolean stretchButtonEnabled = false;
  public boolean thumbnailButtonEnabled = false;
  public boolean layoutButtonEnabled = false;
  public boolean textSizeButtonEnabled = false;
  public boolean textModeButtonEnabled = false;
  public boolean searchButtonEnabled = true;
  public boolean helpButtonEnabled = true;
  /**
   * Cleared only by display_panel "none"; paintTree then draws the transparent logo in place of
   * the button panel.
   */
  public boolean displayPanelShown = true;
  public AnimatingGraphView graphView;
  public GraphPanel treePanel;
  public GraphCanvas graphCanvas;
  public NodeTreeModel treeData;
  /**
   * Root node of the first model, also handed to the MapLoader in init.
   */
  public ColorTreeNode loadingNode;
  public MapLoader mapLoader;
  /**
   * Taken from the applet size with 0 replaced by 50, forced to 1 in embedded mode, and then
   * replaced by the clamped clip size in paint.
   */
  public int appletWidth;
  public int appletHeight;
  /**
   * Without a base_url parameter this becomes the code base cut after its last slash.
   */
  public String baseUrl;
  public String datasetName;
  public String imageBaseUrl;
  public String backgroundImageName;
  public URL codeBase;
  public Image backgroundImage;
  public Image logoImage;
  public Image transLogoImage;                 // transparent logo image
  public Image companyImage;                   // company logo image
  public Image helpImage;
  public MediaTracker mediaTracker;
  public AppletContext appletContext;
  /**
   * Set once in init from isEmbeddedLayout; it selects which component is added, which one is
   * repainted and how paint sizes the panel.
   */
  public boolean embeddedLayout;               // layout the tree directly to the running Browser window
  public TextField searchField;
  /**
   * Raw value of the show_thumbnail parameter, or null when it is absent.
   */
  public String showThumbnailParam = null;
  public String backImageLayout = null;
  public Color foregroundColor = null;
  public Color highlightColor = null;
  public Color shadowColor = null;
  public boolean panelEnabled = true;

  public boolean uiDebug = false;

  public static int instanceCount = 0;

  /**
   * Background image coordinates
   */
  public float backgroundX = 0; // value less than 1.0 is a fraction, 1.0 or more is pixels
  /**
   * Used only when backgroundX is above 0: with backgroundX at 1 or more both values are pixels,
   * and below 1 both are fractions of the canvas, so 0.5 on an 800-pixel-wide canvas gives x 400.
   */
  public float backgroundY = 0;

  /**
   * default window name where HyperLinks open
   */
  public String targetWindow = "HT";

  /**
   * Default font size
   */
  public static int defaultFontSize = 12;

  /**
   * Images of all the buttons
   */
  public Image[] buttonImages = new Image[17];
  /**
   * Tooltip labels of all the buttons
   */
  public String[] buttonLabels = new String[buttonImages.length];

  public boolean licenseValid = true;
  public String[] licenseLines = null;

  /**
   * Initial state of some of the buttons
   */
  public static int layoutButtonIndex = 3;
  /**
   * Indices into buttonImages and the canvas item positions that paintTree draws after its main
   * loop; 10 holds nThumbOn and 5 holds nShort from loadImages.
   */
  public static int thumbnailOnIndex = 10;
  public static int shortLabelIndex = 5;

  /**
   * Prefix that resolveLink adds to relative links; the parameter value "applet", in any case,
   * maps it to the code base.
   */
  public String baseContentUrl = "";
  /**
   * Compared against node names that have been lowercased, while this text itself is not
   * lowercased, so a match needs lowercase search text; empty text skips this check.
   */
  public String searchText = "";
  public boolean pendingFlag = false;
  /**
   * paintTree draws nothing at all while this is false.
   */
  public boolean backgroundDrawn = false;
  public String thumbnailOnLabel = "";
  public String thumbnailOffLabel = "";
  public String toggleLongLabel = "";
  public String toggleShortLabel = "";
  public static int extraOffsetX = 0;
  public static int extraOffsetY = 0;

  /**
   * Error handling
   *
   */
  public boolean hasError = false;
  /**
   * Either flag makes paint draw errorMessage in place of the tree, and paintBlocked alone also
   * makes paintTree return at once.
   */
  public boolean paintBlocked = false;
  public String errorMessage = "";

  /**
   * Logo position
   */
  public static int logoWidth;
  /**
   * Logo and company positions are recomputed by paintTree on each paint; as statics they are
   * shared across instances, which is why init zeroes them.
   */
  public static int logoHeight;
  public static int logoX;
  public static int logoY;
  public static int companyWidth;
  public static int companyHeight;

  public static int companyX;
  public static int companyY;
  /**
   * Computed in paintTree, where the help icon's x also limits how wide the status text may be.
   */
  public static int helpButtonX;
  public static int helpButtonY;
  /**
   * Started as the last step of init and stopped in destroy if it is still alive.
   */
  private TreeLoader preloadThread;
  /**
   * Created on the first start, suspended by stop and resumed by start only in embedded mode.
   */
  public DelayedRepaintThread repaintThread;
  public StringResources resources = null;
  public String unusedText = "";
  /**
   * Comma-separated terms that matchesSearchTerms checks as extra substrings.
   */
  public String searchTerms = "";
  public String osName = "";
  /**
   * Drawn in place of the prev and next buttons when the view cannot go back or forward.
   */
  public Image prevGhostImage;
  public Image nextGhostImage;
  public boolean hasFocus = false;
  public boolean unusedFlagG = false;
  /**
   * Changed only when focus comes back more than 150 ms after it was lost.
   */
  public long focusGainedTime;
  public long focusLostTime;
  /**
   * Both are reset to true in readLicense and then cleared according to the last character of the
   * third license line.
   */
  public boolean thumbnailAllowed = true;
  public boolean companyLogoAllowed = true;
  /**
   * Looked up by loadThumbnail and loadIcon with keys made of a folder name, a backslash and the
   * node's value 1.
   */
  public Hashtable imageCache;
  /**
   * matchCount is the total from the last collectMatches; foundCount is the 1-based position
   * findNext has reached.
   */
  public int matchCount = 0;
  public int foundCount = 0;
  public Enumeration matchEnumerator;
  public Vector matches = new Vector();
  public int statusX;
  public int statusY;
  /**
   * Written by findNext and drawn by paintTree only when it fits before the help icon or logo.
   */
  public String statusText;
  public int unusedCounter;
  public int statusWidth;


  /**
   * Init and parameter setup
   */
  public final void init()
  {
    System.out.println("Example Corp.");
    System.out.println("Star Tree 3.0 3.0.0.14 8/6/02");
    System.out.println("Initializing....");
    // Focus changes on the applet itself feed focusGained and focusLost.
    addFocusListener(this);
    resources = new StringResources();
    // These statics are shared by every instance, so each init zeroes them before paintTree sets
    // them again.
    logoY = 0;
    logoX = 0;
    logoWidth = 0;
    logoHeight = 0;
    companyX = companyY = 0;
    companyHeight = companyWidth = 0;
    appletContext = getAppletContext();
    // No layout manager at first; init chooses the final one once the embedded mode is known.
    setLayout(null);

    // The canvas has to exist before readParameters, which may call setSkipImageLoading(true) on
    // it when image_delay is "true".
    graphCanvas = new GraphCanvas(this);
    graphCanvas.setSkipImageLoading(false);
    readParameters();
    // Runs after readParameters because it reads the panelHeight and panelOffset values that
    // method sets.
    graphCanvas.setExtraHeight(panelHeight);
    graphCanvas.setOriginY(panelOffset);

    // Runs after readParameters because it needs backgroundImageName.
    loadImages();

    // A missing or short license file gives null, which only flags the error; the null array is
    // still passed to the view constructor.
    String[] licLines = readLicense("startree30license.txt");
    if(licLines == null)
    {
      showError(resources.getString("corrupt_license"));
    }
    // Created before the error check because paintTree borrows its font for the status text.
    searchField = new TextField(10);
    searchField.setBackground(Color.white);
    graphCanvas.setBoxVisible(panelEnabled);

    // The tree model starts with a single placeholder node as its root.
    loadingNode = new ColorTreeNode("Loading...", null, null, null, true);
    treeData = new NodeTreeModel(loadingNode);
    try
    {
      graphView = new AnimatingGraphView(this, treeData, graphCanvas, this, licLines);
    }catch(TreeException ex)
    {
      showError(ex.getMessage() + " Please contact Example Corp.");
    }

    // hasError is set either by a bad license or by the controller constructor throwing. In the
    // second case graphView is null, so all of the setup below must be skipped.
    if (!hasError)
    {
      graphView.setData(treeData);

      embeddedLayout = isEmbeddedLayout();

      // Embedded mode starts at 1x1 so that the first full-size paint sees a different clip and
      // resizes the panel.
      if (embeddedLayout)
      {
        setLayout(null);
        appletHeight = 1;
        appletWidth = 1;
      } else
      {
        setLayout(new BorderLayout());
      }

      treePanel = new GraphPanel(this, graphView, new Dimension(appletWidth, appletHeight));
      treePanel.canvas.setSize(appletWidth, appletHeight);

      // Embedded mode adds the whole panel, while standalone mode adds only its canvas;
      // repaintView repaints the same choice.
      if (embeddedLayout)
        add("Center", treePanel);           // Browser applet mode
      else
        add("Center", treePanel.canvas);  // standalone


      osName = System.getProperty("os.name");
      // On the OS names tested, the field gets a 9-point serif font and a taller height, while
      // other systems keep the default font at height 19; in every case it sits just below the
      // canvas, at y equal to the canvas height.
      if (osName.startsWith("Sun"))
      {
        searchField.setFont(new Font("Serif", Font.PLAIN, 9));
        searchField.reshape(this.textFieldX, (int)graphCanvas.getHeight(), 100, 26);
      } else if (osName.startsWith("Linux"))
      {
        searchField.setFont(new Font("Serif", Font.PLAIN, 9));
        searchField.reshape(this.textFieldX, (int)graphCanvas.getHeight(), 100, 27);
      } else // windows
      {
        searchField.reshape(this.textFieldX, (int)graphCanvas.getHeight(), 100, 19);

      }
      textFieldWidth = searchField.getSize().width;
      textFieldHeight = searchField.getSize().height;
      add(searchField);
      // Added but kept hidden; this applet is also registered as its focus listener.
      searchField.setVisible(false);
      searchField.addFocusListener(this);
      searchField.addActionListener(new CommandListener(this));
      searchField.addTextListener(new SearchTextListener(this));
      mapLoader = new MapLoader(loadingNode);

      mapLoader.attachDisplay(treePanel.canvas);
      // The loader thread is started last, after every field it might use through this applet has
      // been set.
      preloadThread = new TreeLoader(this);
      preloadThread.start();
    }
  }

  /**
   * Records the message only; paint draws it, and init skips the rest of setup once hasError is
   * set.
   */
  private final void showError(String errorMsg)
  {
    hasError = true;
    errorMessage = errorMsg;
  }

  /**
   *  Loads the button and logo images and the button labels.
   *  12 "Find next" button
   *  13-14 Prev/Next Buttons
   */
  private final void loadImages()
  {
    // Each image comes from the jar through loadImage, which returns null when the resource is
    // missing.
    logoImage = loadImage("startree30Images/logo.gif");
    transLogoImage = loadImage("startree30Images/trans_logo.gif");
    companyImage = loadImage("startree30Images/company.gif");
    helpImage = loadImage("startree30Images/help.gif");
    buttonImages[0] = loadImage("startree30Images/nHome.gif");
    buttonImages[1] = loadImage("startree30Images/spacing.gif");
    buttonImages[2] = loadImage("startree30Images/nThumbOff.gif");
    buttonImages[3] = loadImage("startree30Images/nRadial.gif");
    buttonImages[4] = loadImage("startree30Images/nFSize.gif");
    buttonImages[5] = loadImage("startree30Images/nShort.gif");
    buttonImages[6] = loadImage("startree30Images/nLeft.gif");
    buttonImages[7] = loadImage("startree30Images/nRight.gif");
    buttonImages[8] = loadImage("startree30Images/nTop.gif");
    buttonImages[9] = loadImage("startree30Images/nBottom.gif");
    buttonImages[10] = loadImage("startree30Images/nThumbOn.gif");
    buttonImages[11] = loadImage("startree30Images/nLong.gif");
    buttonImages[12] = loadImage("startree30Images/findNext.gif");
    buttonImages[13] = loadImage("startree30Images/prev.gif");
    buttonImages[14] = loadImage("startree30Images/next.gif");

    prevGhostImage = loadImage("startree30Images/prevGhost.gif");
    nextGhostImage = loadImage("startree30Images/nextGhost.gif");

    // Buttons and the company logo share tracker id 0 and the other images get their own ids, but
    // waitForAll waits on all of them.
    mediaTracker = new MediaTracker(this);
    for (int i = 0; i <= 14; i++)
    {
      mediaTracker.addImage(buttonImages[i], 0);
    }

    mediaTracker.addImage(companyImage, 0);
    mediaTracker.addImage(transLogoImage, 1);
    mediaTracker.addImage(logoImage, 2);
    mediaTracker.addImage(helpImage, 3);
    mediaTracker.addImage(prevGhostImage, 22);
    mediaTracker.addImage(nextGhostImage, 23);
    try
    {
      // The background image is loaded from the document base rather than the jar; a failure here
      // leaves the image unset without stopping init.
      backgroundImage = getImage(getDocumentBase(), backgroundImageName);
      mediaTracker.addImage(backgroundImage, 4);
    }
    catch (Exception ex)
    {
      // backgroundImage may be null if the file doesn't exist
    }

    try
    {
      // Blocks init until every tracked image has finished loading or failed, so paintTree can
      // read real widths and heights.
      mediaTracker.waitForAll();
    }
    catch (InterruptedException ex)
    {
    }
    catch (NullPointerException ne)
    {
      // backgroundImage may be null if the file doesn't exist
    }

    // Only some indices get tooltips here; 2 and 8 to 12 are left null by this method.
    thumbnailOnLabel = resources.getString("thumbnail_on");
    thumbnailOffLabel = resources.getString("thumbnail_off");
    toggleShortLabel = resources.getString("toggle_short_label");
    toggleLongLabel = resources.getString("toggle_long_label");
    buttonLabels[0] = resources.getString("reset_tree");
    buttonLabels[1] = resources.getString("shrink_stretch");
    buttonLabels[3] = resources.getString("layout_direction");
    buttonLabels[4] = resources.getString("decrease_font_size");
    buttonLabels[5] = toggleShortLabel;
    buttonLabels[7] = resources.getString("increase_font_size");
    buttonLabels[6] = resources.getString("expand_stretch");
    buttonLabels[13] = resources.getString("back_one");
    buttonLabels[14] = resources.getString("forward_one");
  }

  /*
   Updates layoutButtonIndex which corresponds to the index of both buttonImages and buttonLabels
   in the array list.
   */
  public final void updateLayoutIndex()
  {
    // Maps the view's layout style to the image index for the layout button: style 0 gives 3, 1
    // gives 7, 2 gives 9, 3 gives 6, 4 gives 8, and any other style falls back to 3.
    switch (graphView.getLayoutStyle())
    {
      case 0:
        layoutButtonIndex = 3;
        break;
      case 1:
        layoutButtonIndex = 7;
        break;
      case 2:
        layoutButtonIndex = 9;
        break;
      case 3:
        layoutButtonIndex = 6;
        break;
      case 4:
        layoutButtonIndex = 8;
        break;
      default:
        layoutButtonIndex = 3;
        break;
    }
  }

  /**
   * Loading an image from Jar file
   *
   * @param imgPath
   * @return Image
   */
  private final Image loadImage(String imgPath)
  {
    // A null path gives null without touching the toolkit.
    if (imgPath == null)
    {
      return null;
    }
    Toolkit tk = Toolkit.getDefaultToolkit();

    Image img = null;

    // read file
    try (InputStream is = getClass().getResourceAsStream(imgPath))
    {
      // The whole image is read to its end, and the stream is closed. If the resource is missing,
      // the null stream throws inside the try, and the method returns null.
      byte[] imageBuffer = is.readAllBytes();
      // The toolkit builds the image from the bytes already in memory, and the MediaTracker in
      // loadImages waits for its decoding to finish.
      img = tk.createImage(imageBuffer);
      return img;
    }
    catch (Exception e)
    {
      return null;
    }
  }


  public final void update(Graphics g)
  {
    // Standalone mode paints the children directly without the default clearing step, and embedded
    // mode ignores repaint requests that come through update.
    if (!embeddedLayout)
      super.paint(g);
    else
      return;
  }

  public final void paint(Graphics g)
  {
    // Error mode draws the message centered, so a 100-pixel message in a 400-pixel-wide area
    // starts at x 150; embedded mode measures against the clip rectangle in place of the applet
    // size.
    if (hasError || paintBlocked)
    {
      setBackground(java.awt.Color.white);
      FontMetrics fmetrics = g.getFontMetrics();
      int msgWidth;
      int msgHeight;

      if (!embeddedLayout)
      {
        msgWidth = (size().width - fmetrics.stringWidth(errorMessage)) / 2;
        msgHeight = size().height / 2;
      } else
      {
        Rectangle clipBounds = g.getClipRect();
        msgWidth = (clipBounds.width - fmetrics.stringWidth(errorMessage)) / 2;
        msgHeight = clipBounds.height / 2;
      }

      g.drawString(errorMessage, msgWidth, msgHeight);
      return;
    }

    if (!embeddedLayout)
    {
      super.paint(g);
      return;
    }

    Rectangle clipBounds = g.getClipRect();

    // A clip that does not start at the origin is a partial repaint, and it never triggers a
    // resize.
    if ((clipBounds.x != 0) || (clipBounds.y != 0))
    {
      return;
    }

    // The size is clamped to 60..1200 on each side, so a 1500x40 clip becomes 1200x60 before it is
    // stored in appletWidth and appletHeight.
    if ((clipBounds.width != appletWidth) || (clipBounds.height != appletHeight))
    {
      if (clipBounds.width < 60)                          // expand to the minimum size
      {
        clipBounds.width = 60;
      }
      if (clipBounds.height < 60)
      {
        clipBounds.height = 60;
      }
      if (clipBounds.width > 1200)                        // limit to the maximum size
      {
        clipBounds.width = 1200;
      }
      if (clipBounds.height > 1200)
      {
        clipBounds.height = 1200;
      }

      appletWidth = clipBounds.width;
      appletHeight = clipBounds.height;

      // The panel's bounds are reshaped between calls that switch its drawing off and on, then its
      // preferred size is set to the same size before resizeToFit.
      treePanel.setDrawEnabled(false);
      treePanel.reshape(0, 0, clipBounds.width, clipBounds.height);
      treePanel.setDrawEnabled(true);

      treePanel.setPreferredDimension(new Dimension(clipBounds.width, clipBounds.height));
      treePanel.resizeToFit();
    }
  }

  /**
   * Find the matching elements and store it in match vector
   *
   * @param tree The reference to the tree model
   */
  public final void collectMatches(TreeModel tree)
  {
    // Clearing the enumerator makes the next findNext start again from the first match.
    matchCount = 0;
    foundCount = 0;
    matches.removeAllElements();
    matchEnumerator = null;
    Object node;

    // Each node is cast to ColorTreeNode, and every match is added to the canvas as well as to the
    // matches list.
    for (Enumeration n = tree.nodes(); n.hasMoreElements(); )
    {
      node = n.nextElement();

      if (matchesNode((ColorTreeNode) node))
      {
        graphCanvas.addObject(node);
        matches.addElement(node);
        matchCount++;
      } // end if matches search
    } // end for nodes
  }

  /**
   * Selects the next match and displays the search result as text in the applet status bar.
   */
  public final void findNext()
  {
    // When the matches run out, the list is walked again from its start and the counter is reset,
    // so with 3 matches the fourth call shows "Found: 1 of 3 matches."
    if (matchEnumerator == null || !matchEnumerator.hasMoreElements())
    {
      foundCount = 0;
      matchEnumerator = (matches.elements());
    }
    if (matchEnumerator != null && matchEnumerator.hasMoreElements())
    {
      ColorTreeNode match = (ColorTreeNode) matchEnumerator.nextElement();
      graphView.setSelected(match, true);
      // The first occurrence of the match in the model is placed at level 0.0; with no matches
      // only "None found." is shown.
      graphView.placeAtLevel(treeData.findFirstOccurrence(match), 0.0, 0);
      foundCount++;
      String matchLabel = (matchCount == 1) ? " match." : " matches.";
      statusText = "Found: " + foundCount + " of " + matchCount + matchLabel;
    } else
    {
      statusText = "None found.";
    }

    appletContext.showStatus(statusText);
  }

  /**
   * Determine if the name contains any of the comma separated search terms
   */
  private final boolean matchesSearchTerms(String name)
  {
    // Each term is lowercased but not trimmed, so "Oak, pine" looks for "oak" and " pine"; the
    // caller passes an already lowercased name, and empty searchTerms gives false.
    StringTokenizer toks = new StringTokenizer(searchTerms, ",");

    while (toks.hasMoreTokens())
    {
      if (name.indexOf(toks.nextToken().toLowerCase()) != -1)
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Decide from the OS and the Java vendor whether the tree is laid out directly in the browser window
   */
  private final boolean isEmbeddedLayout()
  {
    // Returns false at once for the first vendor prefix tested, and otherwise true only when
    // os.name starts with "Win" and the vendor has neither tested prefix.
    String osname = System.getProperty("os.name");
    String vendor = System.getProperty("java.vendor");
    boolean osEx = true;
    boolean javaEx = true;

    if (vendor.startsWith("Sun"))
    {
      return false;
    }

    if (osname.startsWith("Win"))
    {
      osEx = true;
    } else
    {
      osEx = false;
    }
    if (vendor.startsWith("Microsoft"))
    {
      javaEx = false;
    } else
    {
      javaEx = true;
    }

    return (osEx && javaEx);
  }

  public final void readParameters()
  {
    // A zero size, as reported before layout, is replaced by 50 in each dimension.
    appletWidth = size().width;
    appletHeight = size().height;
    if (appletWidth == 0)
    {
      appletWidth = 50;
    }
    if (appletHeight == 0)
    {
      appletHeight = 50;
    }
    datasetName = getParameter("dataset");
    codeBase = getCodeBase();
    baseUrl = getParameter("base_url");
    if (baseUrl == null || baseUrl.length() == 0)
    {
      baseUrl = codeBase.toString();
      // Everything after the last slash is dropped, so a code base ending in "/" stays unchanged.
      baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1);
    }
    imageBaseUrl = getParameter("image_base_url");
    backgroundImageName = getParameter("background_image");

    if (backgroundImageName != null)
    {
      String attribute = getParameter("background_image_X");
      if (attribute != null)
      {
        try
        {
          // A value that is not a number leaves the coordinate at 0, which means no offset in
          // paintTree.
          backgroundX = (new Float(attribute)).floatValue();
        }
        catch (NumberFormatException ne)
        {
          backgroundX = 0f;
        }
      }
      attribute = getParameter("background_image_Y");
      if (attribute != null)
      {
        try
        {
          backgroundY = (new Float(attribute)).floatValue();
        }
        catch (NumberFormatException ne)
        {
          backgroundY = 0f;
        }
      }
    }

    String param = getParameter("target_window");      // read in html the target window param
    if (param == null || param.equals(""))
    {
// create a transient window
      Random r = new Random(System.currentTimeMillis());
      double randNum = r.nextDouble();
      randNum = Math.abs(randNum);
      randNum *= 10000;
      targetWindow = "TS" + (int)randNum;
    }
    else
    {
      targetWindow = param;
    }
    param = getParameter("base_content_url");
    if (param != null)
    {
      baseContentUrl = param;
      if (baseContentUrl.equalsIgnoreCase("applet"))
      {
        baseContentUrl = getCodeBase().toString();
      }
    }

    param = getParameter("back_img_layout");
    if (param != null)
    {
      backImageLayout = param;
    }

    showThumbnailParam = getParameter("show_thumbnail");

    // Only "true", in any case, turns on skipping image loading in the canvas.
    param = getParameter("image_delay");
    if (param != null && param.equalsIgnoreCase("true"))
    {
      graphCanvas.setSkipImageLoading(true);
    }
    param = getParameter("home_button");

    if (param != null && param.equalsIgnoreCase("false"))
    {
      homeButtonEnabled = false;
    }
    // Once this parameter is present, any value other than "true" turns the button off.
    param = getParameter("stretch_button");
    if (param != null)
    {
      if (param.equalsIgnoreCase("true"))
      {
        stretchButtonEnabled = true;
      } else
      {
        stretchButtonEnabled = false;
      }
    }
    param = getParameter("thumbnail_button");
    if (param != null)
    {
      if (param.equalsIgnoreCase("true"))
      {
        thumbnailButtonEnabled = true;
      } else
      {
        thumbnailButtonEnabled = false;
      }
    }
    param = getParameter("layout_button");
    if (param != null)
    {
      if (param.equalsIgnoreCase("true"))
      {
        layoutButtonEnabled = true;
      } else
      {
        layoutButtonEnabled = false;
      }
    }
    param = getParameter("textsize_button");
    if (param != null)
    {
      if (param.equalsIgnoreCase("true"))
      {
        textSizeButtonEnabled = true;
      } else
      {
        textSizeButtonEnabled = false;
      }
    }
    param = getParameter("textmode_button");
    if (param != null)
    {
      if (param.equalsIgnoreCase("true"))
      {
        textModeButtonEnabled = true;
      } else
      {
        textModeButtonEnabled = false;
      }
    }
    param = getParameter("search_button");
    if (param != null && param.equalsIgnoreCase("false"))
    {
      searchButtonEnabled = false;
    }
    param = getParameter("help_button");
    if (param != null && param.equalsIgnoreCase("false"))
    {
      helpButtonEnabled = false;
    }
    param = getParameter("help_url");
    if (param != null && !param.equals(""))
    {
      helpUrl = param;
    }
    param = getParameter("display_panel");
    // These are static fields shared by every applet in the VM, so each one starts from 15/45.
    // "none" gives 15/0, "bottom" gives 45/0, and any other value keeps 15/45.
    panelHeight = 15;
    panelOffset = 45;

    if (param != null)
    {
      if (param.equalsIgnoreCase("none"))
      {
        // Marking the panel as hidden makes paintTree draw the transparent logo instead of the
        // panel.
        displayPanelShown = false;
        panelHeight = 15;
        panelOffset = 0;
      } else if (param.equalsIgnoreCase("bottom"))
      {
        panelHeight = 45;
        panelOffset = 0;
      }
    }
  } // end readParameters

  private final String[] readLicense(String licenseFile)
  {

    // Reads the first five non-empty lines; blank lines are skipped without being counted, and a
    // file that ends sooner gives null.
    String[] lines = new String[5];
    URL url;

    try
    {
      // The file name is appended to the code base text as it stands.
      url = new URL(codeBase+licenseFile);
    }catch(MalformedURLException ex)
    {
      return null;
    }

    try
    {
      URLConnection con = url.openConnection();
      // Caching is switched off and the modified-since time is zeroed so each load fetches the
      // file afresh.
      con.setUseCaches(false);
      con.setIfModifiedSince(0);
      con.connect();

      BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

      int i = 0;

      while(i < 5)
      {
        lines[i] = in.readLine();

        if(lines[i] == null)
          return null;
        if(lines[i].equals(""))
          continue;

        i++;
      }

      thumbnailAllowed = true;
      companyLogoAllowed = true;
      // Only a third line longer than 17 characters is checked: ending in "#" clears both flags,
      // "$" clears thumbnails only, and "%" clears the company logo only.
      String lic = lines[2];
      if(lic.length() > 17)
      {
        if(lic.endsWith("#"))
        {
          thumbnailAllowed = false;
          companyLogoAllowed = false;
          return lines;
        }

        if(lic.endsWith("$"))
        {
          thumbnailAllowed = false;
          return lines;
        }

        if(lic.endsWith("%"))
        {
          companyLogoAllowed = false;
          return lines;
        }
      }
    }catch(IOException ex)
    {
      return null;
    }

    return lines;
  }

// JAVA Methods ------------------------------------------------------------------------------------------
  /**
   * Overriding base class method
   */
  public final void start()
  {
    System.out.println("Starting...");

    // The first start creates and starts the repaint thread; later starts resume it only in
    // embedded mode, matching stop.
    if (repaintThread == null && treePanel != null)
    {
      repaintThread = new DelayedRepaintThread(treePanel.canvas);
      repaintThread.start();
    } else if (embeddedLayout && repaintThread != null && treePanel != null)
    {
      // The repaint thread is resumed only in embedded mode, matching the suspend in stop. In standalone
      // mode it keeps running.
      repaintThread.resume();
    }

    if (treePanel != null)
    {
      // Runs on each start, and destroy stops it again.
      treePanel.canvas.startLayout();
    }

    if (embeddedLayout)
    {
      // Embedded mode grows to full size, while standalone mode lets the BorderLayout place the
      // canvas.
      expandToFullSize();
    } else
    {
      validate();
    }

    if (!isVisible())
    {
      show();
    }
    // Focus is requested so focusGained can record the time.
    requestFocus();
  }

  /**
   * Overriding base class method
   */
  public final void stop()
  {
    // Standalone mode leaves the repaint thread running when the page stops the applet.
    if (embeddedLayout && repaintThread != null && treePanel != null)
    {
      repaintThread.suspend();
    }
  }

  /**
   * Overriding base class method
   */
  public final void destroy()
  {
    System.out.println("Quitting...");
    // Stops the canvas layout and then each helper thread that is still alive; all three checks
    // allow init to have skipped setup.
    if (treePanel != null)
    {
      treePanel.canvas.stopLayout();
    }

    if (preloadThread != null && preloadThread.isAlive())
    {
      preloadThread.stop();
    }

    if (repaintThread != null && repaintThread.isAlive())
    {
      repaintThread.stop();
    }
  }

  private final void expandToFullSize()
  {
    // The parent and the applet grow to the 1200 maximum that paint allows, while the stored size
    // and the panel drop to 1x1, so the next full clip differs and paint resizes the panel to it.
    super.getParent().resize(1200, 1200);
    this.resize(1200, 1200);
    appletHeight = 1;
    appletWidth = 1;
    treePanel.resize(1, 1);
  }

  /**
   * Returns the absolute link of the given node, or the base content URL if it has none.
   *
   */
  public final String resolveLink(DisplayNode node)
  {
    // Value 0 of the node holds its link; a missing link gives the base content URL.
    String url = ((ColorTreeNode) node).getValue(0);

    if (url == null)
      return baseContentUrl;

    // Links starting with "javascript", in any case, give null.
    if (url.toLowerCase().startsWith("javascript"))
    {
      return null;
    } else
    {
      try
      {
        // A link that parses as an absolute URL is returned unchanged; otherwise it is joined to
        // the base with a slash unless it already starts with one, so base "docs" and "a.html"
        // give "docs/a.html".
        URL temp = new URL(url);
      } catch (MalformedURLException e)
      {
        String sep = "";
        if (!url.startsWith("/"))
        {
          sep = "/";
        }
        url = baseContentUrl + sep + url;
      }
    }
    return url;
  }

  /**
   * Repaints the tree view.
   */
  public final void repaintView()
  {
    if (treePanel != null)
    {
      // Repaints the component that init added for the current mode.
      if (embeddedLayout)
      {
        treePanel.repaint();
      } else{
        treePanel.canvas.repaint();
      }
    }
  }

  public final void showMessage(String txt)
  {
    appletContext.showStatus(txt);
  }

// ViewListener Methods   -------------------------------------------------------------------------------------
  public final void onNodeSelected(Object node)
  {
    // Selecting a node opens its link through the canvas.
    treePanel.canvas.openLinkFor((TreeNode2)(ColorTreeNode)node);
  }

  public final boolean canSelect(Object node)
  {
    // Returns false for every node.
    return false;
  }

  public final void onNodeChanged(Object node)
  {
    return;
  }

  public final NodeAppearance getNodeView(Object obj, Graphics g)
  {
    // The node itself is returned as its own appearance once its text and images have been set up.
    ColorTreeNode node = (ColorTreeNode) obj;

    // without label flag 0, show the node name instead of the label
    if (!graphCanvas.getStyleFlag(0))
    {
      if ((node.getLabel() == null) || node.getLabel().equals(""))
      {
        node.setText(node.getCaption());
      }
      node.setTitle("");
    }

    // With thumbnails on, a missing image is looked up in the cache, and a width of -1 on an image
    // that is already set reports a load error on the status bar.
    if (graphCanvas.isThumbnailsEnabled())
    {
      NodeAppearance looks = node.getStyle();
      if (looks.getImage() == null)
      {
        loadThumbnail(node);
      } else if (looks.getImage().getWidth(this) == -1)
      {
        showStatus("Error loading images! Make sure they are accessible and at the right location");
      }
    }

    // Style flag 1 gets the same treatment for the selected icon, loaded through loadIcon.
    if (graphCanvas.getStyleFlag(1))
    {
      NodeAppearance looks = node.getStyle();
      if (looks.getIconSelected() == null)
      {
        loadIcon(node);
      } else if (looks.getIconSelected().getWidth(this) == -1)
      {
        showStatus("Error loading images! Make sure they are accessible and at the right location");
      }
    }

    return node;
  }

  public final Colorable getNodeShape(TreeNode node, Graphics g)
  {
    return node.getShape();
  }

// TreeRenderer Methods ------------------------------------------------------------------------------------
  /**
   * Paint the full tree. All the paintings go in here.
   */
  public final void paintTree(Graphics g)
  {
    if (paintBlocked)
    {
      return;
    }

    int x = 0;
    int y = 0;

    // The background, panel and logos are all drawn only after the background has been marked as
    // drawn.
    if (backgroundDrawn)
    {

      if (backgroundImage != null)
      {
        // Positions are computed from the canvas size; with an 800x600 canvas and a 200x100 image,
        // "c" gives x 300 and y 250.
        double w = graphCanvas.getWidth();
        double h = graphCanvas.getHeight();
        int imageWidth = backgroundImage.getWidth(this);
        int imageHeight = backgroundImage.getHeight(this);

        // layout the background picture
        if (backImageLayout != null && !backImageLayout.equals(""))
        {
          if (backImageLayout.equalsIgnoreCase("c"))
          {
            x = (int)(w - imageWidth) / 2;
            y = (int)(h - imageHeight) / 2;
          } else if (backImageLayout.equalsIgnoreCase("n"))    // north
          {
            x = (int)(w - imageWidth) / 2;

            // North placements sit at y 0 when the panel is not on top, and at panelOffset minus
            // 15 (30 for the default 45) when it is.
            if (panelOffset == 0)
            {
              y = 0;
            } else
            {
              y = panelOffset - 15;
            }
          } else if (backImageLayout.equalsIgnoreCase("w"))       // west
          {
            x = 0;
            y = (int)(h - imageHeight) / 2;
          } else if (backImageLayout.equalsIgnoreCase("e"))
          {
            x = (int)(w - imageWidth);
            y = (int)(h - imageHeight) / 2;
          } else if (backImageLayout.equalsIgnoreCase("s"))
          {
            x = (int)(w - imageWidth) / 2;

            // South placements: with panelHeight 15 the image's bottom lines up with h +
            // panelOffset + 15, so h 600, offset 45 and image height 100 give y 560; with a bottom
            // panel of 45 they use h + 15 instead.
            if (panelHeight == 15)
            {
              y = (int)(h + panelOffset + panelHeight - imageHeight);
            } else
            {
              y = (int)(h + 15 - imageHeight);
            }
          } else if (backImageLayout.equalsIgnoreCase("ne"))
          {
            x = (int)(w - imageWidth);

            if (panelOffset == 0)
            {
              y = 0;
            } else
            {
              y = panelOffset - 15;
            }
          } else if (backImageLayout.equalsIgnoreCase("nw"))
          {
            x = 0;

            if (panelOffset == 0)
            {
              y = 0;
            } else
            {
              y = panelOffset - 15;
            }
          } else if (backImageLayout.equalsIgnoreCase("se"))
          {
            x = (int)(w - imageWidth);

            if (panelHeight == 15)
            {
              y = (int)(h + panelOffset + panelHeight - imageHeight);
            } else
            {
              y = (int)(h + 15 - imageHeight);
            }
          } else if (backImageLayout.equalsIgnoreCase("sw"))
          {
            x = 0;

            if (panelHeight == 15)
            {
              y = (int)(h + panelOffset + panelHeight - imageHeight);
            } else
            {
              y = (int)(h + 15 - imageHeight);
            }
          }
        } else // resume normal value
        {

          // With no layout code, backgroundX of 1 or more is taken as pixels, a value between 0
          // and 1 as a fraction, and 0 or less leaves the image at 0,0; unknown layout codes also
          // leave it at 0,0.
          if (backgroundX >= 1)
          {
            x = (int)backgroundX;
            y = (int)backgroundY;
          } else if (backgroundX > 0)
          {
            x = (int)(backgroundX * w);
            y = (int)(backgroundY * h);
          }
        }

        // When backgroundX is 0, y follows the same panel rule as north placement, whatever
        // backgroundY holds.
        if ((backImageLayout == null || backImageLayout.equals("")) && backgroundX == 0)
        {
          if (panelOffset == 0)
          {
            y = 0;
          } else
          {
            y = panelOffset - 15;
          }
        }

        g.drawImage(backgroundImage, x, y, this);
      }
      if (displayPanelShown)
      {
        // The buttons are laid out first because the item positions read below come from that
        // layout.
        treePanel.canvas.layoutButtons();
        g.setColor(new Color(204, 204, 204));
        // Without a logo, both positions default to the canvas width, which is the right edge.
        logoX = helpButtonX = (int) graphCanvas.getWidth();

        if (logoImage != null)
        {
          logoWidth = logoImage.getWidth(this);
          logoHeight = logoImage.getHeight(this);
          logoX = (int) graphCanvas.getWidth() - logoWidth - 3;
          // Panel at the bottom: the bar starts 14 pixels below the canvas height and is 31 high;
          // the logo is drawn only when thumbnails are allowed and it clears the laid-out buttons.
          if (panelOffset == 0)
          {
            // fill the whole panel with a color
            if (thumbnailAllowed && logoX >= this.treePanel.canvas.layoutBottom)
            {
              logoY = (int) graphCanvas.getHeight() + panelHeight - logoHeight - 3;
              g.fill3DRect(0, (int) graphCanvas.getHeight() + 14, (int) graphCanvas.getWidth() - logoWidth - 6, 31, true);
              g.fill3DRect((int) graphCanvas.getWidth() - logoWidth - 6, (int) graphCanvas.getHeight() + 14, logoWidth + 6, 31, true);
              g.drawImage(logoImage, logoX, logoY, this);
              // The 21-pixel help icon sits 5 pixels left of the logo box, so an 800-wide canvas
              // with an 80-pixel logo gives logoX 717 and helpButtonX 688.
              helpButtonX = (int) graphCanvas.getWidth() - logoWidth - 6 - 21 - 5;
              helpButtonY = (int) graphCanvas.getHeight() + this.panelHeight - 5 - 21;
            } else
            {
              g.fill3DRect(0, (int) graphCanvas.getHeight() + 14, (int) graphCanvas.getWidth(), 31, true);
              helpButtonX = (int) graphCanvas.getWidth() - 5 - 21;
              helpButtonY = (int) graphCanvas.getHeight() + this.panelHeight - 5 - 21;
            }
            if (helpButtonEnabled)
              g.drawImage(helpImage, helpButtonX, helpButtonY, this);
          } else
          {
            // Panel on top: the same bar and logo rule, drawn at y 0 with the logo at y 3.
            if (thumbnailAllowed && logoX >= this.treePanel.canvas.layoutBottom)
            {
              logoY = 3;
              g.fill3DRect(0, 0, (int) graphCanvas.getWidth() - logoWidth - 6, 31, true);
              g.fill3DRect((int) graphCanvas.getWidth() - logoWidth - 6, 0, logoWidth + 6, 31, true);
              helpButtonX = (int) graphCanvas.getWidth() - logoWidth - 6 - 21 - 5;
              helpButtonY = 5;
              g.drawImage(logoImage, logoX, logoY, this);
            } else
            {
              g.fill3DRect(0, 0, (int) graphCanvas.getWidth(), 31, true);
              helpButtonX = (int) graphCanvas.getWidth() - 5 - 21;
              helpButtonY = 5;
            }
            if (helpButtonEnabled)
              g.drawImage(helpImage, helpButtonX, helpButtonY, this);
          }
        }

        // Draws the buttons from index itemX.length - 6 down to 0; the higher indices and the
        // toggled buttons are drawn after the loop.
        for (int i = this.treePanel.canvas.itemX.length - 6; i >= 0; i--)
        {
          g.drawImage(buttonImages[i], this.treePanel.canvas.itemX[i], this.treePanel.canvas.itemY[i], this);
        }

        // draw prev and next button
        Image prevImage;
        Image nextImage;

        // Each of the prev and next buttons shows its ghost image when the view cannot move that
        // way.
        if (!(graphView.canGoBack()))
          prevImage = prevGhostImage;
        else
          prevImage = buttonImages[13];

        if (!(graphView.canGoForward()))
          nextImage = nextGhostImage;
        else
          nextImage = buttonImages[14];

        g.drawImage(prevImage, this.treePanel.canvas.itemX[13], this.treePanel.canvas.itemY[13], this);
        g.drawImage(nextImage, this.treePanel.canvas.itemX[14], this.treePanel.canvas.itemY[14], this);

        g.drawImage(buttonImages[12], this.treePanel.canvas.itemX[12], this.treePanel.canvas.itemY[12], this);
        // The layout, thumbnail and label-mode buttons are drawn after the loop using their
        // current indices, so they land on top.
        g.drawImage(buttonImages[this.layoutButtonIndex], this.treePanel.canvas.itemX[this.layoutButtonIndex], this.treePanel.canvas.itemY[this.layoutButtonIndex], this);
        g.drawImage(buttonImages[this.thumbnailOnIndex], this.treePanel.canvas.itemX[this.thumbnailOnIndex], this.treePanel.canvas.itemY[this.thumbnailOnIndex], this);
        g.drawImage(buttonImages[this.shortLabelIndex], this.treePanel.canvas.itemX[this.shortLabelIndex], this.treePanel.canvas.itemY[this.shortLabelIndex], this);

        int stopWidth;

        // The status text uses the search field's font and is skipped entirely, not cut short,
        // unless its width plus layoutBottom fits before the help icon, or before the logo when
        // help is off.
        if (this.statusText != null)
        {
          g.setColor(Color.black);
          java.awt.Font oldFont = g.getFont();
          java.awt.Font textFont = searchField.getFont();
          FontMetrics fm = g.getFontMetrics(textFont);

          statusWidth = fm.stringWidth(statusText);
          if (helpButtonEnabled)
            stopWidth = helpButtonX;
          else
            stopWidth = this.logoX;

          if (statusWidth + this.treePanel.canvas.layoutBottom < stopWidth)
          {
            g.setFont(textFont);
            g.drawString(statusText, this.statusX, this.statusY);
            g.setFont(oldFont);
          }
        }
      }
      else  // see if should draw the transparent graphics
      {
        // With the panel hidden, the transparent logo goes in the bottom-right corner, and only
        // when thumbnails are allowed.
        if(thumbnailAllowed)
        {
          if(transLogoImage != null)
          {
            logoWidth = transLogoImage.getWidth(this);
            logoHeight = transLogoImage.getHeight(this);
            logoX = (int)graphCanvas.getWidth() - logoWidth - 3;
            logoY = (int)graphCanvas.getHeight() + panelHeight - logoHeight - 3;
            g.drawImage(transLogoImage, logoX, logoY, this);
          }
        }

      }

      // The company logo is centered horizontally, so an 800-wide canvas and a 100-wide image give
      // x 350; its y follows the panel mode.
      if(companyLogoAllowed)
      {
        if(companyImage != null)
        {
          companyWidth = companyImage.getWidth(this);
          companyHeight = companyImage.getHeight(this);
          companyX = (int)((graphCanvas.getWidth() - companyWidth) / 2);

          if(panelOffset == 0)
          {
            if(panelHeight == 15)  //  not displaying panel
              companyY = (int)graphCanvas.getHeight() + panelHeight - 3 - companyHeight;
            else
              companyY = (int)graphCanvas.getHeight();
          } else
          {
            companyY = (int)graphCanvas.getHeight() + panelOffset + panelHeight - 3 - companyHeight;
          }

          // Vendors other than the one tested draw the image in XOR mode against white and then
          // switch back to paint mode.
          if(!System.getProperty("java.vendor").startsWith("Sun"))
          {
            g.setXORMode(java.awt.Color.white);
          }
          g.drawImage(companyImage, companyX, companyY, this);
          if(!System.getProperty("java.vendor").startsWith("Sun"))
          {
            g.setPaintMode();                                      // set back to paint mode
          }
        }
      }
    }                // end if (backgroundDrawn)
  }

  public final boolean matchesNode(DisplayNode node)
  {
    String testName = null;
    // Label mode 0 searches the caption and any other mode the label; a null name never matches.
    if (graphCanvas.getLabelMode() == 0)
    {
      testName = ((ColorTreeNode) node).getCaption();
    } else
    {
      testName = ((ColorTreeNode) node).getLabel();
    }

    if (testName != null)
    {
      if (!searchText.equals("") &&
          testName.toLowerCase().indexOf(searchText) != -1) {
        return true;
      }

      if (matchesSearchTerms(testName.toLowerCase()))
      {
        return true;
      }
    }

    return false;
  }

  private final void loadThumbnail(ColorTreeNode node)
  {
    // Thumbnails and icons both use the node's value 1 as the file name and differ only in the
    // cache key prefix; a cache miss leaves the image null, so getNodeView tries again on its next
    // call.
    NodeAppearance looks = node.getStyle();                            // Image for thumbnail
    String imageFile = node.getValue(1);
    Image img = null;

    if (imageFile == null)
      return;

    if ((img = (Image) imageCache.get("thumbnails\\" + imageFile)) != null)
      looks.setImage(img);
  }

  private final void loadIcon(ColorTreeNode node)
  {
    NodeAppearance looks = node.getStyle();
    String imageFile = node.getValue(1);
    Image img = null;

    if (imageFile == null)
      return;

    if ((img = (Image) imageCache.get("icons\\" + imageFile)) != null)
      looks.setIcon(img);
  }


// FocusListener Methods ----------------------------------------------------------------------------------------
  public final void focusLost(FocusEvent focusevent)
  {
    // Records when focus was lost so focusGained can measure the gap.
    focusLostTime = System.currentTimeMillis();
    hasFocus = false;
  }

  public final void focusGained(FocusEvent focusevent)
  {
    // Focus lost at 1000 ms and regained at 1100 ms (a gap of 100) keeps the old gained time,
    // while regained at 1200 ms updates it; hasFocus is set either way.
    hasFocus = true;
    long currentTime = System.currentTimeMillis();
    long delta = currentTime - focusLostTime;
    if (delta > 150)    // ignore focus coming back within 150 ms of losing it
    {
      focusGainedTime = currentTime;
    }
  }
}                           // end class STApplet

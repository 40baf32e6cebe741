/*
 * Base display fields per node; ExtendedNodeAttributes adds the optional rest.
 */
import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

class NodeAttributes
  {
  float scale;

  Color background=null;

  String title=null,caption=null,tooltip=null;
  Image icon=null;

  int childCount=0;
  Vector values=null;

  }

/*
 * Adds optional text, image, color and user-data fields to the base node attributes.
 */
import java.awt.Color;
import java.awt.Image;

class ExtendedNodeAttributes extends NodeAttributes
  {
  String subtitle,summary;
  String link,code,note;

  Image largeIcon=null;
  Image hoverIcon;
  Image overlay=null;

  Color outline,highlight;
  Object userData=null;

  }

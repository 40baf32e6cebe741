import java.awt.Point;

/** Holds two points together with a width and a height */
class DragSnapshot {
  /**
   * The points are stored as given, not copied.
   */
  Point startPoint, endPoint;
  int width, height;

  DragSnapshot(Point startPoint, Point endPoint,
               int width, int height) {
    this.startPoint = startPoint;
    this.endPoint = endPoint;
    this.width = width;
    this.height = height;
  }
}

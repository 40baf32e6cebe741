/**
 * Single-method callback for objects that can be asked to refresh.
 */
interface Refreshable
  {
  void refresh();
  }

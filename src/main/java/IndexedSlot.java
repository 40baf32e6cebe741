/**
 * Owner reference with an index that starts at -1 and a zero count.
 */
class IndexedSlot
  {
  Object owner;
  int index,count=0;

  IndexedSlot() {  index=-1; owner=null; }
  }

/**
 * Pairs a queued object with the float priority it is ordered by.
 */
class HeapEntry
  {
  Object value;
  float priority;

  HeapEntry(Object obj,float priority)
    {
    this.priority=priority;
    value=obj;
    }
  }

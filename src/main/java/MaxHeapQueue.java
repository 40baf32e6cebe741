import java.util.NoSuchElementException;

/**
 * Max-heap of HeapEntry ordered by priority, held in an array that starts at 8 slots and doubles
 * when full.
 */
class MaxHeapQueue
  {
  private HeapEntry[] heap;
  private int size=0;

  final Object removeTop()
    {
     if (size==0)
      throw new NoSuchElementException("Attempt to remove from empty queue");
    Object obj=heap[0].value;
    // Decrementing first makes heap[size] the last entry and keeps it out of the children sinkHole
    // compares.
    size--;
    siftUp(sinkHole(0),heap[size]); // last entry fills the hole left at the bottom and bubbles up
    heap[size]=null; // doing this just for efficiency in gc
    return obj;
    }

  private final int sinkHole(int i)
    {
    // has no children if...
    int ileft=i+i+1;
    if (ileft>=size) return i;
    // we have a left child so get the index of larger value
    int iright=ileft+1;
    // When iright equals size only the left child exists. On equal priorities the right child is
    // taken.
    int lowermost=(iright==size)?
      ileft:(heap[ileft].priority>heap[iright].priority)?ileft:iright;
    heap[i]=heap[lowermost]; // move the larger value into sunken hole
    return sinkHole(lowermost);
    }

  final boolean isEmpty()
    {
    return (size==0);
    }

  // capacity doubles when the heap is full
  final void insert(Object obj,float priority)
    {
    if (size==heap.length)
      {
      HeapEntry[] heap2=new HeapEntry[size+size];
      for (int i=0;i<size;i++) heap2[i]=heap[i];
      heap=heap2;
      }
    siftUp(size,new HeapEntry(obj,priority));
    size++;
    }

  private final void siftUp(int i,HeapEntry data)
    {
    if (i==0)
      {
      // we are at top
      heap[i]=data; // sinkHole emptied this hole; siftUp fills it
      } else {
      // look at parent and possibly change places
      int iparent=(i-1)/2; // inverse of 2x+1
      // Strict comparison, so an entry never moves above a parent of equal priority.
      if (data.priority>heap[iparent].priority) // new value beats parent: move parent down
        {
        heap[i]=heap[iparent];
        siftUp(iparent,data);
        } else {
        heap[i]=data;
        }
      }
    }

  MaxHeapQueue() { heap=new HeapEntry[8]; }

  }

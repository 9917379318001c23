package unnamed;

public class IntHashMap
{

  /** The hash table data. */
  private Entry[] table;


  /** The total number of entries in the hash table. */
  private int     count;

  /**
   * The table is rehashed when the entry count reaches this threshold,
   * three quarters of the capacity.
   */
  private int     threshold;


  public IntHashMap( int initialCapacity )
  {
    // Capacity is clamped to at least 1, so the modulo never divides by zero. Capacity 16 gives
    // threshold 12, and capacity 1 gives 0, so the first put rehashes.
    initialCapacity = Math.max( 1, initialCapacity );
    table = new Entry[initialCapacity];

    threshold = initialCapacity * 3 >> 2;
  }


  private void rehash(  )
  {
    int oldCapacity = table.length;
    Entry[] oldMap = table;

    // Capacity grows as 2n + 1, for example 16 to 33. Entries are prepended, so each chain's order
    // reverses.
    int newCapacity = oldCapacity * 2 + 1;
    Entry[] newMap = new Entry[newCapacity];

    threshold = newCapacity * 3 >> 2;
    table = newMap;

    for ( int i = oldCapacity; i-- > 0; )
    {
      for ( Entry old = oldMap[i]; old != null; )
      {
        Entry e = old;
        old = old.next;

        int index = ( e.key & 0x7FFFFFFF ) % newCapacity;
        e.next = newMap[index];
        newMap[index] = e;
      }
    }
  }


  public Object put( int key, Object value )
  {

    // Makes sure the key is not already in the IntHashMap.
    Entry[] tab = table;
    // The sign bit is masked so that negative keys still give a non-negative index.
    int index = ( key & 0x7FFFFFFF ) % tab.length;

    for ( Entry e = tab[index]; e != null; e = e.next )
    {
      if ( e.key == key )
      {
        Object old = e.value;
        e.value = value;
        return old;
      }
    }

    if ( count >= threshold )
    {
      rehash(  );
      // Retried because index was computed against the old table.
      return put( key, value );
    }

    Entry e = new Entry(  );
    e.key = key;
    e.value = value;
    e.next = tab[index];
    tab[index] = e;
    ++count;

    return null;
  }


  public Object get( int key )
  {
    Entry tab[] = table;
    int index = ( key & 0x7FFFFFFF ) % tab.length;

    for ( Entry e = tab[index]; e != null; e = e.next )
    {
      if ( e.key == key )
      {
        return e.value;
      }
    }

    // Returns null both for a missing key and for a stored null value.
    return null;
  }

}

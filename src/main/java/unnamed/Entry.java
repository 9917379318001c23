/*
 * Bucket chain node for IntHashMap; put pushes new entries onto the front through next.
 */
package unnamed;

class Entry
{
    int key;
    Object value;
    Entry next;
}

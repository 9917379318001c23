/*
 * Plain data holder: an id, a type, a short x and y, and a time.
 */
package unnamed;

class Record
{
	byte id;
	
	byte type;

	short x;

	short y;

	int time;
}

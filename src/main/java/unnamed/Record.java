package unnamed;

/**
 * Plain data holder with no checks or accessors.
 */
class Record
{
	byte kind;
	
	byte flags;

	short shortA;

	short shortB;

	int value;
}

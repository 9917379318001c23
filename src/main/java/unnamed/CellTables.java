/*
 * Shared lookup tables exposed as interface constants. Two of them are read from
 * GameMain.screenWidth when the interface is initialised, and one is derived from
 * GameConstants.baseValue. The rest are literal number tables. Every field is implicitly public,
 * static and final, but array contents can still be written.
 */
package unnamed;

public interface CellTables {

    /**
     * The inner arrays have different lengths, from a single -1 up to four values.
     */
    int[][] pairs = {{32781, 48128}, {-1}, {35846, 34827}, {32780, 35847, 48128}, {39943, 47104, 40969, 34826}, {34827, 35846, 34826}, {49152, 40988}};
    /**
     * Integer division first, then the byte cast. For example, a baseValue of 100 gives 100 - 10 =
     * 90. Results above 127 wrap when cast.
     */
    byte shift = (byte)(GameConstants.baseValue - GameConstants.baseValue / 10);
    /**
     * Holds whatever screenWidth was when CellTables was first initialised. Later changes to
     * screenWidth are not seen here.
     */
    int barWidth = GameMain.screenWidth;
    int lifeIconX = GameMain.screenWidth;
    int[] offsets = {29, 24, 20, 18, 15, 12};
    /**
     * widths, heights and counts each hold 14 entries, so one index can be used across all three.
     */
    short[] widths = {488, 113, 113, 825, 825, 113, 113, 825, 825, 120, 120, 815, 815, 489};
    short[] heights = {688, 688, 487, 487, 326, 326, 123, 123, 274, 274, 414, 414, 688, 688};
    short[] counts = {8, 4, 2, 4, 8, 4, 2, 1, 8, 1, 2, 1, 8, 8};
    int[] rates = {0, 35, 30};
    /**
     * Every row has seven bytes. The first column never decreases down the table and runs from 1
     * to 7.
     */
    byte[][] rows = {
            {1, 0, 0, 89, 1, 1, 0},
            {1, 1, 0, 97, 1, 0, 0},
            {2, 1, 0, 98, 1, 0, 0},
            {2, 1, 0, 99, 1, 2, 0},
            {2, 1, 0, 100, 1, 1, 0},
            {2, 1, 2, 101, 1, 1, 0},
            {3, 0, 0, 90, 1, 3, 0},
            {3, 1, 0, 102, 1, 2, 0},
            {3, 1, 0, 103, 1, 0, 0},
            {3, 1, 4, 104, 1, 1, 0},
            {3, 1, 2, 105, 1, 0, 0},
            {4, 0, 0, 91, 1, 4, 0},
            {4, 1, 0, 106, 1, 2, 0},
            {4, 1, 0, 107, 1, 0, 0},
            {4, 1, 2, 108, 1, 2, 0},
            {5, 0, 0, 92, 1, 5, 0},
            {5, 1, 0, 109, 1, 1, 0},
            {5, 1, 3, 110, 1, 2, 0},
            {5, 1, 2, 111, 1, 0, 0},
            {5, 0, 2, 93, 1, 0, 0},
            {6, 1, 0, 114, 1, 1, 0},
            {6, 0, 2, 94, 1, 6, 0},
            {7, 0, 0, 95, 1, 7, 0},
            {7, 1, 0, 115, 1, 3, 1},
            {7, 1, 0, 116, 1, 0, 0},
            {7, 1, 0, 117, 1, 1, 0},
            {7, 1, 3, 118, 1, 1, 0},
            {7, 1, 4, 119, 1, 1, 0},
            {7, 0, 1, 96, 1, 0, 0},
            {7, 1, 1, 120, 1, 1, 0},
            {7, 1, 1, 121, 1, 0, 0},
            {7, 1, 1, 122, 1, 2, 0}

    };
    /**
     * Rows of four ints whose third value is the screen width, taken at initialisation time.
     */
    int[][] spans = {
        new int[] {0, 0, GameMain.screenWidth, 320},
        new int[] {0, 0, GameMain.screenWidth, 320}
    };
    int[][] steps = {
        new int[] {44, 0, 43, 45},
        new int[] {0, 0, 43, 44},
        new int[] {0, 45, 51, 50},
        new int[] {51, 46, 51, 50}
    };
    int[][] coords = {{426, 144, 43, 45}, {426, 251, 43, 45}};
    int[][] spansAlt = {
        new int[] {0, 18, GameMain.screenWidth, 27},
        new int[] {0, 124, GameMain.screenWidth, 27}
    };
    int[] bounds = {19, 144, 404, 148};
}

package unnamed;

/**
 * Shared numeric constants; baseValue feeds CellTables.shift.
 */
public class GameConstants {
    public static final int baseValue = 100;
}

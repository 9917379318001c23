package unnamed;

/**
 * Part of SaveState; no member of it is read.
 */
class SaveRecord {
}

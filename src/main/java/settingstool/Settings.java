package settingstool;

/**
 * The general settings kept in data/Settings.ini; each name is the key written to the file.
 */
public enum Settings {
	/**
	 * Renaming a constant changes its key in the file, so old lines stop matching.
	 */
	nightmode, timeout
}

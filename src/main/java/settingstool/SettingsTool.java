/*
 * Keeps application settings in a plain key = value text file, Settings.ini, under a data folder
 * beside the working directory, and optionally in a second caller-chosen file with string keys.
 * The constructor fills built-in defaults, then writes the file from a template only when it is
 * absent. Reads scan for the first non-comment line whose key matches and fall back to the
 * matching default map when the key or file is missing or unreadable. Writes copy the file line by
 * line into a temporary file, swapping matched lines for new values, then put that copy in place
 * of the original.
 */
package settingstool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import tool.LoggingTool;

public class SettingsTool {

	/**
	 * Only printed by the constructor's log line; it plays no part in reading or writing the
	 * files.
	 */
	public static final String version = "1.0";

	/**
	 * Set by prepareFile during construction to data/Settings.ini; every read and write of the
	 * general settings goes through it.
	 */
	private File settingsFile;
	/**
	 * Stays null until addSpecificSettingsFile is called, so the specific getter and setter need
	 * that call first.
	 */
	private File specSettingsFile = null;

	/**
	 * Fallbacks returned by getValue and the values written into a fresh default file; filled by
	 * setDefaultValues before the file is prepared.
	 */
	private HashMap<Settings, String> defaultValues = new HashMap<Settings, String>();
	/**
	 * Starts empty, so getSpecificValue returns null for any key until setSpecDefaultValues
	 * supplies a map.
	 */
	private HashMap<String, String> specDefaultValues = new HashMap<String, String>();

	public SettingsTool() {
		LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
				"Using SettingsTool-Version: " + SettingsTool.version);
		// Defaults must be in place before prepareFile, because writing a new file reads them from
		// defaultValues.
		setDefaultValues();
		prepareFile();
	}

	private void prepareFile() {
		LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(), "Preparing the Settings File...");
		String path = Paths.get("").toAbsolutePath().toString();
		// Cuts the working directory at its last separator followed by app, so the data folder
		// sits beside it: for /home/u/proj/app/bin the base becomes /home/u/proj and the file
		// /home/u/proj/data/Settings.ini. Without a match the working directory itself is used.
		int index = path.lastIndexOf(File.separator + "app");

		if (index >= 0) {
			path = path.substring(0, index);
		}

		path = path.concat(File.separator + "data" + File.separator);
		File f = new File(path);
		// mkdir makes only this last folder and its result is ignored; if it fails, creating the
		// file below throws and lands in the catch.
		f.mkdir();

		settingsFile = new File(path + "Settings.ini");
		try {
			// An existing file is kept as is: throwing here jumps to the catch, so the template
			// isn't written over the stored values.
			if (settingsFile.exists())
				throw new IOException();
			else
				settingsFile.createNewFile();
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(), "Writing Settings File...");
			writeDefaultFile();
		} catch (IOException e) {
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
					"Settings File already exists. No further Actions needed.");
		}
	}

	private void setDefaultValues() {

		defaultValues.put(Settings.nightmode, "1");
		defaultValues.put(Settings.timeout, "5000");

	}

	/**
	 * Keeps the given map itself as the fallback for getSpecificValue, replacing any earlier one.
	 */
	public void setSpecDefaultValues(HashMap<String, String> values) {

		this.specDefaultValues = values;

	}

	/**
	 * Overwrites settingsFile with a commented template holding one line per default key, in the
	 * key = value form that getValue and setValues parse; the key text is the Settings constant's
	 * toString.
	 */
	private void writeDefaultFile() {

		try (BufferedWriter out = new BufferedWriter(new FileWriter(settingsFile))) {
			out.write("# ADVICE: ONLY EDIT THIS FILE FOLLOWING CERTIFIED OR PEER REVIEWED INSTRUCTIONS");
			out.newLine();
			out.write("# General Settings:");
			out.newLine();
			out.newLine();
			out.write("# nightmode: [0,1]; Should the Application use the Dark Design or not?");
			out.newLine();
			out.write(Settings.nightmode + " = " + defaultValues.get(Settings.nightmode));
			out.newLine();
			out.newLine();
			out.write(
					"# timeout:"
							+ " [Integer > 0]; The default value of timeout in ms. After this amount of time the Application will cancel trying to connect to the Server in multiple Tasks.");
			out.newLine();
			out.write(Settings.timeout + " = " + defaultValues.get(Settings.timeout));
			out.newLine();
			out.newLine();
			out.write("# Updater Settings:");
			out.newLine();
			out.newLine();
			out.write("# Launcher Settings:");
			out.newLine();
			out.close();
		} catch (IOException e) {
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
					"Error while writing the Settings File! See Error Log for further Information!");
			LoggingTool.logError(this.getClass(), LoggingTool.getLineNumber(),
					"Error while writing the Settings File! See below for further Information.");
			e.printStackTrace();
		}
		// Logged whether or not writing failed, since it follows the try.
		LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(), "Finished writing the Settings File");
	}

	/**
	 * Returns the trimmed text after the first = on the matching line, so timeout = 5000 gives
	 * 5000; the default is returned when no line matches, the file is missing or reading fails,
	 * which is null for a key without a default.
	 */
	@SuppressWarnings("null")
	public String getValue(Settings setting) {
		String res;
		try (BufferedReader in = new BufferedReader(new FileReader(settingsFile))) {

			String line = in.readLine();
			while (line != null) {
				// The text before the first "=", trimmed, must be the key's name. The first
				// non-comment match wins, so with duplicate keys the earliest line is used.
				if (!line.isEmpty() && !line.startsWith("#") && line.split("=", 2)[0].trim().equals(setting.toString())) {
					// The value is everything after the first =, so a value may itself contain =:
					// a = b = c yields b = c.
					res = line.substring(line.indexOf("=") + 1);
					res = res.trim();
					LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
							"Setting for " + setting.toString() + " is: " + res);
					in.close();
					return res;
				} // End of If
				else {
					line = in.readLine();
				}
			} // End of While

			in.close();

			// End of file with no matching line: the built-in default stands in for the value.
			return defaultValues.get(setting);
		} catch (

		FileNotFoundException e) {
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
					"Couldn't find the Settings File. Reverting back to the default value for " + setting.toString());
			LoggingTool.logError(this.getClass(), LoggingTool.getLineNumber(),
					"Couldn't find the Settings File. Reverting back to the default value for " + setting.toString());
			e.printStackTrace();
			return defaultValues.get(setting);
		} // End of FileNotFoundException e
		catch (IOException e) {
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
					"Error while reading the Settings File. Reverting back to the default value for "
							+ setting.toString());
			LoggingTool.logError(this.getClass(), LoggingTool.getLineNumber(),
					"Error while reading the Settings File. Reverting back to the default value for "
							+ setting.toString());
			e.printStackTrace();
			return defaultValues.get(setting);
		} // End of IOException e
	}

	/**
	 * Rewrites the whole file through tmp.ini in the same folder: comments, blank lines and
	 * unmatched lines are copied unchanged, matched lines become key = value, and every line gets
	 * a newline.
	 */
	public void setValues(HashMap<Settings, String> settingsMap) {

		LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
				"Trying to set the Values for" + settingsMap.keySet().toString());
		// The temporary name comes from replacing Settings.ini in the absolute path with tmp.ini.
		File f = new File(settingsFile.getAbsolutePath().replace("Settings.ini", "tmp.ini"));
		try (BufferedReader in = new BufferedReader(new FileReader(settingsFile));
				BufferedWriter out = new BufferedWriter(new FileWriter(f))) {

			String line = in.readLine();
			while (line != null) {
				// Don't care about Comments and NullStrings
				if (line.isEmpty() || line.startsWith("#")) {
					out.write(line);
				}

				else {
					boolean replaced = false;
					for (Settings settings : settingsMap.keySet()) {
						// Matches a line whose text before the first "=", trimmed, is the key, as
						// getValue does. Keys in the map that have no line in the file are not added.
						if (line.split("=", 2)[0].trim().equals(settings.toString())) {
							LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
									"Found matching parameter for " + settings.toString() + ". Writing new Value "
											+ settingsMap.get(settings) + "...");
							// The rewritten line always has one space on each side of =, whatever
							// spacing the old line had.
							out.write(settings.toString() + " = " + settingsMap.get(settings));
							replaced = true;
							// Stops at the first map key that matches; replaced keeps the old line
							// from also being written.
							break;
						}
					}
					if (!replaced) {
						out.write(line);
					}
				}
				out.newLine();
				line = in.readLine();
			} // End of While

			// Both streams are closed before the move so the copy is complete and the original is
			// no longer open.
			in.close();
			out.close();
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
					"New Value written, overwriting File...");
			// The original is deleted first because Files.move without options fails when the
			// target already exists.
			Files.deleteIfExists(settingsFile.toPath());
			Files.move(f.toPath(), settingsFile.toPath());

		} // End of Try
		catch (FileNotFoundException e) {
			// With the settings file present, the temporary file couldn't be written: the settings
			// file is left as it is.
			if (settingsFile.exists()) {
				LoggingTool.logError(this.getClass(), LoggingTool.getLineNumber(),
						"Couldn't write the temporary File. Aborted operating the Settings File.");
				e.printStackTrace();
				return;
			}
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
					"Settings File wasn't found. Creating default File!");
			LoggingTool.logError(this.getClass(), LoggingTool.getLineNumber(),
					"Settings File wasn't found. Creating default File!");
			// Recreates the default file and retries with the same map only once it exists, so a
			// data folder that can't be written ends here instead of recursing.
			writeDefaultFile();
			if (settingsFile.exists()) {
				LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
						"Retrying to set the Values for " + settingsMap.toString());
				setValues(settingsMap);
			}
		} // End of FileNotFoundException e
		catch (IOException e) {
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
					"Error while operating the Settings File. Aborted operating the File. Check for possible Errors in the Spelling and see the ErrorLog.");
			LoggingTool.logError(this.getClass(), LoggingTool.getLineNumber(),
					"Error while operating the Settings File. Aborted operating the File. Check for possible Errors in the Spelling.");
			e.printStackTrace();
		} // End of IOException e
		// Logged after every outcome, including the aborted ones, because it sits after the
		// catches.
		LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
				"Changed the Settings File to accomodate the Changes.");

	}

	/**
	 * Must be called before setSpecificValues or getSpecificValue, which read this file directly.
	 */
	public void addSpecificSettingsFile(File file) {
		this.specSettingsFile = file;
	}

	/**
	 * Works like setValues with string keys, but a missing file is only logged: there is no
	 * template for it, so nothing is recreated or retried.
	 */
	public void setSpecificValues(HashMap<String, String> settingsMap) {
		LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
				"Trying to set Specific settings: '" + settingsMap.keySet().toString() + "' to their new Values!");
		// The temporary file sits next to the specific file, whatever its name.
		File f = new File(specSettingsFile.getAbsolutePath() + ".tmp");
		try (BufferedReader in = new BufferedReader(new FileReader(specSettingsFile));
				BufferedWriter out = new BufferedWriter(new FileWriter(f))) {

			String line = in.readLine();
			while (line != null) {
				// Don't care about Comments and NullStrings
				if (line.isEmpty() || line.startsWith("#")) {
					out.write(line);
				}

				else {
					boolean replaced = false;
					for (String settings : settingsMap.keySet()) {
						// Same match rule as setValues: the text before the first =, trimmed,
						// compared with the key.
						if (line.split("=", 2)[0].trim().equals(settings)) {
							LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
									"Found matching parameter for " + settings + ". Writing new Value "
											+ settingsMap.get(settings) + "...");
							out.write(settings + " = " + settingsMap.get(settings));
							replaced = true;
							break;
						}
					}
					if (!replaced) {
						out.write(line);
					}
				}
				out.newLine();
				line = in.readLine();
			} // End of While

			in.close();
			out.close();
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
					"New Values written, overwriting File...");
			// Delete then move, for the same reason as in setValues.
			Files.deleteIfExists(specSettingsFile.toPath());
			Files.move(f.toPath(), specSettingsFile.toPath());

		} // End of Try
		catch (FileNotFoundException e) {
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(), "Specific Settings File wasn't found!");
			LoggingTool.logError(this.getClass(), LoggingTool.getLineNumber(),
					"Specific Settings File wasn't found!");
		} // End of FileNotFoundException e
		catch (IOException e) {
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
					"Error while operating the Settings File. Aborted operating the File. Check for possible Errors in the Spelling and see the ErrorLog.");
			LoggingTool.logError(this.getClass(), LoggingTool.getLineNumber(),
					"Error while operating the Settings File. Aborted operating the File. Check for possible Errors in the Spelling.");
			e.printStackTrace();
		} // End of IOException e
		LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
				"Changed the specific Settings File to accomodate the Changes.");

	}

	/**
	 * Reads the specific file the same way getValue reads the general one, returning the trimmed
	 * text after the first =.
	 */
	@SuppressWarnings("null")
	public String getSpecificValue(String setting) {
		String res;
		try (BufferedReader in = new BufferedReader(new FileReader(this.specSettingsFile))) {

			String line = in.readLine();
			while (line != null) {
				// Same key rule as getValue; the fallback is the map given to
				// setSpecDefaultValues, null for unknown keys.
				if (!line.isEmpty() && !line.startsWith("#") && line.split("=", 2)[0].trim().equals(setting)) {
					res = line.substring(line.indexOf("=") + 1);
					res = res.trim();
					LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
							"Setting for " + setting + " is: " + res);
					in.close();
					return res;
				} // End of If
				else {
					line = in.readLine();
				}
			} // End of While

			in.close();

			return specDefaultValues.get(setting);
		} catch (

		FileNotFoundException e) {
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
					"Couldn't find the Settings File. Reverting back to the default value for " + setting);
			LoggingTool.logError(this.getClass(), LoggingTool.getLineNumber(),
					"Couldn't find the Settings File. Reverting back to the default value for " + setting);
			e.printStackTrace();
			return specDefaultValues.get(setting);
		} // End of FileNotFoundException e
		catch (IOException e) {
			LoggingTool.log(this.getClass(), LoggingTool.getLineNumber(),
					"Error while reading the Settings File. Reverting back to the default value for "
							+ setting);
			LoggingTool.logError(this.getClass(), LoggingTool.getLineNumber(),
					"Error while reading the Settings File. Reverting back to the default value for "
							+ setting);
			e.printStackTrace();
			return specDefaultValues.get(setting);
		} // End of IOException e
	}
}

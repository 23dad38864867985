/*
 * Reads two general settings, replaces timeout with the first argument and reads it back, then
 * registers data/example.ini as a specific settings file and works with it. The calls run in this
 * order: getValue and setValues on the general settings, then addSpecificSettingsFile,
 * setSpecDefaultValues, setSpecificValues and getSpecificValue on the specific file.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import settingstool.Settings;
import settingstool.SettingsTool;

/**
 * Uses SettingsTool as a calling program does: run from the repo root after the build with
 * java -cp target/classes example/SettingsExample.java TIMEOUT VOLUME
 */
public class SettingsExample {

	public static void main(String[] args) throws IOException {
		// Both arguments are indexed later, so the program stops here if either is missing.
		if (args.length < 2) {
			System.out.println("Usage: java -cp target/classes example/SettingsExample.java TIMEOUT VOLUME");
			return;
		}
		SettingsTool tool = new SettingsTool();
		System.out.println("nightmode = " + tool.getValue(Settings.nightmode));
		System.out.println("timeout = " + tool.getValue(Settings.timeout));
		HashMap<Settings, String> values = new HashMap<Settings, String>();
		values.put(Settings.timeout, args[0]);
		tool.setValues(values);
		System.out.println("timeout = " + tool.getValue(Settings.timeout));

		File file = new File("data" + File.separator + "example.ini");
		if (!file.exists())
			Files.write(file.toPath(), List.of("volume = 5"));
		tool.addSpecificSettingsFile(file);
		HashMap<String, String> defaults = new HashMap<String, String>();
		defaults.put("language", "en");
		tool.setSpecDefaultValues(defaults);
		HashMap<String, String> specValues = new HashMap<String, String>();
		specValues.put("volume", args[1]);
		tool.setSpecificValues(specValues);
		System.out.println("volume = " + tool.getSpecificValue("volume"));
		System.out.println("language = " + tool.getSpecificValue("language"));
	}
}

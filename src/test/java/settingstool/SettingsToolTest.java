/*
 * Runs SettingsTool against real files in target/data. The tests cover writing the default file on
 * first use and keeping an existing one, reading trimmed values with fallback to defaults,
 * rewriting matching lines, recreating a deleted file, failing writes, and reading and rewriting
 * specific files.
 */
package settingstool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SettingsToolTest {

	// The tests run in target/app, so SettingsTool keeps its files beside it, in target/data.
	private static final Path data = Paths.get("").toAbsolutePath().getParent().resolve("data");
	/**
	 * The tests that check this file write the contents they need before asserting, since they all
	 * share it.
	 */
	private static final Path settingsFile = data.resolve("Settings.ini");

	@Test
	void firstUseWritesDefaultFileBesideAppFolderAndKeepsAnExistingOne() throws IOException {
		// Deleting first makes the constructor write the default file.
		Files.deleteIfExists(settingsFile);
		new SettingsTool();
		List<String> lines = Files.readAllLines(settingsFile);
		assertTrue(lines.contains("# General Settings:"));
		assertTrue(lines.contains("nightmode = 1"));
		assertTrue(lines.contains("timeout = 5000"));
		// The working directory itself must not get a data folder.
		assertFalse(Files.exists(Paths.get("data")));

		// Different content proves construction keeps an existing file rather than replacing it.
		Files.write(settingsFile, List.of("timeout = 42"));
		new SettingsTool();
		assertEquals(List.of("timeout = 42"), Files.readAllLines(settingsFile));
	}

	@Test
	void getValueReadsTrimmedValueAndFallsBackToDefaults() throws IOException {
		SettingsTool tool = new SettingsTool();
		// The commented line must be skipped, and the padded value trims to "3000"; nightmode is
		// absent, so the default "1" is returned.
		Files.write(settingsFile, List.of("# timeout = 1", "timeout =  3000  "));
		assertEquals("3000", tool.getValue(Settings.timeout));
		assertEquals("1", tool.getValue(Settings.nightmode));

		// With no file at all, the default "5000" comes back instead of an error.
		Files.delete(settingsFile);
		assertEquals("5000", tool.getValue(Settings.timeout));
	}

	@Test
	void setValuesRewritesMatchingLinesAndRecreatesADeletedFile() throws IOException {
		SettingsTool tool = new SettingsTool();
		Files.write(settingsFile, List.of("# timeout = 1", "", "nightmode = 0", "timeout = 5000"));
		tool.setValues(new HashMap<>(Map.of(Settings.timeout, "3000")));
		// Only the timeout line changes, and the comment and blank line stay in place.
		assertEquals(List.of("# timeout = 1", "", "nightmode = 0", "timeout = 3000"),
				Files.readAllLines(settingsFile));

		Files.delete(settingsFile);
		// The defaults are written again, then 7000 is applied.
		tool.setValues(new HashMap<>(Map.of(Settings.timeout, "7000")));
		List<String> lines = Files.readAllLines(settingsFile);
		assertTrue(lines.contains("# General Settings:"));
		assertTrue(lines.contains("nightmode = 1"));
		assertTrue(lines.contains("timeout = 7000"));

		// A temporary file that can't be written leaves the settings file as it is.
		Files.write(settingsFile, List.of("timeout = 3000"));
		// A directory at the temporary path makes that write fail; the finally block removes it
		// whatever happens.
		Path tmp = Files.createDirectories(data.resolve("tmp.ini"));
		try {
			tool.setValues(new HashMap<>(Map.of(Settings.timeout, "9000")));
		} finally {
			Files.delete(tmp);
		}
		assertEquals(List.of("timeout = 3000"), Files.readAllLines(settingsFile));
	}

	@Test
	void getSpecificValueReadsFileAndFallsBackToGivenDefaults() throws IOException {
		SettingsTool tool = new SettingsTool();
		Path file = data.resolve("example.ini");
		Files.write(file, List.of("volume = 5"));
		tool.addSpecificSettingsFile(file.toFile());
		tool.setSpecDefaultValues(new HashMap<>(Map.of("volume", "7", "language", "en")));
		// The file's 5 wins over the default 7, while language falls back to "en".
		assertEquals("5", tool.getSpecificValue("volume"));
		assertEquals("en", tool.getSpecificValue("language"));
	}

	@Test
	void setSpecificValuesRewritesAFileWhoseNameLacksSettingsIni() throws IOException {
		SettingsTool tool = new SettingsTool();
		Path file = data.resolve("launcher.ini");
		// This name lacks "Settings.ini", and only the width line may change.
		Files.write(file, List.of("# Launcher", "width = 800", "height = 600"));
		tool.addSpecificSettingsFile(file.toFile());
		tool.setSpecificValues(new HashMap<>(Map.of("width", "1024")));
		assertEquals(List.of("# Launcher", "width = 1024", "height = 600"), Files.readAllLines(file));
	}
}

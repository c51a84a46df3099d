/*
 * Checks that new settings take their starting values from a config.txt on the SD card. The test
 * writes the file, prepares storage and creates the settings service so it reads the file. It then
 * removes the file and reads back transparency, interval, wind unit and sound. Spaces around "="
 * are accepted, as in "KeyTransparent = 40".
 */
package tw.obraro.acer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import tw.obraro.acer.TestPhone;

/** Own class, so the overrides are read by a fresh JVM. */
@RunWith(RobolectricTestRunner.class)
public class SettingsOverridesTest {

	@Test
	public void newSettingsStartFromConfigFile() throws Exception {
		// The folder is made so the file can be written, and finally removes both even when setup
		// fails.
		File top = TestPhone.makeDeviceFolder("/mnt/sdcard");
		File config = new File("/mnt/sdcard/config.txt");
		try {
			Files.writeString(config.toPath(), "KeyTransparent = 40\nKeyUpdateInterval=9\nKeyWindOption=1\nKeySound=false\n");
			TestPhone.prepareStorage();
			Robolectric.buildService(ControllerHandleUserSettings.class).create();
		} finally {
			TestPhone.removeMade(top, config);
		}
		ControllerHandleUserSettings settings = ControllerHandleUserSettings.getInstance(TestPhone.context(), null);
		assertEquals(40, ControllerHandleUserSettings.getTransparentDegree(0));
		// 9 is out of range, so the default index 0 stays
		assertEquals(0, settings.getIndexOfUpdateInterval());
		// KeyWindOption=1 shows as kph.
		assertEquals("kph", settings.getWindUnitString());
		assertFalse(ControllerHandleUserSettings.isBoolPlaySound());
	}
}

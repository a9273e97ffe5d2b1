package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11: save files are backed up to the SD card on destroy and restored on the next start. */
@RunWith(RobolectricTestRunner.class)
public class SaveBackupTest
{
	static File save(String name)
	{
		return new File(GluUtil.getLocalSaveDirectory() + name);
	}

	/** Clears the app's save dir, as a reinstall or cleared data does. */
	static void clearSaves()
	{
		for (File f : new File(GluUtil.getLocalSaveDirectory()).listFiles())
			f.delete();
	}

	@Test
	public void backupOnDestroyIsRestoredOnTheNextStart() throws Exception
	{
		TestApp.start();
		Files.write(save("game.sav").toPath(), "level 7".getBytes());
		TestApp.sm_controller.pause().stop().destroy();
		clearSaves();

		TestApp.start();
		assertEquals("level 7", new String(Files.readAllBytes(save("game.sav").toPath())));
		assertTrue(save(GameLet.BACKUP_NOTIFY_FILENAME).exists());
		TestApp.sm_controller.pause().stop().destroy();
	}

	@Test
	public void skippedFilesStayBehindAndSavesAreNotOverwritten() throws Exception
	{
		TestApp.start();
		Files.write(save("game.sav").toPath(), "level 7".getBytes());
		Files.write(save("session.dat").toPath(), new byte[12]);
		Files.write(save("big.sav").toPath(), new byte[GluUtil.FILE_BACKUP_SIZE_LIMIT + 1]);
		TestApp.sm_controller.pause().stop().destroy();

		// A save that is there already wins over the backup.
		Files.write(save("game.sav").toPath(), "level 9".getBytes());
		TestApp.start();
		assertEquals("level 9", new String(Files.readAllBytes(save("game.sav").toPath())));
		assertTrue(new File(GluUtil.getResourceSDDir(), "game.sav").exists());
		assertFalse(new File(GluUtil.getResourceSDDir(), "session.dat").exists());
		assertFalse(new File(GluUtil.getResourceSDDir(), "big.sav").exists());
		TestApp.sm_controller.pause().stop().destroy();
	}
}

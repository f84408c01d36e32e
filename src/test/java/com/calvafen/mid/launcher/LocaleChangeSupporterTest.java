/*
 * Creates the category folders through the classify answer. It then renames two of them and the
 * common tools folder in the database, deletes another, and switches the locale to French. The
 * launcher must take the change without being recreated, put the default names back into the
 * stored rows, and rebind the workspace so the new names show. storedTitle reads the provider
 * directly, so the checks do not rest on in-memory FolderInfo objects.
 */
package com.calvafen.mid.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.Configuration;
import android.database.Cursor;

import com.dorletec.mid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangeSupporterTest {

	/**
	 * The URI built from the item id addresses a single favorites row, and the cursor is closed
	 * even if reading it throws.
	 */
	private static String storedTitle(Launcher launcher, long id) {
		Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.getContentUri(id, false),
				new String[] { LauncherSettings.BaseLauncherColumns.TITLE }, null, null, null);
		try {
			c.moveToFirst();
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	@Test
	public void localeChangeRenamesCategoryFoldersAndCommonTools() throws Exception {
		// kept in preferences that outlive a test: the first start asks the classify server
		UtiliesDimension.getsPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("ClassifySecond", true).commit();
		ActivityController<Launcher> c = LauncherRun.start();
		Launcher launcher = c.get();
		// Slots 0, 1 and 2 serve below as the games, social and media folders; only slot 0's title
		// is checked before the change.
		ArrayList<Long> slots = LocaleChangeSupporter.getInstance(launcher).getCapacityFolderIds();
		long gamesId = slots.get(0);
		FolderInfo social = launcher.getFolders().get(slots.get(1));
		// Removing social from both database and launcher lets the media check below show that a
		// removed slot shifts no name onto the folder after it.
		LauncherModel.deleteItemFromDatabase(launcher, social);
		launcher.removeFolder(social);
		FolderInfo media = launcher.getFolders().get(slots.get(2));
		media.title = "Médias";
		LauncherModel.updateItemInDatabase(launcher, media);
		FolderInfo games = launcher.getFolders().get(gamesId);
		assertNotNull("the classify answer made the category folders", games);
		assertEquals("Games", games.title.toString());
		games.title = "Jeux";
		LauncherModel.updateItemInDatabase(launcher, games);
		FolderInfo tools = launcher.getFolders().get(LauncherProvider.COMM_TOOL_FOLDER_ID);
		tools.title = "Outils";
		LauncherModel.updateItemInDatabase(launcher, tools);

		Configuration config = new Configuration(launcher.getResources().getConfiguration());
		config.setLocale(Locale.FRANCE);
		c.configurationChange(config);
		assertSame("the launcher takes the change itself", launcher, c.get());
		LauncherStart.settle();

		assertEquals("Games", storedTitle(launcher, gamesId));
		assertEquals("a deleted folder moves no name onto the next", "Media", storedTitle(launcher, media.id));
		assertEquals(launcher.getString(R.string.comm_tool), storedTitle(launcher, LauncherProvider.COMM_TOOL_FOLDER_ID));
		// Item tags from every screen are gathered, so find can look for a title across the whole
		// workspace.
		ArrayList<ItemInfo> bound = new ArrayList<ItemInfo>();
		for (int s = 0; s < launcher.getWorkspace().getChildCount(); s++) {
			LauncherModelTest.tags(launcher.getWorkspace().getChildAt(s), bound);
		}
		assertNotNull("the reload binds the new name", LauncherModelTest.find(bound, "Games"));
		assertNull(LauncherModelTest.find(bound, "Jeux"));
	}
}

/*
 * Tests the favorites content provider through the application's ContentResolver and the
 * LauncherModel helpers that work on screens and folders. The first test covers when a change is
 * reported to an observer, row URIs that combine an id with a selection, the MIME types, and
 * rejection of an insert on a row URI. The second test checks that moving or deleting a screen or
 * folder takes the rows inside a folder along. Rows are written through the no-notification URI
 * when notifications are not under test.
 */
package com.calvafen.mid.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * The cursor is closed in finally even if getCount throws.
	 */
	private int count(Uri uri, String where, String... args) {
		Cursor c = cr.query(uri, null, where, args, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * A minimal shortcut row with a title, a screen and a container, the columns that the queries
	 * and helpers below filter on.
	 */
	private static ContentValues item(String title, int screen, long container) {
		ContentValues v = new ContentValues();
		v.put(LauncherSettings.BaseLauncherColumns.TITLE, title);
		v.put(LauncherSettings.Favorites.SCREEN, screen);
		v.put(LauncherSettings.Favorites.CONTAINER, container);
		v.put(LauncherSettings.BaseLauncherColumns.ITEM_TYPE, LauncherSettings.BaseLauncherColumns.ITEM_TYPE_SHORTCUT);
		return v;
	}

	@Test
	public void crudByTableAndIdNotifiesOnlyWhenAsked() {
		final List<Uri> changes = new ArrayList<Uri>();
		// Descendants are included, so changes to row URIs are reported too. With a null handler
		// onChange runs at once, which lets the counts be checked straight after each call.
		cr.registerContentObserver(LauncherSettings.Favorites.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});
		long desktop = LauncherSettings.Favorites.CONTAINER_DESKTOP;
		Uri quiet = cr.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, item("quiet", 4, desktop));
		assertEquals(0, changes.size());
		Uri loud = cr.insert(LauncherSettings.Favorites.CONTENT_URI, item("loud", 4, desktop));
		assertEquals(1, changes.size());
		// The new row's id is the second path segment of the returned URI.
		long id = Long.parseLong(loud.getPathSegments().get(1));
		assertEquals("vnd.android.cursor.item/favorites", cr.getType(LauncherSettings.Favorites.getContentUri(id, true)));
		assertEquals("vnd.android.cursor.dir/favorites", cr.getType(LauncherSettings.Favorites.CONTENT_URI));

		String where = LauncherSettings.BaseLauncherColumns.TITLE + "=?";
		ContentValues moved = new ContentValues();
		moved.put(LauncherSettings.Favorites.SCREEN, 3);
		// The id and the selection are combined: the "loud" row's id with title "quiet" matches no
		// row and changes nothing.
		assertEquals("the id and the selection both hold", 0,
				cr.update(LauncherSettings.Favorites.getContentUri(id, false), moved, where, new String[] { "quiet" }));
		assertEquals(1, cr.update(LauncherSettings.Favorites.getContentUri(id, true), moved, where,
				new String[] { "loud" }));
		assertEquals(2, changes.size());
		assertEquals(1, count(LauncherSettings.Favorites.CONTENT_URI, LauncherSettings.Favorites.SCREEN + "=? AND "
				+ where, "3", "loud"));

		// The URI returned by the quiet insert still notifies on delete, taking the count to 3;
		// the repeat deletes 0 rows and reports nothing.
		assertEquals(1, cr.delete(quiet, null, null));
		assertEquals(3, changes.size());
		assertEquals(0, cr.delete(quiet, null, null));
		assertEquals("nothing deleted, nothing told", 3, changes.size());
		try {
			// A row URI is refused for insert with IllegalArgumentException.
			cr.insert(LauncherSettings.Favorites.getContentUri(id, false), item("x", 0, desktop));
			fail("an insert names a table, not a row");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void screenAndFolderHelpersTakeFolderContentsAlong() {
		long desktop = LauncherSettings.Favorites.CONTAINER_DESKTOP;
		UserFolderInfo folder = new UserFolderInfo();
		folder.title = "F";
		// Saving the folder gives it an id, which then becomes the container of the "inside" row.
		LauncherModel.addItemToDatabase(RuntimeEnvironment.getApplication(), folder, desktop, 4, 0, 0, false);
		cr.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, item("inside", 0, folder.id));
		cr.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, item("beside", 4, desktop));
		cr.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, item("docked", 4,
				LauncherSettings.Favorites.CONTAINER_DOCK));

		// Moves desktop items on screen 4 to screen 0. The docked row keeps screen 4, while F and
		// "beside" end up on 0.
		LauncherModel.updateWorkspace(RuntimeEnvironment.getApplication(), 4, 0);
		String screen = LauncherSettings.Favorites.SCREEN + "=?";
		assertEquals("desktop items move, dock items stay", 1, count(LauncherSettings.Favorites.CONTENT_URI, screen
				+ " AND " + LauncherSettings.BaseLauncherColumns.TITLE + "=?", "4", "docked"));
		assertEquals(2, count(LauncherSettings.Favorites.CONTENT_URI, screen + " AND "
				+ LauncherSettings.BaseLauncherColumns.TITLE + " IN (?,?)", "0", "F", "beside"));

		// Deleting screen 0 removes F with its "inside" row and "beside", so of the four titles
		// only "docked" is left.
		LauncherModel.deleteWorkspace(RuntimeEnvironment.getApplication(), 0);
		String title = LauncherSettings.BaseLauncherColumns.TITLE + " IN (?,?,?,?)";
		assertEquals(1, count(LauncherSettings.Favorites.CONTENT_URI, title, "F", "inside", "beside", "docked"));

		UserFolderInfo other = new UserFolderInfo();
		other.title = "G";
		LauncherModel.addItemToDatabase(RuntimeEnvironment.getApplication(), other, desktop, 1, 0, 0, false);
		cr.insert(LauncherSettings.Favorites.CONTENT_URI_NO_NOTIFICATION, item("in G", 0, other.id));
		// Deleting a folder also deletes the rows it contains, so none remain with its id as
		// container.
		LauncherModel.deleteItemFromDatabase(RuntimeEnvironment.getApplication(), other);
		assertEquals(0, count(LauncherSettings.Favorites.CONTENT_URI, LauncherSettings.Favorites.CONTAINER + "=?",
				String.valueOf(other.id)));
		// A new model given an empty folder map and a null icon cache finds no folder for the
		// deleted id.
		assertNull(new LauncherModel((LauncherApplication) RuntimeEnvironment.getApplication(), null)
				.getFolderById(RuntimeEnvironment.getApplication(), new java.util.HashMap<Long, FolderInfo>(), other.id));
	}
}

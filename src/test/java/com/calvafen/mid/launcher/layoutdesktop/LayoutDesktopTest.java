/*
 * Tests how the launcher's automatic desktop layout files apps into category folders on workspace
 * screen 3. The helpers install a launchable package through Robolectric's shadow package manager,
 * send the classify-done broadcast carrying ClassifiedInfo entries, and find the folder on a
 * screen that holds a given package. Each test starts the launcher, then drives installs, folder
 * deletions and classify answers. After each broadcast it settles the main looper, so the
 * launcher's receivers and model work have run before any assertion. Both tests rely on the first
 * start having put ten folders on screen 3.
 */
package com.calvafen.mid.launcher.layoutdesktop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.calvafen.launcher.common.services.ClassifiedInfo;
import com.calvafen.mid.launcher.FolderIcon;
import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.LauncherRun;
import com.calvafen.mid.launcher.ShortcutInfo;
import com.calvafen.mid.launcher.UserFolderInfo;
import com.calvafen.mid.launcher.UtiliesDimension;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class LayoutDesktopTest {
	private static final String GAME = "com.example.newgame";

	/**
	 * Looks only at FolderIcon children, reading each folder's UserFolderInfo from the view tag.
	 * It returns the first folder, in child order, with a shortcut whose intent component is in
	 * pkg, and null when no folder has one.
	 */
	private static UserFolderInfo holding(ViewGroup screen, String pkg) {
		for (int i = 0; i < screen.getChildCount(); i++) {
			View v = screen.getChildAt(i);
			if (v instanceof FolderIcon) {
				UserFolderInfo f = (UserFolderInfo) v.getTag();
				for (ShortcutInfo s : f.getContents()) {
					if (s.intent.getComponent().getPackageName().equals(pkg)) {
						return f;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Registers the package with a single activity, name + ".Main", that has a MAIN/LAUNCHER
	 * filter, so package-manager queries report it as launchable. With announce false no broadcast
	 * is sent, and the launcher first meets the app through a later event such as a classify
	 * answer.
	 */
	private static ComponentName install(Launcher launcher, String name, boolean announce) throws Exception {
		ShadowPackageManager pm = shadowOf(launcher.getPackageManager());
		ComponentName cn = new ComponentName(name, name + ".Main");
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = name;
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = name;
		pm.installPackage(pkg);
		pm.addActivityIfNotPresent(cn);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cn, filter);
		if (announce) {
			// The data URI uses the "package:" scheme, as the platform's own PACKAGE_ADDED
			// broadcast does. The settle lets the receiver and the model finish before the helper
			// returns.
			launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
			LauncherRun.settle();
		}
		return cn;
	}

	/**
	 * All apps go in one broadcast with the "state" extra and the "classifiedData" list, so the
	 * launcher handles them as one batch.
	 */
	private static void classified(Launcher launcher, ClassifiedInfo... apps) throws Exception {
		Intent done = new Intent("com.dorletec.mid.launcher.action.CLASSIFY_DONE");
		done.putExtra("state", 1505);
		done.putParcelableArrayListExtra("classifiedData", new ArrayList<ClassifiedInfo>(Arrays.asList(apps)));
		launcher.sendBroadcast(done);
		LauncherRun.settle();
	}

	/** A deleted folder, or a code with none, leaves the app in "other"; with "other" deleted a batch is still filed whole. */
	@Test
	public void classifiedAppsWithoutTheirFolderOrOther() throws Exception {
		Launcher launcher = LauncherRun.start().get();
		ViewGroup screen = (ViewGroup) launcher.getWorkspace().getChildAt(3);
		ComponentName game = install(launcher, GAME, true);
		// The freshly announced app is expected in the "other" folder; the later assertSame checks
		// compare against this instance.
		UserFolderInfo other = holding(screen, GAME);
		String games = launcher.getResources().getStringArray(com.dorletec.mid.launcher.R.array.category_folder_name_array)[0];
		for (int i = screen.getChildCount() - 1; i >= 0; i--) {
			// Loops from the last child down because each delete-zone drop removes a child and
			// shifts the indices after it. Every folder titled with the first entry of
			// category_folder_name_array is deleted.
			if (((UserFolderInfo) screen.getChildAt(i).getTag()).title.toString().equals(games)) {
				launcher.getDeleteZone().onDrop(null, 0, 0, 0, 0, null, screen.getChildAt(i).getTag());
			}
		}
		// With that folder gone, the first code leaves the game in the same "other" folder. The
		// second code, with no folder for it, leaves it there as well.
		classified(launcher, new ClassifiedInfo(game, 1020101));
		assertSame(other, holding(screen, GAME));
		classified(launcher, new ClassifiedInfo(game, 1070101));
		assertSame(other, holding(screen, GAME));

		// With "other" deleted too, the batch holds an announced app and one the launcher has
		// never been told about. Each must still end up in some folder on the screen.
		launcher.getDeleteZone().onDrop(null, 0, 0, 0, 0, null, other);
		ComponentName tool = install(launcher, "com.example.newtool", false);
		classified(launcher, new ClassifiedInfo(game, 1040101), new ClassifiedInfo(tool, 1030101));
		assertNotNull(holding(screen, GAME));
		assertNotNull(holding(screen, "com.example.newtool"));
	}

	@Test
	public void foldersThenNewAppsFiledIntoThem() throws Exception {
		Launcher launcher = LauncherRun.start().get();
		ViewGroup screen = (ViewGroup) launcher.getWorkspace().getChildAt(3);
		// The automatic layout has put the folders on screen 3 at the first start, once.
		assertEquals(10, screen.getChildCount());
		// Running the layout a second time must not add folders: the count stays ten, and the
		// preference records the automatic layout as finished.
		LayoutDesktopUtil.layoutDesktop(launcher);
		LauncherRun.settle();
		assertEquals(10, screen.getChildCount());
		assertTrue(UtiliesDimension.getsPreferences(launcher).getBoolean("capacity_auto_finish_key", false));

		LayoutDesktopUtil.dialogShow(launcher);
		// Confirming the layout dialog rebuilds the screen, and every one of its ten children must
		// again be a folder.
		LauncherRun.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		LauncherRun.settle();
		assertEquals(10, screen.getChildCount());
		for (int i = 0; i < screen.getChildCount(); i++) {
			assertTrue(screen.getChildAt(i) instanceof FolderIcon);
		}

		// A new app goes to the "other" folder ...
		ComponentName cn = install(launcher, GAME, true);
		UserFolderInfo other = holding(screen, GAME);
		assertNotNull(other);
		// The "other" folder's id is expected under capacity_folder_id_9. The default of -2 makes
		// the check fail when the key is missing.
		assertEquals(UtiliesDimension.getsPreferences(launcher).getLong("capacity_folder_id_9", -2), other.id);

		// ... and, once classified, into its category folder and out of "other".
		classified(launcher, new ClassifiedInfo(cn, 1020101));
		UserFolderInfo games = holding(screen, GAME);
		assertNotNull(games);
		assertEquals(launcher.getResources().getStringArray(com.dorletec.mid.launcher.R.array.category_folder_name_array)[0],
				games.title.toString());
		// Scans the old folder's shortcuts to confirm the game has left "other" rather than being
		// copied into the category folder.
		assertFalse(other.getContents().stream().anyMatch(s -> s.intent.getComponent().getPackageName().equals(GAME)));
	}
}

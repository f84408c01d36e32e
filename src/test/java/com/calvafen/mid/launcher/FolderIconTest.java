package com.calvafen.mid.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorletec.mid.launcher.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FolderIconTest {
	private StandInServer server;
	private Launcher launcher;
	private FolderIcon folderIcon;
	private UserFolderInfo info;

	@Before
	public void start() throws Exception {
		server = startStandIn();
		launcher = startLauncher().get();
		layout(launcher);
		// a new folder in a free cell, as the add dialog makes it
		int[] cell = new int[2];
		freeCell(launcher, cell);
		info = new UserFolderInfo();
		info.title = "Folder";
		folderIcon = launcher.addFolderToCellLayout(info, cell[0], cell[1]);
		layout(launcher);
	}

	@After
	public void stop() {
		stopStandIn(server);
	}

	/** Starts the stand-in server as the proxy. */
	public static StandInServer startStandIn() throws Exception {
		StandInServer server = StandInServer.start();
		server.useAsProxy();
		return server;
	}

	/** Starts the launcher and lets it settle. */
	public static ActivityController<Launcher> startLauncher() throws Exception {
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		LauncherStart.settle();
		return controller;
	}

	/** Stops the stand-in server. */
	public static void stopStandIn(StandInServer server) {
		server.stop();
	}

	/** Lays the window out at its own size (the looper's traversals use it too) and runs a second. */
	public static void layout(Launcher launcher) {
		View root = launcher.getWindow().getDecorView();
		int w = launcher.getResources().getDisplayMetrics().widthPixels;
		int h = launcher.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Moves the current drag to the screen point p and lets it go there. */
	public static void dragTo(Launcher launcher, int[] p) {
		DragLayer dragLayer = (DragLayer) launcher.findViewById(R.id.drag_layer);
		dragLayer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
		dragLayer.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Screen point of the centre of a free cell of the desktop's current screen; cell in out. */
	public static int[] freeCell(Launcher launcher, int[] out) {
		CellLayout screen = (CellLayout) launcher.getWorkspace().getChildAt(launcher.getWorkspace().getCurrentScreen());
		boolean[][] used = screen.getOccupiedLocation();
		for (int y = screen.getCountY() - 1; y >= 0; y--) {
			for (int x = screen.getCountX() - 1; x >= 0; x--) {
				if (!used[x][y]) {
					out[0] = x;
					out[1] = y;
					int[] at = new int[2];
					screen.getLocationOnScreen(at);
					int w = (screen.getWidth() - screen.getLeftPadding() - screen.getRightPadding()) / screen.getCountX();
					int h = (screen.getHeight() - screen.getTopPadding() - screen.getBottomPadding()) / screen.getCountY();
					return new int[] {at[0] + screen.getLeftPadding() + x * w + w / 2,
							at[1] + screen.getTopPadding() + y * h + h / 2};
				}
			}
		}
		return null;
	}

	/** Touches item i of the grid as a finger does: a tap, or held past the long-press time. */
	private static void touchItem(GridView grid, int i, boolean hold) {
		View item = grid.getChildAt(i);
		float x = item.getLeft() + item.getWidth() / 2f;
		float y = item.getTop() + item.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 50));
		if (!hold) {
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	private AppInfo drawerApp(String packageName) {
		for (AppInfo app : launcher.getModel().getAllAppsList().data) {
			if (app.componentName.getPackageName().equals(packageName)) {
				return app;
			}
		}
		return null;
	}

	@Test
	public void openLaunchDropRenameAndTakeOut() {
		// an app dropped on the icon joins the folder, in memory and in the database
		int before = info.size();
		folderIcon.onDrop(null, 0, 0, 0, 0, null, drawerApp("com.android.calculator2"));
		assertEquals(before + 1, info.size());
		ShortcutInfo added = info.contents.get(before);
		assertEquals(info.id, added.container);

		// tap opens it; a tap on the item starts the app and closes the folder
		launcher.onClick(folderIcon);
		layout(launcher);
		assertTrue(launcher.folder.isFolderOpen());
		GridView grid = (GridView) launcher.folder.findViewById(R.id.folder_gridview_content);
		assertEquals(before + 1, grid.getAdapter().getCount());
		touchItem(grid, before, false);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.android.calculator2", started.getComponent().getPackageName());
		assertFalse(launcher.folder.isFolderOpen());

		// it opens again after it closed, also after an animated close
		launcher.onClick(folderIcon);
		layout(launcher);
		assertTrue(launcher.folder.isFolderOpen());
		launcher.folder.closeFolder();
		layout(launcher);
		assertFalse(launcher.folder.isFolderOpen());
		launcher.onClick(folderIcon);
		layout(launcher);
		assertTrue(launcher.folder.isFolderOpen());

		// rename: tap the name, type, commit
		View content = launcher.folder.getChildAt(0);
		content.findViewById(R.id.folder_gridcontet_textview).performClick();
		EditText edit = (EditText) content.findViewById(R.id.folder_gridcontet_editttext);
		edit.setText("Tools");
		content.findViewById(R.id.folder_gridcontet_imageview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tools", ((TextView) folderIcon.findViewById(R.id.folderText)).getText().toString());
		try (Cursor c = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
				new String[] {"title"}, "_id=?", new String[] {String.valueOf(info.id)}, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Tools", c.getString(0));
		}

		// long-press the item and drop it on the desktop: it leaves the folder
		grid = (GridView) launcher.folder.findViewById(R.id.folder_gridview_content);
		layout(launcher);
		assertNotNull(grid.getChildAt(before));
		touchItem(grid, before, true);
		assertFalse(launcher.folder.isFolderOpen());
		dragTo(launcher, freeCell(launcher, new int[2]));
		assertEquals(before, info.size());
		assertFalse(info.contents.contains(added));
	}

	/** A folder takes apps and shortcuts of other containers on its own screen, while it has room. */
	@Test
	public void acceptDropRules() {
		UtiliesDimension d = UtiliesDimension.getInstance(launcher);
		FolderIcon.folderMaxContents = d.getShortAxisCells() * d.getLongAxisCells();
		AppInfo app = drawerApp("com.android.calculator2");
		ShortcutInfo own = app.makeShortcut();
		own.container = info.id;
		LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(1);
		assertTrue(folderIcon.acceptDrop(null, 0, 0, 0, 0, null, app));
		assertTrue(folderIcon.acceptDrop(null, 0, 0, 0, 0, null, app.makeShortcut()));
		assertFalse(folderIcon.acceptDrop(null, 0, 0, 0, 0, null, own));
		assertFalse(folderIcon.acceptDrop(null, 0, 0, 0, 0, null, widget));

		// not while the desktop shows another screen than the folder's
		info.screen++;
		assertFalse(folderIcon.acceptDrop(null, 0, 0, 0, 0, null, app));
		info.screen--;

		// not when full
		while (info.size() < FolderIcon.folderMaxContents) {
			info.add(app.makeShortcut());
		}
		assertFalse(folderIcon.acceptDrop(null, 0, 0, 0, 0, null, app));
	}
}

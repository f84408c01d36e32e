/*
 * Checks how AllAppCategoryManager maps a category code to the category it shows, and how
 * ClassifiedList counts apps per category as they are added, refiled and removed. The shown
 * categories live in the manager's static DISPLAY_APP_CATEGORYS and DISPLAY_USER_CATEGORYS arrays,
 * which every test shares. show() overwrites their leading entries, and restore() writes the saved
 * copies back after each test.
 */
package com.calvafen.mid.launcher.standard;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;

import com.calvafen.mid.launcher.AllAppCategoryManager;
import com.calvafen.mid.launcher.IconItemInfo;
import com.calvafen.mid.launcher.ShortcutInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClassifiedListTest {
	/**
	 * JUnit builds a new instance for each test, so these clones capture the arrays before that
	 * test's show() changes them.
	 */
	private final int[] apps = AllAppCategoryManager.DISPLAY_APP_CATEGORYS.clone();
	private final int[] users = AllAppCategoryManager.DISPLAY_USER_CATEGORYS.clone();

	@After
	public void restore() {
		// Copies the values back into the same static arrays rather than swapping references, so
		// every holder of those arrays sees the restored values. Without this, the next test would
		// inherit the categories this one showed.
		System.arraycopy(apps, 0, AllAppCategoryManager.DISPLAY_APP_CATEGORYS, 0, apps.length);
		System.arraycopy(users, 0, AllAppCategoryManager.DISPLAY_USER_CATEGORYS, 0, users.length);
	}

	/**
	 * Overwrites only the first appCategories.length and userCategories.length entries and leaves
	 * the rest as they were. A longer argument than the target array makes arraycopy throw
	 * IndexOutOfBoundsException.
	 */
	private static void show(int[] appCategories, int[] userCategories) {
		System.arraycopy(appCategories, 0, AllAppCategoryManager.DISPLAY_APP_CATEGORYS, 0, appCategories.length);
		System.arraycopy(userCategories, 0, AllAppCategoryManager.DISPLAY_USER_CATEGORYS, 0, userCategories.length);
	}

	/**
	 * Two items with the same name get equal component names, for example "p.a" and "p.a.A", which
	 * is how the list test below makes one app appear twice.
	 */
	private static IconItemInfo app(String name, int category) {
		ShortcutInfo info = new ShortcutInfo();
		info.title = name;
		info.category = category;
		info.componentName = new ComponentName("p." + name, "p." + name + ".A");
		return info;
	}

	@Test
	public void subCategoryIsTheShownCodeOrItsShownParent() {
		// With 105 shown and 10504 not shown, the code 1050412 falls back to its shown parent 105.
		// Codes that are not shown, such as 202 and 999, give -1, and so does 0.
		show(new int[] { 102, 103, 104, 105, 106, 0, 0, 0, 0 }, new int[] { 201, 0, 0, 0, 0, -1 });
		assertEquals(105, AllAppCategoryManager.getSubCategory(1050412));
		assertEquals(106, AllAppCategoryManager.getSubCategory(10604));
		assertEquals(201, AllAppCategoryManager.getSubCategory(201));
		assertEquals(-1, AllAppCategoryManager.getSubCategory(202));
		assertEquals(-1, AllAppCategoryManager.getSubCategory(999));
		assertEquals(-1, AllAppCategoryManager.getSubCategory(0));
		show(new int[] { 102, 103, 104, 105, 106, 0, 0, 10504, 0 }, new int[] { 0, 0, 0, 0, 0, -1 });
		assertEquals("a shown sub-category wins over its parent", 10504, AllAppCategoryManager.getSubCategory(1050412));
		assertEquals(105, AllAppCategoryManager.getSubCategory(1050112));
		// The asserted 5 is 10504's place among the nonzero entries: 102 through 106 take indexes
		// 0 to 4, and the two zero entries before it are skipped.
		assertEquals(5, AllAppCategoryManager.getDisplayIndex(10504));
		assertEquals(-1, AllAppCategoryManager.getDisplayIndex(10501));
	}

	@Test
	public void refilingMovesTheCountFromTheOldCategoryToTheNew() {
		show(new int[] { 102, 103, 104, 105, 106, 0, 0, 0, 0 }, new int[] { 201, 0, 0, 0, 0, -1 });
		ClassifiedList list = new ClassifiedList();
		list.enableClassfied(true);
		IconItemInfo a = app("a", 102);
		// The second "a" shares the first one's component, so it is dropped: it counts neither
		// toward size nor toward 106.
		list.addApps(new ArrayList<IconItemInfo>(Arrays.asList(a, app("b", 102), app("c", 1050412), app("a", 106))));
		assertEquals("a component is listed once", 3, list.size());
		assertEquals(2, list.getSumByCategory(102));
		assertEquals(1, list.getSumByCategory(105));
		assertEquals(0, list.getSumByCategory(106));

		// Filing the existing component under 106 moves its count from 102 to 106 and leaves -1
		// untouched.
		list.classify(app("a", 106));
		assertEquals(1, list.getSumByCategory(102));
		assertEquals(1, list.getSumByCategory(106));
		assertEquals(0, list.getSumByCategory(-1));

		IconItemInfo moved = app("c", 201);
		// The second argument is the category "c" was filed under, so its count leaves 105 and
		// goes to the item's new category 201.
		list.userClassify(moved, 1050412);
		assertEquals(0, list.getSumByCategory(105));
		assertEquals(1, list.getSumByCategory(201));
		// Removing the refiled item takes its count from 201 and shrinks the list from 3 to 2.
		list.remove(moved);
		assertEquals(0, list.getSumByCategory(201));
		assertEquals(2, list.size());
	}
}

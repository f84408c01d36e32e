/*
 * Keeps the ordered list of launcher icon entries for the all-apps view and rejects any entry
 * whose component is already in the list. While classification is enabled, it also keeps a count
 * of entries for each category. Every add, remove and reclassify goes through updateCategoryMap,
 * so the counts move with the list. Category codes are first mapped through
 * AllAppCategoryManager.getSubCategory, and the count keys come from the two display category
 * arrays. getCategoryScreens turns each category's count into a page count. Enable classification
 * before adding items: enableClassfied(true) clears both the list and the counts, and counting is
 * skipped while it is off.
 */
package com.calvafen.mid.launcher.standard;

import android.content.ComponentName;
import android.util.Log;

import com.calvafen.mid.launcher.AllAppCategoryManager;
import com.calvafen.mid.launcher.AppInfo;
import com.calvafen.mid.launcher.IconItemInfo;
import com.calvafen.mid.launcher.LauncherModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ClassifiedList {
    
    static String TAG = ClassifiedList.class.getSimpleName();
    
    /**
     * Only the initial capacity of data; the list still grows past it.
     */
    private static final int DEFAULT_APPLICATIONS_NUMBER = 42;
    private ArrayList<IconItemInfo> data = new ArrayList<IconItemInfo>(DEFAULT_APPLICATIONS_NUMBER);
    /**
     * Maps a category code to the number of entries in data that carry it. initMap fills it with
     * zero for every nonzero code of both display arrays, and it only changes while
     * enableClassified is true.
     */
    private Map<Integer, Integer> categoryAppNumsMap = new HashMap<Integer, Integer>();
    /**
     * Length of the app display array, zero entries included; getScreenCounts returns this as the
     * page count when the apps fit.
     */
    private final int CATEGORY_NUM = AllAppCategoryManager.DISPLAY_APP_CATEGORYS.length; //暂时先返回允许拥有的最大页面数
    
    /**
     * Off by default, so counts are not tracked until enableClassfied(true) is called.
     */
    private boolean enableClassified = false;
    
    /**
     * Turning classification on discards all current entries and rebuilds the zeroed count map, so
     * callers must add items again afterwards. Turning it off keeps the list and the map but stops
     * further count updates.
     */
    public void enableClassfied(boolean enable) {
        enableClassified = enable;
        if (enableClassified) {
            clear(); //清空已有的图标数据
            initMap(); //启动分类，则初始化分类数据
        }
    }
    
    private void initMap() {
        addMapItem(AllAppCategoryManager.DISPLAY_APP_CATEGORYS);
        addMapItem(AllAppCategoryManager.DISPLAY_USER_CATEGORYS);
    }
    
    /**
     * A code of 0 in a display array is skipped, so it gets no count key; a code that appears more
     * than once maps to a single key.
     */
    private void addMapItem(int[] displayCategory) {
        //顶级标签的应用数量都默认为0
        for (int i=0; i<displayCategory.length; i++) {
            if (displayCategory[i] != 0) {
                categoryAppNumsMap.put(displayCategory[i], 0);
            }
        }
    }
    
    /**
     * Empties both the list and the count map, including the zero-valued keys initMap put there.
     */
    public void clear() {
        data.clear();
        categoryAppNumsMap.clear();
    }

    /**
     * Clears, then adds each entry in order through add, so a later duplicate of a component
     * already added is dropped.
     */
    public void setAll(ArrayList<IconItemInfo> list) {
        clear();
        final int N = list.size();
        for (int i = 0; i < N; i++) {
            add(list.get(i));
        }
    }
    
    /**
     * Appends at the end without sorting; entries whose component is already present are skipped.
     */
    public void addApps(ArrayList<IconItemInfo> list) {
        final int N = list.size();
        for (int i = 0; i < N; i++) {
            add(list.get(i));
        }
    }
    
    /**
     * The duplicate check is a linear scan by component name, so each add costs time proportional
     * to the list size.
     */
    public void add(IconItemInfo info) {
        if (!findActivity(data, info.componentName)) {
            data.add(info);
            updateCategoryMap(info.category, true);
        }
    }
    
    /**
     * Same duplicate rule as add(info), but inserts at index; an index outside 0..size() makes
     * ArrayList throw.
     */
    public void add(int index, IconItemInfo info) {
        if (!findActivity(data, info.componentName)) {
            data.add(index, info);
            updateCategoryMap(info.category, true);
        }
    }
    
    /**
     * Matches by component, not by object identity, and decrements the count for the category
     * carried by info rather than by the stored entry.
     */
    public void remove(final IconItemInfo info) {
        int index = findItemByComponent(info.componentName);
        if (index != -1) {
            data.remove(index);
            updateCategoryMap(info.category, false);
        } else {
            Log.e(TAG, "要删除的应用不存在！");
        }
    }
    
    //重新分类，先删除，再添加，而不是直接修改
    public void classify(final IconItemInfo info) {
        // The stored entry's own category is decremented. info is then placed by binary search
        // with APP_CATEGORY_COMPARATOR, which assumes data is already sorted by that comparator.
        int index = findItemByComponent(info.componentName);
        if (index != -1) {
            IconItemInfo old = data.remove(index);
            updateCategoryMap(old.category, false);
            
            int newIndex = binarySearch(info, LauncherModel.APP_CATEGORY_COMPARATOR);

            if (newIndex < 0) {
                // A miss gives -(insertion point) - 1. For example, -4 becomes -(-4+1) = 3; a hit
                // inserts at the matching index, ahead of the equal element.
                newIndex = -(newIndex+1);
            }
            data.add(newIndex, info);
            updateCategoryMap(info.category, true);
        }
    }
    
    /**
     * Differs from classify only in taking the category to decrement from oldCategory instead of
     * from the stored entry.
     */
    public void userClassify(final IconItemInfo info, int oldCategory) {
        int index = findItemByComponent(info.componentName);
        if (index != -1) {
            data.remove(index);
            updateCategoryMap(oldCategory, false);
            
            int newIndex = binarySearch(info, LauncherModel.APP_CATEGORY_COMPARATOR);

            if (newIndex < 0) {
                newIndex = -(newIndex+1);
            }
            data.add(newIndex, info);
            updateCategoryMap(info.category, true);
        }
    }
    
    /**
     * Returns the first index whose componentName equals component, or -1 when none does.
     */
    private int findItemByComponent(ComponentName component) {
        int len = data.size();
        for (int i = 0; i < len; i++) {
            IconItemInfo item = data.get(i);
            if (item.componentName.equals(component)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Does nothing while classification is off. An unknown code is logged and counted from zero,
     * so an increase creates the key with 1. A decrease that would give -1 is logged and not
     * stored, so counts never go below zero.
     */
    private void updateCategoryMap(int categoryCode, boolean increase) {
        if (enableClassified) {
            categoryCode = AllAppCategoryManager.getSubCategory(categoryCode); //先转为子标签
            int count = 0;
            if (categoryAppNumsMap.containsKey(categoryCode)) {
                count = categoryAppNumsMap.get(categoryCode);
            } else {
                Log.e(TAG, "出现不存在的顶级标签: " + categoryCode);
            }
            if (increase) {
                count++;
            } else {
                count--;
            }
            if (count >= 0) {
                categoryAppNumsMap.put(categoryCode, count);
            } else {
                Log.e(TAG, "出现不存在的顶级标签！ categoryCode:" + categoryCode + " count: " + count);
            }
        }
    }
    
    /**
     * Returns 0 for 0 apps per page. With classification off, pages = ceil(size / appsPerScreen);
     * for example, size 50 at 20 per page gives 50/20+1 = 3. If that is within CATEGORY_NUM, the
     * method returns CATEGORY_NUM instead, and only a larger value is returned as is. With
     * classification on, it logs and returns 0.
     */
    public int getScreenCounts(int appsPerScreen) {
        if (appsPerScreen == 0) {
            return 0;
        } else if(!enableClassified) {  //默认分类
            int screenNum = 0;
            final int size = size();
            if (size != 0) {
                if (size % appsPerScreen == 0) {
                    screenNum = size / appsPerScreen;
                } else {
                    screenNum = size / appsPerScreen + 1;
                }
            }
            if (screenNum > CATEGORY_NUM) {
                Log.e(TAG, " 应用太多了，默认分类屏不够用了！！！");
            } else {
                return CATEGORY_NUM;
            }
            return screenNum;
        } else {
            Log.e(TAG, "还没有启用分类，不应该调用此方法！！！");
            return 0;
        }
    }
    
    /**
     * Returns null when appsPerScreen is 0, so callers must check.
     */
    public HashMap<Integer, Integer> getCategoryScreens(int appsPerScreen) {
        HashMap<Integer, Integer> categoryScreenNumsMap = null;
        if (appsPerScreen == 0) {
            Log.e(TAG, "不能为0！");
        } else {
            categoryScreenNumsMap = new HashMap<Integer, Integer>();
            //计算顶级标签的屏幕数量
            updateCategoryScreenNumsMap(categoryScreenNumsMap, AllAppCategoryManager.DISPLAY_APP_CATEGORYS, appsPerScreen);
            updateCategoryScreenNumsMap(categoryScreenNumsMap, AllAppCategoryManager.DISPLAY_USER_CATEGORYS, appsPerScreen);
        }
        return categoryScreenNumsMap;
    }
    
    /**
     * A code with no entry in the count map is logged and left out of the result, so callers can
     * find keys missing. An empty category still gets one page; otherwise pages = ceil(count /
     * appsPerScreen), for example count 21 at 20 per page gives 21/20+1 = 2.
     */
    private void updateCategoryScreenNumsMap(HashMap<Integer, Integer> categoryScreenNumsMap, int[] dispalyCategory, int appsPerScreen) {
        for (int i=0; i<dispalyCategory.length; i++) {
            if (dispalyCategory[i] != 0) {  //过滤掉不需要统计屏幕数量的顶级分类
                Integer categoryCode = dispalyCategory[i];
                Integer count = categoryAppNumsMap.get(categoryCode);
                if (count == null) {
                    Log.e(TAG, "获取应用数量出错！");
                    continue;
                }
                int screenCount = 0;
                if (count == 0) {
                    screenCount = 1;
                } else if (count % appsPerScreen == 0) {
                    screenCount = count/appsPerScreen;
                } else {
                    screenCount = count/appsPerScreen+1;
                }
                Log.i(TAG, "==> categoryCode: "+categoryCode+" count: "+count+" page: "+screenCount);
                categoryScreenNumsMap.put(categoryCode, screenCount);
            }
        }
    }
    
    /**
     * Unlike add, this places each entry at its sorted position, and the binary search result is
     * the duplicate check. An entry equal under APP_CATEGORY_COMPARATOR is not inserted, and
     * components are not compared. Entries with category -1 are skipped.
     */
    public void addAppsWithoutInvalidate(ArrayList<IconItemInfo> list) {
        final int N = list.size();
        for (int i=0; i<N; i++) {
            final IconItemInfo info = list.get(i);
            if (info.category != -1){
                final int index = Collections.binarySearch(
                        data, info, LauncherModel.APP_CATEGORY_COMPARATOR);
                if (index < 0) {
                    data.add(-(index + 1), info);
                    updateCategoryMap(info.category, true);
                }
            }
        }
    }
    
    /**
     * Entries with category -1 in list are ignored. Others are found by component, and the count
     * uses the stored entry's category; components not present are passed over silently.
     */
    public void removeAppsWithoutInvalidate(ArrayList<AppInfo> list) {
        final int N = list.size();
        for (int i=0; i<N; i++) {
            final IconItemInfo info = list.get(i);
            if (info.category != -1){
                int removeIndex = findItemByComponent(info.componentName);
                if (removeIndex > -1) {
                    IconItemInfo rinfo = data.remove(removeIndex);
                    updateCategoryMap(rinfo.category, false);
                }
            }
        }
    }
    
    /**
     * The component must be present: an unmatched lookup passes -1 to get, which makes ArrayList
     * throw.
     */
    public IconItemInfo getItemByComponent(ComponentName componentName) {
        return get(findItemByComponent(componentName));
    }

    /**
     * Static counterpart of findItemByComponent that only reports presence; both add overloads use
     * it.
     */
    private static boolean findActivity(ArrayList<IconItemInfo> apps, ComponentName component) {
        final int N = apps.size();
        for (int i = 0; i < N; i++) {
            final IconItemInfo info = apps.get(i);
            if (info.componentName.equals(component)) {
                return true;
            }
        }
        return false;
    }
    
    public IconItemInfo get(int index) {
        return data.get(index);
    }
    
    public int size() {
        return data.size();
    }
    
    public boolean isEmpty() {
        return data == null ? true : data.isEmpty();
    }
    
    /**
     * The result follows Collections.binarySearch: the index of a match, or -(insertion point) -
     * 1. This only holds if data is sorted by c.
     */
    public int binarySearch(IconItemInfo info, Comparator<IconItemInfo> c) {
        return Collections.binarySearch(data, info, c);
    }
    
    /**
     * Looks up the count under the sub-category code, which is the same key updateCategoryMap
     * uses.
     */
    public int getSumByCategory(int category) {
        int categorySub = AllAppCategoryManager.getSubCategory(category);
        return categoryAppNumsMap.get(categorySub);
    }
    
}

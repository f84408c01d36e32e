/*
 * Detects when the device's locale, mobile country code or mobile network code differs from the
 * values stored in a small private file, and on a change renames the launcher's category folders
 * into the current language. onConfigurationChanged drives the flow. checkForLocaleChange compares
 * the resource configuration with the cached record. On a change, folderNameChanged pairs each
 * recorded folder title with the entry at the same index of the current name array, updates
 * matching workspace folders and the database, then records the new names for the next change. The
 * stored record is read once on a background task, cached in memory, and rewritten on a separate
 * thread whenever it changes.
 */
package com.calvafen.mid.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;

import com.calvafen.mid.launcher.layoutdesktop.AllAppsToFoldersTools;
import com.dorletec.mid.launcher.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class LocaleChangeSupporter {

	private static LocaleChangeSupporter instance;
	private Launcher launcher;

	/**
	 * Number of capacity_folder_id_ preference keys read, and so the number of title slots
	 * initFolderData records.
	 */
	private final int capacitySize = 10;
	private static final String PREFERENCES = "launcher.preferences"; // 存放上一个locale语言(地区)
	/**
	 * Refers to the list object that AllAppsToFoldersTools.oldFolderNames held at construction, so
	 * the clear and refill in folderNameChanged show through that field too.
	 */
	public ArrayList<String> oldFolderNames = AllAppsToFoldersTools.oldFolderNames;
	/**
	 * Result of the latest comparison; it is returned unchanged while the stored record is still
	 * being read.
	 */
	private boolean localeChange = false;
	/**
	 * Null until the background read finishes; after that, the in-memory record that every
	 * comparison reads and updates.
	 */
	private LocaleConfiguration sLocaleConfiguration = null;
	
	private LocaleChangeSupporter(Launcher launcher) {
		super();
		this.launcher = launcher;
	}

	/**
	 * One instance; it serves the launcher of the latest call, as a new Launcher activity takes the
	 * place of the old one.
	 */
	public static LocaleChangeSupporter getInstance(Launcher launcher) {
		if (instance == null) {
			instance = new LocaleChangeSupporter(launcher);
		} else {
			instance.launcher = launcher;
		}
		return instance;
	}
	
	public void onConfigurationChanged(Configuration config) {
		// Only a change found during this call triggers the renames; a change found after the
		// background read only updates localeChange.
		if (checkForLocaleChange()) {
			folderNameChanged();  //修改分类名称
			//更改桌面最左侧指示按钮里的应用分类名称。
			AllAppCategoryManager.homeIndicatorChangeTitle(launcher);
			launcher.launcherLocaleChanged();
			launcher.removeDialogForLocalChange();
			launcher.refreshCircleForLocalChange();
		}
	}

	public boolean checkForLocaleChange() {
        final LocaleConfiguration localeConfiguration = sLocaleConfiguration;
        if (localeConfiguration == null) {
            // On the first call the record is loaded off the main thread, and this call returns
            // the previous result, which starts as false. onPostExecute runs on the main thread,
            // caches the record and compares again, ignoring that second result.
            new AsyncTask<Void, Void, LocaleConfiguration>() {
                @Override
                protected LocaleConfiguration doInBackground(Void... unused) {
                    LocaleConfiguration localeConfiguration = new LocaleConfiguration();
                    readConfiguration(launcher, localeConfiguration);
                    return localeConfiguration;
                }

                @Override
                protected void onPostExecute(LocaleConfiguration result) {
                    sLocaleConfiguration = result;
                    checkForLocaleChange(); // recursive, but now with a locale configuration
                }
            }.execute();
            return localeChange;
        }

        final Configuration configuration = launcher.getResources().getConfiguration();

        final String previousLocale = localeConfiguration.locale;
        final String locale = configuration.locale.toString();

        final int previousMcc = localeConfiguration.mcc;
        final int mcc = configuration.mcc;

        final int previousMnc = localeConfiguration.mnc;
        final int mnc = configuration.mnc;

        // With no stored file, locale stays null and mcc and mnc stay -1, so the first comparison
        // always counts as a change and writes the file.
        final boolean localeChanged = !locale.equals(previousLocale) || mcc != previousMcc ||
            mnc != previousMnc;

        if (localeChanged) {
            // The cached record is updated before the write, so later calls compare against the
            // new values even if the write fails.
            localeConfiguration.locale = locale;
            localeConfiguration.mcc = mcc;
            localeConfiguration.mnc = mnc;

            new Thread("WriteLocaleConfiguration") {
                @Override
                public void run() {
                    writeConfiguration(launcher, localeConfiguration);
                }
            }.start();
        }
        localeChange = localeChanged;
        return localeChange;
    }
	
	private static class LocaleConfiguration {
        public String locale;
        public int mcc = -1;
        public int mnc = -1;
    }
	
	private static void readConfiguration(final Context context,
            final LocaleConfiguration configuration) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(context.openFileInput(PREFERENCES));
            // Fields are read in the order writeConfiguration writes them. If reading fails
            // partway, the fields already read keep their values and the rest keep their defaults,
            // for example a locale with mcc and mnc of -1.
            configuration.locale = in.readUTF();
            configuration.mcc = in.readInt();
            configuration.mnc = in.readInt();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void writeConfiguration(final Context context,
            final LocaleConfiguration configuration) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(context.openFileOutput(PREFERENCES,
                    Context.MODE_PRIVATE));
            out.writeUTF(configuration.locale);
            out.writeInt(configuration.mcc);
            out.writeInt(configuration.mnc);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // After a failed write the file is deleted, so a partial record is not read back next
            // time.
            e.printStackTrace();
            //noinspection ResultOfMethodCallIgnored
            context.getFileStreamPath(PREFERENCES).delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
	
	public void folderNameChanged() {
		// Records the current titles first if none are recorded yet, so the old-to-new pairing
		// below has titles to map.
		initFolderData();
		
		HashMap<String, String> oldAndNewFolderNames = new HashMap<String, String>();
		
		String[] currentLocalName = launcher.getResources().getStringArray(R.array.category_folder_name_array);
		
		// Pairs by index: slot i of the recorded titles maps to entry i of the current array,
		// which must have at least as many entries as there are recorded titles. If two slots hold
		// the same title, the later slot's new name wins; null slots map a null key.
		for (int i = 0; i < oldFolderNames.size(); i++) {
			oldAndNewFolderNames.put(oldFolderNames.get(i), currentLocalName[i].toString());
		}
		
		// Scans every workspace page. Only FolderIcon children whose title is a recorded old name
		// are renamed, saved to the database and re-registered under their id.
		for (int i = 0; i < launcher.mWorkspace.getChildCount(); i++) {
			CellLayout cell = (CellLayout) launcher.mWorkspace.getChildAt(i);			
			for (int j = 0; j < cell.getChildCount(); j++) {
				View child = cell.getChildAt(j);
				if (child instanceof FolderIcon) {
					UserFolderInfo folderInfo = (UserFolderInfo) child.getTag();
					if (oldFolderNames.contains(folderInfo.title.toString())) {
						// 名称有改变
						String currentTitle = oldAndNewFolderNames.get(folderInfo.title.toString());
						folderInfo.title = currentTitle;
						LauncherModel.updateItemInDatabase(launcher, folderInfo);
						launcher.getFolders().put(folderInfo.id, folderInfo);
					}
				}
			}
		}
		
		// The current names become the recorded names, so the next locale change maps from this
		// language.
		oldFolderNames.clear();
		for (String name : currentLocalName) {
			oldFolderNames.add(name);
		}
		
		//要单独处理"常用工具"
		FolderInfo folderInfo = launcher.getFolders().get(LauncherProvider.COMM_TOOL_FOLDER_ID);
		// This folder is renamed from its own string whether or not its title was recorded.
		if (folderInfo != null) {
			folderInfo.title = launcher.getResources().getString(R.string.comm_tool);
			LauncherModel.updateItemInDatabase(launcher, folderInfo);
		}
	}
	
	/**
	 * This runs only when no names are recorded yet. An id that is unset (-1) or has no folder
	 * keeps its slot with null, so each title stays at the index that folderNameChanged pairs with
	 * the string array.
	 */
	private void initFolderData() {
		if (oldFolderNames.size() == 0) {
			// 首次保存原分类名称
			ArrayList<Long> ids = getCapacityFolderIds();
			for (long id : ids) {
				UserFolderInfo folderInfo = (UserFolderInfo) launcher.getFolders().get(id);
				oldFolderNames.add(folderInfo != null ? folderInfo.title.toString() : null);
			}
		}
	}
	
	public ArrayList<Long> getCapacityFolderIds() {
		ArrayList<Long> ret = new ArrayList<Long>();
		SharedPreferences localPreferences = UtiliesDimension.getsPreferences(launcher);
		// Always returns capacitySize entries; a missing key yields -1, which initFolderData
		// records as a null title.
		for (int i = 0; i < capacitySize; i++) {
			long id = localPreferences.getLong("capacity_folder_id_" + i, -1L);
			ret.add(id);
		}
		return ret;
	}
}

/*
 * Shows no screen of its own and only drives an install-or-download flow for a DownloadInfo passed
 * in the intent, finishing when the flow ends. The install action either installs the downloaded
 * file at once or first asks whether to install it or download again. The update action asks
 * whether to start a download through DownloadService. Installing checks that the file exists and
 * that unknown apps may be installed, sending the user to application settings if not. It also
 * checks that the archive parses, then launches the system package installer. Each dialog's
 * closing buttons and the back, menu and search keys call cancel, which removes the notification
 * and finishes.
 */
package com.calvafen.mid.launcher.standard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.calvafen.launcher.common.NotiManager;
import com.calvafen.launcher.common.download.DownloadInfo;
import com.calvafen.launcher.common.download.DownloadService;
import com.calvafen.launcher.common.utils.FileUtil;
import com.calvafen.launcher.common.utils.PkgUtil;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.dorletec.mid.launcher.R;

import java.io.File;

public class DummyActivity extends Activity {

    /**
     * Request codes that onActivityResult uses to tell the returns apart.
     */
    private static final int REQUEST_INSTALL_APP = 0;
    private static final int REQUEST_SET_UNKNOW_SOURCE = 1;

    /**
     * Dialog ids for showDialog; each one selects a builder branch in onCreateDialog and gets the
     * shared listeners in onPrepareDialog.
     */
    private static final int DLG_PACKAGE_ERROR = 0;
    private static final int DLG_UNKNOWN_APPS = DLG_PACKAGE_ERROR + 1;
    private static final int DLG_UPDATE = DLG_UNKNOWN_APPS + 1;
    private static final int DLG_REPLACE_DOWNLOAD = DLG_UPDATE + 1;

    private NotiManager mNm;
    private DownloadInfo mInfo;
    /**
     * When true, the install action first asks through DLG_REPLACE_DOWNLOAD instead of installing
     * at once.
     */
    private boolean mReplace;
    /**
     * File path taken from mInfo.content; it stays available after doInstall clears mInfo.
     */
    private String mPath;

    /**
     * -1 when the intent carries no id; it is passed to NotiManager.cancel as is.
     */
    private int mNotiId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNm = NotiManager.getInstance(this);
        Intent intent = getIntent();
        mNotiId = intent.getIntExtra("notiId", -1);
        mReplace = intent.getBooleanExtra("replace", false);

        String action = intent.getAction();
        if ("com.dorletec.mid.launcher.action.INSTALL".equals(action)) {
            // Without a DownloadInfo there is nothing to install, so the user is told and the
            // activity closes.
            mInfo = intent.getParcelableExtra("downloadInfo");
            if (mInfo != null) {
                mPath = mInfo.content;
                if (!mReplace) {
                    doInstall();
                } else {
                    showDialogInner(DLG_REPLACE_DOWNLOAD);
                }
            } else {
                mNm.showToast(R.string.invalid);
                finish();
            }
        } else if ("com.dorletec.mid.launcher.action.SHOW_UPDATE".equals(action)) {
            mInfo = intent.getParcelableExtra("downloadInfo");
            // The dialog message reads mInfo.name, so the update action expects downloadInfo in
            // the intent.
            showDialogInner(DLG_UPDATE);
        } else {
            // Any other action closes the activity at once.
            finish();
        }
    }

    /**
     * Calls flush on mInfo and drops the reference before installing, so from here on the flow
     * relies only on mPath. A missing file cancels the notification and finishes.
     */
    private void doInstall() {
        mInfo.flush();
        mInfo = null;
        if (mPath != null && new File(mPath).exists()) {
            if (PkgUtil.isInstallingUnknownAppsAllowed(this)) {
                startInstallAppForResult(mPath);
            } else {
                showDialogInner(DLG_UNKNOWN_APPS);
            }
        } else {
            mNm.showToast(R.string.no_find_file);
            mNm.cancel(mNotiId);
            finish();
        }
    }

    /**
     * Internal files are first passed to FileUtil.changeApkMode. An archive that fails to parse
     * stops here with DLG_PACKAGE_ERROR instead of reaching the installer.
     */
    private void startInstallAppForResult(String path) {
        File file = new File(path);
        if (FileUtil.isInternalFile(file)) {
            FileUtil.changeApkMode(file);
        }
        if (PkgUtil.getPackageArchiveInfo(this, path) == null) {
            Log.w("PackageInstaller", "Parse error when parsing manifest. Discontinuing installation");
            showDialogInner(DLG_PACKAGE_ERROR);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");

        // The installer's result returns to onActivityResult under REQUEST_INSTALL_APP.
        startActivityForResult(intent, REQUEST_INSTALL_APP);
    }

    private void showDialogInner(int id) {
        // Removing first makes showDialog build the dialog again through onCreateDialog, so it
        // reflects current fields such as mInfo.name instead of a cached instance.
        removeDialog(id);
        showDialog(id);
    };

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
        case DLG_PACKAGE_ERROR:
        case DLG_UNKNOWN_APPS:
        case DLG_UPDATE:
        case DLG_REPLACE_DOWNLOAD:
            // Menu, search and back all cancel the dialog and are consumed, so each one reaches
            // the cancel listener instead of the activity.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_BACK:
                        dialog.cancel();
                        return true;
                    default:
                        return false;
                    }
                }
            });
            // Buttons that end the flow call cancel(), which runs this listener. It removes the
            // notification and finishes the activity.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mNm.cancel(mNotiId);
                    finish();
                }
            });
            break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
        case DLG_PACKAGE_ERROR:
            return new RuiAlertDialog.Builder(this)
            .setTitle(R.string.Parse_error_dlg_title)
            .setMessage(R.string.Parse_error_dlg_text)
            .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes the file that failed to parse before cancel ends the flow.
                    FileUtil.deleteFile(new File(mPath));
                    dialog.cancel();
                }
            })
            .create();
        case DLG_UNKNOWN_APPS:
            return new RuiAlertDialog.Builder(this)
            .setTitle(R.string.unknown_apps_dlg_title)
            .setMessage(R.string.unknown_apps_dlg_text)
            .setPositiveButton(R.string.action_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dismiss, not cancel: the activity must stay to get the settings result.
                    dialog.dismiss();
                    // On return, onActivityResult checks the permission again under
                    // REQUEST_SET_UNKNOW_SOURCE.
                    Intent intent = new Intent(
                            "android.settings.APPLICATION_SETTINGS");
                    startActivityForResult(intent, REQUEST_SET_UNKNOW_SOURCE);
                }
            })
            .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .create();

        case DLG_UPDATE:
            return new RuiAlertDialog.Builder(this)
            .setTitle(R.string.downlaodprompt)
            .setMessage(getString(R.string.downlaodmsg, mInfo.name))
            .setPositiveButton(R.string.download_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the application context, which outlives this activity; cancel then
                    // finishes the activity.
                    DownloadService.startDownload(getApplicationContext(), mInfo);
                    dialog.cancel();
                }
            })
            .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .create();

        case DLG_REPLACE_DOWNLOAD:
            return new RuiAlertDialog.Builder(this)
            .setTitle(R.string.replace_download_dlg_title)
            .setMessage(R.string.replace_download_dlg_text)
            .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dismiss, not cancel: doInstall still needs the activity.
                    dialog.dismiss();
                    doInstall();
                }
            })
            .setNeutralButton(R.string.download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancels first, then deletes the old file and clears mPath and mInfo.content,
                    // so DownloadService receives the info with no content path.
                    dialog.cancel();
                    FileUtil.deleteFile(mPath);
                    mPath = null;
                    mInfo.content = null;
                    DownloadService.startDownload(getApplicationContext(), mInfo);
                }
            })
            .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .create();
        }
        // Ids not handled above fall back to the framework.
        return super.onCreateDialog(id, args);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_INSTALL_APP:
            // Only a cancelled install cleans up: the notification is removed unless its id is 0,
            // and the activity finishes. Other results leave the activity open.
            if (resultCode == RESULT_CANCELED) {
                if (mNotiId != 0) {
                    mNm.cancel(mNotiId);
                }
                finish();
            }
            break;
        case REQUEST_SET_UNKNOW_SOURCE:
            // Only a RESULT_CANCELED return is handled. The permission is checked again, and the
            // install resumes from mPath if it is now allowed; otherwise the activity finishes.
            if (resultCode == RESULT_CANCELED) {
                if (PkgUtil.isInstallingUnknownAppsAllowed(this)) {
                    startInstallAppForResult(mPath);
                } else {
                    finish();
                }
            }
            break;
        }
    }

}

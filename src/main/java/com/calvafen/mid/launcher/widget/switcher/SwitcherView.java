/*
 * A shortcut-sized desktop tile, an icon plus a title, that opens a folder window holding a grid
 * of quick switches. The constructor builds the list of switch ids from a default string and drops
 * GPS and Bluetooth when the device lacks them. onFinishInflate sizes the tile and then builds the
 * folder content around a SwitcherItemAdapter that shares that list. Tapping a grid cell toggles
 * the switch through SwitcherHelper and refreshes the grid 500 ms later through mHandler. A long
 * press starts that switch's settings action, and SwitcherReceiver calls updateStatusViews when
 * the system state changes.
 */
package com.calvafen.mid.launcher.widget.switcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvafen.mid.launcher.Launcher;
import com.calvafen.mid.launcher.UtiliesDimension;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCache;
import com.calvafen.mid.launcher.bitmapmanager.BitmapCallback;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SwitcherView extends FrameLayout implements View.OnClickListener,
		View.OnLongClickListener {

	public static final String TAG = "Launcher.SwitcherView";
	private TextView mTextView;
	private ImageView switcher;
	private Drawable mImageDrawable = null;
	private List<String> list = new ArrayList<String>();
	/**
	 * Ids 0 to 10 in grid order. The adapter and the click handlers parse them with
	 * Integer.parseInt, so each entry must be a decimal integer.
	 */
	private String defult_index = "0,1,2,3,4,5,6,7,8,9,10";
	/** 可见区域中横向item个数 */
	private static final int NUM_COLUMNS = 3;
	public Context mContext;

	private RelativeLayout switchFolderContent;

	private SwitcherItemAdapter adapter;

	private int heightOfGridView;
	private int heightApplicationBoxed;
	private int cleanerDecorateHeight;
	private int heightGridViewVerticalSpacing;

	private BitmapCache mBitmapCache;

	public SwitcherView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mBitmapCache = BitmapCache.getInstance(context.getApplicationContext());
		initData();
	}

	private void initData() {
		String[] indexs = defult_index.split(",");
		list.clear();
		for (int i = 0; i < indexs.length; i++) {
			list.add(indexs[i]);
		}
		boolean hasGps = SwitcherHelper.hasGPSDevice(mContext);
		if (!hasGps) {
			// remove(Object) with a String removes the first entry equal to "6", not the item at
			// index 6.
			list.remove("6");
		}
		if (!SwitcherHelper.hasBlueTooth()) {
			list.remove("7");
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		final int itemWidth = UtiliesDimension.getInstance(mContext)
				.getShortcutItemWidth();
		final int itemHeight = UtiliesDimension.getInstance(mContext)
				.getShortcutItemHeight();
		int iconWidth = UtiliesDimension.getInstance(mContext)
				.getShortcutIconWidth();
		int iconHeiht = UtiliesDimension.getInstance(mContext)
				.getShortcutIconHeight();
		int iconPaddingTop = UtiliesDimension.getInstance(mContext)
				.getDownLoadPaddintTop();

		mTextView = (TextView) findViewById(R.id.switcherName);
		switcher = (ImageView) findViewById(R.id.switcherIcon);
		// Both the icon and the title open the folder on click and also take long clicks.
		switcher.setClickable(true);
		switcher.setOnClickListener(this);
		switcher.setOnLongClickListener(this);
		mTextView.setClickable(true);
		mTextView.setOnClickListener(this);
		mTextView.setOnLongClickListener(this);
		setOnLongClickListener(this);

		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.switcher);
		FrameLayout.LayoutParams relateLp = (FrameLayout.LayoutParams) relativeLayout
				.getLayoutParams();
		// The sizes set here override the layout XML so the tile matches the other shortcuts. The
		// cast requires R.id.switcher to sit directly inside this FrameLayout.
		relateLp.width = itemWidth;
		relateLp.height = itemHeight;
		relativeLayout.setLayoutParams(relateLp);

		RelativeLayout.LayoutParams rll = (RelativeLayout.LayoutParams) switcher
				.getLayoutParams();
		rll.width = iconWidth;
		rll.height = iconHeiht;
		rll.setMargins(0, iconPaddingTop, 0, 0);
		switcher.setLayoutParams(rll);

		// 设置桌面文字大小
		float titlesize = UtiliesDimension.getInstance(getContext())
				.getTextTitleSize(true);
		mTextView.setTextSize(titlesize);
		// The folder content is built once, after inflation, and every later onClick reuses it.
		initContent();
	}

	private void initContent() {
		// getContext() must be a Launcher, or this cast throws a ClassCastException.
		final Launcher launcher = (Launcher) getContext();
		LayoutInflater inflater = (LayoutInflater) launcher
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switchFolderContent = (RelativeLayout) inflater.inflate(
				R.layout.switcher_view_gridview, null);

		final TextView textview = (TextView) switchFolderContent
				.findViewById(R.id.switcher_title);
		textview.getPaint().setFakeBoldText(true);
		final GridView switchFolderGridView = (GridView) switchFolderContent
				.findViewById(R.id.switch_gridview_content);
		// The adapter gets the same list instance, so the positions used by the click handlers
		// match the adapter's order.
		adapter = new SwitcherItemAdapter(launcher, list);
		switchFolderGridView.setAdapter(adapter);
		switchFolderGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Integer tag = Integer.parseInt(list.get(position));
						SwitcherHelper.toogleSwitcher(launcher, tag);
						// The refresh is delayed 500 ms after the toggle. The TimerTask runs on
						// the timer's own thread, so it sends a message to mHandler to update the
						// views and cancels the timer to end that thread after its single run.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
								timer.cancel();
							}
						}, 500);
					}
				});
		switchFolderGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						Integer tag = Integer.parseInt(list.get(position));
						
						
						// A null action means the switch has no settings screen. A failure to
						// start the activity, for example when no activity matches, is caught and
						// shown as a toast.
						String atction = SwitcherHelper.getSwitcherAction(tag);
						if (atction != null) {
							
							try {
								Intent intent = new Intent(atction);
								launcher.startActivity(intent);
							} catch (Exception e) {
								Toast
										.makeText(
												launcher,
												launcher.getString(R.string.can_not_open_detail),
												Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(launcher,
									launcher.getString(R.string.no_detail_setting), Toast.LENGTH_LONG)
									.show();							
						}
						// Returning true consumes the long press, so onItemClick does not also
						// fire for it.
						return true;
					}
				});
		heightApplicationBoxed = UtiliesDimension.getInstance(launcher)
				.getShortcutItemHeight();
		cleanerDecorateHeight = (int) getResources().getDimension(
				R.dimen.cleaner_decorateHeight);
		heightGridViewVerticalSpacing = (int) getResources().getDimension(
				R.dimen.cleaner_gridview_verticalspacing);
	}

	@Override
	public boolean onLongClick(View v) {
		return performLongClick();
	}

	public void setIconResouce(int resId) {
		// The returned bitmap is shown at once, and the callback sets the icon again whenever the
		// cache delivers a bitmap for it.
		Bitmap bitmap = mBitmapCache.getSwitcherIcon(
				new BitmapCallback() {
					@Override
					public void callBack(String key, Bitmap bitmap) {
						switcher.setImageBitmap(bitmap);
					}
				}, resId);
		switcher.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		if (v == switcher || v == mTextView) {
			Launcher launcher = (Launcher) getContext();
			// Opens the folder over the drag layer, with this tile as the anchor and the prebuilt
			// grid content at the height from computeHieghtOfSwitchGridView.
			launcher.folder.setOpenMode(0);
			launcher.folder.setBackView(launcher.mDragLayer);
			launcher.folder.openFolder(this, switchFolderContent,
					computeHieghtOfSwitchGridView());
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable d = mImageDrawable;
		if (d != null && d.isStateful()) {
			d.setState(getDrawableState());
		}
	}

	/**
	 * 计算作为"快速设置"这个开关并打开的folder窗口的高度.
	 * 
	 * @return folder的高度
	 */
	public int computeHieghtOfSwitchGridView() {
		// Always three rows, with spacing counted once more than the rows. For example, item
		// height 100, spacing 10 and decoration 40 give 100*3 + 10*4 = 340, plus 40 = 380.
		int line = 3;
		heightOfGridView = heightApplicationBoxed * line
				+ heightGridViewVerticalSpacing * (line + 1);
		return heightOfGridView + cleanerDecorateHeight;
	}

	public void toggleSwitcherTitle(boolean isFullScreen) {
		if (!isFullScreen) {
			mTextView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden title takes no layout space.
			mTextView.setVisibility(View.GONE);
		}
	}

	public void updateStatusViews() {
		// adapter stays null until onFinishInflate has run initContent, so broadcasts that arrive
		// earlier are ignored.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The Handler is created while the view is constructed, so handleMessage runs on the looper of
	 * that thread. Only what == 1 triggers a refresh.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (1 == msg.what) {
				updateStatusViews();
			}
		};
	};
}

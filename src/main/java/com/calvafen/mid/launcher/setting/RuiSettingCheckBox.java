/*
 * A settings row built from a fixed layout, showing an icon, title, summary and a checkbox bound
 * to a boolean in the default shared preferences under a key read from XML attributes. The first
 * time a given key is seen, it stores the XML default together with a marker under the key plus
 * "first"; onFinishInflate then loads the stored value into the checkbox. Each toggle writes the
 * preference and passes the key to SettingManager, which forwards recognised keys to its listener.
 */
package com.calvafen.mid.launcher.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorletec.mid.launcher.R;

public class RuiSettingCheckBox extends FrameLayout implements
		CompoundButton.OnCheckedChangeListener {

	private CharSequence title;
	private ImageView icon;
	private TextView titleView;
	private TextView summaryView;
	private CheckBox checkBox;
	private CharSequence summary;
	private Drawable iconDrawable;
	private int layoutId = R.layout.rui_setting_checkbox_container;
	
	private String key;
	
	private boolean checkEnable;
	
	private boolean checked;
	
	/**
	 * Reads no attributes, so title, summary, icon and key all stay null.
	 */
	public RuiSettingCheckBox(Context context) {
		super(context);
	}

	public RuiSettingCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		bindAttrs(attrs);
	}

	public RuiSettingCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bindAttrs(attrs);
	}

	/**
	 * When the attributes are absent, check_enable defaults to true and default_check to false.
	 */
	private void bindAttrs(AttributeSet attrs) {
		TypedArray array = getContext().obtainStyledAttributes(attrs,
				R.styleable.rui_setting);
		title = array.getString(R.styleable.rui_setting_rui_title);
		summary = array.getString(R.styleable.rui_setting_rui_summary);
		iconDrawable = array.getDrawable(R.styleable.rui_setting_rui_icon);
		key = array.getString(R.styleable.rui_setting_setting_key);
		checkEnable = array.getBoolean(R.styleable.rui_setting_rui_check_enable, true);
		boolean defaultChecked = array.getBoolean(R.styleable.rui_setting_rui_default_check, false);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The marker makes the XML default apply only once; later constructions keep whatever
		// value the user last chose.
		boolean firstCreate = sp.getBoolean(key + "first", true);
		if (firstCreate) {
			sp.edit().putBoolean(key + "first", false).commit();
			sp.edit().putBoolean(key, defaultChecked).commit();
		}
		array.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout root's own XML layout params are not applied.
		View root = inflater.inflate(layoutId, null);
		addView(root);
		icon = (ImageView) findViewById(R.id.icon);
		titleView = (TextView) findViewById(R.id.title);
		summaryView = (TextView) findViewById(R.id.summary);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		icon.setImageDrawable(iconDrawable);
		titleView.setText(title);
		summaryView.setText(summary);
		
		checked = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(key, false);
		checkBox.setChecked(checked);
		// The listener is attached after setChecked, so restoring the saved state neither writes
		// it back nor notifies SettingManager.
		checkBox.setOnCheckedChangeListener(this);
		
		if (!checkEnable) {
			checkBox.setVisibility(View.GONE);
		}
	}

	public void setSummary(String summary) {
		this.summary = summary;
		// summaryView is null until onFinishInflate, which then applies the stored summary.
		if (summaryView != null) {
			summaryView.setText(summary);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		checked = isChecked;
		// commit writes synchronously, so the preference already holds the new value when
		// SettingManager's listener runs.
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(key, isChecked).commit();
		SettingManager.notifyOnSettingChanged(key, isChecked);
	}
	
}

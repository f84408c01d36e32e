/*
 * Backs a list of category rows, each with a title and a checkbox, for editing which categories
 * appear. Checkbox changes are written straight into the boolean array the caller passed in, so
 * the caller reads its selections back from that same array. The row count equals that array's
 * length, and the title array must be at least that long. A long press opens a rename dialog that
 * replaces the row's title in the adapter's title array. With the first constructor, that array is
 * the shared AllAppCategoryManager.EDIT_CATEGORY_TITLE reference, so renames change it too.
 */
package com.calvafen.mid.launcher.indicator;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calvafen.mid.launcher.AllAppCategoryManager;
import com.calvafen.mid.launcher.dialog.RuiAlertDialog;
import com.dorletec.mid.launcher.R;

import java.util.ArrayList;

public class IndicatorEditAdapter extends BaseAdapter {
	private boolean [] selectBooleans = null;
	private LayoutInflater mInflater;
	private String[] editCategoryTitle = AllAppCategoryManager.EDIT_CATEGORY_TITLE;
	private Context context = null;
	public IndicatorEditAdapter(Context context, boolean[] selectBooleans) {
		this.selectBooleans = selectBooleans;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public IndicatorEditAdapter(Context context, boolean[] selectBooleans, ArrayList<String> categoryTitles) {
	    this.selectBooleans = selectBooleans;
	    mInflater = LayoutInflater.from(context);
	    this.context = context;
	    // Copies the list into a new array, so renames do not write back into the caller's list.
	    editCategoryTitle = new String[categoryTitles.size()];
	    for (int i = 0; i < categoryTitles.size(); i++) {
	        editCategoryTitle[i] = categoryTitles.get(i);
	    }
	    
	}

	@Override
	public int getCount() {
		// The count comes from the selection array; a shorter title array throws
		// ArrayIndexOutOfBoundsException in getView.
		return selectBooleans.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override	
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.edit_indicator_item, null);
		}
		
		// A final copy of the position is captured by the listeners created below for this
		// binding.
		final int positionFinal = position;
		TextView indicatorTitle = (TextView) convertView.findViewById(R.id.indicator_title);
		indicatorTitle.setText(editCategoryTitle[positionFinal]);
		CheckBox checkBox  = (CheckBox) convertView.findViewById(R.id.indicator_check_box);
		// Detach the listener of a recycled row so setChecked does not write to its old position
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(selectBooleans[positionFinal]);
		// Each binding replaces the earlier listener, so a recycled row writes only to its current
		// position.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectBooleans[positionFinal] = isChecked;
			}
		});		
		// The long-click handler is also replaced on each binding, so the rename applies to the
		// row's current position.
		convertView.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                final EditText editText = new EditText(context);
                editText.setText(editCategoryTitle[positionFinal]);
                new RuiAlertDialog.Builder(context)
                    .setTitle(R.string.category_re_name)   
                    .setView(editText)
                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String editCategoryName = editText.getEditableText().toString();
                            // An empty entry keeps the old title; text made only of spaces is
                            // accepted.
                            if (editCategoryName.length() != 0) {
                                editCategoryTitle[positionFinal] = editCategoryName;
                                // Rebinding the rows shows the new title.
                                notifyDataSetChanged();
                            }
                        }
                    }).show();
                // Returning false reports the long press as not consumed.
                return false;
            }
		});
		return convertView;
	}

}

/*
 * The Builder collects a title, a message, up to three buttons, a list or a custom view and a
 * cancel listener, and builds the plain AlertDialog subclass from them only in create(). Button
 * slots 0, 1 and 2 stand for positive, negative and neutral and are mapped to the DialogInterface
 * button ids in create. A list takes precedence over a custom view, and every dialog made here can
 * be cancelled, also by a touch outside it.
 */
package com.calvafen.mid.launcher.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The launcher's alert dialog. Its Builder keeps what the setters give and create() builds a
 * RuiAlertDialog from it, with lists shown in a ListView of its own.
 */
public class RuiAlertDialog extends AlertDialog {

	protected RuiAlertDialog(Context context) {
		super(context);
	}

	public static class Builder extends AlertDialog.Builder {
		private Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		/**
		 * Indexed by slot: 0 positive, 1 negative, 2 neutral; a null text leaves that button out.
		 */
		private CharSequence[] mButtonTexts = new CharSequence[3];
		private DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
		private ListAdapter mAdapter;
		private DialogInterface.OnClickListener mListListener;
		/**
		 * -1 means that no row starts checked.
		 */
		private int mCheckedItem = -1;
		private boolean mSingleChoice;
		private DialogInterface.OnCancelListener mOnCancelListener;

		public Builder(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public Builder setTitle(int titleId) {
			mTitle = mContext.getText(titleId);
			return this;
		}

		@Override
		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		@Override
		public Builder setMessage(int messageId) {
			mMessage = mContext.getText(messageId);
			return this;
		}

		@Override
		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		@Override
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(0, mContext.getText(textId), listener);
		}

		@Override
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(0, text, listener);
		}

		@Override
		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(1, mContext.getText(textId), listener);
		}

		@Override
		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(1, text, listener);
		}

		@Override
		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(2, mContext.getText(textId), listener);
		}

		private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
			mButtonTexts[index] = text;
			mButtonListeners[index] = listener;
			return this;
		}

		/**
		 * Clears the single-choice flag, so a plain list closes the dialog after a row is picked.
		 */
		@Override
		public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
			mAdapter = adapter;
			mListListener = listener;
			mSingleChoice = false;
			return this;
		}

		/**
		 * Rows use the platform single-choice layout; checkedItem is marked and scrolled to in
		 * create, and picking a row leaves the dialog open.
		 */
		@Override
		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
				DialogInterface.OnClickListener listener) {
			mAdapter = new ArrayAdapter<CharSequence>(mContext,
					android.R.layout.simple_list_item_single_choice, android.R.id.text1, items);
			mListListener = listener;
			mCheckedItem = checkedItem;
			mSingleChoice = true;
			return this;
		}

		@Override
		public Builder setView(View view) {
			mView = view;
			return this;
		}

		@Override
		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			mOnCancelListener = onCancelListener;
			return this;
		}

		@Override
		public RuiAlertDialog create() {
			final RuiAlertDialog dialog = new RuiAlertDialog(mContext);
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}
			if (mMessage != null) {
				dialog.setMessage(mMessage);
			}
			// Maps slot i to its button id: slot 1, set by setNegativeButton, becomes
			// BUTTON_NEGATIVE.
			final int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
					DialogInterface.BUTTON_NEUTRAL };
			for (int i = 0; i < 3; i++) {
				if (mButtonTexts[i] != null) {
					// The dialog dismisses itself after the listener, or at once when it is null.
					dialog.setButton(which[i], mButtonTexts[i], mButtonListeners[i]);
				}
			}
			// A list is shown in a new ListView that becomes the dialog's view, so when both a
			// list and setView were given, the custom view is not shown.
			if (mAdapter != null) {
				ListView list = new ListView(mContext);
				list.setAdapter(mAdapter);
				if (mSingleChoice) {
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					// setSelection scrolls the checked row into view.
					if (mCheckedItem >= 0) {
						list.setItemChecked(mCheckedItem, true);
						list.setSelection(mCheckedItem);
					}
				}
				// With no listener the rows handle their own clicks and the dialog stays open.
				if (mListListener != null) {
					final DialogInterface.OnClickListener listener = mListListener;
					// Copied to finals so the click listener keeps the builder values as they were
					// when create ran.
					final boolean single = mSingleChoice;
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							listener.onClick(dialog, position);
							if (!single) {
								dialog.dismiss();
							}
						}
					});
				}
				dialog.setView(list);
			} else if (mView != null) {
				dialog.setView(mView);
			}
			// Cancelling by back or by an outside touch is always on, whatever was set on the
			// parent Builder; a null mOnCancelListener leaves no listener.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(mOnCancelListener);
			return dialog;
		}

		@Override
		public RuiAlertDialog show() {
			RuiAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}

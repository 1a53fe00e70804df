/*
 * A Builder gathers the icon, title, message, list items and three optional buttons, and create
 * inflates the dialog layout and fills it in one pass. Any part left unset is hidden: no message
 * hides the message view, no items hide the list, and a button without text is gone. Clicks reach
 * the caller's listeners with the dialog itself as the DialogInterface.
 */
package com.valdaza.roottools.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdaza.roottools.R;

/**
 * The app's dialog, on layout dialog: an icon and title, a message, a list of items and up to three
 * buttons. A listener gets the dialog and DialogInterface.BUTTON_* or the index of the item; the
 * dialog stays open until the listener removes it.
 */
public class PopupDialog extends Dialog {

	public PopupDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private final Context context;
		private int icon;
		private String title;
		private String message;
		private String[] items;
		private DialogInterface.OnClickListener itemsListener;
		/**
		 * By default the back key closes the dialog.
		 */
		private boolean cancelable = true;

		// Positive, neutral and negative, in the order of their views in the layout.
		private final int[] buttonIds = { R.id.positiveButton, R.id.neutralButton, R.id.negativeButton };
		/**
		 * Index 0, 1 and 2 of these arrays and of the three below always refer to the same button,
		 * so setButton and create must keep that order.
		 */
		private final int[] buttonWhich = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
				DialogInterface.BUTTON_NEGATIVE };
		/**
		 * A null text at an index means that button is not shown.
		 */
		private final String[] buttonText = new String[3];
		private final boolean[] buttonDefault = new boolean[3];
		private final DialogInterface.OnClickListener[] buttonListener = new DialogInterface.OnClickListener[3];

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.itemsListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * isDefault marks the emphasised button.
		 */
		public Builder setPositiveButton(String text, boolean isDefault, DialogInterface.OnClickListener listener) {
			return setButton(0, text, isDefault, listener);
		}

		public Builder setNeutralButton(String text, boolean isDefault, DialogInterface.OnClickListener listener) {
			return setButton(1, text, isDefault, listener);
		}

		public Builder setNegativeButton(String text, boolean isDefault, DialogInterface.OnClickListener listener) {
			return setButton(2, text, isDefault, listener);
		}

		/**
		 * Calling a setter twice for the same button replaces its text, its emphasis and its
		 * listener.
		 */
		private Builder setButton(int index, String text, boolean isDefault, DialogInterface.OnClickListener listener) {
			buttonText[index] = text;
			buttonDefault[index] = isDefault;
			buttonListener[index] = listener;
			return this;
		}

		public PopupDialog create() {
			final PopupDialog dialog = new PopupDialog(context);
			// The window title is removed because the layout draws its own icon and title.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog);
			dialog.setCancelable(cancelable);

			((ImageView) dialog.findViewById(R.id.icon)).setImageResource(icon);
			((TextView) dialog.findViewById(R.id.title)).setText(title);

			TextView messageView = (TextView) dialog.findViewById(R.id.message);
			if (message == null) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setText(message);
			}

			ListView list = (ListView) dialog.findViewById(R.id.ListItems);
			if (items == null) {
				list.setVisibility(View.GONE);
			} else {
				// Each item is a row of layout list_cmds, and a tap passes the row's position to
				// itemsListener, so the first item reaches it as which 0.
				list.setAdapter(new ArrayAdapter<String>(context, R.layout.list_cmds, items));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						itemsListener.onClick(dialog, position);
					}
				});
			}

			for (int i = 0; i < 3; i++) {
				Button button = (Button) dialog.findViewById(buttonIds[i]);
				if (buttonText[i] == null) {
					button.setVisibility(View.GONE);
					continue;
				}
				button.setText(buttonText[i]);
				if (buttonDefault[i]) {
					button.setTypeface(Typeface.DEFAULT_BOLD);
				}
				// Copied into final locals so that each anonymous listener keeps its own slot's
				// values.
				final DialogInterface.OnClickListener listener = buttonListener[i];
				// The BUTTON_* values are negative and item positions start at 0, so a listener
				// shared by buttons and items can tell them apart.
				final int which = buttonWhich[i];
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.onClick(dialog, which);
					}
				});
			}
			return dialog;
		}
	}
}

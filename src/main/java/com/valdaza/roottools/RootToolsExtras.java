/*
 * Shows a submenu with three buttons, each of which opens another screen by explicit class name.
 * onCreate applies the theme, calls the superclass, then queues a message to its own handler.
 * handleMessage inflates sub_menu_03, sets asset fonts when RootTools.customFonts is on, sets the
 * title and binds the buttons through OnClickListen, which needs that layout already in place. The
 * options menu shows the info dialog, searches the store, reboots through Helpers, or opens the
 * main RootTools screen or Preferences. The info dialog is built in onCreateDialog under the ABOUT
 * id.
 */
package com.valdaza.roottools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdaza.roottools.preferences.Preferences;
import com.valdaza.roottools.views.PopupDialog;

public class RootToolsExtras extends Activity implements View.OnClickListener {

    private static final String TAG = "Extras - ";
    private int ABOUT = 0;
    /**
     * handleMessage ignores msg, so any message sent here rebuilds the whole screen.
     * sendEmptyMessage only queues the work on the main looper, so this runs after onCreate has
     * returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setContentView(R.layout.sub_menu_03);
            if (RootTools.customFonts) {
                Typeface tf =Typeface.createFromAsset(getAssets(),RootTools.TITLE_FONT);
                Typeface tf2 =Typeface.createFromAsset(getAssets(),RootTools.BUTTON_FONT);
                TextView tv = (TextView) findViewById(R.id.titleText);
                TextView vn = (TextView) findViewById(R.id.version_number);
                tv.setTypeface(tf);
                vn.setTypeface(tf2);

            }
            // titleText is looked up again outside the font branch, so the title is set whether or
            // not custom fonts are on.
            TextView title = (TextView) findViewById(R.id.titleText);
            title.setText("Goodie Add-ons");

            OnClickListen();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // applyTheme runs before super.onCreate so that any theme it sets is in place before the
        // activity builds its window.
        RootTools.applyTheme(this);
        super.onCreate(savedInstanceState);
        handler.sendEmptyMessage(0);
    }

    /**
     * Must run after setContentView, because it finds the three buttons by id in sub_menu_03; a
     * missing id gives null and the next call throws. All the buttons share this activity as their
     * listener, and onClick tells them apart by id.
     */
    public void OnClickListen() {
        Button sub1button = (Button) findViewById(R.id.btn_boot_animations);
        Button sub2button = (Button) findViewById(R.id.btn_fonts);
        Button sub3button = (Button) findViewById(R.id.btn_pulldown_editor);
        if (RootTools.customFonts) {
            Typeface tf =Typeface.createFromAsset(getAssets(),RootTools.BUTTON_FONT);
            sub1button.setTypeface(tf);
            sub2button.setTypeface(tf);
            sub3button.setTypeface(tf);
        }


        sub1button.setOnClickListener(this);
        sub2button.setOnClickListener(this);
        sub3button.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 0 to 4 are the values onOptionsItemSelected switches on. An id changed here without
        // its case there falls through to the superclass.
        menu.add(0,0,0,"Info").setIcon(R.drawable.ic_menu_info);
        menu.add(0,1,0,"Find Apps").setIcon(R.drawable.ic_menu_market);
        menu.add(0,2,0,"Reboot").setIcon(R.drawable.ic_menu_reboot);
        menu.add(0,3,0,"Main Menu").setIcon(R.drawable.ic_menu_main);
        menu.add(0,4,0,"Settings").setIcon(R.drawable.ic_menu_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case (0):
            // ABOUT is 0, so this asks onCreateDialog for dialog 0, and the activity keeps the
            // built dialog until removeDialog discards it.
            showDialog(ABOUT);
            return true;
        case (1):
            // If no installed app handles the market scheme, startActivity throws
            // ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev")));
            return true;
        case (2):
            Helpers.getReboot();
            return true;
        case (3):
            startActivity(new Intent(this, RootTools.class));
            return true;
        case (4):
            startActivity(new Intent(this, Preferences.class));
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // check to see if id of the dialog created matches ABOUT
        if (id == ABOUT) {
            // Message example: app_name X and ver 1.2 give "X: V1.2", a blank line, the appinfo
            // text and two newlines.
            dialog = new PopupDialog.Builder(this)
            .setIcon(R.drawable.ic_dialog_info)
            .setTitle("Liberty App Info")
            .setMessage(
                    getString(R.string.app_name) + ": V"
                            + getString(R.string.ver) + "\n\n"
                            + getString(R.string.appinfo) + "\n\n")
                            .setPositiveButton("More Help", true, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setClassName(getApplicationContext(), About.class.getName());
                                    startActivity(intent);
                                }
                            }).setNegativeButton("Ok", false, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // removeDialog discards the kept instance, so the next
                                    // showDialog(ABOUT) builds a fresh one through onCreateDialog.
                                    removeDialog(ABOUT);
                                }
                            }).create();
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG + "onDestory()");
        Helpers.cleanUp();
        super.onDestroy();
    }

    public void onClick(View view) {
        // Each case starts one screen by explicit class name; a click from any other view does
        // nothing.
        switch (view.getId()) {

        case (R.id.btn_boot_animations):
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            intent1.setClassName(getApplicationContext(), BootAnimations.class.getName());
            startActivity(intent1);
            break;
        case (R.id.btn_fonts):
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setClassName(getApplicationContext(), Fonts.class.getName());
            startActivity(intent2);
            break;
        case (R.id.btn_pulldown_editor):
            Intent intent3 = new Intent(Intent.ACTION_VIEW);
            intent3.setClassName(getApplicationContext(), PulldownEditor.class.getName());
            startActivity(intent3);
            break;
        }
    }
}

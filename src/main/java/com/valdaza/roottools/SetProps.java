/*
 * Shows a build-properties submenu of nine buttons, using the same queued-handler setup as the
 * other submenus. onCreate applies the theme, calls the superclass and posts a message. The
 * handler inflates sub_menu_05, applies optional asset fonts, sets the title and binds all nine
 * buttons to this activity. Eight buttons each store a title resource, an array resource and a key
 * string in RootTools static fields, then open AllActivity, so that one screen serves eight
 * properties and the fields are its only input from here. The prop editor button opens PropEditor
 * directly. The options menu and info dialog behave as in the other submenus.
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

public class SetProps extends Activity implements View.OnClickListener {

    private static final String TAG = "setprops - ";
    private int ABOUT = 0;
    /**
     * Runs once for the one message onCreate sends. Sending another would inflate sub_menu_05
     * again and rebind every button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setContentView(R.layout.sub_menu_05);
            if (RootTools.customFonts) {
                Typeface tf =Typeface.createFromAsset(getAssets(),RootTools.TITLE_FONT);
                Typeface tf2 =Typeface.createFromAsset(getAssets(),RootTools.BUTTON_FONT);
                TextView tv = (TextView) findViewById(R.id.titleText);
                TextView vn = (TextView) findViewById(R.id.version_number);
                tv.setTypeface(tf);
                vn.setTypeface(tf2);

            }
            // The title is set on every build, outside the font branch; only its typeface depends
            // on customFonts.
            TextView title = (TextView) findViewById(R.id.titleText);
            title.setText("Build Properties");
            OnClickListen();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RootTools.applyTheme(this);
        super.onCreate(savedInstanceState);
        handler.sendEmptyMessage(0);
    }

    /**
     * Nine lookups against sub_menu_05. Any id absent from that layout returns null and makes the
     * typeface or setOnClickListener call throw, so buttons added to the layout need a line in
     * both blocks here and a case in onClick.
     */
    public void OnClickListen() {
        Button sub1button = (Button) findViewById(R.id.btn_ringdelay);
        Button sub2button = (Button) findViewById(R.id.btn_vmheap);
        Button sub3button = (Button) findViewById(R.id.btn_maxevents);
        Button sub4button = (Button) findViewById(R.id.btn_proxdelay);
        Button sub5button = (Button) findViewById(R.id.btn_stagefright);
        Button sub6button = (Button) findViewById(R.id.btn_wifiscan);
        Button sub7button = (Button) findViewById(R.id.btn_lcddensity);
        Button sub8button = (Button) findViewById(R.id.btn_lights);
        Button sub9button = (Button) findViewById(R.id.btn_prop_editor);
        if (RootTools.customFonts) {
            // One asset typeface is loaded and shared by all nine buttons rather than loaded per
            // button.
            Typeface tf =Typeface.createFromAsset(getAssets(),RootTools.BUTTON_FONT);
            sub1button.setTypeface(tf);
            sub2button.setTypeface(tf);
            sub3button.setTypeface(tf);
            sub4button.setTypeface(tf);
            sub5button.setTypeface(tf);
            sub6button.setTypeface(tf);
            sub7button.setTypeface(tf);
            sub8button.setTypeface(tf);
            sub9button.setTypeface(tf);
        }


        sub1button.setOnClickListener(this);
        sub2button.setOnClickListener(this);
        sub3button.setOnClickListener(this);
        sub4button.setOnClickListener(this);
        sub5button.setOnClickListener(this);
        sub6button.setOnClickListener(this);
        sub7button.setOnClickListener(this);
        sub8button.setOnClickListener(this);
        sub9button.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0,0,0,"Info").setIcon(R.drawable.ic_menu_info);
        menu.add(0,1,0,"Find Apps").setIcon(R.drawable.ic_menu_market);
        menu.add(0,2,0,"Reboot").setIcon(R.drawable.ic_menu_reboot);
        menu.add(0,3,0,"Main Menu").setIcon(R.drawable.ic_menu_main);
        menu.add(0,4,0,"Settings").setIcon(R.drawable.ic_menu_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids match the order added in onCreateOptionsMenu: 0 info, 1 store search, 2 reboot, 3
        // main screen, 4 settings.
        switch (item.getItemId()) {
        case (0):
            showDialog(ABOUT);
            return true;
        case (1):
            // The store search needs an app that handles the market scheme; without one,
            // startActivity throws ActivityNotFoundException.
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
            // Built only when the id equals ABOUT (0). The message joins three string resources,
            // so a text change needs only resource edits.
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
                                    // Dropping the kept dialog forces onCreateDialog to run again
                                    // on the next showDialog(ABOUT).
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
        // Keys do not always follow the button id or array name: btn_lights uses array
        // button_light and key "BTNLIGHTS", and btn_maxevents uses window_max_events with key
        // "MAXEVENTS". Anything matching on ACTID must use these exact strings.
        switch (view.getId()) {

        // All three statics are written before startActivity. Skipping one would leave the value
        // from the previous button, such as an earlier title paired with this array.
        case (R.id.btn_ringdelay):
            RootTools.ACTTITLE = R.string.ringdelay;
            RootTools.ACTARRAY = R.array.ring_delay;
            RootTools.ACTID = "RINGDELAY";
            startActivity(new Intent(this, AllActivity.class));
            break;
        case (R.id.btn_vmheap):
            RootTools.ACTTITLE = R.string.vmheap;
            RootTools.ACTARRAY = R.array.vmheap;
            RootTools.ACTID = "VMHEAP";
            startActivity(new Intent(this, AllActivity.class));
            break;
        case (R.id.btn_maxevents):
            RootTools.ACTTITLE = R.string.maxevents;
            RootTools.ACTARRAY = R.array.window_max_events;
            RootTools.ACTID = "MAXEVENTS";
            startActivity(new Intent(this, AllActivity.class));
            break;
        case (R.id.btn_proxdelay):
            RootTools.ACTTITLE = R.string.proxdelay;
            RootTools.ACTARRAY = R.array.proximity_delay;
            RootTools.ACTID = "PROXDELAY";
            startActivity(new Intent(this, AllActivity.class));
            break;
        case (R.id.btn_stagefright):
            RootTools.ACTTITLE = R.string.stagefright;
            RootTools.ACTARRAY = R.array.stagefright;
            RootTools.ACTID = "STAGEFRIGHT";
            startActivity(new Intent(this, AllActivity.class));
            break;
        case (R.id.btn_wifiscan):
            RootTools.ACTTITLE = R.string.wifiscan;
            RootTools.ACTARRAY = R.array.wifi_scan;
            RootTools.ACTID = "WIFISCAN";
            startActivity(new Intent(this, AllActivity.class));
            break;
        case (R.id.btn_lcddensity):
            // The array resource is named LCD_Density, with capitals and an underscore, unlike the
            // lowercase names used by the other cases.
            RootTools.ACTTITLE = R.string.lcddensity;
            RootTools.ACTARRAY = R.array.LCD_Density;
            RootTools.ACTID = "LCDDENSITY";
            startActivity(new Intent(this, AllActivity.class));
            break;
        case (R.id.btn_lights):
            RootTools.ACTTITLE = R.string.lights;
            RootTools.ACTARRAY = R.array.button_light;
            RootTools.ACTID = "BTNLIGHTS";
            startActivity(new Intent(this, AllActivity.class));
            break;
        // This case starts PropEditor by class name and leaves the RootTools statics unchanged.
        case (R.id.btn_prop_editor):
            Intent intent4 = new Intent(Intent.ACTION_VIEW);
            intent4.setClassName(getApplicationContext(), PropEditor.class.getName());
            startActivity(intent4);
            break;
        }
    }
}

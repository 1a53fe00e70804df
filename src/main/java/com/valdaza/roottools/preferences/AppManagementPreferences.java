/*
 * Shows a settings screen whose entries are inflated from the app_management_settings XML resource
 * when the activity is created.
 */
package com.valdaza.roottools.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.valdaza.roottools.R;

public class AppManagementPreferences extends PreferenceActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.app_management_settings);
	}
}

/*
 * Shows a list of two settings screens, options and notifications, and opens the tapped one as a
 * fragment over the list.
 */
package com.weltadex.news.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltadex.news.R;
import com.weltadex.news.view.fragment.NotificationSettingsFragment;
import com.weltadex.news.view.fragment.OptionsFragment;

/**
 * The launcher: lists the settings screens; a row opens its screen over the list.
 */
public class SettingsActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] { getString(R.string.setting_options), getString(R.string.setting_notifications) }));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 opens the options, and any other row (here only row 1) opens the notification
		// settings.
		Fragment fragment = position == 0 ? new OptionsFragment() : new NotificationSettingsFragment();
		// The fragment is added over the list instead of replacing it and pushed on the back
		// stack, so Back removes the screen and shows the list again.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
	}
}

package com.zalvivex.secret.c.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.zalvivex.secret.c.R;
import com.zalvivex.secret.c.fragment.FragmentContactList;
import com.zalvivex.secret.c.fragment.FragmentFileList;
import com.zalvivex.secret.c.fragment.FragmentImageFloder;
import com.zalvivex.secret.c.fragment.FragmentResetPass;
import com.zalvivex.secret.c.fragment.FragmentSMSList;
import com.zalvivex.secret.c.utils.Backup;
import com.zalvivex.secret.c.utils.HideAppIcon;
import com.zalvivex.secret.c.view.DialogHideApp;
import com.zalvivex.secret.c.view.SwitchButton;

/**
 * The vault: one section at a time in the container, picked from the drawer's list of section
 * titles. Section n is row n-1: 1 Pictures, 2 Videos, 3 Files, 4 Messages, 5 Contacts,
 * 6 Password, 7 Hide icon.
 */
public class MainActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	/** The vault's one video folder, opened by the Videos section. */
	public static final String VIDEO_FLODER = "video";
	private String[] titles;
	private DrawerLayout drawer;
	private ListView sectionList;
	private ActionBarDrawerToggle toggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// read first: a section the system makes anew (after a rotation) sets its title in onCreate
		titles = getResources().getStringArray(R.array.vault_sections);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		sectionList = (ListView) findViewById(R.id.section_list);
		sectionList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, titles));
		sectionList.setOnItemClickListener(this);
		toggle = new ActionBarDrawerToggle(this, drawer, R.string.vault_drawer_open,
				R.string.vault_drawer_close);
		drawer.addDrawerListener(toggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		showSection(1);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		toggle.syncState();
	}

	/** Leaving the vault backs up its settings and records. */
	@Override
	protected void onStop() {
		super.onStop();
		new Backup(this).doBackup();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (toggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		drawer.closeDrawer(sectionList);
		showSection(position + 1);
	}

	/** Shows section number (1 to 7); Videos opens VideoActivity and keeps the current one. */
	public void showSection(int number) {
		Fragment fragment = null;
		switch (number) {
		case 1:
			fragment = new FragmentImageFloder(1);
			break;
		case 2:
			startActivity(new Intent(this, VideoActivity.class).putExtra("floder", VIDEO_FLODER));
			break;
		case 3:
			fragment = new FragmentFileList(3);
			break;
		case 4:
			fragment = new FragmentSMSList(4);
			break;
		case 5:
			fragment = new FragmentContactList(5);
			break;
		case 6:
			fragment = new FragmentResetPass();
			onSectionAttached(6);
			break;
		case 7:
			fragment = new FragmentHideIcon();
			break;
		}
		if (fragment != null)
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.vault_container, fragment).commit();
	}

	/** Called by the section fragments: the title is the section's. */
	public void onSectionAttached(int number) {
		setTitle(titles[number - 1]);
	}

	/** Back to the first section. */
	public void back() {
		showSection(1);
	}

	@Override
	public void onBackPressed() {
		if (drawer.isDrawerOpen(sectionList)) {
			drawer.closeDrawer(sectionList);
			return;
		}
		// A section in edit mode leaves it first.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.vault_container);
		if (f instanceof FragmentImageFloder && ((FragmentImageFloder) f).goBack())
			return;
		if (f instanceof FragmentFileList && ((FragmentFileList) f).goBack())
			return;
		if (f instanceof FragmentContactList && ((FragmentContactList) f).goBack())
			return;
		finish();
	}

	/**
	 * Section 7: a switch that hides the launcher icon (after DialogHideApp's OK) or shows it again.
	 */
	public static class FragmentHideIcon extends Fragment implements
			CompoundButton.OnCheckedChangeListener {
		private SwitchButton switchButton;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_hide_icon, container, false);
			switchButton = (SwitchButton) rootView.findViewById(R.id.hide_icon_switch);
			// a restored backup holds the setting as a String
			switchButton.setChecked(Boolean.parseBoolean(String.valueOf(getActivity()
					.getSharedPreferences((String) null, Context.MODE_PRIVATE).getAll().get("hideIcon"))));
			switchButton.setOnCheckedChangeListener(this);
			return rootView;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(7);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				int[] xy = new int[2];
				switchButton.getLocationOnScreen(xy);
				DialogHideApp dialog = new DialogHideApp(getActivity(), R.style.VaultDialog, xy,
						switchButton);
				// Closed without a button (Back or a touch): the icon stays, so the switch goes off.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						switchButton.setChecked(false);
					}
				});
				dialog.show();
			} else {
				// Also reached by the dialog's Cancel: the icon is shown already then.
				HideAppIcon.hideLauncherIcon(getActivity(), CaculateActivity.class, false);
				SharedPreferences.Editor edit = getActivity().getSharedPreferences((String) null, Context.MODE_PRIVATE)
						.edit();
				edit.putBoolean("hideIcon", false);
				edit.commit();
			}
		}
	}
}

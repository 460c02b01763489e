package de.torratix.rcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import app.media.model.NavigationHistory;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.list.OnItemMenuClickListener;
import de.torratix.rcp.android.mute.AppUtils;

/**
 * Lists the entries of NavigationHistory and hands the chosen index back to the caller as the
 * activity result.
 */
public class OpenBookmarkActivity extends AppCompatActivity implements OnItemMenuClickListener {

	/** The adapter holding the list items */
	private BookmarkListAdapter bookmarkAdapter;

	/** Index of the selected bookmark, -1 if none */
	int selectedBookmark = -1;

	private Toast emptyToast = null;

	@Override
	public void onBackPressed() {
		// The result has to be set before the back navigation runs, or the caller never receives
		// it.
		finishWithSelection();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme is applied before super.onCreate so the views created afterwards pick it up.
		AppUtils.applyTheme(this, settings);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_openbookmark);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			Resources res = getResources();
			ab.setTitle(res.getString(R.string.bookmarks));
		}

		ListView mainView = (ListView) findViewById(android.R.id.list);
		mainView.setOnItemClickListener(new BookmarkClickListener(this));
		bookmarkAdapter = new BookmarkListAdapter(this, this);
		bookmarkAdapter.setBookmarks(NavigationHistory.getInstance().getEntries());
		bookmarkAdapter.setListener(this);
		mainView.setAdapter(bookmarkAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finishWithSelection();
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume so changes made while this screen was hidden are shown.
		refreshBookmarks();

		if (bookmarkAdapter.getCount() < 1) {
			String message = getString(R.string.bookmarks_empty);
			emptyToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			emptyToast.setGravity(Gravity.CENTER, 0, 0);
			emptyToast.show();
		}

	}

	/**
	 * Update the list of bookmarks.
	 */
	final void refreshBookmarks() {
		bookmarkAdapter.setBookmarks(NavigationHistory.getInstance().getEntries());
	}

	/** The index among the history entries of the bookmark shown at the list position. */
	int entryIndex(int position) {
		return NavigationHistory.getInstance().getEntries().indexOf(bookmarkAdapter.getItem(position));
	}

	/**
	 * Set result and finish the activity.
	 */
	private void finishWithSelection() {
		// The result is always RESULT_OK, even with no selection, so the caller must check for -1.
		Intent intent = new Intent();
		intent.putExtra("selectedBookmark", selectedBookmark);
		setResult(Activity.RESULT_OK, intent);
		finish();

		// Cancel popup message if it is visible
		if (emptyToast != null)	emptyToast.cancel();
	}

	/**
	 * Handle clicks on menu icon in bookmark view.
	 */
	@Override
	public void onItemMenuClick(View v, int itemNumber) {
		PopupMenu popupMenu = new PopupMenu(this, v);
		popupMenu.getMenuInflater().inflate(R.menu.bookmark_popup, popupMenu.getMenu());
		// The listener keeps the row's index among the history entries (the list hides one of
		// them), so the popup acts on the row whose icon was tapped.
		popupMenu.setOnMenuItemClickListener(new BookmarkMenuListener(this, entryIndex(itemNumber)));
		popupMenu.show();
	}

}

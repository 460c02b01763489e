package de.torratix.rcp.android.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.media.model.Album;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaTrack;
import app.media.model.Playlist;
import app.util.MiscUtil;
import app.util.PlaylistXmlManager;
import app.localization.Messages;

import com.mobeta.android.dslv.DragSortListView;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.list.OnItemMenuClickListener;
import de.torratix.rcp.android.list.PlaylistAdapter;
import de.torratix.rcp.android.mute.AppUtils;
import de.torratix.rcp.android.playback.CoverArtComposer;
import de.torratix.rcp.android.playback.AddToQueueCommand;
import de.torratix.rcp.android.playback.PlaylistSaver;
import de.torratix.rcp.android.playback.ResultCallback;
import de.torratix.rcp.android.widget.AlertDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Shows the saved playlists and their contents.
 */
public class OpenPlaylistActivity extends AppCompatActivity implements OnItemMenuClickListener, ResultCallback {

	/** The adapter holding the list items */
	PlaylistAdapter playlistAdapter;

	/** List view */
	DragSortListView playlistView;

	/** Toggle to show/hide the statistics footer */
	private boolean showStatistics;

	/** Item count limit from the searchbar_limit setting */
	private int searchLimit;

	/** Indicates that the current list has more items than searchLimit */
	private boolean limitExceeded;

	/** Root list of saved playlists */
	MediaContainer rootPlaylist;

	/** Currently shown list */
	MediaContainer currentPlaylist = null;

	/** List for holding indexes of multi selected items */
	ArrayList selectedItems = new ArrayList(); // of Integer index

	/** Active action mode, if any */
	ActionMode actionMode;

	/** Action mode callback for selecting several rows */
	MultiSelectCallback multiSelectCallback;

	/** Lock for building the list of saved playlists */
	private Object lock = new Object();

	/** Toast shown when the list is empty */
	private Toast toast = null;

	/** Current savable playlist has been modified, prompt for save */
	boolean awaitingSaveChoice = false;
	
	/** Search box in the action bar */
	SearchView searchView;

	/** Icon to expand searchbar */
	MenuItem searchMenuItem;

	/** '+' button next to the search box */
	ImageButton addButton;

	/** Search box is expanded; typed text filters the list */
	boolean searchActive = false;

	/**
	 * Nothing changes or reads it.
	 */
	boolean modified = false;

	/** Remembers if we are viewing a directory or a play queue */
	boolean directoryMode = true;

	/** drag/drop callback */
	private DragSortListView.DropListener dropListener = new DragMoveListener(this);

	/** remove callback */
	private DragSortListView.RemoveListener removeListener = new DragRemoveListener(this);

	/** Gesture detector for the list */
	GestureDetector gestureDetector;

	/** drag scroll speed */
	private DragSortListView.DragScrollProfile dragScrollProfile = new DragSpeedListener(this);

	@Override
	public void onBackPressed() {

		// An open multi-select is closed first so the selection does not carry over to the next
		// list.
		finishActionMode();

		// Leave the activity in directory mode, otherwise go back to the root list
		if(directoryMode) {

			super.onBackPressed();

		} else {

			playlistView.setDragEnabled(false);
			// Redrawing the rows is what removes the drag handles after dragging is switched off.
			playlistView.invalidateViews(); // hide drag handle

			if (awaitingSaveChoice) {

				// The prompt's listeners decide what to show next, so the root list is not set
				// here.
				promptSaveChanges(false);

			} else {

				setCurrentPlaylist(rootPlaylist);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		// The theme must be in place before super.onCreate and setContentView, or the views keep
		// the default one.
		AppUtils.applyTheme(this, settings); // set theme before creating view

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_openplaylist);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
		}

		// Get user settings
		String searchMode = settings.getString("search_mode", "contains");
		showStatistics = settings.getBoolean("statistics_footer", true);
		// Lists with more items than this limit show the first options menu item; the default is
		// 30.
		searchLimit = AppUtils.getIntPref(settings, "searchbar_limit", 30);

		// Playlist structure containing all saved playlists
		loadSavedPlaylists();

		// Populate the list
		playlistAdapter = new PlaylistAdapter(this, searchMode);
		// The adapter must exist before setCurrentPlaylist below, because refreshPlaylist hands it
		// the list.
		playlistAdapter.setMenuClickListener(this);
		playlistView = (DragSortListView) findViewById(R.id.playlist_listview);
		playlistView.setAdapter(playlistAdapter);
		playlistView.setFastScrollEnabled(true);

		// Drop, remove and drag scroll callbacks
		playlistView.setDropListener(dropListener);
		playlistView.setRemoveListener(removeListener);
		playlistView.setDragScrollProfile(dragScrollProfile);

		// Gesture detection on the list
		gestureDetector = new GestureDetector(this, new PlaylistGestureListener(this));

		// Properties of drag handles
		PlaylistDragSortController dslvController = new PlaylistDragSortController(this, playlistView);
		dslvController.setDragHandleId(R.id.dslv_drag_handle);
		dslvController.setSortEnabled(true);
		dslvController.setRemoveEnabled(true);
		dslvController.setDragInitMode(1);
		TypedValue tv = new TypedValue();
		getTheme().resolveAttribute(R.attr.playlistDslvBackground, tv, true);
		dslvController.setBackgroundColor(tv.data);

		// Dragging stays off until a saved playlist is opened
		playlistView.setDragEnabled(false);
		playlistView.setFloatViewManager(dslvController);
		playlistView.setOnTouchListener(dslvController);

		// Needs rootPlaylist, so loadSavedPlaylists must run earlier in this method.
		setCurrentPlaylist(rootPlaylist);

		findViewById(R.id.footer).setVisibility(showStatistics ? View.VISIBLE: View.GONE);

		multiSelectCallback = new MultiSelectCallback(this, playlistView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// add elements to the action bar
		getMenuInflater().inflate(R.menu.openplaylist, menu);

		searchMenuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search_hint));
		// The cast relies on the search view's first child being a LinearLayout; the '+' button is
		// appended to it.
		LinearLayout searchViewLayout = (LinearLayout) searchView.getChildAt(0);

		// Add a hidden '+' imagebutton after the search field
		addButton = new ImageButton(this);
		addButton.setImageResource(R.drawable.ic_add);
		addButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		addButton.setVisibility(View.GONE);
		addButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		addButton.setOnClickListener(new AddAllClickListener(this));
		searchViewLayout.addView(addButton);

		// Listen for expanding and collapsing the search
		searchMenuItem.setOnActionExpandListener(new SearchExpandListener(this));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		switch (id) {

			case android.R.id.home: // back button
				this.onBackPressed();
				return true;

			case R.id.popmenu_append_to_playlist: {
				PlaylistLoadTask playlistLoadTask = new PlaylistLoadTask(this, 2);
				// Both menu actions load the playlist named by the current list's category; they
				// differ only in the mode passed to the task.
				playlistLoadTask.execute(currentPlaylist.getCurrent().getCategory());
				return true;
			}

			case R.id.popmenu_load_playlist: {
				PlaylistLoadTask playlistLoadTask = new PlaylistLoadTask(this, 1);
				playlistLoadTask.execute(currentPlaylist.getCurrent().getCategory());
				return true;
			}

			case R.id.action_save: {
				// The cast only holds while a saved playlist is open; the save item is hidden in
				// directory mode.
				PlaylistSaver playlistSaver = new PlaylistSaver(this, (Playlist) currentPlaylist);
				playlistSaver.setCallback(this);
				playlistSaver.validateAndSave();
				return true;
			}

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		if (toast != null) toast.cancel();
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// First item only when the list exceeds the limit
		menu.getItem(0).setVisible(limitExceeded);

		menu.getItem(1).setVisible(!directoryMode);
		menu.getItem(2).setVisible(!directoryMode);
		menu.getItem(3).setVisible(!directoryMode);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {

		super.onResume();

		// A pending save prompt does not survive a pause; resuming clears it.
		awaitingSaveChoice = false;

		int itemCount = currentPlaylist != null ? currentPlaylist.getItemCount() : 0;

		if (itemCount < 1) {
			String message = getString(R.string.saved_playlists_empty);
			toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Finish the action mode if it is active.
	 */
	private void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Shows alert dialog asking if the whole list of tracks shall be added to library
	 */
	final void confirmAddAllToLibrary() {

		String message = "";

		if(playlistAdapter.getCount() == 0) {

			message = getString(R.string.library_add_list_empty);
			AlertDialogHelper.getInstance().showToast(this, message);

		} else {

			message = getString(R.string.library_add_all_confim);
			new AlertDialog.Builder(this).
					setMessage(Html.fromHtml(message)).
					setTitle("Torratix").
					setPositiveButton(getString(R.string.alert_dialog_yes), new AddAllConfirmListener(this)).
					setNegativeButton(getString(R.string.alert_dialog_no), null).show();
		}
	}

	/**
	 * Asks whether the changes of the current playlist shall be saved.
	 * 
	 * @param finish flag handed to the save listener
	 */
	public void promptSaveChanges(boolean finish){

		// Only a Playlist can be saved; for any other list no dialog appears, but the flag is
		// still cleared.
		if(currentPlaylist instanceof Playlist){
			PlaylistSaver playlistSaver = new PlaylistSaver(this, (Playlist) currentPlaylist);
			playlistSaver.setCallback(this);
			AlertDialog dialog = new AlertDialog.Builder(this).
					setMessage(getString(R.string.save_changes)).
					setTitle("Torratix").
					setPositiveButton(getString(R.string.alert_dialog_yes), new PlaylistSaveClickListener(this, playlistSaver, finish)).
					setNegativeButton(getString(R.string.alert_dialog_no), new PlaylistReloadClickListener(this)).create();

			// The dialog cannot be dismissed by tapping outside it, so the user has to pick yes or
			// no.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		this.awaitingSaveChoice = false;
	}

	/**
	 * Shows the current playlist in the list and the action bar
	 *
	 * @param refreshOptionsMenu Refresh the options menu
	 */
	public void refreshPlaylist(boolean refreshOptionsMenu) {

		if (currentPlaylist != null) {

			String category = currentPlaylist.getCurrent().getCategory();
			// Server lists count as directory mode; that hides the playlist actions and changes
			// what back does.
			directoryMode = currentPlaylist.isServerList();

			if (getSupportActionBar() != null) {
				getSupportActionBar().setTitle(category);
			}

			int itemCount = currentPlaylist.getItemCount();
			// For example, with a limit of 30, a list of 31 items sets this and 30 items do not.
			limitExceeded = itemCount > searchLimit;

			if (refreshOptionsMenu) {
				supportInvalidateOptionsMenu();
			}

			List expandedList = currentPlaylist.getExpandedItems();
			playlistAdapter.setItems(currentPlaylist);
			updateStatistics(category, expandedList, itemCount);
		}
	}

	@Override
	public void onResult(int result, String message) {
		// The reload runs on the UI thread whichever thread reports the result.
		runOnUiThread(new PlaylistReloadRunnable(this, result));
	}

	/**
	 * Called on the UI thread when a save or delete has reported its result, before the list is
	 * refreshed. Nothing in this screen waits for that task.
	 */
	void onTaskFinished() {
	}

	/**
	 * Adds or removes a Integer index into the list of selected items
	 * 
	 * @param integer
	 *            The index to toggle
	 */
	private void toggleSelection(Integer integer) {
		synchronized (selectedItems) {
			if (selectedItems.contains(integer)) {
				selectedItems.remove(integer);
			} else {
				selectedItems.add(integer);
			}
		}
	}

	void onPlaylistItemClick(final int position) {

		// INVALID_POSITION and positions past the item count (such as non-data rows) are ignored.
		if ( (currentPlaylist == null) ||
			 (position >= currentPlaylist.getItemCount()) ||
			 (position == AdapterView.INVALID_POSITION) ) {
			return;
		}

		MediaItem item = (MediaItem) playlistView.getItemAtPosition(position);

		if (item.getObjectClass().equals("de.torratix.playlist")) {

			// Open the saved playlist, its items can be dragged
			playlistView.setDragEnabled(true);
			PlaylistLoadTask playlistLoadTask = new PlaylistLoadTask(this, 0);
			playlistLoadTask.execute(item.getCategory());

		} else if (actionMode != null) {

			// Toggle selection while in action mode
			toggleSelection(position);

		} else {

			// Otherwise add the item
			String message;
			MediaItem[] mia = { item };
			AddToQueueCommand command = new AddToQueueCommand(mia, true);
			if (command.execute()) {
				// The cast assumes every item here that is not a saved playlist is a MediaTrack.
				message = "\"" + ((MediaTrack) item).getCategory() + "\"";
				message = getString(R.string.library_add) + " " + message + " " + getString(R.string.library_add2);
				message += "\n" + getString(R.string.library_add_start);
			} else {
				// execute returning false is reported as the free version limit.
				message = getString(R.string.free_version_limit);
			}
			showToast(message);
		}
	}

	/**
	 * Updates the currently viewed playlist
	 * @param list the playlist
	 */
	public void setCurrentPlaylist(MediaContainer list) {
		currentPlaylist = list;
		refreshPlaylist(true);
	}

	public void loadSavedPlaylists() {

		List filesList = new ArrayList();

		// Check if playlist directory exists
		if (AbsRcpActivity.playlistDir != null && AbsRcpActivity.playlistDir.list() != null) {

			filesList = Arrays.asList(AbsRcpActivity.playlistDir.list());
		}

		MediaContainer mediaList = new MediaContainer(true);

		synchronized (lock) {

			mediaList.getCurrent().setCategory(getString(R.string.saved_playlists));

			// Sort by file name
			Collections.sort(filesList);

			// Create the list with playlist names
			if (filesList.size() > 0) {

				for (Iterator<String> iterator = filesList.iterator(); iterator.hasNext();) {
					String file = iterator.next();

					Album item = new Album("de.torratix.playlist");
					final int LENGTH_TORRATIX_PLAYLIST_EXTENSION = 4;
					String title = Messages.translate("TORRATIX_PLAYLIST_EXTENSION");
					// Only files ending in the translated playlist extension become entries;
					// others are skipped.
					if (file.toLowerCase(Locale.ENGLISH).endsWith(title)){
						// The title is the file name minus its last four characters; the cover is
						// looked up as title + ".jpg" in the covers directory.
						title = file.substring(0, file.length() - LENGTH_TORRATIX_PLAYLIST_EXTENSION);
						item.setCategory(title);
						item.setPath("file://" + Uri.parse(new File(AbsRcpActivity.playlistCoversDir,
								title + ".jpg").getAbsolutePath()).toString());
						mediaList.addEntry(item);

					}
				}
			}
			// The new list is only published once fully built, and inside the lock. It becomes the
			// current list, so the caller's refresh shows it.
			currentPlaylist = rootPlaylist = mediaList;
		}
	}

	private void updateStatistics(String category, List list, int itemCount) {

		String message = "";

		// Get sum of duration and a list of paths for covers
		boolean coverURIsFull = false;
		int totalSeconds = 0;
		boolean hasBroadcasts = false;

		if (!directoryMode) {

			coverURIsFull = CoverArtComposer.coverExists(category);
			List coverURIs = new ArrayList();

			for(int i=0; i < list.size(); i++) {
				MediaTrack track = (MediaTrack) list.get(i);
				// Negative results from parseDuration are counted as zero seconds.
				totalSeconds += Math.max(0, MiscUtil.parseDuration(track.getDisplayDuration()));
				hasBroadcasts |= track.isAudioBroadcast();
				// Cover collection is skipped when a composed cover already exists for this
				// playlist.
				if (!coverURIsFull) {
					String coverURI = track.getPath();
					if (!coverURIs.contains(coverURI)) {
						coverURIs.add(coverURI);
						// Only distinct paths count. For example, paths A, A, B, C, D, E collect
						// A, B, C, D and stop there.
						if (coverURIs.size() >= 4) {
							coverURIsFull = true;  // enough covers collected
						}
					}
				}
			}

			message = getResources().getQuantityString(R.plurals.playlist_titles, itemCount, itemCount);
			if (!hasBroadcasts) {
				message += " / " + MiscUtil.formatTime(totalSeconds, 1, true);
			} else {
				// A broadcast has no fixed length, so the total duration is shown as a
				// placeholder.
				message += " / --:--:--";
			}

			// Load the covers for the playlist cover
			if (coverURIs.size() > 0) {
				CoverArtComposer coverArtComposer = new CoverArtComposer(coverURIs, category);
				for(int i = 0; i < coverURIs.size(); i++) {
					String url = (String) coverURIs.get(i);
					// A null path can be collected but is not loaded.
					if (url == null)
						continue;

					RcpActivity.getImageLoader().loadImage(url, RcpActivity.displayOptions, coverArtComposer);
				}
			}

		} else {
			message = getResources().getQuantityString(R.plurals.directory_items, itemCount, itemCount);
		}

		if (showStatistics) {
			((TextView) findViewById(R.id.statistics)).setText(message);
		}
	}

	void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemMenuClick(View v, int position) {
		MediaItem mi = (MediaItem) playlistView.getItemAtPosition(position);

		// The placeholder row shown when no playlists are saved gets no menu.
		if (mi == null || mi.getCategory().equals(Messages.translate("ERROR_NO_SAVED_PLAYLISTS"))) {

			return; // We don't pop menu when there are no saved playlists
		}

		// The popup menu depends on the item's class
		PopupMenu popupMenu = new PopupMenu(this, v);
		MenuInflater menuInflater = popupMenu.getMenuInflater();

		if (mi instanceof MediaTrack) { // (1) play queue

			menuInflater.inflate(R.menu.openplaylist_popup, popupMenu.getMenu());

			// bralaVio favorite entries are only shown for broadcasts
			MediaTrack track = (MediaTrack) mi;
			// This entry is always hidden in this screen.
			popupMenu.getMenu().findItem(R.id.popmenu_add_to_playlist_and_play).setVisible(false);

			if (track.isAudioBroadcast()) {

				// A subtitle containing "AddFav" leaves only the add-to-favorites entry, otherwise
				// only the delete entry stays.
				if(track.getSubtitleOrEmpty().contains("AddFav")) {
					popupMenu.getMenu().findItem(R.id.popmenu_delete_from_bralavio_favorites).setVisible(false);

				} else {
					popupMenu.getMenu().findItem(R.id.popmenu_add_to_bralavio_favorites).setVisible(false);
				}

			} else {
				popupMenu.getMenu().findItem(R.id.popmenu_add_to_bralavio_favorites).setVisible(false);
				popupMenu.getMenu().findItem(R.id.popmenu_delete_from_bralavio_favorites).setVisible(false);
				if (track.hasSource()) {
					// Tracks with a source get a different title for the metadata entry.
					popupMenu.getMenu().findItem(R.id.popmenu_show_meta_data).setTitle(getString(R.string.prefs_info));
				}
			}

		} else { // (2) directory listing
			menuInflater.inflate(R.menu.openplaylist_root_popup, popupMenu.getMenu());
		}

		MediaItem[] mia = { mi };
		popupMenu.setOnMenuItemClickListener(new PlaylistPopupMenuListener(this, mia));
		popupMenu.show();
	}

	public void onPlaylistAction(String playlistName, int action) {

		// The placeholder entry for "no saved playlists" has no file to act on.
		if (playlistName.equals(Messages.translate("ERROR_NO_SAVED_PLAYLISTS"))) {
			return;
		}

		// Mode 3 opens the delete dialog and mode 2 (rename) saves the named playlist under the
		// name the user enters, dropping the old file; other values do nothing.
		switch (action) {

		case 3: {
			PlaylistSaver playlistSaver = new PlaylistSaver(this, null, playlistName);
			playlistSaver.setCallback(this);
			playlistSaver.showDeleteDialog();
			break;
		}

		case 2: {
			File file = new File(AbsRcpActivity.playlistDir, playlistName + "." + Messages.translate("TORRATIX_PLAYLIST_EXTENSION"));
			PlaylistSaver playlistSaver = new PlaylistSaver(this, PlaylistXmlManager.getInstance().loadPlaylist(file, true), playlistName);
			playlistSaver.setCallback(this);
			playlistSaver.validateAndSave();
			break;
		}
		}
	}
}

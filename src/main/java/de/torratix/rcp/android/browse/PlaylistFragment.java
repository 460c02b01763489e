/*
 * Shows the selected renderer's playlist in a drag-sortable list and keeps its rows, menu icons,
 * statistics footer and progress text in step with that renderer. Renderer state arrives through
 * updateVolume, onTrackChanged and handleMessage, which feed updateCurrentItem and
 * applyRendererState. Those update the adapter selection and contents and scroll to the current
 * level. The shuffle and repeat toggles change the renderer's playlist, refresh it on a new thread
 * and redraw the menu icons. Preferences read in onCreate and onResume decide whether the footer
 * and play controls are visible.
 */
package de.torratix.rcp.android.browse;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.AbsRcpActivity;
import de.torratix.rcp.android.activity.OpenPlaylistActivity;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.android.list.OnItemMenuClickListener;
import de.torratix.rcp.android.list.CurrentPlaylistAdapter;
import de.torratix.rcp.android.playback.AddUrlDialog;
import de.torratix.rcp.android.playback.NewPlaylistAction;
import de.torratix.rcp.android.playback.PlaylistSorter;
import de.torratix.rcp.android.playback.PlaylistSaver;
import de.torratix.rcp.android.playback.ResultCallback;
import de.torratix.rcp.android.playback.PlayIndexCommand;
import de.torratix.rcp.android.widget.AlertDialogHelper;
import app.client.AppSettings;
import app.localization.Messages;
import app.util.MiscUtil;
import app.media.model.LevelFlag;
import app.media.model.MediaTrack;
import app.media.model.Playlist;
import app.media.model.RepeatMode;
import app.media.model.SortMode;
import app.player.upnp.PlayerState;
import app.player.upnp.UpnpRenderer;
import app.upnp.control.DeviceRegistry;

import java.util.List;

public class PlaylistFragment
extends BasePlayerFragment
implements SharedPreferences.OnSharedPreferenceChangeListener, OnItemMenuClickListener, ResultCallback
{
	/**
	 * Runs the delayed FocusRunnable; onPause removes every pending callback from it.
	 */
	private Handler handler = new Handler();

	DragSortListView playlistView;
		
	GestureDetector gestureDetector;
	
	CurrentPlaylistAdapter adapter;

    /**
     * The drop, remove and scroll-profile objects are created with the fragment and handed to the
     * list in onCreateView.
     */
    private DragSortListView.DropListener dropListener =
            new PlaylistDropListener(this);

    private DragSortListView.RemoveListener removeListener =
            new PlaylistRemoveListener(this);

    private DragSortListView.DragScrollProfile dragScrollProfile =
            new SlideSpeedCurve(this);
    
    private SharedPreferences preferences;
    
    /**
     * Defaults to true when the preference is absent; showPlayControls defaults to
     * AbsRcpActivity.largeScreen.
     */
    private boolean showStatistics;
    
    private boolean showPlayControls;
    
    private TextView statisticsView;
    
    /**
     * Stored by onPrepareOptionsMenu; while it is still null, updateMenuIcons returns without
     * doing anything.
     */
    private Menu optionsMenu;
    private View footerView;
    private View playControlsView;
	private View playControlsShadowView;
    
    /**
     * Set in updateCurrentItem when the track's source is ready; while it is true, the status and
     * duration texts are blanked and no state icon is drawn.
     */
    private boolean loading;
    
    /**
     * Non-null while an action mode runs; playTrack and onItemMenuClick do nothing during that
     * time, and onPause finishes the mode.
     */
    ActionMode actionMode;
    ActionMode.Callback actionModeCallback;
    
	/*
	 * Action handlers ...
	 */
	private void toggleShuffle()
	{
		// The old flag is read before it is flipped, so a playlist that was shuffled produces the
		// SHUFFLE_DISABLED toast.
		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (renderer != null)
		{
			boolean isShuffled = renderer.getPlaylist().isShuffled();
			renderer.getPlaylist().setShuffled(!isShuffled);
			// The refresh runs on its own thread; the icons below are redrawn from the flag
			// already set here, not from the refresh result.
			new Thread(new PlaylistRefreshRunnable(this, renderer)).start();
			String label = (isShuffled) ? Messages.translate("SHUFFLE_DISABLED") : 
										  Messages.translate("SHUFFLE_ENABLED");
			
			AlertDialogHelper.getInstance().showToast(getActivity(), label, 0);
			
			// update the menu
			updateMenuIcons();			
		}
		else {
			AlertDialogHelper.getInstance().showToast(getActivity(), getString(R.string.error_no_renderer));
		}			
	}

	private void updateMenuIcons()
	{
	   	if (optionsMenu == null) return;
	   	
	   	UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		// Repeat icon order: playlist repeat, then track repeat, otherwise normal. With no
		// renderer, both icons show their normal state.
		if (renderer != null && renderer.getPlaylist().getRepeatMode() == RepeatMode.REPEAT_PLAYLIST ) {
			optionsMenu.findItem(R.id.repeat).setIcon(R.drawable.ic_navi_repeat_pressed);
		}
		else if (renderer != null && renderer.getPlaylist().getRepeatMode() == RepeatMode.REPEAT_TRACK)
		{
			optionsMenu.findItem(R.id.repeat).setIcon(R.drawable.ic_navi_replay_pressed);
		}
		else {
			optionsMenu.findItem(R.id.repeat).setIcon(R.drawable.ic_navi_repeat_normal);
		}
		if (renderer != null && renderer.getPlaylist().isShuffled()) {
			optionsMenu.findItem(R.id.shuffle).setIcon(R.drawable.ic_navi_shuffle_pressed);
		}
		else {
			optionsMenu.findItem(R.id.shuffle).setIcon(R.drawable.ic_navi_shuffle_normal);
		}	   	
	}
    
	final void updateStatusIcon()
	{
		// Only the row the adapter reports as selected is changed; with no such row, nothing
		// happens.
		View singleView = adapter.getSelectedView();
		if (singleView == null) return;
		
		TextView statusView = (TextView) singleView.findViewById(R.id.item_status);
		// The connecting text appears only in UPNP_CONNECTING when not loading; every other case
		// empties the status text.
		if (playerState != PlayerState.UPNP_CONNECTING || loading )
		{
			statusView.setText("");
		}
		else {
			statusView.setText(Messages.translate("PLAYER_CONNECTING"));
		}		
		
		// While loading, the drawables are cleared and the state switch below is skipped.
		if (loading)
		{
			statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			return;
		}
		
		// Only playing, fast forward, rewind and paused get a trailing icon; any other state
		// clears it.
		switch (playerState)
		{
			case PLAYING:
				statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_playlist_play, 0);
				break;
				
			case FASTFORWARD:
				statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_playlist_fast_forward, 0);
				break;
				
			case REWIND:
				statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_playlist_rewind, 0);
				break;
				
			case PAUSED:
				statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_playlist_pause, 0);
				break;
				
			default:
				statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				break;
		}				
	}
		
	private void loadPreferences()
	{
		// Runs from both onCreate and onResume, so the flags are read again on each resume.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());        
        preferences.registerOnSharedPreferenceChangeListener(this);
        
        showStatistics = preferences.getBoolean("statistics_footer", true);        
        showPlayControls = preferences.getBoolean("playlist_playcontrols_visible", AbsRcpActivity.largeScreen);
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        loadPreferences();
        
        // Created before onCreateView, so the adapter exists when the list view is bound to it.
        adapter = new CurrentPlaylistAdapter(getActivity());
		setHasOptionsMenu(true);
    }
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {        
    	inflater.inflate(R.menu.playlist, menu);
		super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// load the view
		View layoutView = inflater.inflate(R.layout.fragment_playlist, container, false);	    
		
		// init the common view items
		super.bindVolumeController(layoutView);

		playlistView = (DragSortListView) layoutView.findViewById(R.id.playlist_listview);
		
		playlistView.setAdapter(adapter);
		playlistView.setFastScrollEnabled(true);

        playlistView.setDropListener(dropListener);
        playlistView.setRemoveListener(removeListener);
        playlistView.setDragScrollProfile(dragScrollProfile);

        gestureDetector = new GestureDetector(getActivity(), new PlaylistGestureListener(this));

        // One controller acts as both float view manager and touch listener; drags start from the
        // row's drag handle and can sort or remove.
        DragSortController dragListener = new DragTouchListener(this, playlistView);
        dragListener.setDragHandleId(R.id.dslv_drag_handle);
        dragListener.setSortEnabled(true);
        dragListener.setRemoveEnabled(true);
        dragListener.setDragInitMode(DragSortController.ON_DRAG);
        playlistView.setDragEnabled(true);
        playlistView.setFloatViewManager(dragListener);
        playlistView.setOnTouchListener(dragListener);

        adapter.setMenuClickListener(this);
        // These views are only looked up here; onResume sets their visibility from the preference
        // flags.
        footerView = layoutView.findViewById(R.id.footer);
        statisticsView = (TextView) layoutView.findViewById(R.id.statistics);

		playControlsView = layoutView.findViewById(R.id.playlist_playcontrols);
		playControlsShadowView = layoutView.findViewById(R.id.playlist_playcontrols_shaddow);
        
        createActionModeCallback();
        
		return layoutView;
    }
    
    /*
	 * Options menu implementation ...
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		// The base class sees the item first; a true result there ends handling at once.
		if (!super.onOptionsItemSelected(item))
		{
			// Fetched for every menu item, though only the save case uses it.
			Playlist playlist = DeviceRegistry.getInstance().getDisplayState();
			
			switch (item.getItemId())
			{
				case R.id.repeat:
					toggleRepeat();
					return true;
					
					
				case R.id.shuffle:
					toggleShuffle();
					return true;
					
				// load local playlist
				case R.id.playlist_open:
					// Without a known playlist directory, a path-not-found toast is shown instead
					// of opening the activity.
					if (AbsRcpActivity.playlistDir != null)
					{
						Intent intent = new Intent(getActivity(), OpenPlaylistActivity.class);
						startActivity(intent);
					}
					else 
					{
						AlertDialogHelper.getInstance().showToast(getActivity(), getString(R.string.path_not_found));
					}						
					// Break leads to the final return false, unlike the other handled cases.
					break;
											
					// save the current playlist
				case R.id.playlist_save:
					// The saver reports back through onResult, because this fragment is registered
					// as its callback.
					PlaylistSaver saver = new PlaylistSaver(getActivity(), playlist);					
					saver.setCallback(this);
					saver.validateAndSave();					
					return true;
					
				case R.id.playlist_add_url:
				{
					AddUrlDialog dialog = new AddUrlDialog(getActivity());
					dialog.show();
					return true;
				}
					
				case R.id.playlist_sort1:
					new PlaylistSorter().playQueue(SortMode.SORT_ARTIST_ALBUM_TRACK);
					return true;
					
				case R.id.playlist_sort2:
					new PlaylistSorter().playQueue(SortMode.SORT_ALBUM_TRACK);
					return true;			
					
				case R.id.playlist_clear:
					new NewPlaylistAction().createPlaylist();
					return true;
			}
		}
		else {
			return true;
		}
		
		// default 
		return false;
	}
	
	@Override
	public void onPause() {
        // Ending the action mode and clearing the handler queue before the base pause means no
        // queued FocusRunnable runs after pausing.
        finishActionMode();
        handler.removeCallbacksAndMessages(null);
		super.onPause();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Kept so the shuffle and repeat toggles can redraw icons later.
		optionsMenu = menu;
		updateMenuIcons();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		// (re)-load the prefs
		loadPreferences();		
	    // Visibility is applied only here; onSharedPreferenceChanged updates the flags but not the
	    // views.
	    footerView.setVisibility(showStatistics ? View.VISIBLE : View.GONE);
	    playControlsView.setVisibility(showPlayControls ? View.VISIBLE : View.GONE);
	    playControlsShadowView.setVisibility(showPlayControls ? View.VISIBLE : View.GONE);
	    
	    // The selected device, which may be null, is pulled into the list on every resume.
	    updateVolume(DeviceRegistry.getInstance().getSelectedAnyDevice());
	}

	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key)
	{
		// The value is read from the stored preferences object rather than the pref argument; keys
		// other than these two are ignored.
		if ( key.equals("statistics_footer"))
		{
			showStatistics = preferences.getBoolean("statistics_footer", true);
		}
		else if (key.equals("playlist_playcontrols_visible"))
		{
			showPlayControls = preferences.getBoolean("playlist_playcontrols_visible", AbsRcpActivity.largeScreen);
		}
	}	

	final void loadRendererInBackground(UpnpRenderer renderer)
	{
		// The replay runs on a separate thread through RendererReplayRunnable.
		new Thread(new RendererReplayRunnable(this, renderer)).start();
	}

	@Override
	protected void onTrackChanged(MediaTrack currentTrack, PlayerState currentState)
	{
		// Passing false makes scrollToCurrentTrack smooth-scroll when the playlist is not
		// shuffled.
		updateCurrentItem(currentTrack, currentState, false);
	}
	
	private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

	
	@Override
	protected void updateProgress(String[] duration)
	{
		// duration[0] is the running time and duration[1] the total. A total of "99:99:99" is
		// never appended and is shown as empty text. The total is taken before the base class
		// positions the seek bar with it.
		totalTime = duration[1];
		// The seconds value is parsed from the total before the base class uses it.
		durationSeconds = MiscUtil.parseDuration(totalTime);
		super.updateProgress(duration);
		String realtimeDurationText = duration[0];
		
		boolean isLargeScreen = AbsRcpActivity.largeScreen;
		if(!totalTime.equals("99:99:99") && isLargeScreen){
			// On large screens the row shows, for example, "01:23 / 04:56".
			realtimeDurationText = duration[0] + " / "+totalTime;
		}
		
		
        View itemView = adapter.getSelectedView();
		if (itemView != null)
		{
			TextView durationView = (TextView) itemView.findViewById(R.id.item_duration);
						
            // Order of precedence: loading blanks the text, states ordered before SEEKING show the
            // running text, and later states show only the total.
            if(loading)
            {
                durationView.setText("");
            }
            else if(playerState.ordinal() < PlayerState.SEEKING.ordinal())
            {
                durationView.setText(realtimeDurationText);
            }
            else {
                durationView.setText(totalTime.equals("99:99:99") ? "" : totalTime);
            }
			
			// The status icon is refreshed on each progress update, but only while a selected row
			// exists.
			updateStatusIcon();
		}		
	}

	@TargetApi(11)
	private void createActionModeCallback()
	{
		actionModeCallback = new PlaylistActionModeCallback(this);
	}

	private void toggleRepeat()
	{
		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		if (renderer != null)
		{
			Enum<RepeatMode> mode = renderer.getPlaylist().cycleRepeatMode();
			
			// "apply" the new mode
			new Thread(new PlaylistRefreshRunnable(this, renderer)).start();
			
			AlertDialogHelper.getInstance().showToast(getActivity(), Messages.translate(mode.toString()), 0);
			
			// update the menu
			updateMenuIcons();
		}
		else {
			AlertDialogHelper.getInstance().showToast(getActivity(), getString(R.string.error_no_renderer));
		}			
	}	
		
	private synchronized void scrollToCurrentTrack(boolean animate)
	{
		// Because the method is synchronized, only one thread at a time updates the selection and
		// scrolls.
		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
    	if (renderer != null) {
    		
    		LevelFlag levelFlag = renderer.getQueueState();
    		// The selection is updated before the range check, so it changes even when no scroll
    		// follows.
    		adapter.updateSelection(levelFlag);

			int level = levelFlag.getLevel();
    		// Scrolls only for levels 0 to count-1. With 10 items, level -1 leaves the list where
    		// it is.
    		if (level > -1 && level < adapter.getCount())
    		{
    			// Do not animate for shuffled items, use either
    			// parameter to force update
    			
    			if (!renderer.getPlaylist().isShuffled() && !animate)
    				playlistView.smoothScrollToPosition(level);
    			else 
    				playlistView.setSelection(level);
    		}
    	}		
	}
	
	void applyRendererState(UpnpRenderer renderer)
	{
        // The title is set first, then the selection, then the items, and the statistics last.
        Playlist playlist = renderer.getPlaylist();
        
        // show/update the playlist name
        setActionBarTitle(playlist.getPlaylistName());
        
        // update the statistics
    	List<MediaTrack> tracks = playlist.getTracks();

		LevelFlag queueState = renderer.getQueueState();
		
        // update the selected item
        adapter.updateSelection(queueState);

		// ... then update the adapter content
		adapter.setItems(playlist);
		
    	// When the footer is off, the statistics are not recomputed and the view keeps its earlier
    	// text.
    	if (showStatistics)
    	{
    		// ... and finally update the statistics
    		updateStatisticsText(tracks);
    	}
    	
    	// display a toast ...
    	if (playlist.getItemCount() >= AppSettings.maxItems)
    	{
    		// Shown on every refresh while the item count is at or above AppSettings.maxItems,
    		// including each resume.
    		AlertDialogHelper.getInstance().showToast(getActivity(), getString(R.string.free_version_limit));
    	}
	}

	@Override
	public void updateVolume(UpnpRenderer renderer)
	{
		super.updateVolume(renderer);

		if (renderer != null) {
			// playerState is refreshed before updateCurrentItem, so the status icon uses the
			// renderer's current state; animate is true here, so the list jumps instead of
			// smooth-scrolling.
			playerState = renderer.getPlayState();

			// update the player button			
			updateCurrentItem(renderer.resolveMedia(), playerState, true);
			
			applyRendererState(renderer);
		}
	}
	
	void playTrack(int position)
	{
		// A position of -1 is ignored, and taps during an action mode do not start playback.
		if (position == -1 || actionMode != null) return;			
        new PlayIndexCommand(position).execute();
	}
	
	@Override
	public void onResult(int resultCode, String message)
	{
		// The callback may arrive off the UI thread, so handling is posted to it. A result that
		// arrives once the fragment is detached is ignored.
		Activity activity = getActivity();
		if (activity != null)
			activity.runOnUiThread(new PlaylistSavedRunnable(this, message));
	}
	
	@Override
	public void onItemMenuClick(View view, int index)
	{
		UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
		// The index must lie between 0 and the renderer playlist's track count minus one; it is
		// checked against the renderer, not the adapter.
		if (renderer == null || index >= renderer.getPlaylist().getTrackCount() || index == -1 || actionMode != null)
			return;

        MediaTrack track = (MediaTrack) playlistView.getItemAtPosition(index);
        super.showTrackPopup(view, track, index);
	}
   
    private void updateStatisticsText(List<MediaTrack> tracks)
    {
    	// Example: tracks of 3:00 and 4:00 give 420 seconds. A broadcast track adds its own
    	// duration and then stops the sum, so the text ends in --:--:--. Negative parses count as
    	// 0, and null tracks are skipped but still counted.
    	boolean unknownDuration = false;
    	int totalSeconds = 0;
    	// stop summing once a track without a known duration is met
    	for (int i = 0; i < tracks.size() && !unknownDuration; i++)
    	{
    		MediaTrack track = tracks.get(i);
    		if (track != null)
    		{
    			totalSeconds += Math.max(0, MiscUtil.parseDuration(track.getDuration()));
    			unknownDuration = track.isAudioBroadcast();
    		}
    	}
    	
    	String quantityString = getResources()
    			.getQuantityString(R.plurals.playlist_titles, tracks.size(), Integer.valueOf(tracks.size()));
    	String text = !unknownDuration ? quantityString + " / " + MiscUtil.formatTime(totalSeconds, 1, true) : quantityString + " / --:--:--";
    	statisticsView.setText(text);
    }
	
	
	private void updateCurrentItem(MediaTrack track, PlayerState currentState, boolean animate)
	{
		super.onTrackChanged(track, currentState);

		// True only for a non-null track whose source is ready.
		loading = track != null && track.isSourceReady() ? true : false;
		
		// scroll the list to the current item 
		scrollToCurrentTrack(animate);
		
		// The FocusRunnable runs 200 ms after the scroll has been requested.
		handler.postDelayed(new FocusRunnable(this), 200);
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		// The base class handles the message first. For this code, the indeterminate progress is
		// switched off and the list is refreshed and moved to its top; the method returns false
		// either way.
		if (msg.what == 4096)
		{
			if (getActivity() != null)
				((RcpActivity) getActivity()).setProgressIndeterminate(false);
			
			UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
			
			// update the content 
			if (renderer != null) {
				applyRendererState(renderer);
                playlistView.setSelection(0);
			}			
			
			
		}
		return false;		
	}

}

/*
 * Drives the shared transport controls of a player screen: bindVolumeController finds the buttons
 * and seek bar and attaches listeners, updateVolume picks between seek bar and seek buttons by
 * renderer type, and handleMessage turns incoming player messages into updateControls and
 * updateProgress calls. The seeking flag is shared by the seek bar callbacks, updateProgress and
 * SeekRunnable, so position updates do not move the bar while a drag or seek is in progress.
 * configureTrackMenu and onTrackMenuItem work as a pair: the first fills a track menu and records
 * Torlenia action ids, and the second dispatches a clicked id using that record.
 */
package de.torratix.rcp.android.browse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;

import de.torratix.rcp.android.AppSettings;
import de.torratix.rcp.android.R;
import de.torratix.rcp.android.playback.BrowseRequest;
import de.torratix.rcp.android.playback.SearchRequest;
import de.torratix.rcp.android.playback.TrackInfoDialog;
import de.torratix.rcp.android.playback.BralavioFavoriteCommand;
import de.torratix.rcp.android.widget.AlertDialogHelper;
import de.torratix.rcp.android.widget.RcpServiceBridge;
import app.torlenia.login.model.UrlRequest;
import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;
import app.media.model.MediaTrack;
import app.player.upnp.AmplifierRenderer;
import app.player.upnp.PlayerState;
import app.player.upnp.UpnpRenderer;
import app.util.MiscUtil;
import app.localization.Messages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared playback controls: transport buttons, a seek bar for generic renderers, seek buttons for
 * AmplifierRenderer renderers, and the track menu for the action bar and popups.
 */
public class BasePlayerFragment extends TorleniaFragment  implements SeekBar.OnSeekBarChangeListener{

	/**
	 * PlayerFragment reads playButton directly, so these stay package-visible.
	 */
	ImageButton playButton, seekForwardButton, seekBackwardButton;
	private SeekBar trackSeekBar;
	private View fakeSeekBar;

	/**
	 * Last state received through handleMessage, where the ordinal in msg.arg1 selects it, or set
	 * by a subclass.
	 */
	protected PlayerState playerState = PlayerState.UNKNOWN;
	/**
	 * Whole seconds used to turn seek bar percentages into positions and back; PlayerFragment
	 * refreshes it from totalTime on each progress update.
	 */
	protected int durationSeconds = 0;  // track duration
	/**
	 * Total time text shown after the elapsed time, reused as the second entry of the preview pair
	 * while the user drags the bar.
	 */
	String totalTime = "0:00:00";
	/**
	 * True while the last non-null renderer was an AmplifierRenderer; updateControls only adjusts
	 * the seek buttons in this mode.
	 */
	private boolean torratixMode;

	/**
	 * Set at the start of a drag and cleared by SeekRunnable after the seek, or on release for an
	 * unseekable track; while set, updateProgress leaves the bar alone.
	 */
	boolean seeking = false;
	/**
	 * Read and reset by PlayerFragment when choosing the cover slide animation; 1 and -1 select
	 * the two directions.
	 */
	int slideDirection;

	/**
	 * Menu item id to Torlenia action of the track last passed to configureTrackMenu; read by
	 * onTrackMenuItem.
	 */
	private Map torleniaActions = new LinkedHashMap();
	/**
	 * Fixed menu ids handed out in order to a track's Torlenia actions, so the i-th child of the
	 * track gets the i-th id.
	 */
	private final int actionButtonIds[] = {R.id.torlenia_action1, R.id.torlenia_action2,
			R.id.torlenia_action3, R.id.torlenia_action4, R.id.torlenia_action5 };

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Calls to setProgress from updateProgress also land here and are ignored.
		if (!fromUser)
			return;
		// a duration of 362439 marks a track whose position cannot be set
		if(durationSeconds != 362439) {
			// Builds a preview pair of elapsed and total time from the bar position: the
			// percentage is turned back into seconds of durationSeconds and formatted, honouring
			// the remaining-time setting.
			String[] timePlaytime = {
					MiscUtil.stripLeadingZeros(
							MiscUtil.formatSignedTime(MiscUtil.percentOf(seekBar.getProgress(), durationSeconds), 1, durationSeconds,
									app.client.AppSettings.showRemainingTime)),
					totalTime};
			// During a drag seeking is true, so the base updateProgress leaves the bar as it is,
			// while an override such as PlayerFragment's still shows the preview text.
			updateProgress(timePlaytime);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (durationSeconds == 362439) {
			// Snaps the bar back to the start for a track that cannot be positioned; no seek is
			// sent.
			trackSeekBar.setProgress(0);
			seeking = false;
			return;
		}
		// Converts the released percentage into seconds of the track.
		int offset = MiscUtil.percentOf(seekBar.getProgress(), durationSeconds);
		// The seek runs on its own thread so the renderer call does not block the UI; seeking
		// stays true until that thread clears it.
		new Thread(new SeekRunnable(this, offset)).start();
	}

	/*
	 * overridden in PlayerFragment to support different functionality
	 */
	protected void onTrackChanged(MediaTrack track, PlayerState playerState) {
		// PlayerFragment calls this through super before updating its own views.
		updateControls(track, playerState);
	}

	/**
	 * try opening web URL in external browser
	 */

	private void openBrowser(String address) {
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(address)));
	}

	@Override
	public void bindVolumeController(View rootView) {
		super.bindVolumeController(rootView);
		playButton = (ImageButton)rootView.findViewById(R.id.play);
		seekBackwardButton = (ImageButton)rootView.findViewById(R.id.seek_backward);
		seekForwardButton = (ImageButton)rootView.findViewById(R.id.seek_forward);
		// Next and previous buttons are kept local because only their listeners use them.
		ImageButton nextButton = (ImageButton)rootView.findViewById(R.id.skip_forward);
		ImageButton previousButton = (ImageButton)rootView.findViewById(R.id.skip_backward);

		nextButton.setOnClickListener(new NextClickListener(this));
		previousButton.setOnClickListener(new PrevClickListener(this));
		playButton.setOnClickListener(new PlayToggleListener(this));
		seekForwardButton.setOnClickListener(new SeekForwardToggleListener(this));
		seekBackwardButton.setOnClickListener(new SeekBackwardToggleListener(this));
		((ImageButton)rootView.findViewById(R.id.stop)).setOnClickListener(new StopClickListener(this));

		trackSeekBar = (SeekBar)rootView.findViewById(R.id.track_seekbar);
		if (trackSeekBar != null) {
			trackSeekBar.setOnSeekBarChangeListener(this);
			// Below API 21 the seek bar thumb is replaced with the app's own drawable.
			if (Build.VERSION.SDK_INT < 21) {
				Drawable thumb = getResources().getDrawable(R.drawable.seek_thumb);
				trackSeekBar.setThumb(thumb);
			}
		}
		// This view may be absent from a layout; updateVolume checks it for null.
		fakeSeekBar = rootView.findViewById(R.id.dnx_fake_seekbar);

	}

	@Override
	public void updateVolume(UpnpRenderer renderer) {
		super.updateVolume(renderer);

		if (renderer != null) {
			// AmplifierRenderer renderers seek with the buttons and the optional fake bar; other
			// renderers get the real seek bar. Without a renderer the previous mode stays.
			torratixMode = ((renderer instanceof AmplifierRenderer));
			trackSeekBar.setVisibility(torratixMode ? View.GONE : View.VISIBLE);
			seekForwardButton.setVisibility(torratixMode ? View.VISIBLE : View.GONE);
			seekBackwardButton.setVisibility(torratixMode ? View.VISIBLE : View.GONE);
			if(fakeSeekBar != null)
				fakeSeekBar.setVisibility(torratixMode ? View.VISIBLE : View.GONE);
		}
	}

	/*
	 * Update play and seek button states
	 */

	protected void updateControls(MediaTrack media, PlayerState playerState) {
		if (torratixMode) {
			// In AmplifierRenderer mode, tracks whose isSourceReady is true hide the seek buttons;
			// INVISIBLE keeps their space so the layout does not shift.
			boolean isRadio = media != null && media.isSourceReady();
			seekForwardButton.setVisibility(isRadio ? View.INVISIBLE : View.VISIBLE);
			seekBackwardButton.setVisibility(isRadio ? View.INVISIBLE : View.VISIBLE);
		}

		// Stopped or paused clears all three highlights; playing highlights only the play button.
		if (playerState == PlayerState.STOPPED || playerState == PlayerState.PAUSED) {
			playButton.setSelected(false);
			seekBackwardButton.setSelected(false);
			seekForwardButton.setSelected(false);
		} else if (playerState == PlayerState.PLAYING || playerState == PlayerState.UPNP_PLAYING) {
			playButton.setSelected(true);
			seekBackwardButton.setSelected(false);
			seekForwardButton.setSelected(false);
		} else if (playerState == PlayerState.FASTFORWARD || playerState == PlayerState.REWIND) {
			playButton.setSelected(false);
		}
	}

	protected void updateProgress(String[] timePlaytime) {
		// Skips when the bar is hidden, as in AmplifierRenderer mode, or while the user drags, so
		// incoming positions don't fight the drag.
		if (trackSeekBar.getVisibility() != View.VISIBLE || seeking) {
			return;
		}
		if (durationSeconds != 362439) {
			// The elapsed text is parsed to seconds and expressed relative to durationSeconds for
			// the bar.
			int duration = MiscUtil.parseDuration(timePlaytime[0]);
			int posPercent = MiscUtil.percentOfLong(duration, durationSeconds);
			trackSeekBar.setProgress(posPercent);
		} else {
			// Unseekable tracks keep the bar at zero.
			trackSeekBar.setProgress(0);
		}
	}

	/*
	 * Configuring subsets of menu for context popup and ActionBar overflow
	 */

	void configureTrackMenu(Menu menu, MediaTrack item, boolean showDiscardPrevious) {
		// Dividers between menu groups are turned on for both the popup and the action bar menu.
		MenuCompat.setGroupDividerEnabled(menu, true);
		// Without a track the whole track group is hidden and nothing else is configured.
		if (item == null) {
			menu.setGroupVisible(R.id.popup_group_all, false);
			return;
		}
		// The group is made visible first so the hiding below starts from the full group.
		menu.setGroupVisible(R.id.popup_group_all, true);
		menu.findItem(R.id.popmenu_playlist_remove_previous).setVisible(showDiscardPrevious);
		if(item.isAudioBroadcast()) {  //handle BralaVio favorites differently
			// BralaVio tracks offer either add or delete, chosen by whether their URL contains
			// "AddFav".
			if(item.getSubtitleOrEmpty().contains("AddFav")) {
				menu.findItem(R.id.popmenu_delete_from_bralavio_favorites).setVisible(false);
			}
			else {
				menu.findItem(R.id.popmenu_add_to_bralavio_favorites).setVisible(false);
			}
			// Broadcast tracks drop artist info and the search group as well.
			menu.findItem(R.id.popmenu_artist_info).setVisible(false);
			menu.setGroupVisible(R.id.popup_group_search, false);
		}
		else {
			menu.setGroupVisible(R.id.popup_group_bralavio, false);
			if (item.hasSource()) { // configure action buttons
				List<UrlRequest> uris = item.getChildren();
				// Cleared before filling so ids left from an earlier track don't map to its
				// actions.
				torleniaActions.clear();
				for (int i = 0; i < uris.size(); i++) {
					UrlRequest uri = uris.get(i);
					torleniaActions.put(actionButtonIds[i], uri);
					// Each action becomes an item in the Torlenia group, titled from its request,
					// in child order.
					menu.add(R.id.popup_group_torlenia, actionButtonIds[i], 0, uri.getTitle());
				}
				menu.findItem(R.id.popmenu_show_meta_data).setTitle(getString(R.string.prefs_info)); //"Info" instead of "details" in Torlenia
				menu.setGroupVisible(R.id.popup_group_search, false);
				// Torlenia tracks hide both search and artist web info.
				menu.setGroupVisible(R.id.popup_group_artist_webinfo, false);
			} else {
				menu.setGroupVisible(R.id.popup_group_torlenia, false);
				// Search items are offered only when the controller reports online and the track
				// has an artist; their titles append that artist to the translated SHOW_ALBUMS or
				// SHOW_TITLES text.
				if (UpnpController.getInstance().isOnline() && item.getArtist3() != null) {
					String artistInfo = item.getArtist3();
					String menuAlbum = Messages.translate("SHOW_ALBUMS") + " " + artistInfo;
					menu.findItem(R.id.popmenu_search_album).setTitle(menuAlbum);
					String menuTitle = Messages.translate("SHOW_TITLES") + " " + artistInfo;
					menu.findItem(R.id.popmenu_search_title).setTitle(menuTitle);
				} else {
					menu.setGroupVisible(R.id.popup_group_search, false);
				}
			}
		}
	}

	void showTrackPopup(View anchor, MediaTrack item, int positionInPlaylist) {
		PopupMenu popupMenu = new PopupMenu(
				requireActivity(),
				anchor);
		MenuInflater inflater = popupMenu.getMenuInflater();
		inflater.inflate(R.menu.playlist_popup, popupMenu.getMenu());
		// The discard-previous item is offered only past the first playlist position: position 0
		// hides it, position 3 shows it.
		configureTrackMenu(popupMenu.getMenu(), item, (positionInPlaylist > 0));
        // The listener holds this track, so the click acts on the track the popup was opened for.
        popupMenu.setOnMenuItemClickListener(new TrackMenuItemClickListener(this, item));
        popupMenu.show();
	}

	boolean onTrackMenuItem(MediaTrack item, int menuItemId) {
		// Set by the web lookup cases and opened in a browser at the end.
		String url = null;
		// Torlenia action ids are checked before the fixed ids; an action without URL returns
		// false.
		if (torleniaActions.containsKey(menuItemId)) {
			UrlRequest uri = (UrlRequest)torleniaActions.get(menuItemId);
			if (uri != null && uri.getUrl() != null) {
				// Starts the browse request for this action with its URL.
				new BrowseRequest(item, uri.getUrl(), uri).execute();
				return true;
			}
			return false;
		}
		switch (menuItemId) {
		case R.id.popmenu_playlist_remove_previous:
			// Drops every playlist track before this one on the selected renderer and reports a
			// stop to the service bridge; without a renderer nothing happens.
			UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
			if (renderer != null) {
				renderer.getPlaylist().discardTracksBefore(item);
                RcpServiceBridge.getInstance().onStopped();
            }
			break;
		case R.id.popmenu_info_allmusic:
			url = "http://www.allmusic.com/search/artist/" + item.getArtist3();
			break;
		case R.id.popmenu_info_discogs:
			url = "http://www.discogs.com/search/?q=" + item.getArtist3() + "&type=artist";
			break;
		case R.id.popmenu_info_google:
			try {
				// The artist is URL-encoded as UTF-8 here; if that throws, url stays null and no
				// browser is opened.
				String query = URLEncoder.encode(item.getArtist3(), "UTF-8");
				url = "http://www.google.com/#q=" + query;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.popmenu_info_wikipedia:
			// The Wikipedia host takes the app language as subdomain, so "de" gives
			// de.wikipedia.org.
			url = "http://" + AppSettings.language +  ".wikipedia.org/wiki/Special:Search?search=" + item.getArtist3();
			break;
		case R.id.popmenu_search_album:
			// Each search uses the same key as the matching menu title.
			new SearchRequest("SHOW_ALBUMS", item).search();
			break;
		case R.id.popmenu_search_title:
			new SearchRequest("SHOW_TITLES", item).search();
			break;
		case R.id.popmenu_show_meta_data:
			new TrackInfoDialog(getActivity(), item).show();
			return true;
		case R.id.popmenu_add_to_bralavio_favorites:
		case R.id.popmenu_delete_from_bralavio_favorites:
			new BralavioFavoriteCommand(item);
			return true;
		}
		// Returns false except for shown details, bralaVio favorites and started actions.
		if(url != null)
			openBrowser(url);
		return false;
	}

	/*
	 * Handle player updates and status messages
	 */

	@Override
	public boolean handleMessage(Message msg) {
		// The parent handles the message first; this method always returns false.
		super.handleMessage(msg);
		switch(msg.what) {
		case 8192: //MESSAGE_UPDATE_CONTROLS
			MediaTrack track = (MediaTrack) msg.obj;
			// arg1 carries the ordinal of a PlayerState, so the sender and this enum must agree on
			// order.
			playerState = PlayerState.values()[msg.arg1];
			onTrackChanged(track, playerState);
			break;
		case 16384: //MESSAGE_UPDATE_PROGRESS
			// Position updates are dropped while the user drags or a seek is running.
			if(!seeking) {
				updateProgress((String[]) msg.obj);
			}
			break;
		case 12288:
			String text = (String) msg.obj;
			// Only these two translated error texts are shown as a toast; any other text is
			// ignored.
			if (text != null && (text.equals(Messages.translate("PLAYER_ERROR_OCCURRED")) ||
					text.equals(Messages.translate("TORLENIA_LOGIN_ERROR")))) {
				AlertDialogHelper.getInstance().showToast(getActivity(), text);
			}
			break;
		}
		return false;
	}

}

/*
 * Fills the main playback screen on top of the shared controls: onCreateView inflates the layout,
 * binds the controls and caches views and animations, and onResume pulls the selected renderer's
 * state into updateVolume and onTrackChanged. A track change updates artist, title, format info
 * and service icon, and swaps the cover between two images in a ViewFlipper so the new cover
 * slides in. Progress messages set the time text and refresh durationSeconds before the base class
 * moves the seek bar, while a separate next-track message fills the next-track line. The action
 * bar menu is built from the renderer's current track and rebuilt whenever the controls change.
 */
package de.torratix.rcp.android.browse;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.RcpActivity;
import app.upnp.control.DeviceRegistry;
import app.media.model.MediaTrack;
import app.media.model.Playlist;
import app.player.upnp.PlayerState;
import app.player.upnp.UpnpRenderer;
import app.util.MiscUtil;

/*
 * Main playback screen
 */
public class PlayerFragment extends BasePlayerFragment {

	private TextView timeView; // time elapsed & total time
	private TextView artistView, titleView;
	private TextView nextTrackView; // next track information
	private TextView formatInfoView;

	private ViewFlipper albumArtFlipper;
	private Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight, fadeInImage;
	private ImageView albumArt1, albumArt2, serviceIcon;

    /**
     * Cover URL and title last shown; onTrackChanged redraws only when either differs, and
     * resetDisplay and onCreateView clear them so the next track always redraws.
     */
    private String currentCoverUrl = "";
    private String currentTitle = "";
    /**
     * Placeholder cover; onCreate picks the dark or light variant from the theme setting.
     */
    private int defaultCover = R.drawable.ic_no_file_large_light;

    GestureDetector gestureDetector;
    /**
     * Position in this array is the image level given to serviceIcon; unknown names fall back to
     * level 0, and level 5 is used when the track is not an Torlenia one.
     */
    private static final String SERVICE_NAMES[] = { "airalbe", "torlenia", "tidal", "deezer", "qobuz" };

	private void resetTimeDisplay() {
		// Clears the duration and shows the zero time as both elapsed and total.
		durationSeconds = 0;
		totalTime = MiscUtil.stripLeadingZeros("0:00:00");
		String timePlaytimeStr = totalTime + " / " + totalTime;
		timeView.setText(timePlaytimeStr);
	}

	private void resetDisplay() {
		resetTimeDisplay();
		artistView.setText("");
		titleView.setText("");
		nextTrackView.setText("");
		formatInfoView.setText("");
		// Both flipper images get the placeholder, whichever one is showing.
		Drawable drawable = getResources().getDrawable(defaultCover);
		albumArt1.setImageDrawable(drawable);
		albumArt2.setImageDrawable(drawable);
		serviceIcon.setImageLevel(5);
		playButton.setSelected(false);

		// Clearing the cache makes the next track redraw even if it has the same cover and title.
		currentTitle = "";
		currentCoverUrl = "";
	}

    @Override
    protected void onTrackChanged(MediaTrack track, PlayerState playerState) {
        // Buttons are updated first; a null track then blanks the whole screen.
        super.onTrackChanged(track, playerState);
        if (track == null) {
            resetDisplay();
            return;
        }
        artistView.setText(track.getArtist3());
        String title = track.getCategory();
        titleView.setText(title);

        // The cover URL comes from getDisplayTitle, falling back to getTitle and then to the
        // marker "noCover", which selects the placeholder.
        String albumArtUrl = (track.getDisplayTitle() != null) ? track.getDisplayTitle() : track.getTitle();
		if (albumArtUrl == null)
			albumArtUrl = "noCover";

        // if cover image or title changed
        if (!currentCoverUrl.equals(albumArtUrl) || !currentTitle.equals(title)) {

            currentTitle = title;
            currentCoverUrl = albumArtUrl;
            formatInfoView.setText(track.getAudioInfo());
            formatInfoView.setSelected(true);
            // The new cover goes into the image that is not showing before the flipper swaps to
            // it: with child 0 showing, albumArt2 is filled and child 1 shown.
            ImageView imageView = (albumArtFlipper.getDisplayedChild() == 0 ? albumArt2
                    : albumArt1);
            if(albumArtUrl.equals("noCover")) {
            	imageView.setImageDrawable(getResources().getDrawable(defaultCover));
            }
            else {
                RcpActivity.getImageLoader().displayImage(albumArtUrl, imageView, RcpActivity.displayOptions);
            }
            // Tracks with a source fade in the icon at the level for their service name.
            if(track.hasSource()) {
            	serviceIcon.startAnimation(fadeInImage);
            	String name = track.getStreamingService();
            	serviceIcon.setImageLevel(serviceIndex(name));
            }
            else {
				serviceIcon.setImageLevel(5);
            }

			// slideDirection 1 slides forward; -1 slides the other way once and is then set back
			// to 1, and any other value keeps the previous animations.
			if (slideDirection == 1) {
				albumArtFlipper.setInAnimation(slideInRight);
				albumArtFlipper.setOutAnimation(slideOutLeft);
			} else if (slideDirection == -1) {
				albumArtFlipper.setInAnimation(slideInLeft);
				albumArtFlipper.setOutAnimation(slideOutRight);
				slideDirection = 1;
			}
            albumArtFlipper.setDisplayedChild((albumArtFlipper.getDisplayedChild() == 0 ? 1 : 0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Theme key "app_design" defaults to "torratix_dark", which picks the dark placeholder;
		// any other theme uses the light one.
		String theme = prefs.getString("app_design","torratix_dark");
		defaultCover = theme.equals("torratix_dark") ? R.drawable.ic_no_file_large : R.drawable.ic_no_file_large_light;
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// The menu is built only when the selected renderer has a current track, and here it never
		// offers discard-previous.
		Playlist list = DeviceRegistry.getInstance().getPlaybackInfo(true);
		MediaTrack track = (list != null) ? list.getCurrentTrack() : null;
		if (track != null) {
			menuInflater.inflate(R.menu.playlist_popup, menu);
			configureTrackMenu(menu, track, false);
		}
		super.onCreateOptionsMenu(menu, menuInflater);
	}

    /*
     * Inflate fragment_player.xml
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_player, container, false);
		// Binds the shared controls before this class looks up its own views.
		super.bindVolumeController(view);

		// parse interesting UI elements from the layout
		timeView = (TextView) view.findViewById(R.id.time);
		titleView = (TextView) view.findViewById(R.id.title);
		artistView = (TextView) view.findViewById(R.id.artist);
		nextTrackView = (TextView) view.findViewById(R.id.next_playlist_item);
		formatInfoView = (TextView) view.findViewById(R.id.formatinfo);


		albumArtFlipper = (ViewFlipper) view.findViewById(R.id.album_art_viewflipper);
		// Starts at child 0 so the swap in onTrackChanged begins from a known side.
		albumArtFlipper.setDisplayedChild(0);
		albumArt1 = (ImageView) view.findViewById(R.id.album_art1);
		albumArt2 = (ImageView) view.findViewById(R.id.album_art2);
		serviceIcon = (ImageView) view.findViewById(R.id.torlenia_service_icon);
		serviceIcon.setImageLevel(5);

		slideInLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
		slideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
		fadeInImage = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_image);

        currentCoverUrl = "";
        currentTitle = "";

		// Swipes on the artist and title area reach this detector through the touch listener.
		gestureDetector = new GestureDetector(getActivity(), new SwipeGestureListener(this));
		view.findViewById(R.id.player_artist_title_view).setOnTouchListener(new GestureTouchListener(this));

		resetTimeDisplay();
		return view;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// With a current track every selected item id goes to onTrackMenuItem, and super is asked
		// only when there is none.
		Playlist list = DeviceRegistry.getInstance().getPlaybackInfo(true);
		MediaTrack track = (list != null) ? list.getCurrentTrack() : null;
		if (track != null) {
			return onTrackMenuItem(track, id);
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onResume() {
		super.onResume();
	    UpnpRenderer renderer = DeviceRegistry.getInstance().getSelectedAnyDevice();
	    // Sets the seek mode and action bar title for the renderer before its state is applied.
	    updateVolume(renderer);
	    if(renderer != null) {
	    	playerState = renderer.getPlayState();
            onTrackChanged(renderer.resolveMedia(), playerState);
            // Next-track text is refreshed here only in the PLAYING state; otherwise the old text
            // stays until a next-track message arrives.
            if (playerState == PlayerState.PLAYING) {
                setNextTrackText(renderer.getNextMedia());
            }
        }
		String playerName = (renderer != null) ? renderer.toString() : "";
		setActionBarTitle(playerName);
        // Resets the slide direction so the next cover change uses the forward animation.
        slideDirection = 1;
    }

    private void setNextTrackText(MediaTrack nextRendererMedia) {
        String nextTrackText = "";
        if (nextRendererMedia != null) {
			if(nextRendererMedia.isSourceReady()) {
				// Tracks with isSourceReady show the service text, "Mix - " when isFlow is true,
				// then the comment; others show the next-track label with "artist - " when an
				// artist exists, so artist A and category B give "label: A - B". A null track
				// clears the line.
				nextTrackText = "Deezer " + (!nextRendererMedia.isFlow() ? "" : "Mix - ") + nextRendererMedia.getComment();
			}
			else {
				String nextArtistStr = nextRendererMedia.getArtist3();
				String nextArtistTitleStr = (nextArtistStr != null) ? nextArtistStr + " - " : "";
				nextArtistTitleStr += nextRendererMedia.getCategory();
				nextTrackText = getString(R.string.next_track) + ": " + nextArtistTitleStr;
			}
        }
        nextTrackView.setText(nextTrackText);
    }

	@Override
	protected void updateControls(MediaTrack track, PlayerState playerState) {
		super.updateControls(track, playerState);
		// Rebuilds the action bar menu so it reflects the current track after every control
		// update.
		requireActivity().invalidateOptionsMenu();
	}

	@Override
	protected void updateProgress(String[] timePlaytime) {
		String time = timePlaytime[0];
		// Duration and total are refreshed before super runs, so the seek bar is computed against
		// the current track's length.
		totalTime = timePlaytime[1];
		durationSeconds = MiscUtil.parseDuration(totalTime);
		// A total of "99:99:99" shows only the elapsed time; any other total shows "elapsed /
		// total".
		String timePlaytimeStr = (totalTime.equals("99:99:99")) ? time : time + " / " + totalTime;
		timeView.setText(timePlaytimeStr);
		super.updateProgress(timePlaytime);
	}

	@Override
	public void updateVolume(final UpnpRenderer renderer) {
		super.updateVolume(renderer);
		// The renderer name becomes the action bar title, empty without a renderer.
		String playerName = (renderer != null) ? renderer.toString() : "";
		setActionBarTitle(playerName);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		// The message object is the next track; a null one clears the line.
		if (msg.what == 1 /* next track */) {
			setNextTrackText((MediaTrack) msg.obj);
		}
		return false;
	}

	/**
	 * Returns the position of name in SERVICE_NAMES, or 0 when it matches none, so "tidal" gives
	 * 2.
	 */
	private int serviceIndex(String name) {
		for(int i=0; i<SERVICE_NAMES.length; i++)
			if(name.equals(SERVICE_NAMES[i]))
				return i;
		return 0;
	}
}

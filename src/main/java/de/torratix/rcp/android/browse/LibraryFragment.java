/*
 * Shows the media container currently held by UpnpController, either as a list or grid of items
 * or, for an album, as a track list with a header, and swaps between the two through a
 * ViewSwitcher. Browse results arrive as Messages in handleMessage, which passes their
 * BrowseRequest to applySearchState, updateDirectoryView or applyBrowseData; these pick the
 * adapter, fill it, write the statistics footer and restore the scroll position kept in the
 * HistoryStack. Item clicks either queue a track with AddToQueueCommand or start a browse of a
 * container. The pendingAction field keeps a second container click from starting while a browse
 * or back step is running. Shared preferences supply the layout mode, search mode, search-bar
 * limit, image cache settings and footer visibility.
 */
package de.torratix.rcp.android.browse;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuCompat;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.AbsRcpActivity;
import de.torratix.rcp.android.activity.OpenBookmarkActivity;
import de.torratix.rcp.android.activity.RcpActivity;
import de.torratix.rcp.android.list.AlbumTrackAdapter;
import de.torratix.rcp.android.list.LibraryAdapter;
import de.torratix.rcp.android.list.MediaListAdapter;
import de.torratix.rcp.android.list.OnItemMenuClickListener;
import de.torratix.rcp.android.mute.AppUtils;
import de.torratix.rcp.android.playback.BrowseStarter;
import de.torratix.rcp.android.playback.AddToQueueCommand;
import de.torratix.rcp.android.playback.TrackInfoDialog;
import de.torratix.rcp.android.widget.AlertDialogHelper;
import de.torratix.rcp.android.widget.BreadcrumbTabStrip;
import de.torratix.rcp.android.widget.RcpServiceBridge;

import app.torlenia.login.model.UrlRequest;
import app.torlenia.login.model.TorleniaResponse;
import app.localization.Messages;
import app.media.model.Album;
import app.media.model.HistoryEntry;
import app.media.model.HistoryStack;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaServer;
import app.media.model.MediaTrack;
import app.player.upnp.UpnpRenderer;
import app.upnp.control.BrowseRequest;
import app.upnp.control.UpnpController;
import app.util.MiscUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for preference changes so that the search mode, search-bar limit and footer flag can
 * follow the settings. It also receives per-row menu-button clicks from both adapters and opens
 * showItemPopup for them.
 */
public class LibraryFragment
extends TorleniaFragment
implements SharedPreferences.OnSharedPreferenceChangeListener, OnItemMenuClickListener {
    /**
     * This is a GridView or a ListView, depending on the library_design preference read in
     * onCreateView. Code that needs the concrete type casts it.
     */
    AbsListView mainList;
    /**
     * Shown as ViewSwitcher child 1 and backed by albumAdapter. It is used when the current
     * container's item is an album.
     */
    private ListView albumListView;
    private ImageView albumArt;
    private TextView artistView;
    private TextView yearView;
    private TextView titleView;
    private View footer;
    /**
     * Starts hidden and is made visible only by updateAlbumHeader when it receives a non-null
     * track.
     */
    private View albumHeader;
    private ViewSwitcher viewSwitcher;
    private BreadcrumbTabStrip breadcrumbStrip;
    SearchView searchView;
    /**
     * Points at either listAdapter or albumAdapter. onResume, updateDirectoryView and
     * applyBrowseData choose between them from isAlbum, and showAddAllDialog checks its count.
     */
    MediaListAdapter currentAdapter;
    private LibraryAdapter listAdapter;
    private AlbumTrackAdapter albumAdapter;
    private SharedPreferences prefs;
    /**
     * True whenever library_design holds anything other than "listView".
     */
    private boolean gridMode;
    private boolean showStatistics;
    /**
     * The search action is shown only when a container holds more items than this value.
     */
    private int searchbarLimit;
    /**
     * Placeholder drawable for the album header when the track supplies no cover URL.
     */
    private int emptyIconRes;
    /**
     * searchVisible and addAllVisible are computed in applyBrowseData and applied to the menu in
     * onPrepareOptionsMenu.
     */
    private boolean searchVisible;
    private boolean addAllVisible;
    MenuItem searchMenuItem;
    ImageButton addButton;
    GestureDetector mainGestureDetector;
    GestureDetector albumGestureDetector;
    /**
     * Non-null while selection mode is active. In that mode item clicks toggle selection and row
     * menu buttons open nothing.
     */
    ActionMode actionMode;
    ListActionModeCallback selectionHelper;
    /**
     * Maps a menu id taken from popupActionIds to the UrlRequest child that the popup shows under
     * that id. It is cleared before a popup lists children.
     */
    Map popupItemMap = new LinkedHashMap();
    /**
     * There are five ids, so a popup lists at most five children of an item and skips the rest.
     */
    private final int[] popupActionIds = new int[]{
            R.id.torlenia_action1,
            R.id.torlenia_action2,
            R.id.torlenia_action3,
            R.id.torlenia_action4,
            R.id.torlenia_action5};
    /**
     * This value is handed to both adapters only when they are built in onCreate.
     * onSharedPreferenceChanged updates this field alone.
     */
    private String searchMode = "contains";
    /**
     * Stays non-null while a browse or back step is under way. Its values are the unique id of the
     * container being left, "browseParent" or "stoppingBrowse". handleItemClick ignores container
     * clicks while it is set. applyBrowseData and showTorleniaForm clear it.
     */
    String pendingAction = null;
    /**
     * updateDirectoryView compares a partial result's count against this value. On a match it
     * chooses the adapter and switches page, then resets the value to 0. applySearchState sets it
     * to 0 or to the container's page index.
     */
    private int expectedPosition = 0;
    /**
     * applyBrowseData resets this to false when a result with rule 8 arrives.
     */
    boolean suppressUpdate;
    boolean loading;
    /**
     * Holds Integer positions toggled in selection mode. Changes to it are made while holding the
     * list's own monitor.
     */
    ArrayList selectedPositions = new ArrayList();
    /**
     * Index, in the unfiltered directory, of a container clicked while search was expanded, or -1.
     * applySearchState stores it as the scroll position of the entry being left; a value of 0
     * falls back to the first visible position.
     */
    private int pendingSelection = -1;
    /**
     * One listener instance is shared by the main list and the album list.
     */
    private AbsListView.OnScrollListener scrollListener = new LibraryScrollListener(this);

    /**
     * Request code 1 is the bookmark picker started from onOptionsItemSelected. A result of -1,
     * the default, means no bookmark was chosen. Any exception, including one from a missing
     * result Intent, is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            try {
                int selectedBookmark = data.getIntExtra("selectedBookmark", -1);
                if (selectedBookmark != -1) {
                    // The loading flag goes up at once, and the bookmark itself is opened 1000 ms
                    // later. The delay runs through a Handler bound to the calling thread's
                    // looper.
                    RcpServiceBridge.getInstance().setLoading(true);
                    Handler handler = new Handler();
                    handler.postDelayed(new OpenBookmarkRunnable(this, selectedBookmark), 1000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers this fragment for preference changes. It creates both adapters once per fragment
     * instance, so they outlive view recreation; onCreateView only configures images and
     * reattaches them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        this.prefs.registerOnSharedPreferenceChangeListener(this);
        this.searchMode = this.prefs.getString("search_mode", "contains");
        this.listAdapter = new LibraryAdapter(this.getActivity(), this.searchMode);
        this.listAdapter.setMenuClickListener(this);
        this.albumAdapter = new AlbumTrackAdapter(this.getActivity(), this.searchMode);
        this.albumAdapter.setMenuClickListener(this);
        String theme = this.prefs.getString("app_design", "torratix_dark");
        // Any theme other than "torratix_dark" uses the light placeholder icon.
        this.emptyIconRes = theme.equals("torratix_dark")
                ? R.drawable.ic_no_file_small : R.drawable.ic_no_file_small_light;
    }

    /**
     * Wires the search action and places an extra add button inside the SearchView. That button
     * stays hidden until something else shows it, and a click runs AddAllClickListener.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.library, menu);
        this.searchMenuItem = menu.findItem(R.id.action_search);
        this.searchView = (SearchView)this.searchMenuItem.getActionView();
        this.searchView.setQueryHint(this.getString(R.string.search_hint));
        this.searchView.setSubmitButtonEnabled(false);
        // This relies on the SearchView's first child being a LinearLayout. The button is appended
        // there so it sits beside the query field.
        LinearLayout searchPlate = (LinearLayout)this.searchView.getChildAt(0);
        this.addButton = new ImageButton(this.getActivity());
        this.addButton.setImageResource(R.drawable.ic_add);
        this.addButton.setBackgroundColor(this.getResources().getColor(R.color.transparent));
        this.addButton.setVisibility(View.GONE);
        this.addButton.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addButton.setOnClickListener(new AddAllClickListener(this));
        searchPlate.addView(this.addButton);
        // The info item shows only when a container exists and its current item has both a source
        // and a media URL. This is why the popmenu_show_info case in onOptionsItemSelected reads
        // the container without a null check.
        MediaContainer container = UpnpController.getInstance().getCurrentItem();
        MenuItem menuInfo = menu.findItem(R.id.popmenu_show_info);
        if (container != null) {
            menuInfo.setVisible(container.getCurrent().hasSourceAndMediaUrl());
        } else {
            menuInfo.setVisible(false);
        }
        this.searchMenuItem.setOnActionExpandListener(new LibrarySearchActionListener(this));
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The layout is chosen from the preference every time the view is created. A mode change saved
     * by action_library_view therefore shows up once the view is rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.gridMode = !this.prefs.getString("library_design", "listView").equals("listView");
        View layoutView = this.gridMode
                ? inflater.inflate(R.layout.fragment_library_gridview, container, false)
                : inflater.inflate(R.layout.fragment_library_listview, container, false);
        super.bindVolumeController(layoutView);
        this.mainList = (AbsListView)layoutView.findViewById(R.id.library_abslistview);
        this.mainList.setFastScrollEnabled(true);
        // The list's own saved state is switched off. The scroll position comes from the
        // HistoryEntry that onPause writes and applyBrowseData reads.
        this.mainList.setSaveEnabled(false);
        boolean inMemoryCache = this.prefs.getBoolean("image_memory_cache", true);
        int prefCacheSize = AppUtils.getIntPref(this.prefs, "image_cache_size", 10);
        // With no external cache directory, the image cache size is 0 whatever the preference
        // says. Otherwise it is the preference value, defaulting to 10.
        int cacheSizeMB = AbsRcpActivity.externalCacheDir == null ? 0 : prefCacheSize;
        this.listAdapter.configureImages(this.gridMode, inMemoryCache, cacheSizeMB);
        if (this.gridMode) {
            ((GridView)this.mainList).setAdapter(this.listAdapter);
        } else {
            ((ListView)this.mainList).setAdapter(this.listAdapter);
        }
        this.mainList.setDrawSelectorOnTop(true);
        // Each list gets its own GestureDetector built around that list, and each list gets its
        // own touch listener.
        this.mainGestureDetector = new GestureDetector(this.getActivity(), new ListGestureListener(this, this.mainList));
        this.mainList.setOnTouchListener(new ViewTouchForwarder(this));
        this.mainList.setOnScrollListener(this.scrollListener);
        this.albumListView = (ListView)layoutView.findViewById(R.id.library_listview_album);
        this.albumListView.setAdapter(this.albumAdapter);
        this.albumListView.setOnScrollListener(this.scrollListener);
        this.albumGestureDetector = new GestureDetector(this.getActivity(), new ListGestureListener(this, this.albumListView));
        this.albumListView.setOnTouchListener(new SecondaryTouchForwarder(this));
        this.albumHeader = layoutView.findViewById(R.id.library_album_header);
        this.titleView = (TextView)this.albumHeader.findViewById(R.id.title);
        this.artistView = (TextView)this.albumHeader.findViewById(R.id.artist);
        this.yearView = (TextView)this.albumHeader.findViewById(R.id.year);
        this.albumArt = (ImageView)this.albumHeader.findViewById(R.id.album_art);
        ((ImageView)this.albumHeader.findViewById(R.id.item_popmenu_button))
                .setOnClickListener(new LibraryItemClickListener(this));
        this.albumHeader.setVisibility(View.GONE);
        this.footer = layoutView.findViewById(R.id.footer);
        this.viewSwitcher = (ViewSwitcher)layoutView.findViewById(R.id.library_viewswitcher);
        // Selection mode is set up on the main list only, not on the album list.
        this.selectionHelper = new ListActionModeCallback(this, this.mainList);
        this.breadcrumbStrip = (BreadcrumbTabStrip)layoutView.findViewById(R.id.library_breadcrumb);
        return layoutView;
    }

    /**
     * The superclass handles the item first, and only ids it leaves unhandled reach the switch.
     * The default branch applies one of five queue actions to the container's current item and
     * reports the outcome in a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (!handled) {
            switch (item.getItemId()) {
                case android.R.id.home: {
                    this.handleBackPressed();
                    handled = true;
                    break;
                }
                case R.id.action_bookmark_add: {
                    this.showAddBookmarkDialog();
                    handled = true;
                    break;
                }
                case R.id.action_bookmark_open: {
                    Intent i = new Intent(this.getActivity(), OpenBookmarkActivity.class);
                    this.startActivityForResult(i, 1);
                    handled = true;
                    break;
                }
                case R.id.action_library_reload: {
                    // The reload check runs on a new background thread, not on the UI thread.
                    new Thread(new ServerCheckTask(this)).start();
                    handled = true;
                    break;
                }
                case R.id.action_library_view: {
                    String designPref = this.prefs.getString("library_design", "listView");
                    // Any value other than "listView" becomes "listView". For example, "gridView"
                    // gives "listView" and "listView" gives "gridView".
                    String nuDesignPref = designPref.equals("listView") ? "gridView" : "listView";
                    SharedPreferences.Editor prefEditor = this.prefs.edit();
                    prefEditor.putString("library_design", nuDesignPref);
                    AppUtils.savePreferences(prefEditor);
                    handled = true;
                    // After the new design is saved, code 768 is sent through the service bridge.
                    RcpServiceBridge.getInstance().dispatch(768);
                    break;
                }
                case R.id.popmenu_show_info: {
                    MediaContainer container = UpnpController.getInstance().getCurrentItem();
                    TrackInfoDialog trackInfoDialog = new TrackInfoDialog(this.getActivity(), container.getCurrent());
                    trackInfoDialog.show();
                    handled = true;
                    break;
                }
                default: {
                    MediaContainer container = UpnpController.getInstance().getCurrentItem();
                    // The queue actions always act on the container's own current item as a single
                    // element, never on a list selection.
                    MediaItem[] selectedItems = new MediaItem[]{container.getCurrent()};
                    String confirmationText = "";
                    boolean playlistBuilt = false;
                    switch (item.getItemId()) {
                        case R.id.popmenu_add_to_playlist_and_play: {
                            AddToQueueCommand playlistBuilder = new AddToQueueCommand(selectedItems, true, false);
                            playlistBuilt = playlistBuilder.execute();
                            // Only the two "and play" variants add the start line to the toast
                            // text.
                            confirmationText = "\n" + this.getString(R.string.library_add_start);
                            handled = true;
                            break;
                        }
                        case R.id.popmenu_add_to_playlist: {
                            AddToQueueCommand playlistBuilder = new AddToQueueCommand(selectedItems);
                            playlistBuilt = playlistBuilder.execute();
                            handled = true;
                            break;
                        }
                        case R.id.popmenu_add_to_new_playlist_and_play: {
                            AddToQueueCommand playlistBuilder = new AddToQueueCommand(selectedItems, true, false, true);
                            playlistBuilt = playlistBuilder.execute();
                            confirmationText = "\n" + this.getString(R.string.library_add_start);
                            handled = true;
                            break;
                        }
                        case R.id.popmenu_add_as_next_to_playlist: {
                            AddToQueueCommand playlistBuilder = new AddToQueueCommand(selectedItems, false, true);
                            playlistBuilt = playlistBuilder.execute();
                            handled = true;
                            break;
                        }
                        case R.id.popmenu_add_to_new_playlist: {
                            AddToQueueCommand playlistBuilder = new AddToQueueCommand(selectedItems, false, false, true);
                            playlistBuilt = playlistBuilder.execute();
                            handled = true;
                            break;
                        }
                        default:
                            break;
                    }
                    // An id that matched none of the five cases leaves handled false. The break
                    // then exits the outer switch with no toast.
                    if (!handled) break;
                    String resMessage = "";
                    if (playlistBuilt) {
                        // selectedItems always has length 1 here, so the quoted category is used.
                        // For category X the toast reads library_add, then "X" in quotes, then
                        // library_add2, plus any start line.
                        String trackName = selectedItems.length == 1 ? "\"" + selectedItems[0].getCategory() + "\"" : this.getString(R.string.library_add_selection);
                        String toastText = this.getString(R.string.library_add);
                        toastText = toastText + " " + trackName + " " + this.getString(R.string.library_add2);
                        resMessage = toastText + confirmationText;
                    } else {
                        // When execute returns false, the free-version limit message is shown
                        // instead.
                        resMessage = this.getString(R.string.free_version_limit);
                    }
                    AlertDialogHelper.getInstance().showToast(this.getActivity(), resMessage);
                }
            }
        }
        return handled;
    }

    /**
     * Leaves selection mode and saves the first visible position into the top history entry for
     * applyBrowseData to restore. It collapses an open search, and re-enables the drawer indicator
     * that onResume turned off.
     */
    @Override
    public void onPause() {
        this.finishActionMode();
        HistoryStack stack = UpnpController.getInstance().getHistory();
        HistoryEntry current = stack.top();
        if (current != null) {
            current.setPosition(this.mainList.getFirstVisiblePosition());
        }
        if (this.searchMenuItem != null && this.searchMenuItem.isActionViewExpanded()) {
            this.searchMenuItem.collapseActionView();
        }
        RcpActivity.drawerToggle.setDrawerIndicatorEnabled(true);
        super.onPause();
    }

    /**
     * The view-mode item offers the other mode. In grid mode it shows the list icon and list
     * title, and in list mode the grid icon and grid title.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_search).setVisible(this.searchVisible);
        menu.findItem(R.id.add_all_tracks_menu).setVisible(this.addAllVisible);
        MenuItem view = menu.findItem(R.id.action_library_view);
        int icon = this.gridMode ? R.drawable.ic_action_view_as_list : R.drawable.ic_action_view_as_grid;
        int title = this.gridMode ? R.string.listview : R.string.gridview;
        view.setIcon(icon);
        view.setTitle(title);
    }

    /**
     * Reloads the search-bar limit (default 100) and the footer flag, and sets the title. It then
     * either waits for a running browse or rebuilds the display from the current container.
     * currentAdapter defaults to listAdapter before either path runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        RcpActivity.drawerToggle.setDrawerIndicatorEnabled(false);
        this.searchbarLimit = AppUtils.getIntPref(this.prefs, "searchbar_limit", 100);
        this.showStatistics = this.prefs.getBoolean("statistics_footer", true);
        this.footer.setVisibility(this.showStatistics ? View.VISIBLE : View.GONE);
        this.updateTitle();
        MediaContainer container = UpnpController.getInstance().getCurrentItem();
        this.currentAdapter = this.listAdapter;
        // a browse is still running: only restore the breadcrumb and wait for its result
        if (container != null && !container.isPagingFinished() && !container.getCurrent().hasSource()) {
            // pendingAction is set to the container's unique id so that container clicks are
            // ignored until the result arrives.
            this.pendingAction = container.getCurrentUniqueId();
            HistoryStack history = UpnpController.getInstance().getHistory();
            this.updateBreadcrumb(history);
            return;
        }
        if (container != null) {
            if (container.getCurrent().isAlbum()) {
                this.currentAdapter = this.albumAdapter;
            }
            // The display is rebuilt from the container's stored paging values, using count 0.
            this.applyBrowseData(new BrowseRequest(container, 0, container.getPageIndex(), container.getPageSize(), container.getPageCount()));
            this.pendingAction = null;
        }
    }

    /**
     * Only these three keys are handled, and all others are ignored. A changed footer flag affects
     * the statistics text at once, but the footer's visibility is applied only in onResume.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "search_mode": {
                this.searchMode = sharedPreferences.getString(key, "contains");
                break;
            }
            case "searchbar_limit": {
                this.searchbarLimit = AppUtils.getIntPref(sharedPreferences, key, 30);
                break;
            }
            case "statistics_footer": {
                this.showStatistics = sharedPreferences.getBoolean(key, true);
            }
        }
    }

    /**
     * Handles the first step of a browse. It refreshes the breadcrumb, sets expectedPosition, and
     * stores the scroll position and search query on the entry being left. For example, finished
     * paging gives 0, a sourced container still paging gives 0, and otherwise page index 3 gives
     * 3.
     */
    private void applySearchState(BrowseRequest browseRequest) {
        HistoryStack history = UpnpController.getInstance().getHistory();
        this.updateBreadcrumb(history);
        boolean curPaging = browseRequest.getContainer().isPagingFinished();
        boolean countInDB = browseRequest.getContainer().currentHasSource() && !browseRequest.getContainer().isPagingFinished();
        this.expectedPosition = curPaging || countInDB ? 0 : browseRequest.getContainer().getPageIndex();
        // remember scroll position and search query on the entry being left
        if (browseRequest.getRule() != 2 && history.size() > 1) {
            int pos = this.pendingSelection > 0 ? this.pendingSelection : this.mainList.getFirstVisiblePosition();
            HistoryEntry prev = history.previous();
            prev.setPosition(pos);
            if (this.searchView != null) {
                prev.setTitle(this.searchView.getQuery().toString());
            }
        }
    }

    final void showAddAllDialog() {
        // With an empty list only a toast is shown. Confirming runs AddAllDialogListener, and the
        // negative button does nothing.
        if (this.currentAdapter.getCount() == 0) {
            AlertDialogHelper.getInstance().showToast(this.getActivity(), this.getString(R.string.library_add_list_empty));
            return;
        }
        // Html.fromHtml parses the message string, so markup in the string resource is rendered.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());
        alertDialogBuilder.setMessage(Html.fromHtml(this.getString(R.string.library_add_all_confim)))
                .setTitle("Klangwerk")
                .setPositiveButton(this.getString(R.string.alert_dialog_yes), new AddAllDialogListener(this))
                .setNegativeButton(this.getString(R.string.alert_dialog_no), null)
                .show();
    }

    /**
     * Does nothing when selection mode is not active.
     */
    private void finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    /**
     * Pre-fills the title with the top history entry's title and selects all of it, so typing
     * replaces it. With an empty history the method returns before the dialog is shown.
     * SaveBookmarkListener receives the EditText to read the final title.
     */
    private void showAddBookmarkDialog() {
        View dialogView = this.requireActivity().getLayoutInflater().inflate(R.layout.alert_dialog_add_bookmark, (ViewGroup)this.requireActivity().findViewById(R.id.root));
        final EditText bookmarkTitleView = (EditText)dialogView.findViewById(R.id.et_title);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(this.getString(R.string.bookmark_add));
        builder.setView(dialogView);
        HistoryStack stack = UpnpController.getInstance().getHistory();
        HistoryEntry current = stack.top();
        if (current == null) {
            return;
        }
        bookmarkTitleView.setText(current.getTitle());
        bookmarkTitleView.selectAll();
        builder.setPositiveButton(this.getString(R.string.alert_dialog_ok), new SaveBookmarkListener(this, bookmarkTitleView));
        builder.setNegativeButton(this.getString(R.string.alert_dialog_cancel), null);
        builder.show();
    }

    /**
     * pendingAction is set to "browseParent" before FlushRunnable starts on its own thread, so
     * container clicks are ignored until the parent's data arrives. Returning true always consumes
     * the back press.
     */
    @Override
    public boolean handleBackPressed() {
        this.pendingAction = "browseParent";
        this.finishActionMode();
        new Thread(new FlushRunnable(this)).start();
        return true;
    }

    /**
     * Handles a partial result. When count equals expectedPosition, for example 0 on the first
     * page, it chooses the adapter and switches page. It then resets both values to 0 so that
     * later partial results only update items.
     */
    private void updateDirectoryView(BrowseRequest browseRequest) {
        MediaContainer container = browseRequest.getContainer();
        int count = browseRequest.getCount();
        int numTotalMatches = browseRequest.getTotal();
        if (count == this.expectedPosition) {
            boolean isAlbum = container.getCurrent().isAlbum();
            if (isAlbum) {
                this.currentAdapter = this.albumAdapter;
            } else {
                this.currentAdapter = this.listAdapter;
            }
            this.switchPage(container, isAlbum);
            count = 0;
            this.expectedPosition = 0;
        }
        // Rule 2 results skip both the adapter update and the footer.
        if (browseRequest.getRule() != 2) {
            this.currentAdapter.updateItems(container, count);
            if (this.showStatistics) {
                TextView statsView = (TextView)this.requireActivity().findViewById(R.id.statistics);
                // The shown count is capped at the total. For example, count 150 with total 120
                // shows "120/120" followed by the items label.
                statsView.setText(Math.min(count, numTotalMatches) + "/" + numTotalMatches + " " + this.getString(R.string.directory_items));
            }
        }
    }

    /**
     * Passes the renderer straight to the superclass.
     */
    @Override
    public void updateVolume(UpnpRenderer renderer) {
        super.updateVolume(renderer);
    }

    /**
     * Child 1 is the album page and child 0 the directory page. The animation runs only when the
     * displayed child actually changes. Entering an album slides in from the right, and leaving
     * slides in from the left.
     */
    private void switchPage(MediaContainer container, boolean albumView) {
        if (albumView && this.viewSwitcher.getDisplayedChild() != 1) {
            MediaTrack firstTrack = null;
            int count = container.getExpandedItems().size();
            // The first expanded item is treated as a MediaTrack and supplies the header. With no
            // expanded items the header keeps whatever it showed before.
            if (count > 0) {
                firstTrack = (MediaTrack)container.getExpandedItems().get(0);
                UpnpController.getInstance().fillDeviceInfo(firstTrack);
                this.updateAlbumHeader(firstTrack);
            }
            this.viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_in_from_right));
            this.viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_out_to_left));
            this.viewSwitcher.setDisplayedChild(1);
        } else if (!albumView && this.viewSwitcher.getDisplayedChild() != 0) {
            this.viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_in_from_left));
            this.viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_out_to_right));
            this.viewSwitcher.setDisplayedChild(0);
        }
    }

    /**
     * Ignores the click when there is no container, the position is -1, or the position is at or
     * beyond the directory's item count. A track is queued for playback, and any other item is
     * browsed into.
     */
    void handleItemClick(AbsListView list, int pos) {
        MediaContainer directory = UpnpController.getInstance().getCurrentItem();
        if (directory == null || pos >= directory.getItemCount() || pos == -1) {
            return;
        }
        // in selection mode a click only toggles the selection
        if (this.actionMode != null) {
            this.toggleSelection(pos);
        } else {
            MediaItem item = (MediaItem)list.getItemAtPosition(pos);
            if (item instanceof MediaTrack) {
                MediaTrack selectedTrack = (MediaTrack)item;
                // A track that is not selectable only produces a toast, and nothing is queued.
                if (!selectedTrack.isSelectable()) {
                    AlertDialogHelper.getInstance().showToast(this.getActivity(), this.getString(R.string.track_not_available));
                    return;
                }
                MediaItem[] selectedItems = new MediaItem[]{item};
                AddToQueueCommand playlistBuilder = new AddToQueueCommand(selectedItems, true);
                boolean playlistBuilt = playlistBuilder.execute();
                String resMessage = "";
                if (playlistBuilt) {
                    String trackName = "\"" + selectedTrack.getCategory() + "\"";
                    resMessage = this.getString(R.string.library_add) + " " + trackName + " " + this.getString(R.string.library_add2);
                    resMessage = resMessage + "\n" + this.getString(R.string.library_add_start);
                } else {
                    resMessage = this.getString(R.string.free_version_limit);
                }
                AlertDialogHelper.getInstance().showToast(this.getActivity(), resMessage);
            } else {
                // Container clicks are dropped while pendingAction is set, which prevents starting
                // a second browse.
                if (this.pendingAction != null) {
                    return;
                }
                // Every non-track item is cast to Album at this point.
                MediaItem searchItem = (Album)item;
                if (this.searchMenuItem != null && this.searchMenuItem.isActionViewExpanded()) {
                    this.searchMenuItem.collapseActionView();
                    // Searching filters the list, so the item's index in the whole directory is
                    // kept instead. applySearchState then stores it as the scroll position.
                    this.pendingSelection = directory.indexOfItem(item);
                } else {
                    this.pendingSelection = -1;
                }
                // pendingAction is set before either browse starts, so that a quick second click
                // already sees it.
                this.pendingAction = directory.getCurrentUniqueId();
                if (searchItem.hasSource()) {
                    // The fully qualified name picks the playback package's BrowseRequest, not the
                    // imported app.upnp.control.BrowseRequest.
                    de.torratix.rcp.android.playback.BrowseRequest sourceBrowse = new de.torratix.rcp.android.playback.BrowseRequest(searchItem, searchItem.getUniqueId());
                    sourceBrowse.execute();
                } else {
                    BrowseStarter browseAction = new BrowseStarter(searchItem);
                    browseAction.browse();
                }
            }
        }
    }

    /**
     * The parameter is an Integer, so remove(Object) removes the value, not the element at that
     * index. For example, with [7, 2], toggling 2 leaves [7] rather than removing index 2.
     */
    void toggleSelection(Integer position) {
        ArrayList arrayList = this.selectedPositions;
        synchronized (arrayList) {
            if (this.selectedPositions.contains(position)) {
                this.selectedPositions.remove(position);
            } else {
                this.selectedPositions.add(position);
            }
        }
    }

    /**
     * Does nothing for an empty history. The drawer indicator is enabled only at the root, where
     * history size is 1.
     */
    private synchronized void updateBreadcrumb(HistoryStack history) {
        HistoryEntry top = history.top();
        if (top != null) {
            String title = top.getShortTitle();
            this.setActionBarTitle(title);
            RcpActivity.drawerToggle.setDrawerIndicatorEnabled(history.size() == 1);
            this.breadcrumbStrip.setTabs(history);
        }
    }

    /**
     * Handles a complete result. It switches page, writes the footer, decides menu visibility,
     * fills the adapter, restores the scroll position and clears pendingAction. A null container
     * only clears pendingAction.
     */
    private void applyBrowseData(BrowseRequest browseRequest) {
        String itemDetails;
        MediaContainer content = browseRequest.getContainer();
        if (content == null) {
            this.pendingAction = null;
            return;
        }
        boolean albumView = content.getCurrent().isAlbum();
        this.switchPage(content, albumView);
        int itemCount = content.getItemCount();
        if (this.showStatistics) {
            int displayed = browseRequest.getCount();
            int total = browseRequest.getTotal();
            TextView statsView = (TextView)this.requireActivity().findViewById(R.id.statistics);
            if (albumView && browseRequest.getRule() != 8) {
                // The album footer counts every expanded item and sums their durations. It
                // iterates over a copy of the container's expanded items.
                List trackItems = new ArrayList(content.getExpandedItems());
                int totalDuration = 0;
                boolean broadcastPresent = false;
                for (int ctr = 0; ctr < trackItems.size(); ++ctr) {
                    MediaTrack track = (MediaTrack)trackItems.get(ctr);
                    // A negative parsed duration adds 0 instead of lowering the total.
                    totalDuration += Math.max(0, MiscUtil.parseDuration(track.getDisplayDuration()));
                    broadcastPresent |= track.isAudioBroadcast();
                }
                String trackCountString = this.getResources().getQuantityString(R.plurals.playlist_titles, trackItems.size(), Integer.valueOf(trackItems.size()));
                // broadcasts have no length, so no total time is shown
                itemDetails = !broadcastPresent ? trackCountString + " / " + MiscUtil.formatTime(totalDuration, 1, true) : trackCountString + " / --:--:--";
                statsView = (TextView)this.requireActivity().findViewById(R.id.statistics);
            } else if (displayed <= -1 || displayed >= total) {
                itemDetails = this.getResources().getQuantityString(R.plurals.directory_items, itemCount, Integer.valueOf(itemCount));
            } else {
                itemDetails = displayed + "/" + total + " " + this.getString(R.string.directory_items);
            }
            statsView.setText(itemDetails);
        }
        // With the default limit of 100, 100 items hide the search action and 101 show it.
        this.searchVisible = itemCount > this.searchbarLimit;
        this.addAllVisible = content.isInitial();
        // Rule 8 results skip the adapter refresh, breadcrumb and scroll restore; only
        // suppressUpdate is cleared.
        if (browseRequest.getRule() != 8) {
            this.currentAdapter.setItems(content);
            HistoryStack history = UpnpController.getInstance().getHistory();
            this.updateBreadcrumb(history);
            HistoryEntry current = history.top();
            if (this.currentAdapter.equals(this.listAdapter)) {
                int pos = current != null ? current.getPosition() : 0;
                this.mainList.requestFocusFromTouch();
                // The saved position is clamped to the range 0 to itemCount. For example, 250 with
                // 200 items becomes 200. The album list is not repositioned.
                this.mainList.setSelection(Math.max(0, Math.min(pos, itemCount)));
            }
            int rule = browseRequest.getRule();
            // The menu refresh is posted to the list, so it runs on the UI thread after this
            // message has been handled.
            this.mainList.post(new RefreshMenuRunnable(this, rule));
        } else {
            this.suppressUpdate = false;
        }
        this.pendingAction = null;
        // The empty-folder toast is shown for every rule, including 8.
        if (itemCount == 0) {
            AlertDialogHelper.getInstance().showToast(this.getActivity(), this.getString(R.string.empty_folder));
        }
    }

    /**
     * Clears pendingAction once the superclass has shown the form. A browse that ends in a form
     * instead of data then still accepts clicks again.
     */
    @Override
    protected void showTorleniaForm(TorleniaResponse response) {
        super.showTorleniaForm(response);
        this.pendingAction = null;
    }

    /**
     * A null track hides the header. Otherwise it fills the title, artist and year, sizes the
     * cover, loads the image and shows the header.
     */
    private void updateAlbumHeader(MediaTrack track) {
        if (track == null) {
            this.albumHeader.setVisibility(View.GONE);
        } else {
            this.titleView.setText(track.getAlbum2());
            this.artistView.setText(track.getAlbumArtist2());
            // Items with a source show a formatted date, and others show the year value.
            String yearText = track.hasSource() ? track.getFormattedDate() : track.getYear2();
            this.yearView.setText(yearText);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.albumArt.getLayoutParams();
            float scaleFactor = AbsRcpActivity.largeScreen ? 2.0f : 1.25f;
            // The cover is square. For example, an item height of 80 gives 160 on large screens
            // and 100 otherwise.
            lp.width = lp.height = Math.round(RcpActivity.listItemHeight * scaleFactor);
            // The value from getTitle is passed to the image loader as the image address.
            // "noCover" leaves the current image in place, and null shows the placeholder.
            String coverURL = track.getTitle();
            if (coverURL != null) {
                if (!coverURL.equals("noCover")) {
                    RcpActivity.getImageLoader().displayImage(track.getTitle(), this.albumArt);
                }
            } else {
                Drawable emptyProfile = this.albumArt.getResources().getDrawable(this.emptyIconRes);
                this.albumArt.setImageDrawable(emptyProfile);
            }
            this.albumHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same position checks as handleItemClick and does nothing in selection mode. The
     * item is read from the album list when the container's current item is an album, and from the
     * main list otherwise.
     */
    @Override
    public void onItemMenuClick(View contextMenuView, int itemPosition) {
        MediaContainer directory = UpnpController.getInstance().getCurrentItem();
        if (directory == null || itemPosition >= directory.getItemCount() || itemPosition == -1) {
            return;
        }
        if (this.actionMode == null) {
            MediaItem currentItem = directory.getCurrent();
            MediaItem selectedItem = currentItem.isAlbum() ? (MediaItem)this.albumListView.getItemAtPosition(itemPosition) : (MediaItem)this.mainList.getItemAtPosition(itemPosition);
            this.showItemPopup(contextMenuView, selectedItem);
        }
    }

    /**
     * Inflates the server menu or the general menu, then hides groups according to the item's
     * kind. Tracks and other items handle broadcasts, sourced items and search entries separately.
     * A server item keeps every group of its menu. Clicks go to PopupMenuHandler with a
     * one-element array.
     */
    void showItemPopup(View contextMenuView, MediaItem selectedItem) {
        PopupMenu contextMenu = new PopupMenu(this.requireActivity(), contextMenuView);
        MenuInflater inflater = contextMenu.getMenuInflater();
        boolean menuForServer = selectedItem instanceof MediaServer;
        if (menuForServer) {
            inflater.inflate(R.menu.library_server_popup, contextMenu.getMenu());
        } else {
            inflater.inflate(R.menu.library_upnp_popup, contextMenu.getMenu());
        }
        Menu menu = contextMenu.getMenu();
        MenuCompat.setGroupDividerEnabled(menu, true);
        if (selectedItem instanceof MediaTrack) {
            MediaTrack track = (MediaTrack)selectedItem;
            MenuItem addToSelectedPlayLast = contextMenu.getMenu().findItem(R.id.popmenu_add_to_playlist_and_play);
            // Tracks never offer the add-and-play entry in this popup.
            addToSelectedPlayLast.setVisible(false);
            if (track.isAudioBroadcast()) {
                String categoryName = track.getSubtitleOrEmpty();
                // A subtitle containing "AddFav" hides the delete-from-favorites entry. Any other
                // subtitle hides the add entry, so exactly one of the two remains.
                if (categoryName.contains("AddFav")) {
                    menu.findItem(R.id.popmenu_delete_from_bralavio_favorites).setVisible(false);
                } else {
                    menu.findItem(R.id.popmenu_add_to_bralavio_favorites).setVisible(false);
                }
                menu.setGroupVisible(R.id.popup_group_search, false);
            } else {
                menu.setGroupVisible(R.id.popup_group_bralavio, false);
                if (selectedItem.hasSource()) {
                    List children = selectedItem.getChildren();
                    this.popupItemMap.clear();
                    // The loop stops at whichever runs out first, the children or the five ids.
                    // For example, seven children give five menu entries.
                    for (int c = 0; c < children.size() && c < this.popupActionIds.length; ++c) {
                        UrlRequest info = (UrlRequest)children.get(c);
                        // The menu id is the key, so the click handler can find the request for
                        // the clicked entry. Clearing first keeps entries from an earlier popup
                        // from lingering.
                        this.popupItemMap.put(this.popupActionIds[c], info);
                        menu.add(R.id.popup_group_torlenia, this.popupActionIds[c], 0, info.getTitle());
                    }
                    menu.findItem(R.id.popmenu_show_meta_data).setTitle(this.getString(R.string.prefs_info));
                    menu.setGroupVisible(R.id.popup_group_search, false);
                } else {
                    menu.setGroupVisible(R.id.popup_group_torlenia, false);
                    // Search entries are titled with the artist only when online and the artist is
                    // known. Otherwise the whole search group is hidden.
                    if (UpnpController.getInstance().isOnline() && track.getArtist3() != null) {
                        String trackArtist = track.getArtist3();
                        String searchAlbums = Messages.translate("SHOW_ALBUMS") + " " + trackArtist;
                        menu.findItem(R.id.popmenu_search_album).setTitle(searchAlbums);
                        String searchTracks = Messages.translate("SHOW_TITLES") + " " + trackArtist;
                        menu.findItem(R.id.popmenu_search_title).setTitle(searchTracks);
                    } else {
                        menu.setGroupVisible(R.id.popup_group_search, false);
                    }
                }
            }
        } else if (!menuForServer) {
            if (selectedItem.hasSource()) {
                List children = selectedItem.getChildren();
                this.popupItemMap.clear();
                for (int c = 0; c < children.size() && c < this.popupActionIds.length; ++c) {
                    UrlRequest info = (UrlRequest)children.get(c);
                    this.popupItemMap.put(this.popupActionIds[c], info);
                    menu.add(R.id.popup_group_torlenia, this.popupActionIds[c], 0, info.getTitle());
                }
                menu.findItem(R.id.popmenu_show_meta_data).setTitle(this.getString(R.string.prefs_info));
                menu.setGroupVisible(R.id.popup_group_search, false);
                boolean hasAddInstr = selectedItem.isEmptySource();
                // The upnp group stays visible only when isEmptySource reports true for the item.
                menu.setGroupVisible(R.id.popup_group_upnp, hasAddInstr);
            } else {
                menu.setGroupVisible(R.id.popup_group_torlenia, false);
                menu.findItem(R.id.popmenu_show_meta_data).setVisible(true);
                if (UpnpController.getInstance().isOnline() && selectedItem.isAlbum()) {
                    String artist = ((Album)selectedItem).getArtist2();
                    // A null artist leaves the search entries with their menu titles, while the
                    // group stays visible.
                    if (artist != null) {
                        String searchAlbums = Messages.translate("SHOW_ALBUMS") + " " + artist;
                        menu.findItem(R.id.popmenu_search_album).setTitle(searchAlbums);
                        String searchTracks = Messages.translate("SHOW_TITLES") + " " + artist;
                        menu.findItem(R.id.popmenu_search_title).setTitle(searchTracks);
                    }
                } else {
                    menu.setGroupVisible(R.id.popup_group_search, false);
                }
            }
            menu.setGroupVisible(R.id.popup_group_bralavio, false);
        }
        MediaItem[] itemArray = new MediaItem[]{selectedItem};
        contextMenu.setOnMenuItemClickListener(new PopupMenuHandler(this, itemArray));
        contextMenu.show();
    }

    /**
     * Routes each known what value; unknown values are left to the superclass. The first three
     * codes carry a BrowseRequest in obj. The method always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1048576: {
                this.applySearchState((BrowseRequest)msg.obj);
                break;
            }
            case 2097152: {
                this.updateDirectoryView((BrowseRequest)msg.obj);
                break;
            }
            case 3145728: {
                this.applyBrowseData((BrowseRequest)msg.obj);
                break;
            }
            case 4194304: {
                // blocks further item clicks while the browse is being cancelled
                this.pendingAction = "stoppingBrowse";
                AlertDialogHelper.getInstance().showToast(this.getActivity(), this.getString(R.string.cancel_browse));
                break;
            }
            case 5242880: {
                // Rebuilds the display from the current container with count 0. It does nothing
                // when there is no container.
                MediaContainer container = UpnpController.getInstance().getCurrentItem();
                if (container != null) {
                    BrowseRequest browse = new BrowseRequest(container, 0);
                    this.applyBrowseData(browse);
                }
            }
        }
        return false;
    }
}

/*
 * Drives saving and deleting a playlist file from the UI. validateAndSave checks that there are
 * tracks and a playlist directory, showing a centred toast otherwise, and then opens a name dialog
 * whose Save button goes to SavePlaylistListener. The actual save runs through
 * PlaylistSaveRunnable on a background thread, and the file-exists and delete confirmations hand
 * off to their own listeners. File names get the playlist extension through withExtension, and a
 * playlist file may have a cover JPEG under the same base name.
 */
package de.torratix.rcp.android.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.media.model.Playlist;
import app.localization.Messages;

import de.torratix.rcp.android.R;
import de.torratix.rcp.android.activity.AbsRcpActivity;

import java.io.File;
import java.util.Locale;

public class PlaylistSaver {

  /**
   * Captured once from the playlist at construction; exists checks this name, not fileName.
   */
  String playlistName;
  Playlist playlist;
  Context context;
  ResultCallback callback;
  /**
   * Base name used by deleteFile for the playlist file and its cover; set only by the
   * three-argument constructor.
   */
  String fileName;

  /**
   * With a null playlist, playlistName stays null.
   */
  public PlaylistSaver(Context context, Playlist playlist) {
    this.context = context;
    this.playlist = playlist;
    if (this.playlist != null) {
      playlistName = this.playlist.getPlaylistName();
    }
  }

  public PlaylistSaver(Context context, Playlist playlist, String fileName) {
    this(context, playlist);
    this.fileName = fileName;
  }

  public void setCallback(ResultCallback callback) {
    this.callback = callback;
  }

  /**
   * Yes goes to OverwriteConfirmListener; No only closes the dialog.
   */
  final void showFileExistsDialog () {
    new AlertDialog.Builder(context)
    .setMessage(context.getString(R.string.save_file_exists)).setTitle("Tonewave")
    .setPositiveButton(context.getString(R.string.alert_dialog_yes), new OverwriteConfirmListener(this))
    .setNegativeButton(context.getString(R.string.alert_dialog_no), null).show();
  }

  public void saveInBackground() {
    Thread backgroundThread = new Thread(new PlaylistSaveRunnable(this));
    backgroundThread.start();
  }

  /**
   * Returns false when the playlist file is absent, without touching any cover. Otherwise the
   * result is true only if the playlist file and, when present, its cover were both deleted.
   */
  public boolean deleteFile () {
    boolean deleted = false;
    File playlistFile = new File(AbsRcpActivity.playlistDir, withExtension(fileName));
    if (playlistFile.exists()) {
      deleted = playlistFile.delete();
      // The cover is keyed by fileName as given, while the playlist file uses
      // withExtension(fileName).
      File coverFile = CoverArtComposer.getCoverFile(fileName);
      if (coverFile.exists()) {
        deleted &= coverFile.delete();
      }
    }
    return deleted;
  }
  
  /**
   * Yes goes to DeleteConfirmListener.
   */
  public void showDeleteDialog () {
    new AlertDialog.Builder(context)
      .setMessage(context.getString(R.string.delete_playlist)).setTitle("Tonewave")
      .setPositiveButton(context.getString(R.string.alert_dialog_yes), new DeleteConfirmListener(this))
      .setNegativeButton(context.getString(R.string.alert_dialog_no), null).show();
  }

  String withExtension (String name) {
    // The name is lowercased before the check but the translated extension is not, and no dot is
    // required; a name without it, say Mix, becomes Mix plus a dot and the extension.
    if (name.toLowerCase(Locale.ENGLISH).endsWith(Messages.translate("TORRATIX_PLAYLIST_EXTENSION"))) {
      return name;
    }
    else {
      return name + "." + Messages.translate("TORRATIX_PLAYLIST_EXTENSION");
    }
  }

  public void showSaveDialog() {
    final EditText playlistEditText = new EditText(context);
    playlistEditText.setSingleLine(true);
    FrameLayout container = new FrameLayout(context);
    // Full width with the alert padding on both sides keeps the field aligned with the dialog
    // text.
    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    containerParams.leftMargin = containerParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.amm_alert_padding_left_right);
    playlistEditText.setLayoutParams(containerParams);
    container.addView(playlistEditText);
    // The default new-playlist name is left out so the field starts empty; any other name is
    // prefilled with the cursor at its end.
    String name = playlist.getPlaylistName();
    if (!name.equals(Messages.translate("NEW_PLAYLIST"))) {
      playlistEditText.setText(name);
      playlistEditText.setSelection(playlistEditText.getText().length());
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(context.getString(R.string.alert_dialog_save_title)); 
    builder.setMessage(context.getString(R.string.alert_dialog_save_playlist));
    builder.setView(container);
    builder.setPositiveButton(context.getString(R.string.alert_dialog_save), new SavePlaylistListener(this, playlistEditText));
    builder.setNegativeButton(context.getString(R.string.alert_dialog_cancel), null);
    builder.show();
  }
  
  public void validateAndSave() {
    String errorMessage = "";
    Toast toast = null;
    // An empty playlist is reported before a missing directory, so only one message shows.
    if (playlist == null || playlist.getTrackCount() < 1) {
      errorMessage = context.getString(R.string.empty_playlist);
    }
    else if (AbsRcpActivity.playlistDir == null) {
      errorMessage = context.getString(R.string.path_not_found);
    }
    if (errorMessage.length() != 0) {
      toast = Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT);
    }
    if (toast != null) {
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
      return;
    }
    // Reached only when both checks pass.
    showSaveDialog();
  }

  public boolean exists () {
    // True if a file with this playlist's name and extension is already in the playlist directory.
    File playlistFile = new File(AbsRcpActivity.playlistDir, withExtension(playlistName));
    return playlistFile.exists();
  }
}

/*
 * Listens to an image loader and collects the bitmaps for a list of URIs. Once every URI that did
 * not fail has arrived, it composes a single playlist cover and writes it as a JPEG in the
 * playlist covers directory. Loaded bitmaps are kept by URI in insertion order, so the tiles
 * follow the order of the constructor list. Failed URIs are dropped from both the map and the
 * expected count.
 */
package de.torratix.rcp.android.playback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.torratix.rcp.android.activity.AbsRcpActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CoverArtComposer implements ImageLoadingListener {

  /** Map of URIs to their loaded Bitmaps */
  Map images = new LinkedHashMap();
  /** Cover resolution in pixels */
  private static int COVER_RESOLUTION = 400;
  /**
   * Number of URIs still expected; starts at the list size and drops by one per failure.
   */
  private int imageCount = 4;
  private String fileName = "";

  /**
   * Incremented once per completed URI that is still in the map; composition runs when it equals
   * imageCount.
   */
  private int loadedCount = 0;

  public CoverArtComposer(List images, String fileName) {
    for (Iterator iterator = images.iterator(); iterator.hasNext();) {
      String uri = (String)iterator.next();
      this.images.put(uri, null);
    }
    imageCount = images.size();
    this.fileName = fileName;
  }

  /**
   * For the name Mix this resolves to Mix.jpg in the covers directory.
   */
  public static File getCoverFile(String fileName) {
    return new File(AbsRcpActivity.playlistCoversDir, fileName + ".jpg");
  }

  public static boolean coverExists(String fileName) {
    return getCoverFile(fileName).exists();
  }

  public void onLoadingCancelled(String uri, View view) {
  }

  public void onLoadingComplete(String uri, View view, Bitmap b) {
    // Callbacks for unknown or null URIs change nothing but still reach the count check.
    if (images.containsKey(uri)) {
      images.put(uri, b);
      loadedCount++;
    }
    if (loadedCount == imageCount) {
      ArrayList incomingBitmaps = new ArrayList();
      for (Iterator iterator = images.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry)iterator.next();
        incomingBitmaps.add((Bitmap)entry.getValue());
      }
      Bitmap composedCover = composeCover(incomingBitmaps);
      File file = getCoverFile(fileName);
      saveBitmap(composedCover, file);
    }
  }

  /**
   * Every input is cropped to a centred square and scaled to 400 px; for a 600x400 image the diff
   * is 200, so x is 100 and a 400x400 square is cut and then scaled.
   */
  private Bitmap composeCover(ArrayList incomingBitmaps) {
    ArrayList result = new ArrayList();
    // Resize and crop to square of COVER_RESOLUTION:
    for (int i = 0; i < incomingBitmaps.size(); i++) {
      Bitmap bitmap = (Bitmap)incomingBitmaps.get(i);
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();
      if (h != w) {
        int x = 0;
        int y = 0;
        int size = 0;
        if (h < w) {
          int diff = w - h;
          x = Math.round(diff * 0.5f);
          size = h;
        }
        else if (h > w) {
          int diff = h - w;
          y = Math.round(diff * 0.5f);
          size = w;
        }
        
        bitmap = Bitmap.createBitmap(bitmap, x, y, size, size);
        bitmap = Bitmap.createScaledBitmap(bitmap, COVER_RESOLUTION, COVER_RESOLUTION, false);
      }
      else {
        bitmap = Bitmap.createScaledBitmap(bitmap, COVER_RESOLUTION, COVER_RESOLUTION, false);
      }
      result.add(bitmap);
    }
    // A single cover is saved as is at 400x400, without the 2x2 grid.
    if (result.size() == 1) {
      return (Bitmap)result.get(0);
    }
    // Three covers are laid out like two, mirrored on the bottom row
    if (result.size() == 3) {
      // The third bitmap is dropped, leaving two.
      result.remove(result.size()-1);
    }
    Bitmap b = Bitmap.createBitmap(COVER_RESOLUTION*2, COVER_RESOLUTION*2, Bitmap.Config.ARGB_8888);
    // 0 is Bitmap.DENSITY_NONE, so the canvas draws without density scaling.
    b.setDensity(0);
    Canvas canvas = new Canvas(b);
    
    // The column comes from the parity of i and the row from i < 2, which gives a 2x2 grid of 400
    // px tiles for four covers. With two covers, each is drawn again on the bottom row in the
    // opposite column: cover 0 at top left and bottom right, cover 1 at top right and bottom left.
    for (int i = 0; i < result.size(); i++) {
      Bitmap bitmap = (Bitmap)result.get(i);
      int odd = i % 2;
      int left = odd == 0 ? 0 : COVER_RESOLUTION;
      int top = i < 2 ? 0 : COVER_RESOLUTION;
      canvas.drawBitmap(bitmap, null, new Rect(left, top, left + COVER_RESOLUTION, top + COVER_RESOLUTION), null);
      if (result.size() != 4) {
        left = odd == 1 ? 0 : COVER_RESOLUTION;
        top = COVER_RESOLUTION;
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + COVER_RESOLUTION, top + COVER_RESOLUTION), null);
      }
    }
    
    return b;
  }

  private void saveBitmap(Bitmap bmp, File target) {
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(target);
      // Quality 90 JPEG; a failure is only printed and is not reported to the caller.
      bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      try {
        // If opening the stream failed, out is still null and the resulting exception is swallowed
        // here.
        out.close();
      }
      catch (Throwable ignore) {
      }
    }
  }

  public void onLoadingFailed(String uri, View view, FailReason failReason) {
    // A cover that fails to load is left out, so the others still make the playlist cover.
    if (images.containsKey(uri)) {
      images.remove(uri);
      // Example: with four URIs, three loaded and the fourth failing, imageCount drops to 3 and
      // the call with a null URI composes the three. If every URI fails, the count reaches 0 and
      // nothing is saved.
      imageCount--;
      if (imageCount > 0 && loadedCount == imageCount)
        onLoadingComplete(null, view, null);
    }
  }

  public void onLoadingStarted(String uri, View view) {
  }
}

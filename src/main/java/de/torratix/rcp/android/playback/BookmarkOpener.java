/*
 * Reopens a saved navigation path. The constructor shows a progress message and starts a
 * BookmarkTask thread, which calls resolveBookmark and then finishOpen. resolveBookmark turns the
 * second breadcrumb into a reachable server id, opens that server, and then replays the remaining
 * breadcrumbs one level at a time through UpnpController. finishOpen makes the resulting container
 * current, or reports a missing server unless silent, and clears the loading flag in both cases.
 */
package de.torratix.rcp.android.playback;

import app.upnp.control.DeviceRegistry;
import app.upnp.control.UpnpController;
import app.media.model.Album;
import app.media.model.Breadcrumb;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaServer;
import app.media.model.NavigationEntry;
import app.localization.Messages;
import de.torratix.rcp.android.widget.RcpServiceBridge;

import java.util.List;

public class BookmarkOpener {

  private NavigationEntry bookmark;
  private boolean silent;

  public BookmarkOpener(NavigationEntry item) {
    this(item, false);
  }

  public BookmarkOpener(NavigationEntry item, boolean silent) {
    // A null item starts no thread, so neither resolveBookmark nor finishOpen ever runs.
    if (item == null) {
      return;
    }
    this.silent = silent;
    this.bookmark = item;

    // Silent opens show the START text instead of the normal one; both texts go out through
    // showWarning.
    String progressMessage = Messages.translate("PROGRESSBAR_OPEN_BOOKMARK_START");
    if (!silent) {
      progressMessage = Messages.translate("PROGRESSBAR_OPEN_BOOKMARK");
    }
    RcpServiceBridge.getInstance().showWarning(progressMessage);

    Thread backgroundThread = new Thread(new BookmarkTask(this));
    backgroundThread.start();

  }

  final void finishOpen(MediaContainer result) {
    // A null result covers every failure in resolveBookmark, including a path shorter than two
    // breadcrumbs.
    if (result == null) {
      if (!silent) {
        RcpServiceBridge.getInstance().showError(Messages.translate("LIBRARY_BOOKMARK_SERVER_NOT_FOUND"), Messages.translate("ERROR"));
      }
    }
    else {
      UpnpController.getInstance().setCurrentItem(result);
      UpnpController.getInstance().goBack(false);
    }
    // Runs on both branches and undoes the setLoading(true) from resolveBookmark.
    RcpServiceBridge.getInstance().setLoading(false);
  }

  final MediaContainer resolveBookmark() {
    if (bookmark == null) {
      return null;
    }
    List breadcrumbs = bookmark.getItems();
    UpnpController upnp = UpnpController.getInstance();
    MediaContainer current = null;
    // With fewer than two entries there is no server to open, so the root list is rebuilt and null
    // is returned.
    if (breadcrumbs.size() < 2) {
      upnp.createRootList(0);
      return current;
    }
    // Entry 1 holds the server id; entries from index 2 on are the folders below it.
    String udn = ((Breadcrumb)breadcrumbs.get(1)).getUniqueId();
    // This one fixed URL is replaced with the literal id vudn instead of being looked up.
    if (udn.equals("http://torratix.bralavio.com/setupapp/torratix/asp/BrowseXML/loginXML.asp?")) {
      udn = "vudn";
    }
    else if (udn.startsWith("http://TORLENIA_PARTNER_ID.torlenia.io")) {
      // Partner URLs are resolved to the server's UDN through the partner manager; a missing
      // manager or server aborts with null.
      if (DeviceRegistry.getInstance().getTorleniaManager() == null) {
        return null;
      }
      MediaServer torlenia = DeviceRegistry.getInstance().getTorleniaManager().findServer(udn);
      if (torlenia == null) {
        return null;
      }
      udn = torlenia.getServerUdn();
    }
    else if (upnp.getUpnpClient().hasDevice(udn)) {
      // Good to go
    }
    else {
      return null;
    }
    current = upnp.createRootList(1);
    current = upnp.openItem(current, udn, 1, null);
    if (current == null) {
      return null;
    }
    RcpServiceBridge.getInstance().setLoading(true);
    // For five breadcrumbs this opens entries 2, 3 and 4 in order, each one level below the
    // previous container.
    for(int i = 2; i < breadcrumbs.size(); i++) {
       String cat = ((Breadcrumb)breadcrumbs.get(i)).getCategory();
       String url = ((Breadcrumb)breadcrumbs.get(i)).getLastUrl();
       // Entries with a stored URL are browsed directly through a new Album carrying the entry's
       // category, URL and id; the others are found by category in the current container.
       if(url != null){
    	  MediaItem breadcrumbItem = new Album();
    	  breadcrumbItem.setCategory(cat);
    	  breadcrumbItem.setLastUrl(url);
    	  breadcrumbItem.setUniqueId(((Breadcrumb)breadcrumbs.get(i)).getUniqueId());
          current = upnp.browseEntry(breadcrumbItem, 1, false, url, null);
       }else{
    	  Album breadcrumbItem = (Album)current.findByCategory(cat);
          if (breadcrumbItem != null) {
        	  current = upnp.openEntry(breadcrumbItem, 1);
          }else{
        	  // An unmatched category stops the walk and returns the deepest container reached so
        	  // far.
        	  break;
          }
       }
      // A failed open ends the walk with null.
      if (current == null) {
        break;
      }
    }
    return current;
  }
}

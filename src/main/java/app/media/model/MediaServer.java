/*
 * Wraps a UPnP Device as a browsable Album entry. The constructor copies the device's UDN into
 * both the unique id and serverUdn, uses the friendly name as the category and stores a cover URL
 * in path. The cover URL comes from the tallest icon, or the first one over a size limit.
 * toDetailMap lists the device description fields, and the no-argument constructor builds a
 * "NO_SERVER_FOUND" placeholder with no device.
 */
package app.media.model;

import java.util.LinkedHashMap;
import java.util.Map;

import app.torlenia.login.model.ContentId;
import app.client.AppSettings;
import app.localization.Messages;
import app.util.MiscUtil;

import org.cybergarage.http.HTTP;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Icon;
import org.cybergarage.upnp.IconList;

public class MediaServer extends Album {
    protected String serverUdn;
    private Device   device    = null;
    private boolean  knownType = false;


    public MediaServer(ContentId item) {
        super(item);
    }


    public String getServerUdn() {
        return serverUdn;
    }


    public boolean isKnownType() {
        return knownType;
    }


    public String buildCoverUrl(Device dev) {
        IconList iconList = dev.getIconList();
        String descriptionUrl = dev.getLocation();
        // Icon URLs are resolved against the host and port of the device's description location.
        String host = HTTP.getHost(descriptionUrl);
        int port = HTTP.getPort(descriptionUrl);
        if (iconList.size() > 0) {
            String url = pickLargestIcon(iconList).getURL();
            // Adds a missing leading slash: "icon/l.png" becomes "/icon/l.png".
            final String coverId = (url.startsWith("/")) ? url : "/" + url;
            return MiscUtil.buildUrl(host, port) + coverId;
        }

        // "noCover" marks a server without icons; the placeholder constructor uses the same
        // marker.
        return "noCover";
    }


    // Returns the first icon taller than the threshold, otherwise the tallest one.
    private Icon pickLargestIcon(IconList iconList) {
        int largestIndex = 0;
        int recent = -1;
        for (int size = 0; size < iconList.size(); size++) {
            // The height string is parsed with parseInt, so a non-numeric height throws
            // NumberFormatException.
            int imageHeight = Integer.parseInt(((Icon) iconList.get(size)).getHeight());
            if (imageHeight > recent) {
                largestIndex = size;
                recent = imageHeight;
            }

            // With a limit of 100 and heights 48, 120 and 240, the icon of height 120 is returned
            // at the second step.
            if (recent > AppSettings.iconSizeLimit) {
                return (Icon) iconList.get(size);
            }
        }

        return (Icon) iconList.get(largestIndex);
    }


    public Map toDetailMap() {
        LinkedHashMap map = new LinkedHashMap();
            if (device == null) {
                // Without a device the map holds only the translated error, under an empty key.
                putIfNotEmpty(map, "", Messages.translate("ERROR_NO_MEDIA_SERVER"));
            }
            else {
                putIfNotEmpty(map, "MODEL_NAME", device.getModelName());
                putIfNotEmpty(map, "MODEL_DESCRIPTION", device.getModelDescription());
                putIfNotEmpty(map, "MODEL_NUMBER", device.getModelNumber());
                putIfNotEmpty(map, "MODEL_URL", device.getModelURL());
                putIfNotEmpty(map, "MANUFACTURE", device.getManufacture());
                putIfNotEmpty(map, "MANUFACTURE_URL", device.getManufactureURL());
                putIfNotEmpty(map, "FRIENDLY_NAME", device.getFriendlyName());
                putIfNotEmpty(map, "DESCRIPTION_URL", device.getLocation());
                putIfNotEmpty(map, "UDN", device.getUDN());
            }

        return map;
    }


    public String getPath() {
        return path;
    }


    public String toString() {
        // HTML text for a Swing label; the category is centred when AppSettings.enabled is set.
        return AppSettings.enabled ? "<html><p align=\"center\"><b>" + getCategory() + "</b></p></html>" :
                                     "<html><p><b>" + getCategory() + "</b></p></html>";
    }


    public void detectKnownType(String deviceType) {
        // The constructor passes the model name in lower case, so these lower-case substrings
        // match regardless of how the device spells them.
        knownType = deviceType.contains("asset") || deviceType.contains("twonky") || deviceType.contains("windows");
    }


    public void applyCoverIcon() {}


    public MediaServer() {
        this.setObjectClass("de.torratix.upnpServer");
        serverUdn = "NO_SERVER_FOUND";
        setPath("noCover");
    }


    public MediaServer(Device device) {
        this.setObjectClass("de.torratix.upnpServer");
        this.setUniqueId(device.getUDN());
        this.device = device;
        this.serverUdn = device.getUDN();
        detectKnownType(device.getModelName().toLowerCase());
        this.setCategory(device.getFriendlyName());
        this.setPath(buildCoverUrl(device));
        this.setSelected(true);
    }

}

/*
 * Represents the bralaVio internet radio service as a media server entry and builds the request
 * URLs for browsing it. Both URL builders log in lazily: when no mac is held they call login(),
 * which fetches a login XML, decrypts its EncryptedToken with Blowfish, and encrypts the device id
 * plus token to get the mac. That mac is then appended to every request. The device id comes only
 * from the String constructor, so login needs that constructor to have run.
 */
package app.bralavio;

import app.client.AppSettings;
import app.localization.Messages;
import app.media.model.MediaItem;
import app.media.model.MediaServer;
import app.util.MiscUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class BralaVioService extends MediaServer
{
  private String deviceId;
  
  private String mac = null;
  
  private String language = null;
  
  private boolean login()
  {
    boolean success = false;
    try 
    {
      String xml = MiscUtil.fetchText("http://torratix.bralavio.com/setupapp/torratix/asp/BrowseXML/loginXML.asp?token=0");
      String etoken = extractXmlTag(xml, "EncryptedToken");
      String token = MiscUtil.blowfishCrypt(Cipher.DECRYPT_MODE, "BRALAVIO_KEY_PLACEHOLDER", "BRALAVIO_IV_PLACEHOLDER", etoken);
      // The "%-32s" format left-justifies the text to 32 characters, and every space is then
      // turned into '0'. For example, id "ab" with token "cd" becomes "abcd" followed by 28 zeros.
      // Longer text is not cut.
      mac = MiscUtil.blowfishCrypt(Cipher.ENCRYPT_MODE, "BRALAVIO_KEY_PLACEHOLDER", "BRALAVIO_IV_PLACEHOLDER", String.format("%-32s", deviceId + token).replace(' ', '0'));
      // If an exception is thrown first, this line is skipped and success stays false.
      success = mac != null;
    } catch(Exception e)
    {
      e.printStackTrace();
    }
    return success;
  }
  
  
  public BralaVioService()
  {
    // This no-argument constructor sets the object class and provider; the customId constructor
    // chains to it before adding its own fields.
    super();
    super.setObjectClass("de.torratix.bralavio");
    setProvider("vudn");
  }

  @Override
  public String getServerUdn()
  {
    return serverUdn;
  }
  
  public BralaVioService(String customId)
  {
    this();
    deviceId = customId;
    super.setUniqueId("http://torratix.bralavio.com/setupapp/torratix/asp/BrowseXML/loginXML.asp?");
    setCategory(Messages.translate("LIBRARY_INTERNET_RADIO"));
    setPath("bralavioIcon");
    setSelected(true);
    // The app language "de" maps to "ger"; any other language maps to "eng".
    language = AppSettings.getLanguage().equals("de") ? "ger" : "eng";
  }


  public String getLanguage()
  {
    return language;
  }
  
  public String buildPageUrl(String baseUrl, int start, int end)
  {
    StringBuilder out = new StringBuilder();
    // Login is tried only while mac is unset. A failed login makes this method return null, which
    // callers must check.
    if (mac == null && !login()) return null;
    out.append(baseUrl);
    // A base ending in "?" gets "mac=" right after it; any other base gets an "&" first. For
    // example, "x.asp?id=3" becomes "x.asp?id=3&mac=…".
    if (!baseUrl.endsWith("?"))
        out.append("&");       
    out.append("mac=").append(mac)
       .append("&fver=1.754333")
       .append("&dlang=").append(language)
       .append("&startitems=").append(start)
       .append("&enditems=").append(end);
    return out.toString();
  }


  @Override
  public Map toDetailMap()
  {
    Map out = new LinkedHashMap();
    MediaItem.putIfNotEmpty(out, "MODEL_DESCRIPTION", "bralaVio Internet Radio Service");
    MediaItem.putIfNotEmpty(out, "URL", "http://torratix.bralavio.com");
    return out;
  }


  @Override
  public String getPath()
  {
    return path;
  }
  
  
  @Override
  public String toString()
  {
    // The category label is centered in the HTML only when AppSettings.enabled is set.
    return AppSettings.enabled ? "<html><p align=\"center\"><b>" + getCategory() + "</b></p></html>"
     : "<html><p><b>" + getCategory() + "</b></p></html>";
  }

    
  public String buildBaseUrl(String baseUrl)
  {
    StringBuilder out = new StringBuilder();
    // Same lazy login and separator rule as buildPageUrl, but without the item range parameters.
    if (mac == null && !login()) return null;
    out.append(baseUrl);
    if (!baseUrl.endsWith("?"))
        out.append("&");       
    out.append("mac=").append(mac)
       .append("&fver=1.754333")
       .append("&dlang=").append(language);
    return out.toString();
  }
  

  public boolean isBrowsable(String url)
  {
    // Returns false for the exact login URL, or for any URL containing the FavXML path (matched
    // case-sensitively); returns true for every other URL.
    return !(url.equals("http://torratix.bralavio.com/setupapp/torratix/asp/BrowseXML/loginXML.asp?") || 
      url.contains("http://torratix.bralavio.com/setupapp/torratix/asp/browsexml/FavXML.asp?"));
  }
  
  
  public void setProvider(String p)
  {
    this.serverUdn = p;
  }


  public static String extractXmlTag(String xml, String tag)
  {
    String out;
    try {
      // Returns the text between the first opening tag and the next closing tag; "<A>x</A>" gives
      // "x". With no opening tag, index 1 is out of bounds and the result is null. With no closing
      // tag, the rest of the text is returned.
      out = xml.split("<" + tag + ">")[1].split("</" + tag + ">")[0];
    } catch (IndexOutOfBoundsException e)
    {
      e.printStackTrace();
      out = null;
    }
    return out;
  }
}

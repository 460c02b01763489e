/*
 * Pull-parses the service's XML item list into a given container. parseItems walks the events, and
 * each ItemType text picks a handler: Station and ShowEpisode go to parseStation, which builds a
 * MediaTrack; every other type except Previous goes to parseOnDemand, which builds an
 * OnDemandItem. Both handlers read events from after ItemType up to the closing Item tag, so
 * ItemType must sit inside Item. They add their result only when the container is non-null. One
 * shared instance is kept in a static field.
 */
package app.bralavio;

import app.localization.Messages;
import app.media.model.AudioInfo;
import app.media.model.MediaContainer;
import app.media.model.MediaItem;
import app.media.model.MediaTrack;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * StationListParser parses a radio station list from an XML server response. The
 * container passed in is returned.
 * 
 * 
 */
public class StationListParser
{
  public static StationListParser instance;
  
  private String libraryTitle;
  
  public StationListParser()
  {
    // Each constructor call replaces the shared instance, so getInstance returns the most recently
    // built parser.
    instance = this;
    // The title is read once here, so a later locale change does not alter it.
    libraryTitle = Messages.translate("LIBRARY_INTERNET_RADIO");
  }
  
  
  private XmlPullParser createParser() throws XmlPullParserException
  {
    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    // With namespaces off, getName returns the raw tag name, prefix included.
    factory.setNamespaceAware(false);
    return factory.newPullParser();
  }

  
  public static StationListParser getInstance()
  {
    if (instance == null) 
      instance = new StationListParser();
    return instance;
  }
  
  
  private MediaItem parseStation(XmlPullParser parser, MediaContainer album) throws IOException, XmlPullParserException
  {    
    MediaTrack track = new MediaTrack();
    track.addArtist(libraryTitle);
    track.setObjectClass("object.item.audioItem.audioBroadcast");
    AudioInfo res = new AudioInfo();
    res.setDuration("99:99:99");

    String val;
    String tag;
    // Child tags may come in any order; the loop ends only at the END_TAG of Item.
    int eventType = parser.next();
    while (true)
    {
      if (eventType == XmlPullParser.START_TAG)
      {
        tag = parser.getName();
        
        if (tag.equals("StationName") || tag.equals("ShowEpisodeName"))
        {
          track.setCategory(parser.nextText());
        } 
        
        else if (tag.equals("Logo"))
        {
          // The Logo text is stored as the track title, while the station name goes into the
          // category.
          val = parser.nextText();
          track.setTitle(val);
        }
        
        else if (tag.equals("StationFormat") || tag.equals("ShowFormat"))
        {
          track.setGenre(parser.nextText());
        }
        
        else if (tag.equals("StationLocation") || tag.equals("Country"))
        {
          track.setLocation(parser.nextText());
        }
        
        else if (tag.equals("StationBandWidth"))
        {
          // "128k" and "128K" both become "128"; values without a trailing K pass through
          // unchanged.
          val = parser.nextText().toUpperCase();
          if (val.endsWith("K"))
            val = val.substring(0, val.length() - 1);  
          res.setBitrateKbps(val);
        }
        
        else if (tag.equals("StationMime") || tag.equals("ShowMime"))
        {
          val = parser.nextText();
          // Only WMA, AAC and MP3 are mapped, case-insensitively; any other value, such as "OGG",
          // gives "http-get:*:audio/OGG".
          if (val.equalsIgnoreCase("WMA"))
                res.setMimeType("http-get:*:audio/x-mpegurl:*");
          else
          if (val.equalsIgnoreCase("AAC"))
            res.setMimeType("http-get:*:audio/mp4:DLNA.ORG_PN=AAC_ISO;");
          else
          if (val.equalsIgnoreCase("MP3"))
            res.setMimeType("http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01");
          else
            res.setMimeType("http-get:*:audio/" + val);
        } 
        
        else if (tag.equals("StationUrl") || tag.equals("ShowEpisodeURL"))
        {
          // The stream URL goes into the resource's url field, and the resource is attached to
          // the track at this point.
          res.setUrl(parser.nextText());
          track.addResource(res);
        } 
        
        else if (tag.equals("ShowDesc"))
        {
          track.setDescription(parser.nextText());
        } 
        
        else if (tag.equals("Bookmark"))
        {
          track.setSubtitle2(parser.nextText());
        } 

      } else if (eventType == XmlPullParser.END_TAG)
      {
        tag = parser.getName();
        // Closing tags of child elements are ignored; only the closing Item tag finishes the
        // station.
        if (tag.equals("Item"))
        {
          // With a null album the track is still built and returned, but it gets no album art and
          // is not added.
          if (album != null)
          {
            track.loadAlbumArt();
            album.markChanged(true);
            album.addTrack(track);
          }
          break;
        }
      }
      eventType = parser.next();
    }
    return track;
  }
  

  private MediaItem parseOnDemand(XmlPullParser parser, MediaContainer library) throws IOException, XmlPullParserException
  {
    OnDemandItem out = new OnDemandItem();
    String tag;
    int eventType = parser.next();
    while (true)
    {
      if (eventType == XmlPullParser.START_TAG)
      {
        tag = parser.getName();
        
        if (tag.equals("Title") || tag.equals("ShowOnDemandName"))
        {
          out.setCategory(parser.nextText());
        } else
        if (tag.equals("Display"))
        {
          // Display sets the category just as Title does, and also clears the flag; whichever of
          // the two tags comes last sets the category.
          out.setCategory(parser.nextText());
          out.setFlagged(false);
        } else
        if (tag.equals("UrlDir") || tag.equals("ShowOnDemandURL"))
        {
          out.setUniqueId(parser.nextText());
        } else
        if (tag.equals("Logo"))
        {
          out.setTitle(parser.nextText());
        } 
      } else
      if (eventType == XmlPullParser.END_TAG)
      {
        if (parser.getName().equals("Item"))
        {
          // The cover icon is applied only when the entry is actually added to the library.
          if (library != null)
          {
            out.applyCoverIcon();
            library.addEntry(out);
          }
          break;
        }
      }
      eventType = parser.next();
    }
    return out;
  }
  
  
  /**
   * Always returns true, even when creating the parser or parsing threw; the error is only
   * printed.
   */
  public boolean parseResponse(MediaContainer library, String response)
  {
    try 
    {
      XmlPullParser parser = createParser();
      parser.setInput(new StringReader(response));
      parseItems(parser, library);
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return true;
  }
  
  
  public MediaContainer parseItems(XmlPullParser parser, MediaContainer library)
  {
    String name;
    try
    {
      // Starting from getEventType() includes the current event, then the loop runs until
      // END_DOCUMENT.
      for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
      {
        if (eventType == XmlPullParser.START_TAG)
        {
          name = parser.getName();
          if (name.equals("ItemType"))
          {
            name = parser.nextText();
            // Previous entries are skipped. Their child tags are then seen by this loop, but only
            // ItemType triggers any work.
            if (!name.equals("Previous")) 
            {
              if (name.equals("Station") || name.equals("ShowEpisode"))
              {
                parseStation(parser, library);
              } else
              {
                parseOnDemand(parser, library);
              };
            }
          }
        }
      }
    } catch (XmlPullParserException e)
    {
      e.printStackTrace();
    } catch (IOException e)
    {
      e.printStackTrace();
    }
    
    // Returns the same container that was passed in, holding whatever was added before an
    // exception stopped the parse.
    return library;
  }

}

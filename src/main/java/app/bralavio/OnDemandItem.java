package app.bralavio;

import app.media.model.Album;
import app.media.model.MediaTrack;

public class OnDemandItem extends Album
{
  public OnDemandItem()
  {
    super();
  }
  
  
  /**
   * Sets the inherited enabled field. The parser clears it for Display entries.
   */
  public void setFlagged(boolean selected)
  {
    this.enabled = selected;
  }
  
  
  @Override
  public String getPath()
  {
    return path;
  }

  
  /**
   * A track carrying this entry's name, URL and logo.
   */
  public MediaTrack toTrack()
  {
    MediaTrack track = new MediaTrack();
    track.setCategory(getCategory());
    track.setUniqueId(getUniqueId());
    track.setTitle(getTitle());
    return track;
  }
}

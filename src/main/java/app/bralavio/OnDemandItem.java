/*
 * An Album subtype for on-demand directory entries; setFlagged writes the inherited enabled flag
 * directly.
 */
package app.bralavio;

import app.media.model.Album;

public class OnDemandItem extends Album
{
  public OnDemandItem()
  {
    super();
  }
  
  
  public void setFlagged(boolean selected)
  {
    this.enabled = selected;
  }
  
  
  @Override
  public String getPath()
  {
    return path;
  }
}

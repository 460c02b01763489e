package android.support.v4.media;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * This adds the bundle-carrying callbacks, each forwarding to the owner with the list converted
 * first.
 */
class w
  extends v
  implements f0
{
  final x b;
  
  w(x owner)
  {
    super(owner);
    b = owner;
  }
  
  @Override
  public void a(@NonNull String id, List list, @NonNull Bundle bundle)
  {
    b.a(id, MediaBrowserCompat$MediaItem.a(list), bundle);
  }
  
  @Override
  public void a(@NonNull String id, @NonNull Bundle bundle)
  {
    b.a(id, bundle);
  }
}

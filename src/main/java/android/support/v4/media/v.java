package android.support.v4.media;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

class v
  implements c0
{
  final x a;
  
  v(x owner)
  {
    a = owner;
  }
  
  @Override
  public void a(@NonNull String id, List list)
  {
    WeakReference ref = a.b;
    u holder;
    if (ref == null) {
      holder = null;
    } else {
      holder = (u)ref.get();
    }
    // A null or cleared reference means the whole converted list goes to the owner once, unpaged.
    if (holder == null)
    {
      a.a(id, MediaBrowserCompat$MediaItem.a(list));
      return;
    }
    List items = MediaBrowserCompat$MediaItem.a(list);
    List entries = holder.a();
    List bundles = holder.b();
    // The loop runs over entries but reads bundles, so bundles must be at least as long as
    // entries.
    for (int j = 0; j < entries.size(); j++)
    {
      Bundle bundle = (Bundle)bundles.get(j);
      // A null bundle gets the full list. Otherwise only the requested page is sent.
      if (bundle == null) {
        a.a(id, items);
      } else {
        a.a(id, a(items, bundle), bundle);
      }
    }
  }
  
  @Override
  public void a(@NonNull String id)
  {
    a.a(id);
  }
  
  List a(List list, Bundle bundle)
  {
    if (list == null) {
      return null;
    }
    int m = bundle.getInt("android.media.browse.extra.PAGE", -1);
    int n = bundle.getInt("android.media.browse.extra.PAGE_SIZE", -1);
    // Both keys absent returns the list unchanged. If only one key is present, the other stays -1
    // and the result is empty.
    if ((m == -1) && (n == -1)) {
      return list;
    }
    // Page 2 with size 10 gives items 20..29, and the end is clipped to the list size.
    int k = n * m;
    int j = k + n;
    if ((m >= 0) && (n >= 1))
    {
      if (k >= list.size()) {
        return Collections.emptyList();
      }
      n = j;
      if (j > list.size()) {
        n = list.size();
      }
      return list.subList(k, n);
    }
    return Collections.emptyList();
  }
}

package android.support.v4.media;

import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class x
{
  WeakReference b;
  final IBinder a = new Binder();
  
  /**
   * SDK 26 and up registers a w, 21 to 25 registers a v, and below 21 nothing is registered.
   */
  public x()
  {
    if (Build.VERSION.SDK_INT >= 26)
    {
      h0.a(new w(this));
      return;
    }
    if (Build.VERSION.SDK_INT >= 21) {
      e0.a(new v(this));
    }
  }
  
  /**
   * These defaults do nothing. Subclasses override only the callbacks they need.
   */
  public void a(@NonNull String id) {}
  
  public void a(@NonNull String id, @NonNull Bundle bundle) {}
  
  public void a(@NonNull String id, @NonNull List list) {}
  
  public void a(@NonNull String id, @NonNull List list, @NonNull Bundle bundle) {}
}

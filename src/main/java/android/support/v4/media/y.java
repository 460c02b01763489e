package android.support.v4.media;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.util.Log;

import androidx.annotation.NonNull;

public final class y
{
  /**
   * This is true only when the tag is loggable at level 3 (Log.DEBUG).
   */
  static final boolean b = Log.isLoggable("MediaBrowserCompat", 3);
  private final g a;
  
  public y(Context context, ComponentName componentName, d_2 callback, Bundle bundle)
  {
    // The delegate is chosen once by SDK level. Each branch takes the same four arguments.
    if (Build.VERSION.SDK_INT >= 26) {
      a = new j(context, componentName, callback, bundle);
    } else if (Build.VERSION.SDK_INT >= 23) {
      a = new i(context, componentName, callback, bundle);
    } else if (Build.VERSION.SDK_INT >= 21) {
      a = new h(context, componentName, callback, bundle);
    } else {
      a = new p(context, componentName, callback, bundle);
    }
  }
  
  /**
   * This method forwards to the delegate's b(), while b() forwards to the delegate's a().
   */
  public void a()
  {
    a.b();
  }
  
  public void b()
  {
    a.a();
  }
  
  @NonNull
  public MediaSessionCompat$Token c()
  {
    return a.f();
  }
}

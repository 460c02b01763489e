/*
 * Looks up localized strings from a single static resource bundle. Until setLocale has been
 * called, translate and translateAll return their keys unchanged. A key missing from the bundle
 * falls back to the key itself.
 */
package app.localization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static ResourceBundle bundle;
  
  private static String bundleName = "de.torratix.rcp.core.util.localization.rcp_i18n";

   
  public static void setLocale(Locale locale)
  {
    // A null locale loads the English bundle.
    if (locale != null)
      bundle = ResourceBundle.getBundle(bundleName, locale);
    else
      bundle = ResourceBundle.getBundle(bundleName, Locale.ENGLISH);
  }
   
  
  public static String translate(String key) 
  {
    if (bundle != null)
      try {
        key = bundle.getString(key);
      } catch (MissingResourceException e)
      {
      }
    return key;
  }
  
  
  public static List translateAll(String[] key) 
  {
    if (bundle != null)
    {
      List out = new ArrayList();
      for (int i = 0; i < key.length; i++)
      {
        try {
          out.add(bundle.getString(key[i]));
        } catch (MissingResourceException e)
        {
          // The per-key fallback keeps the output the same length and order as the input.
          out.add(key[i]);
        }
      }
      return out;
    } else
      return new ArrayList(Arrays.asList(key));
  }
}

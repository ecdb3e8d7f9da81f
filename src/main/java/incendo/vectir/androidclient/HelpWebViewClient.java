/*
 * Intercepts links in the help web view: one marked link opens the purchase screen, and any other
 * link loads normally.
 */
package incendo.vectir.androidclient;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HelpWebViewClient extends WebViewClient
   {
   private final HelpActivity activity;
   
   HelpWebViewClient(final HelpActivity activity)
      {
      this.activity = activity;
      }
   
   @Override
   public boolean shouldOverrideUrlLoading(final WebView view, final String url)
      {
      boolean handledUrl = false;
      
      // This is a substring match, so the marker can sit anywhere in the URL.
      if (url.contains("iap_activity.install"))
         {
         final Intent intent = new Intent(activity, IapActivity.class);
         intent.putExtra("startPage", 3);
         activity.startActivityForResult(intent, 1);
         handledUrl = true;
         }
      
      // False lets the WebView load the URL itself.
      return handledUrl;
      }
   
   }

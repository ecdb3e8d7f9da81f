/*
 * Keeps a short rolling network log in a private app file while the network-log preference is on.
 * appendLog time-stamps an event and rewrites the whole list. getLogText returns the entries as
 * CRLF-separated text. Both read through readLog, which deserializes the stored list or falls back
 * to an empty one.
 */
package incendo.vectir.androidclient;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import incendo.vectir.androidclient.settings.SettingsStorage;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class NetworkLog
{
   public static String getLogText(final Context context)
      {
      final StringBuilder text = new StringBuilder(200);
      final ArrayList<String> log = readLog(context);
      
      // Every entry, including the last, ends with CRLF, and an empty log gives an empty string.
      for (int i = 0; i < log.size(); i++)
         {
         text.append(log.get(i));
         text.append("\r\n");
         }
      
      return text.toString();
      }
   
   public static void appendLog(final String logEvent, final Context context)
      {
      if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_network_log", false))
         return;
      
      final ArrayList<String> log = readLog(context);
      
      // One entry is removed before one is added, so the list stops growing at 51: 51 are read, 50
      // remain after removal, and 51 are written.
      if (log.size() > 50)
         {
         log.remove(0);
         }
      
      final Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());
      
      final StringBuilder logRecord = new StringBuilder(50);
      // hh is a 12-hour clock with no am/pm marker, and milliseconds are zero-padded, for example
      // "03:04:05:007: event".
      logRecord.append(DateFormat.format("hh:mm:ss", calendar));
      logRecord.append(":");
      logRecord.append(String.format("%03d", calendar.get(Calendar.MILLISECOND)));
      logRecord.append(": ");
      logRecord.append(logEvent);
      
      log.add(logRecord.toString());
      
      final FileOutputStream fos;
      
      try
         {
         // MODE_PRIVATE replaces the file, so the full list is written each time; if the write
         // fails, the event is dropped.
         fos = context.openFileOutput("vectir_log", Context.MODE_PRIVATE);
         fos.write(SettingsStorage.serialize(log));
         fos.close();
         }
      catch (final IOException e)
         {
         // ignore
         }
      }
   
   private static ArrayList readLog(final Context context)
      {
      ArrayList log = new ArrayList();
      
      if (SettingsStorage.fileExists("vectir_log", context))
         {
         try
            {
            final FileInputStream fis = context.openFileInput("vectir_log");
            try
               {
               // The buffer is sized from the file's channel length, and the whole file is read
               // before deserializing.
               final byte[] ba = new byte[(int) fis.getChannel().size()];
               new DataInputStream(fis).readFully(ba);
               log = (ArrayList) SettingsStorage.deserialize(ba);
               }
            finally
               {
               fis.close();
               }
            }
         catch (final IOException e)
            {
            // ignore
            }
         }
      
      // This also covers a null from deserialization, so callers always get a list.
      if (log == null)
         {
         log = new ArrayList();
         }
      
      return log;
      }
}

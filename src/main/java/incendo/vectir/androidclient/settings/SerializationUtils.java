/*
 * Static helpers that turn objects into bytes with Java serialization and back. They also read a
 * whole private app file into memory and check whether a private file exists. Caught I/O and
 * class-lookup failures come back as null instead of being thrown.
 */
package incendo.vectir.androidclient.settings;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public final class SerializationUtils {
   public static Object deserialize(byte[] data) {
      Object obj = null;
      try {
         ObjectInputStream reader = new ObjectInputStream(new ByteArrayInputStream(data));
         obj = reader.readObject();
         reader.close();
      } catch(ClassNotFoundException notFound) {
      } catch(IOException e) {
      }
      // Null means the bytes could not be read or named an unknown class. A stream that holds a
      // null object also gives null, so the two cases look alike.
      return obj;
   }
   
   public static byte[] serialize(Object obj) {
      ObjectOutput objOutput = null;
      ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
      byte[] result;
      
      try {
         objOutput = new ObjectOutputStream(byteOutputStream);
         objOutput.writeObject(obj);
         // Closing before toByteArray flushes the stream's buffered data. An object that is not
         // Serializable fails with an IOException and yields null.
         objOutput.close();
         result = byteOutputStream.toByteArray();
      } catch(IOException e) {
         result = null;
      }
      
      return result;
   }
   
   public static byte[] readFile(String fileName, Context context) {
      byte[] result;
      
      try {
         FileInputStream fileIn = context.openFileInput(fileName);
         // The buffer is sized from available() and filled by one read. A missing file throws
         // FileNotFoundException, an IOException, so it yields null.
         result = new byte[fileIn.available()];
         fileIn.read(result);
         fileIn.close();
      } catch (IOException e) {
         result = null;
      }
      
      return result;
   }
   
   public static boolean fileExists(String fileName, Context context) {
      boolean fileExists = false;
      String[] fileNames = context.fileList();
      // Exact, case-sensitive match against the app's private file list; the loop stops at the
      // first hit.
      for (String name : fileNames)
         if (name.equals(fileName)) {
            fileExists = true;
            break;
         }
      
      return fileExists;
   }
}

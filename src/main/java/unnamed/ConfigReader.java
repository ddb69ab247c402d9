/*
 * Reads key=value settings from a resource into a Hashtable of trimmed strings, skipping blank
 * lines and lines that start with ';'. The first byte of the stream fixes the encoding for every
 * later line: 255 selects two-byte little-endian characters, and anything else one byte per
 * character. open resolves a classpath path and closes the stream, and getInt and getString then
 * answer from the table with caller-given defaults.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class ConfigReader {
   Hashtable entries = new Hashtable();
   // -1 = not yet detected, 0 = single-byte text, 1 = UTF-16LE with byte order mark
   int encoding = -1;

   public void clear() {
      this.entries.clear();
      this.encoding = -1;
   }

   /**
    * Clears earlier entries and the detected encoding, so each load starts fresh. A later
    * duplicate key replaces the earlier one, and lines without '=' are dropped: ' hp = 120 '
    * stores key hp with value 120.
    */
   public boolean load(InputStream stream) {
      this.clear();
      if(stream == null) {
         return false;
      } else {

         try {

            while (true) {
               String line = this.readLine(stream);
               if(line == null) {
                  return true;
               }

               if (!line.equals("") && line.charAt(0) != ';') {
                  int separator = line.indexOf("=");
                  if(separator != -1) {
                     String key = line.substring(0, separator).trim();
                     String value = line.substring(separator + 1, line.length()).trim();
                     this.entries.put(key, value);
                  }
               }
            }
         } catch (IOException e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   public boolean open(String path) {
      // Resolved relative to this class, so a leading slash means the classpath root.
      InputStream stream = this.getClass().getResourceAsStream(path);
      if (stream == null) {
         DebugLog.log("KConfig open() can not found !" + path);
         return false;
      } else {
         boolean result = this.load(stream);

         try {
            stream.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         return result;
      }
   }

   /**
    * Only carriage return (13) ends a line, and the unit after it, normally the line feed of CRLF,
    * is skipped unread; a file with bare line-feed endings is read as one line.
    */
   private String readLine(InputStream stream) throws IOException {
      StringBuffer buffer = new StringBuffer();
      int highByte = 0;
      int first = stream.read();
      if(first == -1) {
         return null;
      } else {
         if (this.encoding == -1) {
            // A leading 255 is taken as the first byte of a byte order mark: its second byte is
            // skipped and the first character's two bytes are read.
            if (first == 255) {
               stream.skip(1L);
               first = stream.read();
               highByte = stream.read();
               this.encoding = 1;
            } else {
               this.encoding = 0;
            }
         } else if(this.encoding == 1) {

            highByte = stream.read();
         }
   
         int current;
         switch(this.encoding) {
         case 0:
            for (current = first; current != -1; current = stream.read()) {
               if (current == 13) {
                  stream.skip(1L);
                  return buffer.toString();
               }
   
               buffer.append((char)current);
            }
   
            return buffer.toString();
         case 1:

            // Each character is its low byte then its high byte, and the loop stops when either
            // read hits end of stream.
            for (current = first; current != -1 && highByte != -1; current = stream.read(), highByte = stream.read()) {
               if (current == 13 && highByte == 0) {
                  stream.skip(2L);
                  return buffer.toString();
               }
   
               buffer.append((char)(current & 255 | (highByte & 255) << 8));
            }
   
            return buffer.toString();
         default:
            if(this.encoding != 2) {
               return null;
            }

            return buffer.toString();
         }
      }
   }

   /**
    * Integer.parseInt throws NumberFormatException for non-numeric text; the default only covers a
    * missing key.
    */
   public int getInt(String key, int defaultValue) {
      String value = (String)this.entries.get(key);
      return value == null ? defaultValue : Integer.parseInt(value);
   }

   public String getString(String key, String defaultValue) {
      String value = (String)this.entries.get(key);
      return value == null ? defaultValue : value;
   }
}

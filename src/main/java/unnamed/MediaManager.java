/*
 * Creates Player objects for media, each wrapped in a FileTask. Streams are copied into numbered
 * temp files in a cache folder, and locators become a file path, a network URL or a raw resource
 * id. nextId gives each player created since init a distinct number, also used in temp file names.
 * init must run before createFromStream or the clearing methods, because it sets cacheDir.
 */
package unnamed;

import com.evsazo.android.AndroidBridgeActivity;

import java.io.File;
import java.io.InputStream;

public class MediaManager
{
  private static int nextId;
  private static File cacheDir;
  private static String[] mimeTypes = { "audio/x-ms-wma", "audio/amr", "audio/midi", "audio/x-wav", "audio/sp-midi", "audio/mpeg" };
  private static String[] sourceSchemes = { "apk", "file" };
  
  public static Player createFromStream(InputStream stream, String type)
  {
    if (!cacheDir.exists())
    {
      cacheDir.mkdirs();
      cacheDir.exists();
    }
    // Example: if two players were created since init, this one gets id 2 and is written to
    // media2.tmp.
    int id = nextId++;
    File file = new File(cacheDir, "media" + id + ".tmp");
    try {
      FileUtils.saveToFile(stream, file);
    }
    catch (Exception e) {}
    // The last argument is true for these temp-file players and false for path-based ones from
    // createSource.
    return new FileTask(file.getPath(), type, id, true);
  }
  
  private static void deleteRecursive(File dir)
  {
    // Deletes the entries directly inside the folder, then the folder; a cacheDir that does not
    // exist is not a directory and is left alone.
    if (dir.isDirectory())
    {
      File[] files = dir.listFiles();
      for (File file : files) {
        file.delete();
      }
      dir.delete();
    }
  }
  
  /**
   * The cache lives under the activity cache directory, in a folder named after the sanitized
   * version. It is emptied at start, so earlier temp files are removed.
   */
  public static void init(String appName, String version)
  {
    nextId = 0;
    AndroidBridgeActivity activity = AndroidDisplay.getActivity();
    String path = "/" + FileUtils.sanitizeDefault(version) + "/media";
    
    cacheDir = new File(activity.getCacheDir() + path);
    
    clearCacheDir();
  }
  
  public static void clearCache()
  {
    clearCacheDir();
  }
  
  private static void clearCacheDir()
  {
    deleteRecursive(cacheDir);
  }
  
  // file:// and http:// or rtsp:// locators are played by path; anything else is looked up as a raw resource.
  public static Player createSource(String locator)
  {
    // Only the first seven characters are lower-cased, so scheme matching ignores case while the
    // rest of the locator keeps its case.
    String prefix = locator.substring(0, Math.min(7, locator.length())).toLowerCase();
    String extension = FileUtils.getExtension(locator);
    String path = null;
    FileTask player = null;
    if (prefix.startsWith("file://"))
    {
      path = locator.substring("file://".length());
    }
    else if ((prefix.startsWith("http://")) || (prefix.startsWith("rtsp://")))
    {
      path = locator;
    }
    else
    {
      path = locator;
      if (prefix.startsWith("apk://")) {
        path = locator.substring("apk://".length());
      }
      if (path.startsWith("/")) {
        path = path.substring(1);
      }
      if (path.startsWith("res/raw/")) {
        path = path.substring("res/raw/".length());
      }
      int dotIndex = path.indexOf('.');
      if (dotIndex >= 0) {
        path = path.substring(0, dotIndex);
      }
      path = path.toLowerCase();
      AndroidBridgeActivity activity = AndroidDisplay.getActivity();
      // Looks the name up among the app package's raw resources; Android returns 0 when nothing
      // matches.
      int resourceId = activity.getResources().getIdentifier(path, "raw", activity.getPackageName());
      
      player = new FileTask(resourceId, extension, nextId++);
    }
    // Reached for file, http and rtsp locators, where no resource player was made.
    if (player == null) {
      player = new FileTask(path, extension, nextId++, false);
    }
    return player;
  }
}

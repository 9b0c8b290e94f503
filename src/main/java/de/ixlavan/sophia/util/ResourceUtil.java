/*
 * Collects static helpers for an Android app: looking up string and drawable resources by name,
 * reading and writing text, MD5 checksums, deleting, moving and copying files, and unpacking zip
 * archives into a directory. Zip extraction from a file first sums the entry sizes with
 * getZipExtractedSize, then walks the entries, skips hidden ones via isHiddenFile, and checks each
 * target with resolveZipEntry, reporting written bytes to a listener and polling an interruptor.
 * Copying checks isStorageSpaceAvailable before saveStream moves the bytes. moveFile and moveDir
 * try a rename first and fall back to copying.
 */
package de.ixlavan.sophia.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;
import android.util.Log;

import de.ixlavan.sophia.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Utility methods for resources, files and zip archives. */
public final class ResourceUtil {

  /**
   * Receives running byte counts from the file-based zipExtract, once per buffer written and once
   * per skipped hidden entry, always on the extracting thread.
   */
  public interface ZipExtractProgressListener {
    /**
     * Executed when the progress is updated during zip extraction.
     *
     * @param total The total 'uncompressed' size of the zipped file.
     * @param progress The total 'uncompressed' size of the extracted file.
     */
    public void onProgress(long total, long progress);
  }

  /**
   * Polled by the file-based zipExtract after each buffer is written, so an interruption takes
   * effect within one 64 KB chunk rather than between entries.
   */
  public interface ZipExtractInterruptor {
    /**
     * Determines whether or not the zip extraction should be interrupted.
     * @return {@code true} if the zip extraction should be interrupted, {@code false} otherwise.
     */
    public boolean interrupt();
  }

  /**
   * Maps icon names, in either a primary or an alternate spelling, to bundled drawable ids so
   * names held in content data can be resolved to images.
   */
  public enum TabIcon {

    BOOK("tab_icon_book", "icon_tab_book", R.drawable.tab_icon_book),
    CALENDAR("tab_icon_calendar", "icon_tab_calendar", R.drawable.tab_icon_calendar),
    FOOD("tab_icon_food", "icon_tab_food", R.drawable.tab_icon_food),
    GUIDE("tab_icon_guide", "icon_tab_guide", R.drawable.tab_icon_guide),
    HEADPHONES("tab_icon_headphones", "icon_tab_headphones", R.drawable.tab_icon_headphones),
    HIGHLIHGHT("tab_icon_highlight", "icon_tab_star", R.drawable.tab_icon_highlight),
    HIGHLIGHTS("tab_icon_highlights", "icon_tab_highlights", R.drawable.tab_icon_highlights),
    HOME("tab_icon_home", "icon_tab_home", R.drawable.tab_icon_home),
    INFO_CLASSIC("tab_icon_info_classic", "icon_tab_info", R.drawable.tab_icon_info_classic),
    INFO_MODERN("tab_icon_info_modern", "icon_tab_info_modern", R.drawable.tab_icon_info_modern),
    KEYPAD("tab_icon_keypad", "icon_tab_keypad", R.drawable.tab_icon_keypad),
    LIST("tab_icon_list", "icon_tab_list", R.drawable.tab_icon_list),
    MAP("tab_icon_map", "icon_tab_map", R.drawable.tab_icon_map),
    MOVIE("tab_icon_movie", "icon_tab_movie", R.drawable.tab_icon_movie),
    MOVIE2("tab_icon_movie2", null, R.drawable.tab_icon_movie2),
    PLAY("tab_icon_play", "icon_tab_media", R.drawable.tab_icon_play);

    public final int resourceId;
    /**
     * Primary lookup key; alternateName is a second accepted key and may be null, as for MOVIE2.
     */
    public final String resourceName;
    public final String alternateName;

    private TabIcon(String name, String alternateName, int id) {
      this.resourceId = id;
      this.resourceName = name;
      this.alternateName = alternateName;
    }

    /**
     * Scans the constants in declaration order and returns the first match on either name, or 0
     * when the name is null or matches nothing. For example, "icon_tab_star" matches HIGHLIHGHT's
     * alternate name and yields its drawable id. A null alternateName never matches because
     * equals(null) is false.
     */
    public static int getResourceId(String name) {
      if (name != null) {
        for (TabIcon icon : values()) {
          if (name.equals(icon.resourceName) || name.equals(icon.alternateName)) {
            return icon.resourceId;
          }
        }
      }
      return 0;
    }
  }

  private ResourceUtil() {
  }

  /**
   * Expects a Base64 payload wrapped in two characters on each side, with line breaks written as
   * the two-character sequence backslash-n; returns null for null input or input of four
   * characters or fewer.
   */
  @Deprecated
  public static Bitmap createImage(String data) {
    Bitmap out = null;
    if (data != null && data.length() > 4) {
      // Strips the two wrapper characters at each end; the length check above keeps the remaining
      // range non-negative.
      data = data.substring(2, data.length() - 2);
      Matcher m = Pattern.compile("\\\\n").matcher("");
      // Turns each literal backslash-n into a real newline before decoding; BitmapFactory returns
      // null if the bytes are not an image.
      data = m.reset(data).replaceAll("\n");
      byte[] iData = Base64.decode(data, Base64.DEFAULT);
      out = BitmapFactory.decodeByteArray(iData, 0, iData.length);
    }
    return out;
  }

  /**
   * getIdentifier returns 0 when no string resource with that name exists in the app package, so
   * any positive id means the key is defined.
   */
  public static boolean hasString(String key, Context ctx) {
    Resources resources = ctx.getResources();
    int id = resources.getIdentifier(key, "string", ctx.getPackageName());

    return (id > 0);
  }

  /**
   * Falls back to returning the key itself when no string resource matches, so callers always get
   * a non-null display value for a non-null key.
   */
  public static String getString(String key, Context ctx) {
    Resources resources = ctx.getResources();
    int id = resources.getIdentifier(key, "string", ctx.getPackageName());
    if (id > 0) {
      return ctx.getString(id);
    } else {
      return key;
    }
  }

  /**
   * Returns null when the path is missing or is a directory. readLine strips line terminators, so
   * the lines are joined with no separator: a file "a\nb" yields "ab".
   */
  public static String readTextFile(File file) throws IOException {
    String content = null;
    if (file.exists() && file.isFile()) {
      StringBuffer out = new StringBuffer();

      BufferedReader reader = new BufferedReader(new FileReader(file), SIZE_4K);
      String line = null;
      while ((line = reader.readLine()) != null) {
        out.append(line);
      }
      reader.close();

      content = out.toString();
    }
    return content;
  }

  /**
   * Lines are concatenated without terminators, as in readTextFile. The reader is not closed here,
   * so the caller keeps ownership of the stream.
   */
  public static String readStream(InputStream inStream) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream), SIZE_4K);
    String line = null;
    StringBuilder content = new StringBuilder();
    while ((line = reader.readLine()) != null) {
      content.append(line);
    }
    return content.toString();
  }

  public static void writeTextFile(File file, String content) throws IOException {
    PrintWriter out = new PrintWriter(file);
    out.write(content);
    out.close();
  }

  /**
   * Renders each digest byte as two lowercase hex digits. Masking with 0xFF turns a negative byte
   * such as -1 into 255, giving "ff", and a single digit is padded, so 0x0A becomes "0a". A
   * 16-byte MD5 digest yields 32 characters.
   */
  private static String checksumToString(byte[] bytes) {
    final StringBuilder builder = new StringBuilder(32);
    for (int i = 0; i < bytes.length; i++) {
      final String hex = Integer.toHexString(0xFF & bytes[i]);
      if (hex.length() == 1) {
        builder.append('0');
      }
      builder.append(hex);
    }
    return builder.toString();
  }

  /**
   * Hashes the string's bytes in the platform default charset. Returns null for null input or if
   * MD5 is unavailable.
   */
  public static String getMD5Hash(String data) {
    if (data != null) {
      try {
        final MessageDigest digest = MessageDigest.getInstance("MD5");
        return checksumToString(digest.digest(data.getBytes()));
      }
      catch (final NoSuchAlgorithmException e) {
        Log.e(LOG_TAG, "Could not generate the md5 checksum.", e);
      }
    }
    return null;
  }

  /**
   * Streams the file through the digest in 8 KB chunks, so memory use does not grow with file
   * size. Returns null on a null file, a read failure or a missing MD5 algorithm; the stream is
   * closed in every case.
   */
  public static String getMD5Hash(File file) {
    if (file != null) {
      try {
        final MessageDigest digest = MessageDigest.getInstance("MD5");
        final byte[] buffer = new byte[SIZE_8K];
        int read;
        FileInputStream input = null;
        try {
          input = new FileInputStream(file);
          while ((read = input.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
          }
          return checksumToString(digest.digest());
        }
        catch (IOException e) {
          Log.e(LOG_TAG, "Failed to read the file for generating the md5 checksum: "
              + file.toString(), e);
        }
        finally {
          if (input != null) {
            try {
              input.close();
            }
            catch (IOException e) {
              // NOOP
            }
          }
        }
      }
      catch (final NoSuchAlgorithmException e) {
        Log.e(LOG_TAG, "Could not generate the md5 checksum.", e);
      }
    }
    return null;
  }

  /**
   * Comparison ignores case, so uppercase and lowercase hex checksums both match. If hashing
   * fails, getMD5Hash returns null and equalsIgnoreCase yields false.
   */
  public static boolean isValidMD5Checksum(String checksum, File file) {
    return (file.exists() && file.isFile() && checksum
        .equalsIgnoreCase(getMD5Hash(file)));
  }

  /**
   * Directories are removed recursively, since File.delete only succeeds on empty directories.
   */
  public static void delete(File file) {
    if (file.isDirectory()) {
      deleteDir(file, true);
    }
    else {
      file.delete();
    }
  }

  /**
   * Non-recursive mode deletes the directory only if it is already empty. Recursive mode empties
   * each subdirectory depth-first before deleting the directory itself.
   */
  public static void deleteDir(File dir, boolean recursive) {
    if (dir.isDirectory()) {
      File[] contents = dir.listFiles();
      int count = contents.length;

      if (recursive) {
        for (int i = 0; i < count; i++) {
          File file = contents[i];
          if (file.isDirectory()) {
            deleteDir(file, recursive);
          }
          else {
            file.delete();
          }
        }
      }

      if (recursive || count == 0) {
        dir.delete();
      }
    }
  }

  /**
   * A rename is tried first because it is a single cheap operation on the same filesystem. When it
   * fails, for example across storage volumes, the tree is rebuilt under the destination entry by
   * entry.
   */
  public static void moveDir(File source, File destination) throws IOException {

    if (source.equals(destination)) {
      return;
    }

    if (!source.renameTo(destination)) {

      if (!destination.exists()) {
        destination.mkdirs();
      }

      File oldFile, newFile;
      File[] files = source.listFiles();
      if (files != null) {
        for (int f = 0; f < files.length; f++) {
          oldFile = files[f];
          newFile = new File(destination, oldFile.getName());
          if (oldFile.isDirectory()) {
            moveDir(oldFile, newFile);
          }
          else {
            moveFile(oldFile, newFile);
          }
          // Removes each source entry once it has been moved; a subdirectory is empty by now, so
          // the delete can succeed.
          oldFile.delete();
        }
      }
    }
  }

  /**
   * Falls back to copy-then-delete when renameTo fails. The source is removed only after copyFile
   * returns, since a failed copy throws first.
   */
  public static void moveFile(File source, File destination) throws IOException {
    if (!source.renameTo(destination)) {
      copyFile(source, destination);
      source.delete();
    }
  }

  /**
   * Copying a file onto itself would truncate it while reading, hence the early return.
   */
  public static void copyFile(File source, File destination) throws IOException {
    if (source.equals(destination)) {
      return;
    }

    File parent = destination.getParentFile();
    if (!parent.exists()) {
      parent.mkdirs();
    }

    // Free space is measured on the destination's parent directory and compared with the full
    // source length, so the copy is refused before any bytes are written.
    if (!isStorageSpaceAvailable(parent.getAbsolutePath(), source.length())) {
      throw new IOException("Cannot copy file because there's not enough space available");
    }
    saveStream(new FileInputStream(source), destination);
  }

  /**
   * Creates missing parent directories, then copies in 8 KB buffers. Both the given input stream
   * and the output file are closed on success and on failure, so the caller must not reuse
   * inStream.
   */
  public static void saveStream(InputStream inStream, File destination) throws IOException {
    File parent = destination.getParentFile();
    if (!parent.exists()) {
      parent.mkdirs();
    }
    final byte[] buffer = new byte[SIZE_8K];
    int read;
    BufferedInputStream in = null;
    BufferedOutputStream out = null;
    try {
      in = new BufferedInputStream(inStream, SIZE_8K);
      out = new BufferedOutputStream(new FileOutputStream(destination), SIZE_8K);

      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }

      out.flush();
    }
    finally {
      if (in != null) {
        in.close();
      }
      if (out != null) {
        out.close();
      }
    }
  }

  /**
   * Places the delimiter only between items: ["a", "b", "c"] with "," gives "a,b,c", and an empty
   * list gives "". The builder itself is returned as the CharSequence.
   */
  public static CharSequence join(List<?> items, CharSequence delimiter) {
    StringBuilder builder = new StringBuilder();
    Iterator<?> iter = items.iterator();
    while (iter.hasNext()) {
      builder.append(iter.next());
      if (!iter.hasNext()) {
        break;
      }
      builder.append(delimiter);
    }
    return builder;
  }

  /**
   * Adds up the declared uncompressed size of every entry, including hidden ones, so the
   * file-based zipExtract, which also counts skipped hidden entries, can reach this total.
   */
  public static long getZipExtractedSize(File zipFile) throws IOException {
    final ZipFile file = new ZipFile(zipFile);
    long size = 0;
    try {
      for (final Enumeration<? extends ZipEntry> entries = file.entries(); entries
          .hasMoreElements(); size += entries.nextElement().getSize())
        ;
    } finally {
      file.close();
    }
    return size;
  }

  /**
   * Streamed entries may report -1 when their size is unknown until read, so only positive sizes
   * of non-directory entries are counted. Closing the ZipInputStream also closes inStream, so a
   * second stream is needed for extraction.
   */
  public static long getZipExtractedSize(InputStream inStream) throws IOException {
    final ZipInputStream file = new ZipInputStream(inStream);
    long size = 0;
    try {
      ZipEntry entry;
      while ((entry = file.getNextEntry()) != null) {
        if (!entry.isDirectory()) {
          long entrySize = entry.getSize();
          if (entrySize > 0) {
            size += entrySize;
          }
        }
      }
    }
    finally {
      file.close();
    }
    return size;
  }

  /**
   * Filters the hidden files and folders.
   * 
   * @param filename The file path to be filter.
   * @return Whether the file is hidden and should not be extracted.
   */
  private static boolean isHiddenFile(String filename) {
    // With an absolute path, the "/." test catches any dot-named segment, e.g. "/x/.git/config";
    // "__MACOSX" catches metadata folders added by macOS archivers.
    return filename.startsWith(".") || filename.contains(HIDDEN_FILE_ENTRY)
        || filename.contains("__MACOSX");
  }

  /**
   * Compares canonical paths so ".." segments and links are resolved before the check. With base
   * /d/out, entry "../x" resolves to /d/x and throws. Using the base plus a separator as the
   * prefix stops a sibling like /d/outside from passing as if it sat under /d/out.
   */
  private static File resolveZipEntry(File destinationFile, String name) throws IOException {
    final File targetFile = new File(destinationFile, name);
    final String basePath = destinationFile.getCanonicalPath();
    final String targetPath = targetFile.getCanonicalPath();
    final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath
        + File.separator;
    if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
      throw new IOException("Zip entry is outside of the target directory: " + name);
    }
    return targetFile;
  }

  /**
   * Both listener and interruptor may be null. Progress is measured in uncompressed bytes against
   * the total from getZipExtractedSize, which opens the archive a second time.
   */
  public static void zipExtract(File zipFile, File destinationFile,
      ZipExtractProgressListener progressListener, ZipExtractInterruptor extractInterruptor)
      throws IOException {

    if (!destinationFile.exists()) {
      destinationFile.mkdirs();
    }

    final ZipFile file = new ZipFile(zipFile);
    final byte[] buffer = new byte[SIZE_64K];
    int read;
    long uncompressedBytesRead = 0;
    final long totalUncompressedBytes = getZipExtractedSize(zipFile);
    OutputStream out = null;
    InputStream in = null;

    // The archive is closed however the extraction ends: done, interrupted or failed.
    try {
      for (final Enumeration<? extends ZipEntry> entries = file.entries(); entries.hasMoreElements();) {

        final ZipEntry entry = entries.nextElement();
        String name;

        if (isHiddenFile(entry.getName())) {
          if (progressListener != null) {
            // Skipped hidden entries still advance the counter by their size so progress keeps
            // pace with a total that includes them.
            uncompressedBytesRead += entry.getSize();
            progressListener.onProgress(totalUncompressedBytes, uncompressedBytesRead);
          }
          continue;
        }
        else if (Build.VERSION.SDK_INT <= 8) {
          // On API level 8 and below, the entry name's bytes are taken as ISO-8859-1 and decoded
          // again as UTF-8.
          name = new String(entry.getName().getBytes("ISO-8859-1"), "UTF-8");
        }
        else {
          name = entry.getName();
        }
        // Every target passes the containment check before any directory or file is created, so an
        // escaping entry aborts extraction with an IOException.
        final File targetFile = resolveZipEntry(destinationFile, name);

        if (entry.isDirectory()) {
          // noinspection ResultOfMethodCallIgnored
          targetFile.mkdirs();
        }
        else {
          File parent = targetFile.getParentFile();
          if (parent != null && !parent.exists()) {
            // noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
          }
          try {
            in = file.getInputStream(entry);
            // Opening the FileOutputStream truncates any existing file at the target path.
            out = new BufferedOutputStream(new FileOutputStream(targetFile), SIZE_64K);

            while ((read = in.read(buffer)) != -1) {
              out.write(buffer, 0, read);

              if (progressListener != null) {
                uncompressedBytesRead += read;
                progressListener.onProgress(totalUncompressedBytes, uncompressedBytesRead);
              }
              if (extractInterruptor != null && extractInterruptor.interrupt()) {
                // stops the whole extraction, the streams are closed below
                return;
              }
            }
          }
          finally {
            if (out != null) {
              out.flush();
              out.close();
              // Resetting to null keeps the finally from closing a stream twice if the next entry
              // fails before reassigning it.
              out = null;
            }
            if (in != null) {
              in.close();
              in = null;
            }
          }
        }
      }
    } finally {
      file.close();
    }
  }

  /**
   * Same entry handling as the file-based overload, without progress or interruption, since a
   * stream's total size is not known in advance.
   */
  public static void zipExtract(InputStream inStream, File destinationFile) throws IOException {

    if (!destinationFile.exists()) {
      destinationFile.mkdirs();
    }

    final ZipInputStream file = new ZipInputStream(inStream);
    final byte[] buffer = new byte[SIZE_64K];
    int read;
    ZipEntry entry;
    FileOutputStream out = null;
    String name;

    try {
      while ((entry = file.getNextEntry()) != null) {
        if (isHiddenFile(entry.getName())) {
          // Skipping without closeEntry is fine because getNextEntry closes the current entry
          // before moving on.
          continue;
        }
        else if (Build.VERSION.SDK_INT <= 8) {
          name = new String(entry.getName().getBytes("ISO-8859-1"), "UTF-8");
        }
        else {
          name = entry.getName();
        }
        final File targetFile = resolveZipEntry(destinationFile, name);

        if (entry.isDirectory()) {
          // noinspection ResultOfMethodCallIgnored
          targetFile.mkdirs();
        }
        else {
          final File parent = targetFile.getParentFile();
          if (parent != null && !parent.exists()) {
            // noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
          }
          try {
            out = new FileOutputStream(targetFile);

            // ZipInputStream.read returns -1 at the end of the current entry, not the whole
            // archive, so each loop copies exactly one file.
            while ((read = file.read(buffer)) != -1) {
              out.write(buffer, 0, read);
            }
          }
          finally {
            if (out != null) {
              out.flush();
              out.close();
              out = null;
            }
          }
        }
        file.closeEntry();
      }
    }
    finally {
      file.close();
    }
  }

  public static long bytesToMb(long bytes) {
    // Integer division truncates: 5,767,168 bytes, which is 5.5 MB, gives 5.
    return bytes / (int) MB;
  }

  /**
   * Picks the largest unit not above the value and divides as a float. For example, 1536 bytes
   * gives 1.5 in KB and is formatted as "1.50 KB". String.format uses the default locale, so the
   * decimal separator may be a comma.
   */
  public static CharSequence getHumanReadableSize(long bytes) {
    String unit;
    float valueInUnit;

    if (bytes >= GB) {
      valueInUnit = bytes / GB;
      unit = GB_LABEL;
    }
    else if (bytes >= MB) {
      valueInUnit = bytes / MB;
      unit = MB_LABEL;
    }
    else if (bytes >= KB) {
      valueInUnit = bytes / KB;
      unit = KB_LABEL;
    }
    else {
      valueInUnit = bytes;
      unit = B_LABEL;
    }

    StringBuilder readable = new StringBuilder(String.format("%.2f", valueInUnit));
    readable.append(unit);

    return readable;
  }

  public static boolean isStorageSpaceAvailable(String storagePath, long requiredSpace) {

    StatFs stat = new StatFs(storagePath);
    // Available block count and block size are ints, so one is widened to long before multiplying.
    // For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000, which would overflow an
    // int.
    long availableSpace = (long) stat.getAvailableBlocks() * stat.getBlockSize();

    return (requiredSpace <= availableSpace);
  }

  /**
   * Descends while a folder holds exactly one visible entry, so an archive wrapped in one top
   * folder resolves to the folder holding the real content. For example, out/pkg/data with nothing
   * else visible returns data. If the only visible entry is a file, listFiles on it returns null
   * and that file is returned.
   */
  public static File findContentSubdir(File folder) {

    File contentFolder = folder;
    File[] subfiles = contentFolder.listFiles();

    if (subfiles != null) {

      String singleSubfolderPath = contentFolder.getAbsolutePath();

      int size = subfiles.length;
      for (File f : subfiles) {
        // Each hidden entry is subtracted from the count, and the path of the last visible entry
        // is kept, so when the count ends at 1 it names the only visible entry.
        if (f.isHidden() || isHiddenFile(f.getAbsolutePath())) {
          size--;
        }
        else {
          singleSubfolderPath = f.getAbsolutePath();
        }
      }
      if (size == 1) {
        contentFolder = findContentSubdir(new File(singleSubfolderPath));
      }
    }

    return contentFolder;
  }

  /**
   * Content lives under the app-specific external files directory in a "SOPHiA" folder, followed
   * by the given relative path.
   */
  public static File getContentDestination(Context context, String relativePath) {
    File contentFolder = new File(context.getExternalFilesDir(null), "SOPHiA" + File.separator
        + relativePath);
    return contentFolder;
  }

  private static final String HIDDEN_FILE_ENTRY = "/.";

  public static final String ASSET_FILE_SCHEMA = "file:///android_asset/";

  private static final String LOG_TAG = "ResourceUtil";

  private static final String GB_LABEL = " GB";
  private static final String MB_LABEL = " MB";
  private static final String KB_LABEL = " KB";
  private static final String B_LABEL = " Bytes";

  public static final String CONTENT_IDENTIFIER_FILE_NAME = "content.identifier";

  /**
   * Float unit sizes of 1024, 1,048,576 and 1,073,741,824 bytes; as powers of two they are exact
   * in a float, and the float type makes the divisions in getHumanReadableSize fractional.
   */
  public static float KB = 1024f;
  public static float MB = KB * 1024f;
  public static float GB = MB * 1024f;

  private static final int SIZE_8K = 1024 * 8;
  private static final int SIZE_4K = 1024 * 4;

  private static final int SIZE_64K = 1024 * 64;

}

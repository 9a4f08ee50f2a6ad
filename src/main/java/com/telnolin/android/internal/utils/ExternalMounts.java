package com.telnolin.android.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class ExternalMounts {

  /**
   * Only probed below KitKat. Repeated entries can yield repeated results here, which get() folds
   * away because it collects into a set.
   */
  public static final String[] knownMountPaths = { "/storage/sdcard1", "/storage/extsdcard", "/storage/extSdCard", "/storage/sdcard0/external_sdcard",
      "/mnt/extsdcard", "/mnt/sdcard/external_sd", "/mnt/external_sd", "/mnt/media_rw/sdcard1", "/removable/microsd", "/mnt/emmc", "/storage/external_SD",
      "/storage/ext_sd", "/storage/removable/sdcard1", "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4", "/data/sdext1", "/mnt/extsdcard", "/mnt/emmc/",
      "/mnt/sdcard0", "/mnt/sdcard1", "/mnt/sdcard", "/storage/external_SD", "/storage/sdcard", "/storage/sdcard0", "/storage/sdcard2", "/sdcard1", "/sdcard2",
      "/storage/usbcard1", "/storage/microsd" };

  /**
   * Makes use of secondary storage as returned by the Android APIs, or of known mount paths on older versions.
   *
   * @param context
   * @return A {@link List} of raw mount paths that have been reported through the Android APIs or exist on the device.
   */
  public static List<String> getExternalStorageCandidates(final Context context) {
    List<String> rv = new ArrayList<String>();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      File[] files = context.getExternalCacheDirs();
      // Index 0 is the primary external storage, so only later entries count as secondary volumes.
      // For example, three cache dirs give at most two candidates. Entries can be null for
      // unavailable volumes.
      if (files.length > 1) {
        for (int i = 0; i < files.length - 1; i++) {
          File f = files[i + 1];

          if (f != null && f.exists()) {
            // Reduces the app-specific cache dir to the root path of its volume.
            rv.add(getMountRoot(files[i + 1]));
          }
        }
      }
    } else {
      // Manual addresses to try
      for (String strPath : knownMountPaths) {
        File f = new File(strPath);
        if (f.exists()) {
          rv.add(f.getAbsolutePath());
        }
      }
    }

    return rv;
  }

  /**
   * Reads the output of the "mount" command into a string buffer.
   *
   * @return The mount command output.
   * @throws Exception on IO issues.
   */
  public static String readMountOutput() throws Exception {
    final String MOUNT = "mount";
    StringBuilder out = new StringBuilder();

    ProcessBuilder pb = new ProcessBuilder(MOUNT);
    // Stderr is merged, so any error text from mount is returned along with normal output.
    pb.redirectErrorStream(true);
    Process proc = pb.start();

    proc.waitFor();

    InputStream in = proc.getInputStream();
    try {
      final byte[] buffer = new byte[1024];
      int read;

      while ((read = in.read(buffer)) != -1)
        out.append(new String(buffer, 0, read));
    } finally {
      in.close();
    }

    return out.toString();
  }

  /**
   * Walks up from the given file as long as the parent reports the same total space.
   */
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  public static String getMountRoot(final File file) {
    // A null file yields null, which the caller adds to its list as is.
    if (file == null)
      return null;

    // Total space stands in for the filesystem identity. The walk stops at the first parent whose
    // size differs. For example, /storage/ABCD/Android/data/pkg/cache climbs to /storage/ABCD.
    long dev = file.getTotalSpace();
    File current = file;
    File parent = current;
    while ((parent = parent.getParentFile()) != null) {
      if (parent.getTotalSpace() != dev)
        break;
      current = parent;
    }
    return current.getAbsolutePath();
  }

  /**
   * Collects possible mount point root paths from the external storage directory, the output of "mount" and the storage candidates.
   *
   * @return A collection of possible mount paths.
   */
  public static HashSet<String> get(final Context context) {
    HashSet<String> out = new HashSet<String>();

    try {
      // Added first, so the primary storage path is kept even if reading the mount output throws.
      out.add(Environment.getExternalStorageDirectory().getAbsolutePath()); // first potential mount path

      String s = readMountOutput();

      for (final String line : s.split("\n")) {
        if (!line.toLowerCase(Locale.ENGLISH).contains("asec")) {
          // Keeps only vold-managed lines with one of the listed filesystem types followed by rw,
          // matched case-insensitively.
          if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
            for (final String mount : line.split(" ")) {
              // Every absolute-path token on a matching line is taken, except tokens naming vold,
              // such as the device path.
              if (mount.startsWith("/") && !mount.toLowerCase(Locale.ENGLISH).contains("vold")) {
                out.add(mount); // potential mount path
              }
            }
          }
        }
      }

      // Add candidates
      for (final String candidate : ExternalMounts.getExternalStorageCandidates(context)) {
        if (!out.contains(candidate)) {
          out.add(candidate);
        }
      }

    } catch (final Exception e) {
      // Any failure returns whatever was collected so far. This method never throws.
      Log.e("Failed to retrieve external mounts", e);
    }

    return out;
  }

  public static List<String> getPossibleExternalDirectories(final Context context) {
    return ExternalMounts.getExternalStorageCandidates(context);
  }
}

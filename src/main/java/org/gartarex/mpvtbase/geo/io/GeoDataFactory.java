/*
 * Turns a file path or a zip archive into IGeoData readers, and only shapefiles are recognised, by
 * the big-endian code at the start of the file. A direct lookup opens the path itself, then the
 * path with each extension in FileExtensionsToTry appended, and keeps the first shapefile it
 * finds. For a zip container, every .shp entry is grouped with the entries that share its name.
 * Each group is extracted into a target directory under an overwrite policy, and the extracted
 * .shp is opened. When an identifier is given, the collected readers are then narrowed to those
 * whose identifier or name matches it.
 */
package org.gartarex.mpvtbase.geo.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtutil.interfaces.IGeoData;

public class GeoDataFactory {

  /**
   * Controls extraction when files already sit in the target directory. never reuses a complete
   * existing group and skips a partial one. always re-extracts every time. ifpartialgroupexists
   * reuses a complete group but re-extracts a partial one.
   */
  public static enum FILEOVERWRITEOPTION {
    never, always, ifpartialgroupexists
  };

  /**
   * Used both to append to a bare name when opening a file and to pick the leading entry of a
   * group inside a zip; with one entry, every loop over this array runs once.
   */
  private static final String[] FileExtensionsToTry = new String[] { ".shp" };

  /**
   * With no container the name becomes the identifier, so only the direct lookup runs. Null comes
   * back when nothing readable is found or when more than one reader matches.
   */
  public static IGeoData getGeoDataProcessor(String filename) throws Exception {
    List<IGeoData> files = getGeoDataProcessors(null, filename, null,
        FILEOVERWRITEOPTION.never, false);
    if (files.size() == 1) {
      return files.get(0);
    } else {
      return null;
    }
  }

  /**
   * Runs in this order: direct lookup, then zip extraction, then filtering by identifier.
   */
  public static List<IGeoData> getGeoDataProcessors(Object mapContainer,
      Object mapObjectIdentifier, String targetDirectory,
      FILEOVERWRITEOPTION fileOverwriteOption, boolean deleteExtractedObjectsOnExit)
      throws Exception {
    ArrayList<IGeoData> files = new ArrayList<IGeoData>();
    // The direct lookup is skipped only when a container is given and the option is always or
    // ifpartialgroupexists, so the copy then comes from the zip rather than from a file already on
    // disk.
    if (mapContainer == null
        || (fileOverwriteOption != FILEOVERWRITEOPTION.always && fileOverwriteOption != FILEOVERWRITEOPTION.ifpartialgroupexists)) {

      // MapObject ID is given so try looking for a directly processible file (and
      // exit if we find it)
      if (mapObjectIdentifier != null) {
        // Failures here are swallowed so that a missing or unreadable file falls through to the
        // zip search instead of aborting the call.
        try {
          IGeoData g = GeoDataFactory.getGeoDataProcessorInternal(mapObjectIdentifier
              .toString());
          if (g != null) {
            g.setMapContainer(mapContainer);
            files.add(g);
            // Returns at once with this one reader, so the identifier filter further down is not
            // applied to it.
            return files;
          }
        } catch (Exception exception) {
        }
      }
    }
    if (mapContainer != null) {
      try {
        // A null targetDirectory makes the File constructor throw NullPointerException, which is
        // rethrown below with the message about the target directory.
        File fDir = new File(targetDirectory);
        fDir.mkdirs();
        if (deleteExtractedObjectsOnExit) {
          fDir.deleteOnExit();
        }
      } catch (Exception ex) {
        throw new Exception(
            "Cannot create the required target directory to process the map container objects to. Original error is : "
                + ex.getMessage(), ex);
      }
    }
    if (mapContainer != null) {
      // if it's not a directly processible file, try looking for it in a zip
      // file (assume zip file contains multiple files)
      try {
        files.addAll(processZipFile(mapContainer.toString(), fileOverwriteOption,
            deleteExtractedObjectsOnExit, targetDirectory));
      } catch (Exception ex) {
        throw new Exception(
            "Cannot process the map cotainer specified as a zip file (Trying to extract "
                + (mapObjectIdentifier == null ? "" : mapObjectIdentifier.toString())
                + "). Original error is : " + ex.getMessage());
      }
    }
    // if mapobjectidentifier is specified, drop every entry of the list that
    // doesn't match it
    if (mapObjectIdentifier != null) {
      // The identifier must be a String at this point, otherwise the cast throws
      // ClassCastException.
      String filenameToMatch = (String) mapObjectIdentifier;
      // Walking from the end keeps the indices of unvisited entries valid when an entry is
      // removed.
      for (int i = files.size() - 1; i >= 0; i--) {
        // A reader is kept if any of four case-insensitive tests passes. The identifier may equal
        // its map identifier or its name. The identifier plus an extension may equal its name, so
        // roads keeps roads.shp. Or the identifier may equal its name plus an extension, so
        // roads.shp keeps roads.
        boolean found = filenameToMatch.equalsIgnoreCase(files.get(i).getMapIdentifier()
            .toString());
        if (!found) {
          found = filenameToMatch.equalsIgnoreCase(files.get(i).getMapName().toLowerCase());
        }
        for (int j = 0; !found && j < FileExtensionsToTry.length; j++) {
          String fileTest = filenameToMatch + FileExtensionsToTry[j];
          if (fileTest.equalsIgnoreCase(files.get(i).getMapName().toLowerCase())) {
            found = true;
          }
        }
        for (int j = 0; !found && j < FileExtensionsToTry.length; j++) {
          if (filenameToMatch.equalsIgnoreCase(files.get(i).getMapName().toLowerCase()
              + FileExtensionsToTry[j])) {
            found = true;
          }
        }
        if (!found) {
          files.remove(i);
        }
      }
    }
    return files;
  }

  /**
   * Tries the name as given, then with each extension appended. With one extension: curTry -1
   * opens filename, and a FileNotFoundException is swallowed because -1 is below 0. finally sets
   * curTry to 0 and switches to filename.shp. A missing file on that second try is rethrown, since
   * 0 is the last index. finally sets curTry to 1 and the loop ends. A file that opens but is not
   * a shapefile yields null.
   */
  private static IGeoData getGeoDataProcessorInternal(String filename) throws Exception {
    IGeoData fileProc = null;
    String fileNameTry = filename;
    int curTry = -1;
    do {
      RandomAccessFile fileStream = null;
      try {

        fileStream = new RandomAccessFile(fileNameTry, "r");
        fileProc = getGeoDataProcessor(fileStream);
        if (fileProc != null) {
          return fileProc;
        }
      } catch (FileNotFoundException ex) {
        if (curTry >= FileExtensionsToTry.length - 1) {
          throw ex;
        }
      } finally {
        // The stream is closed even when a reader was built, because the reader is created from
        // the file's location rather than from this stream.
        if (fileStream != null) {
          fileStream.close();
        }
        curTry++;
        if (curTry < FileExtensionsToTry.length) {
          fileNameTry = filename + FileExtensionsToTry[curTry];
        }
      }
    } while (curTry < FileExtensionsToTry.length);
    return fileProc;
  }

  /**
   * 
   * @param fileStream
   * @return IGeoData
   */
  private static IGeoData getGeoDataProcessor(RandomAccessFile fileStream) throws Exception {
    IGeoData geoDataProcessor = null;
    // Files of 100 bytes or less are never treated as shapefiles.
    if (fileStream.length() > 100) {
      fileStream.seek(0);
      fileStream.order(RandomAccessFile.BIG_ENDIAN);
      // The first four bytes are read as a big-endian int, and 9994 is the shapefile file code the
      // existing comment refers to.
      int code = fileStream.readInt();
      if (code == 9994) {
        // it is a shape file, so open it using the specific class to read
        // shape files
        geoDataProcessor = new ShapeFileReader(fileStream.getLocation());
      }
    }
    return geoDataProcessor;
  }

  /**
   * This form always re-extracts and leaves the extracted files on disk after exit.
   */
  public static List<IGeoData> processZipFile(String zipFile, String outputDirectory)
      throws Exception {
    return processZipFile(zipFile, FILEOVERWRITEOPTION.always, false, outputDirectory);
  }

  /**
   * Synchronized on the class, so two extractions through this method never run at the same time.
   */
  public static synchronized List<IGeoData> processZipFile(String zipFileName,
      FILEOVERWRITEOPTION fileOverwriteOption, boolean deleteOnExit, String outputDirectory)
      throws Exception {
    List<IGeoData> geoFileList = new ArrayList<IGeoData>();
    ZipFile zipFile = null;
    try {
      zipFile = new ZipFile(zipFileName);
      ArrayList<ZipEntry> zipEntries = new ArrayList<ZipEntry>();
      Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
      while (zipEnum.hasMoreElements()) {
        ZipEntry ze = zipEnum.nextElement();
        // Directory entries are left out, so only files are grouped and extracted.
        if (!ze.isDirectory()) {
          zipEntries.add(ze);
        }
      }
      for (int i = 0; i < zipEntries.size(); i++) {
        for (int j = 0; j < FileExtensionsToTry.length; j++) {
          if (zipEntries.get(i).getName().toLowerCase()
              .endsWith(FileExtensionsToTry[j].toLowerCase())) {
            // found a match so let's see if there's other files that match this
            // name without the extension
            // the file extension is the last part after the last "."
            String nameComparePart = zipEntries.get(i).getName().toLowerCase()
                .substring(0, zipEntries.get(i).getName().length() - FileExtensionsToTry[j].length());
            // Each entry name is cut at its last dot and compared with the matched name minus its
            // extension. For data/roads.shp the compare part is data/roads, which also takes in
            // data/roads.dbf and data/roads.shx.
            ArrayList<ZipEntry> relatedList = new ArrayList<ZipEntry>();
            for (int k = 0; k < zipEntries.size(); k++) {
              String nameWithoutExt = zipEntries.get(k).getName().toLowerCase();
              int idx = nameWithoutExt.lastIndexOf('.');
              if (idx >= 0) {
                nameWithoutExt = nameWithoutExt.substring(0, idx);
              }
              if (nameWithoutExt.equals(nameComparePart)) {
                relatedList.add(zipEntries.get(k));
              }
            }
            ArrayList<File> fileList = createFilesFromZipContainer(zipFile, relatedList,
                fileOverwriteOption, deleteOnExit, outputDirectory);
            // A null list means the group was skipped: the option is never and only part of the
            // group already exists.
            if (fileList == null) {
              continue;
            }
            for (int k = 0; k < fileList.size(); k++) {
              // Only the extracted file with the matched extension is opened; its companion files
              // are just placed beside it.
              if (fileList.get(k).getCanonicalPath().toLowerCase()
                  .endsWith(FileExtensionsToTry[j].toLowerCase())) {
                IGeoData g = GeoDataFactory.getGeoDataProcessorInternal(fileList.get(k)
                    .getCanonicalPath());
                if (g != null) {
                  // The reader records the zip path as its container and is marked as a shapefile
                  // inside a zip.
                  g.setMapContainer(zipFileName);
                  g.setMediaType(IGeoData.MEDIATYPE.shapefileInZip);
                  geoFileList.add(g);
                }
              }
            }
          }
        }
      }
    } finally {
      if (zipFile != null) {
        zipFile.close();
      }
    }
    return geoFileList;
  }

  /**
   * Decides once per group whether to extract, then returns the target files in entry order.
   * Target paths drop the directory part of the entry name, so data/roads.shp becomes
   * outputDirectory/roads.shp.
   */
  private static ArrayList<File> createFilesFromZipContainer(ZipFile zipFile,
      ArrayList<ZipEntry> zipEntries, FILEOVERWRITEOPTION fileOverwriteOption,
      boolean deleteOnExit, String outputDirectory) throws Exception {
    ArrayList<File> fileList = new ArrayList<File>();
    if (fileOverwriteOption == FILEOVERWRITEOPTION.never
        || fileOverwriteOption == FILEOVERWRITEOPTION.ifpartialgroupexists) {
      // Counts the group files that already exist. With three entries: none existing gives always.
      // Two existing gives null under never and always under ifpartialgroupexists. All three
      // existing gives never under either option, which reuses the files on disk.
      int existCount = 0;
      for (int i = 0; i < zipEntries.size(); i++) {
        File f = new File(zipEntries.get(i).getName());
        String baseName = f.getName();
        File f2 = new File(outputDirectory, baseName);
        if (f2.exists()) {
          existCount++;
        }
      }
      if (existCount > 0) {
        if (fileOverwriteOption == FILEOVERWRITEOPTION.never && existCount != zipEntries.size()) {
          // only part of the group exists and overwriting is not allowed
          return null;
        }
        if (fileOverwriteOption == FILEOVERWRITEOPTION.ifpartialgroupexists
            && existCount != zipEntries.size()) {
          // Reassigning the parameter changes only this call's local copy, not the caller's value.
          fileOverwriteOption = FILEOVERWRITEOPTION.always;
        } else {
          fileOverwriteOption = FILEOVERWRITEOPTION.never;
        }
      } else {
        fileOverwriteOption = FILEOVERWRITEOPTION.always;
      }
    }
    for (int i = 0; i < zipEntries.size(); i++) {
      File f = new File(zipEntries.get(i).getName());
      String baseName = f.getName();
      File f2 = new File(outputDirectory, baseName);
      if (fileOverwriteOption == FILEOVERWRITEOPTION.always) {
        if (f2.exists()) {
          // Any existing target is removed before it is rewritten from the zip entry.
          f2.delete();
        }
        if (deleteOnExit) {
          f2.deleteOnExit();
        }
        FileOutputStream oStream = new FileOutputStream(f2);
        InputStream iStream = zipFile.getInputStream(zipEntries.get(i));
        int cnt;
        // Copies in 16 KB chunks and stops when read returns a count that is not positive, as at
        // the end of the entry.
        byte[] b = new byte[16384];
        while ((cnt = iStream.read(b)) > 0) {
          oStream.write(b, 0, cnt);
        }
        oStream.close();
        iStream.close();
      }
      // Added even when nothing was written, so reused files are still returned to the caller.
      fileList.add(f2);
    }
    return fileList;
  }

}

/*
 * Packs a directory tree into a zip file and unpacks a zip into a directory. zipDirectory stores
 * in the static rootPath the prefix to remove from absolute file paths, and it must do so before
 * addFilesToZip walks the tree. The walk is recursive and adds one entry per regular file, named
 * by the shortened path. unzip drops each entry's first path segment, checks that the result stays
 * inside the target directory, and creates directories as needed. Failures are logged and reported
 * as an empty path or false rather than thrown.
 */
package app;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    private static String rootPath = "";

    private static String TAG = "y1.f";

    public static String zipDirectory(String sourceFolderPath, String targetPath,String targetZipFileName, Boolean isKeepOriginalFolderName) {
        ZipOutputStream outputStream = null;
        File backupFolder = new File(targetPath);
        // The result of mkdirs is not checked; a missing folder only shows up when the zip file is
        // created below.
        backupFolder.mkdirs(); //make sure directory exists

        try {
            // Adds a slash only when targetPath lacks one, so "/x/backup" plus "a.zip" gives
            // "/x/backup/a.zip", which is also the value returned on success.
            targetPath += (targetPath.endsWith("/")? "" : "/") + targetZipFileName + "";

            File zipFile = new File(targetPath);
            if (!zipFile.exists())
                zipFile.createNewFile();

            FileOutputStream outputStream1 = new FileOutputStream(zipFile);
            outputStream = new ZipOutputStream(new BufferedOutputStream(outputStream1));

            // Keeping the folder name removes only the parent: for source /x/notes, the file
            // /x/notes/a.txt becomes entry notes/a.txt. Otherwise the whole source path is removed
            // and the entry becomes /a.txt, leading slash included, because the source path has no
            // trailing slash.
            if (isKeepOriginalFolderName) {
                rootPath = new File(sourceFolderPath).getParent() + "/";
            } else {
                rootPath = sourceFolderPath;
            }

            addFilesToZip(outputStream, sourceFolderPath);
            outputStream.close();
            return targetPath;
        } catch (IOException e) {
            // Any IOException, including an unlistable folder thrown by addFilesToZip, ends here
            // and yields the empty string; the zip file created above stays on disk.
            Log.d(TAG, e.getMessage());
        } finally {
            // Also runs after the close in the try, so on success the stream is closed twice;
            // errors from this close are ignored.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {}
            }
        }

        return "";
    }

    private static void addFilesToZip(ZipOutputStream outputStream, String folderPath) throws IOException
    {
        File folderFile = new File(folderPath);
        File[] files = folderFile.listFiles();
        // listFiles gives null when the path is not a readable directory; throwing makes
        // zipDirectory return the empty string instead of a zip that silently lacks that folder.
        if (files == null)
            throw new IOException("Cannot list folder: " + folderPath);
        for (File fileItem : files) {
            // Directories get no entry of their own, so an empty folder does not appear in the
            // archive.
            if (fileItem.isDirectory()) {
                addFilesToZip(outputStream, fileItem.getPath());
            }
            else {
                byte data[] = new byte[8192];

                FileInputStream fileInputStream = new FileInputStream(fileItem.getPath());
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 8192);
                try {
                // String.replace removes every literal occurrence of rootPath, not just a leading
                // one.
                String zipEntryName = fileItem.getAbsolutePath().replace(rootPath, "");
                ZipEntry zipEntry = new ZipEntry(zipEntryName);

                outputStream.putNextEntry(zipEntry);

                int count;
                // Copies the file in 8 KiB reads; the next putNextEntry, or closing the stream,
                // closes this entry.
                while ((count = bufferedInputStream.read(data, 0, 8192)) != -1) {
                    outputStream.write(data, 0, count);
                }

                } finally {
                    bufferedInputStream.close();
                }
            }
        }
    }

    public static Boolean unzip(String zipFileName, String targetDirectory) {
        ZipInputStream inputStream = null;
        try {
            inputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileName)));
            ZipEntry zipEntry;
            int count;
            byte buffer[] = new byte[8192];
            String targetCanonicalPath = new File(targetDirectory).getCanonicalPath();
            while ((zipEntry = inputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();

                // Drops everything up to and including the first slash, so notes/a.txt becomes
                // a.txt and notes/sub/b.txt becomes sub/b.txt; this reverses a zip made with the
                // folder name kept. A name without a slash has indexOf -1 and stays whole.
                fileName = fileName.substring(fileName.indexOf("/") + 1);
                File file = new File(targetDirectory, fileName);
                // entries must not point outside the target directory
                String fileCanonicalPath = file.getCanonicalPath();
                // The separator is appended so that target /x/out does not accept /x/outside/f.
                // The target itself is allowed for a directory entry such as notes/, which strips
                // to an empty name.
                if (!fileCanonicalPath.equals(targetCanonicalPath) && !fileCanonicalPath.startsWith(targetCanonicalPath + File.separator))
                    throw new FileNotFoundException("Invalid path: " + file.getAbsolutePath());
                // A directory entry creates itself and a file entry creates its parent; if mkdirs
                // fails, the whole extraction stops.
                File dir = zipEntry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + dir.getAbsolutePath());
                if (zipEntry.isDirectory())
                    continue;

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // read on a ZipInputStream returns -1 at the end of the current entry, so only
                    // that entry's data is copied.
                    while ((count = inputStream.read(buffer)) != -1)
                        fileOutputStream.write(buffer, 0, count);
                } finally {
                    fileOutputStream.close();
                }
            }
            return true;
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            // Any I/O or path error returns false; files already written before it stay on disk.
            return false;
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}

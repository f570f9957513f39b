/*
 * Static file helpers for the app's storage. initDirs creates the app directories and opens their
 * permissions, and the other methods read, write, test, hash, delete and size-format files,
 * several of them resolving names against directories from AppConstants or StorageHelper. I/O
 * failures are caught and logged or printed inside the methods, so callers get a default such as
 * an empty string, null or false instead of an exception. The methods share no state beyond those
 * directory constants, and initDirs is what makes sure the common, app and panorama directories
 * exist before files are put in them.
 */
package com.baidu.vrbrowser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.baidu.sw.library.utils.Logger2;
import com.baidu.vrbrowser.utils.b.AppConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;

public class FileHelper {
    static String TAG = "FileHelper";

    /**
     * 初始化FileDir
     */
    public static void initDirs() {
        // Setting up the external movies directory has its own try, so a failure there is only
        // printed and the app directories below are still created.
        try {
            File path = ProcessUtils.getAppContext()
                    .getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            // getExternalFilesDir returns null when shared storage is unavailable, and then this
            // directory is skipped.
            if (path != null) {
                if (!path.exists()) {
                    if (!path.mkdirs()) {
                        Logger2.debug("initFileDir", String.format(" path = %s", path.getPath()));
                    }
                }
                // Mode 701 gives the owner full access and others execute-only, so other processes
                // can enter the directory by a known path but cannot list it. The chmod runs as a
                // separate process that is started and never waited on, so it may still be running
                // when this method returns.
                String[] command = {"chmod", "701", path.getPath()};
                ProcessBuilder builder = new ProcessBuilder(command);
                try {
                    builder.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mkdirs failures are only logged; later writes into these directories then fail inside
        // their own methods.
        if (!AppConstants.APP_DIR_FILE.exists()) {
            if (!AppConstants.APP_DIR_FILE.mkdirs()) {
                Logger2.error(TAG, "init apkSaveDir mkdirs fail");
            }
        }

        if (!AppConstants.COMMON_DIR_FILE.exists()) {
            if (!AppConstants.COMMON_DIR_FILE.mkdirs()) {
                Logger2.error(TAG, "init commonDir mkdirs fail");
            }
        }

        if (!AppConstants.PANORAMA_DIR_FILE.exists()) {
            if (!AppConstants.PANORAMA_DIR_FILE.mkdirs()) {
                Logger2.error(TAG, "init panoramaDir mkdirs fail");
            }
        }

        // The internal files dir and the app dir both get mode 701; if starting the first chmod
        // throws, the second is not attempted.
        String[] command = {"chmod", "701", ProcessUtils.getAppContext().getFilesDir().getPath()};
        ProcessBuilder builder = new ProcessBuilder(command);
        String[] command2 = {"chmod", "701", AppConstants.APP_DIR_FILE.getPath()};
        ProcessBuilder builder2 = new ProcessBuilder(command2);

        try {
            builder.start();
            builder2.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file = StorageHelper.getSaveDir();
    }

    public static File getSdCardDir() {
        // Returns null instead of a path when external storage is not mounted read-write, so
        // callers must null-check.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if (sdCardExist) {//判断sd卡是否存在
            sdDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        return sdDir;
    }

    public static Bitmap loadBitmap(int fragmentType, int position) {
        File f = FileHelper.getSdCardDir();
        Bitmap bitmap = null;
        if (f != null) {
            String filePath = "";
            switch (fragmentType) {
                default:
                    try {
                        FileInputStream fis = new FileInputStream(filePath);

                        bitmap = BitmapFactory.decodeStream(fis);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        return bitmap;
    }

    /**
     * Returns null for a null path, a missing file or data BitmapFactory cannot decode; the stream
     * is closed in finally in every case.
     */
    public static Bitmap loadBitmapFromPath(String filePath) {
        Bitmap bitmap = null;
        if (filePath != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);

                bitmap = BitmapFactory.decodeStream(fis);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Reads from the app's internal files directory and joins lines with no separator, so "a\nb"
     * comes back as "ab". On failure it returns whatever was read so far, often an empty string.
     */
    public static String readFromFilesDir(String fileName) {
        Logger2.debug("FileHelper","readFromFile");
        String result = "";
        String line = "";
        FileInputStream fis = null;
        try {
            File file = new File(ProcessUtils.getAppContext().getFilesDir(),fileName);
            fis = new FileInputStream(file);
            BufferedReader bis = new BufferedReader(new InputStreamReader(fis));
            while ((line = bis.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Writes with the platform default charset and replaces any existing file of that name, since
     * the stream is opened without append. Null content or a missing common directory throws,
     * which is logged and swallowed.
     */
    public static void writeToCommonFile(String fileName, String content) {
        try {
            File file = new File(AppConstants.COMMON_DIR_FILE, fileName);
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                byte[] bytes = content.getBytes();
                fOut.write(bytes);
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            Logger2.error(TAG, "writeToCommonFile fail fileName: " + fileName);
            e.printStackTrace();
        }
    }

    public static boolean isCommonFileExist(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }

        File file = new File(AppConstants.COMMON_DIR_FILE, fileName);
        // isFile already implies exists, so this is true only for a regular file; a directory with
        // that name gives false.
        if (file.isFile() && file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing when the name is missing or is a directory; only a failed delete of an existing
     * file is logged.
     */
    public static void deleteFromCommonFile(String fileName) {
        File file = new File(AppConstants.COMMON_DIR_FILE, fileName);
        if (file.isFile() && file.exists()) {
            if (!file.delete()) {
                Logger2.error(TAG, "deleteFromCommonFile fail fileName: " + fileName);
            }
        }
    }

    /**
     * Joins lines like readFromFilesDir but reads from the common directory; a missing file gives
     * an empty string.
     */
    public static String readFromCommonFile(String fileName) {
        String result = "";
        String line = "";
        FileInputStream fis = null;

        try {
            File file = new File(AppConstants.COMMON_DIR_FILE, fileName);
            fis = new FileInputStream(file);
            BufferedReader bis = new BufferedReader(new InputStreamReader(fis));

            while ((line = bis.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Returns false only when an existing regular file could not be deleted. A missing path or a
     * directory returns true and nothing is deleted.
     */
    public static boolean deleteFile(String absoluteFilePath) {
        File file = new File(absoluteFilePath);
        if (file.isFile() && file.exists()) {
            if (!file.delete()) {
                Logger2.error(TAG, "deleteFile fail fileName: " + absoluteFilePath);
                return false;
            }
        }

        return true;
    }

    /**
     * Unlike the other readers, this one keeps a newline after every line, including the last, so
     * a file with lines "a" and "b" returns "a\nb\n". A directory or a missing file gives an empty
     * string, and a read error gives the part collected so far.
     */
    public static String readTextFile(String FileName) {
        String res = "";
        File f = new File(FileName);
        if (f.isDirectory()) {
            Logger2.debug("TestFile", "The File doesn't not exist.");
        } else {
            try {
                InputStream instream = new FileInputStream(f);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";

                    try {
                        while ((line = buffreader.readLine()) != null) {
                            res += (line + "\n");
                        }
                    } finally {
                        instream.close();
                    }
                }
            } catch (FileNotFoundException e1) {
                Logger2.debug("TestFile", "The File doesn't not exist.");
            } catch (IOException e1) {
                Logger2.debug("TestFile", e1.getMessage());
            }
        }

        return res;
    }

    /**
     * Type 0 looks in StorageHelper's save directory and type 1 in the app directory; any other
     * type leaves the parent path empty. Any existing entry, file or directory, counts as
     * downloaded.
     */
    static public boolean isDownloaded(int fileType, String fileName) {
        boolean isDownloaded = false;
        String path = "";
        switch (fileType) {
            case 0:
                path = StorageHelper.getSaveDir().getPath();
                break;
            case 1:
                path = AppConstants.APP_DIR_FILE.getPath();
                break;
        }

        File file = new File(path, fileName);

        if (file.exists()) {
            isDownloaded = true;
        }

        return isDownloaded;
    }

    static public boolean isFileExist(String filePath) {
        boolean isDownloaded = false;
        File file = new File(filePath);

        if (file.exists()) {
            isDownloaded = true;
        }

        return isDownloaded;
    }

    /**
     * @param fileType 类型
     * @param fileName 文件名
     */
    public static void deleteTypedFile(int fileType, String fileName) {
        // Types 0 to 3 choose the save, app, OP_RES and BOOKMARK directories. The named entry is
        // removed whether it is a file or a whole directory tree.
        String path = "";
        switch (fileType) {
            case 0:
                path = StorageHelper.getSaveDir().getPath();
                break;
            case 1:
                path = AppConstants.APP_DIR_FILE.getPath();
                break;
            case 2:
                path = AppConstants.OP_RES_DIR_FILE.getPath();
                break;
            case 3:
                path = AppConstants.BOOKMARK_DIR_FILE.getPath();
                break;
        }
        File file = new File(path, fileName);

        deleteRecursively(file);
    }

    /**
     * Deletes depth-first, with children before their parent, because File.delete fails on a
     * non-empty directory. Null or a missing path does nothing, and individual delete failures are
     * ignored.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isFile() && fileOrDirectory.exists()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File childFile[] = fileOrDirectory.listFiles();
                // listFiles returns null on an I/O error. Both that case and an empty listing just
                // try to delete the directory itself.
                if (childFile == null || childFile.length == 0) {
                    fileOrDirectory.delete();
                    return;
                }

                for (File f : childFile) {
                    deleteRecursively(f);
                }

                fileOrDirectory.delete();
            }
        }
    }

    /**
     * Empties a directory but keeps it: clearing /x removes /x/a and /x/b/c while /x stays. A
     * plain file is deleted, and so is a directory that is already empty or cannot be listed.
     */
    public static void clearDirectory(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            if (fileOrDirectory.isFile() && fileOrDirectory.exists()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()) {
                File childFile[] = fileOrDirectory.listFiles();
                if (childFile == null || childFile.length == 0) {
                    fileOrDirectory.delete();
                    return;
                }

                for (File f : childFile) {
                    deleteRecursively(f);
                }
            }
        }
    }

    /**
     * 取得文件的MD5值
     *
     * @param file 传入的文件
     * @return MD5串
     */
    public static String getFileMd5(File file) {
        String md5 = null;
        // Returns null for anything that is not a regular file, and also when hashing fails
        // partway. The file is read in 1024-byte chunks, so it is never loaded whole.
        if (file.isFile()) {
            MessageDigest digest = null;
            FileInputStream in = null;
            byte[] buffer = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                return md5;
            }

            // Signum 1 makes the digest a positive number; %032x keeps its leading zeros, so the
            // result always has 32 hex characters.
            md5 = String.format("%032x", new BigInteger(1, digest.digest()));
        }
        return md5;
    }

    /**
     * Scales by powers of 1024 and keeps at most one decimal digit. So 1536 gives "1.5KB" and
     * 1048576 gives "1MB", while 1048575 rounds up to "1024KB" because it is still below the MB
     * threshold. Zero returns "0B", and a negative size falls into the byte branch, so -5 gives
     * "-5B".
     */
    public static String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.#");
        String fileSizeString = "0B";
        String wrongSize = "0B";
        if (fileS == 0) {
            return wrongSize;
        }
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}

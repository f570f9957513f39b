// Stand-in for Netroid's DiskCache (com.vincestyling.netroid, not served): response bodies kept in
// files under a folder with their expiry time; the oldest files go when the folder passes maxSize.
package com.vincestyling.netroid.a;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class b_2 {
    private final File dir;
    private final int maxSize;

    public b_2(File dir, int maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }

    private File fileFor(String key) {
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    /** The body stored for key, or null when absent or expired */
    public synchronized byte[] get(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long expires = in.readLong();
            if (expires < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    public synchronized void put(String key, byte[] data, long expires) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileFor(key)))) {
            out.writeLong(expires);
            out.write(data);
        } catch (IOException e) {
            fileFor(key).delete();
        }
        trim();
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                return Long.compare(x.lastModified(), y.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}

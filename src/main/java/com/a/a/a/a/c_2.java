/*
 * Indexes a zip file once, at construction, and then serves its stored entries as file
 * descriptors. The constructor finds the end-of-central-directory record, walks the central
 * directory and keeps each entry's compression method, local header offset and size in mEntries,
 * then closes the file. b later reopens the file and reads the entry's local header to find where
 * its data starts. It returns a descriptor over only that byte range, so it can serve uncompressed
 * entries only.
 */
package com.a.a.a.a;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * APK 扩展文件（OBB）的 zip 读取：按条目名找到未压缩（stored）的条目，返回指向 zip 内该段数据的 AssetFileDescriptor。
 */
public class c_2 {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int CENTRAL_SIGNATURE = 0x02014b50;
    private static final int EOCD_SIZE = 22;
    /**
     * The zip comment can be up to this many bytes long, so the end record lies within the last
     * EOCD_SIZE + MAX_COMMENT bytes of the file.
     */
    private static final int MAX_COMMENT = 0xffff;

    private final File mFile;
    /** 条目名 -> {压缩方式, 本地头偏移, 大小} */
    private final Map<String, long[]> mEntries = new HashMap<String, long[]>();

    public c_2(String zipFileName) throws IOException {
        mFile = new File(zipFileName);
        RandomAccessFile raf = new RandomAccessFile(mFile, "r");
        try {
            readCentralDirectory(raf);
        } finally {
            raf.close();
        }
    }

    /**
     * 条目不存在或被压缩时返回 null
     */
    public AssetFileDescriptor b(String assetPath) throws IOException {
        long[] entry = mEntries.get(assetPath);
        if (entry == null || entry[0] != 0) {
            return null;
        }
        RandomAccessFile raf = new RandomAccessFile(mFile, "r");
        long dataOffset;
        try {
            byte[] header = new byte[30];
            raf.seek(entry[1]);
            raf.readFully(header);
            // Data starts after the 30-byte local header and its own name and extra fields, which
            // may differ from the central directory's. For example, a header at 100 with a 10-byte
            // name and no extra field gives 140.
            dataOffset = entry[1] + 30 + u16(header, 26) + u16(header, 28);
        } finally {
            raf.close();
        }
        // Each call opens a new descriptor, which the returned AssetFileDescriptor wraps; entry[2]
        // is the size read from the central directory.
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(pfd, dataOffset, entry[2]);
    }

    private void readCentralDirectory(RandomAccessFile raf) throws IOException {
        long length = raf.length();
        // For a file shorter than 22 bytes the scan below starts at a negative index and never
        // runs, so the not-a-zip error is thrown.
        int tail = (int) Math.min(length, EOCD_SIZE + MAX_COMMENT);
        byte[] buf = new byte[tail];
        raf.seek(length - tail);
        raf.readFully(buf);
        int eocd = -1;
        // Scans backward from the last offset where a full 22-byte record still fits, and stops at
        // the first signature it finds.
        for (int i = tail - EOCD_SIZE; i >= 0; i--) {
            if (u32(buf, i) == EOCD_SIGNATURE) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            throw new IOException("not a zip file: " + mFile);
        }
        int count = u16(buf, eocd + 10);
        long dirSize = u32(buf, eocd + 12);
        long dirOffset = u32(buf, eocd + 16);

        // The directory is read in one piece; its size and offset are unsigned 32-bit values, and
        // the size is narrowed to int here.
        byte[] dir = new byte[(int) dirSize];
        raf.seek(dirOffset);
        raf.readFully(dir);
        int pos = 0;
        for (int i = 0; i < count; i++) {
            if (u32(dir, pos) != CENTRAL_SIGNATURE) {
                throw new IOException("bad central directory in " + mFile);
            }
            int nameLength = u16(dir, pos + 28);
            String name = new String(dir, pos + 46, nameLength, "UTF-8");
            // A duplicate name replaces the earlier entry, so the last one in the directory is the
            // one served.
            mEntries.put(name, new long[]{u16(dir, pos + 10), u32(dir, pos + 42), u32(dir, pos + 24)});
            // Each record is 46 fixed bytes followed by name, extra and comment fields, whose
            // lengths sit at offsets 28, 30 and 32.
            pos += 46 + nameLength + u16(dir, pos + 30) + u16(dir, pos + 32);
        }
    }

    private static int u16(byte[] b, int off) {
        // Little-endian: the bytes 0x34, 0x12 give 0x1234.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static long u32(byte[] b, int off) {
        // The high half is widened to long before the shift, so values at or above 2^31 stay
        // positive.
        return (u16(b, off) | (long) u16(b, off + 2) << 16);
    }
}

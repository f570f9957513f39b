/*
 * Reads an HLS playlist line by line and sorts each non-comment line into either a media segment
 * or a variant reference. Tag lines only set flags for the next URI line, and the flags are
 * cleared after that URI, so one tag covers exactly one URI. The caller's stream is wrapped in
 * try-with-resources, so it is closed even when parse throws, and each parser can be parsed once.
 */
package com.baidu.vrbrowser.utils.hlsserver.m3u8;

import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.MasterPlaylist;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.MediaPlaylist;
import com.baidu.vrbrowser.utils.hlsserver.m3u8.data.Segment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * HLS 播放列表解析。媒体列表（#EXTINF 分片）得到 MediaPlaylist；
 * 主列表（#EXT-X-STREAM-INF 码率列表）没有 MediaPlaylist。解析后关闭输入流。
 */
public class M3u8Parser {
    private static final String HEADER = "#EXTM3U";
    private static final String SEGMENT_TAG = "#EXTINF:";
    private static final String VARIANT_TAG = "#EXT-X-STREAM-INF";

    private final InputStream inputStream;
    private final Encoding encoding;
    private final ParsingMode mode;

    public M3u8Parser(InputStream inputStream, Format format, Encoding encoding, ParsingMode mode) {
        this.inputStream = inputStream;
        this.encoding = encoding;
        this.mode = mode;
    }

    /**
     * 没有 #EXTM3U 首行，或严格模式下出现没有 #EXTINF 的地址时抛出 IOException
     */
    public MasterPlaylist parse() throws IOException {
        List<Segment> segments = new ArrayList<>();
        boolean variants = false;
        boolean segmentTag = false;
        boolean variantTag = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, encoding.charsetName))) {
            String line = reader.readLine();
            // A leading byte order mark is stripped before the comparison, so a UTF-8 file saved
            // with a BOM still passes; an empty stream gives null here and throws.
            if (line == null || !line.trim().replace("\uFEFF", "").equals(HEADER)) {
                throw new IOException("not an m3u8 playlist");
            }
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.startsWith("#")) {
                    // Flags are accumulated with |= so other tags between #EXTINF and its URI,
                    // such as a key tag, don't clear it.
                    segmentTag |= line.startsWith(SEGMENT_TAG);
                    variantTag |= line.startsWith(VARIANT_TAG);
                    continue;
                }
                // A variant tag wins over #EXTINF when both come before one URI; variant URIs are
                // only noted, not stored.
                if (variantTag) {
                    variants = true;
                } else if (segmentTag || mode == ParsingMode.LENIENT) {
                    segments.add(new Segment(line));
                } else {
                    throw new IOException("uri without #EXTINF: " + line);
                }
                segmentTag = false;
                variantTag = false;
            }
        }
        // MediaPlaylist is null only for a pure variant list; input with only the header still
        // gets an empty MediaPlaylist, so hasMediaPlaylist is true and hasSegments is false.
        return new MasterPlaylist(variants && segments.isEmpty() ? null : new MediaPlaylist(segments));
    }
}

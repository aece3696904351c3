/*
 * Writes an MP4 whose single video track holds the given JPEG frames back to back, each lasting
 * 1000 ticks of a 1000 timescale. The ftyp box comes first and mdat second, so the one chunk
 * offset is ftyp.length + 8, which is where the frame data begins. The moov box, written last,
 * holds each frame's size.
 */
package com.fenmevo.paperlesssign.stub.devices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Part of the camera stand-in: writes the recorder's output, a small real MP4 (ISO base media file)
 * with one Motion-JPEG video track, one JPEG frame per second.
 */
final class MjpegMp4 {
    private static final int TIMESCALE = 1000;
    private static final byte[] MATRIX = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);

    private MjpegMp4() {
    }

    static void write(File file, byte[][] frames, int width, int height) throws IOException {
        int n = frames.length;
        int duration = n * TIMESCALE;
        ByteArrayOutputStream media = new ByteArrayOutputStream();
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            media.write(frame);
            sizes.write(ints(frame.length));
        }
        byte[] ftyp = box("ftyp", ascii("isom"), ints(512), ascii("isommp41"));
        byte[] sampleEntry = box("jpeg", new byte[6], shorts(1), new byte[16], shorts(width, height),
                ints(0x480000, 0x480000, 0), shorts(1), new byte[32], shorts(24, -1));
        byte[] stbl = box("stbl",
                full("stsd", 0, ints(1), sampleEntry),
                full("stts", 0, ints(1, n, TIMESCALE)),
                full("stsc", 0, ints(1, 1, n, 1)),
                full("stsz", 0, ints(0, n), sizes.toByteArray()),
                full("stco", 0, ints(1, ftyp.length + 8)));
        byte[] minf = box("minf", full("vmhd", 1, new byte[8]),
                box("dinf", full("dref", 0, ints(1), full("url ", 1))), stbl);
        byte[] mdia = box("mdia", full("mdhd", 0, ints(0, 0, TIMESCALE, duration), shorts(0x55c4, 0)),
                full("hdlr", 0, ints(0), ascii("vide"), new byte[12], ascii("video\0")), minf);
        byte[] tkhd = full("tkhd", 3, ints(0, 0, 1, 0, duration, 0, 0), shorts(0, 0, 0, 0), MATRIX,
                ints(width << 16, height << 16));
        byte[] mvhd = full("mvhd", 0, ints(0, 0, TIMESCALE, duration, 0x10000), shorts(0x100), new byte[10],
                MATRIX, new byte[24], ints(2));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(ftyp);
            out.write(box("mdat", media.toByteArray()));
            out.write(box("moov", mvhd, box("trak", tkhd, mdia)));
        }
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part);
        }
        ByteArrayOutputStream box = new ByteArrayOutputStream();
        box.write(ints(body.size() + 8));
        box.write(ascii(type));
        body.writeTo(box);
        return box.toByteArray();
    }

    // A full box: version 0 and 24-bit flags before the body.
    private static byte[] full(String type, int flags, byte[]... parts) throws IOException {
        byte[][] all = new byte[parts.length + 1][];
        all[0] = ints(flags);
        System.arraycopy(parts, 0, all, 1, parts.length);
        return box(type, all);
    }

    private static byte[] ints(int... values) {
        byte[] b = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            for (int k = 0; k < 4; k++) {
                b[i * 4 + k] = (byte) (values[i] >>> (24 - 8 * k));
            }
        }
        return b;
    }

    private static byte[] shorts(int... values) {
        byte[] b = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            b[i * 2] = (byte) (values[i] >>> 8);
            b[i * 2 + 1] = (byte) values[i];
        }
        return b;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}

/*
 * Encodes input in 57-byte chunks with the JDK Base64 encoder. Each chunk's text, plus an optional
 * line end, is copied into the shared buffer at position.
 */
package com.eldezo.bf3statsfetch.util;

/**
 * Encodes into the caller's buffer with the flags of android.util.Base64: NO_PADDING 1,
 * NO_WRAP 2, CRLF 4, URL_SAFE 8. Lines break after 76 characters (57 input bytes).
 */
class Base64Encoder extends Base64Coder {
    final boolean do_padding;
    final boolean do_newline;
    final boolean do_cr;
    private final boolean url_safe;

    Base64Encoder(int flags, byte[] output) {
        // The first two flags are inverted: padding and line breaks are on unless their flag is
        // set, so flags 0 gives padded, wrapped output ending each line in a bare newline.
        do_padding = (flags & 1) == 0;
        do_newline = (flags & 2) == 0;
        do_cr = (flags & 4) != 0;
        url_safe = (flags & 8) != 0;
        buffer = output;
    }

    boolean process(byte[] input, int offset, int len, boolean finish) {
        java.util.Base64.Encoder encoder = url_safe ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
        if (!do_padding) {
            encoder = encoder.withoutPadding();
        }
        // 57 is a multiple of 3, so every full chunk encodes to exactly 76 characters with no
        // padding, and only the final short chunk can end in '='. For 60 bytes: 76 characters,
        // newline, then 4 characters and a second newline.
        for (int start = offset; start < offset + len; start += 57) {
            byte[] line = new byte[Math.min(57, offset + len - start)];
            System.arraycopy(input, start, line, 0, line.length);
            byte[] encoded = encoder.encode(line);
            // The caller sizes the buffer; from position on it needs room for all encoded text
            // plus one or two bytes per chunk.
            System.arraycopy(encoded, 0, buffer, position, encoded.length);
            position += encoded.length;
            if (do_newline) {
                if (do_cr) {
                    buffer[position++] = '\r';
                }
                buffer[position++] = '\n';
            }
        }
        return true;
    }
}

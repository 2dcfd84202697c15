package com.eldezo.bf3statsfetch.util;

import java.io.UnsupportedEncodingException;

/**
 * Utility class for Base64 encoding.
 */
public class Base64 {
    private Base64() {
    }

    /**
     * Base64-encode the given data and return the result as a US-ASCII string.
     *
     * @param input the input data to encode
     * @param flags controls certain features of the encoded output.
     */
    public static String encodeToString(byte[] input, int flags) {
        try {
            return new String(encode(input, flags), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is guaranteed to be available.
            throw new AssertionError(e);
        }
    }

    /**
     * Base64-encode the given data and return a newly allocated byte[] with the result.
     *
     * @param input the input data to encode
     * @param flags controls certain features of the encoded output.
     */
    public static byte[] encode(byte[] input, int flags) {
        return encodeRange(input, 0, input.length, flags);
    }

    /**
     * Base64-encode the given data and return a newly allocated byte[] with the result.
     *
     * @param input  the input data to encode
     * @param offset the position within the input array at which to start
     * @param length the number of bytes of the input array to fetch
     * @param flags  controls certain features of the encoded output.
     */
    public static byte[] encodeRange(byte[] input, int offset, int length, int flags) {
        // The encoder reads do_padding, do_newline and do_cr from flags. The size computed below
        // must match exactly what process writes for those settings.
        Base64Encoder encoder = new Base64Encoder(flags, null);

        // Compute the exact length of the array we will produce.
        int output_len = length / 3 * 4;

        // Account for the tail of the data and the padding bytes, if any.
        if (encoder.do_padding) {
            // With padding, a tail of one or two bytes becomes a full four-character group. For
            // example, 10 bytes give 3 * 4 + 4 = 16.
            if (length % 3 > 0) {
                output_len += 4;
            }
        } else {
            // Without padding, a tail of one byte gives 2 characters and two bytes give 3. For
            // example, 10 bytes give 12 + 2 = 14.
            switch (length % 3) {
                case 0:
                    break;
                case 1:
                    output_len += 2;
                    break;
                case 2:
                    output_len += 3;
                    break;
            }
        }

        // Account for the newlines, if any (one per 57 input bytes).
        if (encoder.do_newline && length > 0) {
            // There is one line break for each started 57-byte line, including the last one: 57
            // bytes give 1 and 58 give 2. Each break is two bytes when do_cr is set.
            output_len += (((length - 1) / 57) + 1) *
                    (encoder.do_cr ? 2 : 1);
        }

        // The buffer is sized exactly. The check below runs only when assertions are enabled.
        encoder.buffer = new byte[output_len];
        encoder.process(input, offset, length, true);

        assert encoder.position == output_len;

        return encoder.buffer;
    }
}

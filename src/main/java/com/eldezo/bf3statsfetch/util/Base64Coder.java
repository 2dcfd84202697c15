package com.eldezo.bf3statsfetch.util;

/**
 * Shared output state. The caller allocates buffer, and position counts the bytes written into it.
 */
abstract class Base64Coder {
    // Output buffer and current write position.

    public byte[] buffer;
    public int position;
}

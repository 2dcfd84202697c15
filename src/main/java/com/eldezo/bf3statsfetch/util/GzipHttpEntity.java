package com.eldezo.bf3statsfetch.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * An http entity that decompresses GZIP input.
 */
class GzipHttpEntity extends HttpEntityWrapper {
    /**
     * Use this only for bodies that really are gzip-compressed. No header is checked.
     */
    public GzipHttpEntity(HttpEntity wrapped) {
        super(wrapped);
    }

    @Override
    public InputStream getContent() throws IOException {
        // GZIPInputStream reads the gzip header on construction, so a body that is not gzip fails
        // here with an IOException.
        return new GZIPInputStream(wrappedEntity.getContent());
    }

    @Override
    public long getContentLength() {
        return -1; // length of ungzipped content is not known
    }
}

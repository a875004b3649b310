package com.quaberio.yujian.reader.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GzipDecompressingEntity extends DecompressingEntity {
    public GzipDecompressingEntity(HttpEntity wrapped) {
        super(wrapped);
    }

    @Override
    InputStream decode(InputStream in) throws IOException {
        // GZIPInputStream reads the gzip header here, so a body that is not gzip fails with an
        // IOException.
        return new GZIPInputStream(in);
    }

    @Override
    public Header getContentEncoding() {
        /* This HttpEntityWrapper has dealt with the Content-Encoding. */
        return null;
    }

    /**
     * Returning -1 keeps callers from using the wrapped entity's compressed length.
     */
    @Override
    public long getContentLength() {
        /* number of bytes of the decompressed content is unknown */
        return -1;
    }
}

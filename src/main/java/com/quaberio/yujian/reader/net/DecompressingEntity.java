/*
 * Wraps an HTTP entity so its body is read through a stream returned by the subclass's decode. For
 * a streaming entity, the raw stream can be read only once, so getContent decodes it once and
 * caches the result. A repeatable entity gets a freshly decoded stream on every call. writeTo
 * copies that stream to the output in 2048-byte chunks and closes it afterward.
 */
package com.quaberio.yujian.reader.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

abstract class DecompressingEntity extends HttpEntityWrapper {
    public DecompressingEntity(HttpEntity wrapped) {
        super(wrapped);
    }

    private InputStream decodedStream;

    @Override
    public InputStream getContent() throws IOException {
        if (wrappedEntity.isStreaming()) {
            if (decodedStream == null) {
                decodedStream = decode(wrappedEntity.getContent());
            }
            return decodedStream;
        } else {
            return decode(wrappedEntity.getContent());
        }
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        if (outstream == null)
            throw new IllegalArgumentException("Output stream may not be null");

        InputStream in = getContent();

        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int l;

            while ((l = in.read(buffer)) != -1) {
                outstream.write(buffer, 0, l);
            }
        } finally {
            if (in != null) {
                try {
                    // A failure to close is printed, not thrown, so a copy that finished does not
                    // end in an exception.
                    in.close();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    }

    abstract InputStream decode(InputStream wrapped) throws IOException;

    private static final int BUFFER_SIZE = 2048;
}

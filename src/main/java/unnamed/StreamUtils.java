/*
 * Stream helpers for HTTP bodies. readAll drains a stream into a byte array and closes it.
 * maybeGunzip peeks at the first two bytes to decide whether to wrap the stream in a
 * GZIPInputStream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

final class StreamUtils {
    static byte[] readAll(InputStream inputStream) throws IOException {
        // available() only sizes the first buffer and is never taken below 32 bytes; the output
        // array still grows as needed.
        ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(32, inputStream.available()));
        try {
            checkNotNull(inputStream);
            checkNotNull(output);
            byte[] buffer = new byte[8192];
            int count;
            // Reads up to 8192 bytes at a time until read returns -1. The result is never null,
            // and it is empty only for an empty stream.
            while ((count = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        } finally {
            // The input is closed even when reading throws, so callers get back a closed stream
            // either way.
            inputStream.close();
            output.close();
        }
    }

    private static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    static InputStream maybeGunzip(InputStream is) {
        // A pushback capacity of 2 lets the peeked bytes be put back, so the returned stream still
        // starts at its first byte.
        PushbackInputStream stream = new PushbackInputStream(is, 2);
        byte[] header = new byte[2];

        try {
            // read may return fewer than two bytes; any header byte left unread stays 0 and fails
            // the magic test, so a stream shorter than two bytes passes through unwrapped.
            int count = stream.read(header);
            if (count > 0) {
                stream.unread(header, 0, count);
            }
            // 0x1f 0x8b is the gzip magic number
            return (header[0] == 31) && (header[1] == -117) ? new GZIPInputStream(stream) : stream;
        } catch (IOException e) {
            // Also reached when the GZIPInputStream constructor fails while reading the header;
            // the original stream is then returned without the pushback wrapper.
            return is;
        }
    }
}

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** Writes STZ data files from plain text and images, encrypted as StzInputStream reads them. */
final class StzWriter {
    static final String KEY = "This software is licensed property of Acme Vendor Ltd.  YOU MAY NOT MODIFY, REVERSE ENGINEER, OR DISASSEMBLE THIS PROGRAM, OR DECODE OR CREATE FILES IN ITS FILE FORMATS";

    static byte[] write(String text, Map<String, byte[]> images) throws IOException {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(plain)) {
            for (Map.Entry<String, byte[]> image : images.entrySet()) {
                byte[] name = (image.getKey() + "\0").getBytes(StandardCharsets.UTF_16LE);
                writeInt(gzip, 3);
                writeInt(gzip, name.length);
                gzip.write(name);
                writeInt(gzip, image.getValue().length);
                gzip.write(image.getValue());
            }
            writeInt(gzip, 0);
            gzip.write(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        byte[] header = {0x18, (byte) 0x9C, 1, 0, 'S', 'T', 'Z', '0', '2', 0, 0x34, 0x12};
        byte[] body = plain.toByteArray();
        // the cipher is an xor stream, so the reader's own decrypt encrypts
        new StzInputStream(new ByteArrayInputStream(header), KEY, "STZ02").decrypt(body, 0, body.length);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(header);
        file.write(body);
        return file.toByteArray();
    }

    private static void writeInt(GZIPOutputStream out, int value) throws IOException {
        for (int i = 0; i < 4; i++) out.write(value >>> (8 * i));
    }
}

/*
 * Wraps a byte stream whose header must carry a fixed magic word, encryption version 1 and the
 * expected tag, and decrypts everything read after it. The constructor consumes and checks the
 * header, which ends with a 16-bit seed for the keystream, so the first read already returns
 * payload. Every read path funnels through read(byte[], int, int), which XORs each byte with the
 * next key character and with bits of a linear congruential state.
 */
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 * StzInputStream checks the STZ header and decrypts the data read through it.
 */

public class StzInputStream extends FilterInputStream {
  private String key;
  private String tag;
  private int keyIndex;
  private int keyState;
  private boolean atEnd = false;

  public StzInputStream(InputStream inputStream, String key, String tag) throws IOException {
    super(inputStream);
    this.key = key;
    this.tag = tag;
    readHeader();
  }

  public final int read(byte[] buffer) throws IOException {
    return read(buffer, 0, buffer.length);
  }

  /**
   * Skipped bytes are read and decrypted rather than passed over, so the key position and
   * generator state stay in step with the stream.
   */
  public final long skip(long offset) throws IOException {
    return read(new byte[(int) offset], 0, (int) offset);
  }

  public final int read() throws IOException {
    int[] values = new int[1];
    byte[] buffer = new byte[1];
    
    values[0] = read(buffer, 0, 1);
	if (values[0] == -1) {
		return -1;
	} else {
		values[0] = buffer[0];
		return values[0] & 0xff;
	}
  }

  public final int read(byte[] buf, int offset, int count) throws IOException {
    int c;
    
    // At end of stream c is -1, so the decrypt loop does not run and -1 is returned.
    c = in.read(buf, offset, count);
    decrypt(buf, offset, c);
    return c;
  }

  public final void readHeader() throws IOException {
    if (readWord() != 39960) {
		throw new IOException("Error: This is not a STZ file");
	}

    if (readWord() != 1) {
		throw new IOException("Error: Wrong Encrypt version");
	}

    byte[] buffer = new byte[tag.length()];
    for (int i = 0; i < buffer.length; i++)
      buffer[i] = (byte) readByte();

    if (!new String(buffer).equals(tag)) {
		throw new IOException("Error: Wrong tag");
	}

    // One byte between the tag and the seed is read and discarded.
    readByte();
    keyState = readWord();
  }

  private final int readWord() throws IOException {
    int low = readByte();
    int high = readByte();
    // Little-endian: low byte 0x34 followed by high byte 0x12 gives 0x1234.
    return high << 8 | low;
  }

  private final int readByte() throws IOException {
    int value = in.read();
    if (value == -1) {
		throw new EOFException();
	} else {
		return value;
	}
  }

  /**
   * Decrypts i bytes of buffer starting at index offset, continuing the key position and
   * generator state from the previous call, so chunks must be passed in stream order.
   */
  public final void decrypt(byte[] buffer, int offset, int i) {
    // An empty key leaves the data unchanged and does not advance the generator.
    if ("".equals(key)) {
		return;
	}

	int pos = offset;
	while(i > 0) {
		buffer[pos] ^= key.charAt(keyIndex++);
		if (keyIndex >= key.length()) {
			 keyIndex = 0;
		}

		// The multiply wraps in 32-bit int arithmetic, and only bits 16 to 30 of the new state
		// feed the byte below.
		keyState = keyState * 214013 + 2531011;
		buffer[pos] ^= keyState >> 16 & 32767;
		buffer[pos] &= 255;

		i--;
		pos++;
	}
  }
}

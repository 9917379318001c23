/*
 * Static front over one shared RawResources instance. Its own work is PNG palette patching:
 * findChunk walks the chunks of an embedded PNG to the PLTE data and records the position in
 * dataOffset. swapData then exchanges that many bytes with a caller array. Because dataOffset is
 * static, findChunk must run right before the swap loop reads it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ResourceManager {
    private static int dataOffset;
    private static final RawResources cache = new RawResources();

    private ResourceManager() {
    }

    public static GameImage loadImage(int resourceId, byte[] reloc) {
        return cache.loadImage(resourceId, reloc);
    }

    // Exchanges the bytes of reloc with the palette chunk data of the PNG at offset.
    public static void swapData(byte[] data, int offset, byte[] reloc) {
        if (reloc != null) {
            DataInputStream is = wrapStream(data, offset, data.length - offset);

            try {
                // A stream with no PLTE chunk before IEND leaves the data untouched. If neither
                // chunk appears, an end-of-stream exception is thrown and swallowed below.
                if (findChunk(is) == -1) {
                    return;
                }

                int i = 0;

                // Starts at the PLTE payload, which is dataOffset bytes past the start of the PNG.
                for(int rp = dataOffset + offset; i < reloc.length; ++rp) {
                    byte b = data[rp];
                    data[rp] = reloc[i];
                    reloc[i++] = b;
                }
            } catch (Exception e) {
            }
        }

    }

    public static DataInputStream openStream(int resourceId) {
        DataInputStream is = cache.openStream(resourceId);
        if (is.markSupported()) {
            // Marks the entry start, so reset returns to the beginning of this resource.
            is.mark(0);
        }

        return is;
    }

    public static byte getByte(int resourceId) {
        return cache.getFlag(resourceId);
    }

    static String getName(int resourceId) {
        return cache.getName(resourceId);
    }

    public static void clearCache() {
        cache.clear();
    }

    public static void gcHint() {
    }

    public static GameImage createImage(byte[] data, int offset, int dataLen) {
        gcHint();
        GameImage image = GameImage.createImage(data, offset, dataLen);
        gcHint();
        return image;
    }

    public static DataInputStream wrapStream(byte[] data, int offset, int dataLen) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, dataLen));
    }

    // Returns the length of the PLTE chunk and leaves dataOffset at its data, or -1 if IEND comes first.
    private static int findChunk(DataInputStream is) throws IOException {
        // Skips the 8-byte PNG signature.
        is.skipBytes(8);
        dataOffset = 8;

        while (true) {
            int len = is.readInt();
            int chunkId = is.readInt();
            dataOffset += 8;
            if (PngDecoder.PLTE == chunkId) {
                return len;
            }

            if (PngDecoder.IEND == chunkId) {
                break;
            }

            // Skips the chunk payload plus its 4-byte CRC. For example, a 13-byte IHDR moves
            // dataOffset from 16 to 33, and the following PLTE payload then starts at 41.
            is.skipBytes(len + 4);
            dataOffset += len + 4;
        }

        return -1;
    }

    public static byte[] getBytes(int resourceId) {
        return cache.getBytes(resourceId);
    }

    public static GameImage getImage(int resourceId) {
        return loadImage(resourceId, null);
    }
}

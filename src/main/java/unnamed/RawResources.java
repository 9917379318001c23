/*
 * Serves resources from "/res/raw" on the classpath, keyed by an int id. The high bits (id >> 10)
 * pick a pack and the low ten bits pick an entry, 0 to 1023. ensurePack loads a pack header (entry
 * sizes, one flag byte per entry, then one blob) whenever the pack number changes. After a pack
 * has been opened, data comes from the shared blob at an offset computed by summing earlier sizes.
 * Otherwise each entry is read from its own file. The current pack number is static, so all
 * instances share it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public class RawResources {
    protected static int currentPack = -1;
    /**
     * Shared by buildPathWithSuffix and openResource. Each result is copied out with toString
     * before the buffer is reused.
     */
    private static StringBuffer pathBuffer = new StringBuffer(8);
    protected boolean hasData;
    protected boolean packed;
    protected int[] sizes;
    protected byte[] packData;
    protected byte[] flags;

    public GameImage loadImage(int resourceId, byte[] dataReloc) {
        this.ensurePack(resourceId);
        resourceId &= 1023;
        byte[] data = this.getData(resourceId);
        int dataOffset = this.getOffset(resourceId);
        // The first swap puts reloc into the image bytes and the second swap restores them, so
        // both data and reloc end up as they were before the call.
        ResourceManager.swapData(data, dataOffset, dataReloc);
        GameImage image = ResourceManager.createImage(data, dataOffset, this.sizes[resourceId]);
        ResourceManager.swapData(data, dataOffset, dataReloc);
        return image;
    }

    protected String buildPathWithSuffix(int packId, int entryId, String defaultExt) {
        pathBuffer.setLength(0);
        pathBuffer.append("/res/raw");
        pathBuffer.append('/');
        pathBuffer.append("rp");
        pathBuffer.append(packId);
        // Pack 3 gives "/res/raw/rp3.rp". Pack 3, entry 7 gives "/res/raw/rp3part7.rp".
        if (entryId != -1) {
            pathBuffer.append("part");
            pathBuffer.append(entryId);
        }

        pathBuffer.append('.');
        if (defaultExt == null) {
            defaultExt = "rp";
        }

        pathBuffer.append(defaultExt);
        return pathBuffer.toString();
    }

    public DataInputStream openStream(int resourceId) {
        this.ensurePack(resourceId);
        resourceId &= 1023;
        return ResourceManager.wrapStream(this.getData(resourceId), this.getOffset(resourceId), this.sizes[resourceId]);
    }

    public byte getFlag(int resourceId) {
        this.ensurePack(resourceId);
        return this.flags[resourceId & 1023];
    }

    public String getName(int resourceId) {
        return this.packed ? null : this.buildPath(resourceId >> 10, resourceId & 1023);
    }

    public int getOffset(int resourceId) {
        this.ensurePack(resourceId);
        resourceId &= 1023;
        int offset = 0;
        if (!this.packed) {
            return offset;
        } else {
            // Sums the sizes of all earlier entries. Sizes {10, 20, 5} give entry 2 an offset of
            // 30.
            for(int i = resourceId; --i >= 0; offset += this.sizes[i]) {
            }

            return offset;
        }
    }

    public byte[] getData(int resourceId) {
        this.ensurePack(resourceId);
        // When not packed, a fresh array holding only that entry is returned, which is why
        // getOffset returns 0 in that case.
        return this.packed ? this.packData : this.getBytes(resourceId);
    }

    public void ensurePack(int resourceId) {
        int newPack = resourceId >> 10;
        // Pack 0 never triggers a reload. A negative pack clears the cache but loads nothing.
        if (newPack != 0 && newPack != currentPack) {
            this.clear();
            if (newPack > 0) {
                try {
                    ResourceManager.gcHint();
                    DataInputStream is = this.openPack(newPack);
                    if (is != null) {
                        this.readHeader(is);
                        is.close();
                    }

                    ResourceManager.gcHint();
                    ResourceManager.gcHint();
                } catch (Exception e) {
                }

                // Set even when opening or reading failed, because exceptions above are swallowed.
                // The same pack is then not reloaded until clear resets this.
                currentPack = newPack;
            }
        }

    }

    public DataInputStream openPack(int packId) {
        // Once set, these flags make every later lookup use packData and summed offsets.
        this.packed = true;
        this.hasData = true;
        return this.openResource(this.buildPath(packId, -1));
    }

    protected void readEntry(int resourceId, byte[] data) {
        DataInputStream is = this.openResource(this.buildPath(currentPack, resourceId));

        try {
            is.readFully(data, 0, data.length);
        } catch (Exception e) {
            // Any read failure, including a missing file, surfaces as an unchecked exception.
            throw new RuntimeException(e.toString());
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }

        }

    }

    void onClear() {
    }

    public void clear() {
        this.sizes = null;
        this.flags = null;
        this.packData = null;
        // Resets the static pack number, so the next ensurePack call for any nonzero pack reloads.
        currentPack = -1;
        this.onClear();
        ResourceManager.gcHint();
        System.gc();
        System.runFinalization();
    }

    public boolean readHeader(DataInputStream is) {
        this.clear();
        // Marks that a header is being parsed. ensurePack then overwrites this with the real pack
        // number.
        currentPack = 0;

        try {
            // each entry size takes 2 or 4 bytes, chosen by the lowest bit of the first byte
            int size = 1 & is.read();
            // Bit 0 gives 2-byte sizes and bit 1 gives 4-byte sizes. For example, a first byte of
            // 0x01 gives (1 + 1) << 1 = 4.
            size++;
            size <<= 1;
            // The entry count is an unsigned 16-bit value.
            int entryCount = is.readChar();
            int sizeBytesTotal = size * entryCount;
            byte[] sizeBytes = new byte[sizeBytesTotal];
            is.readFully(sizeBytes);
            this.sizes = new int[entryCount];
            int total = 0;
            int count = 0;

            int i;
            for(i = 0; i < entryCount; ++i) {
                for(int bit = size - 1; bit >= 0; --bit) {
                    // Sizes are stored big-endian. With 2-byte sizes, 0x01, 0x02 gives 258.
                    this.sizes[i] |= (255 & sizeBytes[count++]) << (bit << 3);
                }

                total += this.sizes[i];
            }

            this.flags = new byte[entryCount];
            is.readFully(this.flags);
            if (this.hasData) {
                // The blob is prefixed by its length as a big-endian int.
                this.packData = new byte[is.readInt()];
                is.readFully(this.packData);
            }
            return true;
        } catch (Exception e) {
            // A truncated or bad header leaves everything cleared and makes the method return
            // false.
            this.clear();
        }

        return false;
    }

    public byte[] getBytes(int resourceId) {
        this.ensurePack(resourceId);
        resourceId &= 1023;
        ResourceManager.gcHint();
        byte[] data = new byte[this.sizes[resourceId]];
        if (this.packed) {
            System.arraycopy(this.packData, this.getOffset(resourceId), data, 0, data.length);
        } else {
            this.readEntry(resourceId, data);
        }

        return data;
    }

    public DataInputStream openResource(String path) {
        // The path is lowercased first. "foo" and "/foo" both become "/res/raw/foo". Null is
        // returned when no such resource exists.
        path = path.toLowerCase();
        if (!path.startsWith("/res/raw")) {
            StringBuffer buffer = pathBuffer;
            buffer.setLength(0);
            buffer.append("/res/raw");
            if (!path.startsWith("/")) {
                buffer.append('/');
            }

            buffer.append(path);
            path = buffer.toString();
        }

        InputStream inputStream = this.getClass().getResourceAsStream(path);
        return inputStream != null ? new DataInputStream(inputStream) : null;
    }

    protected String buildPath(int resource, int entryId) {
        return this.buildPathWithSuffix(resource, entryId, null);
    }
}

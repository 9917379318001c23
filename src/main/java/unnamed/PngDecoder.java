package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Decodes a PNG held in a byte array by driving the shared reader state in BaseCanvas (readBuffer and
 * readPos). Only the colour types mapped in readHeader are handled.
 */
public class PngDecoder
{
	final static int PLTE = 0x504c5445;
	final static int IHDR = 0x49484452;
	final static int tRNS = 0x74524e53;
	final static int IEND = 0x49454e44;
	final static int IDAT = 0x49444154;
	final static long SIG = -8552249625308161526L;
	
	public byte[] data;
	public int width;
	public int height;
	public byte[] palette;
	private byte bitDepth;
	private byte colorType;
	private byte compression;
	private byte filterMethod;
	private byte interlace;
	private int[] paletteColors;
	private byte bytesPerPixel;
	private int pixelsPerByte;
	private boolean hasAlpha;
	
	/// Creates new PngDecoder
	public PngDecoder(byte[] data, int offset, int limit)
	{
		// Save external buffer state
		byte[] savedBuf = getBytes();
		int savedPos = getOffset();
		
		// The reader buffer and position are static and shared, so they are swapped to the PNG
		// bytes here and always restored in finally, even when decoding throws.
		try
		{
			setBuffer(data);
			setOffset(offset);
			
			// Skip PNG signature
			PngDecoder.readLong();
			
			// Mark start of chunks
			int chunkStart = PngDecoder.getOffset();
			int deflatePos = 0;
			int totalZlibSize = 0;
			int idatCount = 0;
			byte[] deflateData = null;
			
			// Two-pass parsing: first collects metadata, second decompresses
			for(int pass = 1; pass <= 2; pass++)
			{
				// limit is a length counted from offset, not an end index.
				int end = offset + limit;
				PngDecoder.setOffset(chunkStart);
				boolean done = false;
				
				while(!done && PngDecoder.getOffset() < end)
				{
					// Each chunk is a 4-byte length, a 4-byte type, the body, then a 4-byte CRC.
					// The CRC is read but never checked.
					int chunkSize = PngDecoder.readInt();
					int chunkType = PngDecoder.readInt();
					
					if(pass == 1)
					{
						// IHDR must come before PLTE, tRNS and IDAT. readHeader allocates data and
						// paletteColors, which the later chunks and inflate use.
						if(chunkType == IHDR)
							readHeader(chunkSize);
						else if(chunkType == PLTE)
						{
							palette = new byte[chunkSize];
							// The palette is copied without moving the position. The advance at
							// the bottom of the loop skips the body.
							System.arraycopy(data, PngDecoder.getOffset(), palette, 0, chunkSize);
						}
						else if(chunkType == IDAT)
						{
							++idatCount;
							totalZlibSize += chunkSize;
						}
						// Only an indexed image's tRNS holds palette alphas; a grey or RGB colour
						// key is not applied.
						else if(chunkType == tRNS && colorType == 3)
							applyTransparency(chunkSize);
						else if(chunkType == IEND)
							done = true;
					}
					else if(pass == 2)
					{
						if(chunkType == IDAT)
						{
							// A single IDAT is inflated straight from the source buffer. With
							// several, the zlib stream spans chunks, so the bodies are joined into
							// one array first.
							if(idatCount == 1)
								inflate(chunkSize);
							else
							{
								if(deflateData == null)
									deflateData = new byte[totalZlibSize];
								System.arraycopy(PngDecoder.getBytes(), PngDecoder.getOffset(), deflateData, deflatePos, chunkSize);
								deflatePos += chunkSize;
							}
						}
						else if(chunkType == IEND)
							done = true;
					}
					
					// Skip chunk body and CRC
					PngDecoder.advance(chunkSize);
					PngDecoder.readInt();
				}
			}
			
			// deflateData is set only when there were two or more IDAT chunks.
			if(deflateData != null)
			{
				setBuffer(deflateData);
				PngDecoder.setOffset(0);
				inflate(totalZlibSize);
			}
		}
		catch(Exception exception)
		{
			// Only the exception text is carried into the RuntimeException.
			String str = exception.toString();
			throw new RuntimeException(str);
		}
		finally
		{
			setBuffer(savedBuf);
			setOffset(savedPos);
		}
	}
	
	/**
	 * Reads the 13-byte IHDR body and leaves the position where it found it, so the caller's chunk
	 * skip still lines up.
	 */
	private void readHeader(int chunkSize)
	{
		// Read IHDR fields in order
		this.width = PngDecoder.readInt();
		this.height = PngDecoder.readInt();
		this.bitDepth = PngDecoder.readByte();
		this.colorType = PngDecoder.readByte();
		this.compression = PngDecoder.readByte();
		this.filterMethod = PngDecoder.readByte();
		this.interlace = PngDecoder.readByte();
		
		// Map color type to bytes per pixel
		this.bytesPerPixel = (byte)(
			(colorType == 4) ? 2 : 
			(colorType == 2) ? 3 :
			(colorType == 6) ? 4 :
			1);
		
		// One byte per pixel: allocate an opaque palette for the bit depth
		if(this.bytesPerPixel == 1)
		{
			// For example, a bit depth of 4 gives 16 entries and 8 gives 256. The colour channels
			// are zero until toPixels merges the palette in.
			this.paletteColors = new int[1 << this.bitDepth];
			for(int i = 0; i < (this.paletteColors).length; ++i)
				this.paletteColors[i] |= 0xFF000000;
			// For example, 2-bit pixels give 8 / 2 = 4 pixels per byte.
			this.pixelsPerByte = 8 / this.bitDepth;
		}
		else
		{
			// Direct color types
			this.hasAlpha = (this.bytesPerPixel == 4) || (this.bytesPerPixel == 2);
			// Turns bitDepth into bits per pixel. For example, 8-bit RGB becomes 24, so the
			// toPixels test "bitDepth <= 8" sends direct colour to decodeRows.
			this.bitDepth *= this.bytesPerPixel;
		}
		
		// Rewind the 13 header bytes; the caller skips the whole chunk
		PngDecoder.advance(-13);
		
		// Allocate buffer for filtered scanlines, one filter byte (+1) per row
		int bytesPerRow;
		if(this.bytesPerPixel > 0)
			bytesPerRow = this.width * this.bytesPerPixel;
		else
			bytesPerRow = (this.width + this.pixelsPerByte - 1) / this.pixelsPerByte;
		// Each stored row starts with one filter-type byte.
		++bytesPerRow;
		this.data = new byte[bytesPerRow * this.height];
	}
	
	private static void advance(int v)
	{
		BaseCanvas.readPos += v;
	}
	
	private static void setBuffer(byte[] b)
	{
		BaseCanvas.readBuffer = b;
	}
	
	// Unfilter: Up - ADD previous row
	private static void unfilterUp(byte[] row, byte[] prev, int bytesPerRow)
	{
		for(int i = 0; i < bytesPerRow; ++i)
		{
			row[i] = (byte)((row[i] & 0xff) + (prev[i] & 0xff));
		}
	}
	
	// Unfilter: Average - ADD (left+above)/2
	private static void unfilterAverage(byte[] row, byte[] prev, int bytesPerRow, int bpp)
	{
		// The first bpp bytes have no left neighbour (taken as 0), so only above / 2 is added.
		for(int i = 0; i < bpp; ++i)
		{
			row[i] = (byte)((row[i] & 0xff) + ((prev[i] & 0xff) / 2));
		}
		for(int i = bpp; i < bytesPerRow; ++i)
		{
			row[i] = (byte)((row[i] & 0xff) + (((row[i - bpp] & 0xff) + (prev[i] & 0xff)) / 2));
		}
	}
	
	// Unpack scanline filters and write pixels to output
	private void decodeRows(int[] out, int inOfs, int outOfs)
	{
		// bytesPerRow leaves out the filter byte, so each stored row takes 1 + bytesPerRow bytes,
		// matching readHeader.
		int bytesPerRow = this.width * this.bytesPerPixel;
		// prev starts as zeros, so the first row's Up, Average and Paeth filters treat the row
		// above as zero.
		byte[] prev = new byte[bytesPerRow];
		byte[] cur = new byte[bytesPerRow];
		int y;
		
		for(y = 0; y < this.height; ++y)
		{
			byte filter = this.data[inOfs++];
			
			// Copy current row in
			System.arraycopy(this.data, inOfs, cur, 0, bytesPerRow);
			
			// Apply type-specific filtering
			switch(filter)
			{
				case 1:
					unfilterSub(cur, bytesPerRow, this.bytesPerPixel);
					break;
				case 2:
					unfilterUp(cur, prev, bytesPerRow);
					break;
				case 3:
					unfilterAverage(cur, prev, bytesPerRow, this.bytesPerPixel);
					break;
				case 4:
					unfilterPaeth(cur, prev, bytesPerRow, this.bytesPerPixel);
					break;
				case 0:
					break;
				default:
					throw new RuntimeException("invalid filter:" + filter);
			}
			
			// Write pixels to output
			if(this.bytesPerPixel == 2)
			{
				int j = 0;
				for(int x = 0; x < this.width; ++x)
				{
					// Grey plus alpha: the grey value is copied to R, G and B.
					int alpha = cur[j + 1] & 0xff;
					int gray = cur[j] & 0xff;
					out[outOfs++] = (alpha << 24) | (gray << 16) | (gray << 8) | gray;
					j += 2;
				}
			}
			else if(this.bytesPerPixel == 3)
			{
				int j = 0;
				for(int x = 0; x < this.width; ++x)
				{
					// No alpha bits are set here, so the top byte stays 0.
					out[outOfs++] = ((cur[j] & 0xff) << 16) | ((cur[j + 1] & 0xff) << 8) | (cur[j + 2] & 0xff);
					j += 3;
				}
			}
			else
			{
				int j = 0;
				for(int x = 0; x < this.width; ++x)
				{
					// The bytes are stored as RGBA and repacked as ARGB.
					out[outOfs++] = ((cur[j + 3] & 0xff) << 24) | ((cur[j] & 0xff) << 16) | ((cur[j + 1] & 0xff) << 8) | (cur[j + 2] & 0xff);
					j += 4;
				}
			}
			
			// Advance to next row
			inOfs += bytesPerRow;
			
			// Swap current and previous for next iteration
			byte[] temp = prev;
			// Swapping reuses both arrays. prev now holds the unfiltered row, which the next row's
			// filters need.
			prev = cur;
			cur = temp;
		}
	}

	public static boolean isPng(byte[] data, int inOfs, int inLen)
	{
		byte[] prevBuffer = getBytes();
		int prevPos = getOffset();
		
		setBuffer(data);
		PngDecoder.setOffset(inOfs);
		
		// Compare first 8 bytes against PNG signature
		boolean isPng = false;
		// Needs more than 8 bytes; exactly 8 returns false.
		if(inLen > 8)
		{
			long pngSignature = PngDecoder.readLong();
			if(pngSignature == SIG)
				isPng = true;
		}
		
		// Restore original buffer state
		setBuffer(prevBuffer);
		setOffset(prevPos);
		return isPng;
	}
	
	private int[] toPixels()
	{
		int[] pixels = new int[this.width * this.height];
		
		// A bitDepth of 8 or less here means one sample per pixel, since readHeader multiplied it
		// for direct colour.
		if(this.bitDepth <= 8)
		{
			// Indexed color: unpack palette then lookup each pixel
			int numColors = this.palette.length / 3;
			int paletteIndex = 0;
			int scanlineOffset;
			int pixelIndex;
			int y;
			
			for(scanlineOffset = 0; scanlineOffset < numColors; ++scanlineOffset)
			{
				// Each palette entry is three bytes, R, G, B. They are ORed into the entries that
				// were preset opaque, or that tRNS set.
				pixelIndex = (this.palette[paletteIndex] & 255) << 16 | (this.palette[paletteIndex + 1] & 255) << 8 | this.palette[paletteIndex + 2] & 255;
				paletteIndex += 3;
				this.paletteColors[scanlineOffset] |= pixelIndex;
			}
			
			// The palette and later data are dropped, so toPixels and toImage work only once per
			// decoder.
			this.palette = null;
			ResourceManager.gcHint();
			
			if(this.bitDepth == 8)
			{
				// 8-bit: one byte per pixel
				pixelIndex = 0;
				y = 0;
				
				for(scanlineOffset = 0; scanlineOffset < this.height; ++scanlineOffset)
				{
					// Skip the filter byte
					++y;
					int x;
					for(x = 0; x < this.width; ++x)
					{
						// y walks the raw bytes and skips one filter byte per row.
						pixels[pixelIndex++] = this.paletteColors[this.data[y++] & 255];
					}
				}
			}
			else
			{
				// Sub-byte bit depths (1/2/4)
				int pixelShift = 8 - this.bitDepth;
				// For example, with a bit depth of 2 the mask is 3 and the shifts are 6, 4, 2, 0,
				// so the leftmost pixel sits in the high bits.
				int mask = (1 << this.bitDepth) - 1;
				pixelIndex = 0;
				y = 0;
				
				for(scanlineOffset = 0; scanlineOffset < this.height; ++scanlineOffset)
				{
					// Skip the filter byte
					++y;
					int x;
					for(x = 0; x < this.width; ++y)
					{
						int packed = this.data[y];
						
						for(int d = pixelShift; d >= 0; d -= this.bitDepth)
						{
							pixels[pixelIndex++] = this.paletteColors[packed >> d & mask];
							++x;
							// Stops at the row width, so the padding bits in the last byte are
							// ignored.
							if(x >= this.width)
							{
								break;
							}
						}
					}
				}
			}
		}
		else
		{
			// Direct color
			this.decodeRows(pixels, 0, 0);
		}
		
		this.data = null;
		return pixels;
	}

	private static int paeth(int a, int b, int c)
	{
		// Ties prefer a, then b. For example, a=10, b=20, c=15 gives p=15, pa=5, pb=5, pc=0, so c
		// is returned.
		int p = a + b - c;
		int pa = Math.abs(p - a);
		int pb = Math.abs(p - b);
		int pc = Math.abs(p - c);
		if(pa <= pb && pa <= pc)
			return a;
		else
			return pb <= pc ? b : c;
	}

	// Unfilter: Sub - ADD left pixel
	private static void unfilterSub(byte[] row, int bytesPerRow, int bpp)
	{
		// The first bpp bytes stay as they are because their left neighbour counts as 0.
		for(int i = bpp; i < bytesPerRow; ++i)
		{
			row[i] = (byte)((row[i] & 0xff) + (row[i - bpp] & 0xff));
		}
	}

	// Unfilter: Paeth - ADD Paeth predictor(left, above, above-left)
	private static void unfilterPaeth(byte[] current, byte[] previous, int bytesPerRow, int bytesPerPixel)
	{
		int i;
		for(i = 0; i < bytesPerPixel; ++i)
		{
			// With left and upper-left taken as 0, the Paeth predictor returns the byte above, so
			// it is added directly.
			current[i] = (byte)((current[i] & 255) + (previous[i] & 255));
		}
		
		for(i = bytesPerPixel; i < bytesPerRow; ++i)
		{
			current[i] = (byte)((current[i] & 255) + paeth(current[i - bytesPerPixel] & 255, previous[i] & 255, previous[i - bytesPerPixel] & 255));
		}
	}
	
	private static byte getByte(int offset)
	{
		return BaseCanvas.readBuffer[offset + getOffset()];
	}

	private static byte[] getBytes()
	{
		return BaseCanvas.readBuffer;
	}

	private static int getOffset()
	{
		return BaseCanvas.readPos;
	}
	
	private static byte readByte()
	{
		return BaseCanvas.readByte();
	}
	
	private static int readInt()
	{
		return BaseCanvas.readInt();
	}
	
	private static long readLong()
	{
		return BaseCanvas.readLong();
	}
	
	private static void setOffset(int offset)
	{
		BaseCanvas.readPos = offset;
	}
	
	// Update the palette entries with the alpha channel information
	private void applyTransparency(int length)
	{
		for(int idx = 0; idx < length; ++idx)
		{
			int alpha = getByte(idx) & 255;
			// Replaces only the alpha byte and keeps the low 24 RGB bits. Entries past the tRNS
			// length stay opaque.
			this.paletteColors[idx] = alpha << 24 | (this.paletteColors[idx] & 16777215);
			if(alpha != 255)
				this.hasAlpha = true;
		}
	}
	
	public void inflate(int len)
	{
		ResourceManager.gcHint();
		final byte[] src = getBytes();
		final int srcPos = getOffset();
		
		// Prepare the decompression stream
		ByteArrayInputStream in = new ByteArrayInputStream(src, srcPos, len);
		InputStream inflater = new InflaterInputStream(in);
		
		try {
			// Fills the data array sized in readHeader. It stops early if the stream ends first.
			int remaining = data.length;
			int offset = 0;
			
			// Decompress PNG data directly into image raster buffer
			do {
				int read = inflater.read(data, offset, remaining);
				if (read == -1)
					break;
				offset += read;
				remaining -= read;
			} while (remaining > 0);
			inflater.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	// Creates GameImage from this decoded PNG
	public GameImage toImage()
	{
		// Calling this twice fails because toPixels releases data.
		int[] pixels = toPixels();
		return GameImage.createRGBImage(pixels, this.width, this.height, this.hasAlpha);
	}
}

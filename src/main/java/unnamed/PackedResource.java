/*
 * Reads a bundle of named entries from one resource. open parses a 16-byte header and a table of
 * per-entry hashes, offsets, sizes and extras, then keeps the stream sitting just past that table.
 * readEntry finds an entry by hashing its upper-cased name and probing the table. It then skips
 * forward from the current position, or reopens the bundle when the entry lies behind, and reads
 * the entry's bytes. position counts bytes consumed since the end of the table, so entry offsets
 * are measured from that point.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PackedResource {
	/**
	 * Chosen by readBytes: when true, names are looked up in the bundle index; when false, each
	 * name is opened as a plain resource.
	 */
	public static boolean	usePacked	= true;

	public static String	basePath	= "";

	/**
	 * Shared by all instances. Once one reset fails, every later reopen skips reset and opens the
	 * resource again from its path.
	 */
	private static boolean	canReset	= true;

	protected int			magic;

	protected int			version;

	protected int			flags;

	protected int			dataOffset;

	protected int			dataSize;

	protected int			entryCount;

	protected int[]			hashes;

	protected int[]			offsets;

	protected int[]			sizes;

	protected int[]			extras;

	protected boolean		compressed;

	protected String		path;

	protected InputStream	stream;

	protected int			position;

	private PackedResource() {
	}

	public static PackedResource open(String path) throws IOException {
		if(path == null || path.length() < 2) {
			return null;
		}
		// path.getClass() is String.class, so the name is resolved through that class's resource
		// lookup.
		InputStream stream = path.getClass().getResourceAsStream(path);
		if(stream == null) {
			return null;
		}
		try {
			// The magic number is read big-endian because the flags byte that sets the byte order
			// comes after it.
			int magic = readShort(stream, 0);
			int version = readByte(stream);
			int flags = readByte(stream);
			// In flags, bit 7 selects little-endian, bit 6 marks the bundle as compressed, and the
			// low four bits give the pack type.
			int littleEndian = (flags & 0x80) >> 7;
			int compressed = (flags & 0x40) >> 6;
			int packType = flags & 0xf;
			int dataOffset = readInt(stream, littleEndian);
			int dataSize = readInt(stream, littleEndian);
			int entry = readInt(stream, littleEndian);
			// A wrong magic, pack type or version closes the stream and returns null. Other read
			// failures close the stream and rethrow.
			if(magic != 21059) {
				stream.close();
				return null;
			}
			if(packType != 1) {
				stream.close();
				return null;
			}
			if(version != 1) {
				stream.close();
				return null;
			}
			int[] hashes = new int[entry];
			int[] offsets = new int[entry];
			int[] sizes = new int[entry];
			int[] extras = new int[entry];
			// All hashes come first, then one offset, size and extra per entry, 4 bytes each. That
			// makes 16 bytes per entry, the same amount reopen skips along with the header.
			for(int i = 0; i < entry; i++) {
				hashes[i] = readInt(stream, littleEndian);
			}
			for(int i = 0; i < entry; i++) {
				offsets[i] = readInt(stream, littleEndian);
				sizes[i] = readInt(stream, littleEndian);
				extras[i] = readInt(stream, littleEndian);
			}
			PackedResource result = new PackedResource();
			if(result == null) {
				return null;
			}
			result.magic = magic;
			result.version = version;
			result.flags = flags;
			result.dataOffset = dataOffset;
			result.dataSize = dataSize;
			result.entryCount = entry;
			result.hashes = hashes;
			result.offsets = offsets;
			result.sizes = sizes;
			result.extras = extras;
			result.compressed = (compressed == 1);
			result.path = path;
			result.stream = stream;
			result.position = 0;
			return result;
		} catch(Exception e) {
			stream.close();
			throw rethrow(e);
		}
	}

	public void close() throws IOException {
		if(path == null) {
			return;
		}
		hashes = null;
		offsets = null;
		sizes = null;
		extras = null;
		path = null;
		position = 0;
		if(stream != null) {
			stream.close();
		}
		stream = null;
	}

	/**
	 * Puts the stream back just past the entry table with position 0. It relies on reset returning
	 * to the start. If reset throws, the bundle is reopened from path and reset is never tried
	 * again.
	 */
	public void reopen() throws IOException {
		if(path == null) {
			return;
		}
		if(stream == null) {
			return;
		}
		if(canReset) {
			try {
				stream.reset();
			} catch(IOException e) {
				canReset = false;
				stream.close();
				stream = path.getClass().getResourceAsStream(path);
				if(stream == null) {
					throw new IOException();
				}
			}
		} else {
			if(stream != null) {
				stream.close();
				stream = null;
			}
			stream = path.getClass().getResourceAsStream(path);
			if(stream == null) {
				throw new IOException();
			}
		}
		stream.skip(16 + entryCount * 16);
		position = 0;
	}

	/**
	 * Starts at slot hash mod entryCount and probes forward, wrapping around; a full cycle with no
	 * match returns -1. With 8 entries and a masked hash of 19, it starts at slot 3 and probes 4,
	 * 5, ..., 2. Upper-casing the name makes lookups ignore case.
	 */
	public int indexOf(String name) {
		int hash = name.toUpperCase().hashCode();
		int index = (hash & Integer.MAX_VALUE) % entryCount;
		int origin = index;
		while(hashes[index] != hash) {
			index = (index + 1) % entryCount;
			if(hashes[index] == hash) {
				return index;
			}
			if(index == origin) {
				return -1;
			}
		}
		return index;
	}

	public byte[] readBytes(String name) {
		return readEntry(name, usePacked);
	}

	public byte[] readEntry(String name, boolean useIndex) {
		try {
			if(useIndex) {
				int index = indexOf(name);
				System.out.println("name     " + name);
				System.out.println("index     " + index);
				if(index == -1) {
					return null;
				}
				int offset = offsets[index];
				int size = sizes[index];
				// A negative distance means the entry lies behind the stream, which cannot move
				// back. The bundle is reopened and the stream skips to the offset; otherwise it
				// skips forward by the gap.
				int distance = offset - position;
				if(distance < 0) {
					try {
						reopen();
						stream.skip(offset);
						position = offset;
					} catch(Exception e) {
						e.printStackTrace();
						return null;
					}
				} else {
					position += distance;
					stream.skip(distance);
				}
				byte[] data = new byte[size];
				if(data == null) {
					return null;
				}
				// A read may bring fewer bytes than asked, so it repeats until size bytes or the
				// end; an entry that ends early returns null.
				int read = 0;
				for(int n; read < size && (n = stream.read(data, read, size - read)) > 0;) {
					read += n;
				}
				position += read;
				if(read != size) {
					return null;
				}
				return data;
			}
			// Without the index, the name is opened as a plain resource and read to its end.
			InputStream resourceStream = name.getClass().getResourceAsStream(name);
			if(resourceStream == null) {
				return null;
			}
			return Resources.readAll(resourceStream);
		} catch(Throwable t) {
			throw rethrow(t);
		}
	}

	public Image loadImage(String name) {
		byte[] data = readBytes(name);
		return Image.createImage(data, 0, data.length);
	}

	/**
	 * At the end of the stream this throws EOFException instead of returning -1.
	 */
	public static int readByte(InputStream stream) throws IOException {
		int v0 = stream.read();
		if(v0 < 0) {
			throw new EOFException();
		}
		return v0;
	}

	/**
	 * A littleEndian of 0 means big-endian and any other value little-endian. The OR is negative
	 * only if some read returned -1.
	 */
	public static int readShort(InputStream stream, int littleEndian) throws IOException {
		int v0 = stream.read();
		int v1 = stream.read();
		if((v0 | v1) < 0) {
			throw new EOFException();
		}
		if(littleEndian == 0) {
			return (v0 & 0xff) << 8 | (v1 & 0xff) << 0;
		}
		return (v0 & 0xff) << 0 | (v1 & 0xff) << 8;
	}

	/**
	 * For bytes 01 02 03 04, littleEndian 0 gives 0x01020304 and any other value gives 0x04030201.
	 */
	public static int readInt(InputStream stream, int littleEndian) throws IOException {
		int v0 = stream.read();
		int v1 = stream.read();
		int v2 = stream.read();
		int v3 = stream.read();
		if((v0 | v1 | v2 | v3) < 0) {
			throw new EOFException();
		}
		if(littleEndian == 0) {
			return (v0 & 0xff) << 24 | (v1 & 0xff) << 16 | (v2 & 0xff) << 8 | (v3 & 0xff) << 0;
		}
		return (v0 & 0xff) << 0 | (v1 & 0xff) << 8 | (v2 & 0xff) << 16 | (v3 & 0xff) << 24;
	}

	/**
	 * The cast to T is erased, so t is thrown as it is, checked or not. The RuntimeException
	 * return type lets callers write throw rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}
}

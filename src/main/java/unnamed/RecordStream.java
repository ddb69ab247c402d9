/*
 * Treats record 1 of an RMS record store as a byte stream. open loads that record into a buffer,
 * and the read and write methods move one shared position over it, using big-endian ints and
 * modified UTF-8 strings. flush, and close through it, write buffer bytes 0 to size back as record
 * 1. In mode, bit 1 allows reads, bit 2 allows writes and bit 4 creates a missing store. open
 * closes, and so flushes, any store already open.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStream {
	protected String name;

	protected RecordStore store;

	protected int mode;

	protected byte[] buffer;

	/**
	 * position is the next index to read or write. size counts the valid bytes; writes keep
	 * position at or below size and size within the buffer length.
	 */
	protected int position, size;

	/**
	 * Appended to every store name in both open and delete, so changing it switches to a different
	 * set of stores.
	 */
	protected static int storeSuffix = 0;

	public boolean open(String storeName, int access) {
		close();
		this.name = storeName + storeSuffix;
		this.mode = access;
		try {
			// bit 4: create the store if it is missing
			if((access & 4) != 0) {
				this.store = RecordStore.openRecordStore(this.name, true);
				// An existing store's record becomes the buffer at its exact length. A new store
				// gets a 1024-byte buffer and a one-byte record, so record id 1 exists for later
				// setRecord calls, while size stays 0.
				if(store.getNumRecords() > 0) {
					this.buffer = this.store.getRecord(1);
					this.size = this.buffer.length;
				} else {
					this.buffer = new byte[1024];
					this.store.addRecord(this.buffer, 0, 1);
				}
			} else {
				// Without bit 4, a missing store or missing record 1 throws a RecordStoreException
				// subclass, and open returns false.
				this.store = RecordStore.openRecordStore(this.name, false);
				this.buffer = this.store.getRecord(1);
				this.size = this.buffer.length;
			}
			return true;
		} catch(RecordStoreException e) {
			return false;
		}
	}

	public void close() {
		if(this.store != null) {
			// The buffer is written back before the store closes. The fields below are reset even
			// when closing fails.
			flush();
			try {
				this.store.closeRecordStore();
				this.store = null;
			} catch(RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch(RecordStoreException e) {
				e.printStackTrace();
			}
		}
		this.name = null;
		this.mode = 0;
		this.buffer = null;
		this.position = 0;
		this.size = 0;
	}

	public void flush() {
		if(this.store != null) {
			try {
				this.store.setRecord(1, this.buffer, 0, this.size);
			} catch(InvalidRecordIDException e) {
				e.printStackTrace();
			} catch(RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch(RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * RMS refuses to delete a store that is still open; that failure returns false.
	 */
	public static boolean delete(String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName + storeSuffix);
			return true;
		} catch(RecordStoreException e) {
			return false;
		}
	}

	public int readByte() throws IOException {
		if(this.store == null || (this.mode & 1) == 0) {
			throw new IOException();
		}
		// Returns -1 at the end of the data; the multi-byte readers turn that into EOFException.
		if(this.position >= this.size) {
			return -1;
		}
		return this.buffer[this.position++] & 0xff;
	}

	public void readFully(byte[] b, int off, int len) throws IOException {
		if(this.store == null || (this.mode & 1) == 0) {
			throw new IOException();
		}
		if(b == null) {
			throw new NullPointerException();
		} else if(off < 0 || off > b.length || len < 0 || (off + len) > b.length || (off + len) < 0) {
			throw new IndexOutOfBoundsException();
		}
		if(len == 0) {
			return;
		}
		// Nothing is copied unless all len bytes remain.
		if(this.size - this.position < len) {
			throw new EOFException();
		}
		System.arraycopy(this.buffer, this.position, b, off, len);
		this.position += len;
	}

	public boolean readBoolean() throws IOException {
		int b = readByte();
		if(b < 0) {
			throw new EOFException();
		}
		return b != 0;
	}

	public int readUnsignedShort() throws IOException {
		int b1 = readByte();
		int b2 = readByte();
		if((b1 | b2) < 0) {
			throw new EOFException();
		}
		// Bytes 0x01 0x2C give 256 + 44 = 300.
		return (b1 << 8) + (b2 << 0);
	}

	public int readInt() throws IOException {
		int b1 = readByte();
		int b2 = readByte();
		int b3 = readByte();
		int b4 = readByte();
		if((b1 | b2 | b3 | b4) < 0) {
			throw new EOFException();
		}
		return (b1 << 24) + (b2 << 16) + (b3 << 8) + (b4 << 0);
	}

	/**
	 * The two-byte prefix counts bytes, not chars. One-, two- and three-byte forms are decoded,
	 * and lead bytes 0x80 to 0xBF or 0xF0 and above are rejected. For C3 A9: (0x03 << 6) | 0x29 =
	 * 0xE9.
	 */
	public String readUTF() throws IOException {
		int utfLen = readUnsignedShort();
		char[] charArray = new char[utfLen];
		byte[] byteArray = new byte[utfLen];
		int count = 0;
		int charCount = 0;
		readFully(byteArray, 0, utfLen);
		while(count < utfLen) {
			int a = byteArray[count] & 0xff;
			switch(a >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				count++;
				charArray[charCount++] = (char)a;
				break;
			case 12:
			case 13:
				count += 2;
				if(count > utfLen) {
					throw new UTFDataFormatException();
				}
				int b = byteArray[count - 1];
				if((b & 0xC0) != 0x80) {
					throw new UTFDataFormatException();
				}
				charArray[charCount++] = (char)(((a & 0x1F) << 6) | ((b & 0x3F) << 0));
				break;
			case 14:
				count += 3;
				if(count > utfLen) {
					throw new UTFDataFormatException();
				}
				b = byteArray[count - 2];
				int c = byteArray[count - 1];
				if(((b & 0xC0) != 0x80) || ((c & 0xC0) != 0x80)) {
					throw new UTFDataFormatException();
				}
				charArray[charCount++] = (char)(((a & 0x0F) << 12) | ((b & 0x3F) << 6) | ((c & 0x3F) << 0));
				break;
			default:
				throw new UTFDataFormatException();
			}
		}
		return new String(charArray, 0, charCount);
	}

	public void writeByte(int b) throws IOException {
		if(this.store == null || (this.mode & 2) == 0) {
			throw new IOException();
		}
		// When full, the buffer grows to position + 1024, and only the first size bytes are copied
		// across.
		if(this.position >= buffer.length) {
			byte[] newBuffer = new byte[this.position + 1024];
			System.arraycopy(this.buffer, 0, newBuffer, 0, this.size);
			this.buffer = newBuffer;
		}
		this.buffer[this.position++] = (byte)b;
		if(this.position > this.size) {
			this.size = this.position;
		}
	}

	public void write(byte[] b) throws IOException {
		writeBytes(b, 0, b.length);
	}

	public void writeBytes(byte[] b, int off, int len) throws IOException {
		if(this.store == null || (this.mode & 2) == 0) {
			throw new IOException();
		}
		if(b == null) {
			throw new NullPointerException();
		} else if(off < 0 || off > b.length || len < 0 || (off + len) > b.length || (off + len) < 0) {
			throw new IndexOutOfBoundsException();
		}
		if(len == 0) {
			return;
		}
		// This grows when the write would reach or pass the buffer's end. The new length is
		// position plus the larger of 1024 and len. For position 1000, len 2000 and a 1024 buffer,
		// the new buffer holds 3000.
		if((this.position + len) >= this.buffer.length) {
			int growth = (1024 > len ? 1024 : len);
			byte[] newBuffer = new byte[this.position + growth];
			System.arraycopy(this.buffer, 0, newBuffer, 0, this.size);
			this.buffer = newBuffer;
		}
		System.arraycopy(b, off, this.buffer, this.position, len);
		this.position += len;
		if(this.position > this.size) {
			this.size = this.position;
		}
	}

	public void writeBoolean(boolean v) throws IOException {
		// Stored as 1 or 0; readBoolean treats any nonzero byte as true.
		writeByte(v ? 1 : 0);
	}

	/**
	 * High byte first, matching readInt.
	 */
	public void writeInt(int v) throws IOException {
		writeByte((v >>> 24) & 0xFF);
		writeByte((v >>> 16) & 0xFF);
		writeByte((v >>> 8) & 0xFF);
		writeByte((v >>> 0) & 0xFF);
	}

	/**
	 * Char 0 falls outside the one-byte range, which starts at 1, so it is written as the two
	 * bytes C0 80. An encoding over 65535 bytes throws before anything is written.
	 */
	public void writeUTF(String str) throws IOException {
		int strLen = str.length();
		int utfLen = 0;
		char[] charArray = new char[strLen];
		int c, count = 0;
		str.getChars(0, strLen, charArray, 0);
		for(int i = 0; i < strLen; i++) {
			c = charArray[i];
			if((c >= 0x0001) && (c <= 0x007F)) {
				utfLen++;
			} else if(c > 0x07FF) {
				utfLen += 3;
			} else {
				utfLen += 2;
			}
		}
		if(utfLen > 65535) {
			throw new UTFDataFormatException();
		}
		// The two-byte length goes first, then the whole array is written in one call.
		byte[] byteArray = new byte[utfLen + 2];
		byteArray[count++] = (byte)((utfLen >>> 8) & 0xFF);
		byteArray[count++] = (byte)((utfLen >>> 0) & 0xFF);
		for(int i = 0; i < strLen; i++) {
			c = charArray[i];
			if((c >= 0x0001) && (c <= 0x007F)) {
				byteArray[count++] = (byte)c;
			} else if(c > 0x07FF) {
				byteArray[count++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
				byteArray[count++] = (byte)(0x80 | ((c >> 6) & 0x3F));
				byteArray[count++] = (byte)(0x80 | ((c >> 0) & 0x3F));
			} else {
				byteArray[count++] = (byte)(0xC0 | ((c >> 6) & 0x1F));
				byteArray[count++] = (byte)(0x80 | ((c >> 0) & 0x3F));
			}
		}
		write(byteArray);
	}
}

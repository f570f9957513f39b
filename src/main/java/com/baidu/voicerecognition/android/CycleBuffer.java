/*
 * Ring buffer with one write position and any number of readers, each keeping its own read
 * position. Positions are absolute byte counts that only grow, and the array index is position
 * modulo the array length. Nothing stops a writer from overwriting bytes a reader has not reached,
 * so a reader must stay within one buffer length behind writePos. The closed flag makes the output
 * stream reject writes and lets a reader stream report end of data once drained.
 */
package com.baidu.voicerecognition.android;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class CycleBuffer {

	byte[] buffer;

	volatile int writePos;
	volatile boolean closed;

	public CycleBuffer() {
		// 480000 bytes by default.
		this(480000);
	}

	public CycleBuffer(int size) {
		buffer = new byte[size];

	}

	public class Reader {
		int readPos;

		public int getReadPos() {
			return readPos;
		}

		public void setReadPos(int pos) {
			this.readPos = pos;
		}

		public CycleBuffer getCycleBuffer() {
			return CycleBuffer.this;
		}

		public int available() {
			int count = writePos - readPos;
			return Math.max(0, count);
		}

		/**
		 * copies up to length available bytes from the buffer into target.
		 * @return the number of bytes copied
		 */
		public int read2(byte[] target, int offset, int length) {

			int copyCount = 0;

			// A reader moved ahead of the writer gets 0 after a one-millisecond pause instead of
			// bytes.
			if (writePos < readPos) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			} else {
				copyCount = Math.min(length, writePos - readPos);
				for (int i = 0; i < copyCount; i++) {
					target[offset + i] = buffer[(readPos++) % buffer.length];
				}

				// Clamps to 0 when a negative length makes the minimum negative.
				if (copyCount <= 0) {
					copyCount = 0;
				}
			}
			return copyCount;
		}

		/**
		 * while excute this function
		 * make sure your current read postion is in  range ( writePos - bufferlength , writePos )
		 * @return a InputStream
		 */
		public InputStream asInputStream() {
			return new InputStream() {

				@Override
				public int read() throws IOException {
					throw new UnsupportedOperationException();
				}

				@Override
				public int read(byte[] buffer, int byteOffset, int byteCount)
						throws IOException {
					// At position 0 the stream first steps to 1, so the byte at position 0 is not
					// returned through it.
					if (readPos == 0) {
						readPos++;
					}
					int len = read2(buffer, byteOffset, byteCount);
					// Returns -1 only when closed and no bytes are left; otherwise 0 can mean no
					// data yet.
					if (closed && len == 0) {
						len = -1;
					}
					return len;
				}
			};
		}
	}

	public void write2(byte[] source, int offset, int length) {
		
		// Example: size 10, writePos 8, length 5 writes 2 bytes at indexes 8–9, then 3 at 0–2,
		// leaving writePos 13.
		int count1 = Math.min(length, buffer.length - writePos
				% buffer.length);
		int count2 = length - count1;
		if (count1 > 0) {
			System.arraycopy(source, offset, buffer, writePos % buffer.length,
					count1);
			writePos += count1;
		}

		if (count2 > 0) {
			System.arraycopy(source, offset + count1, buffer, 0, count2);
			writePos += count2;
		}
	}

	public void close2() {
		this.closed = true;
	}

	OutputStream output;

	public OutputStream getOutputStream() {
		// Lazily creates a single shared stream under the buffer's lock.
		synchronized (this) {
			if (output == null) {
				output = new OutputStream() {

					@Override
					public void write(int oneByte) throws IOException {
						// not implement the interface
						throw new UnsupportedOperationException();
					}

					@Override
					public void write(byte[] buffer, int offset, int count)
							throws IOException {
						if (closed) {
							throw new IOException("cycle buffer is closed!");
						}
						// write data to the buffer
						write2(buffer, offset, count);
					}

					@Override
					public void close() throws IOException {
						super.close();
						closed = true;
					}
				};
			}
			return output;
		}
	}

	public Reader newReader() {
		return new Reader();
	}
}

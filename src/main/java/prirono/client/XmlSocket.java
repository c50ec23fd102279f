package prirono.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A connected socket that reads into an XmlBuffer and writes whole documents. A failing read
 * reads as the end of the stream, and its error is kept.
 */
public final class XmlSocket {

  private final SocketChannel channel;

  /**
   * One read takes at most 16384 bytes; longer documents arrive over several reads.
   */
  private final ByteBuffer in = ByteBuffer.allocate(16384);

  /** The error that ended reading or writing, or null. */
  volatile IOException error;

  XmlSocket(SocketChannel channel) {
    this.channel = channel;
  }	/* <init> */

  /** Reads what has arrived into the buffer, waiting for it; returns the count, -1 at the end. */
  public int read(XmlBuffer buffer) {
    // The bytes are copied into the XmlBuffer before the next read reuses this buffer.
    in.clear();
    final int n;
    try {
      n = channel.read(in);
    } catch (IOException e) {
      // A failure caused by the channel being closed is not kept, so close() leaves error as it
      // was.
      if (channel.isOpen()) {
        error = e;
      }
      return -1;
    }	/* catch */
    // A count of 0 or -1 adds nothing.
    if (n > 0) {
      buffer.append(in.array(), n);
    }
    return n;
  }	/* read */

  /**
   * Synchronized so documents written from different threads are not interleaved.
   */
  synchronized boolean write(byte[] b) {
    final ByteBuffer out = ByteBuffer.wrap(b);
    try {
      // A write may send only part of the bytes; this loops until all are out.
      while (out.hasRemaining()) {
        channel.write(out);
      }
      return true;
    } catch (IOException e) {
      error = e;
      return false;
    }	/* catch */
  }	/* write */

  void close() {
    try {
      channel.close();
    } catch (IOException e) {
      error = e;
    }	/* catch */
  }	/* close */

}	/* XmlSocket */

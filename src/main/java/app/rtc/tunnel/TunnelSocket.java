/*
 * Owns a TCP connection and a background thread that reads from it and reconnects when it is
 * dropped. connect opens the socket with a 3-second timeout and starts the reader thread if none
 * is alive. run reads up to 8192 ISO-8859-1 chars at a time and hands each chunk to every
 * listener. When the socket is null, run calls connect and then waits 8 seconds before the next
 * attempt. The sendCommand overloads write frames made of an alternating marker, 0x02, the header,
 * an optional command, the data and 0x03. close sets a flag that ends the loop, closes the socket
 * and interrupts the thread.
 */
package app.rtc.tunnel;

import app.client.LogHub;
import app.util.DebugLog;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TunnelSocket
  implements Runnable
{
  /**
   * Static, so the '!' and ' ' alternation is shared by all instances. The byte wraps from 127
   * (odd, ' ') to -128, and -128 % 2 is 0 ('!'), so the alternation continues unbroken across the
   * wrap.
   */
  private static byte sendCounter = 0;
  private Socket socket;
  private Thread thread;
  private ArrayList listeners = new ArrayList();
  private String host;
  private int port;
  /**
   * Stays -1 until a failure occurs. After that it holds 1 for a failed connect, 0 for a read
   * error or 2 for a failed send.
   */
  private int lastError = -1;
  private InputStream inputStream;
  /** Kept for the socket's life, so what it has buffered beyond one read is read next. */
  private BufferedReader reader;
  /**
   * Static, so each constructor reassigns it to the logger of the same name.
   */
  private static Logger logger;
  private boolean closing;

  public TunnelSocket() {
    logger = Logger.getLogger(getClass().getName());
    this.closing = false;
  }

  public void setAddress(String host, int port) { this.host = host;
    this.port = port; }


  /**
   * Acts only when no socket is set. A failed connect clears the socket again, so run's reconnect
   * branch retries later. Because the thread is started only when none is alive, a connect called
   * from run itself does not start a second reader.
   */
  public boolean connect()
  {
    boolean rc = true;
    try {
      if (this.socket == null) {
        this.socket = new Socket();
        // Cleared so that run builds a fresh reader over the new socket's stream instead of
        // reusing one bound to the old stream.
        this.reader = null;
        this.socket.connect(new InetSocketAddress(this.host, this.port), 3000);
        if ((DebugLog.MODE_NONE & DebugLog.MODE_ERROR) != 0) {
          logger.log(Level.INFO, "New socket to " + this.host + ":" + this.port + "\n");
        }
        if (!isThreadAlive()) {
          this.thread = new Thread(this, "SocketThread: " + this.host + "_" + this.port);
          this.thread.start();
        }
      } else {
        if ((DebugLog.MODE_NONE & DebugLog.MODE_ERROR) != 0) {
          logger.log(Level.INFO, "Socket Already connected.\n");
        }
      }
    } catch (IOException ex) {
      logger.log(Level.WARNING, "Socket Error! Unable to bind socket, retry in 5 seconds.\n", ex);
      setLastError(1);
      rc = false;
      // Cleared so that the reader loop takes its reconnect branch on the next pass.
      this.socket = null;

      ex.printStackTrace();
    }
    return rc;
  }
  public int getLastError() {
    return this.lastError;
  }
  public boolean isThreadAlive() {
    if (this.thread != null) {
      return this.thread.isAlive();
    }
    return false;
  }
  public boolean isConnected() {
    if (this.socket == null) {
      return false;
    }
    return this.socket.isConnected();
  }

  /**
   * Runs on the reader thread until close sets closing. Each pass either reads one chunk from the
   * socket or, when the socket is null, tries to reconnect.
   */
  public void run()
  {
    this.closing = false;
    while (!this.closing) {
      try { if (this.socket != null) {
          if (this.socket.isClosed())
            continue;
          if (!this.closing)
          {
            try {
              this.inputStream = this.socket.getInputStream();
              if (this.inputStream == null) {
                continue;
              }
              BufferedReader ir = this.reader;
              if (!this.closing) {
                // The reader is created once per socket and kept in a field, which is why the
                // field is reset whenever a new socket is connected.
                if (ir == null) {
                  ir = this.reader = new BufferedReader(new InputStreamReader(this.inputStream, "ISO_8859_1"));
                }
                char[] buffer = new char[8192];
                // One read returns up to 8192 chars, so several frames that arrived together are
                // passed on together. A read may still hold part of a frame, which is passed on
                // as it is.
                int len = ir.read(buffer, 0, buffer.length);
                // -1 means the peer closed the stream. The socket is closed and cleared so the
                // next pass reconnects.
                if (len != -1) {
                  char[] data = new char[len];
                  System.arraycopy(buffer, 0, data, 0, data.length);
                  dispatchData(data); continue;
                }
                this.socket.close();
                this.socket = null;
              }
            }
            catch (IOException e)
            {
              // When closing is set, the error is expected because close has shut the socket, so
              // it is neither logged nor recorded.
              this.socket = null;
              if (!this.closing) {
                logger.log(Level.WARNING, "Exception reading from socket", e);
                setLastError(0);
              }
            }
          }
        } else synchronized (this.thread) {
          connect();
          if ((DebugLog.MODE_NONE & DebugLog.MODE_ERROR) != 0) {
            logger.log(Level.INFO, "socketThread calls connect");
          }
          this.thread.wait(8000L); }
      }
      catch (InterruptedException e)
      {
        logger.log(Level.WARNING, "Interrupted reading from socket", e);
      }
    }
    this.socket = null;
    if ((DebugLog.MODE_NONE & DebugLog.MODE_ERROR) != 0)
      logger.log(Level.INFO, "Socket closed --> Socket null\n ");
  }

  public void addListener(TunnelListener listener)
  {
    this.listeners.add(listener);
  }

  /**
   * Runs on the reader thread, and every listener receives the same array instance.
   */
  private void dispatchData(char[] data) {
    Iterator i = this.listeners.iterator();
    while (i.hasNext()) {
      ((TunnelListener)i.next()).receive(data);
    }
  }

  public void setLastError(int sc) {
    this.lastError = sc;
  }

  /**
   * closing is set first so that run treats the resulting read error as expected and leaves its
   * loop. The interrupt wakes the thread if it is waiting between reconnects.
   */
  public void close() {
    this.closing = true;
    logger.log(Level.INFO, "Trying to close tunnel...");
    try {
      if ((isConnected()) && (!this.socket.isClosed())) {
        this.socket.shutdownOutput();
        this.socket.close();
      }
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Exception trying to close socket to " + this.host + ":" + this.port, e);
    }
    if (this.thread != null)
      this.thread.interrupt();
    logger.log(Level.INFO, "..tunnel closed");
  }
  /**
   * Each int is cast to a char, and writeBytes then keeps only the low 8 bits of each char, so
   * 0x141 is sent as 0x41. A command of -1 omits the command char. Any failure records error 2 and
   * closes the tunnel, which also ends the reader loop.
   */
  public boolean sendCommand(int header, int command, int[] datas) {
    boolean done = false;
    if (isConnected())
      try {
        BufferedOutputStream bufferedStream = new BufferedOutputStream(this.socket.getOutputStream());
        DataOutputStream outS = new DataOutputStream(bufferedStream);

        StringBuffer message = new StringBuffer(0);
        message.append(sendCounter++ % 2 == 0 ? '!' : ' ');
        message.append('\002');
        message.append((char)header);
        if (command != -1) {
          message.append((char)command);
        }
        for (int i = 0; i < datas.length; i++) {
          message.append((char)datas[i]);
        }
        message.append('\003');
        outS.writeBytes(message.toString());

        outS.flush();
        if ((DebugLog.MODE_NONE & DebugLog.MODE_DEBUG) != 0) {
          logSentData(message.toString());
        }
        done = true;
      }
      catch (Exception e) {
        logger.log(Level.WARNING, "Exception sending data to socket.", e);
        setLastError(2);
        close();
      }
    return done; }

			/**
			 * Same framing as the int[] overload, except that the data string is appended whole
			 * and writeBytes keeps only the low byte of each of its chars.
			 */
			public boolean sendCommand(int header, int command, String datas) {
				boolean done = false;
				if (isConnected()) {
					try {
						BufferedOutputStream bufferedStream = new BufferedOutputStream(
								socket.getOutputStream());
						DataOutputStream outS = new DataOutputStream(bufferedStream);

						StringBuffer message = new StringBuffer(0);
						// started the msg with an ( ,) and a (!) alternately
						message.append((sendCounter++ % 2 == 0 ? '!' : ' '));
						message.append((char) 2);
						message.append((char) header);
						if (command != -1) {
							message.append((char) command);
						}
						message.append(datas);
						

						message.append((char) 3);
						outS.writeBytes(message.toString());

						outS.flush();
						if ((DebugLog.MODE_NONE & DebugLog.MODE_DEBUG) != 0) {
							logSentData(message.toString());
						}
						done = true;
					} catch (Exception e) {
						logger.log(Level.WARNING, "Exception sending data to socket.", e);
						setLastError(2);
						close();
					}
				}
				return done;
			}

  /**
   * The command is taken from index 2 because index 0 is the marker and index 1 is 0x02. 0x25 and
   * 0x78 frames are logged only when the verbose flag test passes, and all other frames are always
   * logged.
   */
  public void logSentData(String msg)
  {
    StringBuffer data = new StringBuffer(0);

    int c = msg.charAt(2) & 0xFF;

    String s = "0x" + Integer.toHexString(c + 256).substring(1).toUpperCase();
    for (int i = 0; i < msg.length(); i++) {
      c = msg.charAt(i) & 0xFF;
      data.append("0x" + Integer.toHexString(c + 256).substring(1).toUpperCase() + " ");
      if (((i - 1) % 10 == 0) || (i == msg.length() - 2))
        data.append("\n");
    }
    String tmp2 = "Tunnel Data Send (CMD: " + RtcCommandNames.getCommandName(s) + ")\n\n" + data.toString() + "\n";
    String tmp1 = tmp2 + "-------------------------------------------------------------------\n";

    if ((s.equals("0x25")) && ((DebugLog.MODE_NONE & DebugLog.MODE_VERBOSE) != 0)) {
      LogHub.getInstance().logInfo(tmp1);
    }
    else if ((s.equals("0x78")) && ((DebugLog.MODE_NONE & DebugLog.MODE_VERBOSE) != 0)) {
      LogHub.getInstance().logInfo(tmp1);
    } else if ((!s.equals("0x25")) && (!s.equals("0x78")))
      LogHub.getInstance().logInfo(tmp1);
  }
}

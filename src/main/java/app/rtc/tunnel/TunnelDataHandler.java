/*
 * Opens a TunnelSocket to a host and turns the character frames it delivers into calls on an
 * AmplifierRenderer. receive accepts a chunk only if it begins with 0x02 and ends with 0x03. It
 * cuts the chunk after each 0x03 and hands each frame to handleCommand. handleCommand switches on
 * the frame's second char, the command byte, and decodes most numeric arguments by subtracting
 * offset from the following chars. After the switch, most command bytes are also passed to
 * setStatus. The sendCommand overloads forward to the socket and return false until connect has
 * created one.
 */
package app.rtc.tunnel;

import app.client.LogHub;
import app.player.upnp.AmplifierRenderer;
import app.util.DebugLog;

public class TunnelDataHandler
  implements TunnelListener
{
  private TunnelSocket socket;
  private AmplifierRenderer handler;
  /**
   * Static, so it is shared by every instance, and each constructor sets it to 6. Single-char
   * arguments arrive as value plus 6; for example, char 0x07 decodes to 1 and 0x06 decodes to 0.
   */
  private static int offset = 0;

  public TunnelDataHandler(AmplifierRenderer handler)
  {
    this.handler = handler;
    offset = 6;
  }

  /**
   * Creates the socket on the first call and registers this handler as its only listener. If the
   * reader thread is already running, the call returns true and leaves the address unchanged.
   * Otherwise it stores the address and returns the result of TunnelSocket.connect, which is false
   * when the TCP connect fails.
   */
  public boolean connect(String host, int port) {
    if (this.socket == null) {
      this.socket = new TunnelSocket();
      this.socket.addListener(this);
    }
    if (this.socket.isThreadAlive()) {
      return true;
    }
    this.socket.setAddress(host, port);
    return this.socket.connect(); }

  /**
   * Frame layout: cmd[0] is the 0x02 start char, cmd[1] is the command, and the last char is the
   * 0x03 end marker. Payloads and strings therefore stop at cmd.length - 1. Frames shorter than 2
   * chars are ignored entirely and never reach setStatus.
   */
  public void handleCommand(char[] cmd) {
				if (cmd.length < 2) {
					return;
				}
				char command = cmd[1];
		
				switch (command) {
				case 'X': {
					this.handler.onAcknowledge();
					break;
				}
				case ']': {
					if (this.handler.playPreviousTrack()) {
						this.handler.reloadCurrent(false);
					}
		
					break;
				}
				case '^': {
					if (this.handler.playNextTrack()) {
						this.handler.reloadCurrent(false);
					}
					break;
				}
				case '\t':
					if (cmd.length < 3) {
						break;
					}
					// Example: for the frame {0x02, 0x09, 0x08, 0x03}, which = 8 - 6 = 2.
					int which = cmd[2] - offset;
					this.handler.copyChannelDefinition(which);
					break;
				case '#':
					if (cmd.length < 3) {
						break;
					}
					int source = cmd[2] - offset;
					this.handler.setSource(source);
					break;
				case '\'':
					if (cmd.length < 3) {
						break;
					}
					int mute = cmd[2] - offset;
					this.handler.setMuteRemote(mute != 0);
					break;
				case ')':
					this.handler.rewind(true);
					break;
				case '1':
					this.handler.fastForward(true);
					break;
				// Replies with header 120 (0x78) and echoes the argument char as received, with no
				// offset subtracted. The resulting frame is marker, 0x02, 0x78, first, 0x03.
				case 'w':
					if (cmd.length < 3) {
						break;
					}
					char first = cmd[2];
					sendCommand(120, first);
					break;
				case '3':
					if (cmd.length < 3) {
						break;
					}
					int room2 = cmd[2] - offset;
					this.handler.reportStatus(room2, "Room2");
					break;
				case '%':
					if (cmd.length < 3) {
						break;
					}
					int room1 = cmd[2] - offset;
					this.handler.reportStatus(room1, "Master");
					break;
				case '5':
					if (cmd.length < 3) {
						break;
					}
					int bypass = cmd[2] - offset;
					this.handler.setBypass(bypass != 0);
					break;
				case '\n':
					if (cmd.length < 4) {
						break;
					}
					int channel = cmd[2] - offset;
					int number = cmd[3] - offset;
					this.handler.setChannelSettingNumber(channel, number);
					break;
				// Channel definitions: the preset is offset-decoded, but the values are copied raw
				// from cmd[3] up to the char before the end marker. For example, a 7-char frame
				// gives preset = cmd[2] - 6 and values = {cmd[3], cmd[4], cmd[5]}.
				case '\b':
					if (cmd.length < 4) {
						break;
					}
					int preset = cmd[2] - offset;
					int[] values = new int[cmd.length - 4];
					for (int i = 3; i < cmd.length - 1; i++) {
						values[(i - 3)] = cmd[i];
					}
					this.handler.setChannelDefinition(preset, values);
					break;
				case '\\':
					this.handler.clearState();
					break;
				case '[':
					this.handler.play();
					break;
				case '!':
					if (cmd.length < 3) {
						break;
					}
					int ph = cmd[2] - offset;
					this.handler.setMainsPhaseIncorrect(ph != 0);
					break;
				// The global definition takes every char between the command and the end marker as
				// a raw value. For example, a 6-char frame yields the 3 values cmd[2], cmd[3] and
				// cmd[4].
				case '\021':
					if (cmd.length < 3) {
						break;
					}
					int[] valueArray = new int[cmd.length - 3];
					for (int i = 2; i < cmd.length - 1; i++) {
						valueArray[(i - 2)] = cmd[i];
					}
					this.handler.setGlobalDefinition(valueArray);
					break;
				case 'v':
					if (cmd.length < 3) {
						break;
					}
					String line = new String(cmd).substring(2, cmd.length - 1);
					this.handler.selectDeviceClass(line);
					break;
				case '\025':
					if (cmd.length < 3) {
						break;
					}
					this.handler.setLabel(new String(cmd).substring(2,
							cmd.length - 1));
					break;
		
				// This case and the next differ only in the part number, 1 or 2, passed on. In
				// both, the chars after the offset-decoded cmd[2] are passed raw.
				case '\030':
					if (cmd.length < 4) {
						break;
					}
					int chs = cmd[2] - offset;
					char[] subs = new char[cmd.length - 4];
					for (int i = 3; i < cmd.length - 1; i++) {
						subs[(i - 3)] = cmd[i];
					}
					this.handler.setNetworkProfileData(1, chs, subs);
					break;
				case '\031':
					if (cmd.length < 4) {
						break;
					}
					int chs2 = cmd[2] - offset;
					char[] subs2 = new char[cmd.length - 4];
					for (int i = 3; i < cmd.length - 1; i++) {
						subs2[(i - 3)] = cmd[i];
					}
					this.handler.setNetworkProfileData(2, chs2, subs2);
					break;
				// The A, B, C, E, F and G cases are identical: each passes the command char and
				// the text between the command and the end marker.
				case 'B':
					if (cmd.length < 3) {
						break;
					}
					String cmd2 = new String(cmd);
					this.handler.handleProtocolCommand(command, cmd2.substring(2,
							cmd.length - 1));
					break;
				case 'A':
					if (cmd.length < 3) {
						break;
					}
					String cmdA = new String(cmd);
					this.handler.handleProtocolCommand(command, cmdA.substring(2,
							cmd.length - 1));
					break;
				case 'C':
					if (cmd.length < 3) {
						break;
					}
					String cmdC = new String(cmd);
					this.handler.handleProtocolCommand(command, cmdC.substring(2,
							cmd.length - 1));
					break;
				case 'E':
					if (cmd.length < 3) {
						break;
					}
					String cmdE = new String(cmd);
					this.handler.handleProtocolCommand(command, cmdE.substring(2,
							cmd.length - 1));
					break;
				case 'F':
					if (cmd.length < 3) {
						break;
					}
					String cmdF = new String(cmd);
					this.handler.handleProtocolCommand(command, cmdF.substring(2,
							cmd.length - 1));
					break;
				case 'G':
					if (cmd.length < 3) {
						break;
					}
					String cmdG = new String(cmd);
					this.handler.handleProtocolCommand(command, cmdG.substring(2,
							cmd.length - 1));
					break;
				// Command bytes above 0x7F arrive as chars of the same value because TunnelSocket
				// decodes the stream as ISO-8859-1, so byte 0x82 reaches this switch as '\202'.
				case '\202':
					if (cmd.length < 3) {
						break;
					}
					String cmd6 = new String(cmd);
					this.handler.notifyInfo(cmd6.substring(2, cmd.length - 1));
					break;
				case 'k':
					if (cmd.length < 3) {
						break;
					}
					this.handler.onBootloaderUpdate(cmd[2] - offset);
					break;
				case '\201':
					this.handler.notifyGroupChanged();
					break;
				case 'a':
					if (cmd.length < 3) {
						break;
					}
					String cmd3 = new String(cmd);
					this.handler.handleCommand(cmd3.substring(2, cmd.length - 1));
					break;
				case 'p':
					if (cmd.length < 3) {
						break;
					}
					this.handler.showError(cmd[2] - offset);
					break;
				}
		
				// The bytes 37 ('%'), 51 ('3'), 119 ('w') and 39 ('\'') skip setStatus. Every
				// other command byte reaches it, including bytes that no case matched.
				boolean setStatus = (command == 37) || (command == 51)
						|| (command == 119) || (command == 39);
		
				if (!setStatus) {
					this.handler.setStatus(command);
				}
			}

  public TunnelSocket getSocket()
  {
    return this.socket;
  }

  @Override
  public void receive(char[] data) {
    // Each chunk from one socket read is tested as a whole. A chunk that starts or ends mid-frame
    // fails this test and is skipped entirely, even if it contains complete frames.
    if ((data[0] == '\002') && (data[(data.length - 1)] == '\003')) {
      StringBuffer sb = new StringBuffer(1);
      // Chars are accumulated up to and including each 0x03, and each such run is handled as one
      // frame. For example, the chunk 02 58 03 02 25 07 03 yields the frames 02 58 03 and 02 25 07
      // 03, in that order.
      for (int i = 0; i < data.length; i++) {
        sb.append(data[i]);
        if (data[i] == '\003') {
          if ((DebugLog.MODE_NONE & DebugLog.MODE_TRACE) != 0) {
            logReceivedData(sb.toString());
          }

          // A frame its handler can't take (0x61 without a data block source, a payload too
          // short) is dropped, so the reader thread goes on with the next one.
          try {
            handleCommand(sb.toString().toCharArray());
          } catch (RuntimeException e) {
            LogHub.getInstance().logInfo("Invalid TunnelData dropped: " + e);
          }
          // A fresh buffer makes the next frame start at its own 0x02. Because the chunk ends with
          // 0x03, nothing is left over after the last frame.
          sb = new StringBuffer(1);
        }
      }
    } else {
      if ((DebugLog.MODE_NONE & DebugLog.MODE_TRACE) != 0)
        LogHub.getInstance().logInfo("No Valid TunnelData Received");
    }
  }

  /**
   * Sends the header and command with an empty data part.
   */
  public boolean sendCommand(int header, int command)
  {
    return sendCommand(header, command, new int[0]);
  }

				/**
				 * Returns false before connect has created a socket. Otherwise it returns the
				 * socket's result, which is false when the socket is not connected or the write
				 * fails.
				 */
				public boolean sendCommand(int header, int command, String buf) {
					if (this.socket != null) {
						return this.socket.sendCommand(header, command, buf);
					}
					return false;
				}

  public boolean sendCommand(int header, int command, int[] buf)
  {
    if (this.socket != null) {
      return this.socket.sendCommand(header, command, buf);
    }
    return false;
  }

  /**
   * Builds a hex dump in which each char is masked to 8 bits and padded to two digits by adding
   * 256; for example, 0x0A becomes 266, then "10a", then "0A". A newline follows index 1, every
   * tenth index after it (11, 21 and so on) and the second-to-last char. The char at index 1
   * becomes the RtcCommandNames key.
   */
  public void logReceivedData(String data)
  {
    StringBuffer dataBuffer = new StringBuffer(0);
    String headerString = "0x00";

    for (int i = 0; i < data.length(); i++) {
      int c = data.charAt(i) & 0xFF;
      dataBuffer.append("0x" + Integer.toHexString(c + 256).substring(1).toUpperCase() + " ");

      if (i == 1) {
        headerString = "0x" + Integer.toHexString(c + 256).substring(1).toUpperCase();
      }
      if (((i - 1) % 10 == 0) || (i == data.length() - 2)) {
        dataBuffer.append("\n");
      }
    }
    String tmp2 = "Tunnel Data Received (CMD: " + RtcCommandNames.getCommandName(headerString) + ")\n\n" + dataBuffer.toString() + "\n";
    String tmp1 = tmp2 + "-------------------------------------------------------------------\n";

    // 0x25 and 0x77 frames are logged only when the verbose flag test passes. 0x4C frames are
    // never logged here. All other commands are always logged.
    if ((headerString.equals("0x25")) && 
      ((DebugLog.MODE_NONE & DebugLog.MODE_VERBOSE) != 0)) {
      LogHub.getInstance().logInfo(tmp1);
    }

    if ((headerString.equals("0x77")) && 
      ((DebugLog.MODE_NONE & DebugLog.MODE_VERBOSE) != 0)) {
      LogHub.getInstance().logInfo(tmp1);
    }

    if ((!headerString.equals("0x25")) && (!headerString.equals("0x77")) && (!headerString.equals("0x4C")))
      LogHub.getInstance().logInfo(tmp1);
  }
}

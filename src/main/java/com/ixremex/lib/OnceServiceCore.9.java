package com.ixremex.lib;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import com.bravivex.lib.Base64;
import com.bravivex.lib.BaseService;
import com.bravivex.lib.Chattext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharsetDecoder;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class OnceServiceCore extends BaseService {

	private long time_to_check;
	private long wait_check;
	private long last_time_invoked;
	protected int total_event;

	private int iCount;

	private boolean reconnect;

	public class ListenClientThread implements Runnable {

		private SocketChannel sChannel;
		private ByteBuffer writeBuffer;
		private ByteBuffer readBuffer;
		private CharsetDecoder asciiDecoder;
		public Selector readSelector = null;
		public Selector connectSelector = null;
		public int TcpPort = 0;
		private boolean listen_init = false;

		public boolean init;
		private boolean proceed;

		public int iCount = 0;
		public int iAlive = 0;
		public boolean bcommand;
		public boolean listen_block;
		public Chattext LocalCht;
		public String IPAddress;
		public int process_id;
		public boolean sameidconnected;
		public boolean error_read;
		private int iCountEOF;
		public boolean exit_thread;
		public String TAG = "CALLBUTTON";
		boolean original_connected = false;
		boolean encode_fromid = false;

		public boolean listen_thread = false;

		public ListenClientThread() {
			TcpPort = SignageApplication.TcpPort;
			iCount = 0;
			iAlive = 0;
			init = false;
			proceed = false;
			bcommand = false;
			listen_block = false;
			reconnect = false;
			LocalCht = new Chattext("");
			IPAddress = "";
			process_id = 0;
			SignageApplication.check_alive = false;
			sameidconnected = false;
			error_read = false;
			iCountEOF = 0;
			exit_thread = false;
		}

		public Object deserializeObject(byte[] b) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
				Object object = in.readObject();
				in.close();

				return object;
			}

			catch (ClassNotFoundException cnfe) {
				Log.e(TAG, "class not found error", cnfe);

				return null;
			}

			catch (IOException ioe) {
				Log.e(TAG, "io error", ioe);

				return null;
			}
		}

		public byte[] serializeObject(Object o) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ObjectOutput out = new ObjectOutputStream(bos);
				out.writeObject(o);
				out.close();

				// Get the bytes of the serialized object
				byte[] buf = bos.toByteArray();

				return buf;
			} catch (IOException ioe) {
				Log.e(TAG, "error", ioe);

				return null;
			}
		}

		public void FilterCommand(Chattext cht, boolean bsteal) {
			if (bsteal == false)
				iCount = 0;

			sendAMessage(cht, cht.command_id);
		}

		private void sendMessage(SocketChannel sChannel, String message) {
			// copy the message into the write buffer
			prepWriteBuffer(message);

			// channelWrite is a blocking function
			channelWrite(sChannel, writeBuffer);
		}

		private void channelWrite(SocketChannel sChannel, ByteBuffer writeBuffer) {
			long nbytes = 0;
			long toWrite = writeBuffer.remaining();

			// loop on the channel.write() call since it will not necessarily
			// write all bytes in one shot
			while (nbytes != toWrite) {
				try {
					nbytes += sChannel.write(writeBuffer);
				} catch (Exception e) {
					break;
				}

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					
				}
			}

			// get ready for another write if needed
			writeBuffer.rewind();
		}

		private void prepWriteBuffer(String message) {
			writeBuffer.clear();
			writeBuffer.put(message.getBytes());
			writeBuffer.flip();
		}

		public int processSelectionKey(SelectionKey selKey) throws IOException {
			if (selKey.isValid() && selKey.isConnectable()) {
				// Get channel with connection request
				SocketChannel sChannel = (SocketChannel) selKey.channel();
				boolean success = sChannel.finishConnect();
				if (!success) {
					// An error occurred; handle it
					// Unregister the channel with this selector
					selKey.cancel();

					connecting = false;
	
					Log.d(TAG, "CONNECTION FAILED!");
					// Notify all connected client's connecting is failed
					for (int i = mClients.size() - 1; i >= 0; i--) {
						try {
							Message msg = new Message();
							msg.what = 104;
							mClients.get(i).send(msg);
						} catch (RemoteException e) {
							// The client is dead. Remove it from the list;
							// we are going through the list from back to front
							// so this is safe to do inside the loop.
							mClients.remove(i);
						}
					}

					return 0;
				}
				
				// Unregister the channel with this selector
				selKey.cancel();

				Log.d(TAG, "CONNECTED!");
				ProcessInitialization(sChannel);

				return 1;

			}
			
			if (selKey.isValid() && selKey.isReadable()) {
				// Get channel that's ready for more bytes
				SocketChannel sChannel = (SocketChannel) selKey.channel();

				if (listen_thread) {
					Log.d(TAG, "deregister SelectionKey.OP_READ");
					selKey.interestOps(selKey.interestOps() & ~SelectionKey.OP_READ);
					if (sChannel == SignageApplication.listenSocket) {
						last_time_invoked = System.currentTimeMillis();
						SignageApplication.check_alive = false;
						Log.d(TAG, "listen socket invoked!:" + this);
					}
				}

				readBuffer.clear();

				StringBuffer text = new StringBuffer();
				Chattext cht = new Chattext("");
				while (true) {
					if (sChannel.read(readBuffer) == -1) {
						iCountEOF++;
						if (text.length() == 0)
							break;
					}
					iCountEOF = 0;

					iCount = 0;
					readBuffer.flip();

					text.append(asciiDecoder.decode(readBuffer).toString());

					int k;
					String sin = text.toString();
					while (true) {
						k = sin.indexOf("\r\n.\r\n");
						if (k < 0)
							break;
						String s7 = sin.substring(0, k + 5);
						cht.Init(s7);

						while (cht.FillNext() == 1) {
							// callback
							FilterCommand(cht, false);
						}

						k = k + 3;
						text.delete(0, k);
						sin = text.toString();
					}

					k = sin.indexOf("\r\n..\r\n");
					if (k == -1)
						readBuffer.clear();
					else {
						Log.d(TAG, "!FOUND double dots listen! cmdid=" + String.valueOf(cht.command_id));

						sendMessage(sChannel, ".\r\n..\r\n");

						if (listen_init == false) {
							listen_init = true;

							// Notify all connected client's connected
							for (int i = mClients.size() - 1; i >= 0; i--) {
								try {
									Message msg = new Message();
									msg.what = 146;
									mClients.get(i).send(msg);
								} catch (RemoteException e) {
									// The client is dead. Remove it from the
									// list;
									// we are going through the list from back to
									// front
									// so this is safe to do inside the loop.
									mClients.remove(i);
								}
							}
						}
						break;
					}
				} // end while

				// Some data was read from the socket
				if (text.length() > 0) {
					if (listen_thread) {
						Log.d(TAG, "re-register SelectionKey.OP_READ:" + text.length());
						selKey.interestOps(selKey.interestOps() | SelectionKey.OP_READ);
					}

					return 1;
				}

				if (sChannel.isConnected()) {
					if (iCountEOF >= 1) {
						Log.d(TAG, "detect -1>=1");
						// Unregister the channel with this selector
						selKey.cancel();
						if (sChannel == SignageApplication.listenSocket) {
							last_time_invoked = System.currentTimeMillis() - (time_to_check + wait_check - 2500);
							SignageApplication.check_alive = true;
							SignageApplication.connected = false;
							disconnected = false;
							reconnect = true;
						}
						
						return 0;
					}

					// The (quiet) channel is still open; return normally
					Log.d(TAG, "still connected ret=1");
					if (listen_thread) {
						Log.d(TAG, "re-register SelectionKey.OP_READ:0");
						selKey.interestOps(selKey.interestOps() | SelectionKey.OP_READ);
					}
					
					return 1;
				}

				// returned -1; we assume it was closed due to the other peer
				// closing the connection.
				Log.d(TAG, "ret=0");
				// Unregister the channel with this selector
				selKey.cancel();
				if (sChannel == SignageApplication.listenSocket) {
					last_time_invoked = System.currentTimeMillis() - (time_to_check + wait_check - 2500);
					SignageApplication.check_alive = true;
					SignageApplication.connected = false;
					reconnect = true;
				}
				
				return 0;
			} // end isReadable
			
			return 1;
			
		}
		
		private void readIncomingMessages() {
			int retval = 1;
			boolean select_event = false;
			
			try {
				while (true) {
					//block here,wait for server replies
					if (!SignageApplication.connected) {
						try {
							if (!select_event) {
								if (original_connected)
									SignageApplication.connected = true;
								select_event = true;
							}
							
							SignageApplication.total_event = connectSelector.select();
					
						} catch (IOException e) {
							Log.d(TAG, "wait for event error");
							error_read = true;
							break;
						}
						
						if (SignageApplication.total_event > 0) {
							// Get set of ready objects
							Set<SelectionKey> readyKeys = connectSelector.selectedKeys();
							Iterator<SelectionKey> readyItor = readyKeys.iterator();

							// Walk through set
							while (readyItor.hasNext()) {
								// Get key from set
								SelectionKey selKey = (SelectionKey) readyItor.next();
								// Remove current entry
								readyItor.remove();
								
								try {
									retval = processSelectionKey(selKey);
									if (retval == 0) {
										Log.d(TAG, "cancel selKey.cancel");
										selKey.cancel();
									}
								} catch (IOException e) {
									// Close channel and unregister selKey
									Log.d(TAG, "error:" + e.getMessage());
									selKey.cancel();
								}
								
							} // end while
							
							Log.d(TAG, "while loop done");
							if (disconnected) {
								Log.d(TAG, "DISCONNECTED0!");
								break;
							}
							
						} // end select

						continue;
					} else {
						try {
							SignageApplication.total_event = readSelector.select();
						} catch (IOException e) {
							Log.d(TAG, "wait for event error");
							error_read = true;
							break;
						}
					}

					if (exit_thread) {
						Log.d(TAG, "exit_thread!");
						break;
					}

					if (disconnected) {
						Log.d(TAG, "DISCONNECTED1!");
						break;
					}

					if (error_read) {
						break;
					}

					// Get set of ready objects
					Set<SelectionKey> readyKeys = readSelector.selectedKeys();
					Iterator<SelectionKey> readyItor = readyKeys.iterator();

					// Walk through set
					while (readyItor.hasNext()) {
						SelectionKey selKey = (SelectionKey) readyItor.next();
						readyItor.remove();

						// Get key from set
						try {
							retval = processSelectionKey(selKey);
						} catch (IOException e) {
							// Close channel and unregister selKey
							Log.d(TAG, "read:" + e.getMessage());
							selKey.cancel();
						}

					} // end while loop for select

					if (retval == 0) {
						Log.d(TAG, "RET=0");
						error_read = true;
						break;
					} else if (retval < 0) {
						Log.d(TAG, "RET=" + String.valueOf(retval));
						error_read = true;
						break;
					}

					if (disconnected) {
						Log.d(TAG, "DISCONNECTED!");
						last_time_invoked = System.currentTimeMillis() - (time_to_check + wait_check - 2500);
						SignageApplication.connected = false;
						break;
					}

					if (sameidconnected || error_read)
						break;
				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage() + " LOOP BREAK!");
				last_time_invoked = System.currentTimeMillis() - (time_to_check + wait_check - 2500);
				error_read = true;
			}
		}

		public boolean ProcessInitialization(SocketChannel channel) throws IOException {
			// Send messages to server
			Log.d(TAG, "C: Connected:" + IPAddress);

			if (init)
				initializing = true;
			
			disconnected = false;
			String initialize_string = "";
			if (LocalCht.Text.length() > 0)
				initialize_string += "TX " + LocalCht.Text + "\r\n";

			initialize_string += "CD " + String.valueOf(LocalCht.command_id) + "\r\n";

			if (LocalCht.Fromid.length() > 0) {
				if (encode_fromid)
					initialize_string += "FR " + Base64.encodeBytes(SignageApplication.UserID.getBytes(), 0, SignageApplication.UserID.length()) + " " + LocalCht.Fromid
							+ "\r\n";
				else
					initialize_string += "FR " + LocalCht.Fromid + "\r\n";
			} else {
				if (encode_fromid)
					initialize_string += "FR " + Base64.encodeBytes(SignageApplication.UserID.getBytes(), 0, SignageApplication.UserID.length()) + " " + "\r\n";
			}

			if (LocalCht.To.length() > 0)
				initialize_string += "TO " + LocalCht.To + "\r\n";

			if (LocalCht.Status > 0)
				initialize_string += "ST " + String.valueOf(LocalCht.Status) + "\r\n";

			if (LocalCht.Mode > 0)
				initialize_string += "MD " + String.valueOf(LocalCht.Mode) + "\r\n";

			if (LocalCht.Room.length() > 0)
				initialize_string += "RM " + LocalCht.Room + "\r\n";
			
			if (LocalCht.qnumber != null) {
				initialize_string += "SZ " + String.valueOf(LocalCht.qnumber.length) + "\r\n";
				int nSize = LocalCht.qnumber.length;
				int nRead = 0;
				int nChunk;
				do {
					nChunk = Math.min(60, nSize - nRead);
					initialize_string += "BF " + Base64.encodeBytes(LocalCht.qnumber, nRead, nChunk) + "\r\n";
					nRead += nChunk;
				} while (nRead < nSize);

				LocalCht.qnumber = null;
			}

			initialize_string += ".\r\n..\r\n";

			Log.d(TAG, "SendMessage");

			sendMessage(channel, initialize_string);

			if (listen_thread) {
				SignageApplication.connected = true;
				Log.d(TAG, "Listen to incoming...listen thread");
				if (!reconnect)
					sendEmptyMessage(102);
				return true;
			}

			readBuffer.clear();

			StringBuffer text = new StringBuffer();
			// set once the first reply after START has ended the inner scan
			boolean cmd_ok = false;
			while (channel.read(readBuffer) != -1) {
				readBuffer.flip();
				text.append(asciiDecoder.decode(readBuffer).toString());

				int k;
				String sin = text.toString();
				while (true) {
					k = sin.indexOf("..\r\n");
					if (k == 0) {
						k = k + 4;
						text.delete(0, k);
						break;
					}

					k = sin.indexOf(".\r\n");
					if (k == 0) {
						k = k + 3;
						text.delete(0, k);
						break;
					}

					k = sin.indexOf("\r\n.\r\n");
					if (k < 0) {
						break;
					}

					String s7 = sin.substring(0, k + 5);
					Chattext cht = new Chattext(s7);
					if (cht.FillNext() == 1) {
						if (bcommand) {
							sendAMessage(cht, process_id);
						}

						if (init && proceed == false) {
							Log.d(TAG, "init=true " + s7);
							if (cht.Status == 1) {
								proceed = true;
								SignageApplication.DisplayID = cht.To;
								if (cht.Text.length() > 0)
									SignageApplication.TerminalID = cht.Text;

								Log.d(TAG, "fromid=" + cht.Fromid);
								StringTokenizer st = new StringTokenizer(cht.Fromid);
								int token_counter = 0;
								while (st.hasMoreElements()) {
									String sz = (String) st.nextElement();
									token_counter++;
									Log.d(TAG, "Token=" + String.valueOf(token_counter) + " " + sz);
									if (token_counter == 2) {
										if (Integer.parseInt(sz) > 0) {
											SignageApplication.enabled_next = true;
										} else {
											SignageApplication.enabled_next = false;
										}
									}

									if (token_counter == 3) {
										SignageApplication.access_right = Integer.parseInt(sz);
									}

								} // end while

								if (SignageApplication.enabled_next) {
									Log.d("CB", "FIFO Enabled!");
								} else {
									Log.d(TAG, "FIFO disabled!");
								}

								sendAMessage(cht, 998);
							} // end status=1
						} // end if init

					}

					k = k + 3;
					text.delete(0, k);
					sin = text.toString();

					if (proceed && !cmd_ok) {
						cmd_ok = true;
						break;
					}
				} // end while infinite loop

				k = sin.indexOf("\r\n..\r\n");
				if (k >= 0) {
					k = k + 6;
					text.delete(0, k);
					break;
				} else {
					readBuffer.clear();
				}

			}

			/* read more stuff until the end of the response has been found */
			if (proceed) {
				readBuffer.clear();
				while (channel.read(readBuffer) != -1) {
					readBuffer.flip();
					text.append(asciiDecoder.decode(readBuffer).toString());

					int k;
					String sin = text.toString();
					while (true) {
						k = sin.indexOf("\r\n.\r\n");
						if (k < 0)
							break;
						String s7 = sin.substring(0, k + 5);
						Chattext cht = new Chattext(s7);
						while (cht.FillNext() == 1) {
							FilterCommand(cht, true);
						}

						k = k + 3;
						text.delete(0, k);
						sin = text.toString();
					}

					k = sin.indexOf("\r\n..\r\n");
					if (k == -1)
						readBuffer.clear();
					else
						break;

				}

				/* send termination string to device */
				sendMessage(channel, ".\r\n..\r\n");

				if (init)
					sendEmptyMessage(107);
			}

			if (listen_thread) {
				SignageApplication.connected = true;

				sendMessage(channel, ".\r\n..\r\n");

				Log.d(TAG, "Listen to incoming...listen thread");
				SignageApplication.ErrorString = "Connected!";
				sendEmptyMessage(139);
			} else {
				if (init)
					sendEmptyMessage(102);

				this.sChannel.close(); // close the socket connection with the
									// server
				Log.d(TAG, "SOCKET CLOSE id=" + String.valueOf(process_id));
			}

			return true; /* success */
		}

	} // end of ListenClientThread

}

package com.ixremex.lib;

import android.util.Log;
import com.bravivex.lib.Base64;
import com.bravivex.lib.BaseService;
import com.bravivex.lib.Chattext;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.StringTokenizer;

/**
 * Network core: ListenClientThread connects to IPAddress:TcpPort, sends one request built from
 * LocalCht as "XX value\r\n" lines, then reads replies framed by "\r\n.\r\n" (one message) and
 * "\r\n..\r\n" (end of batch).
 */
public class OnceServiceCore extends BaseService {
	private boolean reconnect = false;
	
	/**
	 * With listen_thread set, the channel is non-blocking, is stored in
	 * SignageApplication.listenSocket and is handed to readIncomingMessages(); otherwise it is a
	 * blocking one-shot request/response that returns right after the reply is read.
	 */
	public class ListenClientThread implements Runnable { 
		public boolean init;
		public String IPAddress;
		public long ThreadID;
		private boolean proceed;
		private SocketChannel sChannel;
		private ByteBuffer writeBuffer;
		private ByteBuffer readBuffer;
		private CharsetDecoder asciiDecoder;
		public Selector readSelector = null;
		public Selector connectSelector = null;
		public int TcpPort = 0;
		public Chattext LocalCht;
		public String TAG = "CALLBUTTON";
		public int process_id;
		public boolean bcommand;
		public boolean listen_block;
		public boolean sameidconnected;
		boolean original_connected = false;
		boolean encode_fromid=false;
		boolean ret_process_id = false;
		int CountChatItem = 0;
		public boolean listen_thread=false; 
		public void run() {  
			try { 
				if (this.listen_thread){
					// Any earlier listen channel and selector are closed first so that a reconnect
					// never leaves a previous socket registered.
					if (this.readSelector != null)
					{
						this.readSelector.close();
						this.readSelector = null;	
						SignageApplication.listenSocket.close();
						
					}
					
					if (this.readSelector == null)
						this.readSelector = Selector.open();
					
					if (this.connectSelector != null)
					{
						this.connectSelector.close();
						this.connectSelector = null;
					}
					
					if (this.connectSelector == null)
						this.connectSelector = Selector.open();
					
				
					// Message 101 is posted only on a first connect, not on a reconnect.
					if (!reconnect) {
						sendEmptyMessage(101);
					}
					disconnected = false;
				}
				
				// Saved so a failed connect can restore the earlier connected flag.
				original_connected = SignageApplication.connected;
				
				// connect now

				writeBuffer = ByteBuffer.allocateDirect(4096);
				// Both buffers hold 4096 bytes, so one read returns at most 4096 bytes; longer
				// replies are joined in bal.
				readBuffer = ByteBuffer.allocateDirect(4096);

			    // ISO-8859-1 maps each byte to one char, so a multi-byte sequence split across two
			    // reads cannot be corrupted by decoding.
			    asciiDecoder = Charset.forName("ISO-8859-1").newDecoder();
				try { 
				    // An address taken from InetAddress.toString() can start with '/'; it is
				    // stripped before being resolved.
				    if ((IPAddress.length()>1) && (IPAddress.charAt(0) == '/'))
				    	IPAddress = IPAddress.substring(1);
				   
					Log.d(TAG, "Connecting..." + IPAddress + " Thread=" + String.valueOf(ThreadID));
					InetSocketAddress sockAddr = new InetSocketAddress(IPAddress, TcpPort);
										
					sChannel = SocketChannel.open();
					
					if (this.listen_thread){
						SignageApplication.connected = false;
						SignageApplication.listenSocket = sChannel;
						sChannel.socket().setKeepAlive(true);
					}
										
					if (this.listen_thread)
					{
						sChannel.configureBlocking(false);
						sChannel.register(connectSelector, SelectionKey.OP_CONNECT);
						sChannel.register(readSelector, SelectionKey.OP_READ);					
					}
					else
						sChannel.configureBlocking(true);
					
					BaseService.connecting = true;
					SignageApplication.iConnecting = 0;
					
					if (this.listen_thread)
					{
						try {
							// On a non-blocking channel connect() may return before the handshake
							// ends; completion is left to readIncomingMessages().
							sChannel.connect(sockAddr);
						} catch (Exception e) {
							SignageApplication.ErrorString = e.getMessage();
							Log.d(TAG, String.valueOf(SignageApplication.ErrorString));
							sendEmptyMessage(139);
							SignageApplication.connected = false;
							return;
						}
					}
					else
					{						
						// A blocking connect with a 5000 ms timeout; a timeout throws and is
						// handled by the IOException branch below.
						sChannel.socket().connect(sockAddr,5000);
						
						if (!sChannel.isConnected() && (!this.listen_thread ||  this.listen_block))
						{
							sChannel.close();
							Log.d(TAG, "C: Connecting...failed!");
							
							if ((this.listen_thread==true) && (original_connected == true))
								SignageApplication.connected  = true;
							
							return;
						}
					}	
					
					BaseService.connecting = false;
					SignageApplication.iConnecting = 0;
					
					if (this.listen_thread){
						Log.d(TAG,"readIncomingMessages()");
						BaseService.disconnected = false;
						readIncomingMessages();
						Log.d(TAG,"readIncomingMessages() Done! Thread=" + String.valueOf(this.ThreadID));
						// The listen thread ends here; it never sends the request below.
						sChannel.close();
						
						if (BaseService.disconnected)
					    	sendEmptyMessage(106);
					    
					    if (BaseService.disconnected)
							SignageApplication.connected = false;
					    	
					    // Another session logged in with the same id, so auto login and the app
					    // timer are switched off.
					    if (sameidconnected){
					    	SignageApplication.connected = false;
					    	SignageApplication.auto_login = false;
					    	SignageApplication.app_timer_on = false;
					    	
					    }
					    
						disconnected = false;
						connecting = false;
						// Leaves disconnected set when the app still counts as connected, so the
						// connection state is looked at again later.
						if (SignageApplication.connected)
							disconnected = true;
						
						return;
					}
				
				} catch (IOException e) {
					Log.d(TAG, "C: Connecting...failed:Exception: " + e.getMessage());
					if (this.listen_thread){
						BaseService.connecting = false;
						sendEmptyMessage(104);
					}
					return;
				}

				Log.d(TAG, "Connected to:" + IPAddress);
				
				if (this.init) 
					BaseService.initializing = true;
				
				BaseService.disconnected = false;
				// The request ends with ".\r\n..\r\n": an empty message terminator followed by end
				// of batch.
				String dd = ""; 
				String txt;
				txt = "";
				
				if (LocalCht.Text.length()>0)
				  txt = "TX " + LocalCht.Text +"\r\n";
		    
				txt += "CD " + String.valueOf(LocalCht.command_id) + "\r\n";
				 
			     // With encode_fromid the FR line begins with the Base64 of UserID, and it is sent
			     // even when Fromid is empty.
			     if (LocalCht.Fromid.length()>0){
			    	 if (encode_fromid)
			    		 txt += "FR " + Base64.encodeBytes(SignageApplication.UserID.getBytes(), 0, SignageApplication.UserID.length()) + " " +  LocalCht.Fromid +"\r\n"; 
			    	 else
			    		 txt += "FR " + LocalCht.Fromid +"\r\n"; 
			     }
			     else
			     {
			    	 if (encode_fromid)
			    		 txt += "FR " + Base64.encodeBytes(SignageApplication.UserID.getBytes(), 0, SignageApplication.UserID.length()) + " " +"\r\n";
			     }
			     if (LocalCht.To.length()>0)
			    	  txt += "TO " + LocalCht.To + "\r\n";
			     
			     if (LocalCht.Status > 0)
			    	  txt += "ST " + String.valueOf(LocalCht.Status) + "\r\n";
			     
			     if (LocalCht.Mode > 0)
			    	  txt += "MD " + String.valueOf(LocalCht.Mode) + "\r\n";
			     
			     if  (LocalCht.Room.length() > 0)
			       txt += "RM " + LocalCht.Room + "\r\n"; 
			    			    
			     if (LocalCht.qnumber != null) {
			    	// SZ gives the full byte count; the data then follows in BF lines of at most
			    	// 60 raw bytes, each Base64 encoded (e.g. 150 bytes gives 60, 60, 30).
			    	txt += "SZ " + String.valueOf(LocalCht.qnumber.length) + "\r\n";
		 			int i = 0;
		 			int cx = 60;
		 			byte [] buf = LocalCht.qnumber;
		 			
		 			do {
		 				int ncopy = Math.min (cx, buf.length-i);
		 				
		 				txt += "BF " + Base64.encodeBytes(buf, i, ncopy) + "\r\n";
		 				i += ncopy;
		 			} while (i < buf.length);
		 			
		 			// Cleared so the same payload is never sent again with a later request.
		 			LocalCht.qnumber = null;
			     }
				
		    	txt += ".\r\n..\r\n";
		    				
				sendMessage(sChannel,txt);
				readBuffer.clear();
				StringBuffer bal = new StringBuffer();
				Chattext Cht = new Chattext("");
				// doubleDots flags an end-of-batch marker that was removed inside the scan block
				// but must still stop the read loop.
				int  doubleDots = 0;
				// set once the first message after proceed has been handled
				int proceedHandled = 0;
				
				readLoop:
				while (true) {
					// read data until no more data exists in the socket
					if (sChannel.read(readBuffer) == -1) {
						Log.d(TAG,"no more data break, balance len=" + String.valueOf(bal.length()));
						break;
					}
					
					readBuffer.flip();
				    dd = asciiDecoder.decode(readBuffer).toString();
					 
					bal.append(dd);
				    dd = bal.toString();
				    
					while (true)
					{
						int ii;
						int iend;
						scan: {
						    // A leading end marker with no message ahead: the caller gets
						    // process_id once (ret_process_id) and 4 chars are dropped.
						    if (( ii = dd.indexOf("..\r\n")) == 0 ) {
						    	if (!ret_process_id){
						    		SignageApplication.on_receiving_data=false;
						    		sendAMessage(Cht,process_id);
						    		ret_process_id=true;
						    	}
						    	//1. Double dots,break	    	
						    	iend = ii;
						    	bal.delete(0, iend+4);
						    	Log.d("CB","found dot dot \r\n, break balance len=" + String.valueOf(bal.length()));
						    	bal.length();
						    	dd = bal.toString();  	
						    	break scan;
						    }  
						    else if ((ii = dd.indexOf("\r\n..\r\n")) == 0)
						    {
						    	if (!ret_process_id){
						    		SignageApplication.on_receiving_data=false;
						    		sendAMessage(Cht,process_id);
						    		ret_process_id=true;
						    	}
						    	
						    	//1. Double dots,break
						    	iend = ii;
						    	bal.delete(0, iend+4);
						    	dd = bal.toString();  	
						    	
						    	Log.d(TAG,"!FOUND double dots! before proceed=" + String.valueOf(bal.length()));
						    				    										    		
						    	// Only 2 chars or fewer left after the marker, so this batch is
						    	// taken as finished.
						    	if (bal.length()<=2) {
						    		doubleDots = 1;			    	
								    break scan;
						    	}
						    }
						    
						    if (( ii = dd.indexOf(".\r\n")) == 0 ) {
						    	//2. Single dot,break
						    	iend = ii;
						    	bal.delete(0, iend+3);
						    	dd = bal.toString();  
						    	if (bal.length()==0)
						    		break scan;
						    	
						    	Log.d(TAG,"found dot \r\n, break balance len=" + String.valueOf(bal.length()));
						    }
						    
						    
						    // Only a complete message up to "\r\n.\r\n" is parsed; a partial tail
						    // stays in bal until the next read.
						    iend = dd.indexOf("\r\n.\r\n");
						   
					        if (iend >= 0 ) 
							{
							   String msg = dd.substring(0, iend + 5); 
							   if (process_id == 134) Log.d(TAG, String.valueOf(this.CountChatItem));
							   Cht.Init(msg);							   
							   int ret = Cht.FillNext();
							  							  							   								   
								if (ret == 1) {
									CountChatItem++;
										
									if (bcommand) {
										if (process_id == 124){
											if (Cht.Text.length()>0)
												SignageApplication.loginok=true;
											else
												SignageApplication.loginok=false;
										}
										
										ret_process_id = true;
										SignageApplication.SharedChattext.Fromid=Cht.Fromid;
										SignageApplication.SharedChattext.Room=Cht.Room;
										SignageApplication.SharedChattext.Status=Cht.Status;
										SignageApplication.SharedChattext.Mode=Cht.Mode;
										SignageApplication.SharedChattext.To=Cht.To;
										SignageApplication.SharedChattext.Text=Cht.Text;
										SignageApplication.SharedChattext.command_id=Cht.command_id;
									
										
										Log.d(TAG,"count=" + String.valueOf(CountChatItem) + " process_id=" + String.valueOf(process_id) + " size=" + String.valueOf(Cht.Size) + " status=" + String.valueOf(Cht.Status) + " id=" + String.valueOf(Cht.command_id));
										
										// A status above zero with encode_fromid means more data
										// will follow, so the message goes through FilterCommand
										// instead of finishing the request.
										if (Cht.Status > 0)
											if (encode_fromid)
												SignageApplication.on_receiving_data=true;
											else
												SignageApplication.on_receiving_data=false;
											
										else
											SignageApplication.on_receiving_data=false;
										    		
										if (!SignageApplication.on_receiving_data)
											sendAMessage(Cht,process_id);
										else
											FilterCommand(Cht, true);
									
									}

									// The first status-1 reply of an init connection sets proceed
									// and carries DisplayID in To, TerminalID in Text, and in
									// Fromid the space-separated tokens: 2 is the enabled_next
									// flag and 3 is access_right.
									if (init && !proceed) {
										Log.d(TAG,"init=true " + msg);
										if (Cht.Status == 1) {
											proceed = true;
											SignageApplication.DisplayID = Cht.To;
											
											if (Cht.Text.length()>0)
												SignageApplication.TerminalID = Cht.Text;

											Log.d(TAG,"fromid=" + Cht.Fromid);
											
											
											 StringTokenizer st = new StringTokenizer(Cht.Fromid);
								             int token =0;
								             while(st.hasMoreElements())
								             {
								                 String str = (String) st.nextElement();
								                 token++;
								                 Log.d(TAG,"Token=" + String.valueOf(token) + " "+ str);
								                 
								                 if (token ==2){
								                	 // A token that is not a number throws
								                	 // NumberFormatException, which is caught by the
								                	 // outer Exception handler.
								                	 if (Integer.parseInt(str)> 0)
								                		 SignageApplication.enabled_next=true;
								                	 else
								                		 SignageApplication.enabled_next=false;
								                 }
								                 
								                 if (token ==3){
								                	 SignageApplication.access_right = Integer.parseInt(str);
								                 	}
								             }
											
										
											Log.d(TAG,"message handler0.2!");
											sendAMessage(Cht,998);
										}
									}
								}
								else
									Log.d(TAG, "ret=0");
								// Only 3 chars are removed, so the "\r\n" that ended the message
								// stays and the next one starts with "\r\n", which the
								// "\r\n..\r\n" checks expect.
								iend +=  3;
								bal.delete(0, iend);
								dd = bal.toString();
								
							    if (process_id == 134) Log.d(TAG, "3.134=" + dd);
							    
							    // After proceed, the loop falls through to the end-marker check
							    // once so that the batch can end.
							    if (!proceed || proceedHandled != 0) {
							    	doubleDots = 0;
							    	continue;
							    }
							    proceedHandled = 1;
							}
							doubleDots = 0;
						}
					    
						iend = dd.indexOf("\r\n..\r\n");
						
						if ((iend >= 0) || (doubleDots==1)) {
							Log.d(TAG,"!FOUND double dots!");
							//1. Double dots,break	
							if (!encode_fromid){
								// When iend is -1 because doubleDots set the stop, adding 6 gives
								// 5 and deletes 5 more chars.
								iend += 6;
						    	bal.delete(0, iend);
						    	Log.d(TAG,"1.Double dots, break");
						    	break readLoop;
							} 
							
							
							if (Cht.Status == 0) {
						    	iend += 6;
						    	bal.delete(0, iend);
						    	Log.d(TAG,"Status=0, break");
							    break readLoop;
							}else{
						    	iend += 6;
						    	bal.delete(0, iend);
							}
				    	

						}
						
						break;
					}
					
					readBuffer.clear();
					doubleDots = 0;
				}

				// Once init has proceeded, queued server messages are read until end of batch,
				// then the batch is closed with ".\r\n..\r\n".
				if (proceed) {
					readBuffer.clear();
					// drain any queued up messages from the server

					drainLoop:
					while (true) {
						// read data until no more data exists in the socket
						if (sChannel.read(readBuffer) != -1) {
							readBuffer.flip();
							String s = asciiDecoder.decode(readBuffer).toString();
							bal.append(s);
							s = bal.toString();


							while (true)
							{

								int iend = s.indexOf("\r\n.\r\n");

								if (iend < 0) {

									// Only a message terminator is processed; an end marker with
									// nothing ahead of it ends the drain.
									if (s.indexOf("\r\n..\r\n") != -1)
										break;

									readBuffer.clear();
									continue drainLoop;
								}

								Cht.Init(s.substring(0,iend+5));

								int ret = Cht.FillNext();

								while (ret == 1)
								{
									// each iteration processes 1 message
									FilterCommand(Cht, true);
									ret = Cht.FillNext();
								} // while

								//skim off this message from the balance
								iend +=  3;
								bal.delete(0, iend);
								s = bal.toString();

							} // while
						}

						// terminate this batch
						sendMessage(sChannel,".\r\n..\r\n");
						if (init) sendAMessage(Cht, 107);
						break;
					} // while(true)
				}

				// 102 is posted after every init exchange; the caller gets process_id only if no
				// reply sent it already.
				if (init) sendAMessage(Cht, 102);
				if (!ret_process_id && bcommand) {
					sendAMessage(Cht, process_id);
					ret_process_id = true;
				}

				sChannel.close();
				
				Log.d(TAG, "SOCKET CLOSE id=" + String.valueOf(process_id));
			} catch (IOException e) {
				
				Log.d(TAG, e.getMessage() + " id=" + String.valueOf(process_id));
				
			} catch (Exception e) {
				Log.e(TAG, "Error",e);
				SignageApplication.connected = false;
				return;
			}
		} 
	}
	
}

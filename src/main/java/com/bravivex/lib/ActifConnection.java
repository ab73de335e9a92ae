/*
 * Downloads one file from a server over a line-based TCP protocol and appends it to a partial
 * output file. The transfer resumes from that file's current length and sends progress broadcasts
 * to the app's own package. openConnection sends a tagged request through sendMessage,
 * prepWriteBuffer and channelWrite. It then reads reply records until one gives the total size,
 * and decodes base64 lines into the output file: first from text left over after the header, then
 * from further channel reads, then from any held fragment. The channel, both byte buffers and the
 * decoder are instance fields shared by every step. When the received length reaches the announced
 * size, the output file is renamed over the target file.
 */
package com.bravivex.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class ActifConnection {
    /**
     * Set to 4082 by both constructors; nothing else assigns it.
     */
    private int TcpPort;
    /**
     * Empty unless the caller sets it before openConnection; it is sent as the FR line only when
     * non-empty.
     */
    public String UserID;
    /**
     * Read only when cmdid is 400 and the server's status is not 1, together with sync_id, to
     * delete a metadata entry.
     */
    public String id;
    /**
     * Sent to the server as the TX line and passed as the KEY extra of every progress broadcast.
     */
    private String file_path;
    /**
     * Partial file that receives the decoded bytes in append mode; its length at call time is the
     * resume offset sent as the TO line.
     */
    private File output;
    public String sync_id;
    /**
     * Final destination, replaced by output on completion; its absolute path is the FILEPATH
     * extra.
     */
    private File file;

    private String IPAddress;
    /**
     * Replaced with a new reader over each batch of decoded text, so it only ever holds the latest
     * batch.
     */
    public BufferedReader reader;
    private Context context;
    /**
     * The first constructor leaves it at 0; the only value the code checks for is 400.
     */
    private int cmdid;

    private ByteBuffer writeBuffer;
    private ByteBuffer readBuffer;
    /**
     * ISO-8859-1 maps each byte to exactly one char, so a read that ends mid-line cannot split a
     * multi-byte character.
     */
    private CharsetDecoder asciiDecoder;

    private SocketChannel sChannel; // A socket channel read and write
    /**
     * Milliseconds slept between write attempts on the non-blocking channel.
     */
    private static final long CHANNEL_WRITE_SLEEP = 10;
    /**
     * Size of each buffer; a request longer than this makes put throw BufferOverflowException,
     * which openConnection's generic catch turns into a false result.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Intent action and extra keys used by publishResults.
     */
    public static final String NOTIFICATION = "DOWNLOAD_PROGRESS";
    public static final String FILEPATH = "filepath";
    public static final String RESULT = "result";

    /**
     * Leaves cmdid at 0, so the metadata delete on a refused request never runs.
     */
    public ActifConnection(Context Context,String IP,String filename,File output,File downloaded_file)
    {
        this.TcpPort = 4082;
        this.UserID  = "";
        this.id = "";
        this.file_path = filename;
        this.output = output;
        this.sync_id = "";
        context = Context;
        IPAddress = IP;
        this.file = downloaded_file;
        cmdid = 0;
        writeBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        readBuffer  = ByteBuffer.allocateDirect(BUFFER_SIZE);
        asciiDecoder = Charset.forName("ISO-8859-1").newDecoder();
    }
    /**
     * Same as the other constructor, but the caller chooses cmdid.
     */
    public ActifConnection(Context Context,String IP,String filename,File output,File downloaded_file,int cmdid)
    {
        this.TcpPort = 4082;
        this.UserID  = "";
        this.id = "";
        this.file_path = filename;
        this.output = output;
        this.sync_id = "";
        context = Context;
        IPAddress = IP;
        this.cmdid = cmdid;
        this.file = downloaded_file;;
        writeBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        readBuffer  = ByteBuffer.allocateDirect(BUFFER_SIZE);
        asciiDecoder = Charset.forName("ISO-8859-1").newDecoder();
    }
    // Prepare the internal byte buffer for writing
    private void prepWriteBuffer(String stringData) {
        // Clear, put, then flip leaves position 0 and limit at the message length, so channelWrite
        // sends exactly the message bytes.
        writeBuffer.clear();
        writeBuffer.put(stringData.getBytes());
        writeBuffer.flip();
    }
    /**
     * Writes until the number of bytes accepted equals the bytes remaining at entry; on a
     * non-blocking channel write may accept 0 bytes, so several passes can be needed.
     */
    private void channelWrite(SocketChannel channel, ByteBuffer writeBuffer) {
        long nbytes = 0;
        long toWrite = writeBuffer.remaining();

        // Loop on the channel.write() call since it will not necessarily
        // write all bytes in one shot
        while (nbytes != toWrite) {
            try {
                nbytes += channel.write(writeBuffer);
            } catch (Exception e) {
                // On an exception the loop stops and the method returns normally, whatever was
                // written so far.
                break;
            }

            // Wait for a bit to avoid busy looping
            try {
                Thread.sleep(CHANNEL_WRITE_SLEEP);
            } catch (InterruptedException e) {
            }
        }

        // Puts position back to 0 with the limit unchanged.
        writeBuffer.rewind();
    }
    private void sendMessage(SocketChannel channel, String message) {
        prepWriteBuffer(message);
        channelWrite(channel, writeBuffer);
    }

    /*
 * Called after a chunk of data is retrieved
 */
    private void publishResults(String key, String filename, int status, int progress,float download_progress) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(FILEPATH, filename);
        intent.putExtra(RESULT, status);
        intent.putExtra("PROGRESS",progress);
        intent.putExtra("download_progress",download_progress);
        intent.putExtra("KEY",key);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    /**
     * Returns true only when a status-1 record gave a positive size and at least that many bytes
     * have been written in total; every other path, including exceptions, returns false.
     */
    public boolean openConnection()
    {
        Chattext Ct = new Chattext("");
        Ct.command_id = 99;
        Ct.Fromid = this.UserID;
        Ct.Text = file_path;
        long current_dsize = 0;
        // With a 1000-byte partial file, TO is "1000" and current_dsize starts at 1000, so
        // progress counts the earlier bytes too.
        if (output.exists()) {
            current_dsize = output.length();
            Ct.To = String.valueOf(current_dsize);
        }
        else
        {
            Ct.To = "0";
            current_dsize = 0;
        }
        Log.d("actif.connection", "progress:" + IPAddress+":"+file_path+" offset:"+current_dsize);
        InetSocketAddress socketAddress = new InetSocketAddress(IPAddress, TcpPort);

        FileOutputStream fs = null;
        try {
            // The connect happens in blocking mode; the switch to non-blocking comes after, so
            // every later read returns 0 when no data is waiting and the loops keep their own
            // timeouts.
            sChannel = SocketChannel.open();
            sChannel.connect(socketAddress);
            sChannel.socket().setSoTimeout(10*1000);

            // Put the channel in non-blocking mode for the write operations
            sChannel.configureBlocking(false);
            // Each field is a two-letter tag, a space, the value and CRLF, and empty or
            // non-positive fields are omitted. With TX "a/b", FR "u7" and no partial file, the
            // request starts "TX a/b\r\nCD 99\r\nFR u7\r\nTO 0\r\n".
            String payload2="";
            if (Ct.Text.length() > 0)
            {
                payload2 += "TX "+Ct.Text+"\r\n";
            }
            payload2 += "CD "+String.valueOf(Ct.command_id)+"\r\n";
            if (Ct.Fromid.length() > 0)
            {
                payload2 += "FR "+Ct.Fromid+"\r\n";
            }
            if (Ct.To.length() > 0)
            {
                payload2 += "TO "+Ct.To+"\r\n";
            }
            if (Ct.Status > 0)
            {
                payload2 += "ST "+String.valueOf(Ct.Status)+"\r\n";
            }
            if (Ct.Mode > 0)
            {
                payload2 += "MD "+String.valueOf(Ct.Mode)+"\r\n";
            }
            if (Ct.Room.length() > 0)
            {
                payload2 += "RM "+Ct.Room+"\r\n";
            }
            // A line holding one dot followed by a line holding two dots ends the request.
            payload2 += ".\r\n"+"..\r\n";
            sendMessage(sChannel,payload2);
            int nbytes;
            readBuffer.clear();
            String full_str="";
            StringBuffer  sb = new StringBuffer();
            Chattext ret = new Chattext("");
            boolean f_ret = false;
            boolean f_save = false;
            long size = 0;
            // Reset whenever a read returns bytes; ten seconds without any ends the header loop.
            long header_activity = System.currentTimeMillis();
            // Read the server's reply header until the file size is known or the reply ends
            while (true) {
                // -1 means the server closed its side of the connection.
                if ((nbytes = sChannel.read(readBuffer)) == -1) {
                    Log.d("actif.connection","progress: no more data break, balance len="+String.valueOf(sb.length()));
                    break;
                }
                if (nbytes > 0) {
                    header_activity = System.currentTimeMillis();
                }
                else if (System.currentTimeMillis()-header_activity > 10*1000) {
                    Log.d("actif.connection","progress: no header activity so break");
                    break;
                }
                readBuffer.flip();
                // Decoded text accumulates in sb across reads, so a record split over two reads
                // completes on a later one.
                sb.append(asciiDecoder.decode(readBuffer).toString());
                full_str = sb.toString();
                int nPos = 0;
                boolean f_endloop = false;
                // Strips framing markers from the front of sb, then parses at most one complete
                // record ending in CRLF, dot, CRLF.
                do{
                    nPos = full_str.indexOf("..\r\n");
                    // A leading two-dot line ends this scan and keeps the rest of sb.
                    if (nPos == 0){
                        nPos += "..\r\n".length();
                        sb.delete(0,nPos);
                        Log.d("actif.connection","progress: found dot dot \r\n, break balance len="+String.valueOf(sb.length()));
                        full_str = sb.toString();
                        break;
                    }
                    nPos = full_str.indexOf("\r\n..\r\n");
                    // Removes the four chars CRLF plus two dots. If only the trailing CRLF or less
                    // is left, the reply is over; e.g. sb "\r\n..\r\n" becomes "\r\n", length 2,
                    // so f_endloop is set.
                    if (nPos == 0) {
                        nPos += "\r\n..".length();
                        sb.delete(0, nPos);
                        full_str = sb.toString();

                        Log.d("actif.connection", "!FOUND double dots! before proceed="+String.valueOf(sb.length()));
                        if (sb.length() <= "\r\n".length()) {
                            f_endloop = true;
                            break;
                        }
                    }
                    nPos = full_str.indexOf(".\r\n");
                    if (nPos == 0)
                    {
                        nPos += ".\r\n".length();
                        sb.delete(0,nPos);
                        full_str = sb.toString();
                        if (sb.length() == 0)
                        {
                            break;
                        }
                        Log.d("actif.connection","progress:found dot \r\n, break balance len="+String.valueOf(sb.length()));
                    }

                    nPos = full_str.indexOf("\r\n.\r\n");
                    // No complete record buffered yet, so the loop waits for the next read.
                    if (nPos < 0) {
                        break;
                    }
                    // The extra 3 + 2 chars take in the whole five-char terminator; a terminator
                    // starting at index 10 gives a 15-char record.
                    ret.Init(full_str.substring(0,nPos+".\r\n".length()+2));
                    int ret_val = ret.FillNext();
                    // On status 1, Text is parsed as the total size; a non-numeric Text throws
                    // NumberFormatException, which the generic catch turns into false.
                    if (ret_val == 1) {
                        Log.d("actif.connection","progress: size:"+ret.Text+" status:"+ret.Status);
                        if (ret.Status == 1){
                            f_save = true;
                            size = Long.valueOf(ret.Text);
                            f_save = true;
                        }
                        else
                        {
                            // For command 400 a refusal also deletes the metadata entry keyed by
                            // sync_id and id.
                            if (this.cmdid == 400){
                                BravivexApplication.getHelper(context).delete_meta_data_entry("local_video_content_"+this.sync_id,this.id);
                            }
                        }

                    }
                    else {
                        Log.d("actif.connection","progress: ret=0");
                    }
                    // Deletes through the dot only, leaving the record's final CRLF at the front
                    // of sb, where the checks above can match it as the start of "\r\n..\r\n".
                    sb.delete(0,nPos+".\r\n".length());
                    full_str = sb.toString();
                    // Once the size is known, the loop exits so the rest of sb is treated as file
                    // data.
                    if ((f_save == true) && (f_ret == false))
                    {
                        f_ret = true;
                        f_endloop = false;
                        break;
                    }
                }while(true);

                full_str = sb.toString();
                nPos = full_str.indexOf("\r\n..\r\n");
                // A double-dot terminator or f_endloop ends the header phase.
                if ((nPos >= 0) || (f_endloop == true))
                {
                    Log.d("actif.connection","progress: !FOUND double dots!");
                    if (nPos <= 0) {
                        nPos += "\r\n..\r\n".length();
                        sb.delete(0, nPos);
                    }
                    Log.d("actif.connection","progress: 1.Double dots, break");
                    break;
                }

                readBuffer.clear();
            }
            // Without a status-1 record nothing is written and the output file stays untouched.
            if (f_save == false){
                sChannel.close();
                Log.d("actif.connection","close connection");
                return false;
            }
            readBuffer.clear();
            // Append mode puts resumed bytes after the existing partial data.
            fs = new FileOutputStream(output.getPath(), true);
            long time_last_activity = System.currentTimeMillis();
            full_str = sb.toString();
            Log.d("actif.connection", "progress: start:"+full_str);

            // Data lines that arrived in the same reads as the header are decoded first.
            reader = new BufferedReader(new StringReader(full_str), 8196);
            // Base64 line left over from an incomplete chunk
            String line = "";
            long counter = 0;
            long balance_bytes = 0;
            int linelen = 0;
            while ((full_str = reader.readLine()) != null)
            {
                if (full_str.length() <= 0) {
                    continue;
                }
                // A lone dot or double dot ends the data, and clearing f_save stops the channel
                // loop.
                if ( (full_str.equals("..")) || (full_str.equals(".")) ){
                    f_save = false;
                    break;
                }
                else
                {
                    if (full_str.equals("...")){
                        Log.d("actif.connection", "progress: ignoring....1");
                        line = "";
                        continue;
                    }
                    if (line.length() > 0){
                        line += full_str;
                    }
                    else
                    {
                        line = full_str;
                    }
                    if (line.equals("...")){
                        Log.d("actif.connection", "progress: ignoring....1");
                        line = "";
                        continue;
                    }
                    // A short line stops this pass with line still set, so the channel loop
                    // prepends it to the next line it reads.
                    if (line.length() < 4) {
                        break;
                    }

                    while ( (line.length() < 4) ) {
                        line+="=";
                    }
                    byte[] output_buffer = Base64.decode(line);
                    linelen = output_buffer.length;
                    // Lines decoding to under 60 bytes count as incomplete and are held the same
                    // way; e.g. 80 base64 chars give 60 bytes and are written, while 40 chars give
                    // 30 bytes and are held.
                    if (linelen < 60) {
                        break;
                    }
                    if (counter == 0) {
                        Log.d("actif.connection", "progress:"+String.valueOf(counter)+"]"+line);
                    }

                    fs.write(output_buffer, 0, output_buffer.length);
                    balance_bytes += output_buffer.length;
                    current_dsize += output_buffer.length;
                    counter++;
                }
                line = "";
                full_str = "";
            }

            sb.setLength(0);
            readBuffer.clear();
            // False until the first progress broadcast, so the first written line always
            // publishes; after that, a broadcast follows each time more than 200 KiB accumulate.
            boolean f_2 = false;
            // Keep reading base64 lines from the channel until the terminator or a timeout
            while (true)
            {
                // Runs only while data is expected; the break at the end exits unless the continue
                // below loops back.
                if (f_save == true)
                {
                    if (System.currentTimeMillis()-time_last_activity > 10*1000) {
                        Log.d("actif.connection", "progress: no activity so break");
                        break;
                    }
                    // Non-blocking, so 0 bytes is common and the loop spins on the ten-second idle
                    // check.
                    nbytes = sChannel.read(readBuffer);
                    if (nbytes == -1) {
                        Log.d("actif.connection", "progress: 2:nbytes < 0");
                        break;
                    }
                    if (nbytes > 0) {
                        time_last_activity = System.currentTimeMillis();

                        readBuffer.flip();
                        sb.append(asciiDecoder.decode(readBuffer).toString());
                        full_str = sb.toString();

                        reader = new BufferedReader(new StringReader(full_str), 8196);
                        while ((full_str = reader.readLine()) != null)
                        {
                            if (System.currentTimeMillis()-time_last_activity > 10*1000) {
                                Log.d("actif.connection", "progress: no activity so break:"+String.valueOf(nbytes));
                                break;
                            }
                            if (full_str.length() <= 0) { continue; }
                            if ( (full_str.equals("..")) || (full_str.equals(".")) ){
                                f_save = false;
                                break;
                            }
                            if (full_str.equals("...")){
                                line = "";
                                continue;
                            }
                            // Joins a fragment held from the previous read to the first line of
                            // this read.
                            if (line.length() > 0){
                                full_str = line + full_str;
                                line = "";
                            }
                            if (full_str.equals("...")){
                                line = "";
                                continue;
                            }
                            // Too short to decode; kept in line until more data arrives.
                            if (full_str.length() < 4) {
                                line = full_str;
                                break;
                            }

                            byte[] output_buffer = Base64.decode(full_str);
                            linelen = output_buffer.length;
                            if (linelen < 60) {
                                line = full_str;
                                break;
                            }
                            if (counter == 0) {
                                Log.d("actif.connection", "progress:"+String.valueOf(counter)+"]"+full_str);
                            }

                            fs.write(output_buffer, 0, output_buffer.length);
                            balance_bytes += output_buffer.length;
                            current_dsize += output_buffer.length;
                            if ((balance_bytes > (200*1024)) || (f_2 == false)) {
                                long time_lapse = System.currentTimeMillis()-time_last_activity;
                                // Fraction of the total, counting earlier partial bytes; with size
                                // 1,000,000 and current_dsize 250,000 this gives 0.25 and PROGRESS
                                // 25.
                                double download_progress = (double)current_dsize/(double)size;
                                publishResults(file_path, file.getAbsolutePath(), 150,(int)(100*download_progress),(float)download_progress);
                                Log.d("actif.connection","progress: size:"+String.valueOf(current_dsize)+"/"+String.valueOf(size)+" len:"+String.valueOf(linelen)+" available space="+String.valueOf(BravivexApplication.get_external_path().getUsableSpace())+" time_lapse:"+time_lapse);
                                balance_bytes = 0;
                                f_2 = true;
                            }
                            counter++;
                        }
                    }

                    // Still saving, so the decoded text is discarded and the loop reads again.
                    if (f_save == true)
                    {
                        sb.setLength(0);
                        readBuffer.clear();
                        continue;
                    }
                    // After the end marker, a held fragment is padded with '=' to four chars, e.g.
                    // "QQ" becomes "QQ==", then decoded and written.
                    if (line.length() > 0) {
                        while ( (line.length() < 4) ) {
                            line+="=";
                        }
                        byte[] output_buffer = Base64.decode(line);
                        fs.write(output_buffer, 0, output_buffer.length);
                        linelen = output_buffer.length;
                        current_dsize += linelen;
                        Log.d("actif.connection", "progress: 1. size:"+String.valueOf(current_dsize)+"/"+String.valueOf(size)+" len:"+String.valueOf(linelen)+" str:"+line);
                        line = "";
                    }
                    else if (full_str != null)
                    {
                        Log.d("actif.connection", "progress: size:"+String.valueOf(current_dsize)+"/"+String.valueOf(size)+" len:"+String.valueOf(linelen)+" str:"+full_str);
                    }
                }
                break;
            }
            // A fragment still held after a timeout or a closed channel is decoded and written the
            // same way.
            if (line.length() > 0) {
                while ( (line.length() < 4) ) {
                    line+="=";
                }
                byte[] output_buffer = Base64.decode(line);
                fs.write(output_buffer, 0, output_buffer.length);
                linelen = output_buffer.length;
                current_dsize += linelen;
                Log.d("actif.connection", "progress: 2. size:"+String.valueOf(current_dsize)+"/"+String.valueOf(size)+" len:"+String.valueOf(linelen)+" str:"+line);
            }

            Log.d("actif.connection", "progress: size:"+String.valueOf(current_dsize)+"/"+String.valueOf(size)+" len:"+String.valueOf(linelen));
            if (fs != null) {
                fs.close();
            }
            // Completion requires a known, nonzero size. The temporary file then replaces the
            // target; a rename needs no free space.
            if ((current_dsize >= size) && (size > 0)) {
                sChannel.close();
                publishResults(file_path, file.getAbsolutePath(), 150, 100,1);
                Log.d("actif.connection","progress: close:"+String.valueOf(current_dsize));
                Log.d("actif.connection","progress: delete:"+String.valueOf(current_dsize));
                if (file.exists()) {
                    file.delete();
                }
                Log.d("actif.connection","progress: rename:"+String.valueOf(current_dsize));
                output.renameTo(file);
                if (file.exists()) {
                    Log.d("actif.connection","progress: rename_success:"+String.valueOf(current_dsize));
                }
                else
                {
                    Log.d("actif.connection","progress: rename_failed:"+String.valueOf(current_dsize));
                }
                // This returns true even when the rename fails.
                return true;
            }

            // On an incomplete transfer the output file is kept, so a later call resumes from its
            // length.
            sChannel.close();
            Log.d("actif.connection","close connection");
            return false;
        }
        catch (SocketTimeoutException e) {
            Log.d("actif.connection","error0:"+e.getMessage());
            try {
                if (fs != null)
                { fs.close(); }
                sChannel.close();
            } catch (IOException e2) {
            }
        }
        catch (IOException e) {
            Log.d("actif.connection","error1:"+e.getMessage());
        }
        catch (Exception e2) {
            Log.d("actif.connection","error2:"+e2.getMessage());
        }
        return false;
    }
}

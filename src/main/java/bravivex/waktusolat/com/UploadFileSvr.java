/*
 * Uploads one local file to a URL as a multipart/form-data POST on a background thread, then hands
 * the server's reply back to the UI. doInBackground opens the connection and writes the part
 * header. It then copies the file in chunks of at most 1 MiB, posting percent-progress messages to
 * the Handler. After closing the body, it reads the reply as a JSON array and keeps the "filename"
 * of its first entry in str. onPostExecute, on the UI thread, either forwards str to the Handler
 * under the caller's next message id, or dismisses the progress dialog and finishes the calling
 * Activity with RESULT_OK.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadFileSvr extends AsyncTask<Context, Void, Boolean> {
	/**
	 * Message id for the result: above zero sends str to the Handler, otherwise the Activity is
	 * finished.
	 */
	int nextid;
	String existingFileName;
        HttpURLConnection conn ;

        DataOutputStream dos;
	Handler mHandler;
	
	
        String urlString;
       boolean cancelTask=true;
       
	    /**
	     * Stays empty when the reply has no entries or does not parse, and is still delivered in
	     * that case.
	     */
	    String str="";

	    /**
	     * Dereferenced without a null check whenever the Activity path is taken, so it must be
	     * non-null then.
	     */
	    ProgressDialog pdialog;
	    boolean bsuccess = true;


	Activity uAct;
    /**
     * h may be null; then no progress or result messages are sent and the Activity path runs.
     */
    UploadFileSvr(Activity uploadAct,String url,String filename,Handler h,int nextHandler,ProgressDialog pDialog)
    {
        uAct=uploadAct;
	    this.nextid=nextHandler;
	    this.pdialog=pDialog;

        urlString=url;
	    mHandler=h;
	    this.existingFileName=filename;
	    Log.d("WS",",,,,,,11111,,,,0000");
    }



        @Override
        protected Boolean doInBackground(Context ... params) {
            // Caps each read so at most 1 MiB is held in memory per chunk.
            int maxBufferSize = 1024 * 1024;
            try {
                URL url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            try {
                Log.d("Debug", "File is written10");
                conn.setDoInput(true);
                conn.setRequestMethod("POST");


                conn.setRequestProperty("Connection", "Keep-Alive");
                // The boundary here must match the delimiters written before and after the file
                // part, or the server cannot split the body.
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data;" + "boundary=" + "*****");
                try {
                    Log.d("Debug", "File is written13");
                    // Any failure opening the connection returns false, and onPostExecute still
                    // runs with str empty.
                    dos = new DataOutputStream(conn.getOutputStream());
                    Log.d("Debug", "File is written14");
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            } catch (ProtocolException e2) {
                e2.printStackTrace();
                return false;
            }
            Log.d("Debug", "File is written0");

            if (bsuccess == false)
                return false;
            Log.d("Debug", "File is written1");
            if (bsuccess == true) {


                try {
                    File f = new File(existingFileName);
                    // File size in bytes, used as the denominator of the progress percent.
                    long totalread = f.length();

                    FileInputStream in = new FileInputStream(f);


                    int bufferSize;
                    byte[] buffer;
                    int bytesRead;

                    dos.writeBytes("--" + "*****" + "\r\n");

                    // The header carries the file path exactly as passed to the constructor.
                    dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + existingFileName + "\"" + "\r\n");

                    dos.writeBytes("\r\n");

                    // create a buffer of maximum size
                    bufferSize = Math.min(in.available(), maxBufferSize);
                    buffer = new byte[bufferSize];

                    // read file and write it into form...
                    bytesRead = in.read(buffer, 0, bufferSize);

                    long check_total = 0;
                    long temp_total = 0;
                    int percent = 0;

                    // The loop stops as soon as a read yields 0 or -1 bytes.
                    while (bytesRead > 0) {
                        dos.write(buffer, 0, bytesRead);

                        bufferSize = Math.min(in.available(), maxBufferSize);

                        bytesRead = in.read(buffer, 0, bufferSize);

                        check_total = check_total + ((long) bytesRead);
                        // report upload progress roughly every 10000 bytes
                        if (check_total > 10000l) {
                            // Example: a 50000-byte file with 12000 bytes counted gives 12000 /
                            // 50000 = 0.24, sent as "24" under message 102; the counter then
                            // restarts from zero.
                            temp_total = temp_total + check_total;

                            Message m = new Message();
                            m.what = 102;
                            double temp_db = ((double) temp_total / (double) totalread);
                            percent = (int) (100.0 * temp_db);
                            m.obj = new String(String.valueOf(percent));

                            if (mHandler != null)
                                mHandler.sendMessage(m);

                            check_total = 0;

                        }
                    }

                    dos.writeBytes("\r\n");
                    // The trailing "--" on the boundary marks the end of the multipart body.
                    dos.writeBytes("--" + "*****" + "--" + "\r\n");
                    Log.d("Debug", "File is written");


                    in.close();
                    dos.flush();
                    dos.close();
                } catch (MalformedURLException ex) {
                    // Write errors are only logged, and the code still goes on to read a response.
                    Log.e("Debug", "error: " + ex.getMessage(), ex);
                } catch (IOException ioe) {
                    Log.e("Debug", "error: " + ioe.getMessage(), ioe);
                }
                //------------------ read the SERVER RESPONSE
                try {
                    DataInputStream inStream = new DataInputStream(conn.getInputStream());
                    String line;
                    StringBuilder sb = new StringBuilder();
                    // Lines are joined with no separator, which leaves a JSON text intact.
                    while ((line = inStream.readLine()) != null) {

                        sb.append(line);

                    }


                    try {
                        // A top-level object or a plain-text reply throws here and is caught,
                        // leaving str unchanged.
                        JSONArray jArr=new  JSONArray(sb.toString());
                        if(jArr.length() > 0) {
                            JSONObject json_data = jArr.getJSONObject(0);
                            str = json_data.optString("filename");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    Log.e("Debug", "Server Response "+ str);
                    inStream.close();


                } catch (IOException ioex) {
                    Log.e("Debug", "error: " + ioex.getMessage(), ioex);
                }
                // True is returned whenever the connection and output stream were opened, even if
                // a later write or read was logged as an error.
                return true;

            }
            return false;
        }

        /**
         * The Boolean result is not consulted; only str and the constructor arguments decide what
         * happens.
         */
        @Override
        protected void onPostExecute(Boolean result) {
        	if(mHandler!=null)
        	{
        		if(nextid>0)
        		{
		        Message m = new Message();
		        m.what = nextid;
		        m.obj = new String(str);
		        mHandler.sendMessage(m);
        		}
        		else
        		{
        			
					if(pdialog.isShowing())
					{
						pdialog.dismiss();
					}
		        	if(uAct!=null)
                    { 
						// The calling Activity's own intent is reused as the result data, with str
						// added as "uniqueid".
						Intent output = uAct.getIntent();

					    output.putExtra("uniqueid",str); 
					    
						uAct.setResult(Activity.RESULT_OK,output);
						uAct.finish();
                    	
                    }
        		}
        	}
        	else
        	{ 
            	// Without a Handler, nextid is ignored and the Activity is always finished.
            	if(pdialog.isShowing())
            		pdialog.dismiss();
        		if(uAct!=null)
        		{ 
					Intent output = uAct.getIntent();

				    output.putExtra("uniqueid",str); 
				    
					uAct.setResult(Activity.RESULT_OK,output);
					uAct.finish();
        		}
        	}
            
        }


    protected void stopIt(){
    	cancelTask=false;
    }

}

/*
 * Downloads remote files into the app's external storage folder one at a time, each on its own
 * background thread, and queues any request that arrives while a transfer is running.
 * do_svr_action either starts a LoadFileTask thread and sets bloading, or stores the request as
 * JSON in the vector v. When a task's onPostExecute runs, it clears bloading, records the sync
 * date and starts the oldest queued request; restart_download can also pop one from outside. A
 * task first checks the local copy's size and modification time, then resumes or restarts a temp
 * file, renames or copies it onto the target, and reports progress through baseService bundles or
 * package broadcasts and completion through the Handler.
 */
package com.bravivex.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileAsync {
    /**
     * When non-null, publishResults sends progress as a bundle with code 6004 through this service
     * instead of sending a broadcast intent.
     */
    protected BaseService baseService = null;
    /**
     * Set true just before a task thread is started and cleared in that task's onPostExecute.
     * While it is true, do_svr_action appends new requests to v instead of starting them, so only
     * one transfer normally runs at a time.
     */
    public boolean bloading = false;
    public String UserID = "";
    /**
     * Handed to every LoadFileTask, which posts completion Messages to it whose what field is the
     * request's cmdid.
     */
    public Handler mHandler = null;


    /**
     * Without a service, publishResults falls back to broadcasting intents limited to this app's
     * package.
     */
    public FileAsync(Context context, Handler handler) {
        baseService = null;
        this.context = context;
        this.mHandler=handler;
    }

    public FileAsync(BaseService baseService, Context context, Handler handler) {
        this.baseService = baseService;
        this.context = context;
        this.mHandler=handler;
    }


    /**
     * Each shorter overload forwards to the next one and fills the missing arguments with
     * local_svr false, cmdid 0, size 0, time 0 and the folder prefix "uploads". A size or time of
     * 0 means unknown and turns off that comparison later.
     */
    public boolean do_svr_action(String tag, String id,String uri,String filename,String sync_id,String sync_date){
        return do_svr_action(tag,id,uri,filename,sync_id,sync_date,false,0,0,0);
    }
    public boolean do_svr_action(String tag, String id,String uri,String filename,String sync_id,String sync_date,boolean local_svr){
        return do_svr_action(tag,id,uri,filename,sync_id,sync_date,local_svr,0,0,0);
    }

    public boolean do_svr_action(String tag, String id,String uri, String filename, String sync_id, String sync_date, boolean local_svr, int cmdid) {
        return do_svr_action(tag,id,uri,filename,sync_id,sync_date,local_svr,cmdid,0,0);
    }
    public boolean do_svr_action(String tag, String id,String uri, String filename, String sync_id, String sync_date, boolean local_svr, int cmdid,long file_size) {
        return do_svr_action(tag,id,uri,filename,sync_id,sync_date,local_svr,cmdid,file_size,0);
    }
    public boolean do_svr_action(String tag, String id,String uri, String filename, String sync_id, String sync_date, boolean local_svr, int cmdid,long file_size,long filetime) {
        return do_svr_action(tag,id,uri,filename,sync_id,sync_date,local_svr,cmdid,file_size,filetime,"uploads");
    }

    /**
     * Synchronized on this FileAsync instance, but each call still creates a new unpooled thread.
     * The one-at-a-time rule comes from bloading, not from this method.
     */
    public synchronized void startThread(LoadFileTask task) {
        Thread th = new Thread(task);
        th.start();

    }
    /**
     * Returns true when the file is missing. Times count as different only if both are above 0 and
     * differ by more than 999 ms; for example, 10_000 against 10_800 is a gap of 800 and counts as
     * equal. Sizes are compared only when the times did not already differ and both sizes are
     * above 0. The rules match the proceed test in the download methods.
     */
    public boolean isFileDiffer(File file, long file_size,long filetime) {
        boolean differ = false;

        if (file.exists())
        {
            long lftime = file.lastModified();
            long length = file.length();
            if (filetime > 0) {
                if (lftime > 0) {
                    if (filetime != lftime) {
                        if (Math.abs(filetime - lftime) > 999) {
                            differ = true;

                        }
                    }
                }
            }
            if (!differ) {
                {
                    if (file_size > 0) {
                        if (length > 0) {
                            if (file_size != length) {
                                differ = true;
                            }
                        }


                    }
                }

            }
        }
        else
        {
            differ=true;

        }
        return differ;
    }
    /**
     * FIFO of waiting requests. Each ActifQueue's obj is the JSONObject built in do_svr_action,
     * with the keys id, uri, filename, sync_date, sync_id, local_svr, cmdid, tag, size, ftime and
     * uploads, which restart_download and onPostExecute read back.
     */
    public Vector<ActifQueue> v = new Vector<>();
    /**
     * Used by tasks for the cache dir, the package name, broadcasts and the database helper.
     */
    protected Context context;
    /**
     * Starts the oldest queued request only when the queue is non-empty and no task is marked as
     * running. It always returns true, even when nothing was started.
     */
    public  boolean restart_download() {


        if (v.size() > 0) {
            if (!FileAsync.this.bloading) {
                try {
                    if (v.size() > 0) {
                        ActifQueue q = v.get(0);
                        FileAsync.this.v.remove(0);
                        // Missing keys fall back to the opt* defaults of "", false or 0. Size,
                        // ftime and uploads are read only if present, so they keep the defaults 0,
                        // 0 and "uploads", the same values the short overloads use.
                        JSONObject obj = (JSONObject) q.obj;
                        Log.d(TAG, ": do queue action id=" + obj.optString("id"));
                        long file_size = 0;
                        if (obj.has("size")) {
                            file_size = obj.optLong("size");
                        }
                        long filetime = 0;
                        if (obj.has("ftime")) {
                            filetime = obj.optLong("ftime");
                        }
                        String uploads="uploads";
                        if (obj.has("uploads")) {
                            uploads = obj.optString("uploads");
                        }
                        // Goes back through do_svr_action, which checks bloading again, so the
                        // popped request is queued once more if another thread started a task in
                        // the meantime.
                        do_svr_action(obj.optString("tag"), obj.optString("id"), obj.optString("uri"), obj.optString("filename"), obj.optString("sync_id"), obj.optString("sync_date"), obj.optBoolean("local_svr"), obj.optInt("cmdid"), file_size, filetime,uploads);

                    }
                } catch (ArrayIndexOutOfBoundsException exd) {
                    Log.d(TAG, " err:" + exd.getMessage());
                }} }
        return true;
    }

    /**
     * The returned true says only that the request was started or queued (or dropped as a
     * duplicate). The download's own outcome arrives later through publishResults and the Handler.
     */
    public boolean do_svr_action(String tag, String id,String uri, String filename, String sync_id, String sync_date, boolean local_svr, int cmdid,long file_size,long filetime,String uploads) {

        Log.d(TAG, tag + ": sync_data: id:" + id + ", 1. uri:" + uri + " file:" + filename + " sync_id:" + sync_id + " sync_date:" + sync_date + " loading:" + bloading + " local_svr:" + local_svr+" size:"+file_size);

        // This test decides between starting the transfer now and queueing it. Both branches then
        // take _mutex, so bloading and v are changed only while the lock is held.
        if (!bloading) {
            try {
                _mutex.lock();
                // The two branches differ only in what current_uri records: uri plus filename for
                // a local server, uri alone otherwise. They start the same task.
                if (local_svr) {
                    bloading = true;
                    Log.d(TAG, tag + ": " + id + ", 2. uri:" + uri + " file:" + filename + " sync_id:" + sync_id + " sync_date:" + sync_date+" size:"+file_size+" current_uri:"+current_uri);
                    // Assigned after the log line, so that line still shows the previous
                    // transfer's uri. In this class current_uri is only ever written to logs.
                    current_uri = uri + filename;
                    startThread(new LoadFileTask(context, tag, id, mHandler, uri, filename, sync_id, sync_date, local_svr, cmdid,file_size,filetime,uploads));
                } else {

                    bloading = true;
                    Log.d(TAG, tag + ": " + id + ", 3. uri:" + uri + " file:" + filename + " sync_id:" + sync_id + " sync_date:" + sync_date+" current_uri:"+current_uri);
                    current_uri = uri;
                    startThread(new LoadFileTask(context, tag, id, mHandler, uri, filename, sync_id, sync_date, local_svr, cmdid,file_size,filetime,uploads));
                }
            } finally {
                _mutex.unlock();
            }
        } else {
            // a download is running: queue the request unless its id is already waiting
            try {
                _mutex.lock();
                Log.d(TAG, tag + ": " + id + ", 4. uri:" + uri + " file:" + filename + " sync_id:" + sync_id + " sync_date:" + sync_date);

                // The match is on id alone, so a second request for an id that is already waiting
                // is dropped even when its uri, sync_date or cmdid differ.
                boolean pass = false;

                try {
                    for (int i = 0; i < v.size(); i++) {
                        JSONObject obj = (JSONObject) v.get(i).obj;
                        if (obj.optString("id").equals(id)) {
                            pass = true;
                            Log.d(TAG, tag + ": already exist =" + id + " queue size=" + String.valueOf(v.size()));
                            break;

                        }
                    }
                    if (!pass) {
                        // The key names here must match the ones read in restart_download and
                        // onPostExecute. Otherwise the replayed request gets the opt* defaults.
                        JSONObject jo = new JSONObject();

                        jo.put("id", id);
                        jo.put("uri", uri);
                        jo.put("filename", filename);
                        jo.put("sync_date", sync_date);
                        jo.put("sync_id", sync_id);
                        jo.put("local_svr", local_svr);
                        jo.put("cmdid", cmdid);
                        jo.put("tag", tag);
                        jo.put("size", file_size);
                        jo.put("ftime",filetime);
                        jo.put("uploads", uploads);
                        Log.d(TAG, tag + ": " + id + " 5 uri:" + uri + " file:" + filename + " sync_id:" + sync_id + " sync_date:" + sync_date);

                        // Only the obj field of the ActifQueue is read back by this class.
                        ActifQueue queue = new ActifQueue(0, jo, null);
                        v.add(queue);
                    }
                    Log.d(TAG, tag + ": " + id + " uri:" + uri + " file:" + filename + " sync_id:" + sync_id + " sync_date:" + sync_date);
                } catch (JSONException exd) {
                } catch (ArrayIndexOutOfBoundsException exb) {

                }
            } finally {
                _mutex.unlock();
            }

        }
        return true;
    }
    /**
     * A fair reentrant lock. Reentrancy matters because onPostExecute holds it while calling
     * do_svr_action, which locks it again on the same thread.
     */
    public final Lock _mutex = new ReentrantLock(true);
    public String current_uri = "";
    public String  TAG = "fileAsync";

    /**
     * One instance describes one transfer. doInBackground does the download on the thread made by
     * startThread. onPostExecute releases bloading and chains the next queued request.
     */
    class LoadFileTask extends IQRunnable {
        private String tag;
        protected Context context;
        protected String mUri;
        private String keyid;
        private Handler mHandler;
        protected boolean cached;
        public int cmdid;
        /**
         * Database helper that stores, for each (sync_id, filename) pair, the name of the partial
         * temp file, and that records each sync_id's sync_date after a success.
         */
        DatabaseHandler mOpenHelper;
        private String sync_id;
        private String sync_date;
        private String fileloc;
        /**
         * Expected remote size in bytes; 0 or less means unknown, which turns off resuming and
         * percentage progress.
         */
        private long total_size;
        private String uploads;
        /**
         * Expected remote modification time in milliseconds. It is compared with lastModified, and
         * after a successful download it is stamped onto the file.
         */
        private long ftime;

        private boolean local_svr;

        /**
         * Action of the broadcasts sent when no baseService is set, and also for the cmdid
         * completion signals. RESULT carries the status code.
         */
        public static final String NOTIFICATION = "DOWNLOAD_PROGRESS";
        public static final String RESULT = "result";
        public static final String FILEPATH = "filepath";

        public LoadFileTask(Context context,String tag, String id,Handler handler, String uri,String fileloc,String sync_id,String sync_date,boolean local_svr, int cmdid,long total_size,long filetime,String uploads) {
            this.context=context;
            this.mHandler=handler;
            mUri = uri;
            keyid = id;
            this.tag = tag;
            this.total_size=total_size;
            this.ftime=filetime;
            this.fileloc=fileloc;
            this.sync_date=sync_date;
            this.sync_id=sync_id;
            this.local_svr=local_svr;
            this.cmdid=cmdid;
            this.uploads=uploads;

            cached = true;
            mOpenHelper = BravivexApplication.getHelper(context);
        }

        @Override
        protected boolean doInBackground() {
            // The folder prefix is joined without a separator. With the default "uploads" and
            // fileloc "/a/b.mp4" the target is "uploads/a/b.mp4" under the external path, so
            // fileloc needs a leading separator.
            String ulocal=uploads+fileloc;
            return download_file(ulocal,fileloc,mUri,total_size,ftime);
        }

        /**
         * The status codes used in this class are 150 for a progress step with a known size, 250
         * for a step with an unknown size, 350 after the read loop ends or on an error, and 450
         * once the file is in place. prog is a whole percent and progress the same value as a 0..1
         * fraction.
         */
        private void publishResults(String guid,String filepath,int status,int prog,float progress) {
            if (baseService!=null) {
                Bundle data = new Bundle();
                data.putString("KEY", guid);
                data.putFloat("download_progress",progress);
                data.putInt("PROGRESS", prog);
                data.putInt("result", status);
                data.putString("filepath", filepath);
                baseService.sendBundle(6004, data);
            }
            else
            {
                // setPackage limits delivery to receivers inside this app's own package.
                Intent intent = new Intent(NOTIFICATION);
                intent.putExtra(FILEPATH, filepath);
                intent.putExtra(RESULT, status);
                intent.putExtra("PROGRESS", prog);
                intent.putExtra("download_progress",progress);
                intent.putExtra("KEY",guid);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        }

        boolean download_file(String file,String filename,String source, long file_size,long filetime) {
               return _download_file(file,filename,source,file_size,filetime);
        }
        /**
         * Passing time 0 turns off the modification-time check and the final timestamp update.
         */
        boolean download_file(String file,String filename,String source, long file_size) {
            return _download_file(file,filename,source,file_size,0);
        }


        boolean _download_file(String file,String filename,String i_url, long file_size,long file_lftime) {
            Log.d(TAG, tag+"_download_file: file:"+file+" url:"+i_url);

            if (local_svr) {
                return _download_file_http(file,filename,i_url,file_size,file_lftime);
            }
            // indexOf equal to 0 is a case-sensitive prefix test, so an upper-case "HTTPS:" URL
            // goes to the plain HTTP method. The host replacement runs only on this path.
            if (i_url.indexOf("https:")==0)
            {
                i_url=i_url.replace("www.old-files.example","www.files.example");
                return _download_file_https(file,filename,i_url,file_size,file_lftime);

            }
            else
            {
                return _download_file_http(file, filename, i_url, file_size, file_lftime);
            }
        }
        /**
         * Downloads to a temporary file and renames it onto the target. It returns true when the
         * file was put in place or the local copy was current. It returns false if the path
         * escapes the external folder, an exception was caught, or a stalled, short or unrenamed
         * transfer put no file in place.
         */
        boolean _download_file_http(String file,String filename,String i_url, long file_size,long file_lftime/*file ttl lftime (modified time )*/) {
            // The target is resolved under the external folder. The temp file is later placed in
            // the same folder, so the final renameTo stays on one filesystem.
            File external_path = BravivexApplication.get_external_path();
            InputStream is = null;
            Log.d(TAG, tag + ": _download_file: 1. remote file http:" + i_url);
            String filenames = file;
            File desFile = null;
                desFile = new File(external_path, filenames);
            // getCanonicalPath resolves names like "../x", so a target that would land outside the
            // external folder is refused before anything is touched.
            if (!isInsideBase(external_path, desFile)) {
                Log.d(TAG, tag + ": _download_file: path outside base folder:" + filenames);
                return false;
            }
            boolean proceed = true;
            long llocalsize = 0;
            long lftime = 0;
            if (desFile.exists()) {
                proceed = false;
                // Only plain files inside are deleted, so desFile.delete() leaves the folder in
                // place if it holds subfolders. In either case proceed stays false, and the method
                // reports the file as present and returns true.
                if (desFile.isDirectory()) {
                    // a directory in the way is emptied and removed, nothing is downloaded
                    for (String child : desFile.list()) {
                        File f1 = new File(desFile, child);
                        if (!f1.isDirectory()) {

                            Log.d(TAG, tag + ": _download_file: Delete File" + f1.getPath());

                            boolean del_success = f1.delete();
                            Log.d(TAG,"file-delete:"+f1.getAbsolutePath());
                            if (!del_success) {
                                Log.d(TAG, tag + ": _download_file: DELETE FAIL");
                            }
                        }
                    }
                    desFile.delete();
                } else {
                    // Same rules as isFileDiffer. For example, a remote time 500 ms off from
                    // lastModified with equal sizes of 2048 gives proceed false and no download,
                    // while sizes of 2048 and 4096 give proceed true.
                    llocalsize = desFile.length();
                    lftime = desFile.lastModified();
                    if (file_lftime > 0) {
                        if (lftime > 0) {
                            if (file_lftime!=lftime) {
                                if (Math.abs(file_lftime - lftime) > 999) {
                                    proceed = true;
                                }
                            }
                        }
                    }
                    if (!proceed) {
                        if (file_size > 0) {
                            if (llocalsize > 0) {
                                if (file_size != llocalsize) {

                                    proceed = true;
                                }
                                }
                        }

                    }
                }
            } else {
                Log.d(TAG, tag + ": _download_file: file not exist:" + desFile.getAbsolutePath());
                proceed = true;
            }
            Log.d(TAG, tag + ": _download_file:  proceed:" + proceed + " fsize:" + file_size + " flocalsize:" + llocalsize+" filetime:"+file_lftime+" lftime:"+lftime+" diff:" + Math.abs(file_lftime - lftime)+" remote file:" + i_url);
            // Read and write chunk size for the transfer loop.
            int bufsize=4096;
            if (proceed) {
                // Creates the missing parent folders before the rename needs them.
                if (!desFile.getParentFile().exists()) {
                    String folder = desFile.getParent();
                    File targetDirector = new File(folder + "/");

                    boolean result = targetDirector.mkdirs();
                }


                String u_url;
                u_url = i_url;
                // For a local server, i_url holds only the host part. The URL is built as a
                // scheme, that host, siteid, then a site_functions.php query that carries the file
                // name and cmdid.
                if (local_svr) {
                    u_url = "http://" + u_url + BravivexApplication.siteid + "/site_functions.php?id=4001&subid=40&file=" + filename+"&cmdid="+cmdid;
                }
                Log.d(tag,tag+": _download_file: 3. remote file:" + u_url+" local:"+local_svr);
                File download_cache=context.getCacheDir();
                Log.d(TAG, tag + ": _download_file: remote file:" + u_url);
                    String tmpfilename="";
                    int len=0;
                    byte[] buffer = new byte[bufsize];
                    FileOutputStream stream_write_tmp=null;
                    HttpURLConnection urlConnection = null;
                    File tmpFile=null;
                    // stage reached, shown in the error log
                    float step=2;
                try {
                    // Looks up the temp file name saved by an earlier attempt for this (sync_id,
                    // filename) pair. Reusing it is what lets an interrupted transfer resume.
                    tmpfilename=mOpenHelper.get_meta_data(sync_id,filename);
                    Log.d(TAG, tag + ": _download_file: "+u_url+" fileName:"+tmpfilename);

                    tmpFile=new File(external_path,tmpfilename);
                    File metaTmpFile=tmpFile;
                    long  i_foffset=0;

                    // The existing temp length becomes the resume offset. For example, a 3000-byte
                    // temp with file_size 10000 resumes at 3000. With file_size 0 the temp is
                    // deleted, and since 3000 > 0 the offset also drops back to 0.
                    if (tmpFile.exists() && tmpfilename.length()>0 && !tmpFile.isDirectory())
                    {
                        i_foffset=tmpFile.length();
                        if (file_size==0) {
                            tmpFile.delete();
                        }
                        // a partial file larger than the remote one is started over
                        if (i_foffset>file_size) {
                            tmpFile.delete();
                            i_foffset=0;
                        }
                    }
                    else {
                        // A fresh name from the current milliseconds plus ".prefix" is recorded at
                        // once, so a later attempt can find this partial file.
                        tmpfilename = System.currentTimeMillis() + ".prefix";
                        mOpenHelper.save_meta_data(sync_id, filename, tmpfilename);
                    }
                    // Rebuilt because tmpfilename may have been replaced in the else branch above.
                    tmpFile=new File(external_path,tmpfilename);
                    // With an unknown size the transfer always starts from scratch, because
                    // percentage and completeness checks are impossible.
                    if (file_size==0) {
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    }
                    // Only spaces are percent-encoded. Other reserved characters in the path or
                    // query pass through unchanged.
                    String url_encoded=u_url.replace(" ","%20");
                    step=6;
                    Log.d(TAG, tag + ": _download_file: Start downloading...http:"+url_encoded+" resume:"+i_foffset+" temfile:"+tmpFile.getAbsolutePath());
                    URL url2 = new URL(url_encoded);
                    urlConnection = (HttpURLConnection) url2.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // Range is sent only when both an offset and a size are known. An offset of
                    // 3000 gives "bytes=3000-".
                    if (i_foffset>0 && file_size>0) {
                        urlConnection.setRequestProperty("Range", "bytes=" + i_foffset + "-");
                    }
                    step=7;
                     urlConnection.setDoOutput(false);
                    step=7.2f;
                     Log.d(TAG, tag + ": _download_file: Start downloading...1.."+url_encoded+" fileName:"+tmpfilename);
                    // connect
                    urlConnection.connect();
                    Log.d(TAG, tag + ": _download_file: Start downloading...2.."+url_encoded+" fileName:"+tmpfilename);

                    is= urlConnection.getInputStream();
                    // A server that ignores Range answers with a code other than 206 and the whole
                    // body. Resetting the offset makes the temp file be overwritten instead of
                    // appended.
                    if (i_foffset>0 && urlConnection.getResponseCode()!=HttpURLConnection.HTTP_PARTIAL) {
                        i_foffset=0;
                    }
                    // Counts all bytes in the temp file, including resumed ones, so progress and
                    // the completeness check cover the whole file.
                    long foutsize=i_foffset;
                    step=8;
                    // Append mode only when resuming; otherwise the temp file is truncated.
                    if (i_foffset>0 && file_size>0) {
                       stream_write_tmp = new FileOutputStream(tmpFile.getPath(),true);
                    } else {
                        stream_write_tmp = new FileOutputStream(tmpFile.getPath());
                    }

                    long time_now1=System.currentTimeMillis();
                    long time_lapse1=System.currentTimeMillis();
                    int skip=0;
                    int timeout=0;
                    step=9;
                    // The loop ends when read returns 0 or less, which includes the -1
                    // end-of-stream result.
                    while(true) {

                        if (!((len = is.read(buffer)) > 0)) break;
                        stream_write_tmp.write(buffer, 0, len);
                        foutsize+=len;
                        // time_lapse1 is reset at every report, and reports come at most a second
                        // apart while data flows. So the two-minute limit trips only when one
                        // read, or a run of reads without a report, takes over two minutes.
                        long timer=(System.currentTimeMillis() - time_lapse1);
                        // give up when more than two minutes pass between progress reports
                        if (timer>(2*60*1000))
                        {
                            timeout=1;
                            break;

                        }

                        // progress is reported at most once a second
                        if (skip>0 && timer<=1000)
                        {
                            continue;
                        }
                        time_lapse1=System.currentTimeMillis();

                        // With no known size only a 250 status goes out, and the percent and
                        // fraction are both 0.
                        if (file_size<=0){



                            Log.d(TAG, tag+": _download_file: size:" + foutsize + " len:" + len + " current_uri:" + current_uri);
                            publishResults(keyid,desFile.getAbsolutePath(),250,0,0);
                        }
                        else {
                            long timelapsed2 = System.currentTimeMillis() - time_now1;

                            // For example, 2_500_000 of 10_000_000 bytes gives z 0.25, progress 25
                            // and a fraction of 0.25. A resumed download starts its percentage at
                            // the resumed share.
                            double z = (double) foutsize / file_size;

                            int progress = (int) (z * 100);
                            double progress_d =  (double) foutsize / file_size;
                            publishResults(keyid,desFile.getAbsolutePath(),150,progress,(float)progress_d);
                            // The free space is only logged.
                            long mfreespace = BravivexApplication.get_external_path().getUsableSpace();
                            Log.d(TAG, tag+": _download_file: progress: size:" + foutsize + "/" + file_size + " len:" + len + " available space:" + mfreespace + " time_lapse:" + timelapsed2+" source:"+url_encoded);
                            time_now1=System.currentTimeMillis();
                        }
                        skip=1;
                    }
                    step=10;
                    // Sent after every loop exit, including the two-minute timeout, before the
                    // file is checked and renamed.
                    publishResults(keyid,desFile.getAbsolutePath(),350,0,0);
                    Log.d(TAG, tag+": _download_file: close:" + String.valueOf(foutsize));
                    // Closed before the rename so every written byte is flushed. The second close
                    // in finally has no effect on a FileOutputStream that is already closed.
                    stream_write_tmp.close();
                    step=11;
                    boolean placed=false;
                    // After a timeout, placed stays false, so the method returns false and keeps
                    // the temp file and its stored name for a later resume.
                    if (timeout==0) {
                        boolean delete=false;
                        if (desFile.exists() && (file_size<=0 || foutsize>=file_size)) {
                            desFile.delete();
                        }
                        Log.d(TAG, tag+": _download_file: download:" + String.valueOf(foutsize));

                        if (file_size>0) {
                            Log.d(TAG, tag+": _download_file: download:" + String.valueOf(foutsize) + "/" + file_size);
                            // For example, 9_000 of 10_000 bytes sets delete, which skips the
                            // rename. The old target and the partial temp file both stay in place.
                            if (foutsize < file_size) {
                                delete=true;
                            }
                        }
                        if (!delete) {
                            Log.d(TAG, tag+": _download_file: download:" + String.valueOf(foutsize) + "/" + file_size+" prior-rename: "+metaTmpFile.getAbsolutePath()+" to:"+desFile.getAbsolutePath()+" exist:"+desFile.exists());
                            // placed is the rename's own result, so a failed rename leads to a
                            // false return and no completion messages.
                            placed=tmpFile.renameTo(desFile);
                            Log.d(TAG, tag+": _download_file: download:" + String.valueOf(foutsize) + "/" + file_size+" rename: "+metaTmpFile.getAbsolutePath()+" to:"+desFile.getAbsolutePath()+" exist:"+desFile.exists());
                        }
                    } else
                    {
                        Log.d(TAG, tag+": _download_file: error: delete:" + String.valueOf(foutsize));
                    }
                    // Returning here skips the Handler message, the cmdid broadcasts and the final
                    // 450 status.
                    if (!placed)
                    {

                        Log.d(TAG, tag+": _download_file: rename_failed:" + String.valueOf(foutsize));
                        return false;

                    }else{

                        // Stamping the remote time lets the next run's comparison treat this copy
                        // as current.
                        if (file_lftime!=0) {
                            desFile.setLastModified(file_lftime);
                        }
                        long size_1=desFile.lastModified();
                        long ssize_2=desFile.length();
                        Log.d(TAG, tag+": _download_file: rename_success: fsize:"+file_size+" flocalsize:" + ssize_2+" filetime:"+file_lftime+" lftime:"+size_1+" size:"+String.valueOf(foutsize));
                    }
                    // The completion Message carries what set to cmdid, arg1 set to 100 and a JSON
                    // obj with id, tag and fileName. It is sent only when cmdid is above 0.
                    if (mHandler!=null) {
                        if (cmdid > 0) {
                            Message my_message = new Message();
                            my_message.what = cmdid;

                            try {
                                JSONObject jo = new JSONObject();
                                jo.put("id", keyid);
                                jo.put("tag", tag);
                                jo.put("fileName", filename);
                                my_message.obj = jo;
                                my_message.arg1 = 100;
                                mHandler.sendMessage(my_message);
                            } catch (JSONException exd) {

                            }
                        }
                    }


                    // cmdid 103, 104 and 121 broadcast RESULT 1000 and 2000 broadcasts RESULT
                    // 2000. Any other cmdid gets no extra broadcast.
                    if (cmdid==103)
                    {
                        Intent intent = new Intent(NOTIFICATION);
                        intent.putExtra(RESULT, 1000);
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                    else {
                        if (cmdid==2000) {
                            Intent intent = new Intent(NOTIFICATION);
                            intent.putExtra(RESULT, 2000);
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                        }
                        else
                        {if (cmdid==104) {
                            Intent intent = new Intent(NOTIFICATION);
                            intent.putExtra(RESULT, 1000);
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                        }

                            else
                            {if (cmdid==121) {
                                Intent intent = new Intent(NOTIFICATION);
                                intent.putExtra(RESULT, 1000);
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                            }

                        }

                        }
                    }
                    // The final 450 status follows all the other notices.
                    publishResults(keyid,desFile.getAbsolutePath(),450,0,0);
                    return true;

            } catch (IOException e) {
                    // step shows how far the transfer got. The 350 status here carries an empty
                    // key instead of keyid. The method then falls through to the closing return
                    // false.
                    Log.d(TAG, tag+": _download_file: error1:" + step + " :" + e.getMessage()  + ":" + e.getStackTrace()+" current_uri:"+u_url);
                    publishResults("",desFile.getAbsolutePath(),350,0,0);
                    // For cmdid 400 the keyid entry is removed from the "local_video_content_"
                    // table named after sync_id.
                    if (cmdid==400) {
                        DatabaseHandler helper = BravivexApplication.getHelper(context);
                        String table_row_name = "local_video_content_" + sync_id;
                        helper.delete_meta_data_entry(table_row_name, keyid);
                    }
                    if (tmpFile!=null)
                    {
                        tmpFile.exists();

                    }
            } catch (Exception e) {
                    // Any other exception also reports 350, this time with keyid, and leads to
                    // return false.
                    Log.d(TAG, tag+": _download_file: error2:" + e.getStackTrace()+" current_uri:"+current_uri);
                    publishResults(keyid,desFile.getAbsolutePath(),350,0,0);
                    if (tmpFile!=null)
                    {
                        tmpFile.exists();

                    }
            }


                    finally
                    {
                        // Closes both streams whether the method returned or threw; a close
                        // failure only logs and reports 350.
                        if (is!=null)
                        {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.d(TAG, tag+": _download_file: error3:" + e.getStackTrace()+" current_uri:"+current_uri);
                                publishResults(keyid,desFile.getAbsolutePath(),350,0,0);
                            }
                            if (tmpFile!=null)
                            {
                                tmpFile.exists();

                            }
                        }
                        if (stream_write_tmp!=null)
                        {
                            try {
                                stream_write_tmp.close();
                            } catch (IOException e) {
                                Log.d(TAG, tag+": _download_file: error4:" + e.getStackTrace()+" current_uri:"+current_uri);
                                publishResults(keyid,desFile.getAbsolutePath(),350,0,0);
                            }
                            if (tmpFile!=null)
                            {
                                tmpFile.exists();

                            }
                        }
                    }







            } else {

                {

                    // The local copy is current. This branch reports 450 and sends the completion
                    // Message whatever cmdid is, including 0.
                    Log.d(TAG, tag+": _download_file: local file exist:" + desFile.getAbsolutePath());
                    publishResults(keyid,desFile.getAbsolutePath(),450,0,0);
                    Message my_message = new Message();
                    my_message.what = cmdid;
                    try {
                        JSONObject jo= new JSONObject();
                        jo.put("id", keyid);
                        jo.put("tag", tag);
                        jo.put("fileName", filename);
                        my_message.obj = jo;
                        my_message.arg1 = 100;
                        mHandler.sendMessage(my_message);
                    } catch (JSONException exd) {

                    }
                }
                return true;}

            // Reached only after one of the catch blocks above has run.
            return false;
        }

        /**
         * Follows the HTTP method step for step, with these differences: it uses an HTTPS
         * connection, sends progress under the temp file name, copies files below 5_000_000 bytes
         * instead of renaming them, and handles cmdid 9000 with a Bundle message.
         */
        boolean _download_file_https(String file,String filename,String i_url, long file_size,long file_lftime/*file ttl lftime (modified time )*/) {
            File external_path = BravivexApplication.get_external_path();
            InputStream is = null;
            Log.d(TAG, tag + ": _download_file_https: 1. remote file:" + i_url);
            String filenames = file;
            File desFile = null;
            desFile = new File(external_path, filenames);
            if (!isInsideBase(external_path, desFile)) {
                Log.d(TAG, tag + ": _download_file_https: path outside base folder:" + filenames);
                return false;
            }
            boolean proceed = true;
            long llocalsize = 0;
            long lftime = 0;
            if (desFile.exists()) {
                proceed = false;
                if (desFile.isDirectory()) {
                    // a directory in the way is emptied and removed, nothing is downloaded
                    for (String child : desFile.list()) {
                        File f1 = new File(desFile, child);
                        if (!f1.isDirectory()) {

                            Log.d(TAG, tag + ": _download_file_https: Delete File" + f1.getPath());

                            boolean del_success = f1.delete();
                            Log.d(TAG,"file-delete:"+f1.getAbsolutePath());
                            if (!del_success) {
                                Log.d(TAG, tag + ": _download_file_https: DELETE FAIL");
                            }
                        }
                    }
                    desFile.delete();
                } else {
                    llocalsize = desFile.length();
                    lftime = desFile.lastModified();
                    if (file_lftime > 0) {
                        if (lftime > 0) {
                            if (file_lftime!=lftime) {
                                if (Math.abs(file_lftime - lftime) > 999) {
                                    proceed = true;
                                }
                            }
                        }
                    }
                    if (!proceed) {
                        if (file_size > 0) {
                            if (llocalsize > 0) {
                                if (file_size != llocalsize) {
                                    proceed = true;
                                }
                                }
                        }

                    }
                }
            } else {
                Log.d(TAG, tag + ": _download_file_https: file not exist:" + desFile.getAbsolutePath());
                proceed = true;
            }
            Log.d(TAG, tag + ": _download_file_https: proceed:" + proceed + " fsize:" + file_size + " flocalsize:" + llocalsize+" filetime:"+file_lftime+" lftime:"+lftime+" remote file:" + i_url);

            if (proceed) {
                if (!desFile.getParentFile().exists()) {
                    String folder = desFile.getParent();
                    File targetDirector = new File(folder + "/");

                    boolean result = targetDirector.mkdirs();
                }


                String u_url;
                u_url = i_url;
                // _download_file sends every local_svr request to the HTTP method, so this branch
                // runs only when this method is called directly.
                if (local_svr) {
                    u_url = "http://" + u_url + BravivexApplication.siteid + "/site_functions.php?id=4001&subid=40&file=" + filename+"&cmdid="+cmdid;
                }

                Log.d(tag,tag+": _download_file_https: 3. remote file:" + u_url+" local:"+local_svr);
                File download_cache=context.getCacheDir();
                Log.d(TAG, tag + ": _download_file_https: remote file:" + u_url);
                String tmpfilename="";
                int len=0;
                FileOutputStream stream_write_tmp=null;
                HttpsURLConnection urlConnection = null;
                File tmpFile=null;
                // stage reached, shown in the error log
                float step=0;
                try {
                    // For URLs coming from _download_file the host was already rewritten there, so
                    // this replace changes nothing for them.
                    String host_url=u_url.replace("www.old-files.example","www.files.example");
                    tmpfilename=mOpenHelper.get_meta_data(sync_id,filename);
                    Log.d(TAG, tag + ": _download_file: "+host_url+" fileName:"+tmpfilename);

                    tmpFile=new File(external_path,tmpfilename);
                    File metaTmpFile=tmpFile;
                    long  i_foffset=0;

                    if (tmpFile.exists() && tmpfilename.length()>0 && !tmpFile.isDirectory())
                    {
                        i_foffset=tmpFile.length();
                        if (file_size==0) {
                            tmpFile.delete();
                        }
                        // a partial file larger than the remote one is started over
                        if (i_foffset>file_size) {
                            tmpFile.delete();
                            i_foffset=0;
                        }
                    }
                    else {
                        // As in the HTTP method, the new name is saved at once so a later attempt
                        // can resume from it.
                        tmpfilename = System.currentTimeMillis() + ".prefix";
                        mOpenHelper.save_meta_data(sync_id, filename, tmpfilename);
                    }
                    tmpFile=new File(external_path,tmpfilename);
                    if (file_size==0) {
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    }
                    String url_encoded=host_url.replace(" ","%20");
                    step=6;
                    Log.d(TAG, tag + ": _download_file_https: Start downloading...https:"+url_encoded+" resume:"+i_foffset+" temfile:"+tmpFile.getAbsolutePath());
                    URL url2 = new URL(url_encoded);
                    urlConnection = (HttpsURLConnection) url2.openConnection();
                    urlConnection.setRequestMethod("GET");
                    if (i_foffset>0 && file_size>0) {
                        urlConnection.setRequestProperty("Range", "bytes=" + i_foffset + "-");
                    }
                    step=7;
                    urlConnection.setDoOutput(false);
                    step=7.2f;
                    Log.d(TAG, tag + ": _download_file_https: Start downloading...1.."+url_encoded+" fileName:"+tmpfilename);
                    // connect
                    urlConnection.connect();
                    Log.d(TAG, tag + ": _download_file_https: Start downloading...2.."+url_encoded+" fileName:"+tmpfilename);

                    is= urlConnection.getInputStream();
                    if (i_foffset>0 && urlConnection.getResponseCode()!=HttpURLConnection.HTTP_PARTIAL) {
                        i_foffset=0;
                    }
                    long foutsize=i_foffset;
                    step=8;
                    if (i_foffset>0 && file_size>0) {
                        stream_write_tmp = new FileOutputStream(tmpFile.getPath(),true);
                    } else {
                        stream_write_tmp = new FileOutputStream(tmpFile.getPath());
                    }
                    // Same 4096-byte chunk as the HTTP method.
                    int bufsize=4096;
                    byte[] buffer = new byte[bufsize];
                    long time_now1=System.currentTimeMillis();
                    long time_lapse1=System.currentTimeMillis();
                    int skip=0;
                    int timeout=0;
                    step=9;
                    while(true) {

                        if (!((len = is.read(buffer)) > 0)) break;
                        stream_write_tmp.write(buffer, 0, len);
                        foutsize+=len;
                        long timer=(System.currentTimeMillis() - time_lapse1);
                        // give up when more than two minutes pass between progress reports
                        if (timer>(2*60*1000))
                        {
                            timeout=1;
                            break;

                        }

                        // progress is reported at most once a second
                        if (skip>0 && timer<=1000)
                        {
                            continue;
                        }
                        time_lapse1=System.currentTimeMillis();

                        if (file_size<=0){

                            Log.d(TAG, tag+": _download_file: size:" + foutsize + " len:" + len + " current_uri:" + current_uri);
                            publishResults(keyid,desFile.getAbsolutePath(),250,0,0);
                        }
                        else {
                            long timelapsed2 = System.currentTimeMillis() - time_now1;

                            double z = (double) foutsize / file_size;

                            int progress = (int) (z * 100);
                            double progress_d =  (double) foutsize / file_size;
                            // The progress KEY here is tmpfilename, while the 350 and 450 statuses
                            // use keyid. A listener matching on keyid therefore sees these steps
                            // under another key.
                            publishResults(tmpfilename,desFile.getAbsolutePath(),150,progress,(float)progress_d);
                            long mfreespace = BravivexApplication.get_external_path().getUsableSpace();
                            Log.d(TAG, tag+": _download_file: progress: size:" + foutsize + "/" + file_size + " len:" + len + " available space:" + mfreespace + " time_lapse:" + timelapsed2+" source:"+url_encoded);
                            time_now1=System.currentTimeMillis();
                        }
                        skip=1;
                    }
                    step=10;
                    publishResults(keyid,desFile.getAbsolutePath(),350,0,0);
                    Log.d(TAG, tag+": _download_file_https: close:" + String.valueOf(foutsize));
                    stream_write_tmp.close();
                    step=11;
                    boolean placed=false;
                    if (timeout==0) {
                        boolean delete=false;
                        if (desFile.exists() && (file_size<=0 || foutsize>=file_size)) {
                            desFile.delete();
                        }
                        Log.d(TAG, tag+": _download_file_https: download:" + String.valueOf(foutsize));

                        if (file_size>0) {
                            Log.d(TAG, tag+": _download_file_https: download:" + String.valueOf(foutsize) + "/" + file_size);
                            if (foutsize < file_size) {
                                delete=true;
                            }
                        }
                        if (!delete) {
                            Log.d(TAG, tag+": _download_file_https: download:" + String.valueOf(foutsize) + "/" + file_size+" prior-rename: "+metaTmpFile.getAbsolutePath()+" to:"+desFile.getAbsolutePath()+" exist:"+desFile.exists());

                            // small files are copied; the temp file is then kept under uploads/
                            if (foutsize < (5 * 1000 * 1000)) {
                                copy(tmpFile, desFile);
                                placed=true;
                                DatabaseHandler helper = BravivexApplication.getHelper(context);
                                // The earlier kept temp is stored under key keyid + "_temp_file"
                                // as "/" plus its name, so "uploads" + fn rebuilds its path for
                                // deletion. The current one is then moved there and recorded the
                                // same way.
                                String fn = helper.get_meta_data("venueid", keyid + "_temp_file");
                                String download_path = "uploads" + fn;
                                File test =new File(external_path, download_path);

                                if (test.exists()) test.delete();

                                download_path = "uploads/" + tmpfilename;
                                File rename_tmp = new File(external_path, download_path);

                                if (rename_tmp.exists()) rename_tmp.delete();

                                tmpFile.renameTo(rename_tmp);
                                fn = "/" + tmpfilename;
                                helper.save_meta_data("venueid", keyid + "_temp_file", fn);
                                metaTmpFile = rename_tmp;
                            } else {
                                // Large files are moved by renameTo, and its result decides
                                // placed, as in the HTTP method.
                                placed=tmpFile.renameTo(desFile);
                            }
                            Log.d(TAG, tag+": _download_file_https: download:" + String.valueOf(foutsize) + "/" + file_size+" rename: "+metaTmpFile.getAbsolutePath()+" to:"+desFile.getAbsolutePath()+" exist:"+desFile.exists());
                        }
                    } else
                    {
                        Log.d(TAG, tag+": _download_file_https: error: delete:" + String.valueOf(foutsize));
                    }
                    if (!placed)
                    {

                        Log.d(TAG, tag+": _download_file_https: rename_failed:" + String.valueOf(foutsize));
                        return false;

                    }else{

                        if (file_lftime!=0) {
                            desFile.setLastModified(file_lftime);
                        }
                        long size_1=desFile.lastModified();
                        long ssize_2=desFile.length();
                        Log.d(TAG, tag+": _download_file_https: rename_success: fsize:"+file_size+" flocalsize:" + ssize_2+" filetime:"+file_lftime+" lftime:"+size_1+" size:"+String.valueOf(foutsize));
                    }
                    if (mHandler!=null) {
                        if (cmdid > 0) {
                            Message my_message = new Message();
                            my_message.what = cmdid;

                            try {
                                JSONObject jo = new JSONObject();
                                jo.put("id", keyid);
                                jo.put("tag", tag);
                                jo.put("fileName", filename);
                                my_message.obj = jo;
                                my_message.arg1 = 100;
                                mHandler.sendMessage(my_message);
                            } catch (JSONException exd) {

                            }
                        }
                    }


                    if (cmdid==103)
                    {
                        Intent intent = new Intent(NOTIFICATION);
                        intent.putExtra(RESULT, 1000);
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                    else {
                        if (cmdid==2000) {
                            Intent intent = new Intent(NOTIFICATION);
                            intent.putExtra(RESULT, 2000);
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                        } else {
                            if (cmdid==104 || cmdid==121) {

                                Intent intent = new Intent(NOTIFICATION);
                                intent.putExtra(RESULT, 1000);
                                intent.setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                            } else {
                                // For cmdid 9000 the Message has arg1 1 and a Bundle holding the
                                // target path under "file". In the no-download branch below the
                                // same message has arg1 0.
                                if (cmdid==9000) {
                                    Message my_message = new Message();
                                    my_message.what = 9000;
                                    my_message.arg1 = 1;
                                    Bundle b = new Bundle();

                                    b.putString("file", desFile.getAbsolutePath());
                                    my_message.obj=b;
                                    mHandler.sendMessage(my_message);
                                }
                            }
                        }
                    }
                    // As in the HTTP method, the final 450 status follows the other notices.
                    publishResults(keyid,desFile.getAbsolutePath(),450,0,0);
                    return true;

                } catch (IOException e) {
                    // Error handling matches the HTTP method, including the empty key on the 350
                    // status and the cmdid 400 clean-up.
                    Log.d(TAG, tag+": _download_file_https: error1:" + step + " :" + e.getMessage()  + ":" + e.getStackTrace()+" current_uri:"+u_url);
                    publishResults("",desFile.getAbsolutePath(),350,0,0);
                    if (cmdid==400) {
                        DatabaseHandler helper = BravivexApplication.getHelper(context);
                        String table_row_name = "local_video_content_" + sync_id;
                        helper.delete_meta_data_entry(table_row_name, keyid);
                    }
                    if (tmpFile!=null)
                    {
                        tmpFile.exists();

                    }
                } catch (Exception e) {
                    Log.d(TAG, tag + ": _download_file_https: error2:" + e.getStackTrace()+" current_uri:"+current_uri);
                    publishResults(keyid,desFile.getAbsolutePath(),350,0,0);

                    if (tmpFile!=null)
                    {
                        tmpFile.exists();

                    }
                }


                finally
                {
                    if (is!=null)
                    {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Log.d(TAG, tag+": _download_file_https: error3:" + e.getStackTrace()+" current_uri:"+current_uri);
                            publishResults(keyid,desFile.getAbsolutePath(),350,0,0);
                        }
                        if (tmpFile!=null)
                        {
                            tmpFile.exists();

                        }
                    }
                if (stream_write_tmp!=null)
                {
                    try {
                        stream_write_tmp.close();
                    } catch (IOException e) {
                        Log.d(TAG, tag+": _download_file_https: error4:" + e.getStackTrace()+" current_uri:"+current_uri);
                        publishResults(keyid,desFile.getAbsolutePath(),350,0,0);
                    }
                    if (tmpFile!=null)
                    {
                        tmpFile.exists();

                    }
                }
                }







            } else {

                {

                    {
                        // The current local copy is announced without a download. Requests other
                        // than 9000 get the JSON Message with arg1 100; 9000 gets the Bundle form
                        // with arg1 0.
                        if (cmdid!=9000) {
                            Message my_message = new Message();
                            my_message.what = cmdid;
                            try {
                                JSONObject jo = new JSONObject();
                                jo.put("id", keyid);
                                jo.put("tag", tag);
                                jo.put("fileName", filename);
                                my_message.obj = jo;
                                my_message.arg1 = 100;
                                mHandler.sendMessage(my_message);
                            } catch (JSONException exd) {

                            }
                        }
                        else
                        {
                            Message my_message = new Message();
                            my_message.what = 9000;
                            my_message.arg1 = 0;
                            Bundle b = new Bundle();

                            b.putString("file", desFile.getAbsolutePath());
                            my_message.obj=b;
                            mHandler.sendMessage(my_message);

                        }
                    }

                    Log.d(TAG, tag + ": _download_file_https: local file exist:" + desFile.getAbsolutePath());
                    publishResults(keyid,desFile.getAbsolutePath(),450,0,0);
                    return true;
                }


            }
            return false;
        }

        /**
         * Sends jsonstring as the body of a form-encoded POST and parses a 200 reply as a
         * JSONArray. It returns null for any other status, for a redirect (redirects are not
         * followed), for unparsable text, or when an IOException is caught.
         */
        protected JSONArray get_post_method(String url,String jsonstring)
        {
                StringBuilder builder = new StringBuilder();

                    {
                        URL url2 = null;
                        HttpURLConnection urlConnection = null;
                        JSONArray f = null;


                        try {

                            // getBytes uses the platform default charset, UTF-8 on Android, and
                            // Content-Length is set from this byte count.
                            byte[] bytes = jsonstring.getBytes();
                            int length1 = bytes.length;
                            url2 = new URL(url);
                            urlConnection = (HttpURLConnection) url2.openConnection();

                             urlConnection.setDoOutput( true );
                             urlConnection.setInstanceFollowRedirects( false );
                             urlConnection.setRequestMethod( "POST" );
                             urlConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
                             urlConnection.setRequestProperty( "charset", "utf-8");
                             urlConnection.setRequestProperty( "Content-Length", Integer.toString( length1 ));
                             urlConnection.setUseCaches( false );

                            Log.d(TAG, tag+": "+url+jsonstring);
                            DataOutputStream wr;
                             //Send request
                             wr = new DataOutputStream(urlConnection.getOutputStream());

                             wr.write( bytes );

                             // The body is written before getResponseCode, which waits for the
                             // server's reply. flush and close come after the status is known.
                             int responseCode = urlConnection.getResponseCode();
                             String response = urlConnection.getResponseMessage(); // get response message
                             Log.i(TAG, tag+": HTTP Response is : " + response + ": " + responseCode);
                             wr.flush();
                             wr.close();

                            if (responseCode==HttpURLConnection.HTTP_OK){
                                    BufferedReader inputReader = new BufferedReader(
                                            new InputStreamReader(urlConnection.getInputStream(), "utf-8"));
                                    String line = inputReader.readLine();

                                    while ( line != null ) {
                                        // Each line gets its newline back, so the text passed to
                                        // JSONArray matches the received body line for line.
                                        builder.append(line+'\n');
                                        Log.d(TAG, tag+": "+line);
                                        line = inputReader.readLine();
                                    }
                                    inputReader.close();
                                    try {
                                        Log.d(TAG, tag+": f="+builder.toString());
                                        f = new JSONArray(builder.toString());
                                    }catch (JSONException jso)
                                    {

                                        Log.e(TAG, tag+": Error parsing data "+jso.toString());
                                    }
                                    System.out.println(""+ builder.toString());
                            } else {
                                System.out.println(urlConnection.getResponseMessage());
                        }


                    }

                catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {

                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }

                }


                        return f;

                    }

        }

        /**
         * Compares canonical paths, so ".." and symlinks are resolved first. The separator added
         * to the prefix stops a base "/x/ext" from accepting "/x/ext2/f". A null base means the
         * current directory, and any IOException counts as outside.
         */
        private boolean isInsideBase(File base, File target) {
            try {
                String basePath = (base == null ? new File("") : base).getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                return targetPath.startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Copies in 1024-byte chunks. size and Mylen exist only for logging: a line is written
         * once more than 81_920 bytes have gone since the last one, which with full chunks is
         * every 81 chunks (82_944 bytes).
         */
        public void copy(File src, File dst) throws IOException {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            long Mylen=0;
            long size=0;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                size += len;

                if (size > (80 * 1024)) {
                    Mylen += size;
                    Log.d(TAG, tag+": size:" + Mylen);
                    size = 0;

                }
            }
            // Both streams are closed only after the loop ends normally.
            in.close();
            out.close();
        }

        /**
         * Holds _mutex throughout, so a do_svr_action call on another thread cannot change
         * bloading or v while the task hands over to the next request.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            _mutex.lock();
            Log.d(TAG, tag + ":onPostExecute: vector-size:" + FileAsync.this.v.size() );
            try {
                FileAsync.this.bloading=false;
                if (result) {
                    // The sync date is stored under sync_id only on success, so a failed transfer
                    // leaves the previous date in place.
                    if (!sync_date.isEmpty()) {
                        mOpenHelper.save_meta_data("sync_date", sync_id, sync_date);
                    }
                }
                if (!FileAsync.this.v.isEmpty())
                {

                    // This test always passes here, because bloading was just cleared while
                    // holding the lock and is set elsewhere only under the same lock.
                    if (!FileAsync.this.bloading) {
                        try {

                            ActifQueue q = FileAsync.this.v.get(0);
                            FileAsync.this.v.remove(0);
                            JSONObject obj = (JSONObject) q.obj;
                            Log.d(TAG, tag + ": do queue action id=" + obj.optString("id"));
                            long file_size = 0;
                            if (obj.has("size")) {
                                file_size = obj.optLong("size");
                            }
                            long filetime = 0;
                            if (obj.has("ftime")) {
                                filetime = obj.optLong("ftime");
                            }
                            String uploads="uploads";
                            if (obj.has("uploads")) {
                                uploads = obj.optString("uploads");
                            }
                            // The replayed request sets bloading again and starts a new thread;
                            // the lock is entered a second time, which the reentrant lock allows.
                            FileAsync.this.do_svr_action(obj.optString("tag"), obj.optString("id"), obj.optString("uri"), obj.optString("filename"), obj.optString("sync_id"), obj.optString("sync_date"), obj.optBoolean("local_svr"), obj.optInt("cmdid"), file_size, filetime,uploads);

                        } catch (ArrayIndexOutOfBoundsException exd) {
                            Log.d(TAG, tag + " err:" + exd.getMessage());
                        }
                    }
                }
            }
            finally {
                _mutex.unlock();
            }

        }
    }
}

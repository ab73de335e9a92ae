/*
 * An activity that exists only to show one alert dialog and then close. createDialog starts it in
 * a new task with an int "dialog" extra; onCreate reads that extra and passes it to showDialog,
 * which has the framework call onCreateDialog to build the AlertDialog. Cancelling the dialog
 * calls onCancel, which finishes the activity. The message is the first line of "mutiarakata.txt",
 * read from the external path for DIALOG_3 or the app-private "media" folder for DIALOG_4, or a
 * string resource for DIALOG_ERROR.
 */
package bravivex.waktusolat.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bravivex.lib.BravivexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * SuperDialog
 *
 * This function display multiple sets of dialog box.
 *
 */
public class SuperDialog extends Activity implements DialogInterface.OnCancelListener {

    /**
     * createDialog sends these ids as the "dialog" extra and onCreateDialog switches on them; only
     * DIALOG_3, DIALOG_4 and DIALOG_ERROR have a case there.
     */
    public static final int DIALOG_1 = 0;
    public static final int DIALOG_2 = 1;
    public static final int DIALOG_3 = 2;
    public static final int DIALOG_4 = 3;
    public static final int DIALOG_ERROR = 4;

    public double calc_time;

    static SharedPreferences settings;

    public File directory;

    /**
     * SuperDialog() - Super class dialog box
     *
     * Check which current set of dialog box to be displayed
     *
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_3:
                new ContextWrapper(this);
                // Both file cases overwrite directory, so it holds the folder used by whichever
                // dialog was built last.
                directory = BravivexApplication.get_external_path();
                if(directory.exists()) {
                    if(!directory.exists())
                        directory.mkdir();
                    directory = directory;
                }
                File file = new File(directory, "mutiarakata.txt");
                String mutiara = null;
                try {
                    // Only the first line of the file is used; if the file cannot be opened, the
                    // IOException is swallowed and mutiara stays null.
                    mutiara = new BufferedReader(new FileReader(file)).readLine();
                } catch(IOException e){
                }
                // A null line, or one containing the text "null", is replaced by the expiry
                // notice; any other line is shown with the demo-period sentence appended.
                if (mutiara == null || mutiara.contains("null")) {
                    mutiara = "Your trial period has expired. To continue to enjoy this feature please activate.";
                }
                else {
                    mutiara = mutiara + " - this message is randomly generated during demo period of 14 days. If you enable autodownload feature, you will also receive background theme based on admin configuration. Please activate to continue to receive this kind of message.";
                }
                dialog = new AlertDialog.Builder(this).setMessage(mutiara).create();
                dialog.setTitle("BraviVex Waktu Solat");
                break;

            case DIALOG_4:
                ContextWrapper cw = new ContextWrapper(this);
                // getDir opens the app-private "media" folder, creating it if needed, so this case
                // reads a different file than DIALOG_3.
                directory = cw.getDir("media", Context.MODE_PRIVATE);
                File file1 = new File(directory, "mutiarakata.txt");
                String mutiara1 = null;
                try {
                    mutiara1 = new BufferedReader(new FileReader(file1)).readLine();
                } catch(IOException e){
                }
                // Unlike DIALOG_3, there is no fallback text here: the dialog shows exactly what
                // readLine returned.
                dialog = new AlertDialog.Builder(this).setMessage(mutiara1).create();
                dialog.setTitle("BraviVex Waktu Solat");
                break;

            case DIALOG_ERROR:
                String a = getResources().getString(R.string.pref_mutiara_kata);
                dialog = new AlertDialog.Builder(this).setMessage(a).create();
                dialog.setTitle("BraviVex Waktu Solat");
                break;
        }

        // The cancel listener ties the dialog's lifetime to the activity: back or an outside tap
        // cancels it, and onCancel then finishes the activity.
        dialog.setOnCancelListener(this);
        return dialog;
    }

    /**
     * onCreate
     *
     * @param savedInstanceState (Bundle)
     *
     * Retrieve extra information and create dialog box
     *
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        showDialog(extras.getInt("dialog"));
    }

    public void onCancel(DialogInterface dialog) {       
        finish();
    }

    /**
     * The new-task flag lets this be called with any Context, not only an Activity.
     */
    static public void createDialog(int dialogid, Context mContext) {
        Intent i = new Intent(mContext,SuperDialog.class);
        Bundle bundle = new Bundle();
        bundle.putInt("dialog", dialogid);
        //cp the extra(s) to the bundle
        i.putExtras(bundle);
        //add this flag to manually manage activities ourself, find the task in
        //[top] of stack
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //create task to run SuperDialog activity
        mContext.startActivity(i);
    }
}

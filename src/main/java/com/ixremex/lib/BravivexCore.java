/*
 * Binds one post's JSON object to a feed row view and handles the row's menu of post actions.
 * update_header fills the row, colours "@" mentions through set_span_string and adds comment rows
 * built by getCommentLayer. It wires click handlers that either open other screens through
 * overridable launch hooks or call the bScroller host, which runs server actions and receives
 * Handler messages. The three-dots button stores the row in lview and opens one of three prebuilt
 * dialogs. Those dialogs set command_id before showing a Yes/No confirm, and the shared
 * dialogClickListener runs the chosen command against lview. The two edit-dialog TextWatchers
 * share the timer and the mention range (start_index, count_change), which show_user_info later
 * uses to splice a picked login into the text.
 */
package com.ixremex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bravivex.lib.ActifCore;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.GLClockDesign;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.coreAsync;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row binder whose helper dialogs and watchers all share per-instance state (lview, post_edit,
 * command_id, start_index, count_change), so one instance handles one menu interaction at a time.
 */
public class BravivexCore extends ActifCore{
	/**
	 * Host that performs server actions, shows messages, owns the Handler that receives the
	 * 303/404/3000 messages and holds the signed-in userid; every action here goes through it.
	 */
	protected coreAsync bScroller;
	/**
	 * Chooses the labels of the two other-user menus ("Save" or "Remove") and whether their first
	 * entry runs command 101 or 103.
	 */
	protected boolean saved;
	private DatabaseHandler mOpenHelper;
	/**
	 * Row view of the post whose menu was opened last; set by the three-dots click, its tag holds
	 * the post JSON that every dialog action reads or edits.
	 */
	protected View lview = null;
	/**
	 * When true, rows are rendered without opening the post screen on tap, without inline
	 * comments, and with the comment-count button replaced by a hidden Delete button.
	 */
	public boolean ignore_detail = false;
	private String[] items;
	private ArrayAdapter<String> adapter;
	private AlertDialog.Builder builder;
    private AlertDialog dialog1;
    
    private String[] items2;
	private ArrayAdapter<String> adapter2;
	private AlertDialog.Builder builder2;
    private AlertDialog dialog2;
    
    private String[] items3;
	private ArrayAdapter<String> adapter3;
	private AlertDialog.Builder builder3;
    private AlertDialog dialog3;
    /**
     * Pending command for the shared confirm listener (8 delete, 9 edit, 101 save, 103 remove); it
     * must be set before the confirm dialog is shown.
     */
    private int command_id;
    /**
     * Edit-post view inflated when "Edit" is chosen; read back by command 9 and by both text
     * watchers to find the caption and content fields.
     */
    private View post_edit;
    /**
     * Mention range in the text being edited: start offset and length. Set by onTextChanged,
     * widened by the timer task, and used by show_user_info to replace that range.
     */
    public int start_index = 0;
    public int count_change = 0;
    /**
     * Debounce timer shared by both text watchers, so typing in either field cancels a search
     * pending for the other.
     */
    private Timer timer = new Timer();
    private final long DELAY = 1000;
    protected Context context;
    public JSONArray jarray = null;
	/**
	 * Login fragment typed after "@", without the "@", stored for server action 62 to read.
	 */
	public String searchtxt = "";
    /**
     * Builds the three item dialogs once; the saved flag fixed here decides the other-user menu
     * labels and commands for this instance's lifetime.
     */
    public BravivexCore(Context context, boolean saved, coreAsync scroller) {
		super(context);
		this.context = context;
		bScroller = scroller;
		this.saved = saved;
		mOpenHelper = BravivexApplication.getHelper(context);
		//##########Own post popup dialog
			items = new String[] {"Edit", "Delete","Share","Save"};
			adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items);
			builder = new AlertDialog.Builder(context);
			builder.setTitle("Post Entry");
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	                    dialog.dismiss();
	                    if(item == 0){
	                    	// Edit Post
	                    	if(lview != null){
	                    		AlertDialog.Builder dialog_post = new AlertDialog.Builder(context);
	                    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                    		post_edit = inflater.inflate(com.bravivex.lib.R.layout.edit_post, null);
	                    		
	                    		// Prefills the edit form from the post JSON stored on the row; a
	                    		// missing key yields an empty field, since optString and optInt
	                    		// return defaults.
	                    		JSONObject jobj = (JSONObject)lview.getTag();
	                    		EditText edittext1 = (EditText) post_edit.findViewById(com.bravivex.lib.R.id.id_caption);
	                    		edittext1.setText(jobj.optString("post_title"));
	                    		EditText edittext2 =  (EditText) post_edit.findViewById(com.bravivex.lib.R.id.id_post_content);
	                    		edittext2.setText(jobj.optString("post_content"));
	                    		CheckBox shareToPublic = (CheckBox) post_edit.findViewById(com.bravivex.lib.R.id.sharetopublic); 
	                    		// target_id 2 marks a post shared to everyone, which is what the
	                    		// checkbox represents; command 9 writes 2 or 0 back.
	                    		if(jobj.optInt("target_id") == 2){
	                    			shareToPublic.setChecked(true);
	                    		}
	                    		// A fresh edit view is inflated on each Edit, so each watcher is
	                    		// attached once per view and reads post_edit to find its field.
	                    		edittext1.addTextChangedListener(filterTextWatcher);
	                    		edittext2.addTextChangedListener(filterTextWatcher2); 
	                    		dialog_post.setView(post_edit);
	                    		// The confirm listener is shared by all dialogs, so the command
	                    		// must be chosen here before show; the Yes click reads it later.
	                    		command_id = 9;
	                    		dialog_post.setMessage("Edit Post").setPositiveButton("Yes", dialogClickListener)
		                        .setNegativeButton("No", dialogClickListener).show();
	                    	}
	                    }else if(item == 1){
	                    	// Delete Post
	                    	if(lview != null ){
	                    		AlertDialog.Builder dialog_post = new AlertDialog.Builder(context);
	                    		command_id = 8;
	                    		Log.d("MD","POST_DELETE");
	                    		dialog_post.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
		                        .setNegativeButton("No", dialogClickListener).show();
	                    	}
	                    }else if(item == 2){
	                    	// Share is allowed only for posts linked to a venue: with a non-empty
	                    	// venueid the row is sent as message 404, otherwise a prompt is shown.
	                    	if(bScroller.mHandler != null ){
	                    		JSONObject jobj = (JSONObject)lview.getTag();
	                    		String venue_code = jobj.optString("venueid");
	                    		if(venue_code.length() > 0){
		                    		Message message = new Message();
		    						message.what = 404;
		    						message.obj = lview;
		    						bScroller.mHandler.sendMessage(message);
	                    		}else{
	                    			bScroller.showMsg("Please link to Venue");
	                    		}
	                    	}
                    	}else if(item == 3){
                    		// Save on an own post always uses command 101, whatever the saved flag
                    		// is.
                    		AlertDialog.Builder dialog_post = new AlertDialog.Builder(context);
                    		command_id = 101;
                    		dialog_post.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
	                        .setNegativeButton("No", dialogClickListener).show();
                    	}else if(item == 4){
                    		if(bScroller.mHandler != null ){
	                    		Message message = new Message();
	    						message.what = 303;
	    						message.obj = lview;
	    						bScroller.mHandler.sendMessage(message);
	                    	}
                    	}else if(item == 5){
	                    	JSONObject jobj = (JSONObject)lview.getTag(); 
						    String str_url = jobj.optString("url_link");
						    if (str_url.equals("null")||str_url.length()==0) 
						    	bScroller.showMsg("No Image!");
						    else{
						    	if (bScroller.do_server_action(1001, lview, null)) {
			   					  	bScroller.showMsg("Wait...!");
							    }
						    }
                    	}
	            }
	        });
			dialog1 = builder.create();
		  //##########Other user's post popup dialog
			if(!saved){
				items2 = new String[] {"Save", "Share"};
			}else{
				items2 = new String[] {"Remove", "Share"};
			}
			adapter2 = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items2);
			builder2 = new AlertDialog.Builder(context);
			builder2.setTitle("Setting");
			builder2.setAdapter(adapter2, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	                    dialog.dismiss();
	                    // Share here posts message 404 without the venue check that the own-post
	                    // menu applies.
	                    if(item == 1){
		                    	if(bScroller.mHandler != null){
		                    		Message message = new Message();
		    						message.what = 404;
		    						message.obj = lview;
		    						bScroller.mHandler.sendMessage(message);
		                    	}
	                    }else if(item == 0){
                    		AlertDialog.Builder dialog_post = new AlertDialog.Builder(context);
                    		if(!saved){
                    			command_id = 101;
                    		}else{
                    			command_id = 103;
                    		}
                    		dialog_post.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
	                        .setNegativeButton("No", dialogClickListener).show();
                    	}
	            }
	        });
			dialog2 = builder2.create();
			
			//##########Other user's post popup dialog for user "1"
			
			if(!saved){
				// Same as the second menu plus a third "Delete" entry, which sends command 8
				// (delete post).
				items3 = new String[] {"Save", "Share","Delete"};
			}else{
				// Saved-list variant: Remove, Share and Delete.
				items3 = new String[] {"Remove", "Share","Delete"};
			}
			adapter3 = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, items3);
			builder3 = new AlertDialog.Builder(context);
			builder3.setTitle("Setting");
			builder3.setAdapter(adapter3, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	                    dialog.dismiss();
	                    // Same Save/Remove branch as the second menu, with the command chosen by
	                    // the saved flag.
	                    if(item == 0){
                    		AlertDialog.Builder dialog_post = new AlertDialog.Builder(context);
                    		if(!saved){
                    			command_id = 101;
                    		}else{
                    			command_id = 103;
                    		}
                    		dialog_post.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
	                        .setNegativeButton("No", dialogClickListener).show();
                    	}else if(item == 1){
	                    		if(bScroller.mHandler != null){
		                    		Message message = new Message();
		    						message.what = 404;
		    						message.obj = lview;
		    						bScroller.mHandler.sendMessage(message);
	                    		}
						}else if(item == 2){
                    		AlertDialog.Builder dialog_post = new AlertDialog.Builder(context);
                    		// Delete in this admin-style menu reuses command 8, the same command
                    		// as deleting one's own post.
                    		command_id = 8;
                    		dialog_post.setMessage("Are you sure to Delete this Post?").setPositiveButton("Yes", dialogClickListener)
	                        .setNegativeButton("No", dialogClickListener).show();
                    	}
	            }
	        });
			dialog3 = builder3.create();
    }
	/**
	 * Single confirm handler for every Yes/No dialog; it runs the command in command_id against
	 * lview.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            //Yes button clicked
        	if(which == DialogInterface.BUTTON_POSITIVE){
	        	switch(command_id){
	        	case 8:
	        		Log.d("MD","do_svr_action POST_DELETE");
	        		// A false result from do_svr_action is reported as busy; true shows a wait
	        		// message while the host works.
	        		if (!bScroller.do_svr_action(command_id, lview, null, true)) {
	  					bScroller.showMsg("process busy!");
				    } else {
				      bScroller.showMsg("Wait...");
				    }
	        		break;
	        	case 101:
	        		if (!bScroller.do_svr_action(command_id, lview, null, true)) {
  					bScroller.showMsg("process busy!");
	        		} else {
	        			bScroller.showMsg("Wait...");
	        		}
	        		break;
	        	case 103:
	        		if (!bScroller.do_svr_action(command_id, lview, null, true)) {
	  					bScroller.showMsg("process busy!");
	        		} else {
	        			bScroller.showMsg("Wait...");
	        		}
	        		break;
	        	case 9:
	        		// The edited values are written into the row's own JSON object before the
	        		// server call, so the action sends the new title, content and target.
	        		JSONObject jobj = (JSONObject)lview.getTag();

	        		EditText edittext1 = (EditText) post_edit.findViewById(com.bravivex.lib.R.id.id_caption);
	        		try {
						jobj.put("post_title", edittext1.getText().toString());
		        		EditText edittext2 = (EditText) post_edit.findViewById(com.bravivex.lib.R.id.id_post_content);
		        		jobj.put("post_content", edittext2.getText().toString());
		        		CheckBox shareToPublic = (CheckBox) post_edit.findViewById(com.bravivex.lib.R.id.sharetopublic); 
		        		// Checkbox maps to target_id 2 (everyone) or 0.
		        		if(shareToPublic.isChecked()){
		        			jobj.put("target_id", 2);//all
		        		}else{
		        			jobj.put("target_id", 0);
		        		}
		        		// Setting TYPE_NULL in hideSoftKeyboard also stops the fields from taking
		        		// typed input afterwards.
		        		hideSoftKeyboard(edittext1);
		        		hideSoftKeyboard(edittext2);
		        		if (!bScroller.do_svr_action(command_id, lview, null, true)) {
	  					bScroller.showMsg("process busy!");
				        } else {
				        	bScroller.showMsg("Wait...");
				        }
		        	} catch (JSONException e) {
					}
		        		
	        		break;
	        	}
        	}
        }
    };
    /**
     * Watches the caption field for "@" mentions and looks up matching logins 1000 ms after the
     * last change.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

	    public void afterTextChanged(final Editable editable) {  // CALLS WHEN USER ENTERS DATA
	    	// An empty field schedules nothing; any pending search was already cancelled in
	    	// onTextChanged.
	    	if(editable.length() >= 1) {
	            // A new Timer is needed each time because onTextChanged cancels the previous one,
	            // and a cancelled Timer cannot schedule again.
	            timer = new Timer();
	            timer.schedule(new TimerTask() {
	                @Override
	                public void run() {
	                	// widen the range backwards until an "@" mention is found
	                	while(true){
	                		String org_str = editable.toString();
		                	// Example: typing "b" at the end of "hi @bo" gives start 6 and count
		                	// 1. The ranges "b", "ob" and "bob" have no "@", then start 3 and
		                	// count 4 give "@bob".
		                	String str = find_user_login(org_str,start_index,count_change);
		                	if(str.length() == 0){
		                		start_index--;
		                		count_change++;
		                		// Gives up when the range would start before the text or span more
		                		// than 7 characters, so a mention is found only within about 8
		                		// characters of the edit.
		                		if(start_index < 0||count_change > 7) 
		                			break;
		                	}else{
		                		Log.d("ww",">>>" + str.substring(1));
			                	// Text of two or more characters is searched through server action
			                	// 62 on the caption view; a one-character text is looked up in the
			                	// local database instead.
			                	if (editable.length() >= 2){
			                		searchtxt = str.substring(1);
			                		bScroller.do_server_action(62, post_edit.findViewById(com.bravivex.lib.R.id.id_caption), null);
			                		}
			                	else{
			                		// Runs on the Timer thread; the result goes to the host
			                		// through a Message, so its Handler handles it on its own
			                		// thread.
			                		JSONArray jarray = mOpenHelper.query_user_login(str.substring(1));
			                		if(bScroller.mHandler != null){
					                	Message message = new Message();
					                	message.what = 3000;
					                	EditText text_vw = (EditText) post_edit.findViewById(com.bravivex.lib.R.id.id_caption);
					                	// The matching users ride on the EditText's tag, so the
					                	// 3000 handler can pass both the list and the field to
					                	// show_user_info.
					                	text_vw.setTag(jarray);
										message.obj = text_vw;
										bScroller.mHandler.sendMessage(message);
			                		}
			                	}
			                	break;
		                	}
	                	}
	                	
	                    Log.d("WW", editable.toString());
	                }
	            }, DELAY);
	        	
	        }
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {} // THIS IS CALLED BEFORE THE TEXT IS CHANGED

	    // Records where the change started and how many characters were inserted; this seeds the
	    // backward search in afterTextChanged.
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	if(timer != null) timer.cancel();
	    	start_index = start;
	    	count_change = count;
	    	Log.d("WW", "start="+start+" before="+before+" count="+count); // THIS IS CALLED WHILE THE TEXT IS CHANGED
	    }



	};
	/**
	 * Same mention lookup as filterTextWatcher, but it reads and targets the post content field.
	 */
	private TextWatcher filterTextWatcher2 = new TextWatcher() {

	    public void afterTextChanged(final Editable editable) {  // CALLS WHEN USER ENTERS DATA
	    	if(editable.length() >= 1) {
	            timer = new Timer();
	            timer.schedule(new TimerTask() {
	                @Override
	                public void run() {
	                	// widen the range backwards until an "@" mention is found
	                	while(true){
	                		String org_str = editable.toString();
		                	String str = find_user_login(org_str,start_index,count_change);
		                	if(str.length() == 0){
		                		start_index--;
		                		count_change++;
		                		if(start_index < 0||count_change > 7) 
		                			break;
		                	}else{
		                		Log.d("ww",">>>" + str.substring(1));
			                	if (editable.length() >= 2){
			                		searchtxt = str.substring(1);
			                		// Action 62 gets the content field here, so results are shown
			                		// against the field being typed in.
			                		bScroller.do_server_action(62, post_edit.findViewById(com.bravivex.lib.R.id.id_post_content), null);
			                	}else{
			                		JSONArray jarray = mOpenHelper.query_user_login(str.substring(1));
			                		if(bScroller.mHandler != null){
					                	Message message = new Message();
					                	message.what = 3000;
					                	EditText text_vw = (EditText) post_edit.findViewById(com.bravivex.lib.R.id.id_post_content);
					                	text_vw.setTag(jarray);
										message.obj = text_vw;
										bScroller.mHandler.sendMessage(message);
			                		}
			                	}
			                	break;
		                	}
	                	}
	                    Log.d("WW", editable.toString());
	                }
	            }, DELAY);
	        	
	        }
	    }
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {} // THIS IS CALLED BEFORE THE TEXT IS CHANGED
	    
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	if(timer != null) timer.cancel();// THIS IS CALLED WHILE THE TEXT IS CHANGED
	    	start_index = start;
	    	count_change = count;
	    	Log.d("WW", "start="+start+" before="+before+" count="+count);
	    }



	};
	public String find_user_login(String str,int start,int length){
		String new_str = str.substring(start);
		int start_pos = new_str.indexOf("@");
		// The end index length is counted from start, not from the "@", so the result runs from
		// the "@" to the end of the range.
		if((start_pos < 0)||(start_pos > length)) return "";
		else return new_str.substring(start_pos,length);
	}
	/**
	 * Shows a popup of matching users anchored to the field. Picking one replaces the current
	 * mention range with "@" plus that user's login.
	 */
	public void show_user_info(final JSONArray jarray,final EditText editFocus){
		PopupMenu popupMenu  = new PopupMenu(context, editFocus);
        for(int i = 0;i < jarray.length();i++){
        	try {
				// Item id is the array index, so a click maps back to jarray even when an entry
				// that fails to parse is left out of the menu.
				popupMenu.getMenu().add(Menu.NONE, i, 0, jarray.getJSONObject(i).getString("nickname") + "@" + jarray.getJSONObject(i).getString("user_login"));
			} catch (JSONException e) {
			}
        }
        // Set popup menu item click listener
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
             
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	try{String text = editFocus.getText().toString();
            		// Uses the range the watcher widened. Example: "hi @bob" with start 3 and
            		// count 4 gives head "hi " and tail "", so picking login "bobby" yields "hi
            		// @bobby".
            		String head_str = text.substring(0, start_index);
                	String tail_str = text.substring(start_index + count_change);
                	String selected_str = "@" + jarray.getJSONObject(item.getItemId()).getString("user_login");
                	text = head_str + selected_str + tail_str;
                	editFocus.setText(text);                	
                	// Moves the cursor to the end, not to the end of the inserted login.
                	editFocus.setSelection(editFocus.getText().length());}
            	catch(JSONException e){
		                	
            	}
                return true;
            }
        });
        popupMenu.show();
	}
	/**
	 * Clears the field's input type and asks the input method manager to hide the keyboard for the
	 * field's window.
	 */
	protected void hideSoftKeyboard(EditText autoCompleteTextView){
	    autoCompleteTextView.setInputType(InputType.TYPE_NULL);
	    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
    }
	public int set_span_string(String item,Spannable wordToSpan,int i) {
		String text = item.substring(i);

		int pos1 = text.indexOf("@");
		if(pos1 >= 0){
			text = text.substring(pos1);
			Log.d("QQ",text);
			int pos2 = text.indexOf(" ");
			if (pos2 < 0) {
				// A mention with no space after it runs to the end of the string; adding pos1
				// makes pos2 an offset from i, like the other branch.
				pos2 = text.length() + pos1;
			} else {
				pos2 = pos1 + pos2;
			}
	
			// i is now the absolute end of the mention, and i - pos2 + pos1 is the absolute index
			// of its "@".
			i =  pos2 + i;
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(0, 128, 0));
	
			// Color the "@" mention
			wordToSpan.setSpan(fcs, i - pos2 + pos1, i,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
			// A mention ending the string returns exactly item.length(); the next call then finds
			// no "@" and ends the caller's loop.
			if(i > item.length()) return 0;
			return i;
		}else{
			return 0;
		}
	}
	/**
	 * Hook for venue ("cafe") posts, called by update_header after the venue box is shown; returns
	 * false here.
	 */
	protected boolean loadContentFeature(View view,AQuery androidquery ,final JSONObject feature){
		return false;
	}
	/**
	 * Navigation hooks, empty here; update_header's click handlers call them with the post JSON
	 * stored on the clicked view's tag.
	 */
	protected void launchVenueActivity(final JSONObject jobj){}
	protected void launchLikeActivity(final JSONObject jobj){}
	protected void launchPostActivity(final JSONObject jobj){}
	protected void lauchUserTargetProfileAct(final JSONObject jobj){}
	protected void lauchUserProfileAct(final JSONObject jobj){}
					
	/**
	 * Fills a feed row from one post and wires its buttons. Any missing required key ends binding
	 * at that point with a log entry, leaving the rest of the row as it was.
	 */
	public void update_header(final View view,final JSONObject jobj,final int IDnews){
			try {
				// The row's tag is the post JSON; the three-dots menu and every dialog action read
				// the post back from it through lview.
				view.setTag(jobj);
				String profile_url,caption_str,url_link;
				profile_url = jobj.getString("profile_url");
				caption_str = jobj.getString("post_title");
				// Reads the id under the host-defined key; it is used only in the log lines.
				int IDnewsfeed = jobj.getInt(bScroller.keyid);
				AQuery androidquery = new AQuery(view);
				// Converts elapsed seconds to the largest unit, rounding up at each step. Example:
				// 7300 becomes ceil(121.7) = 122 m, then ceil(2.03) = 3 h, shown as "3h"; 45 stays
				// "45 seconds".
				double lapse_seconds = Double.valueOf(jobj.getString("lapse"));
				String lapse = " seconds";
		  		if(lapse_seconds > 60){
		  			lapse_seconds = Math.ceil(lapse_seconds/60);
		  			lapse = "m";
		  			if(lapse_seconds > 60){
		  				lapse_seconds = Math.ceil(lapse_seconds/60);
		  			    lapse = "h";
		  			    if(lapse_seconds > 24){
		  			    	lapse_seconds = Math.ceil(lapse_seconds/24);
		  			    	lapse = "d";
		  			    }
		  			}
		  		}
				url_link = jobj.getString("url_link");
				Log.d("WS", "IDnews4.1=" + String.valueOf(IDnewsfeed));
				// Like button tag is the whole row, so command 1 receives the row and can read the
				// post from its tag.
				final Button like_but = (Button) view.findViewById(R.id.id_like);
				like_but.setTag(view);
				like_but.setOnClickListener(new View.OnClickListener(){
					 public void onClick(View v){
						 	if(bScroller.userid.length() == 0){
								bScroller.showMsg("Please sign-in");
								return;
						 	}
					        // Likes are sent only after the host reports its data loaded; the
					        // button turns green at once, before the server answers.
					        if(bScroller.data_loaded){
					        	View vw = (View) v.getTag();
					        	like_but.setBackgroundColor(Color.rgb(0, 255, 0));
					        	if (!bScroller.do_svr_action(1, vw, null, true)) {
				  					bScroller.showMsg("process busy!");
							    }
					        }
					      }
					    });
				Log.d("WS", "IDnews4.2=" + String.valueOf(IDnewsfeed));
				TextView nametag = (TextView) view.findViewById(R.id.profile_name);
				nametag.setTag(jobj);
				nametag.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						JSONObject jobj = (JSONObject) v.getTag();
			        	lauchUserProfileAct(jobj);
					}
				});
				View img_id = view.findViewById(com.bravivex.lib.R.id.profile_img);
				img_id.setTag(jobj);
				img_id.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						JSONObject jobj = (JSONObject) v.getTag();
			        	lauchUserProfileAct(jobj);
					}
				});
				// Any non-empty target_id shows the target user's block; a missing key hides it.
				String target_id = jobj.optString("target_id");
				if(!target_id.equals("")){
					view.findViewById(R.id.target_profile).setVisibility(view.VISIBLE);
					BitmapAjaxCallback callback = new BitmapAjaxCallback() { 
		                 @Override  
		                 public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
		                	if(bm != null) iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
		                 } 
		            };
		            callback.url(jobj.getString("target_url")).animation(-1).ratio(1);
		            androidquery.id(R.id.target_profile_img).image(callback);
		            androidquery.id(R.id.target_profile_name).text(jobj.getString("target_nickname"));
		            androidquery.id(R.id.target_user_login).text("@" + jobj.getString("target_user_login"));
		            
					// target_id 2 (shared to everyone) shows the block but gives the target image
					// no profile link.
					if(!target_id.equals("2")){
						ImageView img_id2 = (ImageView) view.findViewById(R.id.target_profile_img);
						img_id2.setTag(jobj);
						img_id2.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v){
								JSONObject jobj = (JSONObject) v.getTag();
					        	lauchUserTargetProfileAct(jobj);
							}
						});
				        
					}
				}else{
						View venue_box = (View) view.findViewById(R.id.target_profile);
						venue_box.setVisibility(view.GONE);
					
				}
				(androidquery.id(R.id.lapse_id)).text(String.valueOf((int)Math.floor(lapse_seconds)) + lapse);
           		
				((AQuery)androidquery.id(R.id.news_image).progress(R.id.pbHeaderProgress1)).image(url_link, true, true, IDnews, 0, null, -1, Float.MAX_VALUE);
				// Poster avatar, cropped to a circle when it arrives.
				BitmapAjaxCallback callback = new BitmapAjaxCallback(){ 
	       			 @Override  
	       			 public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
	       				 iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
	       			 } 
	       		};
	       		callback.url(profile_url).animation(-1).ratio(1);
	       		androidquery.id(com.bravivex.lib.R.id.profile_img).image(callback );
	       		(androidquery.id(R.id.profile_name)).text(jobj.getString("nickname"));
	       		(androidquery.id(R.id.user_login)).text("@" + jobj.getString("user_login") );
	       		(androidquery.id(R.id.caption_id)).text(caption_str);
	       		// Caption view is hidden when empty, so a reused row never shows the previous
	       		// post's caption.
	       		if(caption_str.length() == 0) view.findViewById(R.id.caption_id).setVisibility(view.GONE);
	       		else view.findViewById(R.id.caption_id).setVisibility(view.VISIBLE);
	       		// The progress bar is hidden when there is no image link, either empty or the
	       		// literal text "null".
	       		if (url_link == null) view.findViewById(R.id.pbHeaderProgress1).setVisibility(view.GONE);
	       		else  if (url_link.length() == 0)
	       				view.findViewById(R.id.pbHeaderProgress1).setVisibility(view.GONE);
	       			else
	       				if(url_link.equals("null"))
	       					view.findViewById(R.id.pbHeaderProgress1).setVisibility(view.GONE);
	       		// Runs set_span_string until it returns 0, colouring every mention in the caption.
	       		if(caption_str.length() > 0){
		       		SpannableString wordToSpan = new SpannableString(caption_str);
					int i = 0;
					while(true){
						i = set_span_string(caption_str,wordToSpan,i);
						if(i == 0) break;
					}
		       		((TextView)view.findViewById(R.id.caption_id)).setText(wordToSpan);
		       		((TextView)view.findViewById(R.id.caption_id)).setMovementMethod(LinkMovementMethod.getInstance());
	       		}
	       		// With details on, tapping the caption opens the post screen with this post's
	       		// JSON.
	       		if(!ignore_detail){
			       	view.findViewById(R.id.caption_id).setTag(jobj);
			   		view.findViewById(R.id.caption_id).setOnClickListener(new View.OnClickListener(){
			   					 public void onClick(View v){
						         	JSONObject jobj1 = (JSONObject) v.getTag();
						         	launchPostActivity(jobj1);
			   					 }
			   		});
	       		}
	       		// A content of exactly one space is treated like empty and hides the content
	       		// block.
	       		if(jobj.getString("post_content").equals(" ")){
	       			view.findViewById(R.id.content_id).setVisibility(view.GONE);
	       		}else{
		       		if(jobj.getString("post_content").length() > 0){
		       			(androidquery.id(R.id.content_txt)).text(jobj.getString("post_content"));
		       			view.findViewById(R.id.content_id).setVisibility(view.VISIBLE);
		       			String text = jobj.getString("post_content");
		       			SpannableString wordToSpan = new SpannableString(text);
		       			int i = 0;
		       			while(true){
			    			i = set_span_string(text,wordToSpan,i);
			    			if(i == 0) break;
			    		}
		       			((TextView)view.findViewById(R.id.content_txt)).setText(wordToSpan);
		       			if(!ignore_detail){
				       		view.findViewById(R.id.content_txt).setTag(jobj);
				       		view.findViewById(R.id.content_txt).setOnClickListener(new View.OnClickListener(){
							 public void onClick(View v){
					         	JSONObject jobj1 = (JSONObject) v.getTag();
					         	launchPostActivity(jobj1);
				          	}
		       				});
		       			}
		       		}else{
		       			view.findViewById(R.id.content_id).setVisibility(view.GONE);
		       		}
	       		}
	       		// Like count text; the same button opens the likes screen further down.
	       		androidquery.id(R.id.count_like).text(jobj.getString("likes") + " likes");
	       		if(!ignore_detail){
		       		ImageView poster_id = (ImageView) view.findViewById(R.id.news_image);
		       		poster_id.setTag(jobj);
		       		poster_id.setOnClickListener(new View.OnClickListener(){
		       					 public void onClick(View v){
		       						JSONObject jobj = (JSONObject) v.getTag();
		       						launchPostActivity(jobj);
		       					 }
		       		});
	       		}
	       		// The three-dots image carries the row, so its click can store lview before a
	       		// dialog opens.
	       		ImageView cmd_3Dots_img = (ImageView) view.findViewById(R.id.menu_3dots_img);
	       		cmd_3Dots_img.setTag(view);
	       		cmd_3Dots_img.setOnClickListener(new View.OnClickListener(){
	       			 public void onClick(View v){
	       				lview = (View) v.getTag();
	       				
	       				JSONObject jobj = (JSONObject)lview.getTag();
	       				// For userid "1", other users' posts get the menu with Delete; everyone
	       				// else gets the Save/Remove and Share menu. Owners always get the own-post
	       				// menu.
	       				if(bScroller.userid.equals("1")){
	       					if(jobj.optString("userid").equals(bScroller.userid))
	       						dialog1.show();
	       					else
	       						dialog3.show();
	       				}else{
	       					if(jobj.optString("userid").equals(bScroller.userid))
		       					dialog1.show();
		       				
		       				else{
		       					dialog2.show();
		       				}
	       				}
	                 }
	       			});

       		
	       		Button like_count = (Button) view.findViewById(R.id.count_like);
	       		like_count.setTag(jobj);
	       		like_count.setOnClickListener(new View.OnClickListener(){
	       			 public void onClick(View v){
	       				JSONObject jobj = (JSONObject) v.getTag();
	       				launchLikeActivity(jobj);
	                 }
	       		});
	       		// Highlight reflects the server's islike flag; it resets the green colour set by
	       		// an earlier like tap when the row is rebound.
	       		if(jobj.getBoolean("islike"))
	       			like_but.setBackgroundResource(R.drawable.button_bg_highlight);
	       		else
	       			like_but.setBackgroundResource(com.bravivex.lib.R.drawable.button_bg_transparent);
	       		(androidquery.id(R.id.count_comment)).text(jobj.getString("count") + " Comments");
	       		((LinearLayout) view.findViewById(R.id.comment_layout)).removeAllViews();
	       		// Comment rows are cleared first so a reused view does not pile up old comments;
	       		// they are rebuilt only with details on and a non-null list.
	       		if(!ignore_detail && jobj.has("comments") && !jobj.optString("comments").equals("null")){
	       			
	       			JSONArray jarray = jobj.getJSONArray("comments");
	       			LinearLayout comment_layout = (LinearLayout) view.findViewById(R.id.comment_layout);
	       			comment_layout.removeAllViews();
	       			for(int i = 0;i < jarray.length();i++)
	       				comment_layout.addView(getCommentLayer(jarray.getJSONObject(i)));
	       			// If the server count is higher than the comments sent, a "More..." link opens
	       			// the full post.
	       			if(jobj.getInt("count") > jarray.length()){
	       				TextView txvw = new TextView(context);
	       				txvw.setText("   More...");
	       				txvw.setTextColor(Color.rgb(0, 0, 127));
	       				txvw.setTag(jobj);
	       				txvw.setOnClickListener(new View.OnClickListener(){
			       			 public void onClick(View v){
			       				 JSONObject jobj = (JSONObject) v.getTag();
			       				 launchPostActivity(jobj);
			                 }
			       		});
	       				comment_layout.addView(txvw);
	       				// Layout params exist only after addView, which gives the child default
	       				// LinearLayout params, so the margin must be set after adding.
	       				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txvw.getLayoutParams();
						lp.setMargins(10, 0, 0, 0);
						txvw.setLayoutParams(lp);
	       			}
	       		}
	       		Log.d("WS", "IDnews4.5=" + String.valueOf(IDnewsfeed));
	       		Button comment_but = (Button) view.findViewById(R.id.count_comment);
	       		comment_but.setTag(jobj);
	       		// In detail mode the comments button opens the post; otherwise it becomes a hidden
	       		// Delete button that sends command 21 without a row view.
	       		if(!ignore_detail)
	       			comment_but.setOnClickListener(new View.OnClickListener(){
		       			 public void onClick(View v){
		       				JSONObject jobj = (JSONObject) v.getTag();
		       				launchPostActivity(jobj);
		                 }
	       			});
	       		else{
	       			Button delete_button = (Button) view.findViewById(R.id.count_comment);
	       			delete_button.setText("Delete");
	       			view.findViewById(R.id.count_comment).setVisibility(view.GONE);
	       			view.findViewById(R.id.count_comment).setOnClickListener(new View.OnClickListener(){
	       			 public void onClick(View v){
	       				if(bScroller.userid.length() == 0){
							bScroller.showMsg("Please sign-in");
							return;
					 	}
	       				v.findViewById(R.id.count_comment).setBackgroundColor(Color.rgb(0, 255, 0));
	       				if(!bScroller.do_svr_action(21, null, null, true)){
						      	bScroller.showMsg("process busy!");
						      	return;
						}else{
							bScroller.showMsg("Wait!");
						}
                 }
       		});
	       		}
	       		
	       		// cafe 1 marks a venue post: the venue box is shown and the subclass hook fills
	       		// it.
	       		if(jobj.getInt("cafe") == 1){
	       			Log.d("WS", "IDnews4.51=" + String.valueOf(IDnewsfeed));
	       			LinearLayout venue_box = (LinearLayout) view.findViewById(R.id.profile_venue);
	       			venue_box.setVisibility(view.VISIBLE);
	       			loadContentFeature(view,androidquery,jobj);
	       			
	   				Log.d("WS", "IDnews4.52=" + String.valueOf(IDnewsfeed));
	       			
	       		}else{
	       			LinearLayout venue_box = (LinearLayout) view.findViewById(R.id.profile_venue);
	       			venue_box.setVisibility(view.GONE);
	       			
	       		}
	       		
	       		Log.d("WS", "IDnews4.6=" + String.valueOf(IDnewsfeed));
	   		} catch (NullPointerException e) {
	   			// A null view or field lookup resets the host through Clear instead of finishing
	   			// the row.
	   			bScroller.Clear();
	   		}catch (JSONException e) {
				// Only the message is logged, so the row stays partly bound.
				Log.d("WS", "IDnews10=" + String.valueOf(0) + " " +  e.getMessage());
	   		}
	
		}
	 /**
	  * Inflates one comment row from a comment JSON object, with its elapsed time, avatar,
	  * coloured text and a name link to the author's profile.
	  */
	 protected View getCommentLayer(final JSONObject jobj){
		   		  		
	  		View layer_view = null;
	  		try {
	  		String profile_url;
	  		// Same rounding to seconds, minutes, hours or days as update_header. If lapse is
	  		// missing, nothing is inflated and null is returned.
	  		double lapse_seconds = Double.valueOf(jobj.getString("lapse"));
	  		String lapse = " seconds";
	  		if(lapse_seconds > 60){
	  			lapse_seconds = Math.ceil(lapse_seconds/60);
	  			lapse = "m";
	  			if(lapse_seconds > 60){
	  				lapse_seconds = Math.ceil(lapse_seconds/60);
	  			    lapse = "h";
	  			    if(lapse_seconds > 24){
	  			    	lapse_seconds = Math.ceil(lapse_seconds/24);
	  			    	lapse = "d";
	  			    }
	  			}
	  		}
	  		String LayoutInflaterId = Context.LAYOUT_INFLATER_SERVICE;
		    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( LayoutInflaterId );
	  		// Each comment gets a new view, with the comment JSON on its tag.
	  		layer_view = layoutInflater.inflate(com.bravivex.lib.R.layout.news_items, null);
	  		layer_view.setTag(jobj);
	  		AQuery androidquery = new AQuery(layer_view);
	  		(androidquery.id(com.bravivex.lib.R.id.lapse_id)).text(String.valueOf((int)Math.floor(lapse_seconds)) + lapse);
	  		BitmapAjaxCallback callback = new BitmapAjaxCallback(){ 
	  			 @Override  
	  			 public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
	  				 iv.setImageBitmap(GLClockDesign.getCirclularBitmap(bm));
	  			 } 
	  		};
	  		profile_url = jobj.getString("profile_url");
	  		callback.url(profile_url).animation(-1).ratio(1);
	  		androidquery.id(com.bravivex.lib.R.id.profile_img).image(callback );
			androidquery.id(com.bravivex.lib.R.id.tv_news).text(jobj.getString("comment_content"));
	  		androidquery.id(com.bravivex.lib.R.id.tv_displayname).text(jobj.getString("nickname"));
	       	
	  		TextView nametag = (TextView) layer_view.findViewById(com.bravivex.lib.R.id.tv_displayname);
	  		String text = jobj.getString("comment_content");
	  		SpannableString wordToSpan = new SpannableString(text);
	  		int i = 0;
	  		while(true){
	  			i = set_span_string(text,wordToSpan,i);
	  			if(i == 0) break;
	  		}
	       		((TextView)layer_view.findViewById(com.bravivex.lib.R.id.tv_news)).setText(wordToSpan);
	  		nametag.setTag(jobj);
	  		// The name tag holds the comment JSON, read back on click to find the author.
	  		nametag.setOnClickListener(new View.OnClickListener(){
	  					 public void onClick(View v){
	  						JSONObject jobj = (JSONObject) v.getTag();
	  					     Intent intent = new Intent(context, UserProfileActivity.class );	   
	        				 try {
	        					intent.putExtra("userid", bScroller.userid);
	        					intent.putExtra("profile_id",jobj.getString("user_id"));
	        					// The edit extra is true only when the comment's author is the
	        					// signed-in user.
	        					if(jobj.getString("user_id").equals(bScroller.userid))
	        							intent.putExtra("edit", true);
	        					else
	        							intent.putExtra("edit", false);
	        					 
	        				} catch (JSONException e) {
	        					Log.d("SC",e.getMessage());
	        				}
	        				 context.startActivity(intent);
	  				
	  					 }
	  		});
	 		}catch (JSONException e) {
				
		   	}
	    // A JSONException after inflation returns the row with only the fields set before the
	    // failing key.
	    return layer_view;   	
	   }
}

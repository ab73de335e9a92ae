/*
 * Scrolling list of e-wallet transactions built on baseScroller. The constructor makes 158 the
 * initial command, getUrl turns that command into a request to the server's sc_functions.php, and
 * InsertLayer turns each returned JSON object into a transaction row. id_2 holds the largest id
 * seen so far, so later requests ask only for newer rows. index alternates row backgrounds. The
 * header from InsertTitle shows the balance, and onPostAction hides its progress bar after the
 * base handling.
 */
package com.ixremex.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.MyScrollView;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.baseScroller;

import org.json.JSONObject;

public class EWalletView extends baseScroller {
    public DatabaseHandler mOpenHelper;
    protected String site = "apps";
    protected String nearby_svr;
    private int id_2 = 0;
    private int index = 0;

    public EWalletView(Context context,View rootView,String userid,String nearby_svr) {
        super(context,rootView,
                (MyScrollView) rootView.findViewById(R.id.fragment_scroll_id),
                (LinearLayout) rootView.findViewById(R.id.big_frame),
                userid,"id",false,true,true);
        this.top_scroll = false;
        this.hide_title = false;
        this.limit_bot_count = 1;
        this.init_cmd = 158;
        this.nearby_svr = nearby_svr;
        this.mOpenHelper = BravivexApplication.getHelper(context);
    }

    @Override
    public View InsertTitle() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = mInflater.inflate(R.layout.ewallet_header,null);
        LinearLayout ll = (LinearLayout) header.findViewById(com.bravivex.lib.R.id.layoutday);
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);

        return header;
    }

    @Override
    protected String getUrl(int cmd,View v) {
        // Any command other than 158 yields a null URL.
        String url = null;
        if (cmd == 158) {
            url = nearby_svr + site +"/sc_functions.php";
            // Only fetch transactions newer than the last id already shown
            querystr = "function_id="+String.valueOf(158)+"&userid="+userid+"&accountno="+String.format("%08d",Integer.valueOf(userid))+"&id="+String.valueOf(id_2);
            list_type = 158;
            Log.d("get", url+querystr);
        }
        return url;
    }

    @Override
    protected View InsertLayer(int cmd, JSONObject jobj) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = mInflater.inflate(R.layout.ewallet_transaction,null);
        LinearLayout layout_backgnd = (LinearLayout) ll.findViewById(R.id.layout_backgnd);

        // index is never reset, so rows keep alternating white and grey across successive loads
        // instead of restarting at white.
        if ((index % 2)==0) {
            layout_backgnd.setBackgroundColor(Color.rgb(255, 255, 255));
        } else {
            layout_backgnd.setBackgroundColor(Color.rgb(192,192,192));
        }
        index++;

        AQuery aq = new AQuery(ll);
        aq.id(R.id.trans_date).text(jobj.optString("trans_date"));
        aq.id(R.id.trans_desc).text(jobj.optString("trans_desc"));
        // %6.02f pads to six characters with two decimals, e.g. 5.5 becomes "  5.50".
        aq.id(R.id.trans_value).text(String.format("RM %6.02f",jobj.optDouble("trans_value")));
        // The balance is written only while id_2 is still 0. In a first batch with ids 5, 4, 3,
        // only row 5 sets it. If the first row had id 0 or no id, the next row would overwrite it.
        // After the first load it is not updated again.
        if (id_2 ==0) {
            AQuery header = new AQuery(TitleView);
            header.id(R.id.trans_balance).text(String.format("Balance: RM %6.02f",jobj.optDouble("balance")));
        }
        // Keeps the highest id seen, so the next request's id parameter fetches only rows beyond
        // it.
        if (jobj.has(keyid)) {
            if (jobj.optInt(keyid)>id_2)
                id_2 = jobj.optInt(keyid);
        }
        return ll;
    }

    @Override
    protected void onPostAction(int cmd,View ll,boolean bentered) {
        super.onPostAction(cmd,ll,bentered);
        View header = TitleView.findViewById(R.id.pbHeaderProgress);
        header.setVisibility(View.GONE);
    }

}

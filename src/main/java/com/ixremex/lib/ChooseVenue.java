/*
 * Venue picker that reuses FinderProfile and only sets view_style to 1 before building the title.
 */
package com.ixremex.lib;

import android.content.Context;
import android.view.View;

public class ChooseVenue extends com.ixremex.lib.FinderProfile {

    public ChooseVenue(Context context, View view, String userid,  String selected_id){
        super(context, view, userid, selected_id);
    }

    @Override
    public View InsertTitle (){
        view_style = 1;
        return super.InsertTitle ();
    }
}

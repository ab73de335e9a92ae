/*
 * Serves a fixed list of pager fragments, holding a single OrderedItem set up from the
 * constructor's arguments. getItem and getCount read that public list directly, so anything added
 * to it later becomes another page.
 */
package com.ixremex.lib;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class cafePagerAdapter  extends FragmentPagerAdapter {
    public List<Fragment> fragments = new ArrayList<>();
    public OrderedItem myOrderedItem = new OrderedItem();

    public cafePagerAdapter(@NonNull FragmentManager fm,
                            String s,
                            String venueid,
                            String username,
                            String name, boolean order,boolean admin)

    {
        super(fm);
        // OrderedItem reads these keys from its arguments bundle, and loadnow is always set to
        // true.
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("venueid", venueid);
        args.putString("userid", username);
        args.putBoolean("order", order);
        args.putBoolean("admin", admin);
        // userid is set both on the field and in the bundle.
        myOrderedItem.userid = username;
        args.putBoolean("loadnow",true);
        myOrderedItem.setArguments(args);
        fragments.add(myOrderedItem);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Positions follow list order; an index outside the list throws.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

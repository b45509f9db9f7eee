/*
 * List adapter that shows CustomAddress entries as recycled AddressListItem rows with alternating
 * backgrounds; forceReload makes the list redraw after the backing list changes.
 */
package com.zaldato.anthony.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zaldato.anthony.R;
import com.zaldato.anthony.model.CustomAddress;
import com.zaldato.anthony.views.AddressListItem;
import com.zaldato.anthony.views.PickAddressActivity;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter {
    private ArrayList<CustomAddress> addresses;
    private Context context;
    private LinearLayout addressesSelectedLayout;
    private PickAddressActivity pickAddressActivity;


    public AddressListAdapter(ArrayList<CustomAddress> addresses, Context context, PickAddressActivity pickAddressActivity) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.addresses = addresses == null ? new ArrayList<CustomAddress>() : addresses;
        this.context = context;
        this.pickAddressActivity = pickAddressActivity;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {

        return addresses == null ? null : addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressListItem ali;
        // Reuses a recycled row when one is given; it must be an AddressListItem, as the cast
        // assumes.
        if (convertView == null) {
            ali = (AddressListItem) View.inflate(context, R.layout.address_list_item, null);

        } else
            ali = (AddressListItem) convertView;
        ali.setAddress(addresses.get(position));
        // Even positions get light grey and odd ones white: row 0 grey, row 1 white, row 2 grey.
        // Both branches set a color, since a reused row would otherwise keep its old one.
        if (position % 2 == 0) {
            ali.setBackgroundColor(context.getResources().getColor(R.color.light_grey));
        } else {
            ali.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        return ali;
    }


    public void forceReload() {
        this.notifyDataSetChanged();
    }


}

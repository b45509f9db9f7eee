/*
 * A list row view that shows one CustomAddress's address text and keeps that address so callers
 * can read it back through getCustomAddress.
 */
package com.zaldato.anthony.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldato.anthony.R;
import com.zaldato.anthony.model.CustomAddress;

// Represents a single address item in a list
public class AddressListItem extends LinearLayout {

    private TextView addressText;
    private Context context;
    private CustomAddress ca;

    public AddressListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    // find the views that need to be set later
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // addressText is found only after inflation, so setAddress must be called after
        // onFinishInflate.
        addressText = (TextView) findViewById(R.id.address_text);
    }

    public void setAddress(CustomAddress ca) {
        this.ca = ca;
        // Replaces the previous address, so a recycled row shows only the latest one.
        addressText.setText(ca.getAddress());
     }
    
    public CustomAddress getCustomAddress() {
        return ca; 
    }
    
}

/*
 * Binds each entry's code, base units, average minutes, TM value and name into a list row, reusing
 * inflated rows through a holder kept in the row's tag. An unlocked flag, set in the constructor
 * or through setUnlocked, chooses per row between showing the minutes and TM views or wiring their
 * unlock views to open the purchase screen.
 */
package com.aldanor.abeocoder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class XWalkListAdapter extends ArrayAdapter<XWalkEntry> {
    private Context myContext;
    private int viewId;
    private LayoutInflater mInflater;
    private boolean unlocked = false;

    /**
     * Caches the five text views found once per inflated row, so a recycled row can be rebound
     * without searching its view tree again.
     */
    private class XWalkViewHolder {
        public TextView code;
        public TextView baseUnits;
        public TextView avgMins;
        public TextView avgTM;
        public TextView description;
    }

    public XWalkListAdapter(Context context, int viewResourceId, XWalkEntry[] items, boolean unlocked) {
        super(context, viewResourceId, items);
        myContext = context;
        viewId = viewResourceId;
        mInflater = LayoutInflater.from(context);
        this.unlocked = unlocked;
    }

    /**
     * The new value only affects rows bound by later getView calls.
     */
    public void setUnlocked(boolean unlocked){
        this.unlocked = unlocked;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        XWalkViewHolder holder;

        // A null convertView means no row is being recycled, so one is inflated and its holder
        // stored as the tag; otherwise the holder stored by an earlier call is read back.
        if (v == null) {
            v = mInflater.inflate(viewId, null);
            holder = new XWalkViewHolder();

            holder.code = (TextView) v.findViewById(R.id.XWCodeText);
            holder.baseUnits = (TextView) v.findViewById(R.id.XWBaseUnitText);
            holder.avgMins = (TextView) v.findViewById(R.id.XWMinsText);
            holder.avgTM = (TextView) v.findViewById(R.id.XWTMText);
            holder.description = (TextView) v.findViewById(R.id.XWDescriptionText);
            v.setTag(holder);
        }
        else {
            holder = (XWalkViewHolder) v.getTag();
        }

        // The unlock views are not in the holder, so they are looked up on every bind.
        final View minsUnlockView = v.findViewById(R.id.XWMinsTextUnlock);
        final View tmUnlockView = v.findViewById(R.id.XWTMTextUnlock);

        if(unlocked ){
            minsUnlockView.setVisibility(View.GONE);
            tmUnlockView.setVisibility(View.GONE);

            holder.avgMins.setVisibility(View.VISIBLE);
            holder.avgTM.setVisibility(View.VISIBLE);
        } else {
            // Tapping a locked value opens the purchase screen
            View.OnClickListener purchaseClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(myContext, PurchaseScreen.class);
                    myContext.startActivity(i);
                }
            };
            minsUnlockView.setOnClickListener(purchaseClickListener);
            tmUnlockView.setOnClickListener(purchaseClickListener);
        }


        XWalkEntry entry = getItem(position);

        holder.code.setText(entry.code);
        // An empty baseUnits gives an empty label; a value of "4" is shown as "4 + TM".
        if(entry.baseUnits.length() > 0) {
            holder.baseUnits.setText(entry.baseUnits + " + TM");
        } else {
            holder.baseUnits.setText("");
        }
        holder.avgMins.setText(entry.avgMins);
        holder.avgTM.setText(entry.avgTM);
        holder.description.setText(entry.getName());

        return v;
    }

}

/*
 * Wraps another list adapter and inserts ad rows into it: the first ad sits at a set list position
 * and more follow every fixed number of positions, unless inline ads are turned off in settings.
 * getItemViewType decides which positions are ads, getWrappedPosition maps the other positions
 * back to indexes in the wrapped adapter, and getCount adds the ad rows to the wrapped count. Ad
 * rows take image and link in turn from an AdProvider, and a tap opens the link stored in the
 * image's tag.
 */
package com.aldanor.abeocoder;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class AdAdapterWrapper extends BaseAdapter {

    /**
     * ListView recycles rows only within the same view type, so the ad branch of getView only
     * receives ad rows as convertView.
     */
    private final int ITEM_VIEW_TYPE_AD			= 0;
    private final int ITEM_VIEW_TYPE_WRAPPED	= 1;

    private final AdClickListener adClickListener = new AdClickListener();

    private final int initialAdPosition;
    private final int intervalAdPosition;
    private final BaseAdapter wrappedAdapter;
    private final LayoutInflater inflater;
    private final AdProvider adProvider;

    public AdAdapterWrapper(Context context, BaseAdapter baseAdapter, int initialAdPosition, int intervalAdPosition, AdProvider adProvider) {
        super();

        inflater = LayoutInflater.from(context);
        // ads are disabled (-1) unless inline ads are enabled in settings
        int adPosition = -1;
        if (SettingsManager.getInstance(context).showInlineAds()) {
        	adPosition = initialAdPosition;
        }
        wrappedAdapter			= baseAdapter;
        this.initialAdPosition	= adPosition;
        this.intervalAdPosition	= intervalAdPosition;
        this.adProvider			= adProvider;

        // Changes of the wrapped items reach the list through this wrapper.
        baseAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public final int getInitialAdPosotion() {
    	return initialAdPosition;
    }
    
    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        // Ads sit at initialAdPosition and at every intervalAdPosition positions after it; with
        // initial 3 and interval 5, ads are at 3, 8, 13 and so on.
        return initialAdPosition > -1 && (position == initialAdPosition || position > initialAdPosition && (position - initialAdPosition) % intervalAdPosition == 0) ? ITEM_VIEW_TYPE_AD : ITEM_VIEW_TYPE_WRAPPED;
    }

    /**
     * Removes the ads before a position to get its wrapped index; with initial 3 and interval 5,
     * positions 0, 1, 2, 4, 7, 9 map to 0, 1, 2, 3, 6, 7. At the ad's own position it yields the
     * index of the item just before it.
     */
    public final int getWrappedPosition(int position) {
    	int result = position;
    	if (initialAdPosition > -1) {
    		if (position == initialAdPosition) {
    			result = position - 1;
    		} else if (position > initialAdPosition) {
    			result = position - 1 - ((position - 1 - initialAdPosition) / intervalAdPosition);
    		}
    	}
    	return result;
    }

    @Override
    public int getCount() {
        int wrappedAdapterCount = wrappedAdapter.getCount();
        // Each run of intervalAdPosition positions holds intervalAdPosition - 1 items, hence that
        // divisor, which needs an interval of at least 2. With 10 items, initial 3 and interval 5:
        // 10 + 1 + 7 / 4 = 12 rows, ads at 3 and 8. No ad row is added unless the wrapped count
        // exceeds initialAdPosition.
        return initialAdPosition > -1 && wrappedAdapterCount > initialAdPosition ? wrappedAdapterCount + 1 + (wrappedAdapterCount - initialAdPosition) / (intervalAdPosition - 1) : wrappedAdapterCount;
    }

    @Override
    public Object getItem(int position) {
        Object result = null;
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_AD:
                result = null;
                break;

            case ITEM_VIEW_TYPE_WRAPPED:
                final int wrappedPosition = getWrappedPosition(position);
                result = wrappedAdapter.getItem(wrappedPosition);
                break;
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        // Ad rows get Long.MIN_VALUE as their id.
        long result = Long.MIN_VALUE;
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_AD:
                result = Long.MIN_VALUE;
                break;

            case ITEM_VIEW_TYPE_WRAPPED:
                final int wrappedPosition = getWrappedPosition(position);
                result = wrappedAdapter.getItemId(wrappedPosition);
                break;
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_AD:
                // The click listener is attached only when a row is inflated; a recycled ad row
                // already carries it.
                if (convertView != null) {
                    result = convertView;
                } else {
                    result = inflater.inflate(R.layout.ad_row, null);
                    result.findViewById(R.id.image).setOnClickListener(adClickListener);
                }
                // If the provider has no units, the row keeps the image and tag it already had.
                AdUnit adUnit = adProvider.nextAdUnit();
                if (adUnit != null) {
                    ImageView imageView = (ImageView) result.findViewById(R.id.image);
                    imageView.setTag(adUnit.url);
                    imageView.setImageResource(adUnit.resourceId);
                }
                break;

            case ITEM_VIEW_TYPE_WRAPPED:
                final int wrappedPosition = getWrappedPosition(position);
                // Non-ad rows are built entirely by the wrapped adapter, using its own index.
                convertView = wrappedAdapter.getView(wrappedPosition, convertView, parent);
                result = convertView;
                break;
        }
        return result;
    }
	
    /**
     * One instance is shared by all ad rows; it opens the tag's URL, and views whose tag is not a
     * String are ignored.
     */
    private static class AdClickListener implements View.OnClickListener {
        @Override
		public void onClick(View view) {
            final Object tag = view.getTag();
            if (tag instanceof String) {
                final String url = (String) tag;
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                view.getContext().startActivity(intent);
            }
        }
    }    
}

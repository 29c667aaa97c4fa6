/*
 * Feeds a ViewPager with one page per entry of a JSON array of image names or URLs. Each page
 * shows the image, loaded by Picasso, and a "k of N" counter. instantiateItem inflates a page and
 * adds it to the container, and destroyItem removes it. The page view itself serves as the key
 * object, which isViewFromObject matches by identity.
 */
package com.ralrator.thearchhive.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrator.thearchhive.R;
import com.ralrator.thearchhive.helper.Logger;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;

public class GalleryAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    JSONArray galleryList;

    /**
     * A plain file name in the array is appended to this base to form its URL.
     */
    private String urlPrefix = "https://uploads.example/admin/uploads/broadcast/";

    public GalleryAdapter(Context contxt, JSONArray galleryList) {
        this.context = contxt;
        this.galleryList = galleryList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return galleryList != null ? galleryList.length() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.item_gallery, container, false);
        try {
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            TextView tv_imageNumber = (TextView) itemView.findViewById(R.id.tv_imageNumber);

            // Positions are zero-based, so the first of five pages reads "1 of 5".
            int imageNumber = position + 1;
            String numberText = imageNumber + " of " + getCount();
            tv_imageNumber.setText(numberText);

            // Plain file names are resolved against the upload folder
            String imageUrl = galleryList.getString(position);
            // The prefix is tested with contains, so any value already holding it is kept as is.
            // For example, "a.jpg" becomes the prefix followed by "a.jpg".
            if (!imageUrl.contains(urlPrefix)) {
                imageUrl = urlPrefix + imageUrl;
            }


            // Picasso fetches the image in the background and sets it on the ImageView when it
            // arrives.
            Picasso.with(context).load(imageUrl).into(imageView);

            // If getString or any step above throws, the exception is logged and the view is
            // returned without being added to the container.
            container.addView(itemView);
        } catch (Exception ex) {
            Logger.e("GalleryAdapter", ex);
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {

        // The cast expects the page layout's root to be a RelativeLayout; any other root type
        // throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }
}

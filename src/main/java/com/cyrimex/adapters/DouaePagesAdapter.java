/*
 * Supplies a ViewPager with one page per Douae. Each page is inflated fresh when the pager
 * instantiates it, filled with the title, text and description, and removed when the pager
 * destroys it. The inflated View itself is the key object returned to the pager, which is why
 * isViewFromObject compares by identity.
 */
package com.cyrimex.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrimex.R;
import com.cyrimex.models.douae.Douae;

import java.util.ArrayList;

public class DouaePagesAdapter extends PagerAdapter {
    ViewPager vp;
    ArrayList<Douae> douaeArrayList;
    public DouaePagesAdapter(ArrayList<Douae> douaeArrayList) {
        this.douaeArrayList = douaeArrayList;
    }

    @Override
    public int getCount() {
        // The pager asks for this count to bound the positions it will instantiate.
        return douaeArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached by the addView call below.
        View view = layoutInflater.inflate(R.layout.layout_douae, null);
        Douae douae = douaeArrayList.get(position);
        TextView title = view.findViewById(R.id.tv_douae_title);
        TextView text = view.findViewById(R.id.tv_douae_text);
        TextView description = view.findViewById(R.id.tv_douae_desc);
        title.setText(douae.getTitle());
        text.setText(douae.getText());
        description.setText(douae.getDescription());
        // The pager places pages by its own position records, so inserting at index 0 does not
        // decide where the page appears.
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View returned by instantiateItem, so it can be removed directly.
        View view = (View) object;
        container.removeView(view);
    }

}

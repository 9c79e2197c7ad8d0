/*
 * Adapts a list of ListEntry objects for a list view, building one 50 dp row per entry. Count and
 * item lookups read the held ArrayList directly, and row ids come from each entry's getId. getView
 * places an icon section on the left, the entry name beside it and an arrow at the right edge.
 */
package com.elnerio.android.lib.ui.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.support.DensityUtils;
import com.elnerio.android.lib.support.ResourceUtil;
import com.elnerio.android.lib.drawable.ArrowButtonDrawable;
import com.elnerio.android.lib.model.ListEntry;

import java.util.ArrayList;

public final class ItemListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list: every element must be a ListEntry, because getItemId and getView cast to it and
     * would throw ClassCastException otherwise. The caller's list is stored, not copied.
     */
    private ArrayList items;

    public ItemListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the raw element; an out-of-range position throws from ArrayList.get.
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        final ListEntry entry = (ListEntry) items.get(position);
        return entry.getId();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final ListEntry entry = (ListEntry) items.get(position);

        RelativeLayout rlMain = new RelativeLayout(context);
        rlMain.setGravity(Gravity.CENTER_VERTICAL);
        // The row uses AbsListView.LayoutParams because its parent is the list view; its height is
        // fixed at 50 dp.
        rlMain.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, DensityUtils.dpToPx(50)));

        RelativeLayout rlImageSection = new RelativeLayout(context);
        // A fixed 70 dp column pinned to the left, with a 10 dp gap before the text.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(70), RelativeLayout.LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.rightMargin = DensityUtils.dpToPx(10);
        // id is referenced below to place the text to the right of the image section
        rlImageSection.setId(121);
        rlMain.addView(rlImageSection, lp);

        ImageView iv = new ImageView(context);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(55), DensityUtils.dpToPx(30));
        // The entry icon is scaled into a 55 by 30 dp box centered in the left column.
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setImageBitmap(ResourceUtil.getDrawable(entry.getIcon()));
        rlImageSection.addView(iv, lp2);

        iv = new ImageView(context);
        iv.setImageBitmap(ResourceUtil.getDrawable(R.drawable.dotted_line));
        // The 2 dp dotted line sits at the right edge of the image section and separates the icon
        // from the name.
        lp2 = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(2), DensityUtils.dpToPx(42));
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlImageSection.addView(iv, lp2);

        TextView tv = new TextView(context);
        lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        lp2.addRule(RelativeLayout.RIGHT_OF, 121);
        tv.setText(entry.getName());
        // Text size is given in sp, so it follows the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(0xff221f1f);
        rlMain.addView(tv, lp2);

        iv = new ImageView(context);
        lp2 = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(18), DensityUtils.dpToPx(34));
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        // ArrowButtonDrawable serves as the background, so the arrow shows its hover bitmap while
        // this view is in the pressed state.
        iv.setBackgroundDrawable(new ArrowButtonDrawable());
        rlMain.addView(iv, lp2);

        return rlMain;
    }

}

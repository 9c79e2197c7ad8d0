/*
 * Builds each share row by inflating a new view every time, without reusing convertView. The label
 * comes from values, in black with a font asset loaded on each call, and the icon is taken from
 * four logo drawables by position. values must therefore hold at most four entries, in the same
 * order as the icons.
 */
package com.ralnonex.Engage;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnonex.R;

public class ShareItemArrayAdapter extends ArrayAdapter<CharSequence> {
    private final Context context;
    private final CharSequence[] values;

    public ShareItemArrayAdapter(Context context, CharSequence[] values) {
        super(context, R.layout.share_view_item_layout, values);
        this.context = context;
        this.values = values;
    }	

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.share_view_item_layout, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.label);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        textView.setText(values[position]);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/Museo700-Regular.otf");
        textView.setTypeface(tf);

        // Pick the icon by position
        int imageIds[] = new int[] 
						   {
        		R.drawable.logo_facebook,
        		R.drawable.logo_twitter,
        		R.drawable.logo_email,
        		R.drawable.logo_message        		
						   };

        // A position of 4 or more is out of the array's range and throws
        // ArrayIndexOutOfBoundsException.
        int imageId = imageIds[position];

        imageView.setImageResource(imageId);
        return rowView;
    }
}

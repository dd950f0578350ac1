package com.hc.dt5x.sample10;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * String adapter for the parameter spinners. setSelection remembers a position, and that row is
 * marked with a yellow background in the drop-down list; with no position set (-1) no row is
 * marked. The adapter does not change the spinner's own selection.
 */
public class clas_spinner_adapter extends ArrayAdapter<String> {
    /** Row marked in the drop-down list; -1 marks none. */
    private int mSelection = -1;

    public clas_spinner_adapter(Context context, int resource, String[] items) {
        super(context, resource, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Remembers the position to mark; call notifyDataSetChanged to redraw an open list.
     */
    public void setSelection(int position) {
        mSelection = position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Set on every call because recycled rows keep the background of their last use.
        view.setBackgroundColor(position == mSelection ? 0xFFFFC700 : Color.TRANSPARENT);
        return view;
    }
}

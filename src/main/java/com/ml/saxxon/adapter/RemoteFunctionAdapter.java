/*
 * Backs a list of remote functions: each Integer in the held list becomes one simple_list_item_1
 * row, and its text is the string resource that getNameRes picks for that value. The list is held
 * by reference, and refresh swaps it and tells the list view to redraw, so rows read whatever list
 * is current when they are drawn.
 */
package com.ml.saxxon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ml.saxxon.R;

import java.util.ArrayList;

/**
 * A row with the function's name for each remote function value.
 */
public class RemoteFunctionAdapter extends BaseAdapter {

    private final Context mContext;
    private ArrayList<Integer> mFuncValueList;

    public RemoteFunctionAdapter(Context context, ArrayList<Integer> funcValueList) {
        mContext = context;
        mFuncValueList = funcValueList;
    }

    /**
     * Replaces the whole list rather than editing it; a null list is allowed here and shows zero
     * rows through getCount.
     */
    public void refresh(ArrayList<Integer> funcValueList) {
        mFuncValueList = funcValueList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFuncValueList == null ? 0 : mFuncValueList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFuncValueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since rows have no stable key of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convertView can be cast straight to TextView because the root of simple_list_item_1
        // is a TextView, so a recycled row is reused and only its text is reset.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        textView.setText(getNameRes(mFuncValueList.get(position)));
        return textView;
    }

    /**
     * Maps a function value to its label; values with no case, such as 5 or 9, fall through to
     * invalid_func_describe instead of failing.
     */
    private static int getNameRes(int value) {
        switch (value) {
            case 1:
                return R.string.func_general_config;
            case 2:
                return R.string.func_system_time;
            case 3:
                return R.string.func_encode;
            case 4:
                return R.string.func_record;
            case 6:
                return R.string.func_face_config;
            case 7:
                return R.string.func_face_info_query;
            case 8:
                return R.string.func_push_config;
            case 33:
                return R.string.func_counter_wire;
            case 34:
                return R.string.func_electronic_fence;
            case 35:
                return R.string.func_retrograde;
            case 36:
                return R.string.func_object_left;
            default:
                return R.string.invalid_func_describe;
        }
    }
}

package com.elnovia.fly.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.fly.util.ImageUtil;

/**
 * Holds one row of a {@link CommonAdapter}: its view and the child views already looked up.
 */
public class CommonViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * The holder of a recycled row, or a new row inflated from layoutId.
     */
    static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new CommonViewHolder(context, parent, layoutId);
        }
        return (CommonViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    /**
     * Shows the first of a comma-joined list of image URLs.
     */
    public void setImage(int viewId, String urls) {
        String first = urls == null ? null : urls.split(",")[0].trim();
        ImageUtil.loadImage((ImageView) getView(viewId), first);
    }

    /**
     * Shows a local image file or an image URL.
     */
    public void setImageByUrl(int viewId, String pathOrUrl) {
        ImageUtil.loadImage((ImageView) getView(viewId), pathOrUrl);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }
}

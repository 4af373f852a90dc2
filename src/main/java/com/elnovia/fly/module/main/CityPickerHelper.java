/*
 * Wraps one CityFilterPopup, built from the CityModel given to the constructor, and passes its
 * dismiss and selection callbacks on to a single CitySelectListener. The popup's callbacks read
 * the listener field only when they fire. So setListener may be called before or after show, and a
 * later call replaces the earlier listener. With no listener set, callbacks are dropped.
 */
package com.elnovia.fly.module.main;

import android.content.Context;
import android.view.View;

import com.elnovia.fly.model.CityModel;
import com.elnovia.fly.widget.filter.CityFilterPopup;

import java.util.ArrayList;
import java.util.List;

public class CityPickerHelper {
    CityFilterPopup picker;
    private List<CityModel> cities = new ArrayList<>();
    private Context context;
    private CitySelectListener listener;

    public interface CitySelectListener {
        void onDismissed(int flag);
        void onCitySelected(String cityName);
    }

    public CityPickerHelper(Context context,CityModel cityModel) {
        this.context = context;
        this.picker = new CityFilterPopup(context,cityModel);
        this.picker.setListener(new CityFilterPopup.CityFilterListener() {
            @Override
            public void onDismiss(int flag) {
                if (listener != null) {
                    listener.onDismissed(flag);
                }
            }

            // Only the city name reaches the listener; both positions are dropped.
            @Override
            public void onSelected(int selectedParentPosition, int CityPosition, String cityName) {
                if (listener != null) {
                    listener.onCitySelected(cityName);
                }
            }
        });
    }

    public void dismiss() {
        this.picker.dismiss();
    }

    public void show(View showView, CityModel cityModel) {
        this.picker.show(showView);
    }

    public void setListener(CitySelectListener listener) {
        this.listener = listener;
    }
}

/*
 * Three-level province, city and district picker shown as a bottom dialog that spans the screen
 * width and half its height. The constructor copies the model's provinces, the first province's
 * cities and that city's districts into three lists that back three list views, and each adapter
 * highlights the row at its selected index. Clicking a province or city resets the lower indexes
 * to 0, refills the lower lists from the clicked node's children and redraws all three lists.
 * Picking a district reports the joined names through the listener, and cancelling the dialog
 * reports onDismiss.
 */
package com.elnovia.fly.widget.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovia.fly.R;
import com.elnovia.fly.base.adapter.CommonAdapter;
import com.elnovia.fly.base.adapter.CommonViewHolder;
import com.elnovia.fly.model.CityModel;

import java.util.ArrayList;
import java.util.List;

public class CityFilterPopup {

    private View rootView;
    private Dialog dialog;
    private LayoutInflater inflater = null;
    private Context context;

    private LinearLayout popContainer;
    private ListView provinceList, cityList, districtList;
    //用于滚动定位
    private int provinceScroll, cityScroll, districtScroll;

    private CityModel cityModel = new CityModel();

    private CommonAdapter provinceAdapter, cityAdapter, districtAdapter;

    private CityFilterListener listener;

    /**
     * Passed unchanged as the which argument of every listener callback so a caller can tell
     * filters apart; in this class it stays 1.
     */
    private int filterType = 1;

    /**
     * Indexes into provinces, cities and districts respectively; each adapter highlights the row
     * whose position equals its index, and a change at a higher level resets the lower ones to 0.
     */
    private int selectedProvince = 0, selectedCity = 0, selectedDistrict = 0;

    /**
     * These three lists are cleared and refilled in place and never reassigned; the same instances
     * are the ones handed to the adapters below.
     */
    private List<CityModel.ProvinceBean> provinces = new ArrayList<>();   // 省级
    private List<CityModel.CityBean> cities = new ArrayList<>();      // 市级
    private List<CityModel.DistrictBean> districts = new ArrayList<>();// 区县级


    public CityFilterPopup(Context context, CityModel cityModel) {
        this.context = context;
        this.cityModel = cityModel;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.cinema_filter_pop, null);
        popContainer = (LinearLayout) rootView.findViewById(R.id.ll_pop_view);
        provinceList = (ListView) rootView.findViewById(R.id.province_lst);
        cityList = (ListView) rootView.findViewById(R.id.city_lst);
        districtList = (ListView) rootView.findViewById(R.id.district_lst);
        // Clicks that reach the container itself close the dialog through dismiss(), not cancel(),
        // so the cancel listener set below does not fire for them.
        popContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The initial fill takes province 0 and its city 0. For example, with rows [A with cities
        // X and Y, B], cities becomes [X, Y] and districts becomes X's children; a province
        // without cities leaves districts empty.
        provinces.addAll(cityModel.rows);
        cities.addAll(provinces.get(selectedProvince).childList);
        if (cities.size() > 0) {
            districts.addAll(cities.get(selectedCity).childList);
        }

        // The three levels differ in their highlighting: provinces swap background colour and text
        // colour, cities swap background drawables, and districts change only the text colour.
        provinceAdapter = new CommonAdapter<CityModel.ProvinceBean>(context, provinces, R.layout.cinema_filter_pop_item) {
            @Override
            public void convert(CommonViewHolder holder, CityModel.ProvinceBean provinceBean, int pos) {
                TextView filterName = (TextView) holder.getView(R.id.tv_filter_condition);
                filterName.setText(provinceBean.name);
                // The outer field is read at bind time, so changing selectedProvince and then
                // calling refreshAdapters moves the highlight.
                if (CityFilterPopup.this.selectedProvince == pos) {
                    filterName.setBackgroundColor(context.getResources().getColor(R.color.white));
                    filterName.setTextColor(context.getResources().getColor(R.color.color_14c5a4));
                } else {
                    filterName.setBackgroundColor(context.getResources().getColor(R.color.color_f4f4f4));
                    filterName.setTextColor(context.getResources().getColor(R.color.color_404852));
                }
            }
        };

        cityAdapter = new CommonAdapter<CityModel.CityBean>(context, cities, R.layout.cinema_filter_pop_item) {
            @Override
            public void convert(CommonViewHolder holder, CityModel.CityBean cityBean, int pos) {
                TextView filterName = (TextView) holder.getView(R.id.tv_filter_condition);
                filterName.setText(cityBean.name);
                if (CityFilterPopup.this.selectedCity == pos) {
                    filterName.setBackgroundResource(R.drawable.renwu_select_true);
                    filterName.setTextColor(context.getResources().getColor(R.color.color_14c5a4));
                } else {
                    filterName.setBackgroundResource(R.drawable.renwu_select_false);
                    filterName.setTextColor(context.getResources().getColor(R.color.color_404852));
                }
            }
        };

        districtAdapter = new CommonAdapter<CityModel.DistrictBean>(context, districts, R.layout.cinema_filter_pop_item) {
            @Override
            public void convert(CommonViewHolder holder, CityModel.DistrictBean districtBean, int pos) {
                TextView filterName = (TextView) holder.getView(R.id.tv_filter_condition);
                filterName.setText(districtBean.name);
                if (CityFilterPopup.this.selectedDistrict == pos) {
                    filterName.setTextColor(context.getResources().getColor(R.color.color_14c5a4));
                } else {
                    filterName.setTextColor(context.getResources().getColor(R.color.color_404852));
                }
            }
        };

        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        districtList.setAdapter(districtAdapter);

        refreshAdapters();

        setListeners();

        dialog = new Dialog(context, R.style.BankListDialog);
        dialog.setContentView(rootView);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // 底部弹出,宽度占满屏幕,高度为屏幕一半
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = display.getWidth();
        // Sizes come from the default display in pixels; for example, a 1080x1920 display gives a
        // 1080x960 window anchored at the bottom.
        lp.height = (int) (display.getHeight() * 0.50);
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss(filterType);
                }
            }
        });

    }

    /**
     * Redraws all three lists; it runs after every click, because each list's contents and
     * highlight depend on the three indexes.
     */
    private void refreshAdapters() {
        provinceAdapter.notifyDataSetChanged();
        cityAdapter.notifyDataSetChanged();
        districtAdapter.notifyDataSetChanged();
    }

    private void setListeners() {
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                provinceScroll = provinceList.getFirstVisiblePosition();
                // The lower levels go back to index 0 and are rebuilt from the clicked province in
                // the same way as the initial fill.
                selectedProvince = pos;
                selectedCity = 0;
                selectedDistrict = 0;
                cities.clear();
                districts.clear();
                cities.addAll(provinces.get(selectedProvince).childList);
                if (cities.size() > 0) {
                    districts.addAll(cities.get(selectedCity).childList);
                }
                // id 为 -100 的省份项直接回调,不带地址文本
                if (provinces.get(pos).id == -100) {
                    // The callback receives the row position and null text, and the dialog stays
                    // open; the lists have already been refilled for this province.
                    listener.onSelected(filterType, pos, null);
                }

                refreshAdapters();
            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                cityScroll = cityList.getFirstVisiblePosition();
                // Only districts are rebuilt here; selectedProvince and the cities list stay as
                // they are.
                selectedCity = pos;
                selectedDistrict = 0;
                districts.clear();
                districts.addAll(cities.get(selectedCity).childList);

                refreshAdapters();
            }
        });

        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                districtScroll = districtList.getFirstVisiblePosition();
                selectedDistrict = pos;
                // The names are read from cityModel.rows through the three indexes, which matches
                // the displayed lists because provinces was filled from rows. For example, indexes
                // 0, 1 and 2 give "A-B-C" from row 0, its city 1 and that city's district 2. The
                // dialog stays open afterwards.
                String province = cityModel.rows.get(selectedProvince).name;
                String city = cityModel.rows.get(selectedProvince).childList.get(selectedCity).name;
                String district = cityModel.rows.get(selectedProvince).childList.get(selectedCity).childList.get(selectedDistrict).name;
                listener.onSelected(filterType, pos, province + "-" + city + "-" + district);
                refreshAdapters();
            }
        });
    }


    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Opens the dialog built in the constructor; its position comes from the window attributes set
     * there.
     */
    public void show(View anchor) {
        dialog.show();
    }


    /**
     * which carries filterType, and pos is the clicked row in the list that fired the callback;
     * text is null for a province with id -100 and otherwise the "province-city-district" string.
     */
    public interface CityFilterListener {
        void onSelected(int which, int pos, String text);
        void onDismiss(int which);
    }

    public void setListener(CityFilterListener listener) {
        this.listener = listener;
    }

}

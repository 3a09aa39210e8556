// Stand-in for android-pickers (cn.addapp.pickers), written for this project.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import cn.addapp.pickers.entity.Area;
import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnLinkageListener;

/**
 * Linked province, city and county wheels over the given address data.
 */
public class AddressPicker extends WheelPicker {
    private final List<Province> provinces;
    private boolean hideProvince;
    private boolean hideCounty;
    private float[] columnWeights = new float[0];
    private int provinceIndex, cityIndex, countyIndex;
    private NumberPicker provinceColumn, cityColumn, countyColumn;
    private OnLinkageListener listener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /**
     * Weights of the shown columns, left to right.
     */
    public void setColumnWeight(float... weights) {
        columnWeights = weights;
    }

    /**
     * Selects the areas with these names; a name not found keeps the first entry.
     */
    public void setSelectedItem(String province, String city, String county) {
        provinceIndex = Math.max(0, indexOf(provinces, province));
        cityIndex = Math.max(0, indexOf(cities(), city));
        countyIndex = Math.max(0, indexOf(counties(), county));
    }

    public void setOnLinkageListener(OnLinkageListener listener) {
        this.listener = listener;
    }

    @Override
    protected void addColumns(LinearLayout row) {
        int column = 0;
        provinceColumn = addColumn(row, weight(hideProvince ? -1 : column++));
        cityColumn = addColumn(row, weight(column++));
        countyColumn = addColumn(row, weight(hideCounty ? -1 : column));
        provinceColumn.setVisibility(hideProvince ? NumberPicker.GONE : NumberPicker.VISIBLE);
        countyColumn.setVisibility(hideCounty ? NumberPicker.GONE : NumberPicker.VISIBLE);
        provinceColumn.setOnValueChangedListener((picker, oldVal, newVal) -> {
            provinceIndex = newVal;
            cityIndex = 0;
            countyIndex = 0;
            refreshColumns();
        });
        cityColumn.setOnValueChangedListener((picker, oldVal, newVal) -> {
            cityIndex = newVal;
            countyIndex = 0;
            refreshColumns();
        });
        countyColumn.setOnValueChangedListener((picker, oldVal, newVal) -> countyIndex = newVal);
        refreshColumns();
    }

    @Override
    protected void onSubmit() {
        if (listener == null || provinces.isEmpty()) {
            return;
        }
        Province province = provinces.get(provinceIndex);
        City city = cities().isEmpty() ? null : cities().get(cityIndex);
        County county = hideCounty || counties().isEmpty() ? null : counties().get(countyIndex);
        listener.onAddressPicked(province, city, county);
    }

    private float weight(int column) {
        return column >= 0 && column < columnWeights.length ? columnWeights[column] : 0;
    }

    private List<City> cities() {
        return provinces.isEmpty() ? new ArrayList<>() : provinces.get(provinceIndex).getCities();
    }

    private List<County> counties() {
        List<City> cities = cities();
        return cities.isEmpty() ? new ArrayList<>() : cities.get(cityIndex).getCounties();
    }

    private void refreshColumns() {
        setValues(provinceColumn, names(provinces), provinceIndex);
        setValues(cityColumn, names(cities()), cityIndex);
        setValues(countyColumn, names(counties()), countyIndex);
    }

    private static String[] names(List<? extends Area> areas) {
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = areas.get(i).getAreaName();
        }
        return names;
    }

    private static int indexOf(List<? extends Area> areas, String name) {
        for (int i = 0; i < areas.size(); i++) {
            String areaName = areas.get(i).getAreaName();
            if (name != null && !name.isEmpty() && areaName != null && areaName.startsWith(name)) {
                return i;
            }
        }
        return -1;
    }
}

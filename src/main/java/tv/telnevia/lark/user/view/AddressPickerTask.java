/*
 * Loads the province, city and county tree from the city.json asset off the main thread, then
 * shows a wheel picker for it. execute passes up to three names, and doInBackground hands them to
 * loadProvinces, which stores them as the preselection and parses the asset with fastjson.
 * onPostExecute runs showPicker on the UI thread. It opens the picker with that preselection, or
 * calls the callback's onEmpty if the list came back empty. setCallback and setHideCounty should
 * be called before execute, because showPicker reads both.
 */
package tv.telnevia.lark.user.view;

import android.app.Activity;
import android.os.AsyncTask;

import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnLinkageListener;
import cn.addapp.pickers.picker.AddressPicker;
import cn.addapp.pickers.util.ConvertUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import tv.telnevia.lark.R;

public class AddressPickerTask extends AsyncTask<String, Void, ArrayList<Province>> {

	private Activity activity;
	private AddressPickerCallback callback;
	private String province = "";
	private String city = "";
	private String county = "";
	private boolean hideProvince = false;
	private boolean hideCounty = false;

	public AddressPickerTask(Activity activity) {
		this.activity = activity;
	}

	public void setHideCounty(boolean hideCounty) {
		this.hideCounty = hideCounty;
	}

	public void setCallback(AddressPickerCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<Province> doInBackground(String... params) {
		return loadProvinces(params);
	}

	@Override
	protected void onPostExecute(ArrayList<Province> provinces) {
		showPicker(provinces);
	}

	/**
	 * The argument count decides how many names are stored: one sets province, two also set city,
	 * and three also set county. Zero arguments or more than three leave all three as empty
	 * strings.
	 */
	protected ArrayList<Province> loadProvinces(String... params) {
		if (null != params) {
			switch (params.length) {
				case 1:
					province = params[0];
					break;
				case 2:
					province = params[0];
					city = params[1];
					break;
				case 3:
					province = params[0];
					city = params[1];
					county = params[2];
					break;
				default:
					break;
			}
		}
		ArrayList<Province> data = new ArrayList<>();
		// Any failure opening or parsing the asset is only printed. The list then comes back
		// empty, and showPicker answers an empty list with onEmpty.
		try {
			String json = ConvertUtils.toString(activity.getAssets().open("city.json"));
			data.addAll(JSON.parseArray(json, Province.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	protected void showPicker(ArrayList<Province> provinces) {
		if (provinces.size() > 0) {
			AddressPicker picker = new AddressPicker(activity, provinces);
			picker.setAnimationStyle(R.style.bottom_dialog_ani);
			picker.setPressedTextColor(activity.getResources().getColor(R.color.color_ff9d23));
			picker.setSelectedTextColor(activity.getResources().getColor(R.color.color_ffa524));
			picker.getDialog().setCanceledOnTouchOutside(true);
			picker.setCanLoop(false);//不循环
			picker.setHideProvince(hideProvince);
			picker.setHideCounty(hideCounty);
			picker.setWheelModeEnable(true);
			picker.setWeightEnable(true);
			picker.setLineColor(0xff000000);
			if (hideCounty) {
				picker.setColumnWeight(1 / 3.0f, 2 / 3.0f);//省级占1/3，地级占2/3
			} else {
				picker.setColumnWeight(1 / 4.0f, 3 / 8.0f, 3 / 8.0f);//省级占1/4，地级和县级各占3/8
			}
			picker.setSelectedItem(province, city, county);
			picker.setOnLinkageListener(callback);
			picker.show();
		} else {
			// onEmpty is called without a null check, so a callback is required for the empty
			// case.
			callback.onEmpty();
		}
	}

	public interface AddressPickerCallback extends OnLinkageListener{
		void onEmpty();
	}

}

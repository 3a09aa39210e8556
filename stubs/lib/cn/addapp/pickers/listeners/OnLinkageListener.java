// Stand-in for android-pickers (cn.addapp.pickers), written for this project.
package cn.addapp.pickers.listeners;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;

public interface OnLinkageListener {
    /**
     * county is null when the county column is hidden or the city has none.
     */
    void onAddressPicked(Province province, City city, County county);
}

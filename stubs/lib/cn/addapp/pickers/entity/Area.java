// Stand-in for android-pickers (cn.addapp.pickers), written for this project.
package cn.addapp.pickers.entity;

/**
 * A named area of the address data (assets/city.json): {"areaName":...}.
 */
public abstract class Area {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}

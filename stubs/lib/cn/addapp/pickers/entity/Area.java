// Stand-in for android-pickers (cn.addapp.pickers), written for this project.
package cn.addapp.pickers.entity;

/**
 * A named area of the address data (assets/city.json): {"areaId":..., "areaName":...}.
 */
public abstract class Area {
    private String areaId;
    private String areaName;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    @Override
    public String toString() {
        return areaName;
    }
}

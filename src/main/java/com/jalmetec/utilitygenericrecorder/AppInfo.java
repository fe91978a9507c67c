/*
 * Plain mutable record for one app entry, holding its label, package name, activity name, sort
 * order and icon path; each starts as null or 0 until its setter runs.
 */
package com.jalmetec.utilitygenericrecorder;

public class AppInfo {

    private String label;
    private String packageName;
    private String activityName;
    private int sortOrder;
    private String iconPath;

    public AppInfo()
    {
    }

    /**
     * AppListAdapter uses this value as the title text of the row.
     */
    public String getLabel() {
        return label;
    }
    public void setLabel(String value) {
        label = value;
    }
    public String getPackageName() {
        return packageName;
    }
    public void setPackageName(String value) {
        packageName = value;
    }
    public void setActivityName(String value) {
        activityName = value;
    }
    public void setSortOrder(int value) {
        sortOrder = value;
    }
    public void setIconPath(String value) {
        iconPath = value;
    }
}

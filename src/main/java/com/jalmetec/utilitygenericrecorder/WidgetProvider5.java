/*
 * Overrides getWidgetLayoutResId from EffectWidgetProvider to return R.layout.widgetlayout5.
 */
package com.jalmetec.utilitygenericrecorder;

public class WidgetProvider5 extends EffectWidgetProvider {
    @Override
    public int getWidgetLayoutResId() {
        return R.layout.widgetlayout5;
    }
}

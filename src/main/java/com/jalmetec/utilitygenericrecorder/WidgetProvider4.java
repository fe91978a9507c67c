/*
 * Overrides getWidgetLayoutResId from EffectWidgetProvider to return R.layout.widgetlayout4.
 */
package com.jalmetec.utilitygenericrecorder;

public class WidgetProvider4 extends EffectWidgetProvider {
    @Override
    public int getWidgetLayoutResId() {
        return R.layout.widgetlayout4;
    }
}

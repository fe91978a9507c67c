/*
 * Overrides getWidgetLayoutResId from EffectWidgetProvider to return R.layout.widgetlayout3.
 */
package com.jalmetec.utilitygenericrecorder;

public class WidgetProvider3 extends EffectWidgetProvider {
    @Override
    public int getWidgetLayoutResId() {
        return R.layout.widgetlayout3;
    }
}

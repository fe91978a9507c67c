/*
 * Overrides getWidgetLayoutResId from EffectWidgetProvider to return R.layout.widgetlayout6.
 */
package com.jalmetec.utilitygenericrecorder;

public class WidgetProvider6 extends EffectWidgetProvider {
    @Override
    public int getWidgetLayoutResId() {
        return R.layout.widgetlayout6;
    }
}

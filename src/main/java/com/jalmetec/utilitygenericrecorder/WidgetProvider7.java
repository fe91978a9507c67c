/*
 * Overrides getWidgetLayoutResId from EffectWidgetProvider to return R.layout.widgetlayout7.
 */
package com.jalmetec.utilitygenericrecorder;

public class WidgetProvider7 extends EffectWidgetProvider {
    @Override
    public int getWidgetLayoutResId() {
        return R.layout.widgetlayout7;
    }
}

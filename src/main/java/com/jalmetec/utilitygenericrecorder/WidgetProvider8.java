/*
 * Overrides getWidgetLayoutResId from EffectWidgetProvider to return R.layout.widgetlayout8.
 */
package com.jalmetec.utilitygenericrecorder;

public class WidgetProvider8 extends EffectWidgetProvider {
    @Override
    public int getWidgetLayoutResId() {
        return R.layout.widgetlayout8;
    }
}

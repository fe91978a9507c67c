/*
 * Home-screen widget provider. On each update it runs the framework's default handling and then
 * asks MainService to refresh widgets for its layout and runtime class name. Both callbacks look
 * up the layout through getWidgetLayoutResId and use getClass(), so a subclass that overrides the
 * layout method is handled under its own name and layout.
 */
package com.jalmetec.utilitygenericrecorder;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;

public class EffectWidgetProvider extends AppWidgetProvider
{
    /**
     * The layout id passed to the refresh. Subclasses can override it.
     */
    public int getWidgetLayoutResId()
    {
        return R.layout.widgetlayout1;
    }

    private void onEnabledCustom(Context context, int widgetLayoutResId, Class<?> cls)
    {
        Log.d("WidgetProviderBase", "onEnabledCustom() - widgetLayoutResId: " + widgetLayoutResId);
        super.onEnabled(context);
    }

    @Override
    public void onEnabled(Context context)
    {
        int widgetLayoutResId = getWidgetLayoutResId();
        Class<?> cls = getClass();
        onEnabledCustom(context, widgetLayoutResId, cls);
    }

    private void onUpdateCustom(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int widgetLayoutResId, String className)
    {
        Log.d("WidgetProviderBase", "onUpdateCustom()");
        // Default handling runs before the refresh request.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        MainService.refreshWidgetByClass(context, widgetLayoutResId, className);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        Log.d("WidgetProviderBase", "onUpdate()");
        int widgetLayoutResId = getWidgetLayoutResId();
        // The runtime name, so a subclass is refreshed under its own class name.
        String className = getClass().getName();
        onUpdateCustom(context, appWidgetManager, appWidgetIds, widgetLayoutResId, className);
        Log.d("WidgetProviderBase", "WidgetProviderBase.java - " + getClass().getName());
    }

}

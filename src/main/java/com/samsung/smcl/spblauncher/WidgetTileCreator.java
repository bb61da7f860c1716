/*
 * Builds views for widget tiles and ties each tile's lifecycle to the KiteAppWidgetHost singleton.
 * A tile still awaiting configuration gets a placeholder layout with the provider's icon and a
 * "Touch to configure" label. Otherwise the widget is bound on demand when it has no id, and its
 * view comes from the host. When the host reports no provider info, an error layout is used
 * instead. prepareConfigure binds before configuration starts, and both cancelConfigure and
 * cleanup unbind.
 */
package com.samsung.smcl.spblauncher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class WidgetTileCreator extends TileCreator {
    private final Context mCtx;
    private final KiteAppWidgetHost mHost;

    public WidgetTileCreator(Context ctx) {
        mCtx = ctx;
        mHost = KiteAppWidgetHost.getInstance();
    }

    @Override
    View createView(TileInfo info) {
        WidgetInfo widget = (WidgetInfo)info;
        View newView;
        if (widget.isConfigureNeeded()) {
            newView = ((LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_config, null);
            ImageView iconView = (ImageView)newView.findViewById(R.id.widget_config_icon);
            TextView labelView = (TextView)newView.findViewById(R.id.widget_config_label);
            WidgetEnumerator enumer = WidgetEnumerator.getInstance();
            int enumIdx = enumer.findByComponent(widget.getComponent());
            // When the provider can no longer be found, the icon is left unset and only the
            // "Widget unavailable" label is shown.
            if (enumIdx >= 0) {
                iconView.setImageBitmap(enumer.getBitmap(enumIdx));
                labelView.setText("Touch to configure\n" + enumer.getLabel(enumIdx));
            } else  {
                labelView.setText("Widget unavailable");
            }
        } else {
            // An id of 0 marks an unbound widget, so binding here comes before the provider lookup
            // and the getAppWidgetId read below.
            if (widget.getAppWidgetId() == 0) {
                mHost.bind(widget);
            }
            AppWidgetProviderInfo provInfo = mHost.getProviderInfo(widget);
            if (provInfo == null) {
                //  TODO this probably deserves differnet presentation
                newView = ((LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.appwidget_error, null);
            } else {
                newView = mHost.createView(mCtx, widget.getAppWidgetId(), provInfo);
            }
        }
        // Applies to every branch, including the configure placeholder and the error layout.
        newView.setDrawingCacheEnabled(true);
        return newView;
    }

    @Override
    void prepareConfigure(TileInfo info) {
        WidgetInfo widget = (WidgetInfo)info;
        // WidgetInfo.getConfigureIntent yields an intent only for a nonzero id, so binding happens
        // before configuration is launched.
        KiteAppWidgetHost.getInstance().bind(widget);
    }
    
    @Override
    void cancelConfigure(TileInfo info) {
        WidgetInfo widget = (WidgetInfo)info;
        // Cancelling a configuration and removing a tile both release the binding the same way.
        KiteAppWidgetHost.getInstance().unbind(widget);
    }
    
    @Override
    void cleanup(TileInfo info) {
        WidgetInfo widget = (WidgetInfo)info;
        KiteAppWidgetHost.getInstance().unbind(widget);
    }
}

/*
 * Formats tiles and the tile state as readable debug strings through a lazily created singleton.
 * The state form writes a header with the tile count, then one indented line per tile in the tile
 * form, which adds the widget id for widget tiles.
 */
package com.samsung.smcl.spblauncher;

import java.util.List;

public class KiteDebug {
    private static KiteDebug mInstance = null;
    
    public static KiteDebug getInstance() {
        if (null == mInstance) {
            mInstance = new KiteDebug();
        }
        
        return mInstance;
    }
    
   
    private KiteDebug () {
        
    }
    
    public String getDebugString(TileInfo info) {
        // Each string starts with the object's hash code in hex, so two tiles with the same fields
        // can still be told apart.
        String value = String.format("[%s]TileInfo: kind=%s | repo_id=%d | pos=%d,%d | span=%d,%d",
                Integer.toHexString(info.hashCode()), 
                info.getKind(),
                info.getRepositoryId(), 
                info.getXPosition(), info.getYPosition(), 
                info.getXSpan(), info.getYSpan());
        
        WidgetInfo widget = (info instanceof WidgetInfo) ? (WidgetInfo) info : null;
        
        if (null != widget) {
            value += String.format(" | widget_id=%d", widget.getAppWidgetId());
        }
        
        return value;
    }
    
    public String getDebugString(KiteState state) {
        List<TileInfo> tiles = state.getTiles();
        String value = String.format("[%s]KiteState: tile_count=%d", Integer.toHexString(state.hashCode()), tiles.size());
        
        for(TileInfo tile : tiles) {
            value += "\n    " + getDebugString(tile);
        }
                
        return value;
    }
}

package com.samsung.smcl.spbcommon.dnd;

public interface DragScroller {

    // ***** DragLayer 가 drop image 의 위치를 주어 scroller 가 이를 지원하도록 함
    // ***** DragLayer 가 가지고 있던 scroll up/down zone 의 범위를 Scroller 가 결정하도록 함
    int ZONE_NONE = 0;
    int ZONE_TOP = 1;
    int ZONE_BOTTOM = 2;
    
    int zoneHitTest(int x, int y);

    void scrollUp();

    void scrollDown();

}

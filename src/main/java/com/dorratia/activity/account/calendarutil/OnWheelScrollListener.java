package com.dorratia.activity.account.calendarutil;

/**
 * Wheel scrolled listener interface.
 * 位置变化监听者：滚轮动画开始和结束。
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     * 滚轮动画开始。
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     * 滚轮动画结束。
     */
    void onScrollingFinished(WheelView wheel);
}

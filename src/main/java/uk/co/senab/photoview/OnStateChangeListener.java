package uk.co.senab.photoview;

/**
 * 主要监听缩放级别变化
 */
public interface OnStateChangeListener {
    /**
     * @param oldLevel 旧缩放级别
     * @param newLevel 新缩放级别
     */
    void onZoomLevelChange(int oldLevel, int newLevel);
}

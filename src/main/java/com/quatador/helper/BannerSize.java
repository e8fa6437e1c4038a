package com.quatador.helper;

/**
 * 横幅尺寸
 */
public class BannerSize {
    /**
     * 宽度
     */
    public int width;
    /**
     * 高度
     */
    public int height;

    /**
     * 构造方法
     *
     * @param width  宽度
     * @param height 高度
     */
    public BannerSize(int width, int height) {
        // BANNER and SMART_BANNER are shared instances with non-final fields, so a write changes
        // them for every user.
        this.width = width;
        this.height = height;
    }

    /**
     * 普通横幅
     */
    public static final BannerSize BANNER = new BannerSize(0, 0);
    /**
     * 智能横幅
     */
    public static final BannerSize SMART_BANNER = new BannerSize(1, 1);
}

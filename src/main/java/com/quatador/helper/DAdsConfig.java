/*
 * Holds one ad's type, id, optional placement, eCPM thresholds, showFlag and the list of show
 * places it may appear at. Every constructor delegates to the full one, filling in defaults, and
 * checkShowPlace matches a requested place against the list.
 */
package com.quatador.helper;

/**
 * 保存广告的一些信息
 */
public class DAdsConfig {
    /**
     * 广告类型
     */
    public AdsType type;
    /**
     * 广告id
     */
    public String id;

    /**
     * placement
     */
    public String placement;

    /**
     * 预加载ecpm阀值
     */
    public float ecpm = -1;
    /**
     * 上传ecpm阀值
     */
    public float ecpmUpLoad = -1;

    /**
     * 增加状态用于记录广告
     */
    public int showFlag;

    public String[] showPlaces;


    /**
     * Shorter constructors pass -1 for showFlag, -1 for both eCPM thresholds unless given, and
     * null for an omitted placement or showPlaces.
     */
    public DAdsConfig(AdsType type, String id) {
        this(type, id, null, -1, null);
    }

    public DAdsConfig(AdsType type, String id, String placement) {
        this(type, id, placement, -1, null);
    }

    public DAdsConfig(AdsType type, String id, String[] showPlaces) {
        this(type, id, null, -1, showPlaces);
    }

    public DAdsConfig(AdsType type, String id, String placement, String[] showPlaces) {
        this(type, id, placement, -1, showPlaces);
    }

    public DAdsConfig(AdsType type, String id, float ecpm, float ecpmUpLoad) {
        this(type, id, null, -1, ecpm, ecpmUpLoad, null);
    }

    public DAdsConfig(AdsType type, String id, String placement, float ecpm, float ecpmUpLoad) {
        this(type, id, placement, -1, ecpm, ecpmUpLoad, null);
    }

    public DAdsConfig(AdsType type, String id, String placement, int showFlag, String[] showPlaces) {
        this(type, id, placement, showFlag, -1, -1, showPlaces);
    }

    public DAdsConfig(AdsType type, String id, String placement, int showFlag, float ecpm, float ecpmUpLoad, String[] showPlaces) {
        this.type = type;
        this.id = id;
        this.placement = placement;
        this.showFlag = showFlag;
        this.ecpm = ecpm;
        this.ecpmUpLoad = ecpmUpLoad;
        this.showPlaces = showPlaces;
    }

    /**
     * A null point matches any config; otherwise a null showPlaces matches nothing, null entries
     * are skipped, and matching uses case-sensitive equals, e.g. {"menu", null} gives true for
     * "menu" and false for "Menu".
     */
    public boolean checkShowPlace(String point) {
        if (point == null) {
            return true;
        }
        if (showPlaces == null) {
            return false;
        }
        for (int i = 0; i < showPlaces.length; ++i) {
            if (showPlaces[i] == null)
                continue;
            if (showPlaces[i].equals(point)) {
                return true;
            }
        }
        return false;
    }
}

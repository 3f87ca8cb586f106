package com.youzan.sdk.model.goods;

/**
 * What a page shares, read from the share event's payload.
 */
public class GoodsShareModel {
    private String title;
    private String desc;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }
}

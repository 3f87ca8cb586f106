package com.health.app.leancloud.data.bean;

import java.util.Date;

public class NewsBean {
    public String title;
    public String desc;
    public Date createdAt;
    public String url;
    /**
     * URL of the cover image.
     */
    public String coverImage;
}

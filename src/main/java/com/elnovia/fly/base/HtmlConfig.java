package com.elnovia.fly.base;

import java.io.Serializable;

/**
 * The page {@link HtmlShowActivity} shows: its url and the screen title.
 */
public class HtmlConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String title;

    public HtmlConfig(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}

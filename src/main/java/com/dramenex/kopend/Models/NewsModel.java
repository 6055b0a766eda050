package com.dramenex.kopend.Models;

/**
 * One article of URL.NewsUrl. A missing read count reads as 0.
 */
public class NewsModel {
    String news_title = "";
    String news_link = "";
    int news_read_count;

    public String getNews_title() {
        return news_title;
    }

    public String getNews_link() {
        return news_link;
    }

    public int getNews_read_count() {
        return news_read_count;
    }
}

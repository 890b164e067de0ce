package com.alviren.loh.ui.view.azlist;

/**
 * One row of an A-Z list: the data, its section letter, and whether it opens or closes its
 * section.
 */
public class AZItem<T> {
    private T data;
    private String section;
    private boolean header;
    private boolean footer;

    public T getData() {
        return data;
    }

    public void setItem(T data) {
        this.data = data;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public boolean isFirstInSection() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setFooter(boolean footer) {
        this.footer = footer;
    }
}

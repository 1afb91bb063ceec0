package com.cynorio.ui.listItemTemplate;

/**
 * A section title row, e.g. the day of the rows below it.
 */
public class Header implements ListItem {

    private final String header;

    public Header(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}

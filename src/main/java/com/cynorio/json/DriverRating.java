package com.cynorio.json;

import com.cynorio.ui.listItemTemplate.ListItem;

/**
 * A driver's place in the drivers' rating.
 */
public class DriverRating implements ListItem {

    public String callSign;
    public int rating;
}

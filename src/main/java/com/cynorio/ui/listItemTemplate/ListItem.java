package com.cynorio.ui.listItemTemplate;

/**
 * A row of a list that mixes Header rows with content rows.
 */
public interface ListItem {
}

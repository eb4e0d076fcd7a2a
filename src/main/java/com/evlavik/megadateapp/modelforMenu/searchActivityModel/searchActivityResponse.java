package com.evlavik.megadateapp.modelforMenu.searchActivityModel;

/**
 * Named by Service.browseKarussel(searchActivityData) only; no screen reads one, so it has no
 * fields.
 */
public class searchActivityResponse {
}

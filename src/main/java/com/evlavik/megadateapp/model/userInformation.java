package com.evlavik.megadateapp.model;

/**
 * Named by Service (and its neighbour models) only; no screen builds or reads one, so it has no
 * fields.
 */
public class userInformation {
}

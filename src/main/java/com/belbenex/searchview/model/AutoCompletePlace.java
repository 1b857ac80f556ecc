package com.belbenex.searchview.model;

/**
 * One prediction of the place autocomplete: its text and the id to geocode it by.
 */
public class AutoCompletePlace {
    private String description;
    private String place_id;

    public String getDescription() {
        return description;
    }

    public String getPlace_id() {
        return place_id;
    }
}

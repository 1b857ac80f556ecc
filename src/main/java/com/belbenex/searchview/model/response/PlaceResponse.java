package com.belbenex.searchview.model.response;

import com.belbenex.searchview.model.Place;

import java.util.List;

/**
 * The answer of the geocode API; an empty or missing list means nothing was found.
 */
public class PlaceResponse {
    private List<Place> results;

    public List<Place> getResults() {
        return results;
    }
}

package com.belbenex.searchview.model.response;

import com.belbenex.searchview.model.AutoCompletePlace;

import java.util.List;

/**
 * The answer of the place autocomplete API.
 */
public class AutoCompleteResponse {
    private List<AutoCompletePlace> predictions;

    public List<AutoCompletePlace> getPredictions() {
        return predictions;
    }
}

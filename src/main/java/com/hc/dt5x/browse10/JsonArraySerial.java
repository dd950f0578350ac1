package com.hc.dt5x.browse10;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSONArray that also declares Serializable; the no-argument constructor gives an empty array.
 */
public class JsonArraySerial extends JSONArray implements Serializable {
    public JsonArraySerial(String json) throws JSONException {
        super(json);
    }
    public JsonArraySerial(){

    }

}

package com.hc.dt5x.browse10;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSONArray that also declares Serializable; the no-argument constructor gives an empty array.
 * JSONArray itself is not serializable, so the elements are written as the array's JSON text.
 */
public class JsonArraySerial extends JSONArray implements Serializable {
    public JsonArraySerial(String json) throws JSONException {
        super(json);
    }
    public JsonArraySerial(){

    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            JSONArray values = new JSONArray((String) in.readObject());
            for (int i = 0; i < values.length(); i++) {
                put(values.get(i));
            }
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

}

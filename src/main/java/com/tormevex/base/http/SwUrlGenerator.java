/*
 * Collects the form params that describe the device (imei, auid, os, osVersion, model) into a list
 * that SuperDataMan.handle appends to every request. generateParams fills the list and
 * getValuePairs hands it out.
 */
package com.tormevex.base.http;

import android.content.Context;
import android.os.Build;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the device params sent with each request: the device ids from ClientMetadata and the
 * system and model.
 */
public class SwUrlGenerator {
    private final Context context;
    private final List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();

    public SwUrlGenerator(Context context) {
        this.context = context;
    }

    public void generateParams() {
        // Clearing first keeps repeated calls from sending each param twice.
        valuePairs.clear();
        ClientMetadata metadata = ClientMetadata.getInstance(context);
        String imei = metadata.getImei();
        // A null imei is sent as an empty value.
        valuePairs.add(new BasicNameValuePair("imei", imei == null ? "" : imei));
        valuePairs.add(new BasicNameValuePair("auid", metadata.getAuid()));
        valuePairs.add(new BasicNameValuePair("os", "android"));
        // String.valueOf sends a null build field as the text "null" rather than passing null on.
        valuePairs.add(new BasicNameValuePair("osVersion", String.valueOf(Build.VERSION.RELEASE)));
        valuePairs.add(new BasicNameValuePair("model", String.valueOf(Build.MODEL)));
    }

    public List<NameValuePair> getValuePairs() {
        // Returns the live list, not a copy, so a later generateParams changes what a caller
        // already holds.
        return valuePairs;
    }
}

package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Google's AdWords conversion tracking SDK (not served by Maven Central): the SDK's ads tracking
 * (com.callalin.mpub.ads) reaches it by reflection. It keeps the conversions it is given, where the SDK would report
 * them to Google: conversion id, label, value (or price and currency), repeatable.
 */
public class AdWordsConversionReporter {

    public static final List<String[]> reports = new CopyOnWriteArrayList<>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        reports.add(new String[]{conversionId, label, value, String.valueOf(isRepeatable)});
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String price, String currency, boolean isRepeatable) {
        reports.add(new String[]{conversionId, label, price, currency, String.valueOf(isRepeatable)});
    }
}

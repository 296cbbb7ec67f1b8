package com.callalin.core;

public class NXToyVersion {
    public static final String VERSION = "1.5.41";
}

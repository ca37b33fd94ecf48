package com.dravenix.app.mobile.mlkit;

import java.util.ArrayList;

/** Scan state shared between the home page, the track page and ScanActivity. */
public class Globals {

    public static boolean fromHomePage = false;
    public static boolean scanDone = false;
    public static ArrayList<String> scanlist = new ArrayList<String>();
}

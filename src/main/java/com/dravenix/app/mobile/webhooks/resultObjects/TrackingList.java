package com.dravenix.app.mobile.webhooks.resultObjects;

import com.dravenix.app.mobile.database.savedObjectDB.TrackDbObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tracking numbers handed to the track page as an Intent extra.
 */
public class TrackingList implements Serializable {
    private ArrayList<TrackDbObject> list = new ArrayList<TrackDbObject>();

    public void add(TrackDbObject trackDbObject){
        list.add(trackDbObject);
    }

    public ArrayList<TrackDbObject> getList(){
        return list;
    }

}

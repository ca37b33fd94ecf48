package com.dravenix.app.mobile.webhooks.resultObjects;

import com.dravenix.app.mobile.database.savedObjectDB.SapDbObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pickups handed to the pickup page as an Intent extra.
 */
public class SAPList implements Serializable {
    private ArrayList<SapDbObject> list = new ArrayList<SapDbObject>();

    public ArrayList<SapDbObject> getList(){
        return list;
    }

}

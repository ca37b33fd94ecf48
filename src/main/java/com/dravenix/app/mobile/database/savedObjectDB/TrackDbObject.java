/*
 * Holds one saved tracking entry, a tracking number with its nickname, tagged with the "Track"
 * type through DatabaseObject; SavedObjectDbHelper keys TrackTable rows by the tracking number.
 */
package com.dravenix.app.mobile.database.savedObjectDB;

import java.io.Serializable;

/**
 * Track object that is can be saved to database
 */
public class TrackDbObject extends DatabaseObject implements Serializable {
    private String DATABASE_OBJECT_TYPE = "Track";
    public String trackingNumber;
    public String nickname;

    public TrackDbObject(){
        setDbObjectType(DATABASE_OBJECT_TYPE);
    }

    public TrackDbObject(String trackingNum, String nickName){
        setDbObjectType(DATABASE_OBJECT_TYPE);
        trackingNumber = trackingNum;
        // A null nickname becomes "", but the no-argument constructor leaves nickname null until
        // set.
        if(nickName != null)
            nickname = nickName;
        else
            nickname = "";
    }

}

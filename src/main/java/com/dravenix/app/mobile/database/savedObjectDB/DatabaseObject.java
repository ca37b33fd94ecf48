package com.dravenix.app.mobile.database.savedObjectDB;

import java.io.Serializable;

/**
 * Base of the objects saved by SavedObjectDbHelper. Serializable, so the objects can travel as
 * Intent extras.
 */
public class DatabaseObject implements Serializable {
    private String dbObjectType;

    public void setDbObjectType(String type){
        dbObjectType = type;
    }

}

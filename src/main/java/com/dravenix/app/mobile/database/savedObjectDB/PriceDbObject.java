package com.dravenix.app.mobile.database.savedObjectDB;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Saved price search that can be saved to database.
 */
public class PriceDbObject extends DatabaseObject implements Serializable {
    private String DATABASE_OBJECT_TYPE = "Price";
    public String confirmationNumber;
    public String nickname;
    public String mailingDate;
    public String queryString;
    public String priceType;

    public PriceDbObject(){
        setDbObjectType(DATABASE_OBJECT_TYPE);
    }

    /**
     * Reads the shape WebPricesInterface writes back for a price's details:
     * {"id","mailingDate","priceSearchData":{"nickname","queryString","type"}}. A missing key gives "".
     * @param json
     */
    public PriceDbObject(String json){
        setDbObjectType(DATABASE_OBJECT_TYPE);
        try {
            JSONObject jsonData = new JSONObject(json);
            confirmationNumber = jsonData.optString("id");
            mailingDate = jsonData.optString("mailingDate");
            JSONObject searchData = jsonData.getJSONObject("priceSearchData");
            nickname = searchData.optString("nickname");
            queryString = searchData.optString("queryString");
            priceType = searchData.optString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

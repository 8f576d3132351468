/*
 * Holds public compile-time string constants for store licensing, social login, game
 * identification and six purchasable product identifiers, read directly without creating an
 * instance.
 */
package com.jaltalin.kdsg.tgjgdl;

public class C {


    // Google Play Key
    public static final String TG_GooglePlayKey ="YOUR_GOOGLE_PLAY_LICENSE_KEY";
    //Facebook
    public static final String TG_FACEBOOK_APPID="YOUR_FACEBOOK_APP_ID";
    public static final String TG_FACEBOOK_APPSECRET ="YOUR_FACEBOOK_APP_SECRET";


    // TG Game Setting
    public static final String TG_GameCode ="SGKD";

    public static final String TG_GAMEKEY ="YOUR_GAME_KEY";
    /**
     * Final fixes only the array reference, so callers can still overwrite its six entries.
     */
    public static final String[] TG_GPPRODUCTID ={
           "com.dratatia.scnj.1001","com.dratatia.scnj.1002","com.dratatia.scnj.1003"  , "com.dratatia.scnj.1004","com.dratatia.scnj.1005","com.dratatia.scnj.1006"
    };





}

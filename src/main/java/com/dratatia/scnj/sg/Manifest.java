package com.dratatia.scnj.sg;

public final class Manifest { 
    public static final class permission {
        /**
         * Generated constant naming the custom C2DM message permission, compared as an exact
         * string.
         */
        public static final String C2D_MESSAGE="com.sgkd.dalu.permission.C2D_MESSAGE";
    }
}

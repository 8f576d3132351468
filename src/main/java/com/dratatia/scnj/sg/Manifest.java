/*
 * Holds the package's C2DM message permission name as a constant.
 */
package com.dratatia.scnj.sg;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.dratatia.scnj.sg.permission.C2D_MESSAGE";
    }
}

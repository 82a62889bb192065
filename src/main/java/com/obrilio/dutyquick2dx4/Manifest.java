/*
 * Holds two permission name constants, C2D_MESSAGE and SENDMAIL, for use in code.
 */
package com.obrilio.dutyquick2dx4;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.obrilio.dutyquick2dx4.permission.C2D_MESSAGE";
        
        public static final String SENDMAIL = "oem.permission.SENDMAIL";
        
    }
}

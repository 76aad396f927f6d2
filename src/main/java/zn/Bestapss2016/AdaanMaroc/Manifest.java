/*
 * Holds one permission name as a constant under Manifest.permission, for code that refers to it.
 */
package zn.Bestapss2016.AdaanMaroc;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE = "com.example.prochesmosquees.MAPS_RECEIVE";
    }
}

package zn.Bestapss2016.AdaanMaroc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

// Stand-in for the ZBar Android SDK (JNI only, it cannot run on this host): its config numbers.
package net.sourceforge.zbar;

public class Config {
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;
}

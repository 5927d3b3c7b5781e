// Stand-in for the ZBar Android SDK (JNI only, it cannot run on this host): one decoded symbol.
package net.sourceforge.zbar;

public class Symbol {
    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    // ZBar's symbol type number.
    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}

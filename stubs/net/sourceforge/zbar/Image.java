// Stand-in for the ZBar Android SDK (JNI only, it cannot run on this host): a grey frame.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;

    // Only "Y800" is used: one grey byte a pixel, read from the start of the data.
    public Image(int width, int height, String format) {
        // The format is dropped here; ZBar's Image keeps it.
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}

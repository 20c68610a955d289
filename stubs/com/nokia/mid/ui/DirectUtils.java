// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: a DirectGraphics that draws
// through MIDP 2.0, mirroring with drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                // Every other manipulation bit is ignored here, unlike Nokia's.
                if ((manipulation & 0x2000) == 0) {
                    graphics.drawImage(image, x, y, anchor);
                } else {
                    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
                }
            }
        };
    }
}

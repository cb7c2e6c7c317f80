/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectGraphics), built on MIDP 2.0:
 * drawImage with a manipulation (flips and counter-clockwise rotations) done by
 * Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

  public static final int FLIP_HORIZONTAL = 8192;
  public static final int FLIP_VERTICAL = 16384;
  public static final int ROTATE_90 = 90;
  public static final int ROTATE_180 = 180;
  public static final int ROTATE_270 = 270;

  private final Graphics graphics;

  DirectGraphics(Graphics graphics) {
    this.graphics = graphics;
  }

  public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
    int transform;
    switch (manipulation) {
      case FLIP_HORIZONTAL:
        transform = Sprite.TRANS_MIRROR;
        break;
      case FLIP_VERTICAL:
        transform = Sprite.TRANS_MIRROR_ROT180;
        break;
      case ROTATE_90:
        transform = Sprite.TRANS_ROT270;
        break;
      case ROTATE_180:
        transform = Sprite.TRANS_ROT180;
        break;
      case ROTATE_270:
        transform = Sprite.TRANS_ROT90;
        break;
      // A combined manipulation such as FLIP_HORIZONTAL plus ROTATE_90 lands here and draws
      // untransformed in this stub, whereas Nokia's drawImage applies both.
      default:
        transform = Sprite.TRANS_NONE;
        break;
    }
    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
  }
}

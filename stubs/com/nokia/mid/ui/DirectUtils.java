/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.DirectUtils), built on MIDP 2.0: hands out
 * a DirectGraphics that draws through the given Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

  public static DirectGraphics getDirectGraphics(Graphics graphics) {
    return new DirectGraphics(graphics);
  }
}

/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.FullCanvas), built on MIDP 2.0: a Canvas
 * that covers the whole screen, soft keys included, so they reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

  protected FullCanvas() {
    setFullScreenMode(true);
  }
}

/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound): the phone's own sound device
 * is not rebuilt here, so play returns at once, silent.
 */
package com.nokia.mid.sound;

public class Sound {

  public Sound(byte[] data, int type) {
  }

  public void play(int loop) {
  }
}

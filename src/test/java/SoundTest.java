/*
 * Checks music and sound effects with recording players in place of the phone's own. TestPlayer
 * keeps the order of start, stop, close and seek calls and returns a media time the test sets. A
 * Sound subclass notes the thread that plays each effect. music installs the player and turns
 * music on through the event thread, so no real MIDI player is opened. Tests drive screens or call
 * playTrackIfEnabled, then read the recorded calls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

public class SoundTest {

  /** Stands for the MIDI player, which a machine with no sound device cannot open. */
  static class TestPlayer implements Player {
    /**
     * Calls are appended in order, so tests read the last one or two entries.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Set by setMediaTime and directly by tests, which lets a test jump to a track's end.
     */
    long mediaTime;

    public void realize() { }
    public void prefetch() { }
    public void start() { calls.add("start"); }
    public void stop() { calls.add("stop"); }
    public void deallocate() { }
    public void close() { calls.add("close"); }
    public long setMediaTime(long now) { calls.add("seek " + now); mediaTime = now; return now; }
    public long getMediaTime() { return mediaTime; }
    public int getState() { return STARTED; }
    public long getDuration() { return TIME_UNKNOWN; }
    public String getContentType() { return "audio/midi"; }
    public void setLoopCount(int count) { }
    public void addPlayerListener(PlayerListener listener) { }
    public void removePlayerListener(PlayerListener listener) { }
    public Control[] getControls() { return new Control[0]; }
    public Control getControl(String type) { return null; }
  }

  static TestPlayer music() {
    TestPlayer player = new TestPlayer();
    Phone.run(() -> {
      Game.musicPlayer = player;
      Game.musicEnabled = true;
    });
    return player;
  }

  @Test
  public void aStoryPagePlaysItsTrackLoopsItAndStopsWhenLeft() {
    Phone.mainMenu();
    Game.scenesEnabled = true;
    TestPlayer player = music();
    MenusTest.choose(5);
    MenusTest.choose(0);
    assertEquals(23, Game.screenState);
    // Extras row 0 seeks to trackStartTimes[4] and then starts, as its last two calls.
    assertEquals("seek " + Game.trackStartTimes[4], player.calls.get(player.calls.size() - 2));
    assertEquals("start", player.calls.get(player.calls.size() - 1));
    player.calls.clear();
    // At the track's end the game seeks back to its start and starts again, which is the loop.
    player.mediaTime = Game.trackEndTimes[4];
    Phone.waitFor(() -> player.calls.contains("start"), 2000);
    assertTrue(player.calls.contains("seek " + Game.trackStartTimes[4]));
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(16, Game.screenState);
    assertTrue(player.calls.get(player.calls.size() - 1).equals("stop"));
  }

  @Test
  public void aTrackThatDoesNotLoopStopsAtItsEndAndTheNextScreenMovesOn() {
    Phone.mainMenu();
    TestPlayer player = music();
    // Track 1 without looping uses index 0 of the time tables; at trackEndTimes[0] the game stops
    // the player and clears musicActive.
    Phone.run(() -> Game.playTrackIfEnabled(1, false));
    player.mediaTime = Game.trackEndTimes[0];
    Phone.waitFor(() -> !Game.musicActive, 2000);
    assertEquals("stop", player.calls.get(player.calls.size() - 1));
    // Track 8 seeks to trackStartTimes[7], so the tables are indexed by track number minus 1.
    Phone.run(() -> Game.playTrackIfEnabled(8, false));
    assertEquals("seek " + Game.trackStartTimes[7], player.calls.get(player.calls.size() - 2));
    assertEquals(8, Game.currentTrack);
  }

  @Test
  public void switchingMusicOffStopsThePlayerAndNoTrackStartsUntilItIsOn() {
    Phone.mainMenu();
    TestPlayer player = music();
    Phone.run(() -> Game.playTrackIfEnabled(1, false));
    MenusTest.choose(3);
    // Options row 2 turns music off and stops the player; playTrackIfEnabled then records nothing
    // until FIRE on that row turns it on again.
    MenusTest.choose(2);
    assertFalse(Game.musicEnabled);
    assertEquals("stop", player.calls.get(player.calls.size() - 1));
    player.calls.clear();
    Phone.run(() -> Game.playTrackIfEnabled(2, true));
    assertTrue(player.calls.isEmpty());
    Phone.press(Phone.FIRE);
    Phone.run(() -> Game.playTrackIfEnabled(2, true));
    assertEquals("start", player.calls.get(player.calls.size() - 1));
  }

  @Test
  public void aSoundAskedForInADuelIsPlayedOnceByTheSoundPlayerThread() {
    List<Thread> played = new ArrayList<>();
    DuelTest.practiceDuel();
    Phone.run(() -> {
      for (int i = 0; i < 3; i++) {
        // The first three effects are replaced by Sounds that note the calling thread instead of
        // playing.
        Game.soundEffects[i] = new Sound(new byte[0], 1) {
          public void play(int loop) {
            synchronized (played) {
              played.add(Thread.currentThread());
            }
          }
        };
      }
    });
    Phone.press(Phone.RIGHT);
    Phone.waitFor(() -> !played.isEmpty(), 5000);
    // The further 200 ms lets any second play show up before the count is checked.
    PlayTest.sleep(200);
    synchronized (played) {
      assertEquals(1, played.size());
      assertEquals(Game.soundThread, played.get(0));
    }
  }
}

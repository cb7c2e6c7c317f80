/*
 * Models one actor that update() advances once per game tick. Each tick steps the frame animation,
 * runs the current script, moves toward a target point or a chased sprite (detouring round blocked
 * spots), and refreshes visibility. Scripts live in executeCommand(), a table keyed by
 * command*100+step; a step advances when its move arrives, its animation ends or its waitTicks run
 * out. Types 12 to 19 take part in the duel, with 18 and 19 as projectiles, using the fighterAnims
 * tables and the hit, blow and decision methods; interact() handles item use on other types. State
 * is shared with the rest of the game through static fields of Game, such as the fighters, hp
 * totals and actor lists.
 */
import com.nokia.mid.ui.DirectGraphics;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class Sprite {
  /**
   * posX/posY is the anchor point: getDrawX/getDrawY derive the box by subtracting the frame's
   * anchor offsets, and hitTest measures around it.
   */
  public int posX, posY;
  /**
   * When not -1, these replace the frame-derived box origin in getDrawX and getDrawY.
   */
  public int fixedDrawX = -1, fixedDrawY = -1;
  /**
   * Non-zero values override the current frame's width and height; 0 means use frameTable.
   */
  public int fixedWidth = 0, fixedHeight = 0;
  public int type;
  public boolean visible;
  /**
   * Lane data for the volley in the projectile script: index 0 is a lane x (-1 when free), index 1
   * the shots left, index 2 the current offset from that x.
   */
  public int[] slotData = new int[3];
  /**
   * Fighter state. Together with type it selects the fighterAnims entry in loadFrames and the
   * hitFrames entry in tryHitTarget; 10 is the idle state every fighter starts in.
   */
  public int state;
  public boolean canChase = true;
  public boolean overlapping = false;
  /**
   * -1 in either coordinate means no destination; hasTarget needs both set.
   */
  public int targetX = -1, targetY = -1;
  public int speedX, speedY;
  public int defaultSpeedX = 3, defaultSpeedY = 2;
  /**
   * Compared with alertTarget.mode for alerts. Several script steps apply -mode-1, which maps 0 to
   * -1 and 2 to -3; applying it twice restores the value.
   */
  public int mode = 0;
  public int health = 25;
  public boolean locked;
  public Sprite chaseTarget;
  /**
   * followDistSq is compared with a squared distance, so a range of 1000 keeps a chaser about 31
   * pixels away; distSq holds the last squared distance measured in update.
   */
  public int followDistSq, distSq;
  public boolean canDetour = true;
  /**
   * Set by setPosition when the placed spot cannot be occupied; update uses it to let the sprite
   * walk out of that spot.
   */
  public boolean blocked = false;
  /**
   * Once true, update returns right after its per-type bookkeeping, freezing the sprite.
   */
  public boolean done = false;
  /**
   * -1 when not detouring, else 0 up, 1 right, 2 down, 3 left.
   */
  public int detourDir = -1;
  public int frame;
  public int animId = -1;
  public int[] walkFrames, idleFrames;
  /**
   * Indexes walkFrames and idleFrames: 0 up, 1 right, 2 down, 3 left, as computeFacing sets it.
   */
  public int facing;
  /**
   * When true, resolveAnim chooses animId and animFlags from walkFrames or idleFrames on every
   * call, overriding setAnimation.
   */
  public boolean directionalAnim = false;
  public boolean checksCollision = true;
  public int animTick = 0;
  /**
   * pauseTicks skips whole update calls. After each skip run it is refilled from pauseReload, so
   * pauseReload 1 makes update do its work on every second call.
   */
  public int pauseTicks = 0, pauseReload;
  public int countdown = 0;
  /**
   * The low three bits pick the playback mode stepped in update; bit 0x8 mirrors the frame
   * horizontally in paint.
   */
  public int animFlags = 1;
  /**
   * -1 means no script. Otherwise command and commandStep pick the executeCommand case as
   * command*100+commandStep.
   */
  public int command = -1;
  public int commandStep;
  public int waitTicks;
  /**
   * advanceOnArrival runs the next script step when the destination or chase range is reached;
   * advanceOnAnimEnd runs it when the current animation finishes.
   */
  public boolean advanceOnArrival = false, advanceOnAnimEnd = false;

  public Sprite(int type) {
    this.type = type;
    initState();
  }

  /**
   * Runs initState first, so the given anim and flags override anything it chose; setAnimFlags
   * also restarts the frame.
   */
  public Sprite(int type, int anim, int flags, int x, int y) {
    this.type = type;
    initState();
    animId = anim;
    setAnimFlags(flags);
    posX = x;
    posY = y;
  }

  /**
   * Clears destinations, then applies per-type setup. Type 8 gets frame sets and no detouring.
   * Types 12 to 19 enter state 10 with its animation, are placed in the arena, and types 12 to 17
   * also start their script at once through setCommand.
   */
  public void initState() {
    locked = false;
    clearTarget();
    switch (type) {
      case 8:
        canDetour = false;
        // The left entry is -1, so resolveAnim mirrors the right-facing walk. The sprite starts
        // facing right with default speed 7 by 5.
        setWalkFrames(76, 77, 78, -1, 1, 7, 5);
        setIdleFrames(79, 80, 81, -1, 1);
        break;
    }
    if (type >= 12 && type < 20) {
      state = 10;
      loadFrames();
      // Fighters stand at y 109 in arena 5 and at y 124 elsewhere; x is then set per type, with
      // the player fighter at 83 and opponents at 93.
      if (Game.duelArena == 5) setPosition(88, 109); else setPosition(88, 124);
      switch (type) {
        case 12:
          // fighterAnims holds 22 entries per type starting at (type-12)*22, so entry 10 is each
          // type's idle state: type 13 uses 22+10 = 32, the same index loadFrames picks for state
          // 10.
          setWalkFrames(-1, Game.fighterAnims[21], -1, Game.fighterAnims[18], 1, 3, 2);
          setIdleFrames(-1, Game.fighterAnims[10], -1, -1, 1);
          setPosition(83, posY);
          // Type 12 runs command 44, which reads the move keys. Types 13 to 17 run decision
          // commands 46, 48, 45, 47 and 43.
          setCommand(44);
          break;
        case 13:
          setIdleFrames(-1, -1, -1, Game.fighterAnims[32], 3);
          setPosition(93, posY);
          setCommand(46);
          break;
        case 14:
          setIdleFrames(-1, -1, -1, Game.fighterAnims[54], 3);
          setPosition(93, posY);
          setCommand(48);
          break;
        case 15:
          setIdleFrames(-1, -1, -1, Game.fighterAnims[76], 3);
          setPosition(93, posY);
          setCommand(45);
          break;
        case 16:
          setIdleFrames(-1, -1, -1, Game.fighterAnims[98], 3);
          setPosition(93, posY);
          setCommand(47);
          break;
        case 17:
          setIdleFrames(-1, -1, -1, Game.fighterAnims[120], 3);
          setPosition(93, posY);
          setCommand(43);
          break;
      }
      // Non-projectile fighters reset hitCount and attackChance from their type and the
      // difficulty.
      if (!isProjectile()) recalcChance();
    }
  }

  /**
   * Type 7 follows sceneFoe at a fixed offset. Type 8 also publishes alarm, cover and alert
   * values, and this bookkeeping runs even while the sprite is paused or done.
   */
  public void update() {
    switch (type) {
      case 7:
        posX = Game.sceneFoe.posX + 49;
        posY = Game.sceneFoe.posY + 23;
        break;
      case 8:
        // maxThreat above 12 gives 3, above 2 gives 1, above 1 gives 0, and anything else,
        // including the -1 it is reset to below, gives 2.
        Game.alarmLevel2 = 2;
        if (Game.maxThreat > 12)
          Game.alarmLevel2 = 3;
        else if (Game.maxThreat > 2)
          Game.alarmLevel2 = 1;
        else if (Game.maxThreat > 1)
          Game.alarmLevel2 = 0;
        Game.maxThreat = -1;
        // coverValue is 20 plus the lineFlag of the first cover zone containing the sprite while
        // mode is 0 or negative; a positive mode gives a flat 75. Moving costs 10, so zone flag 15
        // while walking gives 25.
        Game.coverValue = 20;
        if (mode <= 0) {
          for (int i = 0; i < Game.coverZoneCount; i++)
            if (Game.coverZones[i].contains(posX, posY)) {
              Game.coverValue += Game.coverZones[i].lineFlag;
              break;
            }
        } else
          Game.coverValue = 75;
        if (hasTarget()) Game.coverValue -= 10;
        // An alert target closer than 20 pixels (squared distance under 400) that is conscious,
        // not pausing, animating directionally and on the same mode triggers contact. A type 1
        // with threat under 12 is defeated and the game navigates to 24; anything else starts a
        // duel. This is skipped while paused or while a script runs.
        if (!Game.isPaused() && command == -1 && Game.alertDistSq < 400 && Game.alertTarget != null && Game.alertTarget.isConscious() && Game.alertTarget.directionalAnim && mode == Game.alertTarget.mode && Game.alertTarget.pauseTicks == 0)
          if (Game.alertTarget.type == 1 && Game.alertTarget.threat < 12) {
            Game.alertTarget.defeat();
            Game.navigateTo(24);
          } else
            Game.alertTarget.startDuel();
        // Resets the alert distance to a large sentinel after use and refreshes nearestBlock for
        // this sprite.
        Game.alertDistSq = 2000000;
        Game.nearestBlock = Game.findNearestBlock(this);
        break;
    }
    if (done) return;
    if (pauseTicks > 0) {
      pauseTicks--;
      return;
    }
    // The refill only happens on ticks that are not skipped, so pauseReload 2 lets the work below
    // run on every third call.
    pauseTicks = pauseReload;
    // The script timer ticks before the frame advances, so a step fired from tickCommand sees the
    // frame as it stood.
    if (command != -1)
      tickCommand();
    // For directional sprites resolveAnim may rewrite animId and animFlags before the mode is
    // read; -1 means there is nothing to step.
    if (resolveAnim() != -1)
      switch (animFlags & 0x7) {
        case 0x1: // forward with stop
          frame++;
          // Reaching the end clamps to the last frame, and setFrameIndex clears the mode to 0,
          // freezing playback; a waiting script advances once.
          if (frame == getFrameCount()) {
            setFrameIndex(getFrameCount() - 1);
            if (advanceOnAnimEnd) {
              advanceOnAnimEnd = false;
              if (command != -1) execute();
            }
          }
          break;
        case 0x2: // repeat
          // The script advances on the last frame before the wrap. advanceOnAnimEnd stays set in
          // this mode, so every pass triggers a step.
          if (frame == getFrameCount() - 1)
            if (advanceOnAnimEnd)
              if (command != -1) execute();
          frame++;
          if (frame == getFrameCount()) frame = 0;
          break;
        case 0x3: // backward loop
          // The script advances when frame 0 is shown, before the wrap to the last frame.
          if (frame == 0)
            if (advanceOnAnimEnd)
              if (command != -1) execute();
          frame--;
          if (frame < 0) frame = getFrameCount() - 1;
          break;
        case 0x4: // forward, then reverse
          frame++;
          // At the last frame the mode becomes 0x5. setAnimFlags puts frame on the last index,
          // where it already is, and replaces the whole flag value.
          if (frame == getFrameCount() - 1) setAnimFlags(0x5);
          break;
        case 0x5: // backward, counting down repeats
          frame--;
          // Each return to frame 0 uses one repeat from countdown; at zero playback stops in mode
          // 0 and a waiting script advances.
          if (frame == 0 && countdown > 0) {
            countdown--;
            if (countdown == 0) {
              setAnimFlags(0x0);
              if (advanceOnAnimEnd) {
                advanceOnAnimEnd = false;
                if (command != -1) execute();
              }
            }
          }
          break;
        case 0x6: // slow loop
          // Steps one frame every third tick; resolveAnim uses this mode for idle frames.
          animTick++;
          if (animTick == 3) {
            animTick = 0;
            frame++;
            if (frame == getFrameCount()) frame = 0;
          }
          break;
      }
    if (isAsleep()) return;
    // Facing follows the current destination before the move, so the walk frame matches this
    // tick's step.
    computeFacing();
    if (chaseTarget != null) {
      // Squared distance avoids a square root. Offsets 30 and 10 give 1000, exactly a chase range
      // of 1000, which counts as arrived.
      distSq = (posX-chaseTarget.posX)*(posX-chaseTarget.posX) +
          (posY-chaseTarget.posY)*(posY-chaseTarget.posY);
      if (distSq > followDistSq) {
        targetX = chaseTarget.posX;
        targetY = chaseTarget.posY;
      } else {
        targetY = -1;
        targetX = -1;
        // Inside the chase range the destination is cleared every tick. advanceOnArrival stays set
        // on this path, unlike the arrival path below.
        if (advanceOnArrival && command != -1) execute();
      }
    }
    if (hasTarget()) {
      int oldX = posX, oldY = posY;
      // Each axis moves by its speed, or snaps when closer than one step. posX 10 toward 15 at
      // speed 3 becomes 13; then |13-15| = 2 < 3 snaps it to 15.
      if (Math.abs(posX-targetX) < speedX) posX = targetX; else posX += (posX > targetX ? -speedX : speedX);
      if (Math.abs(posY-targetY) < speedY) posY = targetY; else posY += (posY > targetY ? -speedY : speedY);
      // Collision is checked once, after both axes have moved; sprites with checksCollision false
      // pass through anything.
      if (!checksCollision || Game.canOccupy(this)) {
        // Arrival clears the destination, and clears advanceOnArrival before running the next
        // step, so that step can set a new move with its own flag.
        if (posX == targetX && posY == targetY) {
          targetY = -1;
          targetX = -1;
          if (command != -1 && advanceOnArrival) {
            advanceOnArrival = false;
            execute();
          }
        }
        detourDir = -1;
        blocked = false;
      } else if (blocked) {
        ;
      } else if (canDetour) {
        // With a detour direction set, a single axis step is tried from the old position. If that
        // is blocked too, the sprite stays put and the direction reverses, up swapping with down
        // and right with left.
        switch (detourDir) {
          case 0x0: // up
            posY = oldY-speedY;
            posX = oldX;
            if (!Game.canOccupy(this)) {
              posY = oldY;
              detourDir = 2;
            }
            break;
          case 0x1: // right
            posX = oldX+speedX;
            posY = oldY;
            if (!Game.canOccupy(this)) {
              posX = oldX;
              detourDir = 3;
            }
            break;
          case 0x2: // down
            posY = oldY+speedY;
            posX = oldX;
            if (!Game.canOccupy(this)) {
              posY = oldY;
              detourDir = 0;
            }
            break;
          case 0x3: // left
            posX = oldX-speedX;
            posY = oldY;
            if (!Game.canOccupy(this)) {
              posX = oldX;
              detourDir = 1;
            }
            break;
          // With no detour yet, one step straight down from the old position is probed. If it is
          // blocked, the detour goes vertically in the direction of the attempted y step; if it is
          // free, the detour goes horizontally in the direction of the attempted x step. The
          // chosen step is taken without another canOccupy check.
          default:
            int px = posX, py = posY;
            posX = oldX;
            posY = oldY+speedY;
            if (!Game.canOccupy(this)) {
              posX = px;
              posY = py;
              if (posY < oldY) {
                posY = oldY-speedY;
                detourDir = 0;
              } else {
                posY = oldY+speedY;
                detourDir = 2;
              }
              posX = oldX;
              break;
            }
            posX = px;
            posY = py;
            if (posX < oldX) {
              posX = oldX-speedX;
              detourDir = 3;
            } else {
              posX = oldX+speedX;
              detourDir = 1;
            }
            posY = oldY;
            break;
        }
      } else {
        // Sprites that may not detour stay put and drop their destination.
        posX = oldX;
        posY = oldY;
        targetY = -1;
        targetX = -1;
      }
    }
    // do not draw off-screen object
    int dx = getDrawX()-Game.boundsLeft;
    int dy = getDrawY()-Game.boundsTop;
    // The sprite stays visible unless its draw box lies wholly past the right or bottom device
    // edge, or wholly left of or above the view. dx -20 with width 20 gives 0, which is not below
    // 0, so it is still visible.
    visible = !(dx >= Game.DEVICE_WIDTH || dy >= Game.DEVICE_HEIGHT || dx+getWidth() < 0 || dy+getHeight() < 0);
    Game.collectContacts(this);
  }

  /**
   * Point test against a strip centred on the anchor: half the frame width each side and 4 pixels
   * above and below posY, all edges inclusive.
   */
  public boolean hitTest(int x, int y) {
    return x <= posX+getWidth()/2 && x >= posX-getWidth()/2 && y >= posY-4 && y <= posY+4;
  }

  /**
   * setPosition clears the destination right after using it; with no destination this moves the
   * sprite to (-1, -1).
   */
  public void snapToTarget() {
    setPosition(targetX, targetY);
  }

  /**
   * Teleports and drops any destination. blocked records whether the new spot is occupiable, and
   * the movement code in update relies on it.
   */
  public void setPosition(int x, int y) {
    posX = x;
    posY = y;
    targetX = -1;
    targetY = -1;
    blocked = !Game.canOccupy(this);
  }

  public void setDefaultSpeed(int speedX, int speedY) {
    defaultSpeedX = speedX;
    defaultSpeedY = speedY;
  }

  /**
   * Dropping the chase target matters: otherwise update would overwrite targetX/targetY with the
   * chased sprite's position on the next tick.
   */
  public void moveTo(int x, int y, boolean advanceOnArrival) {
    chaseTarget = null;
    targetX = x;
    targetY = y;
    speedX = defaultSpeedX;
    speedY = defaultSpeedY;
    this.advanceOnArrival = advanceOnArrival;
  }

  public void moveToWithSpeed(int x, int y, int sx, int sy, boolean advanceOnArrival) {
    chaseTarget = null;
    targetX = x;
    targetY = y;
    speedX = sx;
    speedY = sy;
    this.advanceOnArrival = advanceOnArrival;
  }

  /**
   * directionalAnim must be switched off, or resolveAnim would replace animId on its next call;
   * setAnimFlags restarts the frame.
   */
  public void setAnimation(int anim, int flags, boolean advanceOnAnimEnd) {
    directionalAnim = false;
    animId = anim;
    setAnimFlags(flags);
    this.advanceOnAnimEnd = advanceOnAnimEnd;
  }

  /**
   * Returns control to resolveAnim, which reselects walk or idle frames from facing and
   * destination.
   */
  public void restoreDirectionalAnim() {
    directionalAnim = true;
  }

  /**
   * One animation per facing (up, right, down, left); -1 mirrors the right-facing entry. Also sets
   * facing, turns on directional animation and sets the default speeds used by moveTo and
   * setChaseTarget.
   */
  public void setWalkFrames(int f0, int f1, int f2, int f3, int dir, int defSpeedX, int defSpeedY) {
    walkFrames = new int[4];
    walkFrames[0] = f0;
    walkFrames[1] = f1;
    walkFrames[2] = f2;
    walkFrames[3] = f3;
    facing = dir;
    directionalAnim = true;
    defaultSpeedX = defSpeedX;
    defaultSpeedY = defSpeedY;
  }

  public void setIdleFrames(int f0, int f1, int f2, int f3, int dir) {
    idleFrames = new int[4];
    idleFrames[0] = f0;
    idleFrames[1] = f1;
    idleFrames[2] = f2;
    idleFrames[3] = f3;
    facing = dir;
    directionalAnim = true;
  }

  /**
   * Picks the dominant axis toward the destination; ties and mostly-upward vectors give 0. dx 5,
   * dy -3 gives 1, while dx 3, dy 3 gives 0. With no destination or a zero offset the old facing
   * is kept.
   */
  public void computeFacing() {
    int dx = 0, dy = 0;
    if (targetX != -1) dx = targetX-posX;
    if (targetY != -1) dy = targetY-posY;
    if (dx != 0 || dy != 0) {
      facing = 0;
      if (dx > 0 && dx > Math.abs(dy))
        facing = 1;
      else if (-dx > Math.abs(dy))
        facing = 3;
      else if (dy > 0 && dy > Math.abs(dx))
        facing = 2;
    }
  }

  /**
   * Keeps the flip bit and the other high bits, clears the playback mode to 0 so update stops
   * advancing the frame, then jumps to index.
   */
  public void setFrameIndex(int index) {
    animFlags = 0x0 | (animFlags&~0x7);
    frame = index;
  }

  public int getScreenX() {
    return posX - Game.getViewX();
  }

  /**
   * Type 8 is drawn shifted by playerLiftY; getDrawY, and so its box, moves with it.
   */
  public int getScreenY() {
    int y = posY - Game.getViewY();
    if (type == 8)
      y += Game.playerLiftY;
    return y;
  }

  /**
   * resolveAnim is called here so directional sprites draw their current facing, and bit 0x8
   * mirrors the frame.
   */
  public void paint(Graphics graphics) {
    int flags = 0;
    if ((animFlags & 0x8) != 0) flags = DirectGraphics.FLIP_HORIZONTAL;
    Game.drawFrame(graphics, resolveAnim(), frame, getScreenX(), getScreenY(), flags);
  }

  /**
   * range is a squared distance compared with distSq in update, so 350 keeps the sprite within
   * about 18 pixels. Speeds reset to the defaults.
   */
  public void setChaseTarget(Sprite target, int range, boolean advanceOnArrival) {
    chaseTarget = target;
    followDistSq = range;
    this.advanceOnArrival = advanceOnArrival;
    speedX = defaultSpeedX;
    speedY = defaultSpeedY;
  }

  /**
   * Drops both the chase target and the point destination, and stops a pending arrival from
   * advancing the script.
   */
  public void clearTarget() {
    chaseTarget = null;
    targetX = targetY = -1;
    advanceOnArrival = false;
  }

  /**
   * Only types 1 and 2 with health left give a bonus, of 15 and 20; anything else gives 0.
   */
  public int getSpareBonus() {
    if (health > 0)
      switch (type) {
        case 1:
          return 15;
        case 2:
          return 20;
      }
    return 0;
  }

  public boolean isAsleep() {
    return false;
  }

  public boolean isProjectile() {
    return type == 18 || type == 19;
  }

  /**
   * Shifts this box by range toward the opponent (right for type 12, left for the others), then
   * tests overlap. For a box 50..70 and a target 80..100, range 12 gives 62..82, an overlap of 2,
   * so true; range 10 gives 60..80, an overlap of 0, so false.
   */
  public boolean canReachWithin(Sprite spr, int range) {
    if (type != 12)
      range = -range;
    return overlapsWithin(spr, range);
  }

  /**
   * Resolves a projectile's contact by its state, only when the boxes overlap and the target is
   * not type 15. The damage goes to playerHp when the target is type 12 and to opponentHp
   * otherwise; dmg stays 0 when no branch sets it.
   */
  public void applyHit(Sprite target) {
    int dmg = 0;
    if (overlaps(target) && target.type != 15)
      switch (state) {
        case 0x0:
          // State 0 acts once: the script is dropped and the projectile leaves the effects list
          // before the blow is tested.
          command = -1;
          Game.effects.removeElement(this);
          if (target.receiveBlow(0)) dmg = Game.specialDamage[state];
          break;
        case 0x4:
          // State 4 bounces instead of hitting: it shifts by the current frame's step offset,
          // rises by its jump height and becomes state 5 with a sound. No damage this tick.
          if (frame != -1) {
            if (type == 18)
              posX -= Game.stepOffsets[frame]; else
              posX += Game.stepOffsets[frame];
            posY -= Game.jumpHeights[frame];
            setState(0x5);
            Game.playSound(14, false);
          }
          break;
        case 0x5:
        case 0x6:
          if (target.state == 0x11) break;
          // A target in state 0x11 takes nothing. A landed blow does full specialDamage. A guarded
          // one does specialDamage minus 3, floored at 0, except on difficulty 0 against the
          // player fighter, where it does none.
          if (target.receiveBlow(0)) {
            dmg = Game.specialDamage[state];
          }else if (Game.difficulty != 0 || target != Game.playerFighter)
              dmg = Math.max(0, Game.specialDamage[state] - 3);
          break;
        // State 8 only delivers the blow; dmg stays 0.
        case 0x8:
          if (target.state == 0x11) break;
          target.receiveBlow(0);
          break;
        case 0x9:
          command = -1;
          Game.effects.removeElement(this);
          // A landed state-9 blow tranquilizes the boss when it is an Enemy and marks the opponent
          // as retreated.
          if (target.receiveBlow(0) && Game.bossActor instanceof Enemy) {
            ((Enemy)Game.bossActor).tranquilize();
            Game.opponentRetreated = true;
          }
          break;
      }
    if (target.type == 12)
      Game.playerHp -= dmg;
    else
      Game.opponentHp -= dmg;
  }

  /**
   * Projectiles go through applyHit. Fighters hit only in attack states below 10, and only on the
   * frame listed in hitFrames, ten entries per type at (type-12)*10+state; any other frame returns
   * with no effect. A landed blow takes hitDamage from the other side's hp, while a guarded one
   * plays a different sound.
   */
  public void tryHitTarget(Sprite target) {
    if (isProjectile()) {
      applyHit(target);
      return;
    }
    if (state >= 10 || !overlaps(target)) return;
    if (frame == Game.hitFrames[(type-12)*10 + state])
      if (target.receiveBlow(0)) {
        int dmg = Game.hitDamage[(type-12)*10 + state];
        Game.playSound(15, false);
        if (type == 12)
          Game.opponentHp -= dmg;
        else
          Game.playerHp -= dmg;
        // hitCount counts hits scored by the computer-driven fighters; their decision steps read
        // it to adjust attackChance.
        if (type != 12) Game.hitCount++;
      } else
        Game.playSound(16, false);
      else
        return;
    // This runs on the hit frame whether or not the blow landed. Type 15 also throws a projectile,
    // and an attacker whose target is pinned at its edge steps 3 pixels back.
    if (type == 15) Game.spawnProjectile(5, 18, posX-10, posY-15);
    if (target.isAtEdge())
      if (type == 12)
        setPosition(posX-3, posY);
      else
        setPosition(posX+3, posY);
  }

  /**
   * Returns true when the blow lands, false when it is guarded or ignored. The player fighter
   * (type 12) is pushed back 3 pixels unless at the edge, and its reaction goes to
   * pendingFirstType. Other fighters roll a guard, store the reaction in pendingSecondType and run
   * their script once with rightStruck set; projectiles ignore blows.
   */
  public boolean receiveBlow(int action) {
    boolean handled = false;
    switch (type) {
      case 12:
        if (!isAtEdge()) setPosition(posX-3, posY);
        // action 2 lands unless the state is 0xf. Other blows are ignored in state 0xd; in states
        // 0xc and 0x14 they give reaction 13 without landing.
        if (action == 2) {
          if (state != 0xf) handled = true;
        } else if (state != 0xd) {
          if (state == 0xc || state == 0x14)
            Game.pendingFirstType = 13;
          else {
            Game.pendingFirstType = 17;
            handled = true;
          }
        }
        break;
      default:
        if (!isProjectile()) {
          Game.rightStruck = true;
          int roll = Game.randomInt(100);
          if (state == 0xd)
            Game.pendingSecondType = 13;
          else if (roll < ("\1\2\3\4\2\3" .charAt(type-12) + Game.difficulty)*10) {
            if (action == 2)
              Game.pendingSecondType = 15;
            else
              Game.pendingSecondType = 0xd;
            if (type == 12)
              Game.leftGuarding = true;
            else
              Game.rightGuarding = true;
          } else {
            Game.pendingSecondType = 0x11;
            handled = true;
          }
          // rightStruck is true only for this execute() call, so the struck branches of the
          // decision steps see it.
          execute();
          Game.rightStruck = false;
        }
        break;
    }
    return handled;
  }

  /**
   * Cost is the difficulty times the per-type table entry; the cooldown steps wait 10 - cost
   * ticks.
   */
  public int getCost() { return Game.difficulty * "\1\2\3\4\2\3" .charAt(type-12); }

  /**
   * With v the per-type table entry and d the difficulty, attackChance becomes 10v + 5dv, so
   * difficulty 2 gives 20v, double the base. The hit counter also restarts.
   */
  public void recalcChance() {
    Game.hitCount = 0;
    Game.attackChance = ("\1\2\3\4\2\3" .charAt(type-12)*10+ Game.difficulty *5* "\1\2\3\4\2\3" .charAt(type-12));
  }

  /**
   * Leaving state 18 as the player fighter drops the destination and faces right. States 0x15 and
   * 18 shift 12 pixels left and start an unbounded move right or left at default speed, which
   * tickCommand ends later; the shift for 0x15 is undone there.
   */
  public void setState(int state) {
    if (this.state == 18 && this == Game.playerFighter) {
      clearTarget();
      facing = 1;
    }
    this.state = state;
    if (this.state == 0x15) {
      posX -= 12;
      moveTo(999999, posY, false);
    }else if (this.state == 18) {
      posX -= 12;
      moveTo(-999999, posY, false);
    }
    loadFrames();
  }

  /**
   * 22 entries per fighter type, so type 14 in state 10 reads index 2*22+10 = 54. advanceOnAnimEnd
   * is set so the end of each animation drives the fighter's script.
   */
  public void loadFrames() {
    setAnimation(Game.fighterAnims[(type-12)*22 + state], Game.fighterAnimFlags[(type-12)*22 + state], true);
  }

  /**
   * Left and top edges are inclusive, right and bottom exclusive.
   */
  public boolean inBounds(int x, int y) {
    int dx = getDrawX(), dy = getDrawY();
    return x >= dx && x < dx+getWidth() && y >= dy && y < dy+getHeight();
  }

  public boolean overlaps(Sprite target) {
    return overlapsWithin(target, 0);
  }

  /**
   * Overlap of the two draw boxes, with this box shifted horizontally by ofs. Touching edges give
   * zero width and do not count; a null target never overlaps.
   */
  public boolean overlapsWithin(Sprite target, int ofs) {
    if (target == null) return false;
    int dx = getDrawX(), dy = getDrawY();
    int tdx = target.getDrawX(), tdy = target.getDrawY();
    int x = Math.max(dx+ofs, tdx);
    int y = Math.max(dy, tdy);
    int xk = Math.min(dx+getWidth()+ofs, tdx+target.getWidth())-x;
    int yk = Math.min(dy+getHeight(), tdy+target.getHeight())-y;
    return xk > 0 && yk > 0;
  }

  /**
   * Applies the aimed item (-1 for none) to this sprite. Returns true when the action took effect
   * and false when only a dialog was shown.
   */
  public boolean interact() {
    switch (type) {
      case 1:
      case 2:
      case 3:
      case 4:
        Enemy enemy = (Enemy) this;
        // Awake enemies: no item shows dialog 24, item 0 deals 5 damage, 1 explodes a bomb, 2
        // tranquilizes and 4 releases smoke. Any other item shows dialog 23 and returns false.
        if (enemy.isConscious())
          switch (Game.aimedItem) {
            case -1:
              Game.showDialog(24);
              break;
            case 0:
              enemy.takeDamage(5);
              break;
            case 1:
              Game.explodeBombAt(enemy);
              break;
            case 2:
              enemy.tranquilize();
              break;
            case 4:
              Game.releaseSmokeAt(enemy);
              break;
            default:
              Game.showDialog(23);
              return false;
          }
        else {
          // Unconscious enemies can only be searched empty-handed; item 3 and any other item show
          // a dialog instead.
          if (Game.aimedItem == 3) {
            Game.showDialog(25);
            return false;
          }
          if (Game.aimedItem != -1) {
            Game.showDialog(23);
            return false;
          }
          int n = -1, i, j;
          // Each carried item kind with a positive count moves into the inventory, with one
          // message line per kind. The loop stops once MESSAGE_LINES lines are used, leaving later
          // kinds on the enemy for the next search. Finding nothing shows dialog 26, and the
          // search still returns true.
          for (i = 0, j = 0; i < 7 && j < Game.MESSAGE_LINES; i++)
            if (enemy.carriedItems[i] > 0) {
              Game.addItems(n = i, enemy.carriedItems[i]);
              Game.addMessageAt(j++, "" +Game.getDelimitedField("||||||" , n) +""+enemy.carriedItems[i]);
              enemy.carriedItems[i] = 0;
            }
          if (j == 0) Game.showDialog(26);
        }
        return true;
      case 5:
        // Before storyProgress 10 this sprite talks, then follows the player within squared
        // distance 1000.
        if (Game.storyProgress < 10) {
          Game.showDialog(10);
          setChaseTarget(Game.player, 1000, false);
        } else if (Game.aimedItem != -1)
          Game.showDialog(23);
        else
          Game.showDialog(30);
        return false;
      case 6:
        if (!Game.hostageActionDone) {
          // Item 0 places keysMenu beside sceneFoe and falls through into the item 2 branch. Both
          // mark the action done and start sceneFoe on command 0x27, steps 3900 to 3902. Item 1
          // marks it done and sets failFlashTicks; any other item shows dialog 34 but still
          // returns true.
          switch (Game.aimedItem) {
            case 0:
              Game.keysMenu.setPosition(Game.sceneFoe.posX + 15, Game.sceneFoe.posY + 9);
              Game.actors.addElement(Game.keysMenu);
            case 2:
              Game.hostageActionDone = true;
              Game.statsMenu.animId = Game.keysMenu.animId;
              Game.statsMenu.setFrameIndex(0);
              Game.sceneFoe.setCommand(0x27);
              break;
            case 1:
              Game.hostageActionDone = true;
              Game.failFlashTicks = 4;
              break;
            default:
              Game.showDialog(34);
              break;
          }
          return true;
        }
        return false;
      case 8:
        // Item 3 heals 5, capped at 25, and uses one item, so health 22 becomes 25. The dialog
        // depends on whether any are left.
        if (Game.aimedItem == 3 && health < 25) {
          health = Math.min(health + 5, 25);
          Game.removeItem(3);
          if (Game.itemCounts[3] == 0)
            Game.showDialog(22);
          else
            Game.showDialog(21);
          return true;
        }
        if (Game.aimedItem != -1)
          Game.showDialog(23);
        else
          Game.showDialog(20);
        return false;
    }
    return false;
  }

  public int getFrameCount() {
    return Game.getFrameCount(resolveAnim());
  }

  /**
   * Backward modes 0x3 and 0x5 start on the last frame; all others start on frame 0.
   */
  public void setAnimFlags(int flags) {
    animFlags = flags;
    frame = 0;
    if (flags == 0x3 || flags == 0x5) frame = getFrameCount()-1;
  }

  /**
   * commandStep starts at -1, so the immediate execute() runs step 0; any pending wait is dropped.
   */
  public void setCommand(int command) {
    commandStep = -1;
    waitTicks = 0;
    this.command = command;
    execute();
  }

  public void execute() {
    executeCommand(false);
  }

  /**
   * Steps are cases numbered command*100+step: command 44 step 0 is 4400 (0x1130). A step advances
   * later when its move arrives, its animation ends or its waitTicks expire through tickCommand,
   * which passes waiting = true. After the case, finish ends the script, reset makes the next step
   * 0, and zeroActions makes it 1, looping without repeating a placement step 0.
   */
  public void executeCommand(boolean waiting) {
    boolean finish = false;
    boolean reset = false, zeroActions = false;
    commandStep++;
    // Fighter scripts 43 to 48 first apply knockback from a blow: 5 pixels left for type 12 and 3
    // right for others, never past the edge. A call not fired by the timer also returns an
    // attacking or hit fighter to idle state 10 with a 5-tick wait.
    if (command >= 0x2b && command <= 0x30) {
      if (type == 12) {
        if (Game.leftStruck && !isAtEdge()) setPosition(posX-5, posY);
      }else if (Game.rightStruck && !isAtEdge()) setPosition(posX+3, posY);
      if (!waiting) switch (state) {
          case 0x0:
          case 0x1:
          case 0x2:
          case 0x11:
            setState(0xa);
            waitTicks = 5;
            reset = true;
            break;
          // A computer-driven fighter walking in 0xb or 0xc moves by its per-type table step,
          // never nearer than one pixel right of the player fighter, then rolls randomInt(10).
          // Being at the edge or within reach 6 forces 9, and walking in 0xb lowers the roll by 3,
          // floored at 0. Rolls 0 to 2 keep walking; higher ones return to idle.
          case 0xb:
          case 0xc:
            if (this != Game.playerFighter) {
              int roll = Game.randomInt(10);
              if (state == 0xc) {
                setPosition(posX+"\1\2\3\4\2\3" .charAt(type-12), posY);
              }else
                setPosition(Math.max(Game.playerFighter.posX+1, posX-"\1\2\3\4\2\3" .charAt(type-12)), posY);
              if (isAtEdge() || canReachWithin(Game.playerFighter, 6)) roll = 9;
              if (state == 0xb) {
                roll -= 3;
                if (roll < 0) roll = 0;
              }
              switch (roll) {
                case 0x0:
                case 0x1:
                break;
                case 0x2:
                  break;
                default:
                  setState(0xa);
                  waitTicks = 5;
                  reset = true;
                  break;
              }
            }
            break;
        }
      }
  // command id * 100 + step
  actionSwitch:
  switch (command*100 + commandStep) {
    // Command 0: with the game paused and collision off, enters from (144,400) in two legs, waits
    // 6 ticks, then resumes and shows dialog 9.
    case 0x0:
        Game.adjustPause(true);
        checksCollision = false;
        setPosition(144, 400);
        moveTo(136, 361, true);
        break;
    case 0x1:
        moveTo(86, 353, true);
        break;
    case 0x2:
        waitTicks = 6;
        break;
    case 0x3:
        Game.adjustPause(false);
        checksCollision = true;
        Game.showDialog(9);
        finish = true;
        break;
    // Command 1: walks to y 287 while paused, then saves level progress 6.
    case 0x64:
        Game.adjustPause(true);
        checksCollision = false;
        moveTo(posX, 287, true);
        break;
    case 0x65:
        Game.adjustPause(false);
        Game.saveLevelProgress(6);
        finish = true;
        break;
    // Command 2 places ninjas 1 to 3 side by side with collision and chasing off; the next step
    // restores both, and ninjas[1] walks a route that includes a 25-tick wait.
    case 0xc8:
        Game.ninjas[1].setPosition(316, 63);
        Game.ninjas[2].setPosition(326, 63);
        Game.ninjas[3].setPosition(336, 63);
        Game.ninjas[1].checksCollision = false;
        Game.ninjas[2].checksCollision = false;
        Game.ninjas[3].checksCollision = false;
        Game.ninjas[1].canChase = false;
        Game.ninjas[2].canChase = false;
        Game.ninjas[3].canChase = false;
        Game.ninjas[1].moveTo(114, 63, true);
        break;
    case 0xc9:
        Game.ninjas[1].checksCollision = true;
        Game.ninjas[2].checksCollision = true;
        Game.ninjas[3].checksCollision = true;
        Game.ninjas[1].canChase = true;
        Game.ninjas[2].canChase = true;
        Game.ninjas[3].canChase = true;
        Game.ninjas[1].moveTo(16, 93, true);
        break;
    case 0xca:
        Game.ninjas[1].moveTo(9, 193, true);
        break;
    case 0xcb:
        Game.ninjas[1].moveTo(65, 213, true);
        break;
    case 0xcc:
        Game.ninjas[1].moveTo(90, 213, true);
        break;
    case 0xcd:
        waitTicks = 25;
        break;
    case 0xce:
        Game.ninjas[1].moveTo(65, 213, true);
        break;
    case 0xcf:
        Game.ninjas[1].moveTo(79, 338, true);
        break;
    case 0xd0:
        Game.ninjas[1].moveTo(121, 353, true);
        finish = true;
        break;
    // Command 3: a paused entrance from y -1 down to y 37.
    case 0x12c:
        Game.adjustPause(true);
        checksCollision = false;
        setPosition(372, -1);
        moveTo(372, 37, true);
        break;
    case 0x12d:
        Game.adjustPause(false);
        checksCollision = true;
        finish = true;
        break;
    // Command 4: stops the player and this sprite, walks to (90,322), then saves progress 7 and
    // shows dialog 11.
    case 0x190:
        Game.adjustPause(true);
        checksCollision = false;
        Game.player.clearTarget();
        clearTarget();
        moveTo(90, 322, true);
        break;
    case 0x191:
        Game.adjustPause(false);
        Game.saveLevelProgress(7);
        Game.showDialog(11);
        finish = true;
        break;
    case 0x1f4:
        Game.adjustPause(true);
        checksCollision = false;
        setPosition(129, 63);
        mode = 5;
        moveTo(129, 72, true);
        break;
    case 0x1f5:
        Game.adjustPause(false);
        checksCollision = true;
        finish = true;
        break;
    // Command 6: walks to (129,62) while paused, then saves progress 4.
    case 0x258:
        Game.adjustPause(true);
        checksCollision = false;
        moveTo(129, 62, true);
        break;
    case 0x259:
        Game.adjustPause(false);
        Game.saveLevelProgress(4);
        finish = true;
        break;
    // Command 7: moves to targetSprite's x with collision off, then runs fixed animation 5 through
    // three legs: to y 588-mode*96 (492 on mode 1), to 560-mode*96, then 6 pixels more. Frames 1
    // and 2 are shown before a 6-tick wait, and directional animation returns at the end.
    case 0x2bc:
        Game.adjustPause(true);
        checksCollision = false;
        moveTo(Game.targetSprite.posX, posY, true);
        break;
    case 0x2bd:
        locked = false;
        setAnimation(5, 0x0, false);
        moveToWithSpeed(posX, 588-mode*96, 2, 8, true);
        break;
    case 0x2be:
        moveToWithSpeed(posX, 560-mode*96, 2, 5, true);
        break;
    case 0x2bf:
        locked = true;
        setFrameIndex(1);
        moveToWithSpeed(posX, posY+6, 2, 5, true);
        break;
    case 0x2c0:
        setFrameIndex(2);
        checksCollision = true;
        waitTicks = 6;
        break;
    case 0x2c1:
        Game.adjustPause(false);
        restoreDirectionalAnim();
        finish = true;
        break;
    // Commands 8 to 11 are endless patrols on a set mode. Step 0 places the sprite, and the last
    // step's reset sends the script back to step 0, which re-places it at the start point it just
    // returned to.
    case 0x320:
        mode = 1;
        setPosition(46, 468);
        moveTo(211, 468, true);
        break;
    case 0x321:
        moveTo(46, 468, true);
        reset = true;
        break;
    case 0x384:
        mode = 1;
        setPosition(214, 462);
        moveTo(44, 462, true);
        break;
    case 0x385:
        moveTo(214, 462, true);
        reset = true;
        break;
    case 0x3e8:
        mode = 2;
        setPosition(50, 358);
        moveTo(50, 374, true);
        break;
    case 0x3e9:
        moveTo(125, 374, true);
        break;
    case 0x3ea:
        moveTo(50, 358, true);
        reset = true;
        break;
    case 0x44c:
        mode = 2;
        setPosition(140, 374);
        moveTo(190, 374, true);
        break;
    case 0x44d:
        moveTo(190, 358, true);
        break;
    case 0x44e:
        moveTo(140, 374, true);
        reset = true;
        break;
    // Command 12: stops the player and pauses for 20 ticks, then shows dialog 2.
    case 0x4b0:
        waitTicks = 20;
        Game.player.clearTarget();
        Game.adjustPause(true);
        break;
    case 0x4b1:
        Game.showDialog(2);
        Game.adjustPause(false);
        finish = true;
        break;
    // Command 13: shows dialog 3 while paused, then walks off to y 500 without collision and
    // removes itself from the actors list.
    case 0x514:
        Game.adjustPause(true);
        clearTarget();
        Game.showDialog(3);
        waitTicks = 8;
        break;
    case 0x515:
        checksCollision = false;
        posY = Game.player.posY+5;
        moveTo(posX, 500, true);
        break;
    case 0x516:
        Game.adjustPause(false);
        Game.actors.removeElement(this);
        finish = true;
        break;
    // Command 14 is a timed patrol: step 0 places the sprite and waits 130 ticks, then steps 1 to
    // 6 repeat because zeroActions sends the step back to 1. Waits shrink with difficulty:
    // (4-difficulty)*10 is 40 on difficulty 0 and 20 on difficulty 2.
    case 0x578:
        setPosition(10, 24);
        waitTicks = 130;
        break;
    case 0x579:
        moveTo(148, 24, true);
        break;
    case 0x57a:
        waitTicks = (4-Game.difficulty)*10;
        break;
    case 0x57b:
        moveTo(52, 23, true);
        break;
    case 0x57c:
        // The 3-pixel nudge is made without the arrival flag, so the 20-tick timer, not the
        // arrival, advances the step.
        moveTo(52, 26, false);
        waitTicks = 20;
        break;
    case 0x57d:
        moveTo(-8, 24, true);
        break;
    case 0x57e:
        waitTicks = 10;
        zeroActions = true;
        break;
    // Command 15 follows the same pattern from the right side; waits such as 30-10*difficulty give
    // 30 on difficulty 0 and 10 on difficulty 2.
    case 0x5dc:
        setPosition(255, 24);
        waitTicks = 100;
        break;
    case 0x5dd:
        moveTo(Game.boardWidth+10, 24, true);
        break;
    case 0x5de:
        waitTicks = 30-10*Game.difficulty;
        break;
    case 0x5df:
        moveTo(248, 23, true);
        break;
    case 0x5e0:
        moveTo(248, 26, false);
        waitTicks = 35-10*Game.difficulty;
        break;
    case 0x5e1:
        moveTo(262, 23, true);
        break;
    case 0x5e2:
        moveTo(262, 26, false);
        waitTicks = 30-10*Game.difficulty;
        zeroActions = true;
        break;
    // Command 16: a loop through ten waypoints with two waits; reset restarts at step 0, which
    // re-places the sprite at (300,112).
    case 0x640:
        setPosition(300, 112);
        moveTo(260, 112, true);
        break;
    case 0x641:
        moveTo(300, 218, true);
        break;
    case 0x642:
        moveTo(240, 278, true);
        break;
    case 0x643:
        moveTo(225, 352, true);
        break;
    case 0x644:
        moveTo(105, 354, true);
        break;
    case 0x645:
        moveTo(125, 338, true);
        break;
    case 0x646:
        waitTicks = 30-10*Game.difficulty;
        break;
    case 0x647:
        moveTo(20, 300, true);
        break;
    case 0x648:
        moveTo(20, 218, true);
        break;
    case 0x649:
        moveTo(75, 186, true);
        break;
    case 0x64a:
        moveTo(110, 118, true);
        break;
    case 0x64b:
        moveTo(145, 114, true);
        break;
    case 0x64c:
        waitTicks = 40-10*Game.difficulty;
        reset = true;
        break;
    // Command 17 walks two legs, then sets off for (199,35) after the script has finished, so
    // arriving there triggers nothing.
    case 0x6a4:
        setPosition(72, 390);
        moveTo(72, 233, true);
        break;
    case 0x6a5:
        moveTo(199, 233, true);
        break;
    case 0x6a6:
        moveTo(199, 35, false);
        finish = true;
        break;
    // Command 18 paces between three points with difficulty-scaled waits, looping from step 1.
    case 0x708:
        setPosition(69, 400);
        moveTo(72, 419, true);
        break;
    case 0x709:
        waitTicks = 25-10*Game.difficulty;
        break;
    case 0x70a:
        moveTo(72, 406, true);
        break;
    case 0x70b:
        moveTo(69, 419, true);
        break;
    case 0x70c:
        waitTicks = 35-10*Game.difficulty;
        zeroActions = true;
        break;
    // Command 19: a paused entrance from (160,422) to y 400 with collision off.
    case 0x76c:
        Game.adjustPause(true);
        checksCollision = false;
        setPosition(160, 422);
        moveTo(160, 400, true);
        break;
    case 0x76d:
        checksCollision = true;
        Game.adjustPause(false);
        finish = true;
        break;
    // Commands 20 and 21 walk one route in opposite directions, and each hands over to the other
    // at its end through setCommand, forming an endless patrol. Commands 22 and 23 do the same on
    // a second route.
    case 0x7d0:
        setPosition(55, 330);
        waitTicks = 40;
        break;
    case 0x7d1:
        moveTo(55, 330, true);
        break;
    case 0x7d2:
        moveTo(155, 312, true);
        break;
    case 0x7d3:
        moveTo(155, 180, true);
        break;
    case 0x7d4:
        moveTo(295, 180, true);
        break;
    case 0x7d5:
        moveTo(295, 292, true);
        break;
    case 0x7d6:
        moveTo(240, 292, true);
        break;
    case 0x7d7:
        moveTo(240, 310, true);
        break;
    case 0x7d8:
        waitTicks = 40;
        break;
    case 0x7d9:
        setCommand(0x15);
        break;
    case 0x834:
        setPosition(240, 310);
        moveTo(240, 292, true);
        break;
    case 0x835:
        moveTo(295, 292, true);
        break;
    case 0x836:
        moveTo(295, 180, true);
        break;
    case 0x837:
        moveTo(155, 180, true);
        break;
    case 0x838:
        moveTo(155, 312, true);
        break;
    case 0x839:
        moveTo(55, 330, true);
        break;
    case 0x83a:
        waitTicks = 50;
        break;
    case 0x83b:
        setCommand(0x14);
        break;
    case 0x898:
        setPosition(65, 172);
        moveTo(150, 172, true);
        break;
    case 0x899:
        moveTo(150, 308, true);
        break;
    case 0x89a:
        moveTo(20, 308, true);
        break;
    case 0x89b:
        moveTo(20, 340, true);
        break;
    case 0x89c:
        waitTicks = 20;
        break;
    case 0x89d:
        setCommand(0x17);
        break;
    case 0x8fc:
        setPosition(20, 340);
        moveTo(20, 308, true);
        break;
    case 0x8fd:
        moveTo(150, 308, true);
        break;
    case 0x8fe:
        moveTo(150, 172, true);
        break;
    case 0x8ff:
        moveTo(65, 172, true);
        break;
    case 0x900:
        waitTicks = 15;
        break;
    case 0x901:
        setCommand(0x16);
        break;
    // Command 24: sets inputMode 1 and runs a paused entrance.
    case 0x960:
        Game.inputMode = 1;
        checksCollision = false;
        setPosition(200, 274);
        Game.adjustPause(true);
        moveTo(200, 258, true);
        break;
    case 0x961:
        checksCollision = true;
        Game.adjustPause(false);
        finish = true;
        break;
    // Commands 25 and 26 are looped routes; zeroActions returns them to step 1 after their final
    // wait.
    case 0x9c4:
        setPosition(102, 73);
        moveTo(102, 198, true);
        break;
    case 0x9c5:
        moveTo(25, 148, true);
        break;
    case 0x9c6:
        moveTo(25, 58, true);
        break;
    case 0x9c7:
        moveTo(102, 58, true);
        break;
    case 0x9c8:
        moveTo(102, 198, true);
        break;
    case 0x9c9:
        waitTicks = 20;
        zeroActions = true;
        break;
    case 0xa28:
        setPosition(102, 218);
        moveTo(208, 218, true);
        break;
    case 0xa29:
        moveTo(207, 263, true);
        break;
    case 0xa2a:
        moveTo(109, 293, true);
        break;
    case 0xa2b:
        moveTo(32, 283, true);
        break;
    case 0xa2c:
        moveTo(25, 213, true);
        break;
    case 0xa2d:
        moveTo(144, 213, true);
        break;
    case 0xa2e:
        waitTicks = 35;
        zeroActions = true;
        break;
    // Command 27 moves ninjas[0] and ninjas[1] back and forth; each step gives the arrival flag to
    // only one of the two.
    case 0xa8c:
        Game.ninjas[0].setPosition(40, 243);
        Game.ninjas[1].setPosition(65, 243);
        Game.ninjas[0].moveTo(55, 243, true);
        Game.ninjas[1].moveTo(80, 243, false);
        break;
    case 0xa8d:
        Game.ninjas[1].moveTo(70, 243, true);
        break;
    case 0xa8e:
        waitTicks = 8;
        break;
    case 0xa8f:
        Game.ninjas[0].moveTo(50, 243, true);
        Game.ninjas[1].moveTo(65, 243, false);
        break;
    case 0xa90:
        Game.ninjas[0].moveTo(40, 243, false);
        Game.ninjas[1].moveTo(75, 243, true);
        break;
    case 0xa91:
        Game.ninjas[0].moveTo(55, 243, true);
        Game.ninjas[1].moveTo(65, 243, false);
        break;
    case 0xa92:
        Game.ninjas[0].moveTo(40, 243, true);
        break;
    case 0xa93:
        waitTicks = 10;
        zeroActions = true;
        break;
    // Commands 28 and 29 are looped routes whose waits shrink by 10 or 20 ticks per difficulty
    // level.
    case 0xaf0:
        setPosition(248, 80);
        moveTo(248, 113, true);
        break;
    case 0xaf1:
        moveTo(246, 113, true);
        break;
    case 0xaf2:
        waitTicks = 50-10*Game.difficulty;
        break;
    case 0xaf3:
        moveTo(246, 80, true);
        break;
    case 0xaf4:
        moveTo(248, 80, false);
        waitTicks = 60-20*Game.difficulty;
        zeroActions = true;
        break;
    case 0xb54:
        setPosition(270, 73);
        moveTo(410, 73, true);
        break;
    case 0xb55:
        moveTo(410, 73, true);
        break;
    case 0xb56:
        moveTo(410, 188, true);
        break;
    case 0xb57:
        moveTo(242, 188, true);
        break;
    case 0xb58:
        moveTo(214, 198, true);
        break;
    case 0xb59:
        moveTo(122, 198, true);
        break;
    case 0xb5a:
        moveTo(122, 73, true);
        break;
    case 0xb5b:
        waitTicks = 60-20*Game.difficulty;
        zeroActions = true;
        break;
    // Command 30: a paused entrance on mode 1 from (95,24).
    case 0xbb8:
        Game.adjustPause(true);
        checksCollision = false;
        setPosition(95, 24);
        mode = 1;
        moveTo(95, 46, true);
        break;
    case 0xbb9:
        Game.adjustPause(false);
        checksCollision = true;
        finish = true;
        break;
    case 0xc1c:
        Game.adjustPause(true);
        checksCollision = false;
        moveTo(95, 26, true);
        break;
    // Ends the game session and switches to screen 3; finish is not set, so command stays set.
    case 0xc1d:
        Game.adjustPause(false);
        checksCollision = true;
        Game.gameActive = false;
        Game.setScreen(3, false);
        break;
    // Command 33: a 2-pixel step, then dialog 27 and a two-leg move in animation 110 at growing
    // vertical speed. The sprite then returns to mode 0 and directional animation and follows the
    // player within squared distance 350.
    case 0xce4:
        moveTo(posX, posY+2, true);
        break;
    case 0xce5:
        Game.showDialog(27);
        setAnimation(110, 0x0, false);
        moveToWithSpeed(posX, posY+18, 3, 6, true);
        break;
    case 0xce6:
        moveToWithSpeed(posX, posY+36, 3, 12, true);
        break;
    case 0xce7:
        restoreDirectionalAnim();
        checksCollision = true;
        mode = 0;
        setChaseTarget(Game.player, 350, false);
        finish = true;
    break;
    // Command 34: stops both sides and plays animation 111 once, mirrored with 0x9 (mode 1 plus
    // the flip bit) when facing up or right. When it ends the sprite heads for the player's
    // current spot.
    case 0xd48:
        Game.player.clearTarget();
        clearTarget();
      if (facing == 1 || facing == 0)
        setAnimation(111, 0x9, true);
      else
        setAnimation(111, 0x1, true);
        break;
    case 0xd49:
        restoreDirectionalAnim();
        moveTo(Game.player.posX, Game.player.posY, false);
        finish = true;
        break;
    // Command 35: awards a bonus, drops threat to 1 and plays animation 74 once. At its end the
    // sprite is pushed clear of other actors, mode flips negative, input returns to mode 1, the
    // last frame is held and done stops further updates.
    case 0xdac:
        Game.addBonus(0, 5);
        Game.player.clearTarget();
        ((Enemy)this).threat = 1;
        clearTarget();
      if (facing == 1 || facing == 0)
        setAnimation(74, 0x9, true);
      else
        setAnimation(74, 0x1, true);
        break;
    case 0xdad:
        separate();
        mode = -mode-1;
        Game.inputMode = 1;
        setFrameIndex(getFrameCount()-1);
        advanceOnAnimEnd = false;
        done = true;
        finish = true;
        break;
    // Command 36: setFrameIndex holds animation 39 on frame 1 with playback stopped, so the 2-tick
    // timer advances the step rather than the animation's end.
    case 0xe10:
        Game.player.clearTarget();
        clearTarget();
      if (facing == 1 || facing == 0)
        setAnimation(39, 0x9, true);
      else
        setAnimation(39, 0x1, true);
        setFrameIndex(1);
        waitTicks = 2;
      break;
    case 0xe11:
        restoreDirectionalAnim();
        moveTo(Game.player.posX, Game.player.posY, false);
        finish = true;
        break;
    // Command 37 does what command 35 does with animation 39 and a different bonus, after
    // re-placing the sprite where it stands to refresh blocked.
    case 0xe74:
        Game.addBonus(1, 10);
        Game.player.clearTarget();
        ((Enemy)this).threat = 1;
        clearTarget();
        advanceOnArrival = false;
        clearTarget();
        setPosition(posX, posY);
      if (facing == 1 || facing == 0)
        setAnimation(39, 0x9, true);
      else
        setAnimation(39, 0x1, true);
      break;
    case 0xe75:
        separate();
        mode = -mode-1;
        Game.inputMode = 1;
        setFrameIndex(getFrameCount()-1);
        advanceOnAnimEnd = false;
        done = true;
        finish = true;
        break;
    // Command 38 jitters in an endless loop of offsets (-2,+5), (+3,-7), (-1,+2), which sum to
    // zero, with short waits between.
    case 0xed8:
        moveToWithSpeed(posX-2, posY+5, 2, 3, true);
        break;
    case 0xed9:
        waitTicks = 7;
        break;
    case 0xeda:
        moveToWithSpeed(posX+3, posY-7, 2, 3, true);
        break;
    case 0xedb:
        moveToWithSpeed(posX-1, posY+2, 2, 3, true);
        break;
    case 0xedc:
        waitTicks = 4;
        reset = true;
        break;
    // Command 39, which interact starts on sceneFoe: a slow paused move, a 20-tick wait, then
    // dialog 12.
    case 0xf3c:
        Game.adjustPause(true);
        moveToWithSpeed(posX-2, posY+4, 1, 2, true);
        break;
    case 0xf3d:
        waitTicks = 20;
        break;
    case 0xf3e:
        Game.adjustPause(false);
        Game.showDialog(12);
        finish = true;
        break;
    // Projectile script, command 42 step 1 (4201); step 0 has no case. zeroActions keeps it at
    // step 1, so each advance re-enters here and acts by projectile state. States 0 and 9 fly 5
    // pixels per step (left for type 18, right otherwise) and remove themselves once out of
    // bounds.
    case 0x1069:
      switch (state) {
        case 0x0:
          if (type == 18)
            posX -= 5; else
            posX += 5;
          if (Game.isOutOfBounds(posX)) {
            Game.effects.removeElement(this);
            finish = true;
          }
          break;
        // State 4 first waits a random delay; when that timer fires it jumps by the last step
        // offset and becomes state 6.
        case 0x4:
          if (waiting) {
            if (type == 18)
              posX -= Game.stepOffsets[Game.stepOffsets.length-1]; else
              posX += Game.stepOffsets[Game.stepOffsets.length-1];
            setState(0x6);
            Game.playSound(14, false);
            break;
          }
          waitTicks = Game.randomInt(20)+5;
          break;
        case 0x5:
        case 0x6:
          Game.effects.removeElement(this);
          finish = true;
          break;
        // State 7 becomes a volley source. It moves to its landing x, nudges right one pixel for
        // each active lane already on that x, and claims every free lane (slotData[0] -1) of
        // active pool actors with a shot count of randomInt(15)+7.
        case 0x7:
          setState(0x8);
          if (type == 18)
            posX -= Game.stepOffsets[Game.stepOffsets.length-1]; else
            posX += Game.stepOffsets[Game.stepOffsets.length-1];
          waitTicks = 2;
          for (int i = 0; i < 10; i++) {
            if (Game.actorPoolA[i].command != -1 && Game.actorPoolA[i].slotData[0] == posX ||
                Game.actorPoolB[i].command != -1 && Game.actorPoolB[i].slotData[0] == posX)
              posX++;
          }
          for (int i = 0; i < 10; i++) {
            if (Game.actorPoolA[i].command != -1 && Game.actorPoolA[i].slotData[0] == -1) {
              Game.actorPoolA[i].slotData[0] = posX;
              Game.actorPoolA[i].slotData[1] = Game.randomInt(15)+7;
            }
            if (Game.actorPoolB[i].command != -1 && Game.actorPoolB[i].slotData[0] == -1) {
              Game.actorPoolB[i].slotData[0] = posX;
              Game.actorPoolB[i].slotData[1] = Game.randomInt(15)+7;
            }
          }
          break;
        case 0x8:
          // On a timer call, the first active lane aimed at this x loses one shot; at -1 shots the
          // lane is freed. Otherwise an arrow spawns and the lane offset cycles 0, 4, 1, -3, 0,
          // placing the arrow at lane x plus the new offset. A non-timer call ends the volley.
          if (waiting) {
            for (int i = 0; i < 10; i++) {
              if (Game.actorPoolA[i].command != -1 && Game.actorPoolA[i].slotData[0]+Game.actorPoolA[i].slotData[2] == posX) {
                if (--Game.actorPoolA[i].slotData[1] == -1) {
                  Game.actorPoolA[i].slotData[0] = -1;
                  Game.actorPoolA[i].slotData[2] = 0;
                } else {
                  Sprite arrow = Game.spawnProjectile(8, type, posX, posY);
                  switch (Game.actorPoolA[i].slotData[2]) {
                    case -3:
                      Game.actorPoolA[i].slotData[2] = 0;
                      break;
                    case 0:
                      Game.actorPoolA[i].slotData[2] = 4;
                      break;
                    case 1:
                      Game.actorPoolA[i].slotData[2] = -3;
                      break;
                    case 4:
                      Game.actorPoolA[i].slotData[2] = 1;
                      break;
                  }
                  if (arrow != null) {
                    arrow.posX = Game.actorPoolA[i].slotData[0]+Game.actorPoolA[i].slotData[2];
                    waitTicks = 2;
                  }
                }
                break;
              }
              if (Game.actorPoolB[i].command != -1 && Game.actorPoolB[i].slotData[0]+Game.actorPoolB[i].slotData[2] == posX) {
                if (--Game.actorPoolB[i].slotData[1] == -1) {
                  Game.actorPoolB[i].slotData[0] = -1;
                  Game.actorPoolB[i].slotData[2] = 0;
                } else {
                  Sprite arrow = Game.spawnProjectile(8, type, posX, posY);
                  switch (Game.actorPoolB[i].slotData[2]) {
                    case -3:
                      Game.actorPoolB[i].slotData[2] = 0;
                      break;
                    case 0:
                      Game.actorPoolB[i].slotData[2] = 4;
                      break;
                    case 1:
                      Game.actorPoolB[i].slotData[2] = -3;
                      break;
                    case 4:
                      Game.actorPoolB[i].slotData[2] = 1;
                      break;
                  }
                  if (arrow != null) {
                    arrow.posX = Game.actorPoolB[i].slotData[0]+Game.actorPoolB[i].slotData[2];
                    waitTicks = 2;
                  }
                }
                break;
              }
            }
            break;
          }
          System.out.println("");
          Game.effects.removeElement(this);
          finish = true;
          break;
        case 0x9:
          if (type == 18)
            posX -= 5; else
            posX += 5;
          if (Game.isOutOfBounds(posX)) {
            Game.effects.removeElement(this);
            finish = true;
          }
          break;
      }
      zeroActions = true;
      break;
    // Decision command 43 (type 17): step 0 decides and step 1 waits 10 - cost ticks and resets.
    // Each chosen attack therefore plays its animation, then the fighter rests before deciding
    // again. A blow taken turns into a guard lasting 1 plus the ticks that were left.
    case 0x10cc:
      if (Game.rightStruck) {
        Game.rightGuarding = true;
        Game.guardBonus = 1+waitTicks;
        waitTicks = 0;
        reset = true;
        break;
      }
      switch (state) {
        // State 5 releases a projectile and returns to idle with a 1-tick wait.
        case 0x5:
          Game.spawnProjectile(0, 18, posX-6, posY);
          setState(0xa);
          waitTicks = 1;
          reset = true;
          break;
        case 0xa:
          // At posX 108 or more with fewer than 3 hits scored, attackChance grows by 5 per
          // decision; otherwise it is recomputed from type and difficulty.
          if (posX >= 108 && Game.hitCount < 3)
            Game.attackChance += 5;
          else
            recalcChance();
          // A passed attack roll picks a move with randomInt(8) that fits the reach tables,
          // walking forward (0xb) when out of reach; cases 6 and 7 throw from beyond reach 15. A
          // failed roll steps back 2 times in 10 unless at the edge, else waits 2 ticks.
          if (Game.randomInt(100) <= Game.attackChance)
            switch (Game.randomInt(8)) {
              case 0x0:
              case 0x1:
                if (canReachWithin(Game.playerFighter, 6))
                  setState(0xb);
                else
                  setState(0x0);
                break;
              case 0x2:
                if (canReachWithin(Game.playerFighter, Game.attackReach[52]))
                  setState(0x2);
                else
                  setState(0xb);
                break;
              case 0x3:
              case 0x4:
              case 0x5:
                if (canReachWithin(Game.playerFighter, Game.attackReach[50]))
                  setState(0x0);
                else
                  setState(0xb);
                break;
              case 0x6:
              case 0x7:
                if (!canReachWithin(Game.playerFighter, 15)) {
                  setState(0x5);
                  reset = true;
                } else if (canReachWithin(Game.playerFighter, Game.attackReach[50]))
                  setState(0x0);
                else
                  setState(0xb);
                break;
            }else if (Game.randomInt(10) < 2)
                if (!isAtEdge()) {
                  setState(0xc);
                } else if (canReachWithin(Game.playerFighter, Game.attackReach[50]))
                    setState(0x0);
                  else
                    setState(0xb);
          else {
                  waitTicks = 2;
                }
        break;
      case 0xd:
      case 0xf:
        // A guard ends when its timer fires: back to idle, with rightGuarding cleared. A non-timer
        // call extends the guard by guardBonus instead.
        if (waiting) {
          setState(0xa);
          waitTicks = 1;
          reset = true;
          Game.rightGuarding = false;
        }else {
          waitTicks += Game.guardBonus;
          Game.guardBonus = 0;
          reset = true;
        }
        break;
      }
      break;
    // Cooldown step: waits 10 - cost ticks, then the decision step runs again.
    case 0x10cd:
      reset = true;
      waitTicks = 10-getCost();
      break;
    // Player fighter command 44 resets on every step, so each advance re-reads the move keys.
    // Forward and back moves are 7 pixels, a back step into the edge becomes 0x14, and releasing
    // the key returns to idle. Guard lasts while leftGuarding is set, and 0x13 falls back to
    // walking beyond reach 7.
    case 0x1130:
      reset = true;
      switch (state) {
        case 0xb:
          setPosition(posX+7, posY);
          if (!Game.moveKeyHeld) setState(0xa);
          break actionSwitch;
        case 0xc:
          setPosition(posX-7, posY);
          if (isAtEdge()) setState(0x14);
          if (!Game.moveKeyHeld) setState(0xa);
          break actionSwitch;
        case 0xd:
          if (!Game.leftGuarding) setState(0xa);
          break actionSwitch;
        case 0x13:
          if (!canReachWithin(Game.opponentFighter, 7)) setState(0xb);
          break;
        case 0x14:
          break;
        default:
          break actionSwitch;
      }
      if (!Game.moveKeyHeld) setState(0xa);
      break;
    // Decision command 45 (type 15). A blow taken sets a guard of randomInt(3)+2 plus the ticks
    // left.
    case 0x1194:
      reset = true;
      if (Game.rightStruck) {
        Game.guardBonus = Game.randomInt(3)+2;
        Game.rightGuarding = true;
        Game.guardBonus += waitTicks;
        waitTicks = 0;
        break;
      }
      // Here the hit-counter rule is reversed: at posX 108 or less with more than 5 hits scored,
      // the chance grows by 5.
      if (posX <= 108 && Game.hitCount > 5)
        Game.attackChance += 5;
      else
        recalcChance();
      switch (state) {
        case 0xa:
          if (Game.randomInt(100) <= Game.attackChance)
            switch (Game.randomInt(10)) {
              case 0x1:
              case 0x2:
              case 0x3:
              case 0x8:
                if (canReachWithin(Game.playerFighter, Game.attackReach[31]))
                  setState(0x1);
                else
                  setState(0xb);
                break;
              default:
                if (canReachWithin(Game.playerFighter, Game.attackReach[30]) && !canReachWithin(Game.playerFighter, 5))
                  setState(0x0);
                else if (canReachWithin(Game.playerFighter, Game.attackReach[31]))
                  setState(0x1);
                else
                  setState(0xb);
                break;
            }else if (Game.randomInt(6) < 2)
                if (!isAtEdge())
                  setState(0xc);
                else
                  waitTicks = 10-getCost();
          else
            waitTicks = 10-getCost();
          break;
        case 0xd:
          if (waiting) {
            setState(0xa);
            waitTicks = 3;
            Game.rightGuarding = false;
          }else {
            waitTicks += Game.guardBonus;
            Game.guardBonus = 0;
            break;
          }
      }
      break;
    // Decision command 46 (type 13): struck guards last randomInt(5)+3 plus the ticks left, and
    // failed rolls step back one time in 3 unless at the edge.
    case 0x11f8:
      if (Game.rightStruck) {
        Game.guardBonus = Game.randomInt(5)+3;
        Game.rightGuarding = true;
        Game.guardBonus += waitTicks;
        waitTicks = 0;
        reset = true;
        break;
      }
      switch (state) {
        case 0xa:
          if (posX <= 108 && Game.hitCount > 5)
            Game.attackChance += 5;
          else
            recalcChance();
          if (Game.randomInt(100) <= Game.attackChance)
            switch (Game.randomInt(5)) {
              case 0x0:
                if (canReachWithin(Game.playerFighter, 6))
                  setState(0x2);
                else
                  setState(0xb);
                break;
              case 0x1:
              case 0x2:
                if (canReachWithin(Game.playerFighter, Game.attackReach[12]))
                  setState(0x2);
                else
                  setState(0xb);
                break;
              default:
                if (canReachWithin(Game.playerFighter, Game.attackReach[10]))
                  setState(0x0);
                else
                  setState(0xb);
                break;
            }else if (Game.randomInt(3) == 0)
                if (!isAtEdge())
                  setState(0xc);
                else
                  waitTicks = 2;
          else
            waitTicks = 2;
          break;
        case 0xd:
          if (!waiting) {
            waitTicks += Game.guardBonus;
            Game.guardBonus = 0;
            break;
          }
          setState(0xa);
          waitTicks = 1;
          reset = true;
          Game.rightGuarding = false;
          break;
      }
      break;
    case 0x11f9:
      reset = true;
      waitTicks = 10-getCost();
      break;
    // Decision command 47 (type 16), which can also throw from state 5.
    case 0x125c:
      if (Game.rightStruck) {
        Game.rightGuarding = true;
        Game.guardBonus = 1;
        waitTicks = 0;
        reset = true;
        break;
      }
      switch (state) {
        case 0x5:
          Game.spawnProjectile(4, 18, posX-6, posY);
          setState(0xa);
          waitTicks = 3;
          reset = true;
          break;
        case 0xa:
          if (posX <= 108 && Game.hitCount > 5)
            Game.attackChance += 5;
          else
            recalcChance();
          // Three times in 10 it throws when beyond reach 10, or when opponentHp is below 15 and
          // the player is beyond reach 5; otherwise it attacks if in reach or steps back.
          if (Game.randomInt(100) <= Game.attackChance)
            if (Game.randomInt(10) < 3)
              if (Game.opponentHp < 15 && !canReachWithin(Game.playerFighter, 5) || !canReachWithin(Game.playerFighter, 10)) {
                setState(0x5);
                reset = true;
              }else if (canReachWithin(Game.playerFighter, Game.attackReach[40]))
                  setState(0x0);
                else
                  setState(0xc);
          else if (canReachWithin(Game.playerFighter, Game.attackReach[40]))
              setState(0x0);
            else
              setState(0xb);
          else if (Game.randomInt(5) == 0)
                if (!isAtEdge())
                  setState(0xc);
                else
                  waitTicks = 5;
          else
                waitTicks = 3;
          break;
        case 0xd:
          if (!waiting) {
            waitTicks += Game.guardBonus;
            reset = true;
          }else {
            setState(0xa);
            waitTicks = 3;
            reset = true;
            Game.rightGuarding = false;
          }
          break;
      }
      break;
    case 0x125d:
      reset = true;
      waitTicks = 10-getCost();
      break;
    // Decision command 48 (type 14): struck guards last randomInt(2)+2 plus the ticks left.
    case 0x12c0:
      if (Game.rightStruck) {
        Game.guardBonus = Game.randomInt(2)+2;
        Game.rightGuarding = true;
        Game.guardBonus += waitTicks;
        waitTicks = 0;
        reset = true;
        break;
      }
      if (posX <= 108 && Game.hitCount > 5)
        Game.attackChance += 5;
      else
        recalcChance();
      switch (state) {
        case 0xa:
          if (Game.randomInt(100) <= Game.attackChance)
            if (Game.randomInt(5) < 2)
              if (canReachWithin(Game.playerFighter, Game.attackReach[21]))
                setState(0x1);
              else
                setState(0xb);
            else if (canReachWithin(Game.playerFighter, Game.attackReach[20]))
                setState(0x0);
              else
                setState(0xb);
          else if (Game.randomInt(6) == 0)
                if (!isAtEdge())
                  setState(0xc);
                else
                  waitTicks = 10;
          else
                waitTicks = 2;
          break;
        case 0xd:
          if (waiting) {
            setState(0xa);
            waitTicks = 3;
            reset = true;
            Game.rightGuarding = false;
          }else
            waitTicks += Game.guardBonus;
          break;
      }
      break;
    case 0x12c1:
      reset = true;
      waitTicks = 10-getCost();
      break;
    // Command 49: plays animation 74 once, then 75, flipping mode negative and back, then returns
    // to directional animation.
    case 0x1324:
      ((Enemy)this).threat = 1;
      clearTarget();
      mode = -mode-1;
      if (facing == 1 || facing == 0)
        setAnimation(74, 0x9, false);
      else
        setAnimation(74, 0x1, false);
      Game.player.clearTarget();
      Game.inputMode = 1;
      break;
    case 0x1325:
      mode = -mode-1;
      if (facing == 1 || facing == 0)
        setAnimation(75, 0x9, true);
      else
        setAnimation(75, 0x1, true);
      break;
    case 0x1326:
      restoreDirectionalAnim();
      finish = true;
      break;
    // Command 50 does the same with animations 39 and 40.
    case 0x1388:
      ((Enemy)this).threat = 1;
      clearTarget();
      mode = -mode-1;
      if (facing == 1 || facing == 0)
        setAnimation(39, 0x9, false);
      else
        setAnimation(39, 0x1, false);
      Game.player.clearTarget();
      Game.inputMode = 1;
      break;
    case 0x1389:
      mode = -mode-1;
      if (facing == 1 || facing == 0)
        setAnimation(40, 0x9, true);
      else
        setAnimation(40, 0x1, true);
      break;
    case 0x138a:
      restoreDirectionalAnim();
      finish = true;
      break;
    // Command 51: a paused entrance from (320,434).
    case 0x13ec:
      Game.adjustPause(true);
      setPosition(320, 434);
      moveTo(293, 434, true);
      break;
    case 0x13ed:
      Game.adjustPause(false);
      finish = true;
      break;
    // Command 52 deals 15 damage to itemEffectTarget, then joins the actors at its position
    // showing animation 7 once, and leaves when that ends.
    case 0x1450:
      Game.itemEffectTarget.takeDamage(15);
      pauseReload = 0;
      setPosition(Game.itemEffectTarget.posX, Game.itemEffectTarget.posY);
      setAnimation(7, 0x1, true);
      Game.actors.addElement(this);
      break;
    case 0x1451:
      Game.actors.removeElement(this);
      finish = true;
      break;
    // Command 53: unless the target is type 3, it lowers threat to 1 and freezes the target for 50
    // update calls through pauseTicks. The effect plays animation 6 at half speed (pauseReload 1)
    // and leaves when it ends.
    case 0x14b4:
      if (Game.itemEffectTarget.type != 3) {
        Game.itemEffectTarget.threat = 1;
        Game.itemEffectTarget.pauseTicks = 50;
      }
      pauseReload = 1;
      setPosition(Game.itemEffectTarget.posX, Game.itemEffectTarget.posY);
      setAnimation(6, 0x1, true);
      Game.actors.addElement(this);
      break;
    case 0x14b5:
      Game.actors.removeElement(this);
      finish = true;
      break;
    }
    // These flags are applied after the case. A step that started another command with setCommand
    // leaves all three false, so the new script's counters survive.
    if (finish) command = -1;
    if (reset) commandStep = -1;
    if (zeroActions) commandStep = 0;
  }

  /**
   * Counts waitTicks down and fires the step with waiting = true when it reaches zero; 0 means no
   * timer is running.
   */
  public void tickCommand() {
    if (waitTicks > 0 && --waitTicks == 0) executeCommand(true);
    // Player fighter command 44 also checks state exits on every tick.
    if (command == 0x2c)
      if (state == 0xb && frame != -1 && canReachWithin(Game.opponentFighter, Game.comboSteps[frame])) {
        setPosition(posX+Game.comboSteps[frame], posY);
        // Walking forward with the opponent within this frame's combo step moves onto it and
        // switches to 0x13. The frame is saved and restored because setState restarts the
        // animation at frame 0.
        int frame = this.frame;
        setState(0x13);
        this.frame = frame;
      }
      else if (state == 0x15 && canReachWithin(Game.opponentFighter, 5)) {
        // Ends dash state 0x15 on contact within reach 5, undoing the 12-pixel shift setState
        // made.
        posX += 12;
        clearTarget();
        facing = 1;
        setState(0xa);
      }
      else if (state == 0x12 && isAtEdge() && Game.opponentFighter.type != 13 && Game.opponentFighter.type != 17) {
        // Ends retreat state 18 at the edge, except against types 13 and 17.
        clearTarget();
        setState(0xa);
        facing = 1;
      }
  }

  /**
   * Left arena limit for the player fighter type 12, right limit for the others.
   */
  public boolean isAtEdge() {
    if (type == 12)
      return posX <= 49 || posX <= 25;
    return posX >= 127 || posX >= 151;
  }

  /**
   * Pushes the sprite off any overlapping actor other than itself and the player. From the start
   * position it tries one body height up, one width left, one width right, then one height down,
   * keeping the first probe free of overlap. The loop ends once all four are tried, leaving it at
   * the downward probe.
   */
  public void separate() {
    boolean prob = false, probLeft = false, probRight = false, probDown = false;
    int collidesWithObj, startX = posX, startY = posY;
    boolean hit;
    do {
      collidesWithObj = 0;
      Enumeration e = Game.actors.elements();
      // Stops at the first overlap found in the actors list.
      while (e.hasMoreElements() && collidesWithObj == 0) {
        Sprite s = (Sprite) e.nextElement();
        hit = this != s && s != Game.player;
        if (hit) hit = overlaps(s);
        if (hit) collidesWithObj = 1;
      }
      if (collidesWithObj != 0) {
        posX = startX;
        posY = startY;
        if (!prob) {
          prob = true;
          posY -= getHeight();
        } else if (!probLeft) {
          probLeft = true;
          posX -= getWidth();
        } else if (!probRight) {
          probRight = true;
          posX += getWidth();
        } else if (!probDown) {
          probDown = true;
          posY += getHeight();
        }
      }
    } while (collidesWithObj != 0 && (!probDown || !prob || !probRight || !probLeft));
  }

  /**
   * getScreenX() plus getViewX() is posX again, so the box starts at posX minus the frame's anchor
   * offset (entry 4); posX 100 with anchor 8 gives 92.
   */
  public int getDrawX() {
    if (fixedDrawX != -1) return fixedDrawX;
    return getScreenX() + Game.getViewX() - Game.frameTable[resolveAnim()][frame][4];
  }

  /**
   * The same for y with anchor entry 5; for type 8, getScreenY adds playerLiftY, so its box moves
   * with the lift.
   */
  public int getDrawY() {
    if (fixedDrawY != -1) return fixedDrawY;
    return getScreenY() + Game.getViewY() - Game.frameTable[resolveAnim()][frame][5];
  }

  /**
   * Entries 2 and 3 of the frame record hold width and height.
   */
  public int getWidth() {
    if (fixedWidth != 0) return fixedWidth;
    return Game.frameTable[resolveAnim()][frame][2];
  }

  public int getHeight() {
    if (fixedHeight != 0) return fixedHeight;
    return Game.frameTable[resolveAnim()][frame][3];
  }

  /**
   * For directional sprites, picks the animation on every call: idle frames for the facing in slow
   * loop 0x6 when standing, otherwise walk frames in repeat 0x2; a -1 entry uses the right-facing
   * one with the flip bit. Walk frames shown while standing hold frame 1. Frame and animTick
   * restart only when the animation changes, so repeated calls from getDrawX and others keep
   * playback going.
   */
  public int resolveAnim() {
    if (directionalAnim) {
      int prevAnim = animId;
      if (!hasTarget() && idleFrames != null) {
        animId = idleFrames[facing];
        animFlags = 0x6;
        if (animId == -1) {
          animId = idleFrames[1];
          animFlags |= 0x8;
        }
      }else {
        animId = walkFrames[facing];
        animFlags = 0x2;
        if (animId == -1) {
          animId = walkFrames[1];
          animFlags |= 0x8;
        }
        if (!hasTarget()) setFrameIndex(1);
      }
      if (animId != prevAnim) {
        animTick = 0;
        frame = 0;
      }
    }
    return animId;
  }

  /**
   * Both coordinates must be set; clearTarget, setPosition and arrival all set both to -1.
   */
  public boolean hasTarget() {
    return targetX != -1 && targetY != -1;
  }
}

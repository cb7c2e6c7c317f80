/*
 * Drives one enemy sprite: the constructor sets per-type detection, turning and attack tuning,
 * scaled by Game.difficulty, and update runs once per tick. Each tick, update measures the player
 * offset, reads a sight score, and for type 2 also checks level blocks along the line to the
 * player. It then reports itself as Game.alertTarget when it is the nearest seeing enemy, and
 * turns distance, sight, facing and threat into a bid. The bid from the previous tick decides
 * whether to call startDuel. Damage, defeat and sleep work by switching to type-specific command
 * numbers, and paint adds carried-item icons and a hint line clipped to a screen-edge strip.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy extends Sprite {

  /**
   * Kept between 0-ish values and 36 by raiseThreat; update reacts when it crosses 2, 12, 24 or 36
   * within one tick.
   */
  public int threat;
  /**
   * Divisor of the bid, chosen from how far the facing differs from the player's direction; it is
   * forced to at least 1 before dividing.
   */
  public int stepCost = 1;
  /**
   * Bid stored at the end of the previous in-range tick; the duel check compares this older value,
   * not the bid just computed.
   */
  public int lastBid;
  /**
   * Compared with the squared distance, so difficulty 1 gives 9500, about 97 units.
   */
  public int range = 8000 + Game.difficulty * 1500;
  public int cornerCost;
  public int sideCost;
  public int bonus;
  public int sightScore;
  /**
   * Squared-distance limit for starting a duel from the bid test.
   */
  public int attackRange2;
  public int playerDistSq;
  /**
   * Seven slot counts; slot i is drawn as frame i of image set 4 when its count is above zero.
   */
  public int[] carriedItems;

  public Enemy(int type) {
    super(type);
    // Only difficulty 0 gets pauseReload 1 by default; types 2 and 3 overwrite it below.
    this.pauseReload = ((Game.difficulty == 0) ? 1 : 0);
    // At difficulty 2 this gives cornerCost 4 and sideCost 3; larger costs shrink the bid more.
    this.cornerCost = 6 - Game.difficulty;
    this.sideCost = 5 - Game.difficulty;
    this.bonus = 100 + Game.difficulty * 10;
    // The default attack range shrinks with difficulty, while type 2's grows by 50 per level.
    this.attackRange2 = 800 - Game.difficulty * 50;
    switch (type) {
      case 1:
        this.setWalkFrames(73, 72, 71, -1, 2, 4, 3);
        break;
      case 2:
        this.range = 12000 + Game.difficulty * 1000;
        this.pauseReload = 0;
        this.cornerCost = 4 - Game.difficulty;
        this.sideCost = 3 - Game.difficulty;
        this.bonus = 120 + Game.difficulty * 10;
        this.attackRange2 = 500 + Game.difficulty * 50;
        this.setWalkFrames(35, 34, 33, -1, 2, 6, 4);
        this.setIdleFrames(38, 37, 36, -1, 2);
        break;
      case 3:
        this.setWalkFrames(101, 100, 99, -1, 3, 5, 8);
        this.pauseReload = 2;
        break;
      case 4:
        // Type 4 starts done with no health, so isDefeated is true and update returns early.
        this.health = 0;
        this.done = true;
        this.fixedWidth = 32;
        this.fixedHeight = 16;
        this.mode = -1;
        break;
      default:
        break;
    }
    this.checksCollision = true;
    this.carriedItems = new int[7];
  }

  public void update() {
    super.update();
    // Threat before this tick, kept so the band-crossing test at the end can tell whether a
    // threshold was just passed.
    int quantum = this.threat;
    int cost = Game.player.posX - this.posX;
    int dy = Game.player.posY - this.posY;
    // Integer ratios of the offsets: temp is |dy/dx| and dx is |dx/dy|, each 1000 when the divisor
    // is 0. For cost 10 and dy 40, temp is 4 and dx is 0, so the player counts as mostly vertical.
    int temp = ((cost == 0) ? 1000 : Math.abs(dy / cost));
    int dx = ((dy == 0) ? 1000 : Math.abs(cost / dy));
    // Computed before the consciousness check, so it stays current even for a sleeping or defeated
    // enemy.
    this.playerDistSq = cost * cost + dy * dy;
    if (!this.isConscious() || !this.directionalAnim) {
      return;
    }
    this.sightScore = Game.getSightScore(this);
    // Only type 2, outside level 3 and in the player's mode, has its sight blocked by level
    // geometry.
    if (this.type == 2 && Game.currentLevel != 3 && this.sightScore > 500 && this.mode == Game.player.mode) {
      int i = 0;
      while (i < Game.blockCount) {
        // The loop stops at the first obstacle blocking the line, because sightScore is then 0.
        if (this.sightScore <= 500) break;
        if (Game.blocks[i].crosses(Game.player, this)) {
          this.sightScore = 0;
        }
        ++i;
      }
    }
    if (this.sightScore > 500) {
      // Game.alertDistSq holds the smallest distance reported so far, so the nearest seeing enemy
      // ends up as alertTarget.
      if (this.playerDistSq < Game.alertDistSq) {
        Game.alertDistSq = this.playerDistSq;
        Game.alertTarget = this;
      }
      // Every seeing enemy decrements the shared timer once per tick, so several enemies run it
      // down faster.
      if (Game.attackTimer > 0) {
        --Game.attackTimer;
        // Nearby enemies get more of the remaining bonus, since the result is divided by playerDistSq
        // (at least 1).
        this.raiseThreat(this.threat + 150 * Game.attackTimer / Math.max(1, this.playerDistSq));
      }
    }
    // Outside level 0, an enemy in a different mode stops chasing the player and makes no further
    // decisions this tick.
    if (this.mode != Game.player.mode && Game.currentLevel != 0) {
      if (this.chaseTarget == Game.player) {
        this.clearTarget();
      }
      return;
    }
    if (Game.inputMode == 0 && Game.aimTarget == this && Game.isInAimRange(this.posX, this.posY)) {
      Game.targetSprite.setPosition(this.posX, this.posY - 9);
    }
    // While paused, even the band-crossing duel check at the end is skipped.
    if (this.pauseTicks > 0) {
      return;
    }
    int lockFlag = 0;
    // Under command 33 the enemy keeps threat at least 24 and moves toward the player while it is
    // far (squared distance over 1000) or sees poorly.
    if (this.command == 33 && (this.playerDistSq > 1000 || this.sightScore < 600)) {
      this.raiseThreat(24);
      if (this.canChase && this.mode == Game.player.mode) {
        this.moveTo(Game.player.posX, Game.player.posY, false);
      }
    }
    if (this.playerDistSq < this.range && this.sightScore > 500) {
      // pick one of eight directions pointing toward the player
      int direction = 0;
      if (dy > 0) {
        if (cost > 0) {
          if (temp > 3) {
            direction = 0;
          } else if (dx > 3) {
            direction = 3;
          } else {
            direction = 7;
          }
        } else if (temp > 3) {
          direction = 0;
        } else if (dx > 3) {
          direction = 1;
        } else {
          direction = 4;
        }
      } else if (cost > 0) {
        if (temp > 3) {
          direction = 2;
        } else if (dx > 3) {
          direction = 3;
        } else {
          direction = 6;
        }
      } else if (temp > 3) {
        direction = 2;
      } else if (dx > 3) {
        direction = 1;
      } else {
        direction = 5;
      }
      // Same direction costs cornerCost, the listed neighbouring pairs cost half of sideCost, a
      // difference of exactly 2 costs 1, and everything else costs sideCost.
      this.stepCost = 1;
      if (direction == this.facing) {
        this.stepCost = this.cornerCost;
      } else if ((direction == 0 && (this.facing == 4 || this.facing == 7)) || (direction == 2 && (this.facing == 5 || this.facing == 6)) || (direction == 1 && (this.facing == 4 || this.facing == 5)) || (direction == 3 && (this.facing == 7 || this.facing == 6))) {
        this.stepCost = this.sideCost / 2;
      } else if (direction - this.facing == 2 || this.facing - direction == 2) {
        this.stepCost = 1;
      } else {
        this.stepCost = this.sideCost;
      }
      int bid = 0 + (this.bonus - Game.coverValue * 2);
      // Scales the distance bands; type 2 uses 15, so its 300 band reaches 1500 instead of 1000.
      int factor = 10;
      if (this.type == 2) {
        factor = 15;
      }
      if (this.playerDistSq < 100 * factor) {
        bid += 300;
      } else if (this.playerDistSq < 200 * factor) {
        bid += 250;
      } else if (this.playerDistSq < 400 * factor) {
        bid += 175;
      } else if (this.playerDistSq < 600 * factor) {
        bid += 150;
      } else if (this.playerDistSq < 800 * factor) {
        bid += 125;
      } else {
        bid += 100;
      }
      // A sightScore below 1000 lowers the bid; for example a sightScore of 700 takes away 300.
      bid -= 1000 - this.sightScore;
      // Example at difficulty 0, type 1, coverValue 10: 100-20 = 80, distance 1500 adds 250 for
      // 330, sight 900 takes 100 for 230, and threat 2 adds 50 for 280, which is divided by
      // stepCost 1.
      if (this.threat >= 2) {
        bid += this.bonus / 2;
      }
      if (this.stepCost == 0) {
        this.stepCost = 1;
      }
      bid /= this.stepCost;
      // Difficulty 2 gives 200, and a type 2 enemy lowers it to 150.
      int threshold = 250 - Game.difficulty * 25;
      if (this.type == 2) {
        threshold -= 50;
      }
      // An attack needs health, a high bid on the previous tick, closeness and the same mode as
      // the player.
      if (this.health > 0 && this.lastBid > threshold && this.playerDistSq < this.attackRange2 && this.mode == Game.player.mode) {
        this.startDuel();
      } else {
        // Threat grows only when this tick's bid does not exceed the last one, by bid/50; a bid of
        // 280 adds 5.
        if (this.lastBid >= bid) {
          this.raiseThreat(this.threat + bid / 50);
        }
        // Low bids cool an alerted enemy: below 26 resets threat to 1, below 56 takes 2, and below
        // 76 takes 1.
        if (this.threat > 1) {
          if (bid < 26) {
            this.threat = 1;
          } else if (bid < 56) {
            this.threat -= 2;
          } else if (bid < 76) {
            --this.threat;
          }
        }
      }
      // Above 24, level 0 enemies in a higher mode switch to command 33; otherwise an enemy that
      // can chase and sees the player chases it.
      if (this.threat > 24) {
        if (Game.currentLevel == 0 && this.mode > Game.player.mode) {
          this.setCommand(33);
        } else if (this.canChase && this.mode == Game.player.mode && this.sightScore > 500) {
          this.command = -1;
          lockFlag = 1;
          this.setChaseTarget(Game.player, 0, false);
        }
      }
      this.lastBid = bid;
    }
    // True when threat passed one of 2, 12, 24 or 36 during this tick, for example 10 rising to 14
    // passes 12. A close enemy then reacts at once.
    if ((this.threat > 36 && quantum <= 36) || (this.threat > 24 && quantum <= 24) || (this.threat > 12 && quantum <= 12) || (this.threat > 2 && quantum <= 2)) {
      Game.maxThreat = Math.max(Game.maxThreat, this.threat);
      if (this.directionalAnim && this.playerDistSq < 600) {
        if (Game.currentLevel == 0 && this.mode > Game.player.mode) {
          this.setCommand(33);
        } else {
          this.startDuel();
        }
      }
    }
  }

  public boolean inBounds(int posX, int posY) {
    // Type 4 ignores the sightScore rule; the other types can only be hit when sightScore is above 500.
    boolean flag = super.inBounds(posX, posY) && this.mode <= Game.player.mode && (this.sightScore > 500 || this.type == 4);
    // With no aimed item, a hit also needs mode equal to -playerMode-1; for player mode 0 that is
    // -1, which type 4 starts with.
    if (Game.aimedItem == -1) {
      flag &= (this.mode == -Game.player.mode - 1);
    }
    return flag;
  }

  public boolean takeDamage(int amount) {
    // Types with no attack state (-1) ignore damage, but still report whether they have health
    // left.
    if (this.getHurtCommand() != -1) {
      // Health is clamped at 0, so overkill never leaves it negative.
      this.health = Math.max(0, this.health - amount);
      if (this.health > 0) {
        this.enterHurt();
      } else {
        this.enterDefeat();
      }
    }
    return this.health > 0;
  }

  public void defeat() {
    // Health is zeroed even for types without a defeat command, for which enterDefeat then does
    // nothing.
    this.health = 0;
    this.enterDefeat();
  }

  public void enterHurt() {
    if (!this.isDefeated()) {
      // The hurt command is not set again while already in it.
      if (this.getHurtCommand() != -1 && this.command != this.getHurtCommand()) {
        this.setCommand(this.getHurtCommand());
      }
    }
  }

  public void enterDefeat() {
    if (!this.isDefeated() && this.getDefeatCommand() != -1) {
      // While in the hurt command, execute() runs once before the defeat command replaces it.
      if (this.getHurtCommand() != -1 && this.command == this.getHurtCommand()) {
        this.execute();
      }
      this.setCommand(this.getDefeatCommand());
    }
  }

  public boolean isDefeated() {
    // Type 4 counts as defeated from construction, since done is set.
    return this.done || (this.getDefeatCommand() != -1 && this.command == this.getDefeatCommand());
  }

  public boolean isAsleep() {
    return this.getSleepCommand() != -1 && this.command == this.getSleepCommand();
  }

  public boolean isConscious() {
    return !this.isDefeated() && !this.isAsleep();
  }

  public void startDuel() {
    // A duel starts only outside pause and overlay screens; it records this enemy as
    // Game.bossActor and navigates to screen 19.
    if (!Game.isPaused() && !Game.isOverlayScreen()) {
      Game.inputMode = 1;
      Game.bossActor = this;
      Game.navigateTo(19);
    }
  }

  public void paint(Graphics graphics) {
    super.paint(graphics);
    if (Game.inputMode == 2) {
      this.paintCarriedItems(graphics);
    }
    // The hint line is drawn only when hints are on, the enemy is off screen (not visible) and
    // still conscious.
    if (!Game.enemyHints || super.visible || !this.isConscious()) {
      return;
    }
    graphics.setColor(13421619);
    int cost = this.posX - Game.player.posX;
    int dy = this.posY - Game.player.posY;
    // clip the line to the screen edge on the enemy's side
    if (cost >= 0) {
      if (dy >= 0) {
        // Comparing |dy| with |cost| picks a side strip when the offset is more horizontal and the
        // top or bottom strip when it is more vertical.
        if (dy <= cost) {
          graphics.setClip(171, 0, 5, Game.DEVICE_HEIGHT);
        } else {
          graphics.setClip(0, 203, Game.DEVICE_WIDTH, 5);
        }
      } else if (dy >= -cost) {
        graphics.setClip(171, 0, 5, Game.DEVICE_HEIGHT);
      } else {
        graphics.setClip(0, 0, Game.DEVICE_WIDTH, 5);
      }
    } else if (dy >= 0) {
      if (dy <= -cost) {
        graphics.setClip(0, 0, 5, Game.DEVICE_HEIGHT);
      } else {
        graphics.setClip(0, 203, Game.DEVICE_WIDTH, 5);
      }
    } else if (dy >= cost) {
      graphics.setClip(0, 0, 5, Game.DEVICE_HEIGHT);
    } else {
      graphics.setClip(0, 0, Game.DEVICE_WIDTH, 5);
    }
    graphics.drawLine(this.getScreenX(), this.getScreenY(), Game.player.getScreenX(), Game.player.getScreenY());
    // The clip is restored so later painting is not confined to the strip.
    graphics.setClip(0, 0, Game.DEVICE_WIDTH, Game.DEVICE_HEIGHT);
  }

  public void paintCarriedItems(Graphics graphics) {
    int offset = 0;
    int i = 0;
    while (i < 7) {
      if (this.carriedItems[i] > 0) {
        // Each filled slot is stacked 9 pixels higher above the sprite's top; empty slots leave no
        // gap, so slots 1 and 4 draw at offsets 0 and 9.
        Game.drawFrame(graphics, 4, i, this.posX - Game.boundsLeft, this.posY - Game.boundsTop - this.getHeight() - offset++ * 9, 0);
      }
      ++i;
    }
  }

  /**
   * Only types 1 and 2 have hurt, defeat and sleep commands; -1 means the state does not exist for
   * that type.
   */
  public int getDefeatCommand() {
    switch (this.type) {
      case 1:
        return 35;
      case 2:
        return 37;
      default:
        return -1;
    }
  }

  public int getHurtCommand() {
    switch (this.type) {
      case 1:
        return 34;
      case 2:
        return 36;
      default:
        return -1;
    }
  }

  public int getSleepCommand() {
    switch (this.type) {
      case 1:
        return 49;
      case 2:
        return 50;
      default:
        return -1;
    }
  }

  public void tranquilize() {
    // Skipped when already asleep, so the 80-tick wait is not restarted.
    if (this.getSleepCommand() != -1 && this.command != this.getSleepCommand()) {
      this.setCommand(this.getSleepCommand());
      // The sleep lasts 80 ticks.
      this.waitTicks = 80;
    }
  }

  public void raiseThreat(int value) {
    // Never lowers threat, and caps it at 36: threat 30 with value 40 gives 36, and with value 10
    // it stays 30.
    this.threat = Math.min(Math.max(this.threat, value), 36);
  }
}

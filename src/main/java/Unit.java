import java.util.Enumeration;

public class Unit {
    public int type;                 //类型
    public int x;                    //当前位置X
    public int y;                    //当前位置Y
    /**
     * When not -1, screenLeft returns this value directly instead of deriving the left edge from
     * the current frame's offset; overrideY does the same for screenTop.
     */
    public int overrideX = -1;
    public int overrideY = -1;
    /**
     * A nonzero value replaces the frame-derived width in getWidth (heightOverride does the same
     * for getHeight); init gives type 7 a fixed 32x16 box.
     */
    public int widthOverride = 0;
    public int heightOverride = 0;
    /**
     * Recomputed at the end of each act tick that reaches it, against a 128x128 view; drawTarget
     * only draws the off-screen pointer while this is false.
     */
    public boolean visible = false;  //是否可视

    /**
     * Sub-state read by execute, onCollide, onHit and tryAttack; setState also uses it to index
     * GameCanvas.pathX/pathY at (type-10)*12+state.
     */
    public int state = -1;            //当前状态
    /**
     * Checked by steerTowardPlayer before it sends a same-side unit toward the player; step 202
     * turns it back on.
     */
    public boolean followPlayer = true; //是否跟随
    public boolean selected = false;
    /**
     * -1 on either axis means no target; isMoving needs both targetX and targetY to be set.
     */
    public int targetX = -1;            //移动到 X
    public int targetY = -1;            //移动到 Y
    /**
     * Per-tick step per axis; moveTo and follow copy it from baseStepX/Y, while setPathTo sets it
     * explicitly.
     */
    public int stepX;                //移动距离 X
    public int stepY;                //移动距离 Y
    public int baseStepX = 3;        //移动基数 X
    public int baseStepY = 2;        //移动基数 Y

    /**
     * Compared against player.side throughout; scripts flip it with -side-1, which maps 0 to -1
     * and 1 to -2 and is its own inverse.
     */
    public int side = 0;             //所属队伍
    /**
     * isActive needs this above 0; type 1 refills it in steps of 5 up to 25, and spendAmmo/exhaust
     * drain it for the towers.
     */
    public int ammo = 25;            //能量
    public boolean pinned;           //是否固定

    /**
     * While set, act retargets toward the leader's position on every tick that passes the
     * cooldown; moveTo, setPathTo and reset clear it.
     */
    public Unit leader;              //前导单位
    /**
     * Compared against a squared distance, so 1000 allows roughly 31 pixels of gap before the unit
     * starts moving again.
     */
    public int followDistance;       //相对领导者距离（平方）

    /**
     * When false, a rejected step reverts the unit and drops its target instead of sliding; init
     * clears it for type 1.
     */
    public boolean canTurn = true;           //受阻时是否绕行
    /**
     * When true, a step that isBlocked rejects is kept with no sliding; setPosition sets it from
     * the spot it places the unit on, and act clears it on the first tick isBlocked accepts.
     */
    public boolean blocked = false;          //能否通过
    public boolean paused = false;           //暂停动画
    /**
     * -1 while no slide is in progress; 0 slides toward smaller y, 1 toward larger x, 2 toward
     * larger y and 3 toward smaller x. A slide that is rejected switches to the opposite value.
     */
    public int bounceDir = -1;               //绕行方向
    /**
     * Makes act skip one frame advance after setVariant, so the starting frame (frame 0, or the
     * last frame for mode 3) is shown for one tick.
     */
    public boolean firstTick = true;         //首次播放动画

    public int frameIndex;           //当前帧
    public int animIndex = -1;       //动画类型
    /**
     * Indexed by direction 0..3; getFrameSet uses these sets while the unit moves, or while idle
     * when hasMoveFrames is false.
     */
    public int[] attackFrames = new int[4];  //四向动画
    /**
     * Sets used while idle when hasMoveFrames is true, played in slow-loop mode 4.
     */
    public int[] moveFrames = new int[4];    //四向静止动画
    /**
     * updateFacing sets 0..3 (1 is +x, 3 is -x, 2 is +y, 0 otherwise) and it indexes the
     * four-entry frame arrays; steerTowardPlayer compares it with its own 0..7 codes.
     */
    public int direction;       //移动方向
    /**
     * While true, getFrameSet replaces animIndex from the direction arrays on every call;
     * setAnimation clears it so a scripted animation stays until activate().
     */
    public boolean animated = false;         //按方向选择动画
    public boolean hasMoveFrames = false;    //有静止动画
    /**
     * When false, act never consults GameCanvas.isBlocked, so every step is taken as computed;
     * scripts clear it while they move a unit along a fixed path.
     */
    public boolean canAct = true;            //是否检测碰撞
    /**
     * Tick counter for mode 4, which advances the frame once every third tick.
     */
    public int counter = 0;
    /**
     * While above 0, act decrements it and returns and steerTowardPlayer skips its scoring; act
     * then reloads it from cooldownMax, so a cooldownMax of 1 makes the unit act on every other
     * tick.
     */
    public int cooldown = 0;         //冷却帧数
    public int cooldownMax;          //最大冷却帧数
    /**
     * Bits 0-2 hold the playback mode (0 means frozen, which setFrameIndex produces) and bit 3
     * makes render draw with anchor 1; variant 9 is single-shot play with that anchor.
     */
    public int animState = 1;        //播放模式 1单次播放 2循环播放 3倒序播放 4慢速循环

    /**
     * Script id run by execute, -1 when idle; combined with commandTimer into the dispatch key.
     */
    public int command = -1;          //当前指令
    /**
     * Step index; execute increments it before dispatching, so -1 makes the next call run step 0.
     */
    public int commandTimer;         //指令步骤
    /**
     * Counted down by act only while above 0; reaching 0 calls execute(true).
     */
    public int actionTimer;          //指令倒计
    /**
     * Set from moveTo's autoTarget flag and by follow; on arrival, or on reaching the leader's
     * range, act calls execute(false) to run the next script step.
     */
    public boolean aggressive = false;   //到达目标后推进指令
    /**
     * When set, the end of a single-shot animation (or each wrap in loop and reverse modes) calls
     * execute(false).
     */
    public boolean autoAttack = false;   //动画结束后推进指令

    /**
     * Kept at most 36 by raiseThreat; crossing 2, 12, 24 or 36 within one steerTowardPlayer call
     * raises GameCanvas.threatLevel and may trigger a reaction.
     */
    public int threat;          //威胁
    /**
     * Squared distance to the player, refreshed by every steerTowardPlayer call.
     */
    public int distanceSq;           //距离平方
    /**
     * Divisor applied to the score in steerTowardPlayer, chosen from how the player's direction
     * compares with this unit's facing; never left at 0.
     */
    public int speedMultiplier = 1;         //评分除数

    // 角色属性
    public int detectRange;          //视野
    /**
     * Score divisor used when the player's direction code equals this unit's direction.
     */
    public int reloadTime;
    /**
     * Score divisor for unrelated directions; half of it is used for the neighbouring-diagonal
     * cases.
     */
    public int moveCost;
    public int attackDamage;
    /**
     * Squared-distance limit under which a high previous score makes the unit call
     * requestAttention.
     */
    public int aggroRange;

    /**
     * finalCost from the previous scoring pass; the current pass compares against it before
     * overwriting it.
     */
    public int lastScore;            //综合评分

    //物品信息
    public int[] itemCounts = new int[7]; //物品数量

    /**
     * Set each pass when the player is found overlapping the locked target or, for type 6, any
     * unit; an engaged unit skips the nearest-unit and spotting updates and the range scoring.
     */
    public boolean engaged = false;

    // 构造方法
    public Unit(int type, int animationType, int animationVariant, int x, int y) {
        // init runs before the animation is set because it may call setAnimationFrames; setVariant
        // comes after animIndex because variant 3 reads the new set's frame count. Position is
        // assigned last and init never changes it.
        this.type = type;
        this.init();
        this.animIndex = animationType;
        this.setVariant(animationVariant);
        this.x = x;
        this.y = y;
    }

    // 构造方法
    public Unit(int type) {
        // Leaves animIndex at -1, so the unit has no frame set unless init gave its type direction
        // frames.
        this.type = type;
        this.init();
    }

    //初始化
    public void init() {
        this.pinned = false;
        this.reset();

        // 通用角色初始化
        if (this.isTower()) {
            this.detectRange = 8000 + GameCanvas.difficulty * 1500;
            this.cooldownMax = Math.max(0, 1 - GameCanvas.difficulty);
            this.reloadTime = 6 - GameCanvas.difficulty;
            this.moveCost = 5 - GameCanvas.difficulty;
            this.attackDamage = 100 + GameCanvas.difficulty * 10;
            this.aggroRange = 800 - GameCanvas.difficulty * 50;
        }

        // 单独角色设置
        switch (this.type) {
            case 1:
                this.canTurn = false;
                this.setAnimationFrames(23, 20, 22, 21, 1, 7, 5);
                this.setMoveFrames(19, 16, 18, 17, 1);
                break;
            case 2:
                this.setAnimationFrames(44, 42, 45, 43, 2, 4, 3);
                break;
            case 3:
                this.setAnimationFrames(48, 48, 48, 48, 1, 0, 0);
                break;
            case 6:
                // Type 6 overwrites the shared tower stats; at difficulty 1 it gets 13000, 0, 3,
                // 2, 130 and 550.
                this.detectRange = 12000 + GameCanvas.difficulty * 1000;
                this.cooldownMax = 0;
                this.reloadTime = 4 - GameCanvas.difficulty;
                this.moveCost = 3 - GameCanvas.difficulty;
                this.attackDamage = 120 + GameCanvas.difficulty * 10;
                this.aggroRange = 500 + GameCanvas.difficulty * 50;
                this.setAnimationFrames(65, 66, 64, 67, 2, 6, 4);
                this.setMoveFrames(71, 68, 70, 69, 2);
                break;
            case 7:
                // Type 7 starts with no ammo, so isActive is false and steerTowardPlayer never
                // scores it; side -1 is the flipped form of side 0.
                this.ammo = 0;
                this.widthOverride = 32;
                this.heightOverride = 16;
                this.side = -1;
                break;
            case 8:
                this.setAnimationFrames(86, 83, 85, 84, 3, 7, 5);
                this.setMoveFrames(87, 90, 88, 89, 3);
                // Type 8 starts with collision checks off, so its moves are never rejected.
                this.canAct = false;
                break;
            default:
                break;
        }
    }

    //更新
    public void update() {
        // act runs first, so steerTowardPlayer sees this tick's position and a cooldown that act
        // has already decremented or reloaded.
        this.act();
        if (this.isTower()) {
            this.steerTowardPlayer();
        }
    }

    //根据玩家位置评估威胁
    public void steerTowardPlayer() {
        // prevThreat is captured before any change so the threshold-crossing test at the end can
        // compare against the value from the start of this call.
        int prevThreat = this.threat;
        int deltaX = GameCanvas.player.x - this.x;
        int deltaY = GameCanvas.player.y - this.y;
        // distanceA is |dy/dx| and distanceB is |dx/dy| in integer division, with 1000 used when
        // the divisor is 0; for dx=10, dy=40 this gives distanceA 4 and distanceB 0.
        int distanceA = 1000;
        int distanceB = 1000;
        if (deltaX != 0) {
            distanceA = Math.abs(deltaY / deltaX);
        }
        if (deltaY != 0) {
            distanceB = Math.abs(deltaX / deltaY);
        }

        this.distanceSq = deltaX * deltaX + deltaY * deltaY;

        // Only units with ammo that are not running their busy command, and that are in
        // direction-driven animation, are scored.
        if (this.isActive() && this.animated) {
            // Cleared on every pass, then set if the player overlaps GameCanvas.lockedTarget while
            // on this unit's side (-1L means there is no target).
            this.engaged = false;
            //检测目标
            if (GameCanvas.lockedTarget != -1L && GameCanvas.player.side == this.side &&
                    GameCanvas.checkHit(GameCanvas.lockedTarget, GameCanvas.player, this)) {
                this.engaged = true;
            }
            // Outside phase 3, a same-side type 6 also counts as engaged when the player overlaps
            // any unit in GameCanvas.units; the loop stops at the first hit.
            if (this.type == 6 && GameCanvas.gamePhase != 3 && this.side == GameCanvas.player.side) {
                for (int i = 0; i < GameCanvas.unitCount && !this.engaged; ++i) {
                    if (GameCanvas.checkHit(GameCanvas.units[i], GameCanvas.player, this)) {
                        this.engaged = true;
                    }
                }
            }

            if (!this.engaged) {
                //设置最近战斗单位
                if (this.distanceSq < GameCanvas.minDistSq) {
                    // Collects the closest unit for type 1's act, which consumes it and resets
                    // minDistSq to 2000000 on its own tick.
                    GameCanvas.minDistSq = this.distanceSq;
                    GameCanvas.nearestUnit = this;
                }
                //威胁策略
                if (GameCanvas.spotCharges > 0) {
                    // Each scoring unit uses up one spot charge and gains 150 times the charges
                    // still left divided by its squared distance; with 2 left at distanceSq 100
                    // that is 3 added to threat.
                    --GameCanvas.spotCharges;
                    this.raiseThreat(this.threat + 150 * GameCanvas.spotCharges / Math.max(1, this.distanceSq));
                }
            }

            // Units on other sides stop here outside phase 0, after the spotting and nearest-unit
            // updates.
            if (this.side != GameCanvas.player.side && GameCanvas.gamePhase != 0) {
                return;
            }
            // Spawns an effect nine pixels above this unit when it is the focus unit, key 23 is
            // valid in mode 0, and isBlocked returns true at its position.
            if (GameCanvas.gameMode == 0 && GameCanvas.isKeyValid(GameCanvas.inputKey, 23) &&
                    GameCanvas.focusUnit == this && GameCanvas.isBlockedAt(this.x, this.y)) {
                GameCanvas.spawnEffect(this.x, this.y - 9);
            }
            // A unit still in cooldown keeps its score, threat and lastScore unchanged for this
            // tick.
            if (this.cooldown > 0) {
                return;
            }
            // While command 33 runs, straying beyond squared distance 1000 or becoming engaged
            // pushes threat to at least 24 and, for a following same-side unit, retargets it at
            // the player.
            if (this.command == 33 && (this.distanceSq > 1000 || this.engaged)) {
                this.raiseThreat(24);
                if (this.followPlayer && this.side == GameCanvas.player.side) {
                    this.moveTo(GameCanvas.player.x, GameCanvas.player.y, false);
                }
            }
            if (this.distanceSq < this.detectRange && !this.engaged) {
                // Direction code toward the player: 0 is mostly +y, 2 mostly -y or no offset, 3
                // mostly +x, 1 mostly -x; diagonals are 7 (+x,+y), 4 (-x,+y), 6 (+x,-y) and 5
                // (-x,-y). A ratio above 3 decides the dominant axis. These codes differ from
                // updateFacing's, where 1 is +x.
                int newDirection;
                if (deltaY > 0) {
                    if (deltaX > 0) {
                        if (distanceA > 3) {
                            newDirection = 0;
                        } else if (distanceB > 3) {
                            newDirection = 3;
                        } else {
                            newDirection = 7;
                        }
                    } else if (distanceA > 3) {
                        newDirection = 0;
                    } else if (distanceB > 3) {
                        newDirection = 1;
                    } else {
                        newDirection = 4;
                    }
                } else if (deltaX > 0) {
                    if (distanceA > 3) {
                        newDirection = 2;
                    } else if (distanceB > 3) {
                        newDirection = 3;
                    } else {
                        newDirection = 6;
                    }
                } else if (distanceA > 3) {
                    newDirection = 2;
                } else if (distanceB > 3) {
                    newDirection = 1;
                } else {
                    newDirection = 5;
                }
                // Always 0 in this method, so distanceBonus starts from attackDamage minus twice
                // GameCanvas.tileCost.
                int attackPriority = 0;
                this.speedMultiplier = 1;
                // Equal codes divide by reloadTime; the four listed neighbour pairs divide by
                // moveCost/2; codes that differ by exactly 2 divide by 1; anything else divides by
                // moveCost. A moveCost of 1 gives 1/2 = 0, which the guard below turns back into
                // 1.
                if (newDirection == this.direction) {
                    this.speedMultiplier = this.reloadTime;
                } else if ((newDirection == 0 && (this.direction == 4 || this.direction == 7)) ||
                        (newDirection == 2 && (this.direction == 5 || this.direction == 6)) ||
                        (newDirection == 1 && (this.direction == 4 || this.direction == 5)) ||
                        (newDirection == 3 && (this.direction == 7 || this.direction == 6))) {
                    this.speedMultiplier = this.moveCost / 2;
                } else if (newDirection - this.direction == 2 || this.direction - newDirection == 2) {
                    this.speedMultiplier = 1;
                } else {
                    this.speedMultiplier = this.moveCost;
                }
                // With attackDamage 110 and tileCost 20 this starts at 70.
                int distanceBonus = attackPriority + (this.attackDamage - GameCanvas.tileCost * 2);
                int multiplier = 10;
                if (this.type == 6) {
                    multiplier = 15;
                }
                // Distance bands scale by 10, or by 15 for type 6; a tower at distanceSq 1500
                // falls under 2000 and gains 250, giving 320 from the example above.
                if (this.distanceSq < 100 * multiplier) {
                    distanceBonus += 300;
                } else if (this.distanceSq < 200 * multiplier) {
                    distanceBonus += 250;
                } else if (this.distanceSq < 400 * multiplier) {
                    distanceBonus += 175;
                } else if (this.distanceSq < 600 * multiplier) {
                    distanceBonus += 150;
                } else if (this.distanceSq < 800 * multiplier) {
                    distanceBonus += 125;
                } else {
                    distanceBonus += 100;
                }
                // Each unit that GameCanvas.getDifficultyBonus returns for the engaged flag
                // subtracts 1000, which drives the score far below every threshold used here.
                int cost = distanceBonus - 1000 * GameCanvas.getDifficultyBonus(this.engaged);
                if (this.threat >= 2) {
                    // Units already above threat 1 gain half their attackDamage, 55 for
                    // attackDamage 110.
                    cost += this.attackDamage / 2;
                }
                if (this.speedMultiplier == 0) {
                    this.speedMultiplier = 1;
                }
                // Integer division; a cost of 375 with divisor 4 gives 93.
                int finalCost = cost / this.speedMultiplier;
                // The threshold drops 25 per difficulty level and a further 50 for type 6; type 6
                // at difficulty 1 uses 175.
                int threatThreshold = 250 - GameCanvas.difficulty * 25;
                if (this.type == 6) {
                    threatThreshold -= 50;
                }
                // The test uses the previous pass's score (lastScore), not finalCost, so a high
                // score acts one pass after it is computed.
                if (this.ammo > 0 && this.lastScore > threatThreshold && this.distanceSq < this.aggroRange && this.side == GameCanvas.player.side) {
                    this.requestAttention();
                } else {
                    // A score that did not rise since the last pass adds finalCost/50 to threat,
                    // so 93 adds 1; raiseThreat keeps the larger value and caps it at 36.
                    if (this.lastScore >= finalCost) {
                        this.raiseThreat(this.threat + finalCost / 50);
                    }
                    // Low scores decay threat above 1: under 26 resets it to 1, under 56 subtracts
                    // 2 (which can take 2 down to 0), under 76 subtracts 1, and 76 or more leaves
                    // it.
                    if (this.threat > 1) {
                        if (finalCost < 26) {
                            this.threat = 1;
                        } else if (finalCost < 56) {
                            this.threat -= 2;
                        } else if (finalCost < 76) {
                            --this.threat;
                        }
                    }
                }
                // Above 24, a unit on a higher side in phase 0 starts command 33; a following
                // same-side unit that is not engaged heads for the player instead.
                if (this.threat > 24) {
                    if (GameCanvas.gamePhase == 0 && this.side > GameCanvas.player.side) {
                        this.setCommand(33);
                    } else if (this.followPlayer && this.side == GameCanvas.player.side && !this.engaged) {
                        this.moveTo(GameCanvas.player.x, GameCanvas.player.y, false);
                    }
                }
                this.lastScore = finalCost;
            }
            // Fires only when threat crosses 2, 12, 24 or 36 in this call; going from 10 to 13
            // crosses 12, while 13 to 20 crosses nothing.
            if (this.threat > 36 && prevThreat <= 36 || this.threat > 24 && prevThreat <= 24 || this.threat > 12 && prevThreat <= 12 || this.threat > 2 && prevThreat <= 2) {
                // Keeps the highest threat seen since type 1 last reset the level to -1.
                GameCanvas.threatLevel = Math.max(GameCanvas.threatLevel, this.threat);
                if (this.animated && this.distanceSq < 600) {
                    if (GameCanvas.gamePhase == 0 && this.side > GameCanvas.player.side) {
                        this.setCommand(33);
                    } else {
                        this.requestAttention();
                    }
                }
            }
        }
    }

    //行动
    public void act() {
        // Per-tick update in a fixed order: type-specific global bookkeeping, pause and cooldown
        // gates, animation step, script timer, the busy gate, facing, leader following, movement
        // with sliding, and visibility. A paused, cooling or busy unit keeps its previous visible
        // flag.
        switch (this.type) {
            case 1:
                // Alert level comes from the highest threat the other units reported since the
                // last reset: above 12 gives 3, above 2 gives 1, above 1 gives 0, and anything
                // else, including the reset value -1, gives 2.
                GameCanvas.alertLevel = 2;
                if (GameCanvas.threatLevel > 12) {
                    GameCanvas.alertLevel = 3;
                } else if (GameCanvas.threatLevel > 2) {
                    GameCanvas.alertLevel = 1;
                } else if (GameCanvas.threatLevel > 1) {
                    GameCanvas.alertLevel = 0;
                }
                GameCanvas.threatLevel = -1;
                // Tile cost starts at 20; a unit on side 0 or below adds the bonus of the first
                // zone containing it, while other sides use 75, and moving subtracts 10, so side 0
                // in a zone with bonus 15 while moving gives 25.
                GameCanvas.tileCost = 20;
                if (this.side <= 0) {
                    for (int i = 0; i < GameCanvas.zoneCount; ++i) {
                        if (GameCanvas.isInZone(GameCanvas.zoneIds[i], this.x, this.y)) {
                            GameCanvas.tileCost += GameCanvas.zoneBonus[i];
                            break;
                        }
                    }
                } else {
                    GameCanvas.tileCost = 75;
                }
                if (this.isMoving()) {
                    GameCanvas.tileCost -= 10;
                }
                // When unlocked, idle and within squared distance 400 of an active nearest unit on
                // the same side that is out of cooldown, a type 2 below threat 12 is exhausted and
                // the event and sound fire; any other such unit asks for attention.
                if (GameCanvas.lockState == 0 && this.command == -1 && GameCanvas.minDistSq < 400 &&
                        GameCanvas.nearestUnit != null && GameCanvas.nearestUnit.isActive()) {
                    if (this.side == GameCanvas.nearestUnit.side && GameCanvas.nearestUnit.cooldown == 0) {
                        if (GameCanvas.nearestUnit.type == 2 && GameCanvas.nearestUnit.threat < 12) {
                            GameCanvas.nearestUnit.exhaust();
                            GameCanvas.triggerEvent(2, 5);
                            GameCanvas.playSound(4);
                        } else {
                            GameCanvas.nearestUnit.requestAttention();
                        }
                    }
                }
                // Resets the nearest-unit search for the next round of steerTowardPlayer calls;
                // nearestUnit itself keeps its old value until some unit comes closer.
                GameCanvas.minDistSq = 2000000;
                GameCanvas.lockedTarget = GameCanvas.findClosestTarget();
                break;
            default:
                break;
        }

        // A paused unit does nothing further: no animation, script timer, movement or visibility
        // update.
        if (this.paused) {  //是否暂停动画
            return;
        }
        if (this.cooldown > 0) {
            --this.cooldown;
            return;
        }
        // Reloaded only after a tick without cooldown, so the unit acts once every cooldownMax+1
        // ticks.
        this.cooldown = this.cooldownMax;

        // getFrameSet can switch animIndex and reset frameIndex as a side effect, so it runs
        // before any frame counting; -1 means there is no set to advance.
        if (this.getFrameSet() != -1) {  //动画播放模式
            if (this.firstTick) {
                this.firstTick = false;
            } else {
                // Only the low three bits choose the mode; mode 0 (set by setFrameIndex) and
                // values 5 to 7 leave the frame where it is.
                switch (this.animState & 0x7) {
                    // With four frames the index runs 0,1,2,3; on reaching 4 it is clamped to 3
                    // via setFrameIndex, which also sets the mode to 0, so the animation and the
                    // autoAttack step fire only once.
                    case 1: {            //单次播放
                        ++this.frameIndex;
                        if (this.frameIndex == this.getFrameCount()) {
                            this.setFrameIndex(this.getFrameCount() - 1);
                            if (this.autoAttack) {
                                this.autoAttack = false;
                                if (this.command != -1) {
                                    this.execute(false);
                                }
                            }
                        }
                        break;
                    }
                    // The step runs on the last frame before wrapping, and autoAttack is not
                    // cleared, so it runs once per lap.
                    case 2: {            //循环播放
                        if (frameIndex == getFrameCount() - 1 && autoAttack && command != -1) {
                            execute(false);
                        }

                        ++this.frameIndex;
                        if (this.frameIndex == this.getFrameCount()) {
                            this.frameIndex = 0;
                        }
                        break;
                    }
                    // Plays backwards from the last frame; the step runs at frame 0 before
                    // wrapping, once per lap.
                    case 3: {            //倒序播放
                        if (this.frameIndex == 0 && this.autoAttack && this.command != -1) {
                            this.execute(false);
                        }

                        --this.frameIndex;
                        if (this.frameIndex < 0) {
                            this.frameIndex = this.getFrameCount() - 1;
                        }
                        break;
                    }
                    // Advances one frame every third tick and then loops.
                    case 4: {            //慢速播放
                        ++this.counter;
                        if (this.counter == 3) {
                            this.counter = 0;
                            ++this.frameIndex;
                            if (this.frameIndex == this.getFrameCount()) {
                                this.frameIndex = 0;
                            }
                        }
                        break;
                    }
                }
            }
        }
        // A zero actionTimer means no pending wait; only the tick that counts it down to 0 calls
        // execute(true).
        if (this.command != -1) {      //指令执行
            if (this.actionTimer > 0) {  //指令倒计
                --this.actionTimer;

                if (this.actionTimer == 0) {
                    this.execute(true);  //指令执行
                }
            }
            // Under command 43, states 11 and 3 drop to state 2 when GameCanvas.getSupply is 0 or
            // below and shift x by that value; state 10 then drifts left 4 and state 11 drifts
            // right 4 per tick.
            if (this.command == 43) {
                if ((this.state == 11 || this.state == 3) && GameCanvas.getSupply() <= 0) {
                    this.setState(2);
                    this.shiftX(GameCanvas.getSupply());
                }

                switch (this.state) {
                    case 10: {
                        this.shiftX(-4);
                        break;
                    }
                    case 11: {
                        this.shiftX(4);
                    }
                }
            }
        }
        // A tower running its getCommandC script stops here, so it neither turns, follows, moves
        // nor refreshes visibility until that command ends.
        if (this.isBusy()) {
            return;
        }
        this.updateFacing();

        // Beyond followDistance (squared) the unit heads for the leader's position; within it the
        // target is cleared and, if aggressive, execute(false) runs. aggressive is not cleared on
        // this path, so the step runs on each tick the unit stays in range.
        if (this.leader != null) {    //跟随前导单位
            if ((this.x - this.leader.x) * (this.x - this.leader.x) + (this.y - this.leader.y) * (this.y - this.leader.y) > this.followDistance) {
                this.targetX = this.leader.x;
                this.targetY = this.leader.y;
            } else {
                this.targetY = -1;
                this.targetX = -1;
                if (this.aggressive && this.command != -1) {
                    this.execute(false);
                }
            }
        }

        // Each axis moves one step toward the target and snaps onto it once closer than a step;
        // from x=10 toward 12 with stepX 3 the unit lands on 12.
        if (this.isMoving()) {   //正在移动
            int oldX = this.x;
            int oldY = this.y;
            if (Math.abs(this.x - this.targetX) < this.stepX) {
                this.x = this.targetX;
            } else if (this.x > this.targetX) {
                this.x -= this.stepX;
            } else {
                this.x += this.stepX;
            }
            if (Math.abs(this.y - this.targetY) < this.stepY) {
                this.y = this.targetY;
            } else if (this.y > this.targetY) {
                this.y -= this.stepY;
            } else {
                this.y += this.stepY;
            }
            // The step is judged only when collision checks are on and GameCanvas.isBlocked
            // returns false; with blocked set, that result is ignored and the new position stays.
            if (this.canAct && !GameCanvas.isBlocked(this)) {
                if (!this.blocked) {
                    // Slide mode: with no slide in progress, the default case picks one; an
                    // ongoing slide tries to continue along its axis from the old position and, if
                    // that is rejected too, returns to the old spot and flips to the opposite
                    // direction for the next tick.
                    if (this.canTurn) {  //受阻时绕行
                        switch (this.bounceDir) {
                            case 0: {
                                this.y = oldY - this.stepY;
                                this.x = oldX;
                                if (!GameCanvas.isBlocked(this)) {
                                    this.y = oldY;
                                    this.bounceDir = 2;
                                    break;
                                }
                                break;
                            }
                            case 1: {
                                this.x = oldX + this.stepX;
                                this.y = oldY;
                                if (!GameCanvas.isBlocked(this)) {
                                    this.x = oldX;
                                    this.bounceDir = 3;
                                    break;
                                }
                                break;
                            }
                            case 2: {
                                this.y = oldY + this.stepY;
                                this.x = oldX;
                                if (!GameCanvas.isBlocked(this)) {
                                    this.y = oldY;
                                    this.bounceDir = 0;
                                    break;
                                }
                                break;
                            }
                            case 3: {
                                this.x = oldX - this.stepX;
                                this.y = oldY;
                                if (!GameCanvas.isBlocked(this)) {
                                    this.x = oldX;
                                    this.bounceDir = 1;
                                    break;
                                }
                                break;
                            }
                            // Probes a pure vertical step to (oldX, oldY+stepY); if isBlocked
                            // rejects it, the unit slides vertically in the direction its
                            // attempted step went (direction 0 if y decreased, else 2), otherwise
                            // it slides horizontally by the sign of its x change (3 if x
                            // decreased, else 1). The chosen slide position is not tested again
                            // this tick.
                            default: {
                                int tempLeft = this.x;
                                int tempTop = this.y;
                                this.x = oldX;
                                this.y = oldY + this.stepY;
                                if (!GameCanvas.isBlocked(this)) {
                                    this.x = tempLeft;
                                    this.y = tempTop;
                                    if (this.y < oldY) {
                                        this.y = oldY - this.stepY;
                                        this.bounceDir = 0;
                                    } else {
                                        this.y = oldY + this.stepY;
                                        this.bounceDir = 2;
                                    }
                                    this.x = oldX;
                                    break;
                                }
                                this.x = tempLeft;
                                this.y = tempTop;
                                if (this.x < oldX) {
                                    this.x = oldX - this.stepX;
                                    this.bounceDir = 3;
                                } else {
                                    this.x = oldX + this.stepX;
                                    this.bounceDir = 1;
                                }
                                this.y = oldY;
                                break;
                            }
                        }
                    } else {
                        // A unit that cannot slide returns to its old spot and gives up the
                        // target, so a scripted autoTarget move ends here without running its next
                        // step.
                        this.x = oldX;
                        this.y = oldY;
                        this.targetY = this.targetX = -1;
                    }
                }
            } else {
                // The arrival step runs only on a tick when the move was not rejected; aggressive
                // is cleared before execute so a step that starts a new move sets it again.
                if (this.x == this.targetX && this.y == this.targetY) {
                    this.targetY = this.targetX = -1;
                    if (this.command != -1 && this.aggressive) {
                        this.aggressive = false;
                        this.execute(false);
                    }
                }
                // An accepted step ends any slide and clears blocked, so later rejected steps are
                // judged again.
                this.bounceDir = -1;
                this.blocked = false;
            }
        }

        //是否在屏幕内
        int screenLeft = this.screenLeft() - GameCanvas.cameraX;
        // Uses the world-space left/top of the sprite box relative to the camera, counting the
        // unit as visible while any part of its box overlaps the 128x128 view.
        int screenTop = this.screenTop() - GameCanvas.cameraY;
        this.visible = (screenLeft < 128 && screenTop < 128 && screenLeft + this.getWidth() >= 0 && screenTop + this.getHeight() >= 0);
        GameCanvas.updateVisual(this);
    }

    public void setPosition(int x, int y) {  //设置坐标并清除目标
        // Also clears the target, so a following moveTo is needed to walk from the new spot;
        // blocked is taken from the new spot so a unit placed where isBlocked returns false is not
        // slid around.
        this.x = x;
        this.y = y;
        this.targetX = this.targetY = -1;
        this.blocked = !GameCanvas.isBlocked(this);
    }

    public void setSpeed(int left, int top) {
        // Only the base speeds change; the current stepX/stepY stay until the next moveTo or
        // follow.
        this.baseStepX = left;
        this.baseStepY = top;
    }

    public void moveTo(int newX, int newY, boolean autoTarget) {
        // Drops any leader so act stops retargeting at it.
        this.leader = null;
        // A move to the current spot without autoTarget simply stops the unit; with autoTarget the
        // target is kept, so on the next act tick that reaches movement the unit is found at its
        // target and the next script step runs.
        if (newX == this.x && newY == this.y && !autoTarget) {
            this.targetY = this.targetX = -1;
        } else {
            this.targetX = newX;
            this.targetY = newY;
            this.stepX = this.baseStepX;
            this.stepY = this.baseStepY;
        }
        this.aggressive = autoTarget;
    }

    public void setPathTo(int newX, int newY, int speedX, int speedY, boolean autoTarget) {
        // Like moveTo but with explicit per-axis speeds and no same-spot check, for steps such as
        // 701 that use 2 across and 8 down.
        this.leader = null;
        this.targetX = newX;
        this.targetY = newY;
        this.stepX = speedX;
        this.stepY = speedY;
        this.aggressive = autoTarget;
    }

    public void setAnimation(int newAnimIndex, int animState, boolean autoAttack) {
        // animated is cleared and animIndex set before setVariant, because setVariant reads the
        // frame count of the set that getFrameSet now returns.
        this.animated = false;
        this.animIndex = newAnimIndex;
        this.setVariant(animState);
        this.autoAttack = autoAttack;
    }

    public void activate() {
        // Hands frame selection back to the direction arrays; the next getFrameSet call switches
        // sets and resets the frame if the set differs.
        this.animated = true;
    }

    public void setAnimationFrames(int upFrame, int leftFrame, int rightFrame, int downFrame, int newDirection, int newStepX, int newStepY) {
        // Arguments fill attackFrames[0..3] in order, later indexed by direction; also sets the
        // starting direction, enables direction animation and sets the base speeds.
        this.attackFrames[0] = upFrame;
        this.attackFrames[1] = leftFrame;
        this.attackFrames[2] = rightFrame;
        this.attackFrames[3] = downFrame;
        this.direction = newDirection;
        this.animated = true;
        this.baseStepX = newStepX;
        this.baseStepY = newStepY;
    }

    public void setMoveFrames(int upFrame, int leftFrame, int rightFrame, int downFrame, int direction) {
        // Fills moveFrames[0..3] in order and enables idle frames; this also resets direction, so
        // calling it after setAnimationFrames keeps this method's direction.
        this.moveFrames[0] = upFrame;
        this.moveFrames[1] = leftFrame;
        this.moveFrames[2] = rightFrame;
        this.moveFrames[3] = downFrame;
        this.direction = direction;
        this.animated = true;
        this.hasMoveFrames = true;
    }

    public void updateFacing() {
        // Only axes with a target contribute; with no target on either axis the direction is left
        // unchanged.
        int newX = 0;
        int newY = 0;
        if (this.targetX != -1) {
            newX = this.targetX - this.x;
        }
        if (this.targetY != -1) {
            newY = this.targetY - this.y;
        }
        // The dominant axis must be strictly larger: dx=-6, dy=2 gives 3, while dx=5, dy=5 matches
        // no branch and stays 0.
        if (newX != 0 || newY != 0) {
            this.direction = 0;
            if (newX > 0 && newX > Math.abs(newY)) {
                this.direction = 1;
            } else if (-newX > Math.abs(newY)) {
                this.direction = 3;
            } else if (newY > 0 && newY > Math.abs(newX)) {
                this.direction = 2;
            }
        }
    }

    public void setFrameIndex(int newFrameIndex) {
        // Clears the three mode bits and keeps bit 3, so animState 9 becomes 8: frozen on the
        // given frame with the anchor flag kept.
        this.animState = 0 | (this.animState & 0xFFFFFFF8);
        this.frameIndex = newFrameIndex;
    }

    public int screenX() {   //屏幕坐标 X
        // World x minus the camera offset from GameCanvas.getCameraX.
        return this.x - GameCanvas.getCameraX();
    }

    public int screenY() {   //屏幕坐标 Y
        int screenY = this.y - GameCanvas.getCameraY();
        // Only type 1 is drawn shifted by GameCanvas.groundOffset, and screenTop inherits that
        // shift, so its collision box moves with it.
        if (this.type == 1) {
            screenY += GameCanvas.groundOffset;
        }
        return screenY;
    }

    public void render() {
        // Bit 3 of animState selects anchor 1 for GameCanvas.drawTile.
        int anchor = 0;
        if ((this.animState & 0x8) != 0x0) {
            anchor = 1;
        }
        GameCanvas.drawTile(this.getFrameSet(), this.frameIndex, this.screenX(), this.screenY(), anchor);
        // Towers also draw their item icons and the off-screen pointer.
        if (this.isTower()) {
            this.drawTarget();
        }
    }

    public void drawTarget() {  //绘制目标
        //物品数量提示
        if (GameCanvas.gameMode == 2) {
            // In mode 2, one 8x10 icon per item kind with a count above 0 is stacked upward above
            // the sprite, 9 pixels apart, taking its source column at resourceIndex*8.
            int textRow = 0;
            for (int resourceIndex = 0; resourceIndex < 7; ++resourceIndex) {
                if (this.itemCounts[resourceIndex] > 0) {
                    GameCanvas.drawClipped(4, this.x - GameCanvas.cameraX - 4, this.y - GameCanvas.cameraY - this.getHeight() - textRow++ * 9 - 5, 8, 10, resourceIndex * 8, 0, 0);
                }
            }
        }
        //屏幕外单位的方向指示
        if (GameCanvas.debugDraw && !this.visible && this.isActive()) {
            // For an active unit out of view, the clip is narrowed to the 5-pixel border strip
            // facing the unit as seen from the player, chosen by whether |dx| or |dy| is larger,
            // so only the end of the line from unit to player shows as a pointer.
            GameCanvas.graphics.setColor(13421619);
            int horizontalOffset = this.x - GameCanvas.player.x;
            int verticalOffset = this.y - GameCanvas.player.y;
            if (horizontalOffset >= 0) {
                if (verticalOffset >= 0) {
                    if (verticalOffset <= horizontalOffset) {
                        GameCanvas.graphics.setClip(123, 0, 5, 128);
                    } else {
                        GameCanvas.graphics.setClip(0, 123, 128, 5);
                    }
                } else if (verticalOffset >= -horizontalOffset) {
                    GameCanvas.graphics.setClip(123, 0, 5, 128);
                } else {
                    GameCanvas.graphics.setClip(0, 0, 128, 5);
                }
            } else if (verticalOffset >= 0) {
                if (verticalOffset <= -horizontalOffset) {
                    GameCanvas.graphics.setClip(0, 0, 5, 128);
                } else {
                    GameCanvas.graphics.setClip(0, 123, 128, 5);
                }
            } else if (verticalOffset >= horizontalOffset) {
                GameCanvas.graphics.setClip(0, 0, 5, 128);
            } else {
                GameCanvas.graphics.setClip(0, 0, 128, 5);
            }
            GameCanvas.graphics.drawLine(this.screenX(), this.screenY(), GameCanvas.player.screenX(), GameCanvas.player.screenY());
            // Restores the full 128x128 clip so later drawing is not confined to the strip.
            GameCanvas.graphics.setClip(0, 0, 128, 128);
        }
    }

    public void follow(Unit targetUnit, int newFollowDistance, boolean newAggressive) {
        // followDistance is squared; the steps are reset to the base speeds so following does not
        // keep a speed left by setPathTo.
        this.leader = targetUnit;
        this.followDistance = newFollowDistance;
        this.aggressive = newAggressive;
        this.stepX = this.baseStepX;
        this.stepY = this.baseStepY;
    }

    public void reset() {
        // Stops movement and following but leaves command, timers and animation running.
        this.leader = null;
        this.targetX = this.targetY = -1;
        this.aggressive = false;
    }

    public int getRange() {
        // Only types 2 and 6 with ammo have a range; everything else returns 0.
        if (this.ammo > 0) {
            switch (this.type) {
                case 2: {
                    return 15;
                }
                case 6: {
                    return 20;
                }
            }
        }
        return 0;
    }

    public void onCollide(Unit other) {
        // threatChange stays 0 when the boxes do not overlap or other is type 13, so the charge at
        // the end then changes nothing.
        int threatChange = 0;
        // Handling depends on this unit's state: states 0 and 1 end this unit and attack other,
        // state 2 moves to the midpoint and switches to alternate state 4, states 4 and 5 attack
        // and score, and state 6 attacks without scoring.
        if (this.collidesWith(other) && other.type != 13) {
            switch (this.state) {
                case 0:
                    this.command = -1;
                    GameCanvas.activeUnits.removeElement(this);
                    if (other.tryAttack()) {
                        threatChange = 2;
                        break;
                    }
                    break;
                case 2:
                    if (this.frameIndex != -1) {
                        this.x = (other.x + this.x) / 2;
                        this.setAltState(4);
                        GameCanvas.playSound(0);
                        break;
                    }
                    break;
                case 4:
                case 5: {
                    // Targets in state 9 are skipped; at difficulty 0 a failed hit on the fortress
                    // costs nothing.
                    if (other.state == 9) {
                        break;
                    }
                    boolean killed = other.tryAttack();
                    if (!killed && GameCanvas.difficulty == 0 && other == GameCanvas.fortress) {
                        break;
                    }
                    // State 4 costs 1 and state 5 costs 2, plus 3 on a kill, so a killing hit from
                    // state 5 costs 5.
                    threatChange = 1;
                    if (this.state == 5) {
                        ++threatChange;
                    }
                    if (killed) {
                        threatChange += 3;
                        break;
                    }
                    break;
                }
                case 1:
                    this.command = -1;
                    GameCanvas.activeUnits.removeElement(this);
                    // A kill from state 1 makes the rally unit, if it is a tower, start its
                    // getCommandC script and asks for a refresh.
                    if (other.tryAttack()) {
                        if (GameCanvas.rallyUnit.isTower()) {
                            GameCanvas.rallyUnit.setCommandIfAvailable();
                            GameCanvas.needsRefresh = true;
                        }
                        break;
                    }
                    break;
                case 6 : {
                    if (other.state != 9) {
                        other.tryAttack();
                    }
                    break;
                }
            }
        }
        // Charged to resourceB when other is type 10, otherwise to resourceA.
        if (other.type == 10) {
            GameCanvas.resourceB -= threatChange;
        } else {
            GameCanvas.resourceA -= threatChange;
        }
    }

    public void onHit(Unit source) {
        // Acts only in state 0 or 1 while on the last frame of the current animation.
        if ((this.state == 0 || this.state == 1) && this.frameIndex == this.getFrameCount() - 1) {
            if (source.tryAttack()) {
                // The cost table is indexed by (type-10)*2+state, so type 11 in state 1 reads
                // costs[3].
                int damage = GameCanvas.costs[(this.type - 10) * 2 + this.state];
                GameCanvas.playSound(1);
                if (this.type == 10) {
                    GameCanvas.resourceA -= damage;
                } else {
                    GameCanvas.resourceB -= damage;
                }
                // Every successful hit by a unit other than type 10 extends the streak that the
                // decision steps read.
                if (this.type != 10) {
                    ++GameCanvas.streak;
                }
            } else {
                GameCanvas.playSound(2);
            }
            // Type 13 also spawns a unit at the midpoint between the two x positions.
            if (this.type == 13) {
                GameCanvas.spawnUnit(4, 0, (this.x + source.x) / 2, this.y);
            }
            // The marker is recorded on every qualifying hit, whether or not the attack succeeded.
            if (this.type == 10) {
                GameCanvas.markerB = GameCanvas.turnMarker;
            } else {
                GameCanvas.markerA = GameCanvas.turnMarker;
            }
        }
    }

    public boolean tryAttack() {
        // Reports whether the hit counts as a kill; it also knocks this unit back and sets the
        // sound the caller will use.
        boolean killed = false;
        if (this.type == 10) {
            // Type 10 is pushed left by 3 through shiftX, which enforces the left limit; state 5
            // absorbs the hit, state 4 only changes the sound and every other state is a kill.
            this.shiftX(-3);
            if (this.state != 5) {
                if (this.state == 4) {
                    GameCanvas.resultSound = 5;
                } else {
                    GameCanvas.resultSound = 9;
                    killed = true;
                }
            }
        } else {
            // Other types are pushed right by 3, but never past 117.
            this.x = Math.min(this.x + 3, 117);
            GameCanvas.effectSound = 5;
            if (this.state == 5) {
                // In state 5 the hit only lengthens the current wait and never counts as a kill.
                this.actionTimer += "".charAt(this.type - 11) + GameCanvas.randomBelow("".charAt(this.type - 11));
            } else {
                // A roll of randomBelow(100) at or above a type-dependent threshold, raised by 10
                // per difficulty level, is a kill; either way execute(false) then runs the unit's
                // next step.
                int randomValue = GameCanvas.randomBelow(100);
                if (randomValue >= "".charAt(this.type - 11) + GameCanvas.difficulty * 10) {
                    GameCanvas.effectSound = 9;
                    killed = true;
                }
                this.execute(false);  //指令执行
            }
        }
        return killed;
    }

    public int getBonusDamage() {
        // Subtracted from the script waits: at difficulty 2 the 10-tick wait of steps 4401 and
        // 4501 becomes 6.
        return GameCanvas.difficulty * 2;
    }

    public void updatePrice() {
        // Resets the streak and recomputes hitChance from this type and difficulty, which drops
        // any +5 increments the decision steps added.
        GameCanvas.streak = 0;
        GameCanvas.hitChance = "".charAt(this.type - 11) + GameCanvas.difficulty * "".charAt(this.type - 11);
    }

    public void setState(int newState) {
        // Setting the current state again does nothing, so a running animation is not restarted;
        // otherwise the animation and variant come from pathX/pathY at (type-10)*12+state, so type
        // 11 in state 3 reads entry 15.
        if (this.state != newState) {
            this.state = newState;
            this.setAnimation(GameCanvas.pathX[(this.type - 10) * 12 + this.state], GameCanvas.pathY[(this.type - 10) * 12 + this.state], true);
        }
    }

    public void setAltState(int newAltState) {
        // Same as setState but from the alternate tables at (type-16)*8+state, with autoAttack on.
        if (this.state != newAltState) {
            this.state = newAltState;
            this.setAnimation(GameCanvas.pathAltX[(this.type - 16) * 8 + this.state], GameCanvas.pathAltY[(this.type - 16) * 8 + this.state], true);
        }
    }

    public boolean containsPoint(int pointX, int pointY) {  //是否包含点
        // Hit test against the world-space sprite box.
        int deltaX = pointX - this.screenLeft();
        int deltaY = pointY - this.screenTop();
        boolean containsPoint = deltaX >= 0 && deltaX < this.getWidth() && deltaY >= 0 && deltaY < this.getHeight();
        // For towers the point only counts when the unit's side is not above the player's and it
        // is not engaged (type 7 is exempt from the engaged rule); with no key (-1) the side must
        // also be -player.side-1, which for player side 0 means side -1.
        if (this.isTower()) {
            containsPoint = (containsPoint && this.side <= GameCanvas.player.side && (!this.engaged || this.type == 7));
            if (GameCanvas.inputKey == -1) {
                containsPoint = (containsPoint && this.side == -GameCanvas.player.side - 1);
            }
        }
        return containsPoint;
    }

    public boolean isTower() {
        // The tower types used throughout: 2, 3, 6 and 7.
        return this.type == 6 || this.type == 3 || this.type == 2 || this.type == 7;
    }

    public boolean collidesWith(Unit other) {
        // Plain box overlap with no horizontal offset.
        return this.overlapsWith(other, 0);
    }

    public boolean overlapsWith(Unit other, int paddingX) {
        // A null other never overlaps.
        if (other == null) {
            return false;
        }
        int leftA = this.screenLeft();
        int topA = this.screenTop();
        int leftB = other.screenLeft();
        int topB = other.screenTop();
        // paddingX shifts both horizontal edges of this box to the right instead of widening it;
        // boxes that only touch give a width or height of 0 and do not overlap.
        int overlapLeft = Math.max(leftA + paddingX, leftB);
        int overlapTop = Math.max(topA, topB);
        int overlapWidth = Math.min(leftA + this.getWidth() + paddingX, leftB + other.getWidth()) - overlapLeft;
        int overlapHeight = Math.min(topA + this.getHeight(), topB + other.getHeight()) - overlapTop;
        return overlapWidth > 0 && overlapHeight > 0;
    }

    public boolean performAction() {
        // Handles the player's interaction with this unit for the current GameCanvas.inputKey and
        // returns whether an action was carried out; every branch shows a hint or message.
        switch (this.type) {
            case 1: {
                // Key 3 refills 5 ammo up to 25 and consumes item 3; hint 17 is shown once that
                // item has run out, else hint 16.
                if (GameCanvas.inputKey == 3 && this.ammo < 25) {
                    this.ammo = Math.min(this.ammo + 5, 25);
                    GameCanvas.consumeItem(3);
                    if (GameCanvas.inventory[3] == 0) {
                        GameCanvas.showHint(17);
                    } else {
                        GameCanvas.showHint(16);
                    }
                    return true;
                }
                if (GameCanvas.inputKey != -1) {
                    GameCanvas.showHint(18);
                } else {
                    GameCanvas.showHint(15);
                }
                return false;
            }
            case 2:
            case 3:
            case 6:
            case 7: {
                // For an active tower: key 0 spends 5 ammo, keys 1 and 4 ask the menu unit to run
                // command 52 or 53 with this unit as spawner, key 2 starts the getCommandC script,
                // and no key shows a hint; other keys fail.
                if (this.isActive()) {
                    switch (GameCanvas.inputKey) {
                        case 0: {
                            this.spendAmmo(5);
                            break;
                        }
                        case 1: {
                            this.requestAction(52);
                            break;
                        }
                        case 4: {
                            this.requestAction(53);
                            break;
                        }
                        case 2: {
                            this.setCommandIfAvailable();
                            break;
                        }
                        case -1: {
                            GameCanvas.showHint(19);
                            break;
                        }
                        default: {
                            GameCanvas.showHint(18);
                            return false;
                        }
                    }
                    return true;
                }
                // Inactive towers reject key 3 and other keys with hints; with no key they hand
                // over their items instead.
                if (GameCanvas.inputKey == 3) {
                    GameCanvas.showHint(20);
                    return false;
                }
                if (GameCanvas.inputKey != -1) {
                    GameCanvas.showHint(18);
                    return false;
                }
                int items = -1;
                int itemCount = 0;
                // Moves up to three item kinds, in index order, into the inventory, one message
                // line per kind; with counts at indexes 1, 3, 5 and 6, the kind at 6 stays for the
                // next interaction.
                for (int itemIndex = 0; itemIndex < 7 && itemCount < 3; ++itemIndex) {
                    if (this.itemCounts[itemIndex] > 0) {
                        items = itemIndex;
                        GameCanvas.inventory[items] += this.itemCounts[itemIndex];
                        GameCanvas.showMessage(itemCount++, GameCanvas.itemName(GameCanvas.locale, items) + "" + this.itemCounts[itemIndex]);
                        this.itemCounts[itemIndex] = 0;
                    }
                }
                // Returns true even when there was nothing to collect, after showing hint 21.
                if (itemCount == 0) {
                    GameCanvas.showHint(21);
                }
                return true;
            }
            case 8: {
                // With fewer than 8 coins, type 8 starts following the player at squared distance
                // 1000; it still returns false.
                if (GameCanvas.coins < 8) {
                    GameCanvas.showHint(8);
                    this.follow(GameCanvas.player, 1000, false);
                } else if (GameCanvas.inputKey != -1) {
                    GameCanvas.showHint(18);
                } else {
                    GameCanvas.showHint(25);
                }
                break;
            }
            default: {

                break;
            }
        }
        return false;
    }

    public int getFrameCount() {
        // Goes through getFrameSet, so the count refers to whatever set the current direction and
        // motion select.
        return GameCanvas.frameData[this.getFrameSet()].length;
    }

    public void setVariant(int newVariant) {
        // Restarts playback: frame 0, or the last frame for mode 3, with firstTick keeping that
        // frame for one tick.
        this.animState = newVariant;
        this.firstTick = true;
        this.frameIndex = 0;
        if (newVariant == 3) {
            this.frameIndex = this.getFrameCount() - 1;
        }
    }

    public void setCommand(int newCommand) {
        // -1 makes execute's pre-increment run step 0; clearing actionTimer cancels any wait left
        // from the previous command, and step 0 runs immediately.
        this.commandTimer = -1;
        this.actionTimer = 0;
        this.command = newCommand;
        this.execute(false);
    }

    public void shiftX(int shift) {
        // Below x=10, state 10 exits the scene when GameCanvas.prevUnit is type 11 or 15 and keeps
        // the smaller x; otherwise states 10 and 4 drop to state 2, movement is cleared, the unit
        // faces 1 and x is clamped to 10.
        this.x += shift;
        if (this.x < 10) {
            if (this.state == 10 && (GameCanvas.prevUnit.type == 11 || GameCanvas.prevUnit.type == 15)) {
                GameCanvas.exitFlag = true;
            } else {
                if (this.state == 10 || this.state == 4) {
                    this.setState(2);
                }
                this.reset();
                this.direction = 1;
                this.x = 10;
            }
        }
    }

    public void execute(boolean timerFired) { //核心指令
        // countMode ends the command, actionTimerMode restarts it from step 0 on the next call,
        // and the local command (which shadows the field) restarts it from step 1, skipping step
        // 0's setup.
        int countMode = 0;
        int actionTimerMode = 0;
        int command = 0;
        int limit = 0;
        // Incremented before dispatch, so commandTimer -1 runs step 0 and 0 runs step 1.
        ++this.commandTimer;
        // Commands 43 to 48 check state first when the step was not timer-driven: states 0, 1, 6
        // and 9 return to state 2 with a 5-tick wait, so the key becomes command*100-1, which
        // matches no case, and the timer later runs step 0.
        if (this.command >= 43 && this.command <= 48 && !timerFired) {
            switch (this.state) {
                case 0:
                case 1:
                case 6:
                case 9: {
                    this.setState(2);
                    this.actionTimer = 5;
                    this.commandTimer = -1;
                    actionTimerMode = 1;
                    break;
                }
                case 4:
                case 3: {
                    // Outside the fortress, state 4 steps right and state 3 steps left by 5
                    // (further when supply is negative); a roll d of 3 or more ends it, with state
                    // 3 subtracting 3 first, so a roll of 5 ends state 4 but not state 3 (5-3=2).
                    // Reaching the edge or running out of supply also ends it.
                    if (this != GameCanvas.fortress) {
                        int d = GameCanvas.randomBelow(10);
                        if (this.state == 4) {
                            this.x += "".charAt(this.type - 11);
                        } else {
                            this.x -= 5;
                            if (GameCanvas.getSupply() < 0) {
                                this.x -= GameCanvas.getSupply();
                            }
                        }
                        if (this.state == 3) {
                            d -= 3;
                        }
                        if (this.isNearEdge() || GameCanvas.getSupply() <= 0 || d >= 3) {
                            this.setState(2);
                            this.actionTimer = 5;
                            actionTimerMode = 1;
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
        // The key is command*100+commandTimer, so command 14 at step 3 runs case 1403; a key with
        // no case does nothing except apply the post flags.
        dispatch:
        switch (this.command * 100 + this.commandTimer) {
            // A move with autoTarget true advances on arrival, actionTimer = N advances after N
            // ticks, and the final step sets countMode so the command ends; here collision is off
            // and the game locked until step 3 releases both.
            case 0: {
                GameCanvas.setLocked(true);
                this.canAct = false;
                this.setPosition(144, 400);
                this.moveTo(136, 361, true);  //移动自己至（136，361）
                break;
            }
            case 1: {
                this.moveTo(86, 353, true);  //移动自己至(86,353)
                break;
            }
            case 2: {
                this.actionTimer = 6;
                break;
            }
            case 3: {
                GameCanvas.setLocked(false);
                this.canAct = true;
                GameCanvas.showHint(7);
                countMode = 1;
                break;
            }
            case 100: {
                GameCanvas.setLocked(true);
                this.canAct = false;
                this.moveTo(this.x, 287, true);
                break;
            }
            case 101: {
                GameCanvas.setLocked(false);
                GameCanvas.showMarker(26, 6);
                countMode = 1;
                break;
            }
            case 201: {
                this.moveTo(114, 63, true);
                break;
            }
            case 202: {
                this.canAct = true;
                this.followPlayer = true;
                this.moveTo(16, 93, true);
                break;
            }
            case 203: {
                this.moveTo(9, 193, true);
                break;
            }
            case 204: {
                this.moveTo(65, 213, true);
                break;
            }
            case 205: {
                this.moveTo(90, 213, true);
                break;
            }
            case 206: {
                this.actionTimer = 25;
                break;
            }
            case 207: {
                this.moveTo(65, 213, true);
                break;
            }
            case 208: {
                this.moveTo(79, 338, true);
                break;
            }
            case 209: {
                this.moveTo(121, 353, true);
                countMode = 1;
                break;
            }
            case 300: {
                GameCanvas.setLocked(true);
                this.canAct = false;
                this.setPosition(372, -1);
                this.moveTo(372, 37, true);
                break;
            }
            case 301: {
                GameCanvas.setLocked(false);
                this.canAct = true;
                countMode = 1;
                break;
            }
            // Same pattern as command 1: locked while walking, then a marker and the end of the
            // command.
            case 600: {
                GameCanvas.setLocked(true);
                this.canAct = false;
                this.moveTo(129, 62, true);
                break;
            }
            case 601: {
                GameCanvas.setLocked(false);
                GameCanvas.showMarker(26, 4);
                countMode = 1;
                break;
            }
            // Walks to GameCanvas.homeX, then switches to animation 15 and climbs with fixed
            // speeds; outside phase 0 the target y depends on side, 588-96 = 492 for side 1.
            case 700: {
                GameCanvas.setLocked(true);
                this.canAct = false;
                this.moveTo(GameCanvas.homeX, this.y, true);
                break;
            }
            case 701: {
                this.pinned = false;
                this.setAnimation(15, 0, false);
                if (GameCanvas.gamePhase == 0) {
                    this.setPathTo(this.x, 49, 2, 8, true);
                    break;
                } else {
                    this.setPathTo(this.x, 588 - 96 * this.side, 2, 8, true);
                    break;
                }
            }
            case 702: {
                this.setPathTo(this.x, this.y - 28, 2, 5, true);
                break;
            }
            // Pinned and frozen on frame 1 during the final short move, then step 704 shows frame
            // 2, restores collision and direction animation and releases the lock.
            case 703: {
                this.pinned = true;
                this.setFrameIndex(1);
                this.setPathTo(this.x, this.y + 6, 2, 5, true);
                break;
            }
            case 704: {
                this.setFrameIndex(2);
                this.canAct = true;
                GameCanvas.setLocked(false);
                this.activate();
                countMode = 1;
                break;
            }
            // A two-way patrol: 801 sets actionTimerMode, so after returning the next arrival runs
            // step 0, whose setPosition puts the unit on the spot it already reached.
            case 800: {
                this.side = 1;
                this.setPosition(46, 468);
                this.moveTo(211, 468, true);
                break;
            }
            case 801: {
                this.moveTo(46, 468, true);
                actionTimerMode = 1;
                break;
            }
            case 900: {
                this.side = 1;
                this.setPosition(214, 462);
                this.moveTo(44, 462, true);
                break;
            }
            case 901: {
                this.moveTo(214, 462, true);
                actionTimerMode = 1;
                break;
            }
            // Patrol over three points, restarting from step 0 like command 8.
            case 1000: {
                this.side = 2;
                this.setPosition(50, 358);
                this.moveTo(50, 374, true);
                break;
            }
            case 1001: {
                this.moveTo(125, 374, true);
                break;
            }
            case 1002: {
                this.moveTo(50, 358, true);
                actionTimerMode = 1;
                break;
            }
            case 1100: {
                this.side = 2;
                this.setPosition(140, 374);
                this.moveTo(190, 374, true);
                break;
            }
            case 1101: {
                this.moveTo(190, 358, true);
                break;
            }
            case 1102: {
                this.moveTo(140, 374, true);
                actionTimerMode = 1;
                break;
            }
            // In the tutorial the hint and unlock wait 20 ticks until step 1201; otherwise the
            // hint shows and the command ends at once.
            case 1200: {
                GameCanvas.player.reset();
                if (GameCanvas.isTutorial) {
                    this.actionTimer = 20;
                    GameCanvas.setLocked(true);
                    break;
                }
                GameCanvas.showHint(2);
                countMode = 1;
                break;
            }
            case 1201: {
                GameCanvas.showHint(2);
                GameCanvas.setLocked(false);
                countMode = 1;
                break;
            }
            // The tutorial places the unit 5 below the player and waits 8 ticks; otherwise the
            // wait is 1 tick. Step 1302 removes it from GameCanvas.obstacles after the walk down.
            case 1300: {
                this.reset();
                GameCanvas.setLocked(true);
                GameCanvas.showHint(3);
                if (GameCanvas.isTutorial) {
                    this.y = GameCanvas.player.y + 5;
                    this.actionTimer = 8;
                    break;
                }
                this.actionTimer = 1;
                break;
            }
            case 1301: {
                this.canAct = false;
                this.moveTo(this.x, 480, true);
                break;
            }
            case 1302: {
                GameCanvas.setLocked(false);
                GameCanvas.obstacles.removeElement(this);
                countMode = 1;
                break;
            }
            // A 130-tick delay before the first pass; step 1406 sets the local command, so later
            // passes restart at 1401 without repositioning.
            case 1400: {
                this.setPosition(10, 24);
                this.actionTimer = 130;
                break;
            }
            case 1401: {
                this.moveTo(148, 24, true);
                break;
            }
            // The pause shrinks by 10 per difficulty level: (4-1)*10 = 30 at difficulty 1.
            case 1402: {
                this.actionTimer = (4 - GameCanvas.difficulty) * 10;
                break;
            }
            case 1403: {
                this.moveTo(52, 23, true);
                break;
            }
            // A move without autoTarget does not advance on arrival; the 20-tick timer drives the
            // next step instead.
            case 1404: {
                this.moveTo(52, 26, false);
                this.actionTimer = 20;
                break;
            }
            case 1405: {
                this.moveTo(-8, 24, true);
                break;
            }
            case 1406: {
                this.actionTimer = 10;
                command = 1;
                break;
            }
            // Same looping pattern as command 14, with timers of 30, 35 and 30 ticks minus 10 per
            // difficulty level.
            case 1500: {
                this.setPosition(255, 24);
                this.actionTimer = 100;
                break;
            }
            case 1501: {
                this.moveTo(GameCanvas.spawnX + 10, 24, true);
                break;
            }
            case 1502: {
                this.actionTimer = 30 - 10 * GameCanvas.difficulty;
                break;
            }
            case 1503: {
                this.moveTo(248, 23, true);
                break;
            }
            case 1504: {
                this.moveTo(248, 26, false);
                this.actionTimer = 35 - 10 * GameCanvas.difficulty;
                break;
            }
            case 1505: {
                this.moveTo(262, 23, true);
                break;
            }
            case 1506: {
                this.moveTo(262, 26, false);
                this.actionTimer = 30 - 10 * GameCanvas.difficulty;
                command = 1;
                break;
            }
            case 1600: {
                this.setPosition(300, 112);
                this.moveTo(260, 112, true);
                break;
            }
            case 1601: {
                this.moveTo(300, 218, true);
                break;
            }
            case 1602: {
                this.moveTo(240, 278, true);
                break;
            }
            case 1603: {
                this.moveTo(225, 352, true);
                break;
            }
            case 1604: {
                this.moveTo(105, 354, true);
                break;
            }
            case 1605: {
                this.moveTo(125, 338, true);
                break;
            }
            case 1606: {
                this.actionTimer = 30 - 10 * GameCanvas.difficulty;
                break;
            }
            case 1607: {
                this.moveTo(20, 300, true);
                break;
            }
            case 1608: {
                this.moveTo(20, 218, true);
                break;
            }
            case 1609: {
                this.moveTo(75, 186, true);
                break;
            }
            case 1610: {
                this.moveTo(110, 118, true);
                break;
            }
            case 1611: {
                this.moveTo(145, 114, true);
                break;
            }
            case 1612: {
                this.actionTimer = 40 - 10 * GameCanvas.difficulty;
                actionTimerMode = 1;
                break;
            }
            case 1700: {
                this.setPosition(72, 390);
                this.moveTo(72, 233, true);
                break;
            }
            case 1701: {
                this.moveTo(199, 233, true);
                break;
            }
            case 1702: {
                this.moveTo(199, 35, false);
                countMode = 1;
                break;
            }
            case 1800: {
                this.setPosition(69, 400);
                this.moveTo(72, 419, true);
                break;
            }
            case 1801: {
                this.actionTimer = 25 - 10 * GameCanvas.difficulty;
                break;
            }
            case 1802: {
                this.moveTo(72, 406, true);
                break;
            }
            case 1803: {
                this.moveTo(69, 419, true);
                break;
            }
            case 1804: {
                this.actionTimer = 35 - 10 * GameCanvas.difficulty;
                command = 1;
                break;
            }
            case 1900: {
                GameCanvas.setLocked(true);
                this.canAct = false;
                this.setPosition(160, 422);
                this.moveTo(160, 400, true);
                break;
            }
            case 1901: {
                this.canAct = true;
                GameCanvas.setLocked(false);
                countMode = 1;
                break;
            }
            case 2000: {
                this.setPosition(55, 330);
                this.canAct = false;
                this.actionTimer = 40;
                break;
            }
            case 2001: {
                this.moveTo(55, 330, true);
                break;
            }
            case 2002: {
                this.canAct = false;
                this.moveTo(155, 312, true);
                break;
            }
            case 2003: {
                this.moveTo(155, 180, true);
                break;
            }
            case 2004: {
                this.moveTo(295, 180, true);
                break;
            }
            case 2005: {
                this.moveTo(295, 292, true);
                break;
            }
            case 2006: {
                this.moveTo(240, 292, true);
                break;
            }
            case 2007: {
                this.moveTo(240, 310, true);
                break;
            }
            case 2008: {
                this.actionTimer = 40;
                break;
            }
            // Commands 20 and 21 walk the same route in opposite directions and hand over to each
            // other, so the pair loops indefinitely; 22 and 23 do the same.
            case 2009: {
                this.setCommand(21);
                break;
            }
            case 2100: {
                this.setPosition(240, 310);
                this.moveTo(240, 292, true);
                break;
            }
            case 2101: {
                this.moveTo(295, 292, true);
                break;
            }
            case 2102: {
                this.moveTo(295, 180, true);
                break;
            }
            case 2103: {
                this.moveTo(155, 180, true);
                break;
            }
            case 2104: {
                this.moveTo(155, 312, true);
                break;
            }
            case 2105: {
                this.moveTo(55, 330, true);
                break;
            }
            case 2106: {
                this.actionTimer = 50;
                break;
            }
            case 2107: {
                this.setCommand(20);
                break;
            }
            case 2200: {
                this.setPosition(65, 172);
                this.moveTo(150, 172, true);
                break;
            }
            case 2201: {
                this.moveTo(150, 308, true);
                break;
            }
            case 2202: {
                this.moveTo(20, 308, true);
                break;
            }
            case 2203: {
                this.moveTo(20, 340, true);
                break;
            }
            case 2204: {
                this.actionTimer = 20;
                break;
            }
            case 2205: {
                this.setCommand(23);
                break;
            }
            case 2300: {
                this.setPosition(20, 340);
                this.moveTo(20, 308, true);
                break;
            }
            case 2301: {
                this.moveTo(150, 308, true);
                break;
            }
            case 2302: {
                this.moveTo(150, 172, true);
                break;
            }
            case 2303: {
                this.moveTo(65, 172, true);
                break;
            }
            case 2304: {
                this.actionTimer = 15;
                break;
            }
            case 2305: {
                this.setCommand(22);
                break;
            }
            case 2400: {
                GameCanvas.gameMode = 1;
                this.canAct = false;
                this.setPosition(200, 274);
                GameCanvas.setLocked(true);
                this.moveTo(200, 258, true);
                break;
            }
            case 2401: {
                this.canAct = true;
                GameCanvas.setLocked(false);
                countMode = 1;
                break;
            }
            case 2500: {
                this.setPosition(102, 73);
                this.moveTo(102, 198, true);
                break;
            }
            case 2501: {
                this.moveTo(25, 148, true);
                break;
            }
            case 2502: {
                this.moveTo(25, 58, true);
                break;
            }
            case 2503: {
                this.moveTo(102, 58, true);
                break;
            }
            case 2504: {
                this.moveTo(102, 198, true);
                break;
            }
            case 2505: {
                this.actionTimer = 20;
                command = 1;
                break;
            }
            case 2600: {
                this.setPosition(102, 218);
                this.moveTo(208, 218, true);
                break;
            }
            case 2601: {
                this.moveTo(207, 263, true);
                break;
            }
            case 2602: {
                this.moveTo(109, 293, true);
                break;
            }
            case 2603: {
                this.moveTo(32, 283, true);
                break;
            }
            case 2604: {
                this.moveTo(25, 213, true);
                break;
            }
            case 2605: {
                this.moveTo(144, 213, true);
                break;
            }
            case 2606: {
                this.actionTimer = 35;
                command = 1;
                break;
            }
            // Moves the two GameCanvas.sideUnits rather than this unit; in most steps only one of
            // the pair gets autoTarget true.
            case 2700: {
                GameCanvas.sideUnits[0].setPosition(40, 243);
                GameCanvas.sideUnits[1].setPosition(65, 243);
                GameCanvas.sideUnits[0].moveTo(55, 243, true);
                GameCanvas.sideUnits[1].moveTo(80, 243, false);
                break;
            }
            case 2701: {
                GameCanvas.sideUnits[1].moveTo(70, 243, true);
                break;
            }
            case 2702: {
                this.actionTimer = 8;
                break;
            }
            case 2703: {
                GameCanvas.sideUnits[0].moveTo(50, 243, true);
                GameCanvas.sideUnits[1].moveTo(65, 243, false);
                break;
            }
            case 2704: {
                GameCanvas.sideUnits[0].moveTo(40, 243, false);
                GameCanvas.sideUnits[1].moveTo(75, 243, true);
                break;
            }
            case 2705: {
                GameCanvas.sideUnits[0].moveTo(55, 243, true);
                GameCanvas.sideUnits[1].moveTo(65, 243, false);
                break;
            }
            case 2706: {
                GameCanvas.sideUnits[0].moveTo(40, 243, true);
                break;
            }
            case 2707: {
                this.actionTimer = 10;
                command = 1;
                break;
            }
            case 2800: {
                this.setPosition(248, 80);
                this.moveTo(248, 113, true);
                break;
            }
            case 2801: {
                this.moveTo(246, 113, true);
                break;
            }
            case 2802: {
                this.actionTimer = 50 - 10 * GameCanvas.difficulty;
                break;
            }
            case 2803: {
                this.moveTo(246, 80, true);
                break;
            }
            case 2804: {
                this.moveTo(248, 80, false);
                this.actionTimer = 60 - 20 * GameCanvas.difficulty;
                command = 1;
                break;
            }
            case 2900: {
                this.setPosition(270, 73);
                this.moveTo(410, 73, true);
                break;
            }
            case 2901: {
                this.moveTo(410, 73, true);
                break;
            }
            case 2902: {
                this.moveTo(410, 188, true);
                break;
            }
            case 2903: {
                this.moveTo(242, 188, true);
                break;
            }
            case 2904: {
                this.moveTo(214, 198, true);
                break;
            }
            case 2905: {
                this.moveTo(122, 198, true);
                break;
            }
            case 2906: {
                this.moveTo(122, 73, true);
                break;
            }
            case 2907: {
                this.actionTimer = 60 - 20 * GameCanvas.difficulty;
                command = 1;
                break;
            }
            case 3000: {
                GameCanvas.setLocked(true);
                this.canAct = false;
                this.setPosition(63, 24);
                this.side = 1;
                this.moveTo(63, 46, true);
                break;
            }
            case 3001: {
                GameCanvas.setLocked(false);
                this.canAct = true;
                countMode = 1;
                break;
            }
            // Started by steerTowardPlayer; nudges the unit down 2, plays animation 47 while
            // dropping 18 and then 36 more with fixed speeds, and finally sets side 0 and follows
            // the player at squared distance 350.
            case 3300: {
                this.moveTo(this.x, this.y + 2, true);
                break;
            }
            case 3301: {
                GameCanvas.showHint(22);
                this.setAnimation(47, 0, false);
                this.setPathTo(this.x, this.y + 18, 3, 6, true);
                break;
            }
            case 3302: {
                this.setPathTo(this.x, this.y + 36, 3, 12, true);
                break;
            }
            case 3303: {
                this.activate();
                this.canAct = true;
                this.side = 0;
                this.follow(GameCanvas.player, 350, false);
                countMode = 1;
                break;
            }
            // Command 34 is getCommandB for type 2: movement stops for unit and player and
            // animation 40 plays with autoAttack, so its end runs step 3401, which returns to
            // direction animation and heads for the player. Directions 0 and 1 use variant 9, the
            // anchored form.
            case 3400: {
                GameCanvas.player.reset();
                this.reset();
                if (this.direction != 1 && this.direction != 0) {
                    this.setAnimation(40, 1, true);
                    break;
                }
                this.setAnimation(40, 9, true);
                break;
            }
            case 3401: {
                this.activate();
                this.moveTo(GameCanvas.player.x, GameCanvas.player.y, false);
                countMode = 1;
                break;
            }
            // Command 35 is getCommandA for type 2; once animation 41 ends, step 3501 moves the
            // unit off any obstacle, flips its side, sets mode 1, freezes it on its last frame and
            // pauses it so act stops updating it.
            case 3500: {
                GameCanvas.triggerEvent(0, 5);
                GameCanvas.player.reset();
                this.threat = 1;
                this.reset();
                if (this.direction != 1 && this.direction != 0) {
                    this.setAnimation(41, 1, true);
                    break;
                }
                this.setAnimation(41, 9, true);
                break;
            }
            case 3501: {
                this.separate();
                this.side = -this.side - 1;
                GameCanvas.gameMode = 1;
                this.setFrameIndex(this.getFrameCount() - 1);
                this.autoAttack = false;
                this.paused = true;
                countMode = 1;
                break;
            }
            case 3600: {
                GameCanvas.player.reset();
                this.reset();
                if (this.direction != 1 && this.direction != 0) {
                    this.setAnimation(76, 1, true);
                } else {
                    this.setAnimation(76, 9, true);
                }
                this.actionTimer = 2;
                break;
            }
            case 3601: {
                this.activate();
                this.moveTo(GameCanvas.player.x, GameCanvas.player.y, false);
                countMode = 1;
                break;
            }
            case 3700: {
                GameCanvas.triggerEvent(1, 10);
                GameCanvas.player.reset();
                this.threat = 1;
                this.reset();
                this.aggressive = false;
                this.reset();
                this.setPosition(this.x, this.y);
                if (this.direction != 1 && this.direction != 0) {
                    this.setAnimation(81, 1, true);
                    break;
                }
                this.setAnimation(81, 9, true);
                break;
            }
            case 3701: {
                this.separate();
                this.side = -this.side - 1;
                GameCanvas.gameMode = 1;
                this.setFrameIndex(this.getFrameCount() - 1);
                this.autoAttack = false;
                this.paused = true;
                countMode = 1;
                break;
            }
            // Command 42 loops on step 1 because the local command is always set; in states 0 and
            // 1 the unit moves 5 per call, left for side 0 and right for side 1, and leaves
            // activeUnits once outside x 0 to 127.
            case 4201: {
                switch (this.state) {
                    case 0:
                    case 1: {
                        this.x += 5 * (this.side * 2 - 1);
                        if (this.x >= 0 && this.x < 128) {
                            break;
                        }
                        GameCanvas.activeUnits.removeElement(this);
                        countMode = 1;
                        break;
                    }
                    // An untimed call in state 2 waits randomBelow(20)+5 ticks; the timed call
                    // then lunges 15 and switches to alternate state 5.
                    case 2: {
                        if (timerFired) {
                            this.x += 15 * (this.side * 2 - 1);
                            this.setAltState(5);
                            GameCanvas.playSound(0);
                            break;
                        }
                        this.actionTimer = GameCanvas.randomBelow(20) + 5;
                        break;
                    }
                    case 3: {
                        this.setAltState(6);
                        this.x += 15 * (this.side * 2 - 1);
                        this.actionTimer = 2;
                        break;
                    }
                    case 4:
                    case 5: {
                        GameCanvas.activeUnits.removeElement(this);
                        countMode = 1;
                        break;
                    }
                    // State 6 spawns a unit with a 4-tick timer every 2 ticks while frameIndex is
                    // below 3, restarting from step 0 each time; afterwards it is removed.
                    case 6: {
                        if (timerFired && this.frameIndex < 3) {
                            GameCanvas.spawnUnit(7, 1, this.x + 3 + GameCanvas.randomBelow(5), this.y).actionTimer = 4;
                            this.actionTimer = 2;
                            actionTimerMode = 1;
                            break;
                        }
                        GameCanvas.activeUnits.removeElement(this);
                        countMode = 1;
                        break;
                    }
                    case 7: {
                        GameCanvas.activeUnits.removeElement(this);
                        countMode = 1;
                        break;
                    }
                }
                command = 1;
                break;
            }
            // Each step 0 shifts by 4 for the moving states and restarts at step 0, so the drift
            // repeats for as long as something keeps calling execute.
            case 4300: {
                actionTimerMode = 1;
                switch (this.state) {
                    case 3:
                    case 11: {
                        this.shiftX(4);
                        break;
                    }
                    case 4:
                    case 10: {
                        this.shiftX(-4);
                        break;
                    }
                }
                break;
            }
            // Decision step: near x 84 or below with a streak above 5, hitChance grows by 5,
            // otherwise it is recomputed; a roll at or below hitChance picks state 0, 1 or 3 based
            // on supply, and otherwise one in three roll results steps forward unless near the
            // edge.
            case 4400: {
                switch (this.state) {
                    case 2: {
                        if (this.x <= 84 && GameCanvas.streak > 5) {
                            GameCanvas.hitChance += 5;
                        } else {
                            this.updatePrice();
                        }
                        if (GameCanvas.randomBelow(100) <= GameCanvas.hitChance) {
                            if (GameCanvas.randomBelow(5) < 3) {
                                if (GameCanvas.getSupply() < 6) {
                                    this.setState(1);
                                    break;
                                }
                                this.setState(3);
                                break;
                            } else {
                                if (GameCanvas.getSupply() < 10) {
                                    this.setState(0);
                                    break;
                                }
                                this.setState(3);
                                break;
                            }
                        } else if (GameCanvas.randomBelow(3) == 0) {
                            if (!this.isNearEdge()) {
                                this.setState(4);
                                break;
                            }
                            this.actionTimer = 2;
                            break;
                        } else {
                            this.actionTimer = 2;
                            break;
                        }
                    }
                    case 5: {
                        if (timerFired) {
                            this.setState(2);
                            this.actionTimer = 1;
                            actionTimerMode = 1;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // Waits 10 ticks minus 2 per difficulty level, then returns to the decision step.
            case 4401: {
                this.actionTimer = 10 - this.getBonusDamage();
                actionTimerMode = 1;
                break;
            }
            // Same decision as command 44 with different supply limits and odds; the chance update
            // happens before the state check here, so it also runs in state 5.
            case 4500: {
                if (this.x <= 84 && GameCanvas.streak > 5) {
                    GameCanvas.hitChance += 5;
                } else {
                    this.updatePrice();
                }
                switch (this.state) {
                    case 2: {
                        if (GameCanvas.randomBelow(100) <= GameCanvas.hitChance) {
                            if (GameCanvas.randomBelow(5) < 2) {
                                if (GameCanvas.getSupply() < 5) {
                                    this.setState(1);
                                    break;
                                }
                                this.setState(3);
                                break;
                            } else {
                                if (GameCanvas.getSupply() < 10) {
                                    this.setState(0);
                                    break;
                                }
                                this.setState(3);
                                break;
                            }
                        } else if (GameCanvas.randomBelow(6) == 0) {
                            if (!this.isNearEdge()) {
                                this.setState(4);
                                break;
                            }
                            this.actionTimer = 10;
                            break;
                        } else {
                            this.actionTimer = 2;
                            break;
                        }
                    }
                    case 5: {
                        if (timerFired) {
                            this.setState(2);
                            this.actionTimer = 3;
                            actionTimerMode = 1;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 4501: {
                this.actionTimer = 10 - this.getBonusDamage();
                actionTimerMode = 1;
                break;
            }
            // State 2 hits always set a 3-tick wait and restart; supply under 5 gives state 1,
            // supply of 15 or more or a low roll gives state 3, otherwise state 0.
            case 4600: {
                if (this.x <= 84 && GameCanvas.streak > 5) {
                    GameCanvas.hitChance += 5;
                } else {
                    this.updatePrice();
                }
                switch (this.state) {
                    case 2: {
                        if (GameCanvas.randomBelow(100) <= GameCanvas.hitChance) {
                            if (GameCanvas.getSupply() < 5) {
                                this.setState(1);
                            } else if (GameCanvas.randomBelow(5) < 2 || GameCanvas.getSupply() >= 15) {
                                this.setState(3);
                            } else {
                                this.setState(0);
                            }
                            this.actionTimer = 3;
                            actionTimerMode = 1;
                            break;
                        } else if (GameCanvas.randomBelow(6) < 2) {
                            if (!this.isNearEdge()) {
                                this.setState(4);
                                break;
                            }
                            this.actionTimer = 5;
                            break;
                        } else {
                            this.actionTimer = 5;
                            break;
                        }
                    }
                    case 5: {
                        if (timerFired) {
                            this.setState(2);
                            this.actionTimer = 5;
                            actionTimerMode = 1;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 4601: {
                this.actionTimer = 5;
                actionTimerMode = 1;
                break;
            }
            // Besides the usual attacks, a low roll with enough supply (at least 5 while resourceA
            // is under 15, or at least 10) goes to state 6, whose next step spawns a type 2 unit 6
            // to the left.
            case 4700: {
                switch (this.state) {
                    case 2: {
                        if (this.x <= 84 && GameCanvas.streak > 5) {
                            GameCanvas.hitChance += 5;
                        } else {
                            this.updatePrice();
                        }
                        if (GameCanvas.randomBelow(100) <= GameCanvas.hitChance) {
                            if (GameCanvas.randomBelow(10) < 3) {
                                if ((GameCanvas.resourceA < 15 && GameCanvas.getSupply() >= 5) || GameCanvas.getSupply() >= 10) {
                                    this.setState(6);
                                    this.actionTimer = 1;
                                    actionTimerMode = 1;
                                    break;
                                }
                                if (GameCanvas.getSupply() < 5) {
                                    this.setState(0);
                                    break;
                                }
                                this.setState(4);
                                break;
                            } else {
                                if (GameCanvas.getSupply() < 6) {
                                    this.setState(0);
                                    break;
                                }
                                this.setState(3);
                                break;
                            }
                        } else if (GameCanvas.randomBelow(5) == 0) {
                            if (!this.isNearEdge()) {
                                this.setState(4);
                                break;
                            }
                            this.actionTimer = 5;
                            break;
                        } else {
                            this.actionTimer = 3;
                            break;
                        }
                    }
                    case 5: {
                        if (timerFired) {
                            this.setState(2);
                            this.actionTimer = 3;
                            actionTimerMode = 1;
                            break;
                        }

                        break;
                    }
                    case 6: {
                        GameCanvas.spawnUnit(2, 0, this.x - 6, this.y);
                        this.setState(2);
                        this.actionTimer = 3;
                        actionTimerMode = 1;
                        break;
                    }
                }
                break;
            }
            case 4701: {
                this.actionTimer = 5 - this.getBonusDamage();
                actionTimerMode = 1;
                break;
            }
            // Only state 2, or state 5 on a timed call, reaches the decision below; break dispatch
            // skips the post flags, so the step counter keeps its incremented value.
            case 4800: {
                // 仅在状态 2 或定时触发的状态 5 时继续决策
                switch (this.state) {
                    case 2:
                        break;
                    case 5: {
                        if (timerFired) {
                            this.setState(2);
                            break;
                        }
                        break dispatch;
                    }
                    case 6: {
                        GameCanvas.spawnUnit(0, 0, this.x - 6, this.y);
                        this.setState(2);
                        break dispatch;
                    }
                    default:
                        break dispatch;
                }
                // Unlike the other decision steps, the chance grows when x is at least 84 and the
                // streak is below 3.
                if (this.x >= 84 && GameCanvas.streak < 3) {
                    GameCanvas.hitChance += 5;
                } else {
                    this.updatePrice();
                }
                // On a hit, rolls d below 2 with supply of 15 or more go to state 6, other rolls
                // below 7 pick state 0 or 3 by supply, and a roll of 7 picks state 1 or 3.
                if (GameCanvas.randomBelow(100) <= GameCanvas.hitChance) {
                    int d = GameCanvas.randomBelow(8);
                    if (d < 7) {
                        if (d < 2 && GameCanvas.getSupply() >= 15) {
                            this.setState(6);
                            actionTimerMode = 1;
                            break;
                        }
                        if (GameCanvas.getSupply() < 10) {
                            this.setState(0);
                            break;
                        }
                        this.setState(3);
                        break;
                    } else if (GameCanvas.getSupply() < 10) {
                        this.setState(1);
                        break;
                    } else {
                        this.setState(3);
                        break;
                    }
                } else {
                    if (GameCanvas.randomBelow(10) < 2) {
                        if (!this.isNearEdge()) {
                            this.setState(4);
                            break;
                        }
                        if (GameCanvas.getSupply() < 10) {
                            this.setState(0);
                            break;
                        }
                        this.setState(3);
                        break;
                    } else {
                        this.actionTimer = 2;
                        break;
                    }
                }
            }
            case 4801: {
                this.actionTimer = 5 - this.getBonusDamage();
                actionTimerMode = 1;
                break;
            }
            // Command 49 is getCommandC for type 2 and isBusy holds while it runs: the side flips,
            // animation 41 plays without autoAttack, and setCommandIfAvailable's 80-tick timer
            // runs step 4901, which flips the side back (0 to -1 and back to 0) and plays
            // animation 46, whose end runs 4902.
            case 4900: {
                this.threat = 1;
                this.reset();
                this.side = -this.side - 1;
                if (this.direction != 1 && this.direction != 0) {
                    this.setAnimation(41, 1, false);
                } else {
                    this.setAnimation(41, 9, false);
                }
                GameCanvas.player.reset();
                GameCanvas.gameMode = 1;
                break;
            }
            case 4901: {
                this.side = -this.side - 1;
                if (this.direction != 1 && this.direction != 0) {
                    this.setAnimation(46, 1, true);
                    break;
                }
                this.setAnimation(46, 9, true);
                break;
            }
            case 4902: {
                this.activate();
                countMode = 1;
                break;
            }
            // Command 50 is the type 6 counterpart of command 49, with animations 81 and 82.
            case 5000: {
                this.threat = 1;
                this.reset();
                this.side = -this.side - 1;
                if (this.direction != 1 && this.direction != 0) {
                    this.setAnimation(81, 1, false);
                } else {
                    this.setAnimation(81, 9, false);
                }
                GameCanvas.player.reset();
                GameCanvas.gameMode = 1;
                break;
            }
            case 5001: {
                this.side = -this.side - 1;
                if (this.direction != 1 && this.direction != 0) {
                    this.setAnimation(82, 1, true);
                    break;
                }
                this.setAnimation(82, 9, true);
                break;
            }
            case 5002: {
                this.activate();
                countMode = 1;
                break;
            }
            case 5100: {
                GameCanvas.setLocked(true);
                this.setPosition(320, 434);
                this.moveTo(293, 434, true);
                break;
            }
            case 5101: {
                GameCanvas.setLocked(false);
                countMode = 1;
                break;
            }
            // Runs on GameCanvas.menuUnit after requestAction(52): the chosen spawner spends 15
            // ammo, this unit appears at the spawner with animation 25 and joins the obstacles,
            // and the animation's end removes it again.
            case 5200: {
                GameCanvas.spawner.spendAmmo(15);
                this.cooldownMax = 0;
                this.setPosition(GameCanvas.spawner.x, GameCanvas.spawner.y);
                this.setAnimation(25, 1, true);
                GameCanvas.obstacles.addElement(this);
                break;
            }
            case 5201: {
                GameCanvas.obstacles.removeElement(this);
                countMode = 1;
                break;
            }
            // Command 53 variant: the spawner's threat drops to 1 and it cools down for 50 ticks,
            // while this unit plays animation 24 one pixel lower.
            case 5300: {
                GameCanvas.spawner.threat = 1;
                GameCanvas.spawner.cooldown = 50;
                this.cooldownMax = 0;
                this.setPosition(GameCanvas.spawner.x, GameCanvas.spawner.y + 1);
                this.setAnimation(24, 1, true);
                GameCanvas.obstacles.addElement(this);
                break;
            }
            case 5301: {
                GameCanvas.obstacles.removeElement(this);
                countMode = 1;
                break;
            }
            default:
                break;
        }
        // Applied in this order, so a step setting both actionTimerMode and the local command ends
        // at commandTimer 0 and restarts at step 1.
        if (countMode != 0) {
            this.command = -1;
        }
        if (actionTimerMode != 0) {
            this.commandTimer = -1;
        }
        if (command != 0) {
            this.commandTimer = 0;
        }
    }

    public boolean isNearEdge() {
        // The edge used by the decision steps: at x 118 or more a unit does not step forward, and
        // walking in states 3 and 4 ends.
        return this.x >= 118;
    }

    public void separate() {
        // Tries the current spot, then one height up, one width left, one width right and one
        // height down, each measured from the original spot, stopping at the first spot clear of
        // GameCanvas.obstacles other than itself and the player; the down offset is kept without
        // being tested.
        boolean collides = false;
        boolean boolUp = false;
        boolean boolLeft = false;
        boolean boolRight = false;
        boolean boolDown = false;
        int oldX = this.x;
        int oldY = this.y;
        do {
            collides = false;
            Enumeration units = GameCanvas.obstacles.elements();
            while (units.hasMoreElements() && !collides) {
                Unit unit = (Unit) units.nextElement();
                collides = (this != unit && unit != GameCanvas.player && this.collidesWith(unit));
            }
            if (collides) {
                this.x = oldX;
                this.y = oldY;
                if (!boolUp) {
                    boolUp = true;
                    this.y -= this.getHeight();
                } else if (!boolLeft) {
                    boolLeft = true;
                    this.x -= this.getWidth();
                } else if (!boolRight) {
                    boolRight = true;
                    this.x += this.getWidth();
                } else if (!boolDown) {
                    boolDown = true;
                    this.y += this.getHeight();
                }
            }
        }
        while (collides && (!boolDown || !boolUp || !boolRight || !boolLeft));
    }

    public int screenLeft() {
        // Returns the world-space left edge: x minus the current frame's horizontal offset from
        // frameData, because the camera terms cancel.
        if (this.overrideX != -1) {
            return this.overrideX;
        }
        return this.screenX() + GameCanvas.getCameraX() - GameCanvas.frameData[this.getFrameSet()][this.frameIndex][1];
    }

    public int screenTop() {
        // World-space top edge: y minus the frame's vertical offset, plus groundOffset for type 1
        // through screenY.
        if (this.overrideY != -1) {
            return this.overrideY;
        }
        return this.screenY() + GameCanvas.getCameraY() - GameCanvas.frameData[this.getFrameSet()][this.frameIndex][2];
    }

    public int getWidth() {
        // Frame-derived width comes from GameCanvas.frameSize for the current set and frame unless
        // an override is set.
        if (this.widthOverride != 0) {
            return this.widthOverride;
        }
        return GameCanvas.frameSize(this.getFrameSet(), this.frameIndex, 0);
    }

    public int getHeight() {
        // Frame-derived height, unless heightOverride is nonzero.
        if (this.heightOverride != 0) {
            return this.heightOverride;
        }
        return GameCanvas.frameSize(this.getFrameSet(), this.frameIndex, 1);
    }

    public int getFrameSet() {
        // In direction mode every call picks the set: an idle unit with idle frames gets mode 4,
        // anything else gets loop mode 2 from attackFrames, and idle units other than type 3 are
        // frozen on frame 1 through setFrameIndex. A change of set restarts at frame 0, even after
        // that freeze.
        if (this.animated) {
            int prevIndex = this.animIndex;
            if (!this.isMoving() && this.hasMoveFrames) {
                this.animIndex = this.moveFrames[this.direction];
                this.animState = 4;
            } else {
                this.animIndex = this.attackFrames[this.direction];
                this.animState = 2;
                if (!this.isMoving() && this.type != 3) {
                    this.setFrameIndex(1);
                }
            }
            if (this.animIndex != prevIndex) {
                this.counter = this.frameIndex = 0;
            }
        }
        return this.animIndex;
    }

    public boolean isMoving() {
        // A target on only one axis does not count as moving.
        return this.targetX != -1 && this.targetY != -1;
    }

    public void spawnChild() {
        // Places a new fighter near the top centre and starts command 43+(type-10), so type 10
        // runs 43 and type 15 runs 48; type 10 sits left of centre facing 1, others sit right of
        // centre facing 3 and initialise hitChance.
        this.setState(2);
        // The y offset is 15 per unit returned by GameCanvas.getDifficultyBonus for scene 5.
        this.setPosition(64, 60 - 15 * GameCanvas.getDifficultyBonus(GameCanvas.sceneId == 5));
        if (this.type == 10) {
            this.x -= this.getWidth() / 2 + 5;
            this.setAnimationFrames(-1, GameCanvas.pathX[11], -1, GameCanvas.pathX[10], 1, 3, 2);
            this.setMoveFrames(-1, GameCanvas.pathX[2], -1, -1, 1);
        } else {
            this.x += this.getWidth() / 2 + 5;
            this.setMoveFrames(-1, -1, -1, GameCanvas.pathX[(this.type - 10) * 12 + 2], 3);
            this.updatePrice();
        }
        this.setCommand(43 + this.type - 10);
    }

    public int getCommandA() {
        // Script run by exhaust when ammo runs out: 35 for type 2, 37 for type 6, -1 for the rest.
        switch (this.type) {
            case 2: {
                return 35;
            }
            case 6: {
                return 37;
            }
            default: {
                return -1;
            }
        }
    }

    public int getCommandB() {
        // Script started by spendAmmo: 34 for type 2, 36 for type 6; -1 makes spendAmmo change
        // nothing.
        switch (this.type) {
            case 2: {
                return 34;
            }
            case 6: {
                return 36;
            }
            default: {
                return -1;
            }
        }
    }

    public int getCommandC() {
        // The busy script checked by isBusy: 49 for type 2, 50 for type 6.
        switch (this.type) {
            case 2: {
                return 49;
            }
            case 6: {
                return 50;
            }
            default: {
                return -1;
            }
        }
    }

    public void setCommandIfAvailable() {
        // Does not restart a running copy; the 80-tick wait set after setCommand has already run
        // step 0 decides when step 1 fires.
        if (this.getCommandC() != -1 && this.command != this.getCommandC()) {
            this.setCommand(this.getCommandC());
            this.actionTimer = 80;
        }
    }

    public void raiseThreat(int newThreat) {
        // Never lowers threat and caps it at 36: threat 30 with newThreat 40 gives 36, threat 10
        // with newThreat 5 stays 10.
        this.threat = Math.min(Math.max(this.threat, newThreat), 36);
    }

    public boolean spendAmmo(int spent) {
        // Ammo is taken only if some remains afterwards; spending 5 from 5 instead empties it
        // through exhaust, while types without getCommandB keep their ammo and just report it.
        if (this.getCommandB() != -1) {
            if (this.ammo - spent > 0) {
                this.ammo -= spent;
                if (this.command != this.getCommandB()) {
                    this.setCommand(this.getCommandB());
                }
            } else {
                this.exhaust();
            }
        }
        return this.ammo > 0;
    }

    public void exhaust() {
        // Repeated calls do nothing once ammo is 0; if the getCommandB script is running it gets
        // one more step (3401 or 3601, back to direction animation and moving to the player)
        // before getCommandA replaces it.
        if (this.ammo > 0 && this.getCommandA() != -1) {
            if (this.getCommandB() != -1 && this.command == this.getCommandB()) {
                this.execute(false);
            }
            this.ammo = 0;
            this.setCommand(this.getCommandA());
        }
    }

    public boolean isBusy() {
        // Only towers running their getCommandC script are busy; act stops before movement and
        // steerTowardPlayer skips them.
        return this.isTower() && this.getCommandC() != -1 && this.command == this.getCommandC();
    }

    public boolean isActive() {
        // Active means armed and not busy; steerTowardPlayer, performAction, drawTarget and type
        // 1's nearest-unit check all require it.
        return this.ammo > 0 && !this.isBusy();
    }

    public void requestAttention() {
        // Ignored while the game is locked or GameCanvas.auxCount is nonzero; otherwise it records
        // this unit as the rally unit that onCollide later uses and opens dialog 21.
        if (GameCanvas.lockState == 0 && GameCanvas.auxCount == 0) {
            GameCanvas.gameMode = 1;
            GameCanvas.rallyUnit = this;
            GameCanvas.openDialog(21);
        }
    }

    public void requestAction(int newValue) {
        // Only when the menu unit is idle: this unit becomes GameCanvas.spawner, which steps 5200
        // and 5300 read, and the menu unit starts the given command at once.
        if (GameCanvas.menuUnit.command == -1) {
            GameCanvas.spawner = this;
            GameCanvas.menuUnit.setCommand(newValue);
        }
    }
}

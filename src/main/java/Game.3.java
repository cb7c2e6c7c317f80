/*
 * Runs a full-screen game canvas on a Nokia handset. All game state lives in static fields, and
 * key presses and releases are turned into player moves, item use, camera panning and screen
 * changes. canOccupy checks whether an actor may stand where it is. run() reschedules itself
 * through Display.callSerially and only repaints and calls update() once 100 ms have passed since
 * the last frame. saveGame and loadGame write and read one record in a fixed field order, so they
 * must change together. openMenu, resetInput and enterLevel each clear a known set of the shared
 * counters before later code reads them.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public class Game extends FullCanvas implements Runnable {
    /**
     * Seven area names, the same count as the entries of columnCounts below.
     */
    public static final String[] areaNames = {"Bosque", "Fuerte Sur", "Fuerte Norte", "Mansión", "Mercader", "Entrada del castillo", "Alto del castillo"};
    public static final String[] mainMenuItems = {"Comenzar partida", "Restablecer partida", "Cómo jugar", "Opciones", "Mejores puntuaciones", "Extras"};
    public static final String[] extrasMenuItems = {"Antecedentes", "Luchando contra Dojo", "Acerca del juego", "Visualizar escenas", "Introducción Episodio 2"};
    public static final String[] helpMenuItems2 = {"Guardar/Restablecer", "Menú Movimiento", "Buscar", "Inventario", "Controles de combate", "Salud y puntos", "Indicadores"};
    public static final String[] helpMenuItems = {"Controles de juego", "Trucos para sigilo", "Trepar", "Muertes sigilosas", "Visión ninja"};
    public static final String[] scoreMenuItems = {"Ver puntuaciones", "", "Borrar todo"};
    public static final String[] restartLevelMessage = {"REINICIAR NIVEL", "", "Esta opción", "reiniciará el", "nivel en juego.", "", "¿Quieres continuar?"};
    public static final String[] abandonGameMessage = {"ABANDONAR PARTIDA", "", "Con esta opción", "abandonarás la", "partida en juego.", "", "¿Quieres continuar?"};
    public static final String[] deleteScoresMessage = {"BORRAR PUNTUACIONES", "", "Esta opción", "borrará la lista de", "mejores puntuaciones.", "", "¿Quieres continuar?"};
    /**
     * Soft-key labels, picked by index from getLeftSoftKey and getRightSoftKey; index 6 is null
     * and shows no label.
     */
    public static final String[] softKeyLabels = {"Atrás", "Salir", "Hecho", "Usar", "Sí", "No", null};
    /**
     * MIDP font constants: face 64 is proportional and 0 is system, style 0 is plain and 1 is
     * bold, size 8 is small, 0 is medium and 16 is large.
     */
    public static final Font smallFont = Font.getFont(64, 0, 8);
    public static final Font mediumFont = Font.getFont(64, 0, 0);
    public static final Font font = Font.getFont(64, 0, 16);
    public static final Font boldFont = Font.getFont(64, 1, 0);
    public static final Font boldLargeFont = Font.getFont(64, 1, 16);
    public static final Font fontSystemBoldMedium = Font.getFont(0, 1, 0);
    public static final Font fontSystemBoldLarge = Font.getFont(0, 1, 16);
    public static final byte[] columnCounts = {20, 28, 20, 15, 11, 24, 24};
    public static final byte[][] levelTileRows = {{10, 10, 10, 10, 6, 7, 8, 9, 10, 10, 10}, {15, 15, 15, 15, 11, 12, 13, 14, 15, 15, 15}};
    public static final int[] levelIndexes = {2, 3, 11, 3, 10, 14, 17, 8, 20, 22};
    /**
     * Read by enterLevel at index levelId - 2, so its 13 entries cover level ids 2 to 14.
     */
    public static final int[] costTable = {5, 10, 0, 0, 0, 30, 5, 0, 5, 10, 10, 15, 20};
    public static int[] enemyState = new int[60];
    public static int[] slotCounts = new int[10];
    public static final int[] backgroundIds = {5, 23, 28, 31, 19, 13, 25, 8, 17, 3, 15, 42, 33, 14};
    public static final int[] edgeWeights = {1, 3, 3, 3, 3, 8, 9, 11};
    /**
     * The single canvas; run, handleMenuKey and handleKeyRelease call through it, so it must be
     * set before they run.
     */
    public static Game instance;
    public static int currentTrack;
    public static boolean running = true;
    public static boolean paused = false;
    /**
     * Start time of the last frame run() let through; run() compares the clock against it to keep
     * frames at least 100 ms apart.
     */
    public static long lastFrameTime = System.currentTimeMillis();
    public static int screenState;
    public static int lastKey = -1;
    /**
     * getLeftSoftKey shows the back label on gameplay screens only while this is above zero.
     */
    public static int keyCount = 0;
    public static int playerX;
    public static int cursorOffsetX;
    public static int actionTimer;
    /**
     * Camera pan steps, moved in units of 8 by the digit keys while effectCount is 2 and zeroed by
     * resetInput.
     */
    public static int cameraStepX;
    public static int cameraStepY;
    public static int bonusCounter;
    public static int bonusTimer;
    public static String playerName2;
    public static int bestLevel;
    public static int maxLevelReached;
    public static int difficulty;
    public static boolean musicEnabled;
    public static boolean hasKey2;
    public static boolean enemyHints;
    public static int fadeCounter;
    public static Sprite player;
    public static int eventCount;
    public static int[] savedScores = new int[6];
    public static byte[] flagBytesA = new byte[6];
    public static byte[] flagBytesB = new byte[6];
    public static byte[] flagBytesC = new byte[42];
    public static byte[] flagBytesD = new byte[28];
    public static int cameraOffset;
    public static int boardWidth;
    public static int boardHeight;
    public static Vector actors = new Vector();
    /**
     * Input mode read by handleMenuKey: 0 is the item-aim mode, 1 moves the player, and 2 pans the
     * camera with the digit keys.
     */
    public static int effectCount;
    /**
     * Number of doorBoxes entries in use; loops stop here, not at the array length of 5.
     */
    public static int barCount;
    /**
     * Number of blocks entries in use, out of 24.
     */
    public static int blockCount;
    /**
     * Set to the player position minus 88 and 104 when camera mode starts; withinRadius uses the
     * same offsets.
     */
    public static int boundsLeft;
    public static int boundsTop;
    public static int[] playerStats = new int[5];
    public static int alertLevel;
    public static Sprite barrierActor;
    public static Rect[] doorBoxes = new Rect[5];
    public static Rect[] blocks = new Rect[24];
    public static int scrollTarget;
    /**
     * Nesting count changed by adjustPause; the game counts as paused while it is above zero.
     */
    public static int pauseDepth = 0;
    public static Sprite cancelMenu;
    public static boolean confirmed;
    public static int pickedItemId;
    public static boolean hasKey;
    public static Enemy alertTarget;
    public static int currentMap;
    public static int hudWidth;
    public static int blinkCounter;
    public static int fadeTimer;
    public static int hitIndex;
    public static int firstLine;
    public static int hitTarget;
    public static Sprite activeActor;
    public static Sprite bossActor;
    public static boolean errorFlag;
    public static boolean bossFight;
    public static Sprite fallbackTarget;
    public static int chosenIndex;
    public static byte[] itemCounts = new byte[7];
    /**
     * Capacity 225 fits the defaults from loadGame: 25 slots of 9 spaces, one per highScores
     * entry.
     */
    public static StringBuffer nameBuffer = new StringBuffer(225);
    public static int[] highScores = new int[25];
    /**
     * pageStyles, lineCounts and lines are parallel 100-entry buffers that enterLevel clears to
     * -1, 0 and null before it parses new text.
     */
    public static int[] pageStyles = new int[100];
    public static int[] lineCounts = new int[100];
    public static String[] lines = new String[100];

    // Writes scores, settings and progress as a single record of the "S" store.
    public static void saveGame() {
        // The store is deleted first, so the single addRecord below always creates record 1, the
        // id loadGame reads.
        RecordStore store = null;
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        byte[] data = null;
        try {
            RecordStore.deleteRecordStore("S");
        } catch (Exception e) {
        }
        try {
            store = RecordStore.openRecordStore("S", true);
            // The write order must match the read order in loadGame exactly: name text, 25 scores,
            // name, three ints, three booleans, 6 ints, then the three flag arrays.
            dataOut.writeUTF(nameBuffer.toString());
            for (int i = 0; i < 25; i++) {
                dataOut.writeInt(highScores[i]);
            }
            dataOut.writeUTF(playerName2);
            dataOut.writeInt(bestLevel);
            dataOut.writeInt(maxLevelReached);
            dataOut.writeInt(difficulty);
            dataOut.writeBoolean(hasKey2);
            dataOut.writeBoolean(musicEnabled);
            dataOut.writeBoolean(enemyHints);
            for (int i = 0; i < 6; i++) {
                dataOut.writeInt(savedScores[i]);
            }
            // Only flagBytesA, B and C are stored; flagBytesD is not written or read here.
            dataOut.write(flagBytesA);
            dataOut.write(flagBytesB);
            dataOut.write(flagBytesC);
            // Any exception is swallowed, so a failed save leaves no record and the next load
            // keeps the defaults.
            dataOut.flush();
            data = byteOut.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            dataOut.close();
            byteOut.close();
        } catch (Exception e2) {
        }
    }

    // Sets the defaults, then reads the saved record if one exists.
    public static void loadGame() {
        // Defaults are set first so that a missing store, for example on first launch, still
        // leaves every setting usable.
        nameBuffer.setLength(0);
        for (int i = 0; i < 25; i++) {
            highScores[i] = 0;
            for (int j = 0; j < 9; j++) {
                nameBuffer.append(' ');
            }
        }
        playerName2 = "Nombre";
        bestLevel = 0;
        maxLevelReached = 0;
        difficulty = 1;
        hasKey2 = true;
        musicEnabled = true;
        enemyHints = false;
        RecordStore store = null;
        ByteArrayInputStream byteIn = null;
        DataInputStream dataIn = null;
        byte[] data = null;
        try {
            // Opening with create set to false throws when the store does not exist; the catch
            // then leaves the defaults in place.
            store = RecordStore.openRecordStore("S", false);
            data = store.getRecord(1);
            byteIn = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(byteIn);
            // Fields are overwritten one by one, so a read that fails partway keeps the values
            // read so far and the defaults for the rest.
            nameBuffer.setLength(0);
            nameBuffer.append(dataIn.readUTF());
            for (int i = 0; i < 25; i++) {
                highScores[i] = dataIn.readInt();
            }
            playerName2 = dataIn.readUTF();
            bestLevel = dataIn.readInt();
            maxLevelReached = dataIn.readInt();
            difficulty = dataIn.readInt();
            hasKey2 = dataIn.readBoolean();
            musicEnabled = dataIn.readBoolean();
            enemyHints = dataIn.readBoolean();
            for (int i = 0; i < 6; i++) {
                savedScores[i] = dataIn.readInt();
            }
            // readFully fills each flag array in turn, in the same order saveGame wrote them.
            readFully(dataIn, flagBytesA);
            readFully(dataIn, flagBytesB);
            readFully(dataIn, flagBytesC);
            dataIn.close();
            byteIn.close();
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    // Repaints and updates at most every 100 ms; otherwise schedules itself again.
    public void run() {
        try {
            // Once running is false, nothing reschedules the loop from here.
            if (running) {
                updateMusic2();
                long time = System.currentTimeMillis();
                long diff = time - lastFrameTime;
                // Example: if the last frame was at 1000 ms and the clock is 1050, diff is 50, so
                // run only flushes repaints and queues itself again; at 1100 a frame runs. A
                // negative diff, from a clock going backwards, also counts as elapsed.
                if (diff >= 0 && diff < 100) {
                    instance.serviceRepaints();
                    if (GMidlet.GameMidlet != null) {
                        Display.getDisplay(GMidlet.GameMidlet).callSerially(instance);
                    }
                    return;
                }
                // The clock is stored before update(), so the time update() takes counts toward
                // the next 100 ms.
                lastFrameTime = time;
                instance.repaint();
                update();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Calls must be paired: each true needs a later false, or isPaused stays true.
     */
    public static void adjustPause(boolean s) {
        if (s) {
            pauseDepth++;
        } else {
            pauseDepth--;
        }
        // Held movement and cursor state is dropped whenever pausing changes, so nothing carries
        // over across the pause.
        resetInput();
    }

    public static boolean isPaused() {
        return pauseDepth > 0;
    }

    public static void handleMenuKey(int keyCode) {
        // The key is handled in two passes: first a mode-dependent switch on the game action, then
        // the digit and FIRE checks below, which see keyCode as it was remapped.
        switch (effectCount) {
            case 0:
                // Aim mode only sets the 2-unit step pair; nothing moves here.
                switch (instance.getGameAction(keyCode)) {
                    case 1: // UP
                        bonusTimer = -2;
                        break;
                    case 2: // LEFT
                        bonusCounter = -2;
                        break;
                    case 5: // RIGHT
                        bonusCounter = 2;
                        break;
                    case 6: // DOWN
                        bonusTimer = 2;
                        break;
                }
                break;
            default:
                break;
            case 1:
                switch (instance.getGameAction(keyCode)) {
                    case 1: /* UP */
                        // Moving toward ±999999 makes the player walk until stopped; pressing the
                        // opposite direction while already moving clears the target instead, so it
                        // acts as a stop.
                        if (player.targetY == 999999) {
                            player.clearTarget();
                        } else {
                            player.moveTo(player.posX, -999999, false);
                        }
                        break;
                    case 2: /* LEFT */
                        if (player.targetX == 999999) {
                            player.clearTarget();
                        } else {
                            player.moveTo(-999999, player.posY, false);
                        }
                        break;
                    case 6: /* DOWN */
                        if (player.targetY == -999999) {
                            player.clearTarget();
                        } else {
                            player.moveTo(player.posX, 999999, false);
                        }
                        break;
                    case 5: /* RIGHT */
                        if (player.targetX == -999999) {
                            player.clearTarget();
                        } else {
                            player.moveTo(999999, player.posY, false);
                        }
                        break;
                }
                break;
            case 2:
                // In camera mode the arrows and FIRE are rewritten to the digit codes '2', '4',
                // '6', '8' and '0', so the digit branch below handles both key styles alike.
                switch (instance.getGameAction(keyCode)) {
                    case 1: // UP -> '2'
                        keyCode = '2';
                        break;
                    case 2: // LEFT -> '4'
                        keyCode = '4';
                        break;
                    case 5: // RIGHT -> '6'
                        keyCode = '6';
                        break;
                    case 6: // DOWN -> '8'
                        keyCode = '8';
                        break;
                    case 8: // FIRE -> '0'
                        keyCode = '0';
                        break;
                }
                break;
        }
        // Codes 48 to 57 are the characters '0' to '9'; any digit first stops the player's walk.
        if (keyCode >= 48 && keyCode <= 57) {
            int num = keyCode - 48;
            player.clearTarget();
            // Camera mode: '0' returns to move mode, and the other digits pan by 8 per press, so
            // diagonals change both axes. For example, '9' adds 8 to both steps.
            if (effectCount == 2) {
                switch (num) {
                    case 0: // '0':
                        effectCount = 1;
                        break;
                    case 1: // '1':
                        cameraStepX -= 8;
                        cameraStepY -= 8;
                        break;
                    case 2: // '2':
                        cameraStepY -= 8;
                        break;
                    case 3: // '3':
                        cameraStepX += 8;
                        cameraStepY -= 8;
                        break;
                    case 4: // '4':
                        cameraStepX -= 8;
                        break;
                    case 6: // '6':
                        cameraStepX += 8;
                        break;
                    case 7: // '7':
                        cameraStepX -= 8;
                        cameraStepY += 8;
                        break;
                    case 8: // '8':
                        cameraStepY += 8;
                        break;
                    case 9: // '9':
                        cameraStepX += 8;
                        cameraStepY += 8;
                        break;
                }
            } else if (num == 0) {
                // Camera mode can be entered only on difficulty 0 or when the player's mode is
                // above zero; otherwise a message is shown.
                if (!(difficulty == 0 || player.mode > 0)) {
                    addMessage("Necesitas más altura.");
                } else {
                    effectCount = 2;
                    cameraStepY = 0;
                    cameraStepX = 0;
                    boundsLeft = player.posX - 88;
                    boundsTop = player.posY - 104;
                }
            } else if (num <= 7) {
                int index = num - 1;
                // Pressing the item already aimed in mode 0 switches back to move mode; any other
                // case tries to open that item's aim menu.
                if (effectCount != 0 || alertLevel != index) {
                    if (!useItem(index)) {
                        addMessage("No tienes.");
                    }
                } else {
                    effectCount = 1;
                }
            }
        }
        // FIRE in aim mode acts on the current target; in any other mode it opens the menu with
        // type -1, which puts input back in aim mode.
        if (instance.getGameAction(keyCode) == 8) {
            if (effectCount == 0) {
                if (cancelMenu != null) {
                    // On screen 7 the target is always replaced by fallbackTarget, so that sprite
                    // must be non-null there.
                    if (screenState == 7) {
                        cancelMenu = fallbackTarget;
                    }
                    // When interact() returns false, the target's type picks a level to enter;
                    // type 11 does so only while barrierActor is chasing the player.
                    if (!cancelMenu.interact()) {
                        switch (cancelMenu.type) {
                            case 9:
                                enterLevel(35);
                                break;
                            case 10:
                                enterLevel(26);
                                break;
                            case 11:
                                if (barrierActor.chaseTarget == player) {
                                    enterLevel(29);
                                }
                                break;
                        }
                    } else if (alertLevel == 0 || alertLevel == 2 || alertLevel == 1 || alertLevel == 4) {
                        removeItem(alertLevel);
                    }
                } else {
                    if (pickedItemId != -1) {
                        if (alertLevel == 5) {
                            startMove(pickedItemId);
                        }
                    }
                    if (hasKey) {
                        // With hasKey set, aiming item 6 consumes it and rebuilds the header and
                        // tile cache; any other aim enters level 32.
                        if (alertLevel == 6) {
                            removeItem(6);
                            initHeaderData();
                            resetTileCache();
                        } else {
                            enterLevel(32);
                        }
                    }
                }
                // Set after every FIRE in aim mode, even after enterLevel, so input always returns
                // to move mode.
                effectCount = 1;
            } else {
                openMenu(-1);
            }
        }
    }

    public static void handleKeyRelease(int keyCode) {
        // The left branch and UP break out of the switch, so they always end in state 10 with
        // bossFight cleared; RIGHT and DOWN return at once and keep only their own branch.
        if (screenState == 19) {
            switch (instance.getGameAction(keyCode)) {
                case 1: // UP
                    break;
                case 2: // LEFT
                    if (activeActor.state == 13 || activeActor.state == 15) {
                        activeActor.setState(10);
                        bossFight = false;
                    } else if (activeActor.state == 18) {
                        activeActor.clearTarget();
                        activeActor.setState(10);
                        activeActor.direction = 1;
                    } else {
                        errorFlag = false;
                    }
                    break;
                case 5: // RIGHT
                case 6: // DOWN
                    if (activeActor.state == 13 || activeActor.state == 15) {
                        activeActor.setState(10);
                        bossFight = false;
                    } else if (activeActor.state == 21) {
                        // Leaving state 21 shifts the actor 12 units right before it stops.
                        activeActor.posX += 12;
                        activeActor.clearTarget();
                        activeActor.setState(10);
                    } else {
                        errorFlag = false;
                    }
                    return;
                default:
                    return;
            }
            activeActor.setState(10);
            bossFight = false;
        } else if (isMenuScreen()) {
            resetInput();
        }
    }

    public static void resetInput() {
        // The player's walk target is kept while paused, so it resumes when the pause ends.
        if (!isPaused() && player != null) {
            player.clearTarget();
        }
        bonusCounter = 0;
        bonusTimer = 0;
        actionTimer = 0;
        cursorOffsetX = 0;
        cameraStepX = 0;
        cameraStepY = 0;
    }

    // Whether the actor may stand at its current position.
    public static boolean canOccupy(Sprite actor) {
        // Off the menu screens, and on screen 7, every position is accepted without checks.
        if (!isMenuScreen() || screenState == 7) {
            return true;
        }
        boolean valid = false;
        boolean blocked = false;
        int px = actor.posX;
        int py = actor.posY;
        // A player with mode above zero must be inside a door box of the same mode. lineFlag 1
        // sets eventCount from the horizontal distance to the box centre, for example centre 100
        // and x 20 give 80 / 2 - 16 = 24. lineFlag 2 picks the speed by which side of the centre
        // line the player is on.
        if (actor == player) {
            int mode = player.mode;
            if (mode <= 0) {
                valid = true;
            } else if (barCount == 0) {
                valid = true;
            } else {
                for (int i = 0; i < barCount && !blocked; i++) {
                    blocked = doorBoxes[i].lineStart == mode && doorBoxes[i].contains(px, py);
                    if (blocked) {
                        if (doorBoxes[i].lineFlag == 1) {
                            eventCount = Math.abs((doorBoxes[i].centerX - player.posX) / 2) - 16;
                        } else if (doorBoxes[i].lineFlag == 2) {
                            if (py > doorBoxes[i].centerY) {
                                player.setSpeed(5, 5);
                            } else {
                                player.setSpeed(5, 2);
                            }
                        }
                    }
                }
                // Outside every matching box the result comes from advancePlayerTurn(): when it
                // returns true the remaining checks are skipped.
                if (!blocked && advancePlayerTurn()) {
                    return true;
                }
                valid = true;
            }
        } else if (actor.mode == 0) {
            valid = true;
        } else {
            // Other actors with a mode other than 0 are valid only inside a door box whose
            // lineStart equals their mode.
            for (int i = 0; i < barCount && !valid; i++) {
                valid = doorBoxes[i].lineStart == actor.mode && doorBoxes[i].contains(px, py);
            }
        }
        valid = valid && px >= 0 && px < boardWidth && py >= 0 && py < boardHeight;
        for (int i = 0; i < blockCount; i++) {
            // A block only stops actors whose mode equals its lineStart.
            valid = valid && (blocks[i].lineStart != actor.mode || !blocks[i].contains(px, py));
        }
        // On screens 0 to 4 the zero row and column are excluded as well, not just positions past
        // the board.
        switch (screenState) {
            case 0:
            case 1:
            case 2:
            case 4:
                valid &= actor.posX > 0 && actor.posY > 0 && actor.posX < boardWidth && actor.posY < boardHeight;
                break;
            case 3:
                valid &= actor.posX > 0 && actor.posY > 0 && actor.posX < boardWidth && actor.posY < boardHeight + 10;
                break;
        }
        Enumeration e = actors.elements();
        // Stops at the first other actor on the same mode whose hitTest covers this position.
        while (e.hasMoreElements() && valid) {
            Sprite s = (Sprite) e.nextElement();
            valid = s == actor || s.mode != actor.mode || !s.hitTest(actor.posX, actor.posY);
        }
        return valid;
    }

    /**
     * Sum of getRangeByType over every actor; 0 when the actor list is empty.
     */
    public static int sumWeights() {
        int sum = 0;
        Enumeration e = actors.elements();
        while (e.hasMoreElements()) {
            Sprite s = (Sprite) e.nextElement();
            sum += s.getRangeByType();
        }
        return sum;
    }

    public static boolean useItem(int type) {
        // The count is checked before opening the menu, so an item with no stock never becomes the
        // aim target.
        if (itemCounts[type] <= 0) {
            return false;
        }
        openMenu(type);
        return true;
    }

    public static void enterLevel(int levelId) {
        // An open overlay is closed first so the new level's screen replaces it.
        if (isOverlayScreen()) {
            goBack();
        }
        // Only ids 1 to 14 raise the reached and best marks; 0 and 15 or more leave them
        // unchanged.
        if (levelId < 15 && levelId != 0) {
            if (levelId > fadeCounter) {
                fadeCounter = levelId;
            }
            if (levelId > bestLevel) {
                bestLevel = levelId;
            }
        }
        if (levelId > 1) {
            if (levelId < 15 && screenState != 13) {
                // Ids 2 to 14 add a bonus from costTable unless the screen is 13. For example,
                // level 7 reads costTable[5], which is 30.
                addBonus(4, costTable[levelId - 2]);
            }
        }
        currentMap = levelId;
        hudWidth = 124;
        // The page buffers must be cleared before parseMenuItems fills them, or text from the
        // previous level would stay.
        for (int i = 0; i < 100; i++) {
            lines[i] = null;
            pageStyles[i] = -1;
            lineCounts[i] = 0;
        }
        hitTarget = -1;
        firstLine = 0;
        hitIndex = -1;
        blinkCounter = 0;
        fadeTimer = 0;
        parseMenuItems();
        nextPage();
        navigateTo(23);
    }

    /**
     * Puts input in aim mode for the given item type: it clears steps and confirmation and places
     * the cursor. Type -1, used on FIRE, aims no item.
     */
    public static void openMenu(int type) {
        bonusCounter = 0;
        bonusTimer = 0;
        actionTimer = 0;
        cursorOffsetX = 0;
        effectCount = 0;
        confirmed = false;
        alertLevel = type;
        // Screen 7 uses a fixed cursor point of 88, 116; other non-menu screens leave the cursor
        // where it is.
        if (screenState == 7) {
            moveCursor(88, 116);
        } else if (isMenuScreen()) {
            // By default the cursor sits 9 units above the player's position.
            int cx = player.posX;
            int cy = player.posY - 9;
            switch (type) {
                case 0:
                case 1:
                case 2:
                case 4:
                    if (alertTarget != null) {
                        cx = alertTarget.posX;
                        cy = alertTarget.posY - 9;
                    }
                    break;
                case 5:
                    Rect nearest = null;
                    int bestDist = -1;
                    for (int i = 0; i < barCount; i++) {
                        Rect door = doorBoxes[i];
                        if (door != null) {
                            // Type 5 aims at the door box nearest to a point 21 units above the
                            // player, among boxes one mode above the player's own. On screen 3 the
                            // player's x is kept when the player stands between the box's left and
                            // right edges.
                            int dist = door.nearestCornerDist(player.posX, player.posY - 21);
                            if ((bestDist == -1 || dist < bestDist) && door.lineStart == player.mode + 1) {
                                bestDist = dist;
                                nearest = door;
                            }
                        }
                    }
                    if (nearest != null) {
                        cx = nearest.nearestX;
                        cy = nearest.nearestY;
                        if (screenState == 3 && player.posX > nearest.left && player.posX < nearest.right) {
                            cx = player.posX;
                        }
                    }
                    break;
            }
            // A cursor point outside the bounds falls back to the default spot above the player.
            if (!inBounds(cx, cy)) {
                cx = player.posX;
                cy = player.posY - 9;
            }
            moveCursor(cx, cy);
        }
    }

    public static void addItems(int type, int amount) {
        // The count is not capped, and a negative amount can lower it below zero.
        itemCounts[type] += amount;
    }

    public static void removeItem(int type) {
        // Never goes below zero; when the aimed item runs out, input returns to move mode so
        // nothing stays aimed at an empty item.
        if (itemCounts[type] > 0) {
            itemCounts[type]--;
        }
        if (itemCounts[type] == 0 && alertLevel == type) {
            effectCount = 1;
        }
    }

    /**
     * Sets chosenIndex to the lowest held item; findPrevItem and findNextItem then search from it
     * without changing it, and return -1 when nothing is held on that side.
     */
    public static boolean findFirstItem() {
        for (int i = 0; i < 7; i++) {
            if (itemCounts[i] > 0) {
                chosenIndex = i;
                return true;
            }
        }
        return false;
    }

    public static int findPrevItem() {
        for (int i = chosenIndex - 1; i >= 0; i--) {
            if (itemCounts[i] > 0) {
                return i;
            }
        }
        return -1;
    }

    public static int findNextItem() {
        for (int i = chosenIndex + 1; i < 7; i++) {
            if (itemCounts[i] > 0) {
                return i;
            }
        }
        return -1;
    }

    // Whether the point lies within the difficulty-dependent radius around the player.
    public static boolean withinRadius(int x, int y) {
        int dist = 0;
        // On difficulty 0 the distance stays 0, so every point passes.
        if (difficulty > 0) {
            // The 88 and 104 offsets are the same ones boundsLeft and boundsTop subtract. Example:
            // on difficulty 2 the limit is 16000, and dx 100, dy 60 give 10000 + 3600 = 13600,
            // which passes.
            int dx = x + 88 - player.posX;
            int dy = y + 104 - player.posY;
            dist = dx * dx + dy * dy;
        }
        return dist < 24000 - 4000 * difficulty;
    }

    public static void handleAction() {
        // The && binds first, so screen 19 goes back only when there is no boss, while screen 23
        // always goes back.
        if (screenState == 19 && bossActor == null || screenState == 23) {
            goBack();
        } else if (isMenuScreen() || screenState == 19) {
            navigateTo(9);
        }
    }

    public void keyPressed(int keyCode) {
        // Every key reaches handleCommand before the pause check, so it runs even while paused.
        handleCommand(keyCode);
        if (paused) {
            // While paused, every key except -10 is ignored after handleCommand.
            if (keyCode == -10) {
                resume();
            }
        } else if (isShown()) {
            if (isGameplayScreen()) {
                handleKeyAction(keyCode);
            } else if (keyCode == 35) {
                handleAction();
            } else if (keyCode == 42) {
                if (screenState == 22) {
                    goBack();
                } else if (isMenuScreen() && findFirstItem()) {
                    navigateTo(22);
                }
            } else if (isMenuScreen()) {
                // While scrollTarget is ahead of playerX, a key only snaps it back and is not
                // passed on.
                if (scrollTarget - playerX > 0) {
                    scrollTarget = playerX;
                } else if (!isPaused()) {
                    handleMenuKey(keyCode);
                }
            } else {
                handleKey(keyCode);
            }
        }
    }

    public void keyReleased(int keyCode) {
        if (running) {
            handleKeyRelease(keyCode);
        }
    }

    public int getLeftSoftKey() {
        // Returns an index into softKeyLabels: screens 17 and 28 to 30 show "Sí" and "No", screen
        // 22 shows "Usar" and "Atrás", and 6 shows no label.
        switch (screenState) {
            case 17:
            case 28:
            case 29:
            case 30:
                return 4;
            case 22:
                return 3;
            default:
                if (isGameplayScreen() && keyCount > 0) {
                    return 0;
                }
                return 6;
        }
    }

    public int getRightSoftKey() {
        switch (screenState) {
            case 17:
            case 28:
            case 29:
            case 30:
                return 5;
            case 22:
                return 0;
            default:
                if (isGameplayScreen()) {
                    return 1;
                }
                return 6;
        }
    }

}

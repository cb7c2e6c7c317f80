import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends FullCanvas
implements Runnable {
    public static final String[] areaNames = {"Bosque", "Fuerte Sur", "Fuerte Norte", "Mansi\u00f3n", "Mercader",
            "Entrada del castillo", "Alto del castillo"};
    public static final String[] mainMenuItems = {"Comenzar partida", "Restablecer partida", "C\u00f3mo jugar", "Opciones",
            "Mejores puntuaciones", "Extras"};
    public static final String[] helpTopics = {"Guardar/Restablecer", "Men\u00fa Movimiento", "Buscar", "Inventario",
            "Controles de combate", "Salud y puntos", "Indicadores"};
    public static final String[] controlTopics = {"Controles de juego", "Trucos para sigilo", "Trepar", "Muertes sigilosas",
            "Visi\u00f3n ninja"};
    public static final String[] scoreMenuItems = {"Ver puntuaciones", "", "Borrar todo"};
    public static final String[] abandonGameText = {"ABANDONAR PARTIDA", "", "Con esta opci\u00f3n", "abandonar\u00e1s la",
            "partida en juego.", "", "\u00bfQuieres continuar?"};
    public static final String[] softKeys = {"Atr\u00e1s", "Salir", "Hecho", "Usar", "", "", null};
    public static final Font font = Font.getFont(64, 0, 16);
    public static final byte[] dataBytes = {};
    public static final int[] dataInts = {};
    public static int[] levelCounts = new int[60];
    public static int[] levelRates = new int[60];
    public static int[] levelLimits = new int[60];
    public static int[] specialSlots = new int[10];
    public static int[] cellImages = new int[176];
    public static int[] cellTypes = new int[176];
    public static Random random = new Random();
    public static Image bufferImage;
    public static Image extraImage;
    public static Graphics bufferGraphics;
    public static Sound[] soundEffects = new Sound[3];
    public static Thread gameThread;
    public static Screen activeScreen;
    public static Image[] tileImages = new Image[70];
    public static int[][][] frameTable = new int[112][][];
    public static boolean paused = false;
    public static int currentLevel;
    public static String statusText;
    public static int difficulty;
    public static Sprite player;
    public static int eventCount;
    public static byte[] stateBytes = new byte[42];
    public static byte[] optionBytes = new byte[28];
    public static byte[] cellMap = new byte[1764];
    public static byte[] attributeData = new byte[24];
    public static int cameraX;
    public static int counter;
    public static int halfStride;
    public static Vector actors = new Vector();
    public static int effectCount;
    public static int stepCount;
    public static int boundsLeft;
    public static int boundsTop;
    public static int[] slots = new int[5];
    public static Rect[] blocks = new Rect[24];
    public static Sprite idleActor;
    public static Enemy actionButton;
    public static Sprite targetSprite;
    public static int alarmLevel;
    public static int timeLimit;
    public static Enemy alertTarget;
    public static Rect activeTrigger;
    public static int groundLevel;
    public static Sprite secondActor;
    public static Sprite firstActor;
    public static Sprite[] actorPoolA = new Sprite[10];
    public static Sprite[] actorPoolB = new Sprite[10];
    public static Vector effects = new Vector();
    public static int pendingFirstType;
    public static int pendingSecondType;
    public static boolean alertTriggered;

    public static int randomInt(int n) {
        return (random.nextInt() & Integer.MAX_VALUE) % n;
    }

    public static Sprite spawnActor(int n, int n2, int n3, int n4) {
        if (n2 == 18) {
            for (int i = 0; i < 10; ++i) {
                if (actorPoolA[i].command != -1) continue;
                actorPoolA[i].setType(n);
                actorPoolA[i].setPosition(n3, n4);
                actorPoolA[i].slotData[0] = -1;
                actorPoolA[i].slotData[2] = 0;
                actorPoolA[i].setCommand(42);
                Game.effects.addElement(actorPoolA[i]);
                return actorPoolA[i];
            }
        }
        if (n2 == 19) {
            for (int i = 0; i < 10; ++i) {
                if (actorPoolB[i].command != -1) continue;
                actorPoolB[i].setType(n);
                actorPoolB[i].setPosition(n3, n4);
                actorPoolB[i].slotData[0] = -1;
                actorPoolB[i].slotData[2] = 0;
                actorPoolB[i].setCommand(42);
                Game.effects.addElement(actorPoolB[i]);
                return actorPoolB[i];
            }
        }
        return null;
    }

    public static void requestPrimaryAction(Enemy actionButton) {
        if (Game.idleActor.command == -1) {
            Game.actionButton = actionButton;
            idleActor.setCommand(52);
        }
    }

    public static void requestSecondaryAction(Enemy actionButton) {
        if (Game.idleActor.command == -1) {
            Game.actionButton = actionButton;
            idleActor.setCommand(53);
        }
    }

    public static void queueEvent(int n, int n2, int n3) {
        Enemy a = new Enemy(4);
        a.kind = n;
        a.amount = n2;
        int n4 = n3 % 4 - difficulty;
        if (n4 == 0) {
            a.icons[3] = Math.max(0, n3 % 6 - difficulty + 1);
        }
        a.icons[0] = Math.max(0, n4);
        Game.actors.addElement(a);
    }

    public static void startMove(int n) {
        if (currentLevel == 3) {
            player.setCommand(7);
        } else {
            Game.player.setPosition(Game.targetSprite.x, Game.targetSprite.y);
            Game.navigateTo(21);
        }
        player.mode = n;
        Game.effectCount = 1;
    }

    public static boolean advancePlayerTurn() {
        if (Game.player.mode <= 0 || isOverlayScreen()) return false;
        if (currentLevel >= 3 && player.facing != 2) return false;
        if (currentLevel >= 3) {
            Game.player.y += groundLevel;
        } else {
            Game.eventCount = 0;
            Game.player.setSpeed(7, 5);
            switch (Game.player.facing) {
                case 1: {
                    Game.player.x += 20;
                    Game.player.y += 30;
                    break;
                }
                case 0: {
                    if (currentLevel != 0) {
                        Game.player.y += 2;
                        break;
                    }
                    Game.saveLevelProgress(1);
                    return true;
                }
                case 2: {
                    Game.player.y += groundLevel;
                    break;
                }
                case 3: {
                    Game.player.x -= 20;
                    Game.player.y += 30;
                }
            }
        }
        --Game.player.mode;
        int n = timeLimit;
        if (Game.player.facing == 2) {
            n -= 1300;
        } else if (Game.player.facing == 0) {
            n += 400;
        }
        Game.alertTriggered = false;
        if (n < 800 && Game.alertTarget != null && Game.alertTarget.state == 1 && Game.alertTarget.mode == Game.player.mode) {
            Game.alertTriggered = true;
            Game.alertTarget.reset();
        }
        Game.navigateTo(25);
        return true;
    }

    public static int getTriggerCost(Sprite sprite) {
        if (Game.activeTrigger != null && Game.player.mode == sprite.mode && Game.activeTrigger.crosses(Game.player, sprite)) {
            return Game.activeTrigger.lineFlag;
        }
        return 1000;
    }

    /*
     * Draws frame n2 of tile n clipped to its frame box on the 176x208 screen;
     * a non-zero n5 mirrors the frame through DirectGraphics.
     */
    public static void drawTile(Graphics graphics, int n, int n2, int n3, int n4, int n5) {
        if (n == -1) {
            return;
        }
        int[] frame = frameTable[n][n2];
        if (n5 == 0) {
            n3 -= frame[4];
        } else {
            n3 -= frame[2] - frame[4];
        }
        n4 -= frame[5];
        if (n3 >= 176 || n4 >= 208 || n3 + frame[2] <= 0 || n4 + frame[3] <= 0) {
            return;
        }
        graphics.setClip(n3, n4, frame[2], frame[3]);
        n4 -= frame[1];
        if (n5 == 0) {
            n3 -= frame[0];
            Game.drawTileImage(graphics, getCharCode(n), n3, n4, 20);
        } else {
            n3 -= tileImages[getCharCode(n)].getWidth() - frame[0] - frame[2];
            Game.drawTileImageDirect(graphics, getCharCode(n), n3, n4, 20, n5);
        }
        graphics.setClip(0, 0, 176, 208);
    }

    public static int getCharCode(int n) {
        return ""
                .charAt(n);
    }

    public static void applyPendingTypes() {
        if (pendingFirstType != -1) {
            Game.firstActor.setType(pendingFirstType);
            pendingFirstType = -1;
        }
        if (pendingSecondType != -1) {
            Game.secondActor.setType(pendingSecondType);
            pendingSecondType = -1;
        }
    }

    public static void initTileTables() {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 22; col++) {
                int type = 1;
                cellImages[row * 22 + col] = -1;
                if (isBitSet(col, 2628321)) {
                    type = 2;
                }
                if (col == 10) {
                    type = 6;
                }
                cellTypes[row * 22 + col] = type;
            }
            levelCounts[0] = 4;
            levelCounts[2] = 3;
            levelRates[0] = 2;
            levelRates[2] = 1;
            levelLimits[0] = 5 - difficulty;
            levelLimits[2] = 8 - difficulty;
            cellImages[10] = 83;
            cellImages[11] = 84;
            cellImages[12] = 85;
            cellImages[19] = 86;
            cellImages[20] = 86;
            cellImages[0] = 87;
            cellImages[15] = 88;
            cellImages[13] = 89;
            cellImages[2] = 90;
            cellImages[17] = 91;
            cellImages[1] = 92;
            cellImages[18] = 82;
            cellImages[21] = 82;
            cellTypes[20] = 3;
            cellTypes[18] = 10;
            levelCounts[10] = 10;
            levelCounts[12] = 6;
            levelRates[10] = 2;
            levelRates[12] = 3;
            levelLimits[10] = 4;
            levelLimits[12] = 3;
            cellImages[32] = 64;
            cellImages[33] = 65;
            cellImages[34] = 66;
            cellImages[35] = 67;
            cellImages[37] = cellImages[35];
            cellImages[39] = 70;
            cellImages[22] = 68;
            cellImages[24] = 69;
            cellTypes[22] = 2;
            cellTypes[24] = 2;
            levelCounts[20] = 10;
            levelCounts[21] = 5;
            levelRates[20] = 2;
            levelRates[21] = 2;
            levelLimits[20] = 4;
            levelLimits[21] = 3;
            cellImages[54] = 56;
            cellImages[55] = 57;
            cellImages[56] = 58;
            cellImages[57] = 59;
            cellImages[44] = 61;
            cellImages[45] = 62;
            cellImages[61] = 63;
            cellImages[59] = 60;
            cellTypes[44] = 2;
            levelCounts[30] = 15;
            levelCounts[31] = 5;
            levelRates[30] = 2;
            levelRates[31] = 2;
            levelLimits[30] = 5;
            levelLimits[31] = 4;
            cellImages[76] = 48;
            cellImages[77] = 49;
            cellImages[78] = 50;
            cellImages[79] = 51;
            cellImages[66] = 53;
            cellImages[67] = 54;
            cellImages[83] = 55;
            cellImages[81] = 52;
            cellTypes[66] = 2;
            cellTypes[67] = 2;
            levelCounts[40] = 2;
            levelCounts[41] = 0;
            levelRates[40] = 4;
            levelRates[41] = 0;
            levelLimits[40] = 4;
            levelLimits[41] = 0;
            cellImages[98] = 41;
            cellImages[99] = 42;
            cellImages[100] = 43;
            cellImages[101] = 44;
            cellImages[103] = cellImages[101];
            cellImages[105] = 47;
            cellImages[93] = 46;
            cellImages[88] = 45;
            cellTypes[88] = 2;
            levelCounts[50] = 6;
            levelCounts[52] = 5;
            levelCounts[55] = 0;
            levelRates[50] = 2;
            levelRates[52] = 2;
            levelRates[55] = 0;
            levelLimits[50] = 3;
            levelLimits[52] = 2;
            levelLimits[55] = 0;
            cellImages[120] = 24;
            cellImages[121] = 25;
            cellImages[122] = 26;
            cellImages[123] = 27;
            cellImages[125] = 28;
            cellImages[127] = 29;
            cellImages[115] = 30;
            cellImages[110] = 31;
            cellImages[112] = 32;
            specialSlots[0] = 2;
            specialSlots[9] = 2;
            specialSlots[5] = 4;
            specialSlots[6] = 5;
            cellImages[140] = 16;
            cellImages[138] = 17;
            cellImages[137] = 18;
            cellImages[132] = 14;
            cellImages[136] = 21;
            cellImages[139] = 19;
            cellImages[162] = 16;
            cellImages[160] = 17;
            cellImages[159] = 18;
            cellImages[154] = 15;
            cellImages[158] = 22;
            cellImages[161] = 20;
            cellImages[163] = 23;
        }
    }

    public static void drawTileImage(Graphics graphics, int n, int n2, int n3, int n4) {
        graphics.drawImage(Game.tileImages[n], n2, n3, n4);
    }

    public static void drawTileImageDirect(Graphics graphics, int n, int n2, int n3, int n4, int n5) {
        DirectUtils.getDirectGraphics(graphics).drawImage(Game.tileImages[n], n2, n3, n4, n5);
    }

    public static int getGold() {
        if (Game.isMenuScreen()) {
            return Game.boundsLeft;
        }
        return 0;
    }

    public static int getExperience() {
        if (Game.isMenuScreen()) {
            return Game.boundsTop;
        }
        return 0;
    }

    public static boolean isBitSet(int n, int n2) {
        return (n2 & 1 << n) != 0;
    }

    public static void initHeaderData() {
        int n = 0;
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 3; ++j) {
                for (int k = 0; k < 4; ++k) {
                    if (i != 0 || Game.attributeData[n] != 0) {
                        Game.cellMap[i * Game.halfStride + (j + 1) * Game.cameraX + k + 13] = Game.attributeData[n];
                    }
                    ++n;
                }
            }
        }
        Game.blocks[alarmLevel] = new Rect(205, 38, 18, 20);
        Game.blocks[alarmLevel + 1] = new Rect(254, 38, 18, 20);
    }

    /* Returns the n-th '|'-separated field of the string, or null if there are fewer fields. */
    public static String getDelimitedField(String string, int n) {
        int n2 = 0;
        while (true) {
            if (n <= 0) {
                return string.substring(n2, Game.mod(string.indexOf(124, n2), string.length() + 1));
            }
            n2 = string.indexOf(124, n2) + 1;
            if (n2 == 0) break;
            --n;
        }
        return null;
    }

    public static int booleanToInt(boolean bl) {
        if (bl) {
            return 1;
        }
        return 0;
    }

    public static int readFully(InputStream inputStream, byte[] byArray) {
        int n = 0;
        int n2 = 0;
        try {
            if (inputStream == null) return -1;
            do {
                if (n >= byArray.length) return n;
                n2 = inputStream.read(byArray, n, byArray.length - n);
                n += n2;
            } while (n2 != -1 && n <= byArray.length);
            return n;
        }
        catch (IOException iOException) {
        }
        return n;
    }
}

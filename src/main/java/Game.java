import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Extends the Nokia full-screen canvas, but every piece of game state is static, so `loadLevel`
 * and the rest of the game share one world no matter which instance runs.
 *
 * Every field and method is static. In the code here, instance is used only to reach getGameAction
 * when decoding keys.
 *
 * Implements Runnable so that resume can queue the single instance with Display.callSerially.
 */
public class Game extends FullCanvas implements Runnable {

    // Area names.
    public static final String[] areaNames = new String[] {
            "Bosque",
            "Fuerte Sur",
            "Fuerte Norte",
            "Mansión",
            "Mercader",
            "Entrada del castillo",
            "Alto del castillo"
    };

    // Chapter / scene titles.
    public static final String[] chapterNames = new String[] {
            "Antecedentes",
            "Introducción",
            "Michiko",
            "Rescate",
            "Joya de la Tierra",
            "Chicos malos",
            "",
            "Trato hecho",
            "No puede ser bueno",
            "¡Ataque al castillo!",
            "",
            "Rehén",
            "A un lado",
            "La muerte habla",
            "Fin del Episodio 1",
            "Avance del episodio 2"
    };

    // Main menu items.
    public static final String[] mainMenuItems = new String[] {
            "Comenzar partida",
            "Restablecer partida",
            "Cómo jugar",
            "Opciones",
            "Mejores puntuaciones",
            "Extras"
    };

    // Extras menu items.
    public static final String[] extrasMenuItems = new String[] {
            "Antecedentes",
            "Luchando contra Dojo",
            "Acerca del juego",
            "Visualizar escenas",
            "Introducción Episodio 2"
    };

    // Second set of help topics (save/load, inventory, combat, etc.).
    public static final String[] helpMenuItems2 = new String[] {
            "Guardar/Restablecer",
            "Menú Movimiento",
            "Buscar",
            "Inventario",
            "Controles de combate",
            "Salud y puntos",
            "Indicadores"
    };

    // First set of help topics (gameplay basics, stealth, ninja vision).
    public static final String[] helpMenuItems = new String[] {
            "Controles de juego",
            "Trucos para sigilo",
            "Trepar",
            "Muertes sigilosas",
            "Visión ninja"
    };

    public static final String[] clearScoresItems = new String[] {
            "",
            "",
            "",
            "",
            "Borrar todo"
    };

    public static final String[] scoreMenuItems = new String[] {
            "Ver puntuaciones",
            "",
            "Borrar todo"
    };

    // Confirmation prompts shown before destructive actions.
    public static final String[] restartLevelMessage = new String[] {
            "REINICIAR NIVEL",
            "",
            "Esta opción",
            "reiniciará el",
            "nivel en juego.",
            "",
            "¿Quieres continuar?"
    };

    public static final String[] abandonGameMessage = new String[] {
            "ABANDONAR PARTIDA",
            "",
            "Con esta opción",
            "abandonarás la",
            "partida en juego.",
            "",
            "¿Quieres continuar?"
    };

    public static final String[] deleteSaveMessage = new String[] {
            "BORRAR P.GUARDADAS",
            "",
            "Esta opción",
            "borrará todas las",
            "partidas guardadas.",
            "",
            "¿Quieres continuar?"
    };

    public static final String[] deleteScoresMessage = new String[] {
            "BORRAR PUNTUACIONES",
            "",
            "Esta opción",
            "borrará la lista de",
            "mejores puntuaciones.",
            "",
            "¿Quieres continuar?"
    };

    // Soft-key labels.
    public static final String[] softKeyLabels = new String[] {
            "Atrás",
            "Salir",
            "Hecho",
            "Usar",
            "Sí",
            "No",
            null
    };

    // ------------------------------------------------------------------
    //  Fonts
    // ------------------------------------------------------------------

    public static final Font smallFont = Font.getFont(
            Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    public static final Font mediumFont = Font.getFont(
            Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);

    public static final Font largeFont = Font.getFont(
            Font.FACE_PROPORTIONAL,
            Font.STYLE_PLAIN,
            Font.SIZE_LARGE);

    public static final Font boldFont = Font.getFont(
            Font.FACE_PROPORTIONAL,
            Font.STYLE_BOLD,
            Font.SIZE_MEDIUM);

    public static final Font boldLargeFont = Font.getFont(
            Font.FACE_PROPORTIONAL,
            Font.STYLE_BOLD,
            Font.SIZE_LARGE);

    public static final Font fontSystemBoldMedium = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_BOLD,
            Font.SIZE_MEDIUM);

    public static final Font fontSystemBoldLarge = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_BOLD,
            Font.SIZE_LARGE);

    public static final Font fontSystemPlainSmall = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    // ------------------------------------------------------------------
    //  Lookup tables and level data
    // ------------------------------------------------------------------

    public static final byte[] columnCounts = {20, 28, 20, 15, 11, 24, 24};

    /**
     * Read with `columnCounts` by `screenState` as the row count. For example, screen 0 is 20
     * columns by 28 rows, giving `planeSize` 560 and a 320x448 pixel board.
     */
    public static final byte[] rowCounts = {28, 20, 28, 35, 13, 24, 24};
    public static final byte[][] levelTileRows = new byte[][] {
            {10, 10, 10, 10, 6, 7, 8, 9, 10, 10, 10},
            {15, 15, 15, 15, 11, 12, 13, 14, 15, 15, 15}
    };

    /**
     * Thirty values read as fifteen consecutive pairs by screen 0, each pair passed to `addPillar`
     * with a third argument that alternates 0, 1, 0 by pair index.
     */
    public static final int[] pillarCells = {2, 19, 2, 11, 6, 10, 16, 8, 3, 15, 9, 18, 12, 20, 6, 20, 8, 22, 12, 15, 15, 12, 16, 21, 17, 16, 17, 26, 12, 26};

    /**
     * Five x,y pairs. Screen 6 uses the first 2*`difficulty`+1 of them, so difficulty 0 places one
     * enemy at (62,218) and difficulty 2 uses all five.
     */
    public static final int[] spawnPoints = {0x3E, 0xDA, 0xC0, 0x25, 0x63, 0x66, 0x010B, 0x7A, 0xA2, 0x011F};

    /**
     * Five pairs for screen 6, each scaled by 16 and queued with its pair index. For example,
     * (2,3) becomes `addSearchSpot(32, 48, 0)`.
     */
    public static final int[] level6SearchSpots = {2, 3, 11, 3, 10, 14, 17, 8, 20, 22};

    /**
     * Ten pairs for screen 5, scaled by 16 the same way. The first pair (6,21) queues (96,336)
     * with index 0.
     */
    public static final int[] level5SearchSpots = {6, 21, 4, 22, 22, 7, 8, 13, 2, 3, 19, 3, 7, 4, 2, 13, 20, 23, 21, 15};

    /**
     * Read by showDialog at index levelId - 2, so its 13 entries cover level ids 2 to 14.
     */
    public static final int[] dialogBonusPoints = {5, 10, 0, 0, 0, 30, 5, 0, 5, 10, 10, 15, 20};
    public static final String[] soundData = new String[] {
            "",
            "",
            ""
    };

    // media time at which each music track starts
    public static final int[] trackStartTimes = {0, 5306451, 24027880, 43349308, 49349308, 64400984, 80587484, 90520246, 91520246, 101530349, 108030350, 127634432, 129574432};
    public static final int[] trackEndTimes = {5306451, 24027880, 43349308, 49349308, 64400984, 80587484, 90520246, 91520246, 101530349, 108030350, 127634432, 129574432, 134000000};

    public static final int[] stepOffsets = new int[] {
            0, 5, 9, 12, 14, 15
    };
    public static final int[] jumpHeights = {0, 6, 10, 10, 6, 0};

    public static final int[] comboSteps = new int[] {
            0, 1, 2, 4, 7
    };

    /**
     * Laid out as 6 rows of 10, read by handleKey at (type - 12) * 10 + state as the reach passed
     * to canReachWithin; entry 0 alone is the reach for the RIGHT move.
     */
    public static int[] attackReach = new int[60];
    public static int[] hitFrames = new int[60];
    public static int[] hitDamage = new int[60];
    public static int[] specialDamage = new int[10];
    public static int[] fighterAnims = new int[176];
    public static int[] fighterAnimFlags = new int[176];

    public static final int[] backgroundIds = {5, 23, 28, 31, 19, 13, 25, 8, 17, 3, 15, 42, 33, 14};
    public static final int[] slotStoryProgress = {1, 3, 3, 3, 3, 8, 9, 11};

    /**
     * The single canvas; run, handleLevelKey and handleKeyRelease call through it, so it must be
     * set before they run.
     */
    public static Game instance;
    public static Random random = new Random();

    public static boolean hudVisible = true;

    public static Image tileCacheImage;
    public static Image duelBackdropImage;

    public static Graphics tileCacheGraphics;
    public static Graphics duelBackdropGraphics;

    // ------------------------------------------------------------------
    //  Media - sounds, music
    // ------------------------------------------------------------------

    public static Player musicPlayer = null;

    public static Sound[] soundEffects = new Sound[3];
    public static Thread soundThread;
    public static SoundPlayer soundPlayer;
    public static boolean musicLoop;

    public static boolean musicActive = false;
    public static int currentTrack;

    // ------------------------------------------------------------------
    //  Asset caches
    // ------------------------------------------------------------------

    public static Image[] tileImages = new Image[70];
    public static int[][][] frameTable = new int[112][][];
    public static String[] dialogTexts = new String[47];

    public static boolean running = true;
    public static boolean paused = false;

    /**
     * Start time of the last frame run() let through; run() compares the clock against it to keep
     * frames at least 100 ms apart.
     */
    public static long lastFrameTime = System.currentTimeMillis();

    /**
     * Selects the geometry case and the spawn case in `loadLevel` (0 to 6). Screens 0 and 3 also
     * raise `dropHeight` to 70.
     */
    public static int screenState;

    /**
     * Selects the `decodeMapEntry` argument (6 + `currentLevel`). Level 1 also triggers the plane
     * compaction, and levels up to 2 the empty-cell fill.
     */
    public static int currentLevel;

    // Screen to show on the next step back, or -1 to pop the screen stack:
    public static int pendingScreen = -1;

    // Stack of previously shown screens:
    public static int[] screenStack = new int[20];

    /**
     * getLeftSoftKey shows the back label on gameplay screens only while this is above zero.
     */
    public static int screenStackSize = 0;

    // Frame counter of the current screen:
    public static int screenTicks;
    public static int cooldownTick;
    public static int cursorOffsetX;
    public static int cursorOffsetY;

    /**
     * Camera pan steps, moved in units of 8 by the digit keys while inputMode is 2 and zeroed by
     * resetInput.
     */
    public static int cameraStepX;
    public static int cameraStepY;
    public static int cursorStepX;
    public static int cursorStepY;
    public static String highScoreName;
    public static int furthestScene;
    public static int maxLevelReached;

    /**
     * The shown branches test 0, 1 and 2. The difficulty-sized loops stay inside their arrays only
     * up to 2; for example, screen 5 reaches `ninjas[4 + difficulty]` and screen 6 reads
     * `spawnPoints` up to index 4*`difficulty`+1.
     */
    public static int difficulty;

    // Music toggle.
    public static boolean musicEnabled;

    public static boolean scenesEnabled;
    public static boolean enemyHints;
    public static int score;

    /**
     * Screen 6 sets up its first layout while this is below 11, and the boss layout otherwise.
     */
    public static int storyProgress;

    /**
     * Must be non-null before `loadLevel`, which appends it to `actors` before any other actor and
     * then adjusts it per screen.
     */
    public static Sprite player;
    public static int playerLiftY;
    public static int[] savedScores = new int[6];
    public static byte[] savedHealth = new byte[6];
    public static byte[] savedFurthestScenes = new byte[6];

    // Item counts saved for each level (7 per level):
    public static byte[] savedItemCounts = new byte[42];

    //offsets into compressedTiles, two bytes per entry
    public static byte[] mapOffsets = new byte[28];

    //tiles, with compression
    public static byte[] compressedTiles;

    //menu title
    public static String menuTitle;

    public static String[] menuLabels;
    public static String[] menuItemLabels = new String[7];
    public static int menuPage = 0;
    public static int[] itemYs = new int[7];
    public static int[] itemOffsets = new int[7];

    /**
     * Index of the highlighted menu item. It wraps in both directions in handleMenuKey, and
     * menuPage is the menu page.
     */
    public static int menuCursor = 0;
    public static int menuLabelLimit;
    public static int menuItemCount;
    public static int pendingMenuIndex;

    /**
     * Sized as three planes of 588 bytes. The largest `planeSize` the tables give is 24*24 = 576,
     * so three planes of any screen fit.
     */
    public static byte[] cellMap = new byte[1764];

    /**
     * Filled only for level 1, from two 12-byte runs of `cellMap`.
     */
    public static byte[] gateTiles = new byte[24];
    public static String[] messageLines = new String[Game.MESSAGE_LINES];

    /**
     * Holds `columnCounts[screenState]`, the column count of the board.
     */
    public static int columnCount;

    /**
     * Holds `rowCounts[screenState]`, the row count, which is multiplied with `columnCount` for
     * `planeSize` and shifted for `boardHeight`.
     */
    public static int rowCount;

    /**
     * Cells in one plane: columns times rows.
     */
    public static int planeSize;

    /**
     * Pixel sizes, 16 per cell: 20 columns give 320.
     */
    public static int boardWidth;
    public static int boardHeight;

    /**
     * On screen 3, true places the player at the bottom centre with locked enemies; false gives
     * the player command 5 and adds a single sprite instead.
     */
    public static boolean gameActive;

    /**
     * `loadLevel` only appends to this list, so anything already in it stays unless it is removed
     * before the call.
     */
    public static Vector actors = new Vector();

    /**
     * Input mode read by handleLevelKey: 0 is the item-aim mode, 1 moves the player, and 2 pans the
     * camera with the digit keys.
     */
    public static int inputMode;

    /**
     * Number of doorBoxes entries in use; loops stop here, not at the array length of 5.
     */
    public static int doorBoxCount;

    /**
     * Number of blocks entries in use, out of 24.
     */
    public static int blockCount;

    /**
     * These three counters are the next free index into `coverZones`, `doorBoxes` and `blocks`
     * respectively. Note that `doorBoxCount` indexes `doorBoxes`.
     */
    public static int coverZoneCount;

    /**
     * Set to the player position minus 88 and 104 when camera mode starts; isViewInRange uses the
     * same offsets.
     */
    public static int boundsLeft;
    public static int boundsTop;
    public static int offsetX;
    public static int offsetY;

    /**
     * prevBoundsLeft and prevBoundsTop hold the camera position from the previous paint, so the next
     * paint can work out how many tile boundaries it has crossed.
     */
    public static int prevBoundsLeft;
    public static int prevBoundsTop;

    //tile cache (small)
    public static short[] cachedCells;

    public static boolean bonusTriggered;
    public static int climbHeight;
    public static int attackTimer;

    // Points earned in each category of the level summary:
    public static int[] categoryPoints = new int[5];
    public static int aimedItem;
    public static Sprite barrierActor;
    public static Sprite guardActor2;
    public static Enemy chasingNinja;

    /**
     * Created only when null on screen 6, and never cleared in `loadLevel`, so one boss survives
     * later reloads.
     */
    public static Enemy boss;

    /**
     * `guardActor2` is rebuilt on every screen-4 load. `guardActor` is never created in
     * `loadLevel`, yet screens 5 and 6 use it, so it must already exist.
     */
    public static Sprite guardActor;

    /**
     * Fixed capacities. Screen 6 fills all 24 `blocks` slots and screen 3 fills all 5 `doorBoxes`,
     * so adding another rectangle there would overflow.
     */
    public static Rect[] coverZones = new Rect[21];
    public static Rect[] doorBoxes = new Rect[5];
    public static Rect[] blocks = new Rect[24];

    // Frame until which the messages stay visible, and number of message lines:
    public static int messageEndTick;
    public static int messageCount;
    public static Sprite itemEffect;
    public static Enemy itemEffectTarget;

    /**
     * Nesting count changed by adjustPause; the game counts as paused while it is above zero.
     */
    public static int pauseDepth = 0;

    /**
     * Holds up to eight per-screen enemies. Screen 2 and screen 3 at difficulty 2 fill all eight
     * slots.
     */
    public static Enemy[] guards = new Enemy[8];
    public static Enemy[] ninjas = new Enemy[7];

    public static Sprite targetSprite;
    public static Sprite aimTarget;
    public static boolean confirmed;

    /**
     * Filled by collectContacts, never beyond 6 entries, counted by overlapCount.
     */
    public static Sprite[] overlapSprites = new Sprite[6];
    public static int overlapCount = 0;
    public static int climbTargetMode;
    public static boolean aimAtGate;

    /**
     * Stays -1 except on screen 1, where it records `blockCount` just before the two rectangles at
     * (224,30) are added.
     */
    public static int gateBlockIndex;
    public static int alarmLevel2;
    public static int maxThreat;
    public static int alertDistSq;
    public static Enemy alertTarget;
    public static Rect nearestBlock;
    public static int dropHeight;
    public static int currentDialog;
    public static int pageTextY;
    public static int blinkCounter;
    public static int fadeTimer;
    public static int pageIndex;
    public static int firstLine;
    public static int pageCount;
    public static int textLineCount;
    public static int pageEndTick;
    public static int backgroundColor;

    public static int pageImage;
    public static boolean opponentRetreated;
    public static int lastAction;

    public static int duelArena;

    public static Sprite opponentFighter;
    public static Sprite playerFighter;
    public static Sprite bossActor;
    public static Sprite[] actorPoolA = new Sprite[10];
    public static Sprite[] actorPoolB = new Sprite[10];
    public static Vector effects = new Vector();

    public static int playerHp;
    public static int opponentHp;
    public static boolean moveKeyHeld;
    public static boolean leftGuarding;
    public static boolean rightGuarding;
    public static boolean leftStruck;
    public static boolean rightStruck;
    public static int hitCount;
    public static int attackChance;
    public static int guardBonus;
    public static int bombTimer;
    public static int secondaryIndex;
    public static boolean dropKill;

    // Alternates the text of the failure screen:
    public static boolean endingVariant = false;
    public static int failFlashTicks;

    public static Sprite statsMenu;
    public static Sprite sceneFoe;
    public static Sprite keysMenu;

    public static boolean hostageActionDone;
    public static int chosenIndex;

    // Total count of each item:
    public static byte[] itemCounts = new byte[7];

    /**
     * Capacity 225 fits the defaults from loadGame: 25 slots of 9 spaces, one per highScores
     * entry.
     */
    public static StringBuffer nameBuffer = new StringBuffer(225);

    /**
     * Kept in descending order by the insertion in handleKey; the name for rank i sits in
     * nameBuffer at i * 9.
     */
    public static int[] highScores = new int[25];
    public static int newHighScoreRank;
    public static int finalScore;

    public static int dialogY;
    public static int dialogX;

    public static int sceneImageX;
    public static int sceneImageY;
    public static int bannerY;
    public static int alertY;

    public static int introImageX;

    public static Sprite focusActor;

    public static Sprite leftArrow;

    public static Sprite rightArrow;
    public static int coverValue;
    public static int displayLineCount = 0;

    public static int displayPage = 0;

    /**
     * pageStyles, lineCounts and lines are parallel 100-entry buffers that showDialog clears to
     * -1, 0 and null before it parses new text.
     */
    public static int[] pageStyles = new int[100];
    public static int[] lineCounts = new int[100];

    //lines of text in some pages
    public static String[] lines = new String[100];
    public static String[] displayLines = new String[70];


    // Number of message lines that fit on screen:
    static final int MESSAGE_LINES = 3;

    // Dimensions of the device's screen:
    static final int DEVICE_WIDTH = 176;
    static final int DEVICE_HEIGHT = 208;

    // The duel reactions that applyPendingTypes gives the two fighters; -1 is none.
    public static int pendingFirstType;
    public static int pendingSecondType;

    public Game() {
        instance = this;
        screenState = 27;
        setScreen(27, false);
    }

    // Creates the looping MIDI player; leaves it null on failure.
    public static void startMusic() {
        try {
            musicPlayer = Manager.createPlayer(
                    instance.getClass().getResourceAsStream("/music.mid"), "audio/midi");
            musicPlayer.realize();
            musicPlayer.prefetch();
            musicPlayer.setLoopCount(-1);
        } catch (Exception e) {
            musicPlayer = null;
        }
    }

    public static void stopMusic() {
        try {
            if (musicActive) {
                musicPlayer.stop();
                musicActive = false;
            }
        } catch (Exception e) {
        }
    }

    public static void stopMusicAndReset() {
        try {
            if (musicActive) {
                musicPlayer.stop();
                musicActive = false;
                musicLoop = false;
            }
        } catch (Exception e) {
        }
    }

    public static void updateMusic() {
        if (musicEnabled) {
            try {
                if (musicLoop) {
                    playTrackIfEnabled(currentTrack, true);
                }
            } catch (Exception e) {
            }
        } else {
            stopMusicAndReset();
        }
    }

    // Frame table: the number of frames of each of the 112 frame sets, then 7 chars a frame: the
    // source x in two 7-bit chars, source y, width and height, then the signed anchor x and y.
    // Every frame is a plain 16x16 box anchored at its bottom centre, but for the hostage scene's
    // set 95, 32x32 boxes anchored at their centre that the scene's fixed cursor finds, and for the
    // fighters' attacks, which reach as far as attackReach says: Ayame's to the right, the opponents'
    // to the left.
    public static final String FRAME_COUNTS = "\2\1\7\4\7\3\1\1\1\1\1\1\1\1\1\1\1\2\2\1\1\1\1\1\1\1\1\1\1\1\1\7\6\1\1\1\1\1\1\2\1\1\1\1\1\5\1\1\1\1\1\1\1\20\6\1\1\1\1\1\1\13\6\1\1\1\1\1\13\7\1\2\2\2\1\1\1\1\1\1\1\1\1\1\1\1\1\5\1\1\4\1\1\1\1\2\2\1\1\2\2\2\1\2\1\1\1\1\1\1\1\1";
    public static final String FRAMES = "\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\22\20\12\20\0\0\0\22\20\12\20\0\0\0\22\20\12\20\0\0\0\22\20\12\20\0\0\0\22\20\12\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\37\20\27\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\25\20\15\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\32\20\22\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\26\20\16\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\24\20\10\20\0\0\0\24\20\10\20\0\0\0\24\20\10\20\0\0\0\24\20\10\20\0\0\0\24\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\23\20\10\20\0\0\0\23\20\10\20\0\0\0\23\20\10\20\0\0\0\23\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\40\40\20\20\0\0\0\40\40\20\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20\0\0\0\20\20\10\20";

    public static void loadResources() {
        dialogTexts[0] =
                "#0-El Jap\u00f3n de los feudos- Corre el a\u00f1o 1570.#2Eres Ayame; una ninja al servicio del...#1Gobernador Gohda, que dirige su reino con justicia.#2\u00a1Como Ayame, tendr\u00e1s que enfrentarte a...#7...misteriosos y malvados enemigos, corruptos por la muerte y la dominaci\u00f3n!#2Tu sigilo es vital. Evita matar siempre que puedas y, si te ves obligado a hacerlo, que sea lo m\u00e1s r\u00e1pido#2posible. Ser descubierto conlleva la muerte, el fracaso y la destrucci\u00f3n del reino.";

        dialogTexts[1] =
                "#0Jap\u00f3n, 1570/~~~~~~~~/El reino del/Gobernador Gohda/viv\u00eda en paz,/hasta que empezaron/a desaparecer/chicas j\u00f3venes/de aldeas...//Una a una,/noche a noche...#1Ayame, mi leal ninja, debemos  hablar sobre las chicas desaparecidas.#2\u00bfSabes algo?#1El padre de una ha admitido que vendi\u00f3 su hija a un mercader.#1Ve en mi nombre a visitar a ese malvado mercader, \u00bfde acuerdo? Haz que esto termine.#2\u00a1Comunicar\u00e9 vuestro 'mensaje'...#2...y rescatar\u00e9 a las chicas que encuentre all\u00ed!#1Presiento, sin embargo, que hay algo que no sabemos.#1S\u00e9 cautelosa y averigua lo que puedas.";

        dialogTexts[2] =
                "#2\u00bfEst\u00e1s bien?#3S..S\u00ed.#2\u00bfC\u00f3mo te llamas, peque\u00f1a?#3Michiko. \u00bfEres mi...?#2...S\u00ed, soy tu amiga.#2S\u00edgueme. Te ayudar\u00e9 a atravesar el puente.";

        dialogTexts[3] =
                "#3\u00a1Gracias! Ahora ya s\u00e9 c\u00f3mo volver.#2Michiko, dir\u00edgete al castillo del Gobernador Gohda . \u00c9l te proteger\u00e1.";

        dialogTexts[4] =
                "#2(Esos dos hombres de ah\u00ed... \u00bfQu\u00e9 es lo que dicen?)#4Una piedra espl\u00e9ndida... Mira c\u00f3mo brilla.#5Ahhh...!#5\u00a1As\u00ed que \u00e9sa es la 'Joya de la Tierra'!#4S\u00ed. Seg\u00fan la leyenda, existen otras dos como \u00e9sta.#4Est\u00e1n escondidas en alg\u00fan lugar del reino.#4\u00a1El que consiga las tres gemas adquirir\u00e1 un poder superior a todo lo conocido!#5Esos son cuentos de hadas.#5No te aproveches para intentar aumentar su precio, Tokubei.#5Conseguir\u00e1s enfadar a mi comprador.";

        dialogTexts[5] = "#13Vaya, vaya...#2Secuestro... Robo de joyas...#2Hab\u00e9is sido chicos muy malos.#5\u00bf\u00a1Qu\u00e9...!? \u00a1T\u00fa debes de ser un sabueso de Gohda!#4Bien, yo me tengo que largar...#5Corre, cobarde.#5\u00a1La sangre de este ninja te\u00f1ir\u00e1 mi espada!";

        dialogTexts[6] = "#02";

        dialogTexts[7] = "#02";

        dialogTexts[8] =
                "#2\u00bfPero qu\u00e9...? Esto no puede significar nada bueno.#2Est\u00e1 muerto. Y no hay rastro de la joya...#2\u00bfQu\u00e9 demonios est\u00e1 pasando?#6(En otro lugar) \u00a1Por fin! \u00a1Por fin es m\u00eda!#7Pronto, la Joya de la Virtud de Gohda tambi\u00e9n estar\u00e1 en mi poder.#7Vuestro tiempo se aproxima, mis leales lacayos... #7Os divertir\u00e9is, lo prometo...  #7 \u00a1Ju, ja, ja, ja!!  #0EL castillo del Gobernador Gohda Unos meses despu\u00e9s...";

        dialogTexts[9] =
                "#2Hmm?!#2\u00bfLos guardias del castillo de Gohda...#2...asesinados? \u00a1\u00bfQui\u00e9n osar\u00eda?!";

        dialogTexts[10] =
                "#8\u00a1Espera, Ayame! Soy yo, Sekiya, leal consejero de nuestro Se\u00f1or.#2\u00a1Sekiya! \u00bfQu\u00e9 ha ocurrido?#8Unos ninjas forasteros han atacado el castillo...#2Eso es todo lo que s\u00e9.#8...\u00bfY Hamada ha tomado al Gobernador Gohda de reh\u00e9n.#2\u00a1\u00bfHamada?!#8\u00a1S\u00ed, nos ha traicionado!#8Pide que le entreguemos la Joya de la Virtud.#2\u00bfJoya? Pues d\u00e1sela, entonces.#8\u00a1S\u00f3lo el Gobernador Gohda sabe d\u00f3nde est\u00e1!#2(\u00bfOtra joya? \u00bfQu\u00e9 est\u00e1 pasando aqu\u00ed?)#2Qu\u00e9date detr\u00e1s m\u00eda, Sekiya. Le salvaremos.";

        dialogTexts[11] =
                "#9 \u00a1T\u00fa! \u00a1Atr\u00e1s!#9No te acerques...\u00a1O le cortar\u00e9 el cuello!#13Argh...#8Ayame, debemos hacer lo que \u00e9l dice...#8...\u00bfDe acuerdo?#2Ah... S\u00ed, claro.";

        dialogTexts[12] =
                "#1Gracias, Ayame.#2Ahora hazte a un lado. Tengo que acabar con esto.#1Intenta negociar con \u00e9l, por lo que m\u00e1s quieras.";

        dialogTexts[13] =
                "#2Se acab\u00f3. Est\u00e1 muerto.#1Tan eficiente como siempre, Ayame.#8\u00a1Mira! \u00bfQ-qu\u00e9 le ocurre al cuerpo de Hamada?#10\u00a1Tengo la Joya de la Tierra!#10Pronto, la Joya del Cielo tambi\u00e9n ser\u00e1 m\u00eda.#10Y te arrebatar\u00e9 la Joya de la Virtud ...\u00a1AHORA!#2\u00bf\u00a1Hamada!? \u00bfEst\u00e1s pose\u00eddo?#10\u00a1No soy Hamada, sino Tenrai!#10\u00a1Ja, ja, ja, ja!#10\u00a1Has derrotado a este cuerpo en vida! \u00bfPodr\u00e1s vencerlo ahora en la muerte?";

        dialogTexts[14] =
                "#10\u00a1Aargh! \u00a1Pagar\u00e1s por esto!#2Pobre Hamada.#8No era culpa suya, despu\u00e9s de todo.#1Seguro que esta fuerza maligna volver\u00e1 a manifestarse.";

        dialogTexts[15] =
                "#0Algunas horas despu\u00e9s...#1Ayame, te tengo que explicar lo de las joyas...#2S\u00ed. \u00bfPor qu\u00e9 ese 'Tenrai' las quiere a toda costa?#1Porque la leyenda es real.#1Las Joyas de la Tierra, el Cielo y la Virtud...#1...han concedido a la familia de Gohda poder para gobernar este reino.#2Tenrai ya tiene la Joya de la Tierra...#2...y ha intentado arrebatarte la Joya de la Virtud. As\u00ed que...#1\u00bfD\u00f3nde est\u00e1 la Joya del Cielo? No lo s\u00e9.#1Ese secreto se ha perdido en el tiempo, pero su poder perdura.#1Har\u00e9 que mis hombres la busquen.#1No obstante, hay un asunto m\u00e1s urgente...#2S\u00ed. Tenrai parece ser todo un maestro de lo espiritual.#1Si eso es cierto, debemos conseguir armas de gran poder espiritual para derrotarle.#2Pero, \u00bfd\u00f3nde encontrar esas armas?#1Las memorias de mis antepasados hablan de las Espadas de Yoto.#1Su fuerza espiritual era tal que tuvieron que sellarlas...#1...en el  Templo de Hongeji.#2\u00bfQu\u00e9 he de hacer para liberarlas?#1Los escritos dicen que alguien debe romper las 5 piedras del sello.#2Suena muy f\u00e1cil.#1Las piedras est\u00e1n en el cementerio del Templo.#2\u00a1Pero, ese cementerio...!#1S\u00ed; est\u00e1 protegido por los propios esp\u00edritus.#1Ten cuidado, Ayame.#0\u00a1Hazte con el/poder espiritual/de las Espadas/de Yoto y/ayuda a Ayame/a salvar el/reino en el/episodio dos de/Wrath of Heaven!";

        dialogTexts[16] =
                "#2Tenrai parece ser todo un maestro de lo espiritual.#1Si eso es cierto, debemos conseguir armas de gran poder espiritual para derrotarle.#2Pero, \u00bfd\u00f3nde encontrar esas armas?#1Las memorias de mis antepasados hablan de las Espadas de Yoto.#1Su fuerza espiritual era tal que tuvieron que sellarlas...#1...en el  Templo de Hongeji.#2\u00bfQu\u00e9 he de hacer para liberarlas?#1Los escritos dicen que alguien debe romper las 5 piedras del sello.#2Suena muy f\u00e1cil.#1Las piedras est\u00e1n en el cementerio del Templo.#2\u00a1Pero, ese cementerio...!#1S\u00ed; est\u00e1 protegido por los propios esp\u00edritus.#1Ten cuidado, Ayame.#0\u00a1Hazte con el/poder espiritual/de las Espadas/de Yoto y/ayuda a Ayame/a salvar el/reino en el/episodio dos de/Wrath of Heaven!";
        dialogTexts[17] = "#0TENCHU/Wrath of Heaven/Episodio 1 (de 3)//^///\u00a9 2004, Northwind Games/y sus empresas/afiliadas.Northwind Games/y Tenchu son marcas/comerciales/registradas y/Wrath of Heaven/es una marca/comercial de/Northwind Games/y sus empresas/afiliadas./Todos los derechos/reservados.//C\u00f3digo del juego/\u00a9 2004/Bluefield Studio/Bluefield Studio es/una marca comercial/registrada de/Bluefield Studio//Comercializado/y distribuido/bajo licencia/por Northwind Games";
        dialogTexts[20] =
                "#13Eres Ayame: una ninja al servicio del Gobernador Gohda.";

        dialogTexts[21] = "#2Ahh... \u00a1Ya me siento mejor!";
        dialogTexts[22] = "#02";
        dialogTexts[23] = "#2No... Eso no me resultar\u00eda \u00fatil ahora.";
        dialogTexts[24] = "#2Un t\u00edpico guardia. Peligroso cuerpo a cuerpo, pero f\u00e1cil de sorprender.";
        dialogTexts[25] = "#2No necesita ese tipo de ayuda.";
        dialogTexts[26] = "#02";
        dialogTexts[27] = "#2\u00a1Ese guardia del muro me ha visto!";
        dialogTexts[28] = "#2Oigo a una chica... Creo que canta. \u00a1Alguien se acerca al puente!";
        dialogTexts[29] = "#3Gracias por ayudarme.#2Todo ir\u00e1 bien ahora. \u00a1Ya lo ver\u00e1s!";
        dialogTexts[30] = "#2Sekiya: si ves algo, d\u00edmelo.#8Descuida. Ser\u00e1s la primera en saberlo.";
        dialogTexts[31] = "#02";
        dialogTexts[32] = "#2Quiz\u00e1s necesite algo m\u00e1s para atravesar esta puerta.";
        dialogTexts[33] = "#8Ayame, he visto que no tienes shurikens. Toma \u00e9ste, por favor.#2Muchas gracias, Sekiya.";
        dialogTexts[34] = "#9 \u00a1Eso no me causa efecto alguno!#9 No m\u00e1s trucos... \u00a1O morir\u00e1!";
        dialogTexts[35] = "#2(Tengo que acercarme m\u00e1s...)";
        // Cosas varias de menus
        dialogTexts[36] =
                "CONTROLES DE JUEGO/Mueve a Ayame con las teclas de naveg.//Para ver el inventario, pulsa la tecla 'asterisco'.//Para acceder al men\u00fa principal, pulsa 'la tecla de selec. izquierda'.//Puedes seleccionar objetos del inventario con las teclas num\u00e9ricas 1 - 7, pero s\u00f3lo si dispones de dicho elemento.//La Visi\u00f3n ninja te permite ver la totalidad del nivel. Para activarla, pulsa '0'. Utiliza las teclas de naveg y num\u00e9ricas para desplazarte. La Visi\u00f3n ninja tambi\u00e9n muestra a todos los enemigos, incluso a los que est\u00e1n ocultos tras objetos. Sobre cada enemigo, ver\u00e1s el tipo de objetos que posee.";
        dialogTexts[37] =
                "TRUCOS PARA SIGILO/Para evitar que te detecten, mantente en zonas oscuras, trepa a los tejados y esc\u00f3ndete detr\u00e1s de objetos.//El enemigo s\u00f3lo te ver\u00e1 si est\u00e1s frente a \u00e9l. Tambi\u00e9n pueden o\u00edrte si te acercas por detr\u00e1s.//El panel frontal de datos muestra tu \u00edndice de sigilo actual.";
        dialogTexts[38] =
                "TREPAR/Si quieres trepar un muro o un tejado, pulsa '6' para seleccionar los garfios.//Si Ayame est\u00e1 cerca de alg\u00fan objeto al que pueda subir, el cursor se situar\u00e1 sobre \u00e9l.//Utiliza las teclas de naveg para desplazar el cursor por la zona de alcance de Ayame y  pulsa SELECT (SELECCIONAR) cuando est\u00e9 sobre el objeto al que quieras trepar.";
        dialogTexts[39] =
                "MUERTES SIGILOSAS/ Hay dos formas de matar sigilosamente: acerc\u00e1ndote silenciosamente por detr\u00e1s o tir\u00e1ndote sobre un enemigo desde arriba. Por cada muerte, recibes puntos extra.//Cuanto m\u00e1s avanzado sea el nivel, m\u00e1s dif\u00edcil ser\u00e1 sorprender al enemigo.//\u00a1La sombra, los tejados y los desplazamientos cortos son tus aliados para pillar desprevenido al enemigo!";
        dialogTexts[40] =
                "VISI\u00d3N NINJA/En el modo F\u00e1cil, Ayame puede ver todo el nivel. En modos m\u00e1s avanzados, tendr\u00e1 que situarse en puntos altos y su visi\u00f3n est\u00e1 limitada. Pulsa la tecla '0' para activar la Visi\u00f3n ninja y utiliza las teclas de naveg y num\u00e9ricas para desplazarte.//La Visi\u00f3n ninja tambi\u00e9n muestra a todos los enemigos, incluso a los ocultos tras objetos. Sobre cada enemigo, ver\u00e1s el tipo de objetos que transporta. \u00a1Cuidado! \u00a1El juego no se detiene mientras utilizas la Visi\u00f3n ninja!//Pulsa de nuevo '0' para desactivar la Visi\u00f3n ninja y volver a controlar a Ayame.";
        dialogTexts[41] =
                "BUSCAR/Para mirar o buscar un objeto, pulsa SELECT (SELECCIONAR) o FIRE (DISPARAR) en la pantalla.//Utiliza las teclas de naveg para situar el cursor sobre un objeto dentro de la zona de alcance y, a continuaci\u00f3n, pulsa FIRE (DISPARAR) o SELECT (SELECCIONAR) de nuevo para mirar o buscar el objeto.//Si encuentras alg\u00fan elemento, aparecer\u00e1 en pantalla una breve descripci\u00f3n y la cantidad disponible.";
        dialogTexts[42] =
                "INVENTARIO/Para ver tu actual Inventario, pulsa la tecla 'asterisco' durante la partida.//Utiliza las teclas de naveg arriba y abajo para desplazarte por la lista. Para utilizar un objeto en la partida, pulsa la tecla num\u00e9rica correspondiente. Por ejemplo, pulsa '1' para activar el Shuriken. A continuaci\u00f3n, el cursor se situar\u00e1 sobre el objetivo factible m\u00e1s cercano. Si quieres, puedes mover el cursor hacia otro objetivo del \u00e1rea de alcance. Por \u00faltimo, pulsa FIRE (DISPARAR) o SELECT (SELECCIONAR) para lanzar el Shuriken, o pulsa '1' de nuevo para cancelar la selecci\u00f3n de objeto.";
        dialogTexts[43] =
                "LUCHAR/DERECHA: Mueve a Ayame hacia delante. Si est\u00e1 cerca de un enemigo, te atacar\u00e1. Si pulsas dos veces, Ayame corre hacia delante./IZQUIERDA: Mueve a Ayame hacia atr\u00e1s. Bloquea si el enemigo te ataca. Si pulsas dos veces, Ayame corre hacia atr\u00e1s./ARRIBA: Mant\u00e9n pulsado para bloquear./ABAJO: Bloquea agazapado. Pulsa dos veces para iniciar al ataque bajo de Ayame./TECLAS NUM\u00c9RICAS: Utiliza los objetos del inventario. /La tecla de selec. izquierda: Detiene el combate; muestra el men\u00fa Principal./Corre fuera de la pantalla para huir de casi cualquier combate./El ataque bajo tiene un alcance menor, pero inflige m\u00e1s da\u00f1o./Si usas una bomba cerca de Ayame, sufrir\u00e1s da\u00f1os./El humo despista a los enemigos, proporcion\u00e1ndote tiempo para actuar.";
        dialogTexts[44] =
                "SALUD Y PUNTOS/ Ayame comienza la partida con el 100% de salud m\u00e1s pociones de sanaci\u00f3n (puedes encontrar m\u00e1s). Selecciona y utiliza las pociones pulsando '4', y luego FIRE (DISPARAR) o SELECT (SELECCIONAR). La barra de salud naranja est\u00e1 en la esquina inferior izquierda.//Ayame puede sufrir da\u00f1os en combate. \u00a1Hasta sus propias bombas pueden da\u00f1arla, as\u00ed que cuidado! Recibes puntos por matar, NO matar y matar sigilosamente:  //Guardia ---  Ninja /5    (-Matar-)   10/+5   (Sigilo)   --/15  (No matar)  20 /Escenas:   5 a 25";
        dialogTexts[45] =
                "PANEL FRONTAL DE DATOS/Tu puntuaci\u00f3n aparece en la esquina inferior derecha. Justo encima ver\u00e1s cualquier objeto seleccionado del inventario. En la parte inferior izquierda, est\u00e1 tu \u00edndice de sigilo (n\u00famero amarillo). Encima ver\u00e1s una barra de salud. A su izquierda, se encuentra el detector de enemigos. (DE). Si no hay peligro de que te detecten, en el DE ver\u00e1s la indicaci\u00f3n '?'. Si hay peligro moderado, ver\u00e1s la indicaci\u00f3n '!', y en caso de peligro extremo, ver\u00e1s la indicaci\u00f3n '!!'. Puedes activar los indicadores de enemigos en el men\u00fa Opciones. Son (peque\u00f1as l\u00edneas amarillas) que muestran la direcci\u00f3n de cualquier enemigo vivo fuera de la pantalla.";
        dialogTexts[46] =
                "GUARDAR Y RESTABLECER/Seg\u00fan vayas finalizando niveles, \u00e9stos quedar\u00e1n autom\u00e1ticamente guardados antes de que comiences el siguiente.//'Restablecer partida' en el men\u00fa Principal: Selecciona el nombre de cualquier nivel completado. Ayame aparecer\u00e1 al comienzo de dicho nivel con el nivel de salud, la puntuaci\u00f3n y los objetos del inventario iniciales.  En el men\u00fa Opciones, puedes borrar todas las partidas guardadas, pero atenci\u00f3n: no podr\u00e1s recuperarlas.";

        cachedCells = new short[168];
        for (int i2 = 0; i2 < 3; i2++) {
            soundEffects[i2] = new Sound(soundData[i2].getBytes(), 1);
        }

        soundPlayer = new SoundPlayer();
        soundThread = new Thread(soundPlayer);
        soundThread.start();
        startMusic();

        try {
            InputStream inputStream = instance.getClass().getResourceAsStream("/gfx.bin");
            // 70 little-endian 16-bit image sizes
            byte[] gfxIndexBuf = new byte[140];
            readFully(inputStream, gfxIndexBuf);

            int[] imageSizes = new int[70];
              int totalGfxDataSize = 0;
            for (int i3 = 0; i3 < 70; i3++) {
                imageSizes[i3] = (gfxIndexBuf[(i3 * 2) + 1] << 8) + (gfxIndexBuf[i3 * 2] & 255);
                totalGfxDataSize += imageSizes[i3];
            }
            byte[] gfxDataBuffer = new byte[totalGfxDataSize];
            readFully(inputStream, gfxDataBuffer);
            inputStream.close();


            int consumedDataSize = 0;
            for (int i4 = 0; i4 < 70; i4++) {
                tileImages[i4] = Image.createImage(gfxDataBuffer, consumedDataSize, imageSizes[i4]);
                consumedDataSize += imageSizes[i4];
            }


            // each frame: an id packed from two 7-bit chars, three unsigned bytes, two signed bytes
            int frameDataIndex = 0;
            for (int frameSet = 0; frameSet < 112; ++frameSet) {
                frameTable[frameSet] = new int[FRAME_COUNTS
                        .charAt(frameSet)][6];

                for (int frame = 0; frame < frameTable[frameSet].length; ++frame) {
                    frameTable[frameSet][frame][0] = FRAMES
                            .charAt(frameDataIndex++) << 7;
                    frameTable[frameSet][frame][0] += FRAMES
                            .charAt(frameDataIndex++);

                    frameTable[frameSet][frame][1] = FRAMES
                            .charAt(frameDataIndex++) & 0xff;
                    frameTable[frameSet][frame][2] = FRAMES
                            .charAt(frameDataIndex++) & 0xff;
                    frameTable[frameSet][frame][3] = FRAMES
                            .charAt(frameDataIndex++) & 0xff;

                    frameTable[frameSet][frame][4] = (byte) FRAMES
                            .charAt(frameDataIndex++);

                    frameTable[frameSet][frame][5] = (byte) FRAMES
                            .charAt(frameDataIndex++);
                }
            }


            InputStream collisionDataStream = instance.getClass().getResourceAsStream("/maps.bin");
            readFully(collisionDataStream, mapOffsets);
            int compressedDataSize = (mapOffsets[26] << 8) + (mapOffsets[27] & 255);
            compressedTiles = new byte[compressedDataSize];
            readFully(collisionDataStream, compressedTiles);
            collisionDataStream.close();


            tileCacheImage = Image.createImage(192, 224);
            tileCacheGraphics = tileCacheImage.getGraphics();
            duelBackdropImage = Image.createImage(128, 80);
            duelBackdropGraphics = duelBackdropImage.getGraphics();

            loadGame();
            initFighterTables();
            guardActor = new Sprite(5);
        } catch (Exception e) {
        }
        itemEffect = new Sprite(0);
        targetSprite = new Sprite(0, 0, 2, 0, 0);
        guardActor.setWalkFrames(10, 9, 8, -1, 3, 7, 5);
        guardActor.setIdleFrames(13, 11, 12, -1, 3);
        setScreen(8, false);
    }

    /*
     * Runs a full-screen game canvas on a Nokia handset. All game state lives in static fields, and
     * key presses and releases are turned into player moves, item use, camera panning and screen
     * changes. canOccupy checks whether an actor may stand where it is. run() is queued again
     * through Display.callSerially, by itself or after a frame by the paint, and only repaints and
     * calls update() once 100 ms have passed since the last frame. saveGame and loadGame write and read one record in a fixed
     * field order, so they must change together. startAiming, resetInput and showDialog each clear a known set of the shared
     * counters before later code reads them.
     */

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
            dataOut.writeUTF(highScoreName);
            dataOut.writeInt(furthestScene);
            dataOut.writeInt(maxLevelReached);
            dataOut.writeInt(difficulty);
            dataOut.writeBoolean(scenesEnabled);
            dataOut.writeBoolean(musicEnabled);
            dataOut.writeBoolean(enemyHints);
            for (int i = 0; i < 6; i++) {
                dataOut.writeInt(savedScores[i]);
            }
            // Only savedHealth, savedFurthestScenes and savedItemCounts are stored; mapOffsets is
            // not written or read here.
            dataOut.write(savedHealth);
            dataOut.write(savedFurthestScenes);
            dataOut.write(savedItemCounts);
            // Any exception is swallowed, so a failed save leaves no record and the next load
            // keeps the defaults.
            dataOut.flush();
            data = byteOut.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            dataOut.close();
            byteOut.close();
        } catch (Exception e2) {
            // A failed save still closes the store, so the next save can delete it.
            try {
                store.closeRecordStore();
            } catch (Exception e3) {
            }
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
        highScoreName = "Nombre";
        furthestScene = 0;
        maxLevelReached = 0;
        difficulty = 1;
        scenesEnabled = true;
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
            highScoreName = dataIn.readUTF();
            furthestScene = dataIn.readInt();
            maxLevelReached = dataIn.readInt();
            difficulty = dataIn.readInt();
            scenesEnabled = dataIn.readBoolean();
            musicEnabled = dataIn.readBoolean();
            enemyHints = dataIn.readBoolean();
            for (int i = 0; i < 6; i++) {
                savedScores[i] = dataIn.readInt();
            }
            // readFully fills each flag array in turn, in the same order saveGame wrote them.
            readFully(dataIn, savedHealth);
            readFully(dataIn, savedFurthestScenes);
            readFully(dataIn, savedItemCounts);
            dataIn.close();
            byteIn.close();
            store.closeRecordStore();
        } catch (Exception e) {
            // A read that fails partway still closes the store.
            try {
                store.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }

    // Repaints and updates at most every 100 ms; otherwise schedules itself again.
    public void run() {
        try {
            // Once running is false, nothing reschedules the loop from here.
            if (running) {
                checkTrackEnd();
                long time = System.currentTimeMillis();
                long diff = time - lastFrameTime;
                // Example: if the last frame was at 1000 ms and the clock is 1050, diff is 50, so
                // run only queues itself again; at 1100 a frame runs, and its paint queues it. A
                // negative diff, from a clock going backwards, also counts as elapsed. No
                // serviceRepaints here: where it paints even with no repaint pending (as in
                // MicroEmulator), each pass would paint and that paint would queue one more run.
                if (diff >= 0 && diff < 100) {
                    if (GMidlet.instance != null) {
                        Display.getDisplay(GMidlet.instance).callSerially(instance);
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
    public static void adjustPause(boolean pausing) {
        if (pausing) {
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

    public static void handleLevelKey(int keyCode) {
        // The key is handled in two passes: first a mode-dependent switch on the game action, then
        // the digit and FIRE checks below, which see keyCode as it was remapped.
        switch (inputMode) {
            case 0:
                // Aim mode only sets the 2-unit step pair; nothing moves here.
                switch (instance.getGameAction(keyCode)) {
                    case UP:
                        cursorStepY = -2;
                        break;
                    case LEFT:
                        cursorStepX = -2;
                        break;
                    case RIGHT:
                        cursorStepX = 2;
                        break;
                    case DOWN:
                        cursorStepY = 2;
                        break;
                }
                break;
            default:
                break;
            case 1:
                switch (instance.getGameAction(keyCode)) {
                    case UP:
                        // Moving toward ±999999 makes the player walk until stopped; pressing the
                        // opposite direction while already moving clears the target instead, so it
                        // acts as a stop.
                        if (player.targetY == 999999) {
                            player.clearTarget();
                        } else {
                            player.moveTo(player.posX, -999999, false);
                        }
                        break;
                    case LEFT:
                        if (player.targetX == 999999) {
                            player.clearTarget();
                        } else {
                            player.moveTo(-999999, player.posY, false);
                        }
                        break;
                    case DOWN:
                        if (player.targetY == -999999) {
                            player.clearTarget();
                        } else {
                            player.moveTo(player.posX, 999999, false);
                        }
                        break;
                    case RIGHT:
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
                    case UP: // -> '2'
                        keyCode = '2';
                        break;
                    case LEFT: // -> '4'
                        keyCode = '4';
                        break;
                    case RIGHT: // -> '6'
                        keyCode = '6';
                        break;
                    case DOWN: // -> '8'
                        keyCode = '8';
                        break;
                    case FIRE: // -> '0'
                        keyCode = '0';
                        break;
                }
                break;
        }
        // Any digit first stops the player's walk.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            int num = keyCode - KEY_NUM0;
            player.clearTarget();
            // Camera mode: '0' returns to move mode, and the other digits pan by 8 per press, so
            // diagonals change both axes. For example, '9' adds 8 to both steps.
            if (inputMode == 2) {
                switch (num) {
                    case 0: // '0':
                        inputMode = 1;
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
                    inputMode = 2;
                    cameraStepY = 0;
                    cameraStepX = 0;
                    boundsLeft = player.posX - 88;
                    boundsTop = player.posY - 104;
                }
            } else if (num <= 7) {
                int index = num - 1;
                // Pressing the item already aimed in mode 0 switches back to move mode; any other
                // case tries to open that item's aim menu.
                if (inputMode != 0 || aimedItem != index) {
                    if (!useItem(index)) {
                        addMessage("No tienes.");
                    }
                } else {
                    inputMode = 1;
                }
            }
        }
        // FIRE in aim mode acts on the current target; in any other mode it opens the menu with
        // type -1, which puts input back in aim mode.
        if (instance.getGameAction(keyCode) == FIRE) {
            if (inputMode == 0) {
                if (aimTarget != null) {
                    // On screen 7 the target is always replaced by sceneFoe, so that sprite
                    // must be non-null there.
                    if (screenState == 7) {
                        aimTarget = sceneFoe;
                    }
                    // When interact() returns false, the target's type picks a level to enter;
                    // type 11 does so only while barrierActor is chasing the player.
                    if (!aimTarget.interact()) {
                        switch (aimTarget.type) {
                            case 9:
                                showDialog(35);
                                break;
                            case 10:
                                showDialog(26);
                                break;
                            case 11:
                                if (barrierActor.chaseTarget == player) {
                                    showDialog(29);
                                }
                                break;
                        }
                    } else if (aimedItem == 0 || aimedItem == 2 || aimedItem == 1 || aimedItem == 4) {
                        removeItem(aimedItem);
                    }
                } else {
                    if (climbTargetMode != -1) {
                        if (aimedItem == 5) {
                            climbTo(climbTargetMode);
                        }
                    }
                    if (aimAtGate) {
                        // With aimAtGate set, aiming item 6 consumes it and rebuilds the header and
                        // tile cache; any other aim enters level 32.
                        if (aimedItem == 6) {
                            removeItem(6);
                            initHeaderData();
                            resetTileCache();
                        } else {
                            showDialog(32);
                        }
                    }
                }
                // Set after every FIRE in aim mode, even after showDialog, so input always returns
                // to move mode.
                inputMode = 1;
            } else {
                startAiming(-1);
            }
        }
    }

    public static void handleKeyRelease(int keyCode) {
        // The left branch and UP break out of the switch, so they always end in state 10 with
        // leftGuarding cleared; RIGHT and DOWN return at once and keep only their own branch.
        if (screenState == 19) {
            switch (instance.getGameAction(keyCode)) {
                case UP:
                    break;
                case LEFT:
                    if (playerFighter.state == 13 || playerFighter.state == 15) {
                        playerFighter.setState(10);
                        leftGuarding = false;
                    } else if (playerFighter.state == 18) {
                        playerFighter.clearTarget();
                        playerFighter.setState(10);
                        playerFighter.facing = 1;
                    } else {
                        moveKeyHeld = false;
                    }
                    break;
                case RIGHT:
                case DOWN:
                    if (playerFighter.state == 13 || playerFighter.state == 15) {
                        playerFighter.setState(10);
                        leftGuarding = false;
                    } else if (playerFighter.state == 21) {
                        // Leaving state 21 shifts the actor 12 units right before it stops.
                        playerFighter.posX += 12;
                        playerFighter.clearTarget();
                        playerFighter.setState(10);
                    } else {
                        moveKeyHeld = false;
                    }
                    return;
                default:
                    return;
            }
            playerFighter.setState(10);
            leftGuarding = false;
        } else if (isLevelScreen()) {
            resetInput();
        }
    }

    public static void resetInput() {
        // The player's walk target is kept while paused, so it resumes when the pause ends.
        if (!isPaused() && player != null) {
            player.clearTarget();
        }
        cursorStepX = 0;
        cursorStepY = 0;
        cursorOffsetY = 0;
        cursorOffsetX = 0;
        cameraStepX = 0;
        cameraStepY = 0;
    }

    // Whether the actor may stand at its current position.
    public static boolean canOccupy(Sprite actor) {
        // Off the level screens, and on screen 7, every position is accepted without checks.
        if (!isLevelScreen() || screenState == 7) {
            return true;
        }
        boolean valid = false;
        boolean blocked = false;
        int px = actor.posX;
        int py = actor.posY;
        // A player with mode above zero must be inside a door box of the same mode. lineFlag 1
        // sets playerLiftY from the horizontal distance to the box centre, for example centre 100
        // and x 20 give 80 / 2 - 16 = 24. lineFlag 2 picks the speed by which side of the centre
        // line the player is on.
        if (actor == player) {
            int mode = player.mode;
            if (mode <= 0) {
                valid = true;
            } else if (doorBoxCount == 0) {
                valid = true;
            } else {
                for (int i = 0; i < doorBoxCount && !blocked; i++) {
                    blocked = doorBoxes[i].layer == mode && doorBoxes[i].contains(px, py);
                    if (blocked) {
                        if (doorBoxes[i].lineFlag == 1) {
                            playerLiftY = Math.abs((doorBoxes[i].centerX - player.posX) / 2) - 16;
                        } else if (doorBoxes[i].lineFlag == 2) {
                            if (py > doorBoxes[i].centerY) {
                                player.setDefaultSpeed(5, 5);
                            } else {
                                player.setDefaultSpeed(5, 2);
                            }
                        }
                    }
                }
                // Outside every matching box the result comes from dropFromRoof(): when it
                // returns true the remaining checks are skipped.
                if (!blocked && dropFromRoof()) {
                    return true;
                }
                valid = blocked;
            }
        } else if (actor.mode == 0) {
            valid = true;
        } else {
            // Other actors with a mode other than 0 are valid only inside a door box whose
            // layer equals their mode.
            for (int i = 0; i < doorBoxCount && !valid; i++) {
                valid = doorBoxes[i].layer == actor.mode && doorBoxes[i].contains(px, py);
            }
        }
        valid = valid && px >= 0 && px < boardWidth && py >= 0 && py < boardHeight;
        for (int i = 0; i < blockCount; i++) {
            // A block only stops actors whose mode equals its layer.
            valid = valid && (blocks[i].layer != actor.mode || !blocks[i].contains(px, py));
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
     * Sum of getSpareBonus over every actor; 0 when the actor list is empty.
     */
    public static int sumSparedPoints() {
        int sum = 0;
        Enumeration e = actors.elements();
        while (e.hasMoreElements()) {
            Sprite s = (Sprite) e.nextElement();
            sum += s.getSpareBonus();
        }
        return sum;
    }

    public static boolean useItem(int type) {
        // The count is checked before opening the menu, so an item with no stock never becomes the
        // aim target.
        if (itemCounts[type] <= 0) {
            return false;
        }
        startAiming(type);
        return true;
    }

    public static void showDialog(int dialogId) {
        // An open overlay is closed first so the new level's screen replaces it.
        if (isOverlayScreen()) {
            goBack();
        }
        // Only ids 1 to 14 raise the reached and best marks; 0 and 15 or more leave them
        // unchanged.
        if (dialogId < 15 && dialogId != 0) {
            if (dialogId > storyProgress) {
                storyProgress = dialogId;
            }
            if (dialogId > furthestScene) {
                furthestScene = dialogId;
            }
        }
        if (dialogId > 1) {
            if (dialogId < 15 && screenState != 13) {
                // Ids 2 to 14 add a bonus from dialogBonusPoints unless the screen is 13. For example,
                // level 7 reads dialogBonusPoints[5], which is 30.
                addBonus(4, dialogBonusPoints[dialogId - 2]);
            }
        }
        currentDialog = dialogId;
        pageTextY = 124;
        // The page buffers must be cleared before parseDialogPages fills them, or text from the
        // previous level would stay.
        for (int i = 0; i < 100; i++) {
            lines[i] = null;
            pageStyles[i] = -1;
            lineCounts[i] = 0;
        }
        pageImage = -1;
        firstLine = 0;
        pageIndex = -1;
        blinkCounter = 0;
        fadeTimer = 0;
        parseDialogPages();
        nextPage();
        navigateTo(23);
    }

    /**
     * Puts input in aim mode for the given item type: it clears steps and confirmation and places
     * the cursor. Type -1, used on FIRE, aims no item.
     */
    public static void startAiming(int type) {
        cursorStepX = 0;
        cursorStepY = 0;
        cursorOffsetY = 0;
        cursorOffsetX = 0;
        inputMode = 0;
        confirmed = false;
        aimedItem = type;
        // Screen 7 uses a fixed cursor point of 88, 116; other non-level screens leave the cursor
        // where it is.
        if (screenState == 7) {
            moveCursor(88, 116);
        } else if (isLevelScreen()) {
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
                    for (int i = 0; i < doorBoxCount; i++) {
                        Rect door = doorBoxes[i];
                        if (door != null) {
                            // Type 5 aims at the door box nearest to a point 21 units above the
                            // player, among boxes one mode above the player's own. On screen 3 the
                            // player's x is kept when the player stands between the box's left and
                            // right edges.
                            int dist = door.nearestCornerDist(player.posX, player.posY - 21);
                            if ((bestDist == -1 || dist < bestDist) && door.layer == player.mode + 1) {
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
            if (!isInAimRange(cx, cy)) {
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
        if (itemCounts[type] == 0 && aimedItem == type) {
            inputMode = 1;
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
    public static boolean isViewInRange(int x, int y) {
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
        } else if (isLevelScreen() || screenState == 19) {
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
            if (isMenuScreen()) {
                handleMenuKey(keyCode);
            } else if (keyCode == KEY_POUND) {
                handleAction();
            } else if (keyCode == KEY_STAR) {
                if (screenState == 22) {
                    goBack();
                } else if (isLevelScreen() && findFirstItem()) {
                    navigateTo(22);
                }
            } else if (isLevelScreen()) {
                // While messageEndTick is ahead of screenTicks, a key only snaps it back and is not
                // passed on.
                if (messageEndTick - screenTicks > 0) {
                    messageEndTick = screenTicks;
                } else if (!isPaused()) {
                    handleLevelKey(keyCode);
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
                if (isMenuScreen() && screenStackSize > 0) {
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
                if (isMenuScreen()) {
                    return 1;
                }
                return 6;
        }
    }

	public void paint(Graphics graphics) {
		graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		if (paused) {
			graphics.setFont(smallFont);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
			graphics.setColor(0x000000);
			drawWrappedText(graphics, "Pulsa la tecla de hablar para continuar.", 88, 124 - smallFont.getHeight() / 2, Graphics.TOP | Graphics.HCENTER, 1);
			graphics.setFont(boldLargeFont);
			graphics.drawString("Pausa", 88, 84 - boldLargeFont.getHeight() / 2,
					Graphics.TOP | Graphics.HCENTER);
			return;
		}
		// Color to fill the whole screen with, or -1 for none:
		int flashColor = -1;
		if (isMenuScreen()) {
			paintMenu(graphics);
		} else if (isLevelScreen() && screenState != 7) {
			paintWorld(graphics);
		} else {
			if (screenState == 19) {
				graphics.setColor(0x002233);
			} else {
				graphics.setColor(0x000000);
			}
			graphics.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
			switch (screenState) {
				case 7: {
					if (storyProgress >= 12 || failFlashTicks <= 0) {
						drawTileImage(graphics, 3, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
						Enumeration mobs = actors.elements();
						while (mobs.hasMoreElements()) {
							((Sprite) mobs.nextElement()).paint(graphics);
						}
					} else {
						failFlashTicks--;
						if (failFlashTicks == 3) {
							flashColor = 0xFFFF22;
						} else if (failFlashTicks == 2) {
							flashColor = 0xFF4444;
						} else if (failFlashTicks == 1) {
							flashColor = 0xFFAA22;
						} else {
							setScreen(18, false);
						}
					}
				}
				break;
				case 8: {
					if (screenTicks < 14) {
						drawTileImage(graphics, 33, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
					} else if (screenTicks < 28) {
						drawTileImage(graphics, 42, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
					} else if (screenTicks < 43) {
						// Sky with a vertical gradient below it:
						graphics.setColor(0x243863);
						graphics.fillRect(0, 0, DEVICE_WIDTH, 76);
						for (int h = 0; h < 132; h++) {
							graphics.setColor(36 + 219 * h / 132, 56 + 199 * h / 132, 99 + 156 * h / 132);
							graphics.fillRect(0, 76 + h, DEVICE_WIDTH, 1);
						}
						graphics.setClip(0, 0, DEVICE_WIDTH, 121);
						drawTileImage(graphics, 34, 88, 87, Graphics.TOP | Graphics.HCENTER);
						graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
					} else {
						drawTileImage(graphics, 6, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
						if (screenTicks > 47) {
							drawTileImage(graphics, 28, dialogX, 72, 0);
						}
						if (screenTicks >= 44) {
							drawTileImage(graphics, 56, 108, dialogY, Graphics.TOP | Graphics.HCENTER);
						}
						if (screenTicks > 49) {
							drawTileImage(graphics, 53, introImageX, 97, 0);
						}
						if (screenTicks > 57) {
							drawTileImage(graphics, 44, sceneImageX, sceneImageY, 0);
						}
						if (screenTicks == 61 || screenTicks == 65) {
							drawTileImage(graphics, 57, sceneImageX, sceneImageY, 0);
						}
						graphics.setClip(0, 0, 51, DEVICE_HEIGHT);
						drawTileImage(graphics, 34, 88, DEVICE_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
						graphics.setClip(0, 170, DEVICE_WIDTH, 38);
						drawTileImage(graphics, 34, 88, DEVICE_HEIGHT, Graphics.BOTTOM | Graphics.HCENTER);
						graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
					}
				}
				break;
				case 18: {
					if (screenTicks == 0 || screenTicks == 2) {
						flashColor = 0xFF0000;
					} else if (screenTicks == 1) {
						flashColor = 0xFFFFFF;
					} else if (screenTicks < 14) {
						drawTileImage(graphics, 6, 88, 79, Graphics.HCENTER | Graphics.VCENTER);
						focusActor.paint(graphics);
					} else if (screenTicks < 74) {
						graphics.setColor(0xCC5555);
						graphics.setFont(mediumFont);
						if (endingVariant) {
							drawWrappedText(graphics,
									"MORIR CON HONOR//Son muchas las vidas arrancadas por estas espadas; tantas como las que han protegido.",
									88, 64, Graphics.TOP | Graphics.HCENTER, 3);
						} else {
							drawWrappedText(graphics,
									"MISI\u00D3N FALLIDA//De mi boca ensangrentada no manan palabras mientras contemplo los reflejos de mis espadas.",
									88, 64, Graphics.TOP | Graphics.HCENTER, 3);
						}
					} else {
						endingVariant = !endingVariant;
						goBack();
					}
				}
				break;
				case 19: {
					graphics.drawImage(duelBackdropImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
					Enumeration stars = effects.elements();
					while (stars.hasMoreElements()) {
						((Sprite) stars.nextElement()).paint(graphics);
					}
					graphics.setFont(fontSystemBoldLarge);
					int leftX = 24;
					int rightX = 152;
					int top = 64;
					int bottomY = 144;
					// Two bars, filled from the outside in:
					graphics.setColor(255, 100, 0);
					graphics.drawRect(leftX + 5, bottomY - 10, 26, 6);
					graphics.drawRect(rightX - 31, bottomY - 10, 26, 6);
					graphics.setColor(255, 255, 0);
					graphics.fillRect(leftX + 6, bottomY - 9, playerHp, 5);
					graphics.fillRect(rightX - 30 + 25 - opponentHp, bottomY - 9, opponentHp, 5);
					graphics.setColor(0, 34, 51);
					graphics.fillRect(-1, 0, leftX + 1, DEVICE_HEIGHT);
					graphics.fillRect(rightX, 0, leftX + 1, DEVICE_HEIGHT);
					graphics.setColor(255, 0, 255);
					for (int item = 0; item < 5; item++) {
						int itemX = 28 + "\0\2\4\1\3\0\0\0\25\25".charAt(item) * 20;
						int itemY = bottomY + "\0\2\4\1\3\0\0\0\25\25".charAt(item + 5);
						int[] frame = frameTable[2][item];
						graphics.setClip(itemX, itemY, frame[2], frame[3]);
						drawTileImage(graphics, 16, itemX - frame[0], itemY, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(itemX, itemY + 14, 5, 7);
						drawTileImage(graphics, 68, itemX - 5 * item, itemY + 14, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
						graphics.drawString(Integer.toString(itemCounts[item]), itemX + 20, itemY + 3,
								Graphics.TOP | Graphics.LEFT);
					}
					graphics.setColor(0, 34, 51);
					graphics.fillRect(0, bottomY + 42, DEVICE_WIDTH, DEVICE_HEIGHT - bottomY - 42);
				}
				break;
				case 20: {
					// Level summary:
					graphics.setFont(mediumFont);
					graphics.setColor(0x000000);
					graphics.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
					drawTileImage(graphics, 48, 58, 0, Graphics.TOP | Graphics.LEFT);
					graphics.setColor(0xAAAAAA);
					graphics.drawString("RESUMEN DEL NIVEL", 88, 45, Graphics.TOP | Graphics.HCENTER);
					int labelY = 60 + mediumFont.getHeight();
					graphics.drawString("Guardias: ", 26, labelY, 0);
					labelY += mediumFont.getHeight();
					graphics.drawString("Ninjas: ", 26, labelY, 0);
					labelY += mediumFont.getHeight();
					graphics.drawString("Sigilosas: ", 26, labelY, 0);
					labelY += mediumFont.getHeight();
					graphics.drawString("No matados: ", 26, labelY, 0);
					labelY += mediumFont.getHeight();
					graphics.drawString("Objetivos: ", 26, labelY, 0);
					labelY += mediumFont.getHeight();
					graphics.drawString("Anterior: ", 26, labelY, 0);
					labelY += mediumFont.getHeight() + 4;
					graphics.drawString("TOTAL: ", 26, labelY, 0);
					int valueY = 60;
					graphics.setColor(0x9999CC);
					// Whatever the categories don't explain comes from earlier levels:
					int previous = score;
					for (int stat = 0; stat < 5; stat++) {
						previous -= categoryPoints[stat];
						graphics.drawString("" + categoryPoints[stat] + " Puntos", 100, valueY += mediumFont.getHeight(), 0);
					}
					valueY += mediumFont.getHeight();
					graphics.drawString("" + previous + " Puntos", 100, valueY, 0);
					valueY += mediumFont.getHeight() + 4;
					graphics.drawString("" + score + " Puntos", 100, valueY, 0);
				}
				break;
				case 21: {
					if (currentLevel != 4) {
						drawTileImage(graphics, 48, 58, 52, Graphics.HCENTER | Graphics.VCENTER);
					}
					if (screenTicks < 15) {
						graphics.setColor(0xAAAAAA);
						graphics.drawLine(sceneImageX + 14, sceneImageY, 126, 79);
						drawTileImage(graphics, 50, sceneImageX, sceneImageY, Graphics.TOP | Graphics.HCENTER);
					} else {
						goBack();
					}
				}
				break;
				case 22: {
					int offset = 124;
					byte count = itemCounts[chosenIndex];
					if (count <= 4) {
						// A single centered row:
						for (int i = 0; i < count; i++) {
							drawFrame(graphics, 2, chosenIndex, 88 + (i * 2 - (count - 1)) * 12, 86, 0);
						}
					} else {
						// Rows of four, at most 16 icons:
						for (int i = 0; i < Math.min(count, 16); i++) {
							drawFrame(graphics, 2, chosenIndex, 100 + 24 * (1 - i % 4), 86 - i / 4 * 24, 0);
						}
					}

					// Draw the item name:
					graphics.setFont(fontSystemBoldMedium);
					graphics.setColor(0xFF55DD);
					graphics.drawString(getDelimitedField("Shuriken|Bomba|Pistola de a.comprimido|" +
							"Dardos|Poci\u00F3n de sanaci\u00F3n|Bomba de humo|Garfio|Llave", chosenIndex), 88, offset - 21, Graphics.TOP | Graphics.HCENTER);
					// Draw the two description lines:
					graphics.setFont(smallFont);
					graphics.setColor(0x9966FF);
					graphics.drawString(getDelimitedField("Estrella ninja para lanzar.|Alcance:50, Da\u00F1o:5|\u00A1L\u00E1nzala y explotar\u00E1!|Alcance:62, " +
							"Da\u00F1o:15|Dispara dardos tranquilizantes|Alcance:78, Tiempo de efecto:8|" +
							"Cura instant\u00E1neamente|Recuperaci\u00F3n: 5|Proporciona cobertura y" +
							"|confunde al enemigo.|Para escalar muros|y trepar a los tejados.|" +
							"Abre algo, pero...|\u00BFEl qu\u00E9?", chosenIndex * 2), 88, offset, Graphics.TOP | Graphics.HCENTER);
					graphics.drawString(getDelimitedField("Estrella ninja para lanzar.|Alcance:50, Da\u00F1o:5|\u00A1L\u00E1nzala y explotar\u00E1!|Alcance:62, " + "Da\u00F1o:15|Dispara dardos tranquilizantes|Alcance:78, Tiempo de efecto:8|Cura instant\u00E1neamente|Recuperaci\u00F3n: 5|" + "Proporciona cobertura y|confunde al enemigo.|Para escalar muros|y trepar a los tejados.|" + "Abre algo, pero...|\u00BFEl qu\u00E9?", chosenIndex * 2 + 1), 88, offset + smallFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphics.setColor(200, 200, 200);
					graphics.drawString("(Pulsa " + ((chosenIndex + 1) % 10) + " para utilizar el objeto.)", 88, offset + 2 * smallFont.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
					graphics.setColor(255, 200, 20);
					graphics.drawString("" + itemCounts[chosenIndex], 164, 3, Graphics.TOP | Graphics.HCENTER);
					// Draw the arrows to the neighbouring items if there are any:
					if (findNextItem() != -1) {
						drawTileImage(graphics, 69, 172, 74, Graphics.BOTTOM | Graphics.RIGHT);
					}
					if (findPrevItem() != -1) {
						drawTileImageDirect(graphics, 69, 172, 80, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_VERTICAL);
					}
				}
				break;
				case 23: {
					if (!isSceneSkipped()) {
						drawTextPage(graphics);
					}
					break;
				}
				case 24: {
					if (screenTicks == 29 || screenTicks == 31) {
						flashColor = 0xFF0000;
					} else if (screenTicks == 30) {
						flashColor = 0xFFFFFF;
					} else if (screenTicks < 49) {
						drawTileImage(graphics, 48, 58, 52, Graphics.HCENTER | Graphics.VCENTER);
						focusActor.paint(graphics);
						drawTileImage(graphics, 40, 64, alertY, 0);
						drawTileImage(graphics, screenTicks > 29 ? 60 : 54, 93, bannerY, 0);
						graphics.setColor(0x000000);
						graphics.fillRect(58, 175, 121, 40);
					} else {
						goBack();
					}
					break;
				}
				case 25: {
					if (dropKill && (screenTicks == 9 || screenTicks == 11)) {
						flashColor = 0xFF0000;
					} else if (dropKill && screenTicks == 10) {
						flashColor = 0xFFFFFF;
					} else if (screenTicks < (dropKill ? 29 : 9)) {
						if (currentLevel != 4) {
							drawTileImage(graphics, 48, 58, 52, Graphics.HCENTER | Graphics.VCENTER);
						}
						if (screenTicks < 9) {
							drawTileImage(graphics, 44, sceneImageX, sceneImageY, Graphics.TOP | Graphics.HCENTER);
						}
						if (dropKill) {
							drawTileImage(graphics, 40, 64, alertY, 0);
							drawTileImage(graphics, screenTicks > 9 ? 60 : 54, 93, bannerY, 0);
						}
					} else {
						goBack();
					}
					break;
				}
				case 27: {
					graphics.setFont(fontSystemBoldMedium);
					graphics.setColor(0xFFFFFF);
					graphics.drawString("Cargando...", 88, 104, Graphics.BASELINE | Graphics.HCENTER);
					break;
				}
				default:
					break;
			}
		}

		if (flashColor != -1) {
			graphics.setColor(flashColor);
			graphics.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		} else {
			// Messages with a shadow, stacked upwards from the bottom:
			if (messageEndTick > screenTicks) {
				graphics.setFont(mediumFont);
				graphics.setColor(0x000000);
				int displayY = 163;
				for (int line = 0; line < messageCount; line++) {
					graphics.setColor(0x000000);
					graphics.drawString(messageLines[line], 89, displayY + 1, Graphics.TOP | Graphics.HCENTER);
					graphics.setColor(0xFFCC44);
					graphics.drawString(messageLines[line], 88, displayY, Graphics.TOP | Graphics.HCENTER);
					displayY -= mediumFont.getHeight();
				}
			}
			if (isLevelScreen()) {
				drawHud(graphics);
			}
			graphics.setColor(0xFFFFFF);
			graphics.setFont(largeFont);
			int soft1 = getLeftSoftKey();
			int soft2 = getRightSoftKey();
			if (soft1 != -1 && softKeyLabels[soft1] != null) {
				graphics.drawString(softKeyLabels[soft1], 1, getHeight() - largeFont.getHeight(), 0);
			}
			if (soft2 != -1 && softKeyLabels[soft2] != null) {
				graphics.drawString(softKeyLabels[soft2], getWidth() - 1, getHeight() - largeFont.getHeight(), Graphics.TOP | Graphics.RIGHT);
			}
		}
		if (GMidlet.instance != null) {
			Display.getDisplay(GMidlet.instance).callSerially(this);
		}
	}

	public static void addMessageAt(int line, String msg) {
		if (line == 0) {
			messageEndTick = screenTicks;
		}
		if (line == 0) {
			messageCount = 0;
		}
		messageLines[messageCount++] = msg;
		// Longer messages stay visible longer:
		messageEndTick += msg.length() * 2;
	}

	public static void addMessage(String msg) {
		addMessageAt(0, msg);
	}

	public static Rect findNearestBlock(Sprite sprite) {
		Rect result = null;
		int minDist = 9999999;
		for (int i = 0; i < blockCount; i++) {
			int dist = blocks[i].nearestCornerDist(sprite.posX, sprite.posY);
			if (dist < minDist) {
				minDist = dist;
				result = blocks[i];
			}
		}
		return result;
	}

	public static boolean isLevelState(int screen) {
		switch (screen) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				return true;
			default:
				return false;
		}
	}

	public static boolean isLevelScreen() {
		return isLevelState(screenState);
	}

	public static boolean isMenuState(int screen) {
		switch (screen) {
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 28:
			case 29:
			case 30:
				return true;
			default:
				return false;
		}
	}

	public static boolean isMenuScreen() {
		return isMenuState(screenState);
	}

	public static boolean isOverlayState(int screen) {
		switch (screen) {
			case 19:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
				return true;
			default:
				return false;
		}
	}

	public static boolean isOverlayScreen() {
		return isOverlayState(screenState);
	}

	public static void goBack() {
		int oldState = screenState;
		if (pendingScreen != -1) {
			setScreen(pendingScreen, false);
			pendingScreen = -1;
		} else {
			if (isMenuScreen()) {
				menuCursor = 0;
				menuPage = 0;
			}
			screenStackSize--;
			setScreen(screenStack[screenStackSize], true);
		}
		if (oldState == 25 && screenState == 4) {
			if (guardActor2.health > 0) {
				showDialog(5);
			}
			player.setPosition(95, 120);
			guardActor2.setFrameIndex(1);
			guardActor2.mode = -1;
		}
		// Follow-up once a text page is left:
		if (oldState == 23 && screenState != 13) {
			switch (currentDialog) {
				case 5:
					bossActor = guardActor2;
					navigateTo(19);
					break;
				case 8:
					saveLevelProgress(5);
					break;
				case 12:
					bossActor = sceneFoe;
					navigateTo(19);
					break;
				case 14:
					saveLevelProgress(26);
					break;
				case 15:
					if (screenState == 14) {
						buildScoreList();
						positionMenuArrows(true);
					}
					break;
				default:
					break;
			}
		}
	}

	public static int peekScreen() {
		return (screenStackSize > 0) ? screenStack[screenStackSize - 1] : -1;
	}

	// Report if a level is in the stack:
	public static boolean hasLevelInStack() {
		for (int i = 0; i < screenStackSize; i++) {
			if (isLevelState(screenStack[i])) {
				return true;
			}
		}
		return false;
	}

	// Drop the stack from the lowest level upwards:
	public static void popToMenu() {
		for (int i = 0; i < screenStackSize; i++) {
			if (isLevelState(screenStack[i])) {
				screenStackSize = i;
				break;
			}
		}
	}

	public static void navigateTo(int screen) {
		// Save the previous state in the history:
		screenStack[screenStackSize++] = screenState;
		if (isMenuState(screen)) {
			menuCursor = 0;
			menuPage = 0;
		}
		if (isLevelState(screen)) {
			popToMenu();
		}
		setScreen(screen, false);
	}

	public static void setPendingScreen(int screen) {
		pendingScreen = screen;
	}

	public static void saveLevelProgress(int nextScreen) {
		gameActive = true;
		setPendingScreen(nextScreen);
		addBonus(3, sumSparedPoints());
		setScreen(20, false);
		int level = nextScreen - 1;
		if (nextScreen < 7) {
			maxLevelReached = Math.max(maxLevelReached, currentLevel);
			savedScores[level] = score;
			savedHealth[level] = (byte) player.health;
			savedFurthestScenes[level] = (byte) furthestScene;
			System.arraycopy(itemCounts, 0, savedItemCounts, level * 7, 7);
			saveGame();
		}
	}

	public static void setScreen(int screen, boolean popped) {
		if (musicLoop) {
			stopMusicAndReset();
		}
		hudVisible = !isMenuScreen() && isMenuState(screen);
		screenState = screen;
		messageEndTick = 0;
		cooldownTick = 0;
		screenTicks = 0;
		focusActor = null;
		resetInput();
		// A screen returned to from the stack keeps its state if it is a menu or screen 19:
		if (popped && (isLevelState(screen) || screen == 19)) {
			return;
		}
		if (isMenuScreen()) {
			setupScreen();
		} else {
			if (isLevelScreen()) {
				boundsTop = 0;
				boundsLeft = 0;
				actors.removeAllElements();
				pauseDepth = 0;
				guardActor2 = null;
				barrierActor = null;
				chasingNinja = null;
				boss = null;
				for (int i = 0; i < guards.length; i++) {
					guards[i] = null;
				}
				for (int i = 0; i < ninjas.length; i++) {
					ninjas[i] = null;
				}
				for (int i = 0; i < 6; i++) {
					overlapSprites[i] = null;
				}
				overlapCount = 0;
				currentLevel = screen;
				maxLevelReached = Math.min(areaNames.length - 1, Math.max(maxLevelReached, screen));
				if (screenState == 7) {
					enterState();
					return;
				}
				loadLevel();
				return;
			}
			enterState();
		}
	}

	/*************** METHODS ****************/

	public static void exitGame() {
		running=false;
		soundThread.interrupt();
		closePlayer();
		saveGame();
		GMidlet.instance.notifyDestroyed();
	}

	public void handleCommand(int keyCode) {

		int action=-1;
		if (keyCode==-6) action=getLeftSoftKey();
		if (keyCode==-7) action=getRightSoftKey();

		if (action==-1) return;

		switch (action) {

			case 1: //EXIT/back
				if (hasLevelInStack()) navigateTo(28);
				else exitGame();
			break;
			case 6: //ACTION
				handleAction();
			break;
			default:
				switch (screenState) {
						case 22:
							goBack();
							if (action==3) useItem(chosenIndex);
							return;
				}

				if (isMenuScreen()) { //interactive TEXT menu screens
					if (action==4) { //confirm dialogues
						if (screenState==28) {
							goBack();
							exitGame();
						} else if (screenState==29) {
							goBack();
							maxLevelReached=0;
							saveGame();
						} else if (screenState==30) {
							goBack();
							for (int i=0; i<25; i++) {
								highScores[i]=0;
							}
							saveGame();
						} else if (screenState==17) {
							goBack();
							popToMenu();
							setScreen(screenState,false);
							handleMenuSelect(pendingMenuIndex);
						}
					} else { //confirm other messages
						if (action==0 && displayLineCount!=0 && (screenState!=14 || finalScore<=0)) {
							displayLineCount=0;
						} else
							goBack();
					}
				}
		}
	}

	public static void wrapMenuText(int textId) {
		displayLineCount=0;
		displayPage=0;
		String text=dialogTexts[textId];
		int p;
		for (int i=0; i<text.length(); i=p+1) { //many line pages
			p=text.indexOf((char)47,i); //split by
			int maxX=0; //keep track of line length
			boolean isFullWord=false;
			if (p==-1) p=text.length();

			for (int k=i; k<p; k++) {
				int c=boldFont.charWidth(text.charAt(k));
				if (maxX+c>166) {
					for (p=k; p>i && text.charAt(p)!=' ' && text.charAt(p)!='-'; p--) {} //seek backwards
					if (i==p) {
						p=k-1;
						isFullWord=true;
					}
				}

				maxX+=c;
			}
			displayLines[displayLineCount++]=text.substring(i,p);

			if (isFullWord) {
				displayLines[displayLineCount-1]=new StringBuffer().append(displayLines[displayLineCount-1]).append('-').toString(); //hyphenate
				p--;
			}
		}
	}

	public static void buildScoreList() {
		displayLines[0]=menuTitle;
		displayLines[1]="No hay puntuaciones.";
		displayLineCount=1;
		displayPage=0;
		int player=0;
		String names=nameBuffer.toString();
		for (int i=0; i<25; i++) {
			if (highScores[i]>0) {
				displayLines[i+1]=new StringBuffer().append("").append(names.substring(i*9,(i+1)*9).trim()).toString();
				int l=boldFont.stringWidth(new StringBuffer().append("").append(highScores[i]).toString());
				while ((boldFont.stringWidth(displayLines[i+1])+l)<172)
					displayLines[i+1]=new StringBuffer().append(displayLines[i+1]).append(".").toString();
				displayLines[i+1]=new StringBuffer().append(displayLines[i+1]).append("").append(highScores[i]).toString();
				displayLineCount++;
			}
		}
		if (displayLineCount==1) displayLineCount=2;
	}

	public static void drawWrappedText(Graphics graphics,String text,int x,int y,int align,int lineGap) {
		int j,k;
		j=0;
		k=0;
		while (k<text.length() && y<DEVICE_HEIGHT) {
			k=text.indexOf((char)47,j);
			if (k==-1) k=text.length();
			while (graphics.getFont().stringWidth(text.substring(j,k))>175 && j<k) {
				k=text.lastIndexOf((char)32,k-1);
			}
			if (y>0-graphics.getFont().getHeight()) graphics.drawString(text.substring(j,k),x+2,y,align);
			j=k+1;
			y+=(graphics.getFont().getHeight()+lineGap);
		}
		graphics=null;
	}

	public static void parseDialogPages() {
		//always from textData, active menu
		textLineCount=0;
		pageCount=0;
		String text=dialogTexts[currentDialog];
		for (int i=0; i<text.length();) { //pages
			if (text.charAt(i)=='#') { //initialize page style
				pageStyles[pageCount]=text.charAt(++i)-48;
				char c=text.charAt(i+1);
				if (c>=48 && c<=57) {
					i++;
					pageStyles[pageCount]*=10;
					pageStyles[pageCount]+=(c-48);
				}
				lineCounts[pageCount]=1;
				pageCount++;
				i++;
			}
			//another line in the current page
			else if (text.charAt(i)=='/') {
				lineCounts[pageCount-1]++;
				i++;
			}
			int p=text.indexOf('/',i);
			int c=text.indexOf('#',i);
			if (p==-1 || (c!=-1 && c<p)) p=c; //find next separator

			if (p==-1) {
				lines[textLineCount]=text.substring(i);
				i=text.length();
			} else if (p>i) {
				lines[textLineCount]=text.substring(i,p);
				i=p;
			} else //series of repeated flags
				lines[textLineCount]="";

			textLineCount++;
		}
	}

	public static void drawDuelBackdrop() {
		byte[] tile=new byte[80];
		decodeMapEntry(0+duelArena,tile,0);
		int k=0;
		for (int i=0; i<2; i++) {
			for (int j=0; j<5; j++) {
				for (int s=0; s<8; s++) {
					drawMapTile(duelBackdropGraphics,tile[k++],s*16,j*16);
				}
			}
		}
	}

	public static void initDuel(int opponentType,int playerHealth,int opponentHealth) {
		 playerFighter=new Sprite(12);

		//preallocate actor pools
		for (int i=0; i<10; i++) {
			 actorPoolA[i]=new Sprite(18); 
			 actorPoolB[i]=new Sprite(19); 
		}

		playerHp=playerHealth;
		opponentFighter=new Sprite(opponentType);
		opponentHp=opponentHealth;
	}

	public static boolean isOutOfBounds(int x) {
		return x>152 || (x>176) || (x<24) || (x<0);
	}
	/******************EFFECT-DEPENDENT*****************************/
	public static int getAimRadius() {
		if (inputMode!=0) return 0;
		return aimedItem!=-1? "2?N'?T'".charAt(aimedItem) : 39;
	}
	public static boolean isCursorInRange() {
		return isInAimRange(targetSprite.posX,targetSprite.posY);
	}
	public static boolean isInAimRange(int x,int y) {
		int range=getAimRadius();
		return (range==0 || (x-player.posX)*(x-player.posX) + (y-(player.posY-9))*(y-(player.posY-9))<range*range);
	}
	/*************SCENE-DEPENDENT ******************************************/
	public static void drawHud(Graphics graphics) {
		if (inputMode==0 && !isPaused()) {
			targetSprite.frame=0;
			if (confirmed)	 targetSprite.frame=1;
			targetSprite.paint(graphics);
		}
		
		if (inputMode==0 && aimedItem!=-1) drawFrame(graphics,2,aimedItem,165,181,0); //draw the aimed item
		if (screenState!=7) { 
			graphics.translate(6,180);
			drawTileImage(graphics,59,0,0,0);
			drawFrame(graphics,3,alarmLevel2,7,7,0);
			graphics.setFont(mediumFont);
			graphics.setColor(0xffdd88);
			graphics.drawString(new StringBuffer().append("").append(coverValue).toString(),18,12,0);

			graphics.setColor(0xff6610);
			graphics.fillRect(15,7,player.health*20/25,3); //draw life bar

			graphics.setColor(0xffffff);
			graphics.drawString(new StringBuffer().append("S:").append(score).toString(),170,12,Graphics.TOP | Graphics.RIGHT); //draw score
		}
	}
	public static void drawMapTile(Graphics graphics,int index,int x,int y) {
		int i=index-1;
		if (index==0) return;
		int cx=graphics.getClipWidth(); //save state
		int cy=graphics.getClipHeight(); 
		graphics.setClip(x,y,16,16);
		graphics.drawImage(tileImages["\u0001\0\u0002".charAt((i&192)>>>6)],x,y-((i&63)*16),Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0,0,cx,cy); //restore state
	}
	public static void drawMapCell(Graphics graphics,int plane,int cellX,int cellY,int x,int y) {
		int j=plane*planeSize+cellY*columnCount+cellX;
		if (j<0 || j>=cellMap.length) return;
		int index=cellMap[j];
		if (index!=0) drawMapTile(graphics,index,x,y);
		else if (plane==0) {
			graphics.setColor(0); //draw background
			graphics.fillRect(x,y,16,16);
		}
	}
	public static void decodeMapEntry(int entry,byte[] output,int offset) {
		int i=(mapOffsets[entry*2]<<8)+(mapOffsets[entry*2+1]&255); //start of this entry
		entry++;
		int j=(mapOffsets[entry*2]<<8)+(mapOffsets[entry*2+1]&255); //start of the next entry

		for (; i<j;) {
			if (compressedTiles[i]==-1) { //rle indicator
				i++;
				int n=(compressedTiles[i++])&255;
				for (int l=n; l>-2; l--) {
					output[offset++]=0; //run of n+2 empty cells
				}
			} else output[offset++]=compressedTiles[i++]; //otherwise read a byte of tile
		}
	}

	public static void updateTiles() {

		for (int i=0; i<168; i++) {
			int cellY=mod(boundsTop/16+mod(i/12-offsetY,14),rowCount);
			int cellX=mod(boundsLeft/16+mod(i%12-offsetX,12),columnCount);
			int cellIndex=cellY*columnCount+cellX;
			if (cachedCells[i]!=cellIndex) {
				cachedCells[i]=(short)cellIndex;
				int tileX=cellIndex%columnCount; //pos in big array
				int tileY=cellIndex/columnCount;
				int screenX=(i%12)*16; //pos on screen
				int screenY=(i/12)*16;
				for (int j = 0; j < 3; j++) {
					drawMapCell(tileCacheGraphics,j,tileX,tileY,screenX,screenY);
				}
			}
		}
	}

	public static void resetTileCache() {
		int i=0;
		while (i<168) cachedCells[i++]=-1; //mark every cached cell as stale
	}

	public static int mod(int value, int divisor) {
		int k=value%divisor;
		return k>=0?k:k+divisor;
	}

	public static void clearTileMap() {
		for (int i=0; i<1764; i++) {
			cellMap[i]=0;
		}
	}

	public static void setupScreen() {
		//no selection
		menuLabelLimit=-1;

		menuTitle=null;  //title
		menuLabels=null;//menu items
		displayLineCount=0;
		displayPage=0;
		switch (screenState) {
			case 9:
				saveGame();
				menuTitle="MENÚ PRINCIPAL";
				menuLabels=mainMenuItems;

			break;
			case 10:
				menuTitle="CÓMO JUGAR";
				menuLabels=helpMenuItems2;

			break;
			case 11:
				menuTitle="OPCIONES";
				menuLabels=clearScoresItems;

				menuLabels[0]=new StringBuffer().append("Dificultad: ").append(getDelimitedField("Fácil|Normal|Difícil",difficulty)).toString();
				menuLabels[1]=new StringBuffer().append("Escenas: ").append(getDelimitedField("No|Sí",booleanToInt(scenesEnabled))).toString();
				menuLabels[2]=new StringBuffer().append("Música: ").append(getDelimitedField("No|Sí",booleanToInt(musicEnabled))).toString();
				menuLabels[3]=new StringBuffer().append("Ind. enemigos: ").append(getDelimitedField("No|Sí",booleanToInt(enemyHints))).toString();
			break;
			case 12:
				menuTitle="MOVIMIENTO";
				menuLabels=helpMenuItems;

			break;
			case 13:
				menuTitle="VER ESCENAS";
				menuLabels=chapterNames;

				menuLabelLimit=furthestScene+1;

			break;
			case 14:
				if (finalScore==0) menuTitle="MEJORES PUNTUACIONES";
				else menuTitle=(newHighScoreRank!=-1 ? "¡PUNTUACIÓN RÉCORD!" : new StringBuffer().append("PUNTUACIÓN FINAL: ").append(finalScore).toString());
				menuLabels=scoreMenuItems;

				menuLabels[1]=new StringBuffer().append("Editar: ").append(highScoreName).toString();
			break;
			case 15:
				menuTitle="RESTABLECER PARTIDA";
				menuLabels=areaNames;

				menuLabelLimit=maxLevelReached+1;
			break;
			case 16:
				menuTitle="EXTRAS";
				menuLabels=extrasMenuItems;

			break;
			case 17:
				for (int i = 0; i < restartLevelMessage.length; i++) {
					displayLines[i]=restartLevelMessage[i];
				}
				displayLineCount=restartLevelMessage.length;
				menuLabelLimit=0;

			break;
			case 28:
				for (int i = 0; i < abandonGameMessage.length; i++) {
					displayLines[i]=abandonGameMessage[i];
				}
				displayLineCount=abandonGameMessage.length;
				menuLabelLimit=0;

			break;
			case 29:
				for (int i = 0; i < deleteSaveMessage.length; i++) {
					displayLines[i]=deleteSaveMessage[i];
				}
				displayLineCount=deleteSaveMessage.length;
				menuLabelLimit=0;

			break;
			case 30:
				for (int i = 0; i < deleteScoresMessage.length; i++) {
					displayLines[i]=deleteScoresMessage[i];
				}
				displayLineCount=deleteScoresMessage.length;
				menuLabelLimit=0;

			break;
			default:
			break;
		}

		layoutMenu();
		if (hudVisible) {
			leftArrow=new Sprite(0,1,2,9,14);
			rightArrow=new Sprite(0,1,2,168,14);
			leftArrow.setDefaultSpeed(3,6);
			rightArrow.setDefaultSpeed(3,6);
		}
		positionMenuArrows(hudVisible);
		hudVisible=false;
	}

	public static void enterState() {
		switch (screenState) {
			case 7: 
				failFlashTicks=0;
				hostageActionDone=false;
				sceneFoe=new Sprite(6,95,0,45,87);
				statsMenu=new Sprite(7,95,0,94,110);
				statsMenu.setFrameIndex(1);
				keysMenu=new Sprite(0,96,0,0,0);
				keysMenu.setFrameIndex(1);

				actors.addElement(sceneFoe);
				actors.addElement(statsMenu);
				inputMode=1;

				sceneFoe.setCommand(38);
				player.setPosition(78,114);

			break;
			case 8:
				introImageX=149;
				sceneImageX=introImageX;
				sceneImageY=65;
				dialogX=95;
				dialogY=42;
				screenTicks=-5;
			break;

			case 18:
				focusActor=new Sprite(0,94,0,71,136);
				focusActor.setFrameIndex(0);
				focusActor.moveToWithSpeed(46,201,2,4,false);

				playTrackIfEnabled(10,false);
				
				break;

			case 19: 
				rightStruck=moveKeyHeld=leftGuarding=rightGuarding=leftStruck=false;
				cursorOffsetY=-1;
				pendingFirstType=-1;
				pendingSecondType=-1;
				opponentRetreated=false;
				hitCount=-1;
				if (bossActor==null) {
					duelArena=3;
					initDuel(13,25,25);
					for (int i=0; i<itemCounts.length; i++) itemCounts[i]=10;
				} else {
					switch (currentLevel) {
					case 0:
						if (bossActor.mode==1) duelArena=5;
						else duelArena=0;
						break;
					case 1:
					case 2:
						duelArena=1; 
						break;
					case 3:
						duelArena=2;  
						break;
					case 4:
						duelArena=4;  
						break;
					case 5:
					case 6:
					case 7:
						duelArena=3; 
						break;
					default:
						duelArena=3; 
						break;
					}

					int p=13;
					if (bossActor==boss) p=15;
					else if (bossActor==guardActor2) p=16;
					else if (bossActor==sceneFoe) p=14;
					else if (bossActor instanceof Enemy && ((Enemy)bossActor).type==2) p=17;
					initDuel(p,player.health,bossActor.health);
				}
				drawDuelBackdrop();

				effects.removeAllElements();
				effects.addElement(playerFighter);
				effects.addElement(opponentFighter);

			break;
			case 21:
				sceneImageY=165;
				sceneImageX=78;
				playTrackIfEnabled(8,false);

			break;
			case 23:
				if (!isSceneSkipped()) {
					switch (currentDialog) {
					case 0:
					case 5:
					case 8: playTrackIfEnabled(5,true); break;
					case 1:
					case 14:
					case 15:
					case 17: playTrackIfEnabled(11,true); break;
					case 2: playTrackIfEnabled(3,true); break;
					case 3: playTrackIfEnabled(13,true); break;
					case 4:
					case 7:
					case 10:
					case 11:
					case 13:
					case 18:
					case 29:
					case 30: playTrackIfEnabled(2,true); break;
					case 6:
					case 9: playTrackIfEnabled(10,true); break;
					case 12:
					case 27: playTrackIfEnabled(6,true); break;
					case 20:
					case 21:
					case 23:
					case 24:
					case 25:
					case 26: playTrackIfEnabled(12,false); break;
					case 22:
					case 31: playTrackIfEnabled(4,true); break;
					case 28: playTrackIfEnabled(3,false); break;
					default: break;
					}
				}

			break;
			case 24:
				addBonus(2,5);
				focusActor=new Sprite(0,93,0,98,199);
				focusActor.setFrameIndex(0);
				focusActor.moveToWithSpeed(88,151,1,3,false);
				alertY=134;
				bannerY=111;

				playTrackIfEnabled(4,false);
			break;
			case 25:
				if (dropKill) addBonus(2,5);
				sceneImageY=44;
				sceneImageX=128;

				alertY=116;
				bannerY=94;
				if (dropKill) playTrackIfEnabled(4,false);
				else playTrackIfEnabled(8,false);

				break;
			default:
				break;
		}
	}

    /*
     * Builds and holds the whole game world in static fields, and `loadLevel` turns the current
     * selectors into a playable level. `loadLevel` first resets the per-level counters and flags. It
     * sizes the board from the per-screen tables and fills the `blocks`, `doorBoxes` and `coverZones`
     * rectangle tables for `screenState`. It then spawns and configures actors, scaled by
     * `difficulty`, and finally prepares `cellMap` for `currentLevel`. Because everything is static,
     * `screenState`, `currentLevel`, `difficulty`, `gameActive`, `storyProgress`, `player` and, for
     * screens 5 and 6, `guardActor` must all be set before the call. Geometry keys on `screenState`
     * while the cell map keys on `currentLevel`.
     */


    // Sets up the current level: fills the block, door and barrier tables and places the actors.
    public static void loadLevel() {
        // Per-level state is reset first so values from the previous level cannot leak into the
        // geometry and spawn code below.
        climbTargetMode = -1;
        aimAtGate = false;
        gateBlockIndex = -1;

        // The player is the first actor appended by this call; the spawn code adds the rest after
        // it.
        actors.addElement( player );
        coverZoneCount = 0;
        doorBoxCount = 0;
        blockCount = 0;
        playerLiftY = 0;

        // Runs before the spawn switch, whose cases then override the player's command, mode,
        // position or lock per screen.
        player.initState();
        coverValue = 0;

        maxThreat = 0;
        alertDistSq = 2000000;

        alertTarget = null;
        nearestBlock = null;
        alarmLevel2 = 2;

        // Defaults to 43 and becomes 70 only on screens 0 and 3.
        dropHeight = 43;
        if( screenState == 0 || screenState == 3 ){
            dropHeight = 70;
        }
        for( int i1 = 0; i1 < 5; i1++ ) {
            categoryPoints[i1] = 0;
        }
        bonusTriggered = false;
        climbHeight = 0;
        attackTimer = 0;
        inputMode = 1;

        // For screen 1 this gives 28 columns by 20 rows, so `planeSize` is 560 and the board is
        // 448x320 pixels.
        columnCount = columnCounts[screenState];
        rowCount = rowCounts[screenState];
        planeSize = columnCount * rowCount;

        boardWidth = columnCount << 4;
        boardHeight = rowCount << 4;
        // The first switch builds only collision and zone rectangles. Helper calls run before the
        // literal rectangles, so literal slots start after whatever the helpers used.
        switch( screenState ) {
        case 0:
            // Fifteen pairs: pair 0 calls `addPillar(2, 19, 0)` and pair 1 calls `addPillar(2, 11,
            // 1)`.
            for( int i1 = 0; i1 < pillarCells.length / 2; i1++ ) {
		addPillar( pillarCells[i1 * 2], pillarCells[i1 * 2 + 1], (i1 % 2) );
            }

            // The two top rectangles leave a gap from x 182 to 220. The second ends at
            // `boardWidth` - 2, which is 318 on this 320-wide board.
            blocks[blockCount++] = new Rect( 0, 0, 182, 80 );
            blocks[blockCount++] = new Rect( 220, 0, boardWidth - 222, 80 );

            blocks[blockCount++] = new Rect( 153, 70, 30, 20 );
            blocks[blockCount++] = new Rect( 213, 70, 30, 20 );

            // The rectangle is stored at `blockCount` and incremented on the next line, so
            // `layer` lands on this same rectangle. Incrementing here would set it on an empty
            // slot.
            blocks[blockCount] = new Rect( 148, 12, 91, 18 );
            blocks[blockCount++].layer = 1;

            doorBoxes[doorBoxCount] = new Rect( 0, 18, 153, 10 );
            doorBoxes[doorBoxCount++].layer = 1;

            // Width `boardWidth` - 243 makes this box reach the right edge exactly.
            doorBoxes[doorBoxCount] = new Rect( 243, 18, boardWidth - 243, 10 );
            doorBoxes[doorBoxCount++].layer = 1;

            // One full-width barrier tagged with `lineFlag` 75.
            coverZones[coverZoneCount] = new Rect( 0, 65, boardWidth, 30 );
            coverZones[coverZoneCount++].lineFlag = 75;

            // With a 448-pixel board these sit at y 384, leaving a gap from x 64 to 78.
            blocks[blockCount++] = new Rect( 0, boardHeight - 64, 64, 32 );
            blocks[blockCount++] = new Rect( 78, boardHeight - 64, boardWidth - 78, 32 );

            break;

        case 1:
            addPillar( 4, 9, 0 );
            addPillar( 9, 12, 0 );
            addVerticalDoor( 2, 3, 2 );
            addVerticalDoor( 8, 4, 3 );
            addHorizontalDoor( 17, 11, 6 );
            addHorizontalDoor( 17, 5, 7 );

            addCoverZone( 6, 12, 14, 12 );
            addCoverZone( 6, 11, 6, 4 );
            addCoverZone( 14, 11, 15, 2 );
            addCoverZone( 7, 4, 14, 4 );
            addCoverZone( 11, 16, 13, 13 );
            addCoverZone( 16, 4, 25, 4 );
            addCoverZone( 25, 5, 25, 10 );
            addCoverZone( 25, 11, 16, 11 );
            addCoverZone( 1, 13, 10, 13 );
            addCoverZone( 1, 4, 1, 13 );
            addCoverZone( 1, 8, 5, 8 );
            addCoverZone( 6, 13, 6, 17 );
            addCoverZone( 1, 17, 6, 17 );
            addCoverZone( 1, 13, 1, 17 );
            // Again two top rectangles with a gap, here from x 228 to 252.
            blocks[blockCount++] = new Rect( 0, 0, 228, 50 );
            blocks[blockCount++] = new Rect( 252, 0, 220, 50 );

            // Recorded before the next `add`, so `gateBlockIndex` indexes the first of the following
            // pair.
            gateBlockIndex = blockCount;
            blocks[blockCount++] = new Rect( 224, 30, 42, 20 );
            blocks[blockCount++] = new Rect( 224, 30, 42, 20 );

            blocks[blockCount++] = new Rect( 0, 300, 446, 20 );
            coverZones[coverZoneCount++] = new Rect( 0, 48, 446, 10 );

            break;

        case 2:
            addPillar( 3, 10, 0 );
            addPillar( 4, 6, 0 );
            addPillar( 12, 14, 0 );
            addVerticalDoor( 13, 19, 4 );
            addVerticalDoor( 3, 10, 5 );
            addHorizontalDoor( 2, 0x14, 6 );
            addHorizontalDoor( 11, 5, 5 );
            addCoverZone( 2, 19, 9, 19 );
            addCoverZone( 11, 18, 18, 18 );
            addCoverZone( 9, 1, 0x0a, 0x1b );
            addCoverZone( 0x12, 9, 0x12, 17 );
            addCoverZone( 11, 11, 19, 11 );
            blocks[blockCount++] = new Rect( 0, 0, 152, 50 );
            blocks[blockCount++] = new Rect( 172, 0, 300, 50 );
            blocks[blockCount++] = new Rect( 0x7d, 38, 18, 20 );
            blocks[blockCount++] = new Rect( 174, 38, 18, 20 );
            // The floor uses fixed coordinates: y 434 on this 448-pixel-high board, 320 wide.
            blocks[blockCount++] = new Rect( 0, 434, 320, 20 );
            coverZones[coverZoneCount++] = new Rect( 0, 48, 446, 10 );
            break;

        // Screen 3 is 15 by 35 cells, a 240x560 board: floor at y 512 with the barrier under it at
        // 528.
        case 3:
            blocks[blockCount] = new Rect( 0, boardHeight - 48, boardWidth, 16 );
            blocks[blockCount++].layer = 0;
            coverZones[coverZoneCount++] = new Rect( 0, boardHeight - 32, boardWidth, 16 );
            // Five tiers from the bottom up, with `layer` set to the tier number. Tier 0 has
            // row 26: a full-width floor at y 429, a left ledge at y 448 of width 7 and a right
            // block at x 229. Tier 4 has row 2, floor y 45.
            for( int i1 = 0; i1 < 5; i1++ ) {
                int i2 = rowCount - ( i1 + 1 ) * 6 - 3;
                blocks[blockCount] = new Rect( 0, ( i2 + 1 ) * 16 - 3, boardWidth + 1, 19 );
                blocks[blockCount++].layer = i1 + 1;
                blocks[blockCount] = new Rect( 0, ( i2 + 2 ) * 16, i1 * 16 + 7, 32 );
                blocks[blockCount++].layer = i1 + 1;
                blocks[blockCount] = new Rect( boardWidth - i1 * 16 - 11, ( i2 + 2 ) * 16 - 2, 20, 34 );
                blocks[blockCount++].layer = i1 + 1;
            }

            // Each tier's box is inset 16 more on each side. Tier 0 is at x 3, y 444, width 230;
            // tier 4 is at x 67, y 60, width 102.
            for( int i1 = 0, i2 = 0; i2 < 5; i2++ ) {
                int i3 = rowCount - ( i2 + 1 ) * 6 - 5;
                doorBoxes[doorBoxCount] = new Rect( i2 * 16 + 3, ( i3 + 4 ) * 16 - 4, boardWidth - i2 * 2 * 16 - 10, 33 );
                doorBoxes[doorBoxCount++].layer = i2 + 1;
            }
            break;

        case 4:
            for( int i1 = 0; i1 < 11; i1++ ) {
            }

            // Screen 4 is 11 by 13 cells, a 176x208 board.
            addSolidBlock( 1, 1 );
            addSolidBlock( 2, 1 );
            
            addSolidBlock( 0, 2 );

            addSolidBlock( 0, 1 );
            addSolidBlock( 0, 5 );
            addSolidBlock( 6, 5 );

            // A full-width top band, a left post up to x 54, and a door box covering the rest of
            // the top from x 54.
            blocks[blockCount] = new Rect( 0, 0, boardWidth, 30 );
            blocks[blockCount++].layer = 1;
            blocks[blockCount] = new Rect( 0, 30, 54, 30 );
            blocks[blockCount++].layer = 1;
            blocks[blockCount++] = new Rect( 0, 0x56, boardWidth, 10 );
            doorBoxes[doorBoxCount] = new Rect( 54, 0, boardWidth - 54, 57 );
            doorBoxes[doorBoxCount++].layer = 1;
            break;

        // Screen 5 uses the five-argument `Rect` constructor with fixed coordinates, adding 17
        // blocks and leaving 7 free slots.
        case 5:
            blocks[blockCount++] = new Rect( 0, 230, 69, 319, 0 ); // 1
            blocks[blockCount++] = new Rect( 26, 102, 164, 191, 0 ); // 2
            blocks[blockCount++] = new Rect( 109, 72, 129, 103, 0 ); // 3
            blocks[blockCount++] = new Rect( 163, 102, 189, 147, 0 ); // 4
            blocks[blockCount++] = new Rect( 0, 0, 390, 30, 0 ); // 5

            blocks[blockCount++] = new Rect( 154, 20, 182, 63, 0 ); // 6

            blocks[blockCount++] = new Rect( 209, 72, 224, 103, 0 ); // 7
            blocks[blockCount++] = new Rect( 224, 103, 259, 105, 0 ); // 8
            blocks[blockCount++] = new Rect( 304, 75, 324, 107, 0 ); // 9
            blocks[blockCount++] = new Rect( 239, 87, 324, 127, 0 ); // 10
            blocks[blockCount++] = new Rect( 90, 229, 189, 321, 0 ); // 11
            blocks[blockCount++] = new Rect( 155, 321, 258, 390, 0 ); // 12
            blocks[blockCount++] = new Rect( 284, 171, 390, 223, 0 ); // 13
            blocks[blockCount++] = new Rect( 364, 211, 390, 390, 0 ); // 14
            blocks[blockCount++] = new Rect( 282, 267, 370, 287, 0 ); // 15
            blocks[blockCount++] = new Rect( 282, 285, 339, 351, 0 ); // 16
            blocks[blockCount++] = new Rect( 186, 101, 257, 325, 0 ); // 17
            break;

        // These 24 rectangles fill the `blocks` array exactly.
        case 6:
            blocks[blockCount++] = new Rect( 0, 0, 21, 384, 0 ); // bloque masa
            blocks[blockCount++] = new Rect( 2, 249, 146, 289, 0 ); // primer bloque
            blocks[blockCount++] = new Rect( 141, 269, 162, 317, 0 ); // segundo bloque
            blocks[blockCount++] = new Rect( 135, 297, 246, 337, 0 ); // tercer bloque
            blocks[blockCount++] = new Rect( 186, 169, 340, 209, 0 ); // 4 bloque largo
            blocks[blockCount++] = new Rect( 346, 297, 384, 337, 0 ); // quinto bloque
            blocks[blockCount++] = new Rect( 266, 297, 340, 337, 0 ); // 6 bloque
            blocks[blockCount++] = new Rect( 301, 193, 321, 297, 0 ); // 7 bloque
            blocks[blockCount++] = new Rect( 362, 93, 384, 384, 0 ); // 8 BLOQUE

            blocks[blockCount++] = new Rect( 346, 169, 384, 209, 0 ); // 10 bloque
            blocks[blockCount++] = new Rect( 11, 9, 360, 33, 0 ); // 11 bloque
            blocks[blockCount++] = new Rect( 280, 17, 311, 48, 0 ); // 12 bloque
            blocks[blockCount++] = new Rect( 206, 57, 226, 72, 0 ); // 13
            blocks[blockCount++] = new Rect( 332, 57, 355, 72, 0 ); // 14
            blocks[blockCount++] = new Rect( 102, 70, 370, 110, 0 ); // 15
            blocks[blockCount++] = new Rect( 40, 73, 86, 113, 0 ); // 16
            blocks[blockCount++] = new Rect( 40, 73, 66, 173, 0 ); // 17
            blocks[blockCount++] = new Rect( 121, 110, 147, 172, 0 ); // 18
            blocks[blockCount++] = new Rect( 37, 170, 166, 209, 0 ); // 19
            blocks[blockCount++] = new Rect( 6, 374, 362, 384, 0 ); // 20
            blocks[blockCount++] = new Rect( 231, 110, 266, 145, 0 ); // 21
            blocks[blockCount++] = new Rect( 132, 30, 168, 49, 0 ); // 22
            blocks[blockCount++] = new Rect( 183, 170, 212, 298, 0 ); // 23
            blocks[blockCount++] = new Rect( 231, 110, 266, 145, 0 ); // 24

            break;
        }

        // The second switch spawns actors. It must follow the geometry switch because cases read
        // `boardWidth` and `boardHeight`.
        switch( screenState ) {
        case 0:
            player.setCommand( 0x33 );

            // Five enemies are built, but `guards[4]` is not appended to `actors`; it is still
            // configured below.
            for( int i1 = 0; i1 < 5; i1++ ) {
                guards[i1] = new Enemy( 1 );
                if( i1 != 4 )
                    actors.addElement( guards[i1] );
            }
            guards[0].checksCollision = false;
            guards[0].mode = 1;
            guards[0].pauseReload = 0;
            // The range grows with difficulty: 13000, 15000 or 17000. Costs shrink: at difficulty
            // 2, `cornerCost` is 2 and `sideCost` is 1.
            guards[0].range = 13000 + difficulty * 2000;
            guards[0].cornerCost = 4 - difficulty;
            guards[0].sideCost = 3 - difficulty;
            guards[0].setCommand( 14 );
            guards[1].checksCollision = false;
            guards[1].mode = 1;
            guards[1].pauseReload = 0;
            guards[1].range = 13000 + difficulty * 2000;
            guards[1].cornerCost = 4 - difficulty;
            guards[1].sideCost = 3 - difficulty;
            guards[1].setCommand( 15 );
            guards[2].setPosition( 110, 432 );
            // Difficulty 0 or 1 gets a static placement plus a `moveTo`. Difficulty 2 gets command
            // 18 instead, and `carriedItems[3]` comes out as 3 in both paths at difficulty 2.
            if( difficulty <= 1 ) {
                guards[2].moveTo( 98, 432, false );
                guards[2].carriedItems[3] = 3;
            } else {
                guards[2].setCommand( 18 );
                guards[2].carriedItems[3] = 1 + difficulty;
            }
            guards[2].carriedItems[1] = 3 - difficulty;
            if( difficulty > 1 ) {
                guards[3].setCommand( 16 );
                guards[3].carriedItems[0] = 1;
            } else {
                guards[3].setPosition( 242, 278 );
                guards[3].facing = 2;
                guards[3].carriedItems[0] = 2;
            }
            guards[3].carriedItems[4] = 2 - difficulty;
            // `0x1f4` is y 500.
            guards[4].setPosition( 40, 0x1f4 );
            guards[4].carriedItems[3] = 2 + difficulty;
            guards[4].carriedItems[2] = 3 - difficulty;

            for( int i1 = 0; i1 < itemCounts.length; i1++ )
                itemCounts[i1] = 0;
            // At difficulty 0 the counts passed are 2, 1, 3, 3, 3, 4; at difficulty 2 they are 0,
            // 1, 1, 1, 1, 4. The first call can pass 0.
            addItems( 2, 2 - difficulty );
            addItems( 5, 1 );
            addItems( 0, 3 - difficulty );
            addItems( 1, 3 - difficulty );
            addItems( 4, 3 - difficulty );
            addItems( 3, 4 );
            break;

        case 1:
            // Reads `player.mode` after `initState`: mode 0 gets command `0x18`, and any other
            // mode is forced to 0 at y 274 instead.
            if( player.mode == 0 ) {
                player.setCommand( 0x18 );
            } else {
                player.mode = 0;
                player.posY = 274;
            }
            for( int i1 = 0; i1 < 5; i1++ ) {
                guards[i1] = new Enemy( 1 );
                actors.addElement( guards[i1] );
            }
            guards[0].carriedItems[0] = 5 - difficulty;
            guards[1].carriedItems[3] = 3 + difficulty;
            guards[2].carriedItems[0] = 3 - difficulty;
            guards[2].carriedItems[3] = 4;
            guards[2].carriedItems[1] = 3 - difficulty;
            guards[3].carriedItems[3] = 3 - difficulty;
            guards[3].carriedItems[4] = 2 - difficulty;
            guards[4].carriedItems[0] = 6 - difficulty;
            guards[4].carriedItems[1] = 4 - difficulty;
            // Difficulty 0 places the first two at fixed spots. Difficulty 1 gives `carriedItems[6]` to
            // one of them, chosen by `randomInt(2)`. Difficulty 2 adds two type-2 enemies and
            // gives the flag to one of those, with only `ninjas[0]` receiving a command.
            if( difficulty == 0 ) {
                guards[0].setPosition( 172, 163 );
                guards[1].setPosition( 33, 133 );
            } else {
                guards[0].setCommand( 25 );
                guards[1].setCommand( 26 );
                if( difficulty == 1 ) {
                    guards[randomInt( 2 )].carriedItems[6] = 1;
                } else {
                    ninjas[0] = new Enemy( 2 );
                    ninjas[1] = new Enemy( 2 );
                    ninjas[randomInt( 2 )].carriedItems[6] = 1;
                    ninjas[0].setCommand( 27 );
                    actors.addElement( ninjas[0] );
                    actors.addElement( ninjas[1] );
                }
            }
            guards[2].setCommand( 28 );
            guards[3].setCommand( 29 );
            guards[3].canChase = false;
            guards[4].setPosition( 236, 54 );
            guards[4].canChase = false;
            guards[4].moveTo( 236, 56, false );
            // `guards[4]` alone gets the attack range, unit costs and a bonus of 200.
            guards[4].attackRange2 = 1200;
            guards[4].cornerCost = 1;
            guards[4].sideCost = 1;
            guards[4].bonus = 200;
            break;

        case 2:
            player.setCommand( 19 );
            // Screen 2 fills all eight `guards` slots and appends each one.
            for( int i1 = 0; i1 < 8; i1++ ) {
                guards[i1] = new Enemy( 1 );
                actors.addElement( guards[i1] );
            }
            guards[0].carriedItems[1] = 3 - difficulty;
            guards[0].carriedItems[3] = 4;
            guards[1].carriedItems[3] = 3 + difficulty;
            guards[1].carriedItems[4] = 4 - difficulty;
            guards[2].carriedItems[0] = 5 - difficulty;
            guards[2].carriedItems[4] = 5 - difficulty;
            guards[3].carriedItems[3] = 4 - difficulty;
            guards[3].carriedItems[2] = 3 - difficulty;
            guards[4].carriedItems[0] = 6 - difficulty;
            guards[5].carriedItems[3] = 2 + difficulty;
            guards[6].carriedItems[0] = 4 - difficulty;
            guards[7].carriedItems[3] = 4 + difficulty;
            guards[0].setCommand( 0x14 );
            guards[1].setCommand( 0x16 );
            // Each placed enemy gets a position and then a `moveTo` a few pixels away, for example
            // from (110,288) to (110,290).
            guards[2].setPosition( 110, 0x120 );
            guards[2].moveTo( 110, 290, false );
            guards[3].setPosition( 130, 60 );
            guards[3].moveTo( 130, 62, false );
            guards[4].setPosition( 196, 196 );
            guards[4].moveTo( 199, 196, false );
            guards[5].setPosition( 218, 218 );
            guards[5].moveTo( 218, 220, false );
            guards[6].setPosition( 254, 204 );
            guards[6].moveTo( 250, 204, false );
            guards[7].setPosition( 223, 184 );
            guards[7].moveTo( 223, 188, false );
            // `guards` 2, 4, 5, 6 and 7 get `cornerCost` 2, `sideCost` 1 and `bonus` 140.
            // `guards[0]`, `[1]` and `[3]` keep their defaults.
            guards[7].cornerCost = 2;
            guards[6].cornerCost = 2;
            guards[5].cornerCost = 2;
            guards[4].cornerCost = 2;
            guards[2].cornerCost = 2;
            guards[7].sideCost = 1;
            guards[6].sideCost = 1;
            guards[5].sideCost = 1;
            guards[4].sideCost = 1;
            guards[2].sideCost = 1;
            guards[7].bonus = 140;
            guards[6].bonus = 140;
            guards[5].bonus = 140;
            guards[4].bonus = 140;
            guards[2].bonus = 140;

            break;

        case 3:
            // Locked in both branches; `gameActive` only chooses between placement and command 5.
            player.locked = true;
            if( gameActive ) {
                // On the 240x560 board this is (120,555).
                player.setPosition( boardWidth / 2, boardHeight - 5 );
            } else {
                player.setCommand( 5 );
            }
            Sprite sprite;

            // Only added when `gameActive` is false. `sprite` is reused as a local in case 6.
            if( !gameActive ) {
                sprite = new Sprite( 0, 102, 1, 210, 458 );
                sprite.setFrameIndex( 0 );
                sprite.mode = -2;
                sprite.locked = true;
                actors.addElement( sprite );
            }

            if( gameActive ) {
                // The bound is 5 + `difficulty` - `difficulty` % 2: 5 at difficulty 0 and 1,
                // giving six enemies, and 7 at difficulty 2, giving eight. Slots 6 and 7 are
                // touched only at difficulty 2.
                for( int i1 = 0; i1 <= 5 + difficulty - difficulty % 2; i1++ ) {
                    guards[i1] = new Enemy( 1 );
                    guards[i1].locked = true;
                    actors.addElement( guards[i1] );
                }
                guards[0].carriedItems[0] = 4 - difficulty;
                guards[1].carriedItems[3] = 3 - difficulty;
                guards[2].carriedItems[0] = 5 - difficulty;
                guards[3].carriedItems[3] = 4 - difficulty;
                guards[4].carriedItems[0] = 6 - difficulty;
                guards[5].carriedItems[3] = 6 - difficulty;
                guards[0].setCommand( 8 );
                guards[1].setCommand( 9 );
                guards[2].setCommand( 10 );
                guards[3].setCommand( 11 );
                guards[4].mode = 3;
                guards[4].setPosition( 63, 266 );
                if( difficulty == 0 ) {
                    guards[5].mode = 5;
                    guards[5].setPosition( 102, 66 );
                } else {
                    guards[5].mode = 3;
                    guards[5].setPosition( 103, 268 );
                    if( difficulty == 2 ) {
                        guards[6].mode = 3;
                        guards[6].setPosition( 143, 262 );
                        guards[6].carriedItems[0] = 3 - difficulty;
                        guards[7].mode = 0;
                        // At difficulty 2 this is (160,548).
                        guards[7].setPosition( boardWidth / 2 + 40, boardHeight - 12 );
                        guards[7].carriedItems[3] = 5 - difficulty;
                    }
                }
            }

            if( gameActive ) {
                // `difficulty` + `difficulty`/2 creates 0, 1 or 3 enemies, matching the later uses
                // of `ninjas[1]` and `[2]` only when `difficulty` > 1.
                for( int i1 = 0; i1 < difficulty + difficulty / 2; i1++ ) {
                    ninjas[i1] = new Enemy( 2 );
                    ninjas[i1].locked = true;
                    actors.addElement( ninjas[i1] );
                }
                if( difficulty > 0 ) {
                    ninjas[0].mode = 4;
                    ninjas[0].setPosition( 123, 0xaa );
                    ninjas[0].carriedItems[0] = 8 - difficulty;
                    if( difficulty > 1 ) {
                        ninjas[1].mode = 5;
                        ninjas[1].setPosition( 102, 66 );
                        ninjas[1].carriedItems[4] = 6 - difficulty;
                        ninjas[1].carriedItems[1] = 6 - difficulty;
                        ninjas[1].carriedItems[3] = 6;
                        // At difficulty 2 this is (192,552).
                        ninjas[2].setPosition( boardWidth / 2 + 72, boardHeight - 8 );
                        ninjas[2].carriedItems[1] = 4;
                        ninjas[2].carriedItems[3] = 3;
                    }
                }
            }
            break;

        case 4:
            player.locked = true;
            player.setCommand( 0x1e );
            // A new `guardActor2` is built on every screen-4 load, with `health` 25 and `mode` -1.
            guardActor2 = new Sprite( 10, 103, 1, 86, 125 );
            guardActor2.health = 25;
            guardActor2.setFrameIndex( 0 );
            guardActor2.mode = -1;
            actors.addElement( guardActor2 );
            break;

        case 5:
            player.health = 25;
            player.mode = 0;
            // The existing guard's target is cleared before it is repositioned and appended again.
            guardActor.clearTarget();
            guardActor.setPosition( 76, 195 );
            guardActor.moveTo( 76, 197, false );
            actors.addElement( guardActor );
            player.setCommand( 0 );
            // All seven are built, but only 0 to 3 are appended first.
            for( int i1 = 0; i1 < 7; i1++ ) {
                ninjas[i1] = new Enemy( 2 );
            }
            for( int i1 = 0; i1 < 4; i1++ )
                actors.addElement( ninjas[i1] );
            // `ninjas[4]` upward are added 1 + `difficulty` at a time: difficulty 2 places
            // slots 4, 5 and 6 at (310,223), (320,224) and (330,225).
            for( int i1 = 0; i1 < 1 + difficulty; i1++ ) {
		ninjas[i1 + 4].setPosition( 310 + i1 * 10, 223 + i1 );
		actors.addElement( ninjas[i1 + 4] );
            }
            // `ninjas[0]` goes to (81,245); slots 1 to 3 all share (86,63).
            ninjas[0].setPosition( 0x51, 245 );
            ninjas[0].moveTo( 0x51, 247, false );
            ninjas[0].carriedItems[1] = 8 - difficulty;
            ninjas[0].carriedItems[0] = 6 - difficulty;
            ninjas[1].setPosition( 0x56, 0x3f );
            ninjas[2].setPosition( 0x56, 0x3f );
            ninjas[3].setPosition( 0x56, 0x3f );
            ninjas[1].carriedItems[0] = 8 - difficulty;
            ninjas[1].carriedItems[3] = 7 - difficulty;
            ninjas[2].carriedItems[3] = 5 - difficulty;
            ninjas[2].carriedItems[1] = 7 - difficulty;
            ninjas[3].carriedItems[4] = 5 - difficulty;
            // Difficulty 1 links slot 2 to slot 1; difficulty 2 links slot 3 to slot 2 instead.
            if( difficulty == 1 )
                ninjas[2].setChaseTarget( ninjas[1], 600, false );
            if( difficulty == 2 )
                ninjas[3].setChaseTarget( ninjas[2], 600, false );

            for( int i1 = 0; i1 < level5SearchSpots.length / 2; i1++ ) {
                addSearchSpot( level5SearchSpots[i1 * 2] * 16, level5SearchSpots[i1 * 2 + 1] * 16, i1 );
            }
            break;

        case 6:
            // The first branch sends `guardActor` from (372,-2) after the player.
            if( storyProgress < 11 ) {
                guardActor.clearTarget();
                guardActor.setPosition( 372, -2 );
                guardActor.setChaseTarget( player, 1000, false );
                actors.addElement( guardActor );
                player.setCommand( 3 );
                sprite = new Sprite( 9, 97, 1, 60, 347 );
                sprite.pauseReload = 5;
                sprite.setAnimFlags( 2 );
                actors.addElement( sprite );
                // Creates 1, 3 or 5 enemies from `spawnPoints`. `ninjas[2]` and `[4]` are
                // touched only at the difficulties that create them.
                for( int i1 = 0; i1 < 2 * difficulty + 1; i1++ ) {
                    ninjas[i1] = new Enemy( 2 );
                    ninjas[i1].setPosition( spawnPoints[i1 * 2], spawnPoints[i1 * 2 + 1] );
                    actors.addElement( ninjas[i1] );
                }
                ninjas[0].carriedItems[0] = 9 - difficulty;
                if( difficulty > 0 )
                    ninjas[2].carriedItems[1] = 5 - difficulty;
                if( difficulty > 1 )
                    ninjas[4].carriedItems[4] = 4 - difficulty;
            } else {
                // The `else` branch places the player, the guard and a sprite. A boss is added
                // only if none exists yet.
                player.setPosition( 126, 350 );
                player.moveTo( 124, 350, false );
                guardActor.clearTarget();
                guardActor.setPosition( 90, 315 );
                actors.addElement( guardActor );
                actors.addElement( new Sprite( 0, 98, 1, 65, 320 ) );
                if( boss == null ) {
                    boss = new Enemy( 3 );
                    boss.setChaseTarget( player, 400, true );
                    boss.setPosition( 30, 355 );
                    actors.addElement( boss );
                }
            }
            // Runs for both branches of screen 6.
            for( int i1 = 0; i1 < level6SearchSpots.length / 2; i1++ ) {
                addSearchSpot( level6SearchSpots[i1 * 2] * 16, level6SearchSpots[i1 * 2 + 1] * 16, i1 );
            }

            break;
        }

        // The cell map is cleared before decoding.
        clearTileMap();

        // Keyed on `currentLevel`, not `screenState`: level 1 passes 7 and the start offset 0.
        decodeMapEntry( 6 + currentLevel, cellMap, 0 );

        if( currentLevel == 1 ) {
            // Takes bytes 560 to 571 and 1148 to 1159, the 28 bytes before each 588 boundary, cut
            // to 12. This must run before the copies: with `planeSize` 560, the first copy
            // overwrites 560 to 571 and the second overwrites 1148 to 1159.
            for( int i1 = 0; i1 < 24; i1++ ) {
                gateTiles[i1] = cellMap[588 * ( i1 / 12 + 1 ) - 28 + i1 % 12];
            }
            // Packs the planes stored at 588 and 1176 so they sit directly after plane 0. Forward
            // copying is fine because each destination lies below its source.
            for( int i1 = 0; i1 < planeSize; i1++ )
                cellMap[planeSize + i1] = cellMap[588 + i1];

            for( int i1 = 0; i1 < planeSize; i1++ )
		cellMap[2 * planeSize + i1] = cellMap[1176 + i1];

            if( difficulty == 0 )
                initHeaderData();
        }
        // Only plane 0 is touched, for levels 0 to 2. If the chosen source cell is itself 0, the
        // target stays 0, since there is no retry.
        if( currentLevel <= 2 ) {
            // Empty cells take a random value from the last cells of the map
            for( int i1 = 0; i1 < planeSize; i1++ ) {
		if( cellMap[i1] == 0 )
                    cellMap[i1] = cellMap[planeSize - 1 - randomInt( 5 )];
            }
        }
        // Runs after every change to `cellMap` above, then the scroll and animation values restart
        // at zero.
        resetTileCache();
        prevBoundsTop = 0;
        prevBoundsLeft = 0;
        offsetY = 0;
        offsetX = 0;
    }

    /*
     * Runs the per-tick logic and drawing for a MIDP canvas, with all game state kept in static
     * fields. update advances the tick counter screenTicks, moves the camera or the cursor, works out what
     * the cursor points at, and then runs a scripted trigger chosen by screenState. paintWorld draws
     * the wrapping tile background, draws actors in several layered passes with queued overlapSprites sorted
     * by Y, and can add a framed border. paintMenu draws either the menu list or a paged text view,
     * and handleMenuKey moves through that text or the menu. The text paging is shared through
     * displayLineCount, the line count, and displayPage, the page index.
     */


	/**
	 * Runs one tick: HUD sprites, then actor and camera or cursor updates, then the script for
	 * screenState, then the tick counter.
	 */
	public static void update() {
		
		int secondaryAnimationType;
		
		// Any exception ends the tick at that point and is discarded, so screenTicks is not
		// incremented on that tick.
		try {
			
		if (isMenuScreen()) {
			leftArrow.update();
			rightArrow.update();
		}
		
		if (isLevelScreen()) {
			
			// All actors are updated before the camera and cursor checks, so those checks see
			// positions from this tick.
			for (Enumeration enumer = actors.elements(); enumer.hasMoreElements();) ((Sprite) enumer.nextElement()).update();
				
			if (inputMode == 2) {
				
				// Proposes a camera step. A rejected step leaves the bounds unchanged, for example
				// boundsLeft 40 with cameraStepX 3 becomes 43 only if isViewInRange accepts it.
				int cameraX = boundsLeft + cameraStepX;
				int cameraY = boundsTop + cameraStepY;
				
				boolean allowMove = true;
				
				// On the lowest difficulty the camera may move freely
				if (difficulty != 0) 
					allowMove = isViewInRange(cameraX, cameraY);
				
				if (allowMove) {
					boundsLeft = cameraX;
					boundsTop = cameraY;
				}
				
			}
			
			if (inputMode == 0) {
				
				// The cursor offset from targetSprite builds up each tick, so cursorStepX 2 held
				// for 5 ticks moves the cursor 10 pixels.
				cursorOffsetX += cursorStepX;
				cursorOffsetY += cursorStepY;
				
				moveCursor(targetSprite.posX + cursorOffsetX, targetSprite.posY + cursorOffsetY);
								
				Sprite actor;				
				// Three hit tests run in priority order, and each later one runs only if no
				// earlier one set confirmed: a door box, then an actor, then a fixed rectangle on
				// level 1.
				confirmed = false;
				
				if (isCursorInRange()) {
				
					// These are cleared only when isCursorInRange passes. Otherwise they keep the
					// values from the previous tick.
					aimTarget = null;
					climbTargetMode = -1;

					if (aimedItem == 5) {
						for (int i = 0; i < doorBoxCount; i++) { 
							Rect box = doorBoxes[i];
							if (box.contains(targetSprite.posX, targetSprite.posY)) 
								if (box.layer == player.mode + 1) {
									climbTargetMode = box.layer;
									confirmed = true;
								}
						}			
					}
					
					if (confirmed == false) {
						// The loop stops at the first hit, so when actors overlap the one earlier
						// in the Vector wins.
						for (Enumeration e = actors.elements(); (e.hasMoreElements()) && (aimTarget == null);) {
							actor = (Sprite) e.nextElement();
							if (actor.inBounds(targetSprite.posX, targetSprite.posY)) {
								aimTarget = actor;
								confirmed = true;
							}
						}
					}
					
					aimAtGate = false;
					if (!confirmed && (currentLevel == 1) && (difficulty != 0)) {
						// The rectangle covers x 222 to 255 and y 16 to 49. It applies only on
						// level 1 and not on difficulty 0.
						if ((targetSprite.posX >= 222) && (targetSprite.posX < 256))
							if ((targetSprite.posY >= 16) && (targetSprite.posY < 50)) {
								aimAtGate = true;
								confirmed = true;
							}
					}				
					
				}
					
			}
		
		}
		
		switch (screenState) {
			
			case 19: 
				
				for (Enumeration enumer = effects.elements(); enumer.hasMoreElements();) {
					((Sprite) enumer.nextElement()).update();
				}
				
				if ((opponentHp > 0) && (!isOutOfBounds(playerFighter.posX)) 
						&& (playerHp > 0) && (!opponentRetreated)) {
			
					int id;
					
					// Both pools are read in full, so every one of their 10 slots must be
					// non-null. Slots whose command is -1 are skipped.
					for (id = 0; id < 10; id++) {
						if (actorPoolA[id].command != -1) 
							actorPoolA[id].tryHitTarget(playerFighter); 
						if (actorPoolB[id].command != -1)
							actorPoolB[id].tryHitTarget(opponentFighter);  	
					}
					
					playerFighter.tryHitTarget(opponentFighter);	
					opponentFighter.tryHitTarget(playerFighter);		
	
					applyPendingTypes();
					
				} else {
				
					// When playerFighter leaves bounds, attackTimer is set to 100 on difficulty 1 or
					// 150 on difficulty 2, and is left unchanged on difficulty 0.
					if (isOutOfBounds(playerFighter.posX)) {
						if (difficulty == 1) 
							attackTimer = 100;
						else if (difficulty == 2)
							attackTimer = 150;
					}
					
					if (bossActor != null) {
						// The remaining opponentHp is carried over into the boss's health. The
						// boss is paused for 15 ticks only while opponentHp is still above zero.
						bossActor.health = opponentHp;
						if (opponentHp > 0) bossActor.pauseTicks = 15;
						if (bossActor instanceof Enemy) {
							((Enemy) bossActor).threat = 18;
							if (opponentHp <= 0) 
								((Enemy) bossActor).enterDefeat();
						}
					}
				
					boolean playerAlive = true;
					if (player != null) {
						player.health = playerHp;
						// Whether the player survives comes from playerHp alone. With no
						// player, the player counts as alive.
						playerAlive = (player.health > 0);	
					}
					
					// The type is read before goBack runs, and the switch below uses that saved
					// value.
					secondaryAnimationType = opponentFighter.type;
					
					goBack();
								
					if (!playerAlive) {
						// If peekScreen reports 20, a second goBack runs before screen 18 is
						// shown.
						if (peekScreen() == 20) goBack();
						setScreen(18, false);
					} else {
						// Type 14 also switches to screen 6 before entering level 13. Types 15 and
						// 16 only enter a level, and any other type just returns.
						switch (secondaryAnimationType) {
							case 14:
								setScreen(6, false);
								showDialog(13);
							break;
							case 15:
								showDialog(14);
							break;
							case 16:
								showDialog(6);   
						}
					}			
					
				}			
			break;
			
			case 21: 
				// Runs for the first 15 ticks. At tick 0 sceneImageX gains 2 and sceneImageY loses
				// 8; at tick 11 they change by +4 and -5.
				if (screenTicks < 15 ) {
					sceneImageX += (2 + (screenTicks + 1) / 6);
					sceneImageY -= (8 - (screenTicks + 1) / 4);
				}
			break;
			
			case 23:
				// isSceneSkipped takes priority. Otherwise the page advances on every tick once
				// screenTicks reaches pageEndTick.
				if (isSceneSkipped()) goBack();
				else if (screenTicks >= pageEndTick) nextPage();
			break;
			
			case 24:
				// After tick 39 both values move down faster each tick: at tick 40 the step is 8 +
				// 21 / 5 = 12.
				if (screenTicks > 39) {
					alertY += (8 + (screenTicks - 19) / 5);
					bannerY += (8 + (screenTicks - 19) / 5);
				}
											
				if (screenTicks == 30) focusActor.setAnimation(94, 0, false);
				else if (screenTicks == 44) focusActor.moveToWithSpeed(168, 159, 14, 2, false);

				focusActor.update();
			break;
		
			case 8:
				// This is a timeline keyed on screenTicks. Track 1 starts at tick 44, dialogY rises
				// during ticks 44 to 52 (by 29 / 8 = 3 at tick 44), and dialogX falls during ticks
				// 48 to 72 (by 25 / 4 = 6 at tick 48).
				if (screenTicks == 44) playTrackIfEnabled(1, false);
				if (screenTicks >= 44) if (screenTicks < 53) dialogY += ((73 - screenTicks) / 8);
				if (screenTicks > 47) if (screenTicks < 73) dialogX -= ((73 - screenTicks) / 4);
				// Pulls introImageX down in steps that shrink as it nears 76, for example 120
				// becomes 120 - 86 / 4 = 99.
				if (screenTicks > 49) if (introImageX > 76) introImageX -= ((introImageX - 34) / 4);
				if (screenTicks > 57) {
					if (sceneImageX > 67) sceneImageX -= 10;
					// The divisor equals 132 - sceneImageY and stays at 21 or more while sceneImageY
					// is below 112. The step grows near the end: 10 at 100 and 15 at 111.
					if (sceneImageY < 112) sceneImageY += (320 / (28 - sceneImageY + 104));
				}
				
				// At tick 91 the timeline hands over to screen 9.
				if (screenTicks >= 91) setScreen(9, false);
			break;			
			
			case 25:
				// The slide runs for the first 9 ticks. The alert and banner move only once
				// dropKill is set and screenTicks is past 19.
				if (screenTicks < 9) {
					sceneImageX -= (5 + (screenTicks + 1) / 5);
					sceneImageY += (5 + (screenTicks + 1) / 2);
				} 
				
				if (dropKill) 
					if (screenTicks > 19) {
						alertY += (8 + (screenTicks + 1) / 5);
						bannerY += (8 + (screenTicks + 1) / 5);
					}
			break;
			
			case 27:
				// Fires on exactly one tick, when screenTicks equals 2.
				if (screenTicks == 2) loadResources();
			break;
			
			case 18:
				focusActor.update();
			break;
			
			case 6: 
				// The trigger zone is x below 110 and y from 331 to 386. While itemCounts[0] is 0,
				// entering it adds an item and enters level 33; otherwise it sets stage 11, so the
				// check stops.
				if (storyProgress < 11) {
					if (player.posX < 110) {
						if (player.posY > 330) {
							if (player.posY < 387){
								if (itemCounts[0] == 0) {			
									addItems(0, 1); 
									showDialog(33);
								}
								else { 
									storyProgress = 11;
									guardActor.setCommand(4);
								}
							}
						}
					}
				}
			break;
			
			case 4: 
				// The first time the player passes y 48, the stage becomes 4, whether or not level
				// 4 is entered. Command 31 is given only later, at stage 6, to an idle player
				// inside the small top zone.
				if (storyProgress < 4) {
					if (player.posY > 48) {
						storyProgress = 4;
						if (scenesEnabled == true) showDialog(4);
					}
				} else 
					if (player.command == -1) 
						if (player.posY < 33 && player.posX < 101 && player.posX > 84) 
							if (storyProgress == 6) player.setCommand(31);
			break;
			
			case 3: 
				// The break after showDialog(7) ends the case, so the level 8 check cannot run on
				// the same tick.
				if (gameActive) 
					if (player.command == -1) 
						if (player.posY < 70) 
							if (player.posX > 115) 
								if (player.posX < 136) player.setCommand(6);
								
				if (!gameActive) 
					if (player.mode == 2) 
						if (storyProgress != 7) {
							showDialog(7);
							break;
						}
								
				if (!gameActive) 
					if (storyProgress == 7) 
						if (player.mode == 1) 
							if (player.posX > 180) showDialog(8);
			break;
			
			case 1: 
				// Fires on every tick that an idle mode-0 player spends above y 20.
				if ((player.posY < 20) && (player.command == -1) && (player.mode == 0)) saveLevelProgress(2);
			break;
			
			case 5: 
				// Checks run in priority order for an idle player, and each hit ends the case. The
				// first zone covers x 341 to 360 and y 290 to 308.
				if (player.command == -1) {
					if (player.posX > 340) {
						if (player.posX < 361) {
							if (player.posY > 289) {
								if (player.posY < 309) {
									player.setCommand(1);
									break;
								}
							}
						}
					}
					if (storyProgress < 10) {
						if (player.posY < 230) {
							showDialog(10);
							guardActor.setChaseTarget(player, 1000, false);
							break;
						}
					}
					// climbHeight is incremented here, so this trigger can fire only while it is
					// still 0.
					if ((climbHeight == 0) 
							&& (ninjas[1].command != -1)) 
						if (guardActor.posX < 55) {
							climbHeight++;
							showDialog(31);
							break;
						}
					// Fires once, guarded by bonusTriggered, and only when furthestScene is at least
					// 10.
					if (!bonusTriggered) 
						if (furthestScene >= 10) 
							if (guardActor.posX < 50) {
								bonusTriggered = true;
								ninjas[1].setCommand(2);
							}
				}
			break;
			
			// A mode-0 player above y 58 saves progress. Otherwise, the first time the player is
			// above y 230, the barrier setup runs; the null check on barrierActor keeps it from
			// running twice.
			case 0:
				if ((player.mode == 0) && (player.posY < 58))
					saveLevelProgress(1);
				
				else if (player.posY < 230) 
					if (barrierActor == null) {
						barrierActor = new Sprite(11);
						barrierActor.setWalkFrames(106, 105, 104, -1, 3, 5, 4);
						barrierActor.setPosition(72, 395);
						barrierActor.setIdleFrames(109, 107, 108, -1, 3);
						barrierActor.setChaseTarget(guards[4], 300, true);
						actors.addElement(barrierActor); 
						actors.addElement(guards[4]);
						guards[4].setCommand(17); 
						
						// guards[2] is moved into place only while its health is above zero.
						if (guards[2].health > 0) {
							guards[2].setPosition(70, 435);
							guards[2].moveTo(70, 430, false);
							guards[2].canChase = false;
						}
	
						showDialog(28);
						
					}
				
				// When guards[4] is out of health or asleep, stage 2 starts once. It adds one
				// extra chaser on difficulty 1, or chasingNinja on difficulty 2.
				if (guards[4] != null) 
					if ((guards[4].health <= 0) || (guards[4].isAsleep())) 
						if (barrierActor != null) 
							if (storyProgress < 2) {
								storyProgress = 2;
								barrierActor.setChaseTarget(player, 1000, false);
								barrierActor.setCommand(12);
								
								if (difficulty == 1) {
									Sprite s = new Enemy(1);
									s.setPosition(70, 415);
									s.setChaseTarget(player, 200, false);
									actors.addElement(s);	
								} else if (difficulty == 2) {
									chasingNinja = new Enemy(2);
									chasingNinja.setPosition(139, 374);
									chasingNinja.moveTo(139, 370, false);
									actors.addElement(chasingNinja);	
								}					
								break;
							}
				
				if (guards[4] != null) 
					if (barrierActor != null) {
						if (guards[4].posY < 82) {
							if (player.mode == 0) {
								// When guards[4] is above y 82, its playerDistSq is under 9000 and
								// the player is in mode 0, the barrier stops chasing and heads to
								// y 52 while guards[4] moves to the player.
								if (guards[4].playerDistSq < 9000) {
									barrierActor.chaseTarget = null;
									barrierActor.moveTo(barrierActor.posX, 52, false);
									guards[4].moveTo(player.posX, player.posY, false);
									break;
								}
							}	
						}
					}
	
				// In stage 2, command 13 is given again on every tick that the barrier stays below
				// y 412.
				if (barrierActor != null) 
					if (storyProgress == 2) 
						if (barrierActor.posY > 412) {
							barrierActor.setCommand(13);
							break;
						}
						
				// While it has health, chasingNinja follows 6 pixels below a player who is below y
				// 380.
				if (chasingNinja != null) 
					if (chasingNinja.health > 0) 
						if (player.posY > 380) 
							chasingNinja.moveTo(player.posX, player.posY + 6, false);
		
			break;
			
			
			case 2: 
				if (player.posY < 20) {
					saveLevelProgress(3);
				}
			break;
			
		}
		
		// Reached only if no exception was thrown earlier in the tick.
		screenTicks++;
		
		} catch (Exception e) {
		}

	}
	
	
	/**
	 * Fills the background, draws either the menu or one page of text, adds the hint for screen
	 * 11, and paints the two HUD sprites last so they sit on top.
	 */
	public static void paintMenu(Graphics g) {
			
		g.setColor(0x5C8C);
		g.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		drawTileImage(g, 5, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
		
		g.setFont(boldFont);
		if (displayLineCount == 0) {
			// The name is drawn four times at one-pixel diagonal offsets in the background colour,
			// then once in the centre in light blue, which gives it an outline.
			g.setColor(0x5C8C);
			g.drawString(menuTitle, 89, 31, Graphics.HCENTER | Graphics.TOP);
			g.drawString(menuTitle, 87, 31, Graphics.HCENTER | Graphics.TOP);		
			g.drawString(menuTitle, 89, 29, Graphics.HCENTER | Graphics.TOP);
			g.drawString(menuTitle, 87, 29, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0x99EEFF);
			g.drawString(menuTitle, 88, 30, Graphics.HCENTER | Graphics.TOP);
					
			// All the black outlines are drawn in their own pass first, so no item's outline can
			// cover another item's fill.
			for (int i = 0; i < menuItemCount; i++){
				g.setColor(0x000000);
				g.drawString(menuItemLabels[i], 89, itemYs[i] + 1, Graphics.HCENTER | Graphics.TOP);
				g.drawString(menuItemLabels[i], 87, itemYs[i] + 1, Graphics.HCENTER | Graphics.TOP);
				g.drawString(menuItemLabels[i], 89, itemYs[i] - 1, Graphics.HCENTER | Graphics.TOP);
				g.drawString(menuItemLabels[i], 87, itemYs[i] - 1, Graphics.HCENTER | Graphics.TOP);
			}
			
			for (int i = 0; i < menuItemCount; i++) {
				if (i == menuCursor) g.setColor(0xFFFFFF);
				else g.setColor(0xFFAA50);
				g.drawString(menuItemLabels[i], 88, itemYs[i], Graphics.HCENTER | Graphics.TOP);
			}
			
		} else {
			int lineY = 1;
			g.setColor(0);
			g.drawString(displayLines[0], 89, lineY + 1, Graphics.TOP | Graphics.HCENTER);
			g.drawString(displayLines[0], 87, lineY + 1, Graphics.TOP | Graphics.HCENTER);
			g.drawString(displayLines[0], 89, lineY - 1, Graphics.TOP | Graphics.HCENTER);
			g.drawString(displayLines[0], 87, lineY - 1, Graphics.TOP | Graphics.HCENTER);
			g.setColor(16755280);
			g.drawString(displayLines[0], 88, lineY, Graphics.TOP | Graphics.HCENTER);
			lineY += 4;
			g.setFont(boldFont);
			// Nine text lines per page, after the heading line
			int firstLine = 1 + 9 * displayPage;
			int j = firstLine + 9;
			if (j > displayLineCount) j = displayLineCount;
			for (int i = firstLine; i < j; ++i) {
				lineY += boldFont.getHeight() + 2;
				g.setColor(0);
				g.drawString(displayLines[i], 89, lineY + 1, Graphics.TOP | Graphics.HCENTER);
				// On screen 14 with a positive finalScore, line newHighScoreRank + 1 is drawn in white.
				if (screenState == 14 && finalScore > 0 && newHighScoreRank + 1 == i) 
					g.setColor(16777215);
				else
					g.setColor(16768392);
				g.drawString(displayLines[i], 88, lineY, Graphics.TOP | Graphics.HCENTER);
			}
			g.setColor(15452);
			// While more pages remain, the hint is "MÁS". On the last page it is "VOLVER", except
			// on the screens where handleMenuKey will not close the text.
			if ( displayPage < (displayLineCount - 2) / 9 ) {
				g.drawString("MÁS: cualquier tecla", 91, 190, Graphics.BOTTOM|Graphics.HCENTER);	
				g.setColor(10088191);
				g.drawString("MÁS: cualquier tecla", 88, 187, Graphics.BOTTOM|Graphics.HCENTER);
			} 
			else {
				if (screenState != 17 && screenState != 28 && screenState != 29 && screenState != 30) {
					g.drawString("VOLVER: cualquier tecla", 91, 190, Graphics.BOTTOM|Graphics.HCENTER);
					g.setColor(10088191);
					g.drawString("VOLVER: cualquier tecla", 88, 187, Graphics.BOTTOM|Graphics.HCENTER);
				}
			}	
		}
		switch (screenState) {
			case 11:
				g.setFont(smallFont);
				g.setColor(15452);
				g.drawString("(Pulsa Select para cambiar)", 91, 190, Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(10088191);
				g.drawString("(Pulsa Select para cambiar)", 88, 187, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		}
		leftArrow.paint(g);
		rightArrow.paint(g);
	}

	/**
	 * Clamps the camera, scrolls and draws the tile buffer, paints actors in layers around the
	 * foreground map cells, then draws the alert circle and the optional frame.
	 */
	public static void paintWorld(Graphics g) {
				
		Enumeration e;
		Sprite actor;
		int i = 0; int j = 0; int k = 0;
		int screenTop, screenLeft, l, i1;
		int ax, ay;

		int playerPosX = player.posX;
		int playerPosY = player.posY;
		
		// In mode 2 the camera may move 28 pixels past the board sideways and 44 pixels
		// vertically, matching the black frame drawn below. A board 400 wide allows boundsLeft
		// from -28 to 252.
		if (inputMode == 2) {
				
			l = 28;
			i1 = 44;

			boundsLeft = Math.min(Math.max(-l, boundsLeft), boardWidth - DEVICE_WIDTH + l);
			boundsTop = Math.min(Math.max(-i1, boundsTop), boardHeight - DEVICE_HEIGHT + i1);			
			
		} else {
			
			// Otherwise the camera centres on the player and stays inside the board, for example a
			// player at x 50 gives boundsLeft 0.
			boundsLeft = Math.min(Math.max(0, playerPosX - (DEVICE_WIDTH / 2)), boardWidth - DEVICE_WIDTH);
			boundsTop = Math.min(Math.max(0, playerPosY - (DEVICE_HEIGHT / 2)), boardHeight - DEVICE_HEIGHT);
		
		}

		// The background buffer wraps around in 12 x 14 tiles
		offsetX = mod(offsetX + boundsLeft / 16 - prevBoundsLeft / 16 , 12);
		// The offset moves by the number of 16-pixel tile boundaries crossed since the last paint.
		// Scrolling from x 30 to 50 adds 50 / 16 - 30 / 16 = 2.
		offsetY = mod(offsetY + boundsTop / 16 - prevBoundsTop / 16, 14);
		
		updateTiles();
		
		// The buffer is drawn at four positions shifted by 12 tiles across and 14 tiles down, so
		// the wrap seam is covered in both directions. The term -boundsLeft % 16 supplies the
		// sub-tile scroll.
		g.drawImage(tileCacheImage, -boundsLeft % 16 - offsetX * 16, -boundsTop % 16 - offsetY * 16, 0);			
		g.drawImage(tileCacheImage, -boundsLeft % 16 - (offsetX - 12) * 16, -boundsTop % 16 - offsetY * 16, 0);
		g.drawImage(tileCacheImage, -boundsLeft % 16 - offsetX * 16, -boundsTop % 16 - (offsetY - 14) * 16, 0);			
		g.drawImage(tileCacheImage, -boundsLeft % 16 - (offsetX - 12) * 16, -boundsTop % 16 - (offsetY - 14) * 16, 0);
		
		// Saved for the tile delta on the next paint.
		prevBoundsLeft = boundsLeft;
		prevBoundsTop = boundsTop;
		
		e = actors.elements();
					
		// Pass one paints actors with a negative mode. Pass two paints mode 0 actors and locked
		// non-negative ones, skipping any marked overlapping.
		while (e.hasMoreElements()) {
			actor = (Sprite) e.nextElement();			
			if (actor.mode < 0) actor.paint(g);
		}
		
		for (e = actors.elements(); e.hasMoreElements();) {
									
			actor = (Sprite) e.nextElement();			

			if ((actor.mode == 0) || ((actor.locked) && (actor.mode >= 0)))
				if (!actor.overlapping) actor.paint(g);
				
			// overlapping is cleared for every actor, so it hides an actor for one frame only.
			actor.overlapping = false;			
			
		}

		// Paint the queued overlapSprites from top to bottom
		j = 1;

		// Each pass finds the remaining ally with the smallest posY, paints it and clears its
		// slot, so lower overlapSprites end up on top. Ties go to the lower index, and the loop ends when
		// a pass finds nothing.
		while (j != 0) {
			j = 0;
			k = -1;
			i = -1;
					
			for (int index = 0; index < overlapCount; index++) {
			
				if (overlapSprites[index] != null) {
					j = 1;
					if ((overlapSprites[index].posY < k) || (k == -1)) {
						k = overlapSprites[index].posY;
						i = index;
					}
				}
				
			}
			
			if (j != 0 && i != -1) {
				overlapSprites[i].paint(g);
				overlapSprites[i] = null;
			}
		}

		overlapCount = 0;
		
		// The variable names do not match their use: screenTop and l hold the start and end
		// columns, rounded up to cover any part-tile. boundsLeft 20 draws columns 1 to 12.
		screenTop = boundsLeft / 16;
		l = ((boundsLeft + DEVICE_WIDTH + 16 - 1) / 16);
		screenLeft = boundsTop / 16;
		i1 = ((boundsTop + DEVICE_HEIGHT + 16 - 1) / 16);

		for (ax = screenTop; ax < l; ax++)
			for (ay = screenLeft; ay < i1; ay++)
				drawMapCell(g, 2, ax, ay, ax * 16 - boundsLeft, ay * 16 - boundsTop);	

		// The last pass paints unlocked actors whose mode is neither 0 nor -1, above the
		// foreground cells.
		for (e = actors.elements(); e.hasMoreElements();) {
							
			actor = (Sprite) e.nextElement();
			
			if ((actor.mode != 0) && (actor.mode != -1))
				if ((!actor.locked)) actor.paint(g);			
		}
	 
		int radius = getAimRadius();

		// The circle is centred 9 pixels above the player's screen point.
		if (radius > 0) {
			g.setColor(0xA0A0FF);
			g.drawArc(player.getScreenX() - radius, player.getScreenY() - radius - 9, radius * 2, radius * 2, 0, 360);
		}
		
				
		// Four rotated copies of tile 62 meet at the screen centre. The black bars, 44 pixels top
		// and bottom and 28 at each side, leave a 120 by 120 window.
		if (inputMode == 2) {
			
			drawTileImage(g, 62, 87, 103, Graphics.BOTTOM | Graphics.RIGHT);
			drawTileImageDirect(g, 62, 88, 103, Graphics.BOTTOM | Graphics.LEFT, DirectGraphics.ROTATE_270);
			drawTileImageDirect(g, 62, 88, 104, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
			drawTileImageDirect(g, 62, 87, 104, Graphics.TOP | Graphics.RIGHT, DirectGraphics.ROTATE_90);
							
			g.setColor(0x000000);
			g.fillRect(0, 0, DEVICE_WIDTH, 44);
			g.fillRect(0, 44, 28, 120);
			g.fillRect(DEVICE_WIDTH - 28, 44, 28, 120);
			g.fillRect(0, DEVICE_HEIGHT - 44, DEVICE_WIDTH, 44);
			
		}
		
		
	}
	
	/**
	 * In text mode any key moves to the next page or closes the text; otherwise keys drive the
	 * menu. Both paths end by redrawing the arrows.
	 */
	public static void handleMenuKey(int keyCode) {
		
		if (displayLineCount != 0) {
			// This uses the same last-page test as paintMenu. Closing resets the paging but is
			// refused on screens 17 and 28 to 30, and on screen 14 with a positive finalScore it
			// also calls goBack.
			if ( displayPage < (displayLineCount - 2) / 9 ) {
				displayPage += 1;
		 	}
		 	else{		
		 		if (screenState != 17 && screenState != 28 && screenState != 29 && screenState != 30) {
					displayPage = 0;
			 		displayLineCount = 0;
			 		if (screenState == 14 && finalScore > 0) goBack();
		 		}	
		 	}	
		 }
		 else {		 
			switch (instance.getGameAction(keyCode)) {
				// Up from the first item wraps to the last, and down from the last wraps to the
				// first.
				case UP: if (menuCursor > 0) menuCursor--; 
						else menuCursor = menuItemCount - 1;		 			
						break;
				case DOWN: if (menuCursor < menuItemCount - 1) menuCursor++; 
						   else menuCursor = 0;
						break;
				case FIRE:					
					// "MÁS" moves to the next menu page and "VOLVER A EMPEZAR" returns to the
					// first. Any other item passes a global index of six per page, so the second
					// item on page 1 gives 7.
					if (menuItemLabels[menuCursor] == "MÁS" || menuItemLabels[menuCursor] == "VOLVER A EMPEZAR") {
						if (menuItemLabels[menuCursor] == "MÁS") menuPage++;
						else menuPage = 0;
						menuCursor = 0;
						layoutMenu();
					} else handleMenuSelect(menuPage * 6 + menuCursor);
				break;
			 }
		 }
		
		positionMenuArrows(false);
		
	}

    /*
     * Full-screen canvas and static hub of the game, holding nearly all state in static fields shared
     * by every method. Menu choices go through handleMenuSelect, which dispatches on screenState and
     * then on the chosen row. In-game and story keys go through handleKey, and level geometry is built
     * as Rects by the add methods. Story pages are prepared by nextPage and then drawn and
     * scrolled by drawTextPage, which both share pageIndex, firstLine and pageTextY. Music runs through
     * a single Player that seeks to each track's start time.
     */


	public static void handleMenuSelect(int index) {
		int i2;
		switch (screenState) {
		case 9:
			switch (index) {
			case 0:
				storyProgress = -1;
				startGame(0);
				showDialog(1);
				break;
			case 1:
				navigateTo(15);
				break;
			case 2:
				navigateTo(10);
				break;
			case 3:
				navigateTo(11);
				break;
			case 4:
				finalScore = 0;
				navigateTo(14);
				break;
			case 5:
				navigateTo(16);
				break;
			}
			break;
		case 10:
			switch (index) {
			case 0:
				wrapMenuText(46);
				break;
			case 1:
				navigateTo(12);
				break;
			default:
				wrapMenuText(41 + (index - 2));
				break;
			}
			break;
		case 13:
			showDialog(0 + index);
			break;
		case 12:
			wrapMenuText(36 + index);
			break;
		case 11:
			// On the options screen the row comes from menuCursor, the highlighted row, not from
			// index.
			switch (menuCursor) {
			case 0:
				// While hasLevelInStack is true the difficulty is not cycled; the row is remembered
				// in pendingMenuIndex and screen 17 is shown instead.
				if (hasLevelInStack()) {
					pendingMenuIndex = index;
					navigateTo(17);
				} else {
					// Cycles 0, 1, 2, 0, and the label shows the matching field of the
					// pipe-separated list.
					difficulty = (difficulty + 1) % 3;
					menuLabels[0] = ("Dificultad: " + getDelimitedField("Fácil|Normal|Difícil", difficulty));
				}
				break;
			case 1:
				scenesEnabled = !scenesEnabled;
				menuLabels[1] = ("Escenas: " + getDelimitedField("No|Sí", booleanToInt(scenesEnabled)));
				break;
			case 2:
				musicEnabled = !musicEnabled;
				updateMusic();
				menuLabels[2] = ("Música: " + getDelimitedField("No|Sí", booleanToInt(musicEnabled)));
				break;
			case 3:
				enemyHints = !enemyHints;
				menuLabels[3] = ("Ind. enemigos: " + getDelimitedField("No|Sí", booleanToInt(enemyHints)));
				break;
			case 4:
				navigateTo(29);
				break;
			}
			// Labels changed width, so rows and arrow offsets are measured again.
			layoutMenu();
			break;
		case 14:
			switch (index) {
			case 0:
				buildScoreList();
				break;
			case 1:
				GMidlet.nameForm.show();
				break;
			case 2:
				navigateTo(30);
				break;
			}
			break;
		case 15:
			storyProgress = slotStoryProgress[index];
			goBack();
			startGame(index);
			// Index 0 starts fresh; index 2, for example, restores slot 1, copying its item counts
			// from savedItemCounts[7..13].
			i2 = index - 1;
			if (index > 0) {
				score = savedScores[i2];
				player.health = savedHealth[i2];
				furthestScene = savedFurthestScenes[i2];
				System.arraycopy(savedItemCounts, i2 * 7, itemCounts, 0, 7);
			}
			inputMode = 1;
			break;
		case 16:
			switch (index) {
			case 0:
				showDialog(0);
				break;
			case 1:
				if (hasLevelInStack()) {
					pendingMenuIndex = index;
					navigateTo(17);
					break;
				}
				bossActor = null;
				navigateTo(19);
				break;
			case 2:
				showDialog(17);
				break;
			case 3:
				navigateTo(13);
				break;
			case 4:
				showDialog(16);
				break;
			}
			break;
		}
	}

	/**
	 * Centres the two arrows on x 88 either side of the highlighted row, 9 px below its y; when
	 * displayLineCount is set they go to fixed spots at x 8 and 168 instead.
	 */
	public static void positionMenuArrows(boolean forceAnimation) {
		if (displayLineCount == 0) {
			leftArrow.moveTo(88 - itemOffsets[menuCursor], itemYs[menuCursor]
					+ 9, false);
			rightArrow.moveTo(88 + itemOffsets[menuCursor], itemYs[menuCursor]
					+ 9, false);
		} else {
			leftArrow.moveTo(8, 8, false);
			rightArrow.moveTo(168, 8, false);
		}

		if (forceAnimation) {
			leftArrow.snapToTarget();
			rightArrow.snapToTarget();
		}
	}

	/**
	 * Pages the labels: up to 7 fit on one page, otherwise pages of 6 plus a more row. With 10
	 * labels, page 0 shows rows 0 to 5 and MÁS, and page 1 shows rows 6 to 9 and VOLVER A EMPEZAR.
	 */
	public static void layoutMenu() {
		if (menuLabels == null) {
			return;
		}

		int i;
		int i2;
		int n = menuLabels.length;

		// A menuLabelLimit other than -1 caps how many labels take part.
		if (menuLabelLimit != -1) {
			n = menuLabelLimit;
		}

		i2 = 0;
		i = menuPage * 6;
		int itemsPerPage = 6;

		if (n <= 7) {
			itemsPerPage = n;
		}

		while (i2 < itemsPerPage && i < n) {
			menuItemLabels[i2++] = menuLabels[i++];
		}
		if (i < n) {
			menuItemLabels[i2++] = "MÁS";
		} else if (n > itemsPerPage) {
			menuItemLabels[i2++] = "VOLVER A EMPEZAR";
		}

		menuItemCount = i2;

		// The first row sits at y 50 and each later row 18 px below.
		i = 32;
		for (i2 = 0; i2 < menuItemCount; i2++) {
			i += 18;
			itemYs[i2] = i;
			itemOffsets[i2] = boldFont.stringWidth(menuItemLabels[i2]) / 2 + 14;
		}
	}

	public static void handleKey(int key) {
		int i;
		switch (screenState) {
		case 18:
			// FIRE is ignored until screenTicks has counted to 20.
			if (instance.getGameAction(key) == FIRE
					&& screenTicks >= 20) {
				endingVariant = !endingVariant;
				goBack();
				if (screenState == 9) {
					navigateTo(15);
				}
			}
			break;
		case 19:
			i = 0;
			// Keys 1 to 5 spend one unit from itemCounts[0..4]; the other digits
			// are consumed so they never reach the direction handling.
			switch (key) {
			case KEY_NUM1:
				if (itemCounts[0] > 0) {
					itemCounts[0]--;
					playerFighter.setState(1);
					spawnProjectile(0, 19, playerFighter.posX + 6, playerFighter.posY);
				}
				i = 1;
				break;
			case KEY_NUM2:
				if (itemCounts[1] > 0) {
					itemCounts[1]--;
					playerFighter.setState(1);
					spawnProjectile(4, 19, playerFighter.posX + 8, playerFighter.posY);
				}
				i = 1;
				break;
			case KEY_NUM3:
				if (itemCounts[2] > 0) {
					itemCounts[2]--;
					playerFighter.setState(1);
					spawnProjectile(9, 19, playerFighter.posX + 6, playerFighter.posY);
				}
				i = 1;
				break;
			case KEY_NUM4:
				// Raises playerHp by 5 up to 25; for example 22 becomes 25. At 25 the item
				// is not spent.
				if (itemCounts[3] > 0 && playerHp != 25) {
					itemCounts[3]--;
					playerHp += 5;
					if (playerHp > 25) {
						playerHp = 25;
					}
				}
				i = 1;
				break;
			case KEY_NUM5:
				if (itemCounts[4] > 0) {
					itemCounts[4]--;
					playerFighter.setState(1);
					spawnProjectile(7, 19, playerFighter.posX + 8, playerFighter.posY);
				}
				i = 1;
				break;
			case KEY_NUM0:
			case KEY_NUM6:
			case KEY_NUM7:
			case KEY_NUM8:
			case KEY_NUM9:
				i = 1;
				break;
			}
			if (i == 0) {
				// a second press of the same direction within the cooldown triggers a follow-up move
				switch (instance.getGameAction(key)) {
				case LEFT:
					// A LEFT at screen tick 10 sets cooldownTick to
					// 13, so another LEFT at tick 12 takes the else branch.
					if (lastAction != LEFT || screenTicks >= cooldownTick) {
						// The reach for this enemy is looked up in attackReach by its kind and state;
						// state must stay below 10 to keep within its row.
						if (opponentFighter.state < 10
								&& opponentFighter.canReachWithin(playerFighter,
										attackReach[(opponentFighter.type - 12) * 10 + opponentFighter.state])) {
							playerFighter.setState(13);
							leftGuarding = true;
						} else if (playerFighter.isAtEdge()) {
							playerFighter.setState(20);
							moveKeyHeld = true;
						} else if (playerFighter.state != 12) {
							playerFighter.setState(12);
							moveKeyHeld = true;
						}

						lastAction = LEFT;
						cooldownTick = screenTicks + 3;
					} else if (!playerFighter.isAtEdge()
							|| opponentFighter.type == 13 || opponentFighter.type == 17)
						playerFighter.setState(18);

					break;
				// UP always acts, with no cooldown.
				case UP:
					playerFighter.setState(13);
					leftGuarding = true;
					break;
				// A repeat of RIGHT within 3 ticks only acts when the actor's state is 10 or 11.
				case RIGHT:
					if (lastAction != RIGHT || screenTicks >= cooldownTick) {
						if (playerFighter.canReachWithin(opponentFighter, attackReach[0])) {
							if (playerFighter.state == 10)
								playerFighter.setState(0);
						} else if (playerFighter.state != 11) {
							playerFighter.setState(11);
							moveKeyHeld = true;
						}
						lastAction = RIGHT;
						cooldownTick = screenTicks + 3;
					} else if (playerFighter.state == 10 || playerFighter.state == 11)
						playerFighter.setState(21);

					break;
				// DOWN has a longer cooldown of 5 ticks.
				case DOWN:
					if (lastAction != DOWN || screenTicks >= cooldownTick) {
						playerFighter.setState(15);
						leftGuarding = true;
						lastAction = DOWN;
						cooldownTick = screenTicks + 5;
					} else
						playerFighter.setState(2);
					break;
				}
			}
			break;
		case 8:
			if (instance.getGameAction(key) == FIRE
					&& screenTicks >= 0) {
				// Each FIRE jumps the tick count to the next of 14, 29 and 43; for example, at 20
				// it becomes 29. Past 43 the menu opens, and track 1 starts unless it is already
				// current.
				if (screenTicks < 14) {
					screenTicks = 14;
					break;
				}
				if (screenTicks < 29) {
					screenTicks = 29;
					break;
				}
				if (screenTicks < 43) {
					screenTicks = 43;
					break;
				}
				if (currentTrack != 1) {
					playTrackIfEnabled(1, false);
				}
				setScreen(9, false);
			}
			break;
		case 20:
			// Only key event 26 submits the score; any other key just goes back.
			if (pendingScreen == 26) {
				pendingScreen = -1;
				finalScore = score;
				if (score > 0) {
					// insert the score into the high score table, shifting lower entries down
					for (i = 0; i < 25 && score <= highScores[i]; i++)
						;
					if (i < 25) {
						// Shifts ranks i to 23 down by one, dropping rank 24 with its name.
						for (int j = 24; j > i; j--) {
							highScores[j] = highScores[j - 1];
							for (int k = 0; k < 9; k++)
								nameBuffer.setCharAt(j * 9 + k,
										nameBuffer.charAt((j - 1) * 9 + k));
						}

						highScores[i] = score;
						// The name is cut to 9 characters or padded with spaces so each slot stays
						// 9 wide.
						for (int j = 0; j < 9; j++) {
							char c = ' ';
							if (highScoreName.length() > j) {
								c = highScoreName.charAt(j);
							}
							nameBuffer.setCharAt(i * 9 + j, c);
						}
						newHighScoreRank = i;
					}
				}
				screenStackSize--;
				setScreen(14, false);
				showDialog(15);
				break;
			}
			goBack();
			break;
		case 21: case 24: case 25:
			if (instance.getGameAction(key) == FIRE
					&& screenTicks >= 5) {
				goBack();
			}
			break;
		case 22:
			switch (instance.getGameAction(key)) {
			// DOWN moves to the previous item and UP to the next; -1 means there is none, and the
			// choice is kept.
			case DOWN:
				i = findPrevItem();
				if (i != -1) {
					chosenIndex = i;
				}
				break;
			case UP:
				i = findNextItem();
				if (i != -1) {
					chosenIndex = i;
				}
				break;
			}
			break;
		case 23:
			if (instance.getGameAction(key) == FIRE
					&& screenTicks >= 5) {
				pageEndTick = screenTicks;
			}
			break;
		}
		return;
	}

	/**
	 * Saves before stopping music, and resets input so a held key is not replayed after return.
	 */
	public void pause() {
		saveGame();
		paused = true;
		resetInput();
		stopMusic();
	}

	public void resume() {
		running = true;
		paused = false;
		resetInput();
		if (GMidlet.instance != null) {
			// Only queues the run loop again once the midlet instance exists.
			Display.getDisplay(GMidlet.instance).callSerially(instance);
		}
	}

	public void hideNotify() {
		// Cleared before pause so the loop stops; serviceRepaints blocks until the pending paint
		// finishes.
		running = false;
		pause();
		repaint();
		serviceRepaints();
	}

	public void showNotify() {
		running = true;
		// Restarts music through updateMusic; paused stays as pause left it.
		updateMusic();
	}

	public static void startGame(int screen) {
		gameActive = true;
		score = 0;
		for (int i2 = 0; i2 < 7; i2++)
			itemCounts[i2] = 0;

		// The player sprite is rebuilt before navigateTo, so the screen entered sees a fresh
		// player.
		player = new Sprite(8);
		navigateTo(screen);
	}

	/**
	 * Takes a tile column, a tile row and a width in tiles, with 16 px per tile. For 2, 3, 4:
	 * block (32, 61, 64, 68), barrier (48, 80, 64, 64) and box (30, 48, 64, 48).
	 */
	public static void addHorizontalDoor(int col, int row, int width) {
		blocks[blockCount++] = new Rect(col * 16, (row + 1)
				* 16 - 3, width * 16, 68);
		coverZones[coverZoneCount] = new Rect((col + 1) * 16, (row + 2) * 16, width * 16, 64);

		coverZones[coverZoneCount++].lineFlag = 70;

		doorBoxes[doorBoxCount] = new Rect(col * 16 - 2, row * 16, width
				* 16, 48);
		doorBoxes[doorBoxCount].layer = 1;
		doorBoxes[doorBoxCount].lineFlag = 2;
		doorBoxCount++;
	}

	/**
	 * Here height is in tiles and the zones are 64 px wide. Its box gets lineFlag 1, where
	 * the horizontal door's box gets 2.
	 */
	public static void addVerticalDoor(int col, int row, int height) {
		blocks[blockCount++] = new Rect(col * 16,
				(row + 1) * 16 - 3, 64, (height + 2) * 16 + 3);
		coverZones[coverZoneCount] = new Rect((col + 1) * 16, (row + 2) * 16, 64, (height + 2) * 16);

		coverZones[coverZoneCount++].lineFlag = 70;

		doorBoxes[doorBoxCount] = new Rect(col * 16 - 2, (row + 1)	* 16, 64, 16 * height);
		doorBoxes[doorBoxCount].lineFlag = 1;
		doorBoxes[doorBoxCount].layer = 1;
		doorBoxCount++;
	}

	/**
	 * variant chooses between two footprints. With variant equal to 0, 25 * (variant + 1) is always 25.
	 */
	public static void addPillar(int col, int row, int variant) {
		if (variant == 0) {
			blocks[blockCount++] = new Rect(col * 16 - 3,
					row * 16 + 7, 18, 10);
			coverZones[coverZoneCount] = new Rect(col * 16 + 3, row * 16,
					39, 28);
			coverZones[coverZoneCount++].layer = 25 * (variant + 1);
		} else {
			blocks[blockCount++] = new Rect(col * 16,
					row * 16 + 5, 16, 12);
			coverZones[coverZoneCount] = new Rect(col * 16 + 3, row * 16,
					39, 28);
			coverZones[coverZoneCount++].lineFlag = 75;
		}
	}

	/**
	 * Corners may come in any order; the zone spans from the smaller corner and includes both
	 * ends. For (5, 2) and (3, 4): x 48, y 32, 48 by 48 px.
	 */
	public static void addCoverZone(int col1, int row1, int col2,
			int row2) {
		int i5 = col1 < col2 ? col1 : col2;
		int i6 = row1 < row2 ? row1 : row2;
		int abs = Math.abs(col1 - col2) + 1;
		int abs2 = Math.abs(row1 - row2) + 1;

		coverZones[coverZoneCount] = new Rect(i5 * 16, i6 * 16,
				abs * 16, abs2 * 16);
		coverZones[coverZoneCount++].lineFlag = 10;
	}

	public static void addSolidBlock(int col, int row) {
		blocks[blockCount++] = new Rect(col * 16 - 2,
				row * 16, 20, 32);
	}

	/**
	 * statIdx must be 0 to 4; the amount counts toward both the total and that stat.
	 */
	public static void addBonus(int statIdx, int amount) {
		score += amount;
		categoryPoints[statIdx] += amount;
	}

	public static void drawTextPage(Graphics g) {
		Font font2;
		int charHeight;
		font2 = boldFont;
		// Line height is the bold font's height only on the large-font page; every other page uses
		// 15.
		charHeight = font2.getHeight();
		if (currentDialog == 14 && pageIndex == 30) {
			font2 = boldLargeFont;
		} else {
			charHeight = 15;
		}

		g.setFont(font2);

		int i2 = 104;
		// Short pages draw the picture higher: y 84 for up to 3 lines and 66 for 4 or 5. Text
		// starts no higher than half a picture plus half a line below it.
		if (lineCounts[pageIndex] <= 5) {
			if (lineCounts[pageIndex] <= 3) {
				i2 -= 20;
			} else {
				i2 -= 38;
			}
			pageTextY = Math.max(pageTextY, i2 + (tileImages[pageImage].getHeight() + charHeight)
					/ 2 - 1);
		}

		g.setColor(backgroundColor);
		g.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
		drawTileImage(g, pageImage, 88, i2, Graphics.HCENTER | Graphics.VCENTER);

		// two shadow passes, then the text itself
		for (int i3 = 0; i3 < 3; i3++) {

			int i4 = 0;
			// Once the text top goes negative, lines that have scrolled off the top are skipped.
			if (pageTextY < 0) {
				i4 = -(pageTextY / charHeight);
			}
			for (int i5 = firstLine + i4; i5 < firstLine + lineCounts[pageIndex]; i5++) {
				if (i3 < 2) {
					if (pageStyles[pageIndex] == 0) {
						g.setColor(0);
					} else {
						g.setColor(5592405);
					}
				} else if (pageStyles[pageIndex] == 0) {
					g.setColor(10088191);
				} else {
					g.setColor(16777215);
				}

				// A line starting with '^' shows tile 42 instead of text, drawn on the first pass
				// only.
				if (lines[i5] == null || lines[i5].length() <= 0
						|| lines[i5].charAt(0) != '^') {
					drawWrappedText(g, lines[i5], 88 - i3, pageTextY
							+ charHeight * (i5 - firstLine) - i3, Graphics.TOP | Graphics.HCENTER, 1);
				} else if (i3 == 0) {
					drawTileImage(g, 42, 88, pageTextY
							+ charHeight * (i5 - firstLine) - i3, Graphics.TOP | Graphics.HCENTER);
				}
				// Stops at the first line reaching the bottom edge, 208 px.
				if (pageTextY + charHeight * (i5 - firstLine) >= DEVICE_HEIGHT) {
					break;
				}
			}

			// A long page ends when every line has scrolled off.
			if (lineCounts[pageIndex] > 5 && i4 == lineCounts[pageIndex]) {
				nextPage();
				return;
			}

		}

		// long pages scroll upwards
		if (lineCounts[pageIndex] > 5) {
			// fadeTimer holds the text still for a while, then the page rises 2 px per frame.
			if (fadeTimer > 0) {
				fadeTimer--;
			} else {
				pageTextY -= 2;
				fadeTimer = 0;
			}
		}

		if (currentDialog == 7 && (pageIndex == 0 || pageIndex == 2)) {
			drawTileImage(g, 41, 85, 89, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		if ((currentDialog == 11 || currentDialog == 34) && pageIndex == 4) {
			drawTileImage(g, 63, 95, 89, Graphics.HCENTER | Graphics.VCENTER);
			return;
		}
		if ((currentDialog == 11 || currentDialog == 34) && (pageIndex == 0 || pageIndex == 1)) {
			g.setClip(40, 67, 95, 108);
			drawTileImage(g, 38, 40, 67, 0);
			g.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
			return;
		}

		if (currentDialog == 13
				&& (pageIndex == 3 || pageIndex == 4 || pageIndex == 5
						|| pageIndex == 7 || pageIndex == 8 || pageIndex == 9)
				&& ++blinkCounter == 3) {
			drawTileImage(g, 66, 88, i2 + 7, Graphics.HCENTER | Graphics.VCENTER);
			blinkCounter = 0;
		}
	}

	/**
	 * Clamps the target to the visible 176 by 208 window with a 1 px margin: with boundsLeft 100,
	 * x 300 becomes 275.
	 */
	public static void moveCursor(int x, int y) {
		x = Math.max(boundsLeft + 1,
				Math.min(x, boundsLeft + DEVICE_WIDTH - 1));
		y = Math.max(boundsTop + 1,
				Math.min(y, boundsTop + DEVICE_HEIGHT - 1));
		targetSprite.setPosition(x, y);
	}

	public static void collectContacts(Sprite sprite) {
		if (!sprite.visible) {
			return;
		}

		// Sprites already colliding are skipped. Each overlapping partner on the same layer is
		// added once, both sprites are flagged, and no more are added once overlapSprites holds 6.
		if (!sprite.overlapping && isLevelScreen()) {
			Enumeration elements = actors.elements();
			while (elements.hasMoreElements() && overlapCount < 6) {
				Sprite sprite2 = (Sprite) elements.nextElement();
				if (sprite != sprite2 && sprite2.visible && sprite.mode == sprite2.mode) {
					if (sprite2.overlaps(sprite)) {
						if (!sprite.overlapping) {
							overlapSprites[overlapCount++] = sprite;
						}
						sprite.overlapping = true;
						if (!sprite2.overlapping && overlapCount < 6) {
							overlapSprites[overlapCount++] = sprite2;
							sprite2.overlapping = true;
						}
					}
				}
			}
			return;
		}
	}

	public static void nextPage() {
		// After the last page the screen is left.
		if (pageIndex >= pageCount - 1) {
			goBack();
			return;
		}

		// pageIndex starts at -1, so the first call does not advance firstLine.
		if (pageIndex >= 0) {
			firstLine += lineCounts[pageIndex];
		}

		pageIndex++;
		// Restarts the tick count that times this page.
		screenTicks = 0;
		int n = pageStyles[pageIndex];
		int lineCount = lineCounts[pageIndex];

		if (n != -1) {
			pageImage = backgroundIds[n];
		}

		backgroundColor = 0;
		if (n == 0) {
			backgroundColor = 23692;
		}

		Font font2 = boldFont;
		if (currentDialog == 14 && pageIndex == 20) {
			font2 = boldLargeFont;
		}

		// short pages stay for a time based on their text length
		if (lineCount <= 5) {
			// Short pages stay 15 ticks plus one per character: lines of 10 and 12 give 37.
			pageEndTick = screenTicks + 15;
			for (int i = 0; i < lineCount; i++) {
				pageEndTick += lines[i + firstLine].length();
			}

			pageTextY = 104;
			if (lineCount < 4) {
				pageTextY += 20;
			}
			return;
		}

		// Long pages start below the screen and last four ticks per pixel of text: 8 lines of 15
		// px give 480.
		pageEndTick = screenTicks + lineCount * font2.getHeight() * 4;
		pageTextY = DEVICE_HEIGHT;
	}

	/**
	 * Plays a track if music is enabled and the track number is valid.
	 */
	public static void playTrackIfEnabled(int trackId, boolean loop) {
		// 13 matches the entries of trackStartTimes, which playTrack reads at trackId - 1.
		if (musicEnabled && trackId >= 1 && trackId <= 13) {
			playTrack(trackId, loop);
		}
	}

	/**
	 * Hands sound effect id - 14 (Sprite asks for 14, 15 and 16) to the SoundPlayer thread and
	 * wakes it; the thread plays it once.
	 */
	public static void playSound(int id, boolean loop) {
		synchronized (soundPlayer) {
			SoundPlayer.pendingSound = soundEffects[id - 14];
			soundPlayer.notify();
		}
	}

	public static void closePlayer() {
		if (musicPlayer != null) {
			musicPlayer.close();
			// Cleared so that later music calls skip the closed player.
			musicPlayer = null;
		}
	}

	public static void playTrack(int trackId, boolean loop) {
		try {
			// Every track shares one player, which is stopped and then seeked to the track's start
			// time.
			stopMusicAndReset();
			musicPlayer.setMediaTime(trackStartTimes[trackId - 1]);

			musicPlayer.start();
			currentTrack = trackId;
			musicActive = true;
			musicLoop = loop;
		} catch (Exception e) {
			// Any failure closes the player and drops its reference, so music ends until it is set
			// again.
			closePlayer();
		}
	}

	public static void checkTrackEnd() {
		// Polled while music plays: once past the current track's end time, it replays from that
		// track's start or stops.
		if (musicActive && musicPlayer.getMediaTime() >= trackEndTimes[currentTrack - 1]) {
			if (musicLoop) {
				playTrack(currentTrack, true);
			} else {
				stopMusicAndReset();
			}
		}
	}

	public static boolean isSceneSkipped() {
		int screen = peekScreen();
		// True only when scenes are off and the screen peekScreen returns is neither 13 nor 16.
		return !scenesEnabled && screen != 13 && screen != 16;
	}

    public static int randomInt(int n) {
        return (random.nextInt() & Integer.MAX_VALUE) % n;
    }

    public static Sprite spawnProjectile(int state, int poolType, int x, int y) {
        if (poolType == 18) {
            for (int i = 0; i < 10; ++i) {
                if (actorPoolA[i].command != -1) continue;
                actorPoolA[i].setState(state);
                actorPoolA[i].setPosition(x, y);
                actorPoolA[i].slotData[0] = -1;
                actorPoolA[i].slotData[2] = 0;
                actorPoolA[i].setCommand(42);
                Game.effects.addElement(actorPoolA[i]);
                return actorPoolA[i];
            }
        }
        if (poolType == 19) {
            for (int i = 0; i < 10; ++i) {
                if (actorPoolB[i].command != -1) continue;
                actorPoolB[i].setState(state);
                actorPoolB[i].setPosition(x, y);
                actorPoolB[i].slotData[0] = -1;
                actorPoolB[i].slotData[2] = 0;
                actorPoolB[i].setCommand(42);
                Game.effects.addElement(actorPoolB[i]);
                return actorPoolB[i];
            }
        }
        return null;
    }

    public static void explodeBombAt(Enemy enemy) {
        if (Game.itemEffect.command == -1) {
            Game.itemEffectTarget = enemy;
            itemEffect.setCommand(52);
        }
    }

    public static void releaseSmokeAt(Enemy enemy) {
        if (Game.itemEffect.command == -1) {
            Game.itemEffectTarget = enemy;
            itemEffect.setCommand(53);
        }
    }

    public static void addSearchSpot(int x, int y, int index) {
        Enemy a = new Enemy(4);
        a.fixedDrawX = x;
        a.fixedDrawY = y;
        int count = index % 4 - difficulty;
        if (count == 0) {
            a.carriedItems[3] = Math.max(0, index % 6 - difficulty + 1);
        }
        a.carriedItems[0] = Math.max(0, count);
        Game.actors.addElement(a);
    }

    public static void climbTo(int mode) {
        if (currentLevel == 3) {
            player.setCommand(7);
        } else {
            Game.player.setPosition(Game.targetSprite.posX, Game.targetSprite.posY);
            Game.navigateTo(21);
        }
        player.mode = mode;
        Game.inputMode = 1;
    }

    public static boolean dropFromRoof() {
        if (Game.player.mode <= 0 || isOverlayScreen()) return false;
        if (currentLevel >= 3 && player.facing != 2) return false;
        if (currentLevel >= 3) {
            Game.player.posY += dropHeight;
        } else {
            Game.playerLiftY = 0;
            Game.player.setDefaultSpeed(7, 5);
            switch (Game.player.facing) {
                case 1: {
                    Game.player.posX += 20;
                    Game.player.posY += 30;
                    break;
                }
                case 0: {
                    if (currentLevel != 0) {
                        Game.player.posY += 2;
                        break;
                    }
                    Game.saveLevelProgress(1);
                    return true;
                }
                case 2: {
                    Game.player.posY += dropHeight;
                    break;
                }
                case 3: {
                    Game.player.posX -= 20;
                    Game.player.posY += 30;
                }
            }
        }
        --Game.player.mode;
        int n = alertDistSq;
        if (Game.player.facing == 2) {
            n -= 1300;
        } else if (Game.player.facing == 0) {
            n += 400;
        }
        Game.dropKill = false;
        if (n < 800 && Game.alertTarget != null && Game.alertTarget.state == 1 && Game.alertTarget.mode == Game.player.mode) {
            Game.dropKill = true;
            Game.alertTarget.defeat();
        }
        Game.navigateTo(25);
        return true;
    }

    public static int getSightScore(Sprite sprite) {
        if (Game.nearestBlock != null && Game.player.mode == sprite.mode && Game.nearestBlock.crosses(Game.player, sprite)) {
            return Game.nearestBlock.lineFlag;
        }
        return 1000;
    }

    /*
     * Draws frame frameIndex of frame set frameSet clipped to its frame box on the 176x208 screen;
     * a non-zero manipulation mirrors the frame through DirectGraphics.
     */
    public static void drawFrame(Graphics graphics, int frameSet, int frameIndex, int x, int y, int manipulation) {
        if (frameSet == -1) {
            return;
        }
        int[] frame = frameTable[frameSet][frameIndex];
        if (manipulation == 0) {
            x -= frame[4];
        } else {
            x -= frame[2] - frame[4];
        }
        y -= frame[5];
        if (x >= DEVICE_WIDTH || y >= DEVICE_HEIGHT || x + frame[2] <= 0 || y + frame[3] <= 0) {
            return;
        }
        graphics.setClip(x, y, frame[2], frame[3]);
        y -= frame[1];
        if (manipulation == 0) {
            x -= frame[0];
            Game.drawTileImage(graphics, getFrameSetImage(frameSet), x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            x -= tileImages[getFrameSetImage(frameSet)].getWidth() - frame[0] - frame[2];
            Game.drawTileImageDirect(graphics, getFrameSetImage(frameSet), x, y, Graphics.TOP | Graphics.LEFT, manipulation);
        }
        graphics.setClip(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
    }

    public static int getFrameSetImage(int frameSet) {
        return "\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20\20"
                .charAt(frameSet);
    }

    public static int getFrameCount(int frameSet) {
        return frameTable[frameSet].length;
    }

    public static void applyPendingTypes() {
        if (pendingFirstType != -1) {
            Game.playerFighter.setState(pendingFirstType);
            pendingFirstType = -1;
        }
        if (pendingSecondType != -1) {
            Game.opponentFighter.setState(pendingSecondType);
            pendingSecondType = -1;
        }
    }

    public static void initFighterTables() {
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 22; col++) {
                int type = 1;
                fighterAnims[row * 22 + col] = -1;
                if (isBitSet(col, 2628321)) {
                    type = 2;
                }
                if (col == 10) {
                    type = 6;
                }
                fighterAnimFlags[row * 22 + col] = type;
            }
            attackReach[0] = 4;
            attackReach[2] = 3;
            hitFrames[0] = 2;
            hitFrames[2] = 1;
            hitDamage[0] = 5 - difficulty;
            hitDamage[2] = 8 - difficulty;
            fighterAnims[10] = 83;
            fighterAnims[11] = 84;
            fighterAnims[12] = 85;
            fighterAnims[19] = 86;
            fighterAnims[20] = 86;
            fighterAnims[0] = 87;
            fighterAnims[15] = 88;
            fighterAnims[13] = 89;
            fighterAnims[2] = 90;
            fighterAnims[17] = 91;
            fighterAnims[1] = 92;
            fighterAnims[18] = 82;
            fighterAnims[21] = 82;
            fighterAnimFlags[20] = 3;
            fighterAnimFlags[18] = 10;
            attackReach[10] = 10;
            attackReach[12] = 6;
            hitFrames[10] = 2;
            hitFrames[12] = 3;
            hitDamage[10] = 4;
            hitDamage[12] = 3;
            fighterAnims[32] = 64;
            fighterAnims[33] = 65;
            fighterAnims[34] = 66;
            fighterAnims[35] = 67;
            fighterAnims[37] = fighterAnims[35];
            fighterAnims[39] = 70;
            fighterAnims[22] = 68;
            fighterAnims[24] = 69;
            fighterAnimFlags[22] = 2;
            fighterAnimFlags[24] = 2;
            attackReach[20] = 10;
            attackReach[21] = 5;
            hitFrames[20] = 2;
            hitFrames[21] = 2;
            hitDamage[20] = 4;
            hitDamage[21] = 3;
            fighterAnims[54] = 56;
            fighterAnims[55] = 57;
            fighterAnims[56] = 58;
            fighterAnims[57] = 59;
            fighterAnims[44] = 61;
            fighterAnims[45] = 62;
            fighterAnims[61] = 63;
            fighterAnims[59] = 60;
            fighterAnimFlags[44] = 2;
            attackReach[30] = 15;
            attackReach[31] = 5;
            hitFrames[30] = 2;
            hitFrames[31] = 2;
            hitDamage[30] = 5;
            hitDamage[31] = 4;
            fighterAnims[76] = 48;
            fighterAnims[77] = 49;
            fighterAnims[78] = 50;
            fighterAnims[79] = 51;
            fighterAnims[66] = 53;
            fighterAnims[67] = 54;
            fighterAnims[83] = 55;
            fighterAnims[81] = 52;
            fighterAnimFlags[66] = 2;
            fighterAnimFlags[67] = 2;
            attackReach[40] = 2;
            attackReach[41] = 0;
            hitFrames[40] = 4;
            hitFrames[41] = 0;
            hitDamage[40] = 4;
            hitDamage[41] = 0;
            fighterAnims[98] = 41;
            fighterAnims[99] = 42;
            fighterAnims[100] = 43;
            fighterAnims[101] = 44;
            fighterAnims[103] = fighterAnims[101];
            fighterAnims[105] = 47;
            fighterAnims[93] = 46;
            fighterAnims[88] = 45;
            fighterAnimFlags[88] = 2;
            attackReach[50] = 6;
            attackReach[52] = 5;
            attackReach[55] = 0;
            hitFrames[50] = 2;
            hitFrames[52] = 2;
            hitFrames[55] = 0;
            hitDamage[50] = 3;
            hitDamage[52] = 2;
            hitDamage[55] = 0;
            fighterAnims[120] = 24;
            fighterAnims[121] = 25;
            fighterAnims[122] = 26;
            fighterAnims[123] = 27;
            fighterAnims[125] = 28;
            fighterAnims[127] = 29;
            fighterAnims[115] = 30;
            fighterAnims[110] = 31;
            fighterAnims[112] = 32;
            specialDamage[0] = 2;
            specialDamage[9] = 2;
            specialDamage[5] = 4;
            specialDamage[6] = 5;
            fighterAnims[140] = 16;
            fighterAnims[138] = 17;
            fighterAnims[137] = 18;
            fighterAnims[132] = 14;
            fighterAnims[136] = 21;
            fighterAnims[139] = 19;
            fighterAnims[162] = 16;
            fighterAnims[160] = 17;
            fighterAnims[159] = 18;
            fighterAnims[154] = 15;
            fighterAnims[158] = 22;
            fighterAnims[161] = 20;
            fighterAnims[163] = 23;
        }
    }

    public static void drawTileImage(Graphics graphics, int imageId, int x, int y, int anchor) {
        graphics.drawImage(Game.tileImages[imageId], x, y, anchor);
    }

    public static void drawTileImageDirect(Graphics graphics, int imageId, int x, int y, int anchor, int manipulation) {
        DirectUtils.getDirectGraphics(graphics).drawImage(Game.tileImages[imageId], x, y, anchor, manipulation);
    }

    public static int getViewX() {
        if (Game.isLevelScreen()) {
            return Game.boundsLeft;
        }
        return 0;
    }

    public static int getViewY() {
        if (Game.isLevelScreen()) {
            return Game.boundsTop;
        }
        return 0;
    }

    public static boolean isBitSet(int bit, int mask) {
        return (mask & 1 << bit) != 0;
    }

    public static void initHeaderData() {
        int n = 0;
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 3; ++j) {
                for (int k = 0; k < 4; ++k) {
                    if (i != 0 || Game.gateTiles[n] != 0) {
                        Game.cellMap[i * Game.planeSize + (j + 1) * Game.columnCount + k + 13] = Game.gateTiles[n];
                    }
                    ++n;
                }
            }
        }
        Game.blocks[gateBlockIndex] = new Rect(205, 38, 18, 20);
        Game.blocks[gateBlockIndex + 1] = new Rect(254, 38, 18, 20);
    }

    /* Returns the index-th '|'-separated field of the string, or null if there are fewer fields. */
    public static String getDelimitedField(String string, int index) {
        int n2 = 0;
        while (true) {
            if (index <= 0) {
                return string.substring(n2, Game.mod(string.indexOf(124, n2), string.length() + 1));
            }
            n2 = string.indexOf(124, n2) + 1;
            if (n2 == 0) break;
            --index;
        }
        return null;
    }

    public static int booleanToInt(boolean value) {
        if (value) {
            return 1;
        }
        return 0;
    }

    public static int readFully(InputStream inputStream, byte[] buffer) {
        int n = 0;
        int n2 = 0;
        try {
            if (inputStream == null) return -1;
            do {
                if (n >= buffer.length) return n;
                n2 = inputStream.read(buffer, n, buffer.length - n);
                n += n2;
            } while (n2 != -1 && n <= buffer.length);
            return n;
        }
        catch (IOException iOException) {
        }
        return n;
    }
}

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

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
            "",
            "",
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

    public static final Font font = Font.getFont(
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

    public static final byte[] columnCounts = {};
    public static final byte[] dataBytes = {};
    public static final byte[][] levelTileRows = new byte[][] {
            {10, 10, 10, 10, 6, 7, 8, 9, 10, 10, 10},
            {15, 15, 15, 15, 11, 12, 13, 14, 15, 15, 15}
    };

    public static final int[] pairTable = {};
    public static final int[] spawnPoints = {};
    public static final int[] levelIndexes = {};
    public static final int[] emptyIntsA = {};
    public static final int[] costTable = {};
    public static final String[] hintTexts = new String[] {
            "",
            "",
            ""
    };
    public static final int[] emptyIntsC = {};
    public static final int[] doorIds = {};

    public static final int[] stepOffsets = new int[] {
            0, 5, 9, 12, 14, 15
    };
    public static final int[] jumpHeights = {};

    public static final int[] comboSteps = new int[] {
            0, 1, 2, 4, 7
    };
    public static int[] enemyX = new int[60];
    public static int[] enemyY = new int[60];
    public static int[] enemyState = new int[60];
    public static int[] slotCounts = new int[10];
    public static int[] columnDepths = new int[176];
    public static int[] columnOffsets = new int[176];

    public static final int[] backgroundIds = {};
    public static final int[] edgeWeights = {};

    public static Game instance;
    public static Random random = new Random();

    public static boolean hudVisible = true;

    public static Image tileImage;
    public static Image auxImage;

    public static Graphics screenGraphics;
    public static Graphics bufferGraphics;

    // ------------------------------------------------------------------
    //  Media - sounds, music
    // ------------------------------------------------------------------

    public static Player musicPlayer = null;

    public static Sound[] soundEffects = new Sound[3];
    public static Thread gameThread;
    public static SoundPlayer activeScreen;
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

    public static long lastFrameTime = System.currentTimeMillis();
    public static int screenState;
    public static int currentLevel;

    public static int lastKey = -1;
    public static int[] cooldowns = new int[20];
    public static int keyCount = 0;
    public static int playerX;
    public static int cooldownTick;
    public static int cursorOffsetX;
    public static int actionTimer;
    public static int cameraStepX;
    public static int cameraStepY;
    public static int bonusCounter;
    public static int bonusTimer;
    public static String playerName2;
    public static int bestLevel;
    public static int maxLevelReached;
    public static int difficulty;

    // Music toggle.
    public static boolean musicEnabled;

    public static boolean hasKey2;
    public static boolean enemyHints;
    public static int score;

    public static int fadeCounter;
    public static Sprite player;
    public static int eventCount;
    public static int[] savedScores = new int[6];
    public static byte[] flagBytesA = new byte[6];
    public static byte[] flagBytesB = new byte[6];
    public static byte[] flagBytesC = new byte[42];
    public static byte[] flagBytesD = new byte[28];
    public static byte[] compressedTiles;
    public static String playerName;

    public static String[] menuLabels;
    public static String[] menuItemLabels = new String[7];
    public static int comboCount = 0;
    public static int[] itemYs = new int[7];
    public static int[] itemOffsets = new int[7];
    public static int chainCounter = 0;
    public static int cursorPos;
    public static int menuItemCount;
    public static int flashTimer;

    public static byte[] cellMap = new byte[1764];
    public static byte[] attributeData = new byte[24];
    public static String[] messageLines = new String[3];

    public static int cameraX;
    public static int cameraOffset;
    public static int halfStride;
    public static int boardWidth;
    public static int boardHeight;
    public static boolean gameActive;

    public static Vector actors = new Vector();
    public static int effectCount;
    public static int barCount;
    public static int blockCount;
    public static int hazardCount;

    public static int boundsLeft;
    public static int boundsTop;
    public static int offsetX;
    public static int offsetY;
    public static int animFrame;
    public static int alertLevel2;
    public static short[] collisionMap;

    public static boolean bonusTriggered;
    public static int climbHeight;
    public static int attackTimer;
    public static int[] playerStats = new int[5];
    public static int alertLevel;
    public static Sprite barrierActor;
    public static Sprite guardActor2;
    public static Enemy leftButton;
    public static Enemy boss;
    public static Sprite guardActor;
    public static Rect[] barriers = new Rect[21];
    public static Rect[] doorBoxes = new Rect[5];
    public static Rect[] blocks = new Rect[24];
    public static int pendingIndex;
    public static int lastResult;
    public static Sprite idleActor;
    public static Enemy actionButton;
    public static int comboTimer = 0;
    public static Enemy[] buttonRow = new Enemy[8];
    public static Enemy[] equipment = new Enemy[7];

    public static Sprite targetSprite;
    public static Sprite guardTarget;
    public static boolean confirmed;
    public static Sprite[] allies = new Sprite[6];
    public static int allyCount = 0;
    public static int pickedItemId;
    public static boolean hasKey;
    public static int alarmLevel;
    public static int alarmLevel2;
    public static int hits;
    public static int timeLimit;
    public static Enemy alertTarget;
    public static Rect activeTrigger;
    public static int groundLevel;
    public static int currentMap;
    public static int hudWidth;
    public static int blinkCounter;
    public static int fadeTimer;
    public static int hitIndex;
    public static int firstLine;
    public static int pageCount;
    public static int ninjaFrame;
    public static int ninjaDirection;
    public static int backgroundColor;

    public static int hitTarget;
    public static boolean facingLeft;
    public static int lastAction;

    public static int spawnType;

    public static Sprite secondaryActor;
    public static Sprite activeActor;
    public static Sprite bossActor;
    public static Sprite[] actorPoolA = new Sprite[10];
    public static Sprite[] actorPoolB = new Sprite[10];
    public static Vector effects = new Vector();

    public static int detectionRange;
    public static int lightLevel;
    public static boolean errorFlag;
    public static boolean bossFight;
    public static boolean doorOpen;
    public static boolean keyHeld;
    public static boolean fireHeld;
    public static int fireTimer;
    public static int smokeCount;
    public static int bombCount;
    public static int bombTimer;
    public static int secondaryIndex;
    public static boolean alertTriggered;

    public static boolean endingVariant = false;
    public static int flashCounter;

    public static Sprite statsMenu;
    public static Sprite fallbackTarget;
    public static Sprite keysMenu;

    public static boolean musicFading;
    public static int chosenIndex;
    public static byte[] itemCounts = new byte[7];
    public static StringBuffer nameBuffer = new StringBuffer(225);
    public static int[] highScores = new int[25];
    public static int alphaLevel;
    public static int finalScore;

    public static int dialogY;
    public static int dialogX;

    public static int menuSlideY;
    public static int menuSlideX;
    public static int bannerY;
    public static int alertY;

    public static int defenseValue;

    public static Sprite focusActor;

    public static Sprite hudSprite;

    public static Sprite creditsMenu;
    public static int coins;
    public static int endingState = 0;

    public static int exitCode = 0;

    public static int[] pageStyles = new int[100];
    public static int[] lineCounts = new int[100];
    public static String[] lines = new String[100];
    public static String[] displayLines = new String[70];

    public Game() {
        instance = this;
        screenState = 27;
        setScreen(27, false);
    }

    // Creates the looping MIDI player; leaves it null on failure.
    public static void startMusic() {
        try {
            musicPlayer = Manager.createPlayer(
                    instance.getClass().getResourceAsStream(""), "audio/midi");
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

}

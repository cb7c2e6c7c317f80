/*
 * Builds and holds the whole game world in static fields, and `loadLevel` turns the current
 * selectors into a playable level. `loadLevel` first resets the per-level counters and flags. It
 * sizes the board from the per-screen tables and fills the `blocks`, `doorBoxes` and `barriers`
 * rectangle tables for `screenState`. It then spawns and configures actors, scaled by
 * `difficulty`, and finally prepares `cellMap` for `currentLevel`. Because everything is static,
 * `screenState`, `currentLevel`, `difficulty`, `gameOver`, `fadeCounter`, `player` and, for
 * screens 5 and 6, `guardActor2` must all be set before the call. Geometry keys on `screenState`
 * while the cell map keys on `currentLevel`.
 */
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia full-screen canvas, but every piece of game state is static, so `loadLevel`
 * and the rest of the game share one world no matter which instance runs.
 */
public class Game extends FullCanvas implements Runnable {
    /**
     * Seven entries, the same count as the `columnCounts` and `dataBytes` tables that `loadLevel`
     * indexes by `screenState`.
     */
    public final static String[] areaNames = { "Bosque", "Fuerte Sur", "Fuerte Norte", "Mansión", "Mercader", "Entrada del castillo", "Alto del castillo" };
    public final static String[] mainMenuItems = { "Comenzar partida", "Restablecer partida", "Cómo jugar", "Opciones", "Mejores puntuaciones", "Extras" };
    public final static String[] scoreMenuItems = { "Ver puntuaciones", "", "Borrar todo" };

    public final static String[] abandonGameMessage = { "ABANDONAR PARTIDA", "", "Con esta opción", "abandonarás la", "partida en juego.", "", "¿Quieres continuar?" };
    /**
     * The last slot is null, so any lookup by index into this table must tolerate a missing label.
     */
    public final static String[] softKeyLabels = { "Atrás", "Salir", "Hecho", "Usar", "Sí", "No", null };

    /**
     * Fetched once when the class loads and shared by every drawing call.
     */
    public final static Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE );

    // Dimensiones de cada nivel
    public final static byte[] columnCounts = { 20, 28, 20, 15, 11, 24, 24 };
    /**
     * Read with `columnCounts` by `screenState` as the row count. For example, screen 0 is 20
     * columns by 28 rows, giving `halfStride` 560 and a 320x448 pixel board.
     */
    public final static byte[] dataBytes = { 28, 20, 28, 35, 13, 24, 24 };

    /**
     * Thirty values read as fifteen consecutive pairs by screen 0, each pair passed to `addPillar`
     * with a third argument that alternates 0, 1, 0 by pair index.
     */
    public final static int[] pairTable = { 0x02, 0x13, 0x02, 0x0B, 0x06, 0x0A, 0x10, 0x08, 0x03, 0x0F, 0x09, 0x12, 0x0C, 0x14, 0x06, 0x14, 0x08, 0x16, 0x0C, 0x0F,
            0x0F, 0x0C, 0x10, 0x15, 0x11, 0x10, 0x11, 0x1A, 0x0C, 0x1A };

    /**
     * Five x,y pairs. Screen 6 uses the first 2*`difficulty`+1 of them, so difficulty 0 places one
     * enemy at (62,218) and difficulty 2 uses all five.
     */
    public final static int[] spawnPoints = { 0x3E, 0xDA, 0xC0, 0x25, 0x63, 0x66, 0x010B, 0x7A, 0xA2, 0x011F };
    /**
     * Five pairs for screen 6, each scaled by 16 and queued with its pair index. For example,
     * (2,3) becomes `queueEvent(32, 48, 0)`.
     */
    public final static int[] levelIndexes = { 2, 3, 11, 3, 10, 14, 17, 8, 20, 22 };
    /**
     * Ten pairs for screen 5, scaled by 16 the same way. The first pair (6,21) queues (96,336)
     * with index 0.
     */
    public final static int[] emptyIntsA = { 6, 21, 4, 22, 22, 7, 8, 13, 2, 3, 19, 3, 7, 4, 2, 13, 20, 23, 21, 15 };
    public final static int[] backgroundIds = { 5, 23, 28, 0x1F, 0x13, 0x0D, 25, 8, 0x11, 3, 15, 0x2A, 0x21, 14 };

    public static Image tileImage;

    public static Graphics screenGraphics;

    /**
     * Selects the geometry case and the spawn case in `loadLevel` (0 to 6). Screens 0 and 3 also
     * raise `groundLevel` to 70.
     */
    public static int screenState;
    /**
     * Selects the `decodeTile` argument (6 + `currentLevel`). Level 1 also triggers the plane
     * compaction, and levels up to 2 the empty-cell fill.
     */
    public static int currentLevel;
    /**
     * The shown branches test 0, 1 and 2. The difficulty-sized loops stay inside their arrays only
     * up to 2; for example, screen 5 reaches `equipment[4 + difficulty]` and screen 6 reads
     * `spawnPoints` up to index 4*`difficulty`+1.
     */
    public static int difficulty;
    /**
     * Screen 6 sets up its first layout while this is below 11, and the boss layout otherwise.
     */
    public static int fadeCounter;
    /**
     * Must be non-null before `loadLevel`, which appends it to `actors` before any other actor and
     * then adjusts it per screen.
     */
    public static Sprite player;
    /**
     * On screen 3, true places the player at the bottom centre with locked enemies; false gives
     * the player command 5 and adds a single sprite instead.
     */
    public static boolean gameOver;
    public static int animFrame;
    /**
     * Holds `dataBytes[screenState]`, the row count, which is multiplied with `cameraX` for
     * `halfStride` and shifted for `boardHeight`.
     */
    public static int cameraOffset;
    public static int[] playerStats = new int[5];

    public static int offsetX;
    public static int offsetY;
    /**
     * Sized as three planes of 588 bytes. The largest `halfStride` the tables give is 24*24 = 576,
     * so three planes of any screen fit.
     */
    public static byte[] cellMap = new byte[1764];
    /**
     * Filled only for level 1, from two 12-byte runs of `cellMap`.
     */
    public static byte[] attributeData = new byte[24];

    /**
     * Holds `columnCounts[screenState]`, the column count of the board.
     */
    public static int cameraX;
    /**
     * Cells in one plane: columns times rows.
     */
    public static int halfStride;
    public static int eventCount;

    /**
     * Pixel sizes, 16 per cell: 20 columns give 320.
     */
    public static int boardWidth;
    public static int boardHeight;

    public static boolean climbState;
    public static int climbHeight;
    public static int attackTimer;
    /**
     * `loadLevel` only appends to this list, so anything already in it stays unless it is removed
     * before the call.
     */
    public static Vector actors = new Vector();
    /**
     * These three counters are the next free index into `barriers`, `doorBoxes` and `blocks`
     * respectively. Note that `barCount` indexes `doorBoxes`.
     */
    public static int hazardCount;
    public static int barCount;
    public static int blockCount;
    public static int key;

    public static int alarmLevel2;
    public static int hits;
    public static int timeLimit;
    public static Rect activeTrigger;
    public static int alertLevel2;

    /**
     * Fixed capacities. Screen 6 fills all 24 `blocks` slots and screen 3 fills all 5 `doorBoxes`,
     * so adding another rectangle there would overflow.
     */
    public static Rect[] barriers = new Rect[21];
    public static Rect[] doorBoxes = new Rect[5];
    public static Rect[] blocks = new Rect[24];

    /**
     * Stays -1 except on screen 1, where it records `blockCount` just before the two rectangles at
     * (224,30) are added.
     */
    public static int alarmLevel;
    public static boolean hasKey;

    public static int effectCount;
    /**
     * `guardActor` is rebuilt on every screen-4 load. `guardActor2` is never created in
     * `loadLevel`, yet screens 5 and 6 use it, so it must already exist.
     */
    public static Sprite guardActor;
    public static Sprite guardActor2;
    /**
     * Created only when null on screen 6, and never cleared in `loadLevel`, so one boss survives
     * later reloads.
     */
    public static Enemy boss;

    /**
     * Holds up to eight per-screen enemies. Screen 2 and screen 3 at difficulty 2 fill all eight
     * slots.
     */
    public static Enemy[] buttonRow = new Enemy[8];
    public static Enemy[] equipment = new Enemy[7];
    public static Enemy alertTarget;

    public static int groundLevel;
    public static int extraCounter;

    /**
     * Zeroed only on screen 0, so other screens keep whatever values these had before.
     */
    public static byte[] itemCounts = new byte[7];

    public static int coins;

    // Sets up the current level: fills the block, door and barrier tables and places the actors.
    public static void loadLevel() {
        // Per-level state is reset first so values from the previous level cannot leak into the
        // geometry and spawn code below.
        key = -1;
        hasKey = false;
        alarmLevel = -1;

        // The player is the first actor appended by this call; the spawn code adds the rest after
        // it.
        actors.addElement( player );
        hazardCount = 0;
        barCount = 0;
        blockCount = 0;
        eventCount = 0;

        // Runs before the spawn switch, whose cases then override the player's command, mode,
        // position or lock per screen.
        player.initState();
        coins = 0;

        hits = 0;
        timeLimit = 2000000;

        alertTarget = null;
        activeTrigger = null;
        alarmLevel2 = 2;

        // Defaults to 43 and becomes 70 only on screens 0 and 3.
        groundLevel = 43;
        if( screenState == 0 || screenState == 3 ){
            groundLevel = 70;
        }
        for( int i1 = 0; i1 < 5; i1++ ) {
            playerStats[i1] = 0;
        }
        climbState = false;
        climbHeight = 0;
        attackTimer = 0;
        effectCount = 1;

        // For screen 1 this gives 28 columns by 20 rows, so `halfStride` is 560 and the board is
        // 448x320 pixels.
        cameraX = columnCounts[screenState];
        cameraOffset = dataBytes[screenState];
        halfStride = cameraX * cameraOffset;

        boardWidth = cameraX << 4;
        boardHeight = cameraOffset << 4;
        // The first switch builds only collision and zone rectangles. Helper calls run before the
        // literal rectangles, so literal slots start after whatever the helpers used.
        switch( screenState ) {
        case 0:
            // Fifteen pairs: pair 0 calls `addPillar(2, 19, 0)` and pair 1 calls `addPillar(2, 11,
            // 1)`.
            for( int i1 = 0; i1 < pairTable.length / 2; i1++ ) {
		addPillar( pairTable[i1 * 2], pairTable[i1 * 2 + 1], (i1 % 2) );
            }

            // The two top rectangles leave a gap from x 182 to 220. The second ends at
            // `boardWidth` - 2, which is 318 on this 320-wide board.
            blocks[blockCount++] = new Rect( 0, 0, 182, 80 );
            blocks[blockCount++] = new Rect( 220, 0, boardWidth - 222, 80 );

            blocks[blockCount++] = new Rect( 153, 70, 30, 20 );
            blocks[blockCount++] = new Rect( 213, 70, 30, 20 );

            // The rectangle is stored at `blockCount` and incremented on the next line, so
            // `lineStart` lands on this same rectangle. Incrementing here would set it on an empty
            // slot.
            blocks[blockCount] = new Rect( 148, 12, 91, 18 );
            blocks[blockCount++].lineStart = 1;

            doorBoxes[barCount] = new Rect( 0, 18, 153, 10 );
            doorBoxes[barCount++].lineStart = 1;

            // Width `boardWidth` - 243 makes this box reach the right edge exactly.
            doorBoxes[barCount] = new Rect( 243, 18, boardWidth - 243, 10 );
            doorBoxes[barCount++].lineStart = 1;

            // One full-width barrier tagged with `lineFlag` 75.
            barriers[hazardCount] = new Rect( 0, 65, boardWidth, 30 );
            barriers[hazardCount++].lineFlag = 75;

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

            addHazardZone( 6, 12, 14, 12 );
            addHazardZone( 6, 11, 6, 4 );
            addHazardZone( 14, 11, 15, 2 );
            addHazardZone( 7, 4, 14, 4 );
            addHazardZone( 11, 16, 13, 13 );
            addHazardZone( 16, 4, 25, 4 );
            addHazardZone( 25, 5, 25, 10 );
            addHazardZone( 25, 11, 16, 11 );
            addHazardZone( 1, 13, 10, 13 );
            addHazardZone( 1, 4, 1, 13 );
            addHazardZone( 1, 8, 5, 8 );
            addHazardZone( 6, 13, 6, 17 );
            addHazardZone( 1, 17, 6, 17 );
            addHazardZone( 1, 13, 1, 17 );
            // Again two top rectangles with a gap, here from x 228 to 252.
            blocks[blockCount++] = new Rect( 0, 0, 228, 50 );
            blocks[blockCount++] = new Rect( 252, 0, 220, 50 );

            // Recorded before the next `add`, so `alarmLevel` indexes the first of the following
            // pair.
            alarmLevel = blockCount;
            blocks[blockCount++] = new Rect( 224, 30, 42, 20 );
            blocks[blockCount++] = new Rect( 224, 30, 42, 20 );

            blocks[blockCount++] = new Rect( 0, 300, 446, 20 );
            barriers[hazardCount++] = new Rect( 0, 48, 446, 10 );

            break;

        case 2:
            addPillar( 3, 10, 0 );
            addPillar( 4, 6, 0 );
            addPillar( 12, 14, 0 );
            addVerticalDoor( 13, 19, 4 );
            addVerticalDoor( 3, 10, 5 );
            addHorizontalDoor( 2, 0x14, 6 );
            addHorizontalDoor( 11, 5, 5 );
            addHazardZone( 2, 19, 9, 19 );
            addHazardZone( 11, 18, 18, 18 );
            addHazardZone( 9, 1, 0x0a, 0x1b );
            addHazardZone( 0x12, 9, 0x12, 17 );
            addHazardZone( 11, 11, 19, 11 );
            blocks[blockCount++] = new Rect( 0, 0, 152, 50 );
            blocks[blockCount++] = new Rect( 172, 0, 300, 50 );
            blocks[blockCount++] = new Rect( 0x7d, 38, 18, 20 );
            blocks[blockCount++] = new Rect( 174, 38, 18, 20 );
            // The floor uses fixed coordinates: y 434 on this 448-pixel-high board, 320 wide.
            blocks[blockCount++] = new Rect( 0, 434, 320, 20 );
            barriers[hazardCount++] = new Rect( 0, 48, 446, 10 );
            break;

        // Screen 3 is 15 by 35 cells, a 240x560 board: floor at y 512 with the barrier under it at
        // 528.
        case 3:
            blocks[blockCount] = new Rect( 0, boardHeight - 48, boardWidth, 16 );
            blocks[blockCount++].lineStart = 0;
            barriers[hazardCount++] = new Rect( 0, boardHeight - 32, boardWidth, 16 );
            // Five tiers from the bottom up, with `lineStart` set to the tier number. Tier 0 has
            // row 26: a full-width floor at y 429, a left ledge at y 448 of width 7 and a right
            // block at x 229. Tier 4 has row 2, floor y 45.
            for( int i1 = 0; i1 < 5; i1++ ) {
                int i2 = cameraOffset - ( i1 + 1 ) * 6 - 3;
                blocks[blockCount] = new Rect( 0, ( i2 + 1 ) * 16 - 3, boardWidth + 1, 19 );
                blocks[blockCount++].lineStart = i1 + 1;
                blocks[blockCount] = new Rect( 0, ( i2 + 2 ) * 16, i1 * 16 + 7, 32 );
                blocks[blockCount++].lineStart = i1 + 1;
                blocks[blockCount] = new Rect( boardWidth - i1 * 16 - 11, ( i2 + 2 ) * 16 - 2, 20, 34 );
                blocks[blockCount++].lineStart = i1 + 1;
            }

            // Each tier's box is inset 16 more on each side. Tier 0 is at x 3, y 444, width 230;
            // tier 4 is at x 67, y 60, width 102.
            for( int i1 = 0, i2 = 0; i2 < 5; i2++ ) {
                int i3 = cameraOffset - ( i2 + 1 ) * 6 - 5;
                doorBoxes[barCount] = new Rect( i2 * 16 + 3, ( i3 + 4 ) * 16 - 4, boardWidth - i2 * 2 * 16 - 10, 33 );
                doorBoxes[barCount++].lineStart = i2 + 1;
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
            blocks[blockCount++].lineStart = 1;
            blocks[blockCount] = new Rect( 0, 30, 54, 30 );
            blocks[blockCount++].lineStart = 1;
            blocks[blockCount++] = new Rect( 0, 0x56, boardWidth, 10 );
            doorBoxes[barCount] = new Rect( 54, 0, boardWidth - 54, 57 );
            doorBoxes[barCount++].lineStart = 1;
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

            // Five enemies are built, but `buttonRow[4]` is not appended to `actors`; it is still
            // configured below.
            for( int i1 = 0; i1 < 5; i1++ ) {
                buttonRow[i1] = new Enemy( 1 );
                if( i1 != 4 )
                    actors.addElement( buttonRow[i1] );
            }
            buttonRow[0].movable = false;
            buttonRow[0].mode = 1;
            buttonRow[0].pauseReload = 0;
            // The range grows with difficulty: 13000, 15000 or 17000. Costs shrink: at difficulty
            // 2, `cornerCost` is 2 and `sideCost` is 1.
            buttonRow[0].range = 13000 + difficulty * 2000;
            buttonRow[0].cornerCost = 4 - difficulty;
            buttonRow[0].sideCost = 3 - difficulty;
            buttonRow[0].setCommand( 14 );
            buttonRow[1].movable = false;
            buttonRow[1].mode = 1;
            buttonRow[1].pauseReload = 0;
            buttonRow[1].range = 13000 + difficulty * 2000;
            buttonRow[1].cornerCost = 4 - difficulty;
            buttonRow[1].sideCost = 3 - difficulty;
            buttonRow[1].setCommand( 15 );
            buttonRow[2].setPosition( 110, 432 );
            // Difficulty 0 or 1 gets a static placement plus a `moveTo`. Difficulty 2 gets command
            // 18 instead, and `icons[3]` comes out as 3 in both paths at difficulty 2.
            if( difficulty <= 1 ) {
                buttonRow[2].moveTo( 98, 432, false );
                buttonRow[2].icons[3] = 3;
            } else {
                buttonRow[2].setCommand( 18 );
                buttonRow[2].icons[3] = 1 + difficulty;
            }
            buttonRow[2].icons[1] = 3 - difficulty;
            if( difficulty > 1 ) {
                buttonRow[3].setCommand( 16 );
                buttonRow[3].icons[0] = 1;
            } else {
                buttonRow[3].setPosition( 242, 278 );
                buttonRow[3].facing = 2;
                buttonRow[3].icons[0] = 2;
            }
            buttonRow[3].icons[4] = 2 - difficulty;
            // `0x1f4` is y 500.
            buttonRow[4].setPosition( 40, 0x1f4 );
            buttonRow[4].icons[3] = 2 + difficulty;
            buttonRow[4].icons[2] = 3 - difficulty;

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
                buttonRow[i1] = new Enemy( 1 );
                actors.addElement( buttonRow[i1] );
            }
            buttonRow[0].icons[0] = 5 - difficulty;
            buttonRow[1].icons[3] = 3 + difficulty;
            buttonRow[2].icons[0] = 3 - difficulty;
            buttonRow[2].icons[3] = 4;
            buttonRow[2].icons[1] = 3 - difficulty;
            buttonRow[3].icons[3] = 3 - difficulty;
            buttonRow[3].icons[4] = 2 - difficulty;
            buttonRow[4].icons[0] = 6 - difficulty;
            buttonRow[4].icons[1] = 4 - difficulty;
            // Difficulty 0 places the first two at fixed spots. Difficulty 1 gives `icons[6]` to
            // one of them, chosen by `randomInt(2)`. Difficulty 2 adds two type-2 enemies and
            // gives the flag to one of those, with only `equipment[0]` receiving a command.
            if( difficulty == 0 ) {
                buttonRow[0].setPosition( 172, 163 );
                buttonRow[1].setPosition( 33, 133 );
            } else {
                buttonRow[0].setCommand( 25 );
                buttonRow[1].setCommand( 26 );
                if( difficulty == 1 ) {
                    buttonRow[randomInt( 2 )].icons[6] = 1;
                } else {
                    equipment[0] = new Enemy( 2 );
                    equipment[1] = new Enemy( 2 );
                    equipment[randomInt( 2 )].icons[6] = 1;
                    equipment[0].setCommand( 27 );
                    actors.addElement( equipment[0] );
                    actors.addElement( equipment[1] );
                }
            }
            buttonRow[2].setCommand( 28 );
            buttonRow[3].setCommand( 29 );
            ((Sprite) buttonRow[3]).selectable = false;
            buttonRow[4].setPosition( 236, 54 );
            ((Sprite) buttonRow[4]).selectable = false;
            buttonRow[4].moveTo( 236, 56, false );
            // `buttonRow[4]` alone gets the attack range, unit costs and a bonus of 200.
            buttonRow[4].attackRange2 = 1200;
            buttonRow[4].cornerCost = 1;
            buttonRow[4].sideCost = 1;
            buttonRow[4].bonus = 200;
            break;

        case 2:
            player.setCommand( 19 );
            // Screen 2 fills all eight `buttonRow` slots and appends each one.
            for( int i1 = 0; i1 < 8; i1++ ) {
                buttonRow[i1] = new Enemy( 1 );
                actors.addElement( buttonRow[i1] );
            }
            buttonRow[0].icons[1] = 3 - difficulty;
            buttonRow[0].icons[3] = 4;
            buttonRow[1].icons[3] = 3 + difficulty;
            buttonRow[1].icons[4] = 4 - difficulty;
            buttonRow[2].icons[0] = 5 - difficulty;
            buttonRow[2].icons[4] = 5 - difficulty;
            buttonRow[3].icons[3] = 4 - difficulty;
            buttonRow[3].icons[2] = 3 - difficulty;
            buttonRow[4].icons[0] = 6 - difficulty;
            buttonRow[5].icons[3] = 2 + difficulty;
            buttonRow[6].icons[0] = 4 - difficulty;
            buttonRow[7].icons[3] = 4 + difficulty;
            buttonRow[0].setCommand( 0x14 );
            buttonRow[1].setCommand( 0x16 );
            // Each placed enemy gets a position and then a `moveTo` a few pixels away, for example
            // from (110,288) to (110,290).
            buttonRow[2].setPosition( 110, 0x120 );
            buttonRow[2].moveTo( 110, 290, false );
            buttonRow[3].setPosition( 130, 60 );
            buttonRow[3].moveTo( 130, 62, false );
            buttonRow[4].setPosition( 196, 196 );
            buttonRow[4].moveTo( 199, 196, false );
            buttonRow[5].setPosition( 218, 218 );
            buttonRow[5].moveTo( 218, 220, false );
            buttonRow[6].setPosition( 254, 204 );
            buttonRow[6].moveTo( 250, 204, false );
            buttonRow[7].setPosition( 223, 184 );
            buttonRow[7].moveTo( 223, 188, false );
            // The aliases only repeat writes on `buttonRow` 2, 4, 5, 6 and 7: `cornerCost` 2,
            // `sideCost` 1 and `bonus` 140. `buttonRow[0]`, `[1]` and `[3]` keep their defaults.
            Enemy cornerA = buttonRow[2];
            Enemy cornerB = buttonRow[4];
            Enemy cornerC = buttonRow[5];
            Enemy cornerD = buttonRow[6];
            buttonRow[7].cornerCost = 2;
            cornerD.cornerCost = 2;
            cornerC.cornerCost = 2;
            cornerB.cornerCost = 2;
            cornerA.cornerCost = 2;
            Enemy sideA = buttonRow[2];
            Enemy sideB = buttonRow[4];
            Enemy sideC = buttonRow[5];
            Enemy sideD = buttonRow[6];
            buttonRow[7].sideCost = 1;
            sideD.sideCost = 1;
            sideC.sideCost = 1;
            sideB.sideCost = 1;
            sideA.sideCost = 1;
            Enemy bonusA = buttonRow[2];
            Enemy bonusB = buttonRow[4];
            Enemy bonusC = buttonRow[5];
            Enemy bonusD = buttonRow[6];
            buttonRow[7].bonus = 140;
            bonusD.bonus = 140;
            bonusC.bonus = 140;
            bonusB.bonus = 140;
            bonusA.bonus = 140;

            break;

        case 3:
            // Locked in both branches; `gameOver` only chooses between placement and command 5.
            player.locked = true;
            if( gameOver ) {
                // On the 240x560 board this is (120,555).
                player.setPosition( boardWidth / 2, boardHeight - 5 );
            } else {
                player.setCommand( 5 );
            }
            Sprite sprite;

            // Only added when `gameOver` is false. `sprite` is reused as a local in case 6.
            if( !gameOver ) {
                sprite = new Sprite( 0, 102, 1, 210, 458 );
                sprite.setFrameIndex( 0 );
                sprite.mode = -2;
                sprite.locked = true;
                actors.addElement( sprite );
            }

            if( gameOver ) {
                // The bound is 5 + `difficulty` - `difficulty` % 2: 5 at difficulty 0 and 1,
                // giving six enemies, and 7 at difficulty 2, giving eight. Slots 6 and 7 are
                // touched only at difficulty 2.
                for( int i1 = 0; i1 <= 5 + difficulty - difficulty % 2; i1++ ) {
                    buttonRow[i1] = new Enemy( 1 );
                    buttonRow[i1].locked = true;
                    actors.addElement( buttonRow[i1] );
                }
                buttonRow[0].icons[0] = 4 - difficulty;
                buttonRow[1].icons[3] = 3 - difficulty;
                buttonRow[2].icons[0] = 5 - difficulty;
                buttonRow[3].icons[3] = 4 - difficulty;
                buttonRow[4].icons[0] = 6 - difficulty;
                buttonRow[5].icons[3] = 6 - difficulty;
                buttonRow[0].setCommand( 8 );
                buttonRow[1].setCommand( 9 );
                buttonRow[2].setCommand( 10 );
                buttonRow[3].setCommand( 11 );
                buttonRow[4].mode = 3;
                buttonRow[4].setPosition( 63, 266 );
                if( difficulty == 0 ) {
                    buttonRow[5].mode = 5;
                    buttonRow[5].setPosition( 102, 66 );
                } else {
                    buttonRow[5].mode = 3;
                    buttonRow[5].setPosition( 103, 268 );
                    if( difficulty == 2 ) {
                        buttonRow[6].mode = 3;
                        buttonRow[6].setPosition( 143, 262 );
                        buttonRow[6].icons[0] = 3 - difficulty;
                        buttonRow[7].mode = 0;
                        // At difficulty 2 this is (160,548).
                        buttonRow[7].setPosition( boardWidth / 2 + 40, boardHeight - 12 );
                        buttonRow[7].icons[3] = 5 - difficulty;
                    }
                }
            }

            if( gameOver ) {
                // `difficulty` + `difficulty`/2 creates 0, 1 or 3 enemies, matching the later uses
                // of `equipment[1]` and `[2]` only when `difficulty` > 1.
                for( int i1 = 0; i1 < difficulty + difficulty / 2; i1++ ) {
                    equipment[i1] = new Enemy( 2 );
                    equipment[i1].locked = true;
                    actors.addElement( equipment[i1] );
                }
                if( difficulty > 0 ) {
                    equipment[0].mode = 4;
                    equipment[0].setPosition( 123, 0xaa );
                    equipment[0].icons[0] = 8 - difficulty;
                    if( difficulty > 1 ) {
                        equipment[1].mode = 5;
                        equipment[1].setPosition( 102, 66 );
                        equipment[1].icons[4] = 6 - difficulty;
                        equipment[1].icons[1] = 6 - difficulty;
                        equipment[1].icons[3] = 6;
                        // At difficulty 2 this is (192,552).
                        equipment[2].setPosition( boardWidth / 2 + 72, boardHeight - 8 );
                        equipment[2].icons[1] = 4;
                        equipment[2].icons[3] = 3;
                    }
                }
            }
            break;

        case 4:
            player.locked = true;
            player.setCommand( 0x1e );
            // A new `guardActor` is built on every screen-4 load, with `charge` 25 and `mode` -1.
            guardActor = new Sprite( 10, 103, 1, 86, 125 );
            guardActor.charge = 25;
            guardActor.setFrameIndex( 0 );
            guardActor.mode = -1;
            actors.addElement( guardActor );
            break;

        case 5:
            player.charge = 25;
            player.mode = 0;
            // The existing guard's target is cleared before it is repositioned and appended again.
            guardActor2.clearTarget();
            guardActor2.setPosition( 76, 195 );
            guardActor2.moveTo( 76, 197, false );
            actors.addElement( guardActor2 );
            player.setCommand( 0 );
            // All seven are built, but only 0 to 3 are appended first.
            for( int i1 = 0; i1 < 7; i1++ ) {
                equipment[i1] = new Enemy( 2 );
            }
            for( int i1 = 0; i1 < 4; i1++ )
                actors.addElement( equipment[i1] );
            // `equipment[4]` upward are added 1 + `difficulty` at a time: difficulty 2 places
            // slots 4, 5 and 6 at (310,223), (320,224) and (330,225).
            for( int i1 = 0; i1 < 1 + difficulty; i1++ ) {
		equipment[i1 + 4].setPosition( 310 + i1 * 10, 223 + i1 );
		actors.addElement( equipment[i1 + 4] );
            }
            // `equipment[0]` goes to (81,245); slots 1 to 3 all share (86,63).
            equipment[0].setPosition( 0x51, 245 );
            equipment[0].moveTo( 0x51, 247, false );
            equipment[0].icons[1] = 8 - difficulty;
            equipment[0].icons[0] = 6 - difficulty;
            equipment[1].setPosition( 0x56, 0x3f );
            equipment[2].setPosition( 0x56, 0x3f );
            equipment[3].setPosition( 0x56, 0x3f );
            equipment[1].icons[0] = 8 - difficulty;
            equipment[1].icons[3] = 7 - difficulty;
            equipment[2].icons[3] = 5 - difficulty;
            equipment[2].icons[1] = 7 - difficulty;
            equipment[3].icons[4] = 5 - difficulty;
            // Difficulty 1 links slot 2 to slot 1; difficulty 2 links slot 3 to slot 2 instead.
            if( difficulty == 1 )
                equipment[2].setChaseTarget( equipment[1], 600, false );
            if( difficulty == 2 )
                equipment[3].setChaseTarget( equipment[2], 600, false );

            for( int i1 = 0; i1 < emptyIntsA.length / 2; i1++ ) {
                queueEvent( emptyIntsA[i1 * 2] * 16, emptyIntsA[i1 * 2 + 1] * 16, i1 );
            }
            break;

        case 6:
            // The first branch sends `guardActor2` from (372,-2) after the player.
            if( fadeCounter < 11 ) {
                guardActor2.clearTarget();
                guardActor2.setPosition( 372, -2 );
                guardActor2.setChaseTarget( player, 1000, false );
                actors.addElement( guardActor2 );
                player.setCommand( 3 );
                sprite = new Sprite( 9, 97, 1, 60, 347 );
                sprite.pauseReload = 5;
                sprite.setStateFlags( 2 );
                actors.addElement( sprite );
                // Creates 1, 3 or 5 enemies from `spawnPoints`. `equipment[2]` and `[4]` are
                // touched only at the difficulties that create them.
                for( int i1 = 0; i1 < 2 * difficulty + 1; i1++ ) {
                    equipment[i1] = new Enemy( 2 );
                    equipment[i1].setPosition( spawnPoints[i1 * 2], spawnPoints[i1 * 2 + 1] );
                    actors.addElement( equipment[i1] );
                }
                equipment[0].icons[0] = 9 - difficulty;
                if( difficulty > 0 )
                    equipment[2].icons[1] = 5 - difficulty;
                if( difficulty > 1 )
                    equipment[4].icons[4] = 4 - difficulty;
            } else {
                // The `else` branch places the player, the guard and a sprite. A boss is added
                // only if none exists yet.
                player.setPosition( 126, 350 );
                player.moveTo( 124, 350, false );
                guardActor2.clearTarget();
                guardActor2.setPosition( 90, 315 );
                actors.addElement( guardActor2 );
                actors.addElement( new Sprite( 0, 98, 1, 65, 320 ) );
                if( boss == null ) {
                    boss = new Enemy( 3 );
                    boss.setChaseTarget( player, 400, true );
                    boss.setPosition( 30, 355 );
                    actors.addElement( boss );
                }
            }
            // Runs for both branches of screen 6.
            for( int i1 = 0; i1 < levelIndexes.length / 2; i1++ ) {
                queueEvent( levelIndexes[i1 * 2] * 16, levelIndexes[i1 * 2 + 1] * 16, i1 );
            }

            break;
        }

        // The cell map is cleared before decoding.
        clearTileMap();

        // Keyed on `currentLevel`, not `screenState`: level 1 passes 7 and the start offset 0.
        decodeTile( 6 + currentLevel, cellMap, 0 );

        if( currentLevel == 1 ) {
            // Takes bytes 560 to 571 and 1148 to 1159, the 28 bytes before each 588 boundary, cut
            // to 12. This must run before the copies: with `halfStride` 560, the first copy
            // overwrites 560 to 571 and the second overwrites 1148 to 1159.
            for( int i1 = 0; i1 < 24; i1++ ) {
                attributeData[i1] = cellMap[588 * ( i1 / 12 + 1 ) - 28 + i1 % 12];
            }
            // Packs the planes stored at 588 and 1176 so they sit directly after plane 0. Forward
            // copying is fine because each destination lies below its source.
            for( int i1 = 0; i1 < halfStride; i1++ )
                cellMap[halfStride + i1] = cellMap[588 + i1];

            for( int i1 = 0; i1 < halfStride; i1++ )
		cellMap[2 * halfStride + i1] = cellMap[1176 + i1];

            if( difficulty == 0 )
                initHeaderData();
        }
        // Only plane 0 is touched, for levels 0 to 2. If the chosen source cell is itself 0, the
        // target stays 0, since there is no retry.
        if( currentLevel <= 2 ) {
            // Empty cells take a random value from the last cells of the map
            for( int i1 = 0; i1 < halfStride; i1++ ) {
		if( cellMap[i1] == 0 )
                    cellMap[i1] = cellMap[halfStride - 1 - randomInt( 5 )];
            }
        }
        // Runs after every change to `cellMap` above, then the scroll and animation values restart
        // at zero.
        resetTileCache();
        alertLevel2 = 0;
        animFrame = 0;
        offsetY = 0;
        offsetX = 0;
    }
}

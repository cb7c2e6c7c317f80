/*
 * Full-screen canvas and static hub of the game, holding nearly all state in static fields shared
 * by every method. Menu choices go through handleMenuSelect, which dispatches on screenState and
 * then on the chosen row. In-game and story keys go through handleKey, and level geometry is built
 * as Zone rectangles by the add methods. Story pages are prepared by nextPage and then drawn and
 * scrolled by drawTextPage, which both share hitIndex, firstLine and hudWidth. Music runs through
 * a single Player that seeks to each track's start time.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Implements Runnable so that resume can queue the single instance with Display.callSerially.
 */
public class Game extends FullCanvas implements Runnable {
	public static final String[] areaNames = { "Bosque", "Fuerte Sur",
			"Fuerte Norte", "Mansión", "Mercader", "Entrada del castillo",
			"Alto del castillo" };

	public static final String[] mainMenuItems = { "Comenzar partida",
			"Restablecer partida", "Cómo jugar", "Opciones",
			"Mejores puntuaciones", "Extras" };
	public static final String[] extrasMenuItems = { "Antecedentes",
			"Luchando contra Dojo", "Acerca del juego", "Visualizar escenas",
			"Introducción Episodio 2" };
	public static final String[] clearScoresItems = { "", "", "", "",
			"Borrar todo" };
	public static final String[] scoreMenuItems = { "Ver puntuaciones",
			"", "Borrar todo" };
	public static final String[] restartLevelMessage = { "REINICIAR NIVEL", "",
			"Esta opción", "reiniciará el", "nivel en juego.", "",
			"¿Quieres continuar?" };
	public static final String[] abandonGameMessage = { "ABANDONAR PARTIDA",
			"", "Con esta opción", "abandonarás la", "partida en juego.", "",
			"¿Quieres continuar?" };
	public static final String[] deleteScoresMessage = { "BORRAR PUNTUACIONES",
			"", "Esta opción", "borrará la lista de", "mejores puntuaciones.",
			"", "¿Quieres continuar?" };
	public static final String[] softKeyLabels = { "Atrás", "Salir", "Hecho",
			"Usar", "Sí", "No", null };

	/**
	 * Face 64 is proportional; style 0 is plain and 1 is bold; size 0 is medium and 16 is large.
	 */
	public static final Font mediumFont = Font.getFont(64, 0, 0),
			font = Font.getFont(64, 0, 16),
			boldFont = Font.getFont(64, 1, 0),
			boldLargeFont = Font.getFont(64, 1, 16);

	public static final int[] emptyIntsA = { 6, 21, 4, 22, 22, 7, 8, 13, 2, 3,
			19, 3, 7, 4, 2, 13, 20, 23, 21, 15 };

	public static final int[] costTable = { 5, 10, 0, 0, 0, 30, 5, 0, 5, 10, 10,
			15, 20 };

	// media time at which each music track starts
	public static final int[] trackStartTimes = { 0, 5306451, 24027880, 43349308,
			49349308, 64400984, 80587484, 90520246, 91520246, 101530349,
			108030350, 127634432, 129574432 };

	/**
	 * Laid out as 6 rows of 10, read by handleKey at (kind - 12) * 10 + state as the reach passed
	 * to isInRange; entry 0 alone is the reach for the RIGHT move.
	 */
	public static int[] enemyX = new int[10 * 6];
	public static int[] enemyState = new int[10 * 6];
	public static int[] slotCounts = new int[10];

	public static int[] columnOffsets = new int[88 * 2];

	public static final int[] backgroundIds = { 5, 23, 28, 31, 19, 13, 25, 8,
			17, 3, 15, 42, 33, 14 };
	public static final int[] edgeWeights = { 1, 3, 3, 3, 3, 8, 9, 11 };

	public static Game instance;

	public static Graphics screenGraphics;
	public static Player musicPlayer = null;
	public static Sound[] soundEffects = new Sound[3];

	public static boolean musicLoop, musicActive = false;
	public static int currentTrack;

	public static Image[] tileImages = new Image[70];

	public static boolean running = true, paused = false;
	public static int screenState;
	public static int lastKey = -1;

	public static int keyCount = 0, playerX, cooldownTick, actionTimer;

	public static String playerName2;
	public static int bestLevel, maxLevelReached;

	public static int difficulty;
	public static boolean musicEnabled;
	public static boolean hasKey2;
	public static boolean enemyHints;
	public static int score, fadeCounter;
	public static Sprite player;

	public static int[] savedScores = new int[4 + 2];
	public static byte[] flagBytesA = new byte[4 + 2];
	public static byte[] flagBytesB = new byte[4 + 2];
	/**
	 * One save slot per index, with flagBytesC holding 7 item counts per slot (6 * 7 = 42); slot
	 * index - 1 is restored from the continue menu.
	 */
	public static byte[] flagBytesC = new byte[42];

	/**
	 * menuLabels is the full list; menuItemLabels is the visible page of at most 7 rows built by
	 * layoutMenu.
	 */
	public static String[] menuLabels, menuItemLabels = new String[7];
	public static int comboCount = 0;

	/**
	 * Per visible row, filled by layoutMenu: the row's y, and half its label width plus 14, which
	 * drawArrows uses to place the arrows.
	 */
	public static int[] itemYs = new int[7], itemOffsets = new int[7];
	public static int chainCounter = 0, cursorPos, menuItemCount, flashTimer;

	public static boolean gameActive;
	public static Vector actors = new Vector();
	public static int effectCount, barCount, blockCount, hazardCount, boundsLeft, boundsTop;
	public static int[] playerStats = new int[5];
	/**
	 * The add methods write at blockCount, hazardCount and barCount with no bound check, so one
	 * level can hold at most 24 blocks, 21 barriers and 5 boxes.
	 */
	public static Zone[] barriers = new Zone[21], boxes = new Zone[5], blocks = new Zone[24];

	public static Sprite targetSprite;
	/**
	 * Filled by collectContacts, never beyond 6 entries, counted by allyCount.
	 */
	public static Sprite[] allies = new Sprite[6];
	public static int allyCount = 0;
	public static int currentMap;
	public static int hudWidth, blinkCounter;

	public static int fadeTimer;
	public static int hitIndex, firstLine, pageCount, ninjaDirection;

	public static int backgroundColor, hitTarget, lastAction;
	public static Sprite secondaryActor, activeActor;
	public static Sprite finalBoss;

	public static int detectionRange;

	public static boolean errorFlag, bossFight, endingVariant = false;

	public static int chosenIndex;

	public static byte[] itemCounts = new byte[7];

	// 25 high score names of 9 characters each
	public static StringBuffer nameBuffer = new StringBuffer(225);

	/**
	 * Kept in descending order by the insertion in handleKey; the name for rank i sits in
	 * nameBuffer at i * 9.
	 */
	public static int[] highScores = new int[25];
	public static int alphaLevel, finalScore;

	public static Sprite leftArrow, rightArrow;

	public static int endingState = 0;

	/**
	 * Per story page: its style, used as a backgroundIds index with -1 meaning keep the current
	 * picture, and its line count. The pages' text lies end to end in lines, and the current page
	 * starts at firstLine.
	 */
	public static int[] pageStyles = new int[100], lineCounts = new int[100];
	public static String[] lines = new String[100];

	public static void handleMenuSelect(int index) {
		int i2;
		switch (screenState) {
		case 9:
			switch (index) {
			case 0:
				fadeCounter = -1;
				startGame(0);
				enterLevel(1);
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
			enterLevel(0 + index);
			break;
		case 12:
			wrapMenuText(36 + index);
			break;
		case 11:
			// On the options screen the row comes from chainCounter, the highlighted row, not from
			// index.
			switch (chainCounter) {
			case 0:
				// While hasMenuInStack is true the difficulty is not cycled; the row is remembered
				// in flashTimer and screen 17 is shown instead.
				if (hasMenuInStack()) {
					flashTimer = index;
					navigateTo(17);
				} else {
					// Cycles 0, 1, 2, 0, and the label shows the matching field of the
					// pipe-separated list.
					difficulty = (difficulty + 1) % 3;
					menuLabels[0] = ("Dificultad: " + getDelimitedField("Fácil|Normal|Difícil", difficulty));
				}
				break;
			case 1:
				hasKey2 = !hasKey2;
				menuLabels[1] = ("Escenas: " + getDelimitedField("No|Sí", booleanToInt(hasKey2)));
				break;
			case 2:
				musicEnabled = !musicEnabled;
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
			fadeCounter = edgeWeights[index];
			goBack();
			startGame(index);
			// Index 0 starts fresh; index 2, for example, restores slot 1, copying its item counts
			// from flagBytesC[7..13].
			i2 = index - 1;
			if (index > 0) {
				score = savedScores[i2];
				player.progress = flagBytesA[i2];
				bestLevel = flagBytesB[i2];
				System.arraycopy(flagBytesC, i2 * 7, itemCounts, 0, 7);
			}
			effectCount = 1;
			break;
		case 16:
			switch (index) {
			case 0:
				enterLevel(0);
				break;
			case 1:
				if (hasMenuInStack()) {
					flashTimer = index;
					navigateTo(17);
					break;
				}
				finalBoss = null;
				navigateTo(19);
				break;
			case 2:
				enterLevel(17);
				break;
			case 3:
				navigateTo(13);
				break;
			case 4:
				enterLevel(16);
				break;
			}
			break;
		}
	}

	/**
	 * Centres the two arrows on x 88 either side of the highlighted row, 9 px below its y; when
	 * endingState is set they go to fixed spots at x 8 and 168 instead.
	 */
	public static void drawArrows(boolean forceAnimation) {
		if (endingState == 0) {
			leftArrow.moveTo(88 - itemOffsets[chainCounter], itemYs[chainCounter]
					+ 9, false);
			rightArrow.moveTo(88 + itemOffsets[chainCounter], itemYs[chainCounter]
					+ 9, false);
		} else {
			leftArrow.moveTo(8, 8, false);
			rightArrow.moveTo(168, 8, false);
		}

		if (forceAnimation) {
			leftArrow.moveToTarget();
			rightArrow.moveToTarget();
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

		// A cursorPos other than -1 caps how many labels take part.
		if (cursorPos != -1) {
			n = cursorPos;
		}

		i2 = 0;
		i = comboCount * 6;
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
			// Game action 8 is FIRE; it is ignored until playerX has counted to 20.
			if (((Canvas) instance).getGameAction(key) == 8
					&& playerX >= 20) {
				endingVariant = !endingVariant;
				goBack();
				if (screenState == 9) {
					navigateTo(15);
				}
			}
			break;
		case 19:
			i = 0;
			// Keys 1 to 5 (codes 49 to 53) spend one unit from itemCounts[0..4]; the other digits
			// are consumed so they never reach the direction handling.
			switch (key) {
			case 49:
				if (itemCounts[0] > 0) {
					itemCounts[0]--;
					activeActor.setAction(1);
					spawnActor(0, 19, activeActor.posX + 6, activeActor.posY);
				}
				i = 1;
				break;
			case 50:
				if (itemCounts[1] > 0) {
					itemCounts[1]--;
					activeActor.setAction(1);
					spawnActor(4, 19, activeActor.posX + 8, activeActor.posY);
				}
				i = 1;
				break;
			case 51:
				if (itemCounts[2] > 0) {
					itemCounts[2]--;
					activeActor.setAction(1);
					spawnActor(9, 19, activeActor.posX + 6, activeActor.posY);
				}
				i = 1;
				break;
			case 52:
				// Raises detectionRange by 5 up to 25; for example 22 becomes 25. At 25 the item
				// is not spent.
				if (itemCounts[3] > 0 && detectionRange != 25) {
					itemCounts[3]--;
					detectionRange += 5;
					if (detectionRange > 25) {
						detectionRange = 25;
					}
				}
				i = 1;
				break;
			case 53:
				if (itemCounts[4] > 0) {
					itemCounts[4]--;
					activeActor.setAction(1);
					spawnActor(7, 19, activeActor.posX + 8, activeActor.posY);
				}
				i = 1;
				break;
			case 48:
			case 54:
			case 55:
			case 56:
			case 57:
				i = 1;
				break;
			}
			if (i == 0) {
				// a second press of the same direction within the cooldown triggers a follow-up move
				switch (((Canvas) instance).getGameAction(key)) {
				case 2:
					// Game action 2 is LEFT. playerX acts as a tick count here: a LEFT at tick 10
					// sets cooldownTick to 13, so another LEFT at tick 12 takes the else branch.
					if (lastAction != 2 || playerX >= cooldownTick) {
						// The reach for this enemy is looked up in enemyX by its kind and state;
						// state must stay below 10 to keep within its row.
						if (secondaryActor.state < 10
								&& secondaryActor.isInRange(activeActor,
										enemyX[(secondaryActor.kind - 12) * 10 + secondaryActor.state])) {
							activeActor.setAction(13);
							bossFight = true;
						} else if (activeActor.isBusy()) {
							activeActor.setAction(20);
							errorFlag = true;
						} else if (activeActor.state != 12) {
							activeActor.setAction(12);
							errorFlag = true;
						}

						lastAction = 2;
						cooldownTick = playerX + 3;
					} else if (!activeActor.isBusy()
							|| secondaryActor.kind == 13 || secondaryActor.kind == 17)
						activeActor.setAction(18);

					break;
				// Game action 1 is UP, which always acts, with no cooldown.
				case 1:
					activeActor.setAction(13);
					bossFight = true;
					break;
				// Game action 5 is RIGHT; a repeat within 3 ticks only acts when the actor's state
				// is 10 or 11.
				case 5:
					if (lastAction != 5 || playerX >= cooldownTick) {
						if (activeActor.isInRange(secondaryActor, enemyX[0])) {
							if (activeActor.state == 10)
								activeActor.setAction(0);
						} else if (activeActor.state != 11) {
							activeActor.setAction(11);
							errorFlag = true;
						}
						lastAction = 5;
						cooldownTick = playerX + 3;
					} else if (activeActor.state == 10 || activeActor.state == 11)
						activeActor.setAction(21);

					break;
				// Game action 6 is DOWN, with a longer cooldown of 5 ticks.
				case 6:
					if (lastAction != 6 || playerX >= cooldownTick) {
						activeActor.setAction(15);
						bossFight = true;
						lastAction = 6;
						cooldownTick = playerX + 5;
					} else
						activeActor.setAction(2);
					break;
				}
			}
			break;
		case 8:
			if (((Canvas) instance).getGameAction(key) == 8
					&& playerX >= 0) {
				// Each FIRE jumps the tick count to the next of 14, 29 and 43; for example, at 20
				// it becomes 29. Past 43 the menu opens, and track 1 starts unless it is already
				// current.
				if (playerX < 14) {
					playerX = 14;
					break;
				}
				if (playerX < 29) {
					playerX = 29;
					break;
				}
				if (playerX < 43) {
					playerX = 43;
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
			if (lastKey == 26) {
				lastKey = -1;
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
							if (playerName2.length() > j) {
								c = playerName2.charAt(j);
							}
							nameBuffer.setCharAt(i * 9 + j, c);
						}
						alphaLevel = i;
					}
				}
				keyCount--;
				setScreen(14, false);
				enterLevel(15);
				break;
			}
			goBack();
			break;
		case 21: case 24: case 25:
			if (((Canvas) instance).getGameAction(key) == 8
					&& playerX >= 5) {
				goBack();
			}
			break;
		case 22:
			switch (((Canvas) instance).getGameAction(key)) {
			// DOWN moves to the previous item and UP to the next; -1 means there is none, and the
			// choice is kept.
			case 6:
				i = findPrevItem();
				if (i != -1) {
					chosenIndex = i;
				}
				break;
			case 1:
				i = findNextItem();
				if (i != -1) {
					chosenIndex = i;
				}
				break;
			}
			break;
		case 23:
			if (((Canvas) instance).getGameAction(key) == 8
					&& playerX >= 5) {
				ninjaDirection = playerX;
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

	public static void startGame(int i) {
		gameActive = true;
		score = 0;
		for (int i2 = 0; i2 < 7; i2++)
			itemCounts[i2] = 0;

		// The player sprite is rebuilt before navigateTo, so the screen entered sees a fresh
		// player.
		player = new Sprite(8);
		navigateTo(i);
	}

	/**
	 * Takes a tile column, a tile row and a width in tiles, with 16 px per tile. For 2, 3, 4:
	 * block (32, 61, 64, 68), barrier (48, 80, 64, 64) and box (30, 48, 64, 48).
	 */
	public static void addHorizontalDoor(int i, int i2, int i3) {
		blocks[blockCount++] = new Zone(i * 16, (i2 + 1)
				* 16 - 3, i3 * 16, 68);
		barriers[hazardCount] = new Zone((i + 1) * 16, (i2 + 2) * 16, i3 * 16, 64);

		barriers[hazardCount++].lineFlag = 70;

		boxes[barCount] = new Zone(i * 16 - 2, i2 * 16, i3
				* 16, 48);
		Zone b = boxes[barCount];
		boxes[barCount].lineStart = 1;
		b.lineFlag = 2;
		barCount++;
	}

	/**
	 * Here i3 is the height in tiles and the zones are 64 px wide. Its box gets lineFlag 1, where
	 * the horizontal door's box gets 2.
	 */
	public static void addVerticalDoor(int i, int i2, int i3) {
		blocks[blockCount++] = new Zone(i * 16,
				(i2 + 1) * 16 - 3, 64, (i3 + 2) * 16 + 3);
		barriers[hazardCount] = new Zone((i + 1) * 16, (i2 + 2) * 16, 64, (i3 + 2) * 16);

		barriers[hazardCount++].lineFlag = 70;

		boxes[barCount] = new Zone(i * 16 - 2, (i2 + 1)	* 16, 64, 16 * i3);
		Zone b = boxes[barCount];
		boxes[barCount].lineFlag = 1;
		b.lineStart = 1;
		barCount++;
	}

	/**
	 * i3 chooses between two footprints. With i3 equal to 0, 25 * (i3 + 1) is always 25.
	 */
	public static void addPillar(int i, int i2, int i3) {
		if (i3 == 0) {
			blocks[blockCount++] = new Zone(i * 16 - 3,
					i2 * 16 + 7, 18, 10);
			barriers[hazardCount] = new Zone(i * 16 + 3, i2 * 16,
					39, 28);
			barriers[hazardCount++].lineStart = 25 * (i3 + 1);
		} else {
			blocks[blockCount++] = new Zone(i * 16,
					i2 * 16 + 5, 16, 12);
			barriers[hazardCount] = new Zone(i * 16 + 3, i2 * 16,
					39, 28);
			barriers[hazardCount++].lineFlag = 75;
		}
	}

	/**
	 * Corners may come in any order; the zone spans from the smaller corner and includes both
	 * ends. For (5, 2) and (3, 4): x 48, y 32, 48 by 48 px.
	 */
	public static void addHazardZone(int i, int i2, int i3,
			int i4) {
		int i5 = i < i3 ? i : i3;
		int i6 = i2 < i4 ? i2 : i4;
		int abs = Math.abs(i - i3) + 1;
		int abs2 = Math.abs(i2 - i4) + 1;

		barriers[hazardCount] = new Zone(i5 * 16, i6 * 16,
				abs * 16, abs2 * 16);
		barriers[hazardCount++].lineFlag = 10;
	}

	public static void addSolidBlock(int i, int i2) {
		blocks[blockCount++] = new Zone(i * 16 - 2,
				i2 * 16, 20, 32);
	}

	/**
	 * statIdx must be 0 to 4; the amount counts toward both the total and that stat.
	 */
	public static void addBonus(int statIdx, int amount) {
		score += amount;
		playerStats[statIdx] += amount;
	}

	public static void drawTextPage(Graphics g) {
		Font font2;
		int charHeight;
		font2 = boldFont;
		// Line height is the bold font's height only on the large-font page; every other page uses
		// 15.
		charHeight = font2.getHeight();
		if (currentMap == 14 && hitIndex == 30) {
			font2 = boldLargeFont;
		} else {
			charHeight = 15;
		}

		g.setFont(font2);

		int i2 = 104;
		// Short pages draw the picture higher: y 84 for up to 3 lines and 66 for 4 or 5. Text
		// starts no higher than half a picture plus half a line below it.
		if (lineCounts[hitIndex] <= 5) {
			if (lineCounts[hitIndex] <= 3) {
				i2 -= 20;
			} else {
				i2 -= 38;
			}
			hudWidth = Math.max(hudWidth, i2 + (tileImages[hitTarget].getHeight() + charHeight)
					/ 2 - 1);
		}

		g.setColor(backgroundColor);
		g.fillRect(0, 0, 176, 208);
		drawTileImage(g, hitTarget, 88, i2, 3);

		// two shadow passes, then the text itself
		for (int i3 = 0; i3 < 3; i3++) {

			int i4 = 0;
			// Once the text top goes negative, lines that have scrolled off the top are skipped.
			if (hudWidth < 0) {
				i4 = -(hudWidth / charHeight) + firstLine;
			}
			for (int i5 = firstLine + i4; i5 < firstLine + lineCounts[hitIndex]; i5++) {
				if (i3 < 2) {
					if (pageStyles[hitIndex] == 0) {
						g.setColor(0);
					} else {
						g.setColor(5592405);
					}
				} else if (pageStyles[hitIndex] == 0) {
					g.setColor(10088191);
				} else {
					g.setColor(16777215);
				}

				// A line starting with '^' shows tile 42 instead of text, drawn on the first pass
				// only.
				if (lines[i5] == null || lines[i5].length() <= 0
						|| lines[i5].charAt(0) != '^') {
					drawWrappedText(g, lines[i5], 88 - i3, hudWidth
							+ charHeight * (i5 - firstLine) - i3, 17, 1);
				} else if (i3 == 0) {
					drawTileImage(g, 42, 88, hudWidth
							+ charHeight * (i5 - firstLine) - i3, 17);
				}
				// Stops at the first line reaching the bottom edge, 208 px.
				if (hudWidth + charHeight * (i5 - firstLine) >= 208) {
					break;
				}
			}

			// A long page ends when every line has scrolled off.
			if (lineCounts[hitIndex] > 5 && i4 == lineCounts[hitIndex]) {
				nextPage();
				return;
			}

		}

		// long pages scroll upwards
		if (lineCounts[hitIndex] > 5) {
			// fadeTimer holds the text still for a while, then the page rises 2 px per frame.
			if (fadeTimer > 0) {
				fadeTimer--;
			} else {
				hudWidth -= 2;
				fadeTimer = 0;
			}
		}

		if (currentMap == 7 && (hitIndex == 0 || hitIndex == 2)) {
			drawTileImage(g, 41, 85, 89, 3);
			return;
		}
		if ((currentMap == 11 || currentMap == 34) && hitIndex == 4) {
			drawTileImage(g, 63, 95, 89, 3);
			return;
		}
		if ((currentMap == 11 || currentMap == 34) && (hitIndex == 0 || hitIndex == 1)) {
			g.setClip(40, 67, 95, 108);
			drawTileImage(g, 38, 40, 67, 0);
			g.setClip(0, 0, 176, 208);
			return;
		}

		if (currentMap == 13
				&& (hitIndex == 3 || hitIndex == 4 || hitIndex == 5
						|| hitIndex == 7 || hitIndex == 8 || hitIndex == 9)
				&& ++blinkCounter == 3) {
			drawTileImage(g, 66, 88, i2 + 7, 3);
			blinkCounter = 0;
		}
	}

	/**
	 * Clamps the target to the visible 176 by 208 window with a 1 px margin: with boundsLeft 100,
	 * x 300 becomes 275.
	 */
	public static void moveCursor(int i, int i2) {
		i = Math.max(boundsLeft + 1,
				Math.min(i, boundsLeft + 176 - 1));
		i2 = Math.max(boundsTop + 1,
				Math.min(i2, boundsTop + 208 - 1));
		targetSprite.setPosition(i, i2);
	}

	public static void collectContacts(Sprite sprite) {
		if (!sprite.active) {
			return;
		}

		// Sprites already colliding are skipped. Each overlapping partner on the same layer is
		// added once, both sprites are flagged, and no more are added once allies holds 6.
		if (!sprite.colliding && contactsEnabled()) {
			Enumeration elements = actors.elements();
			while (elements.hasMoreElements() && allyCount < 6) {
				Sprite sprite2 = (Sprite) elements.nextElement();
				if (sprite != sprite2 && sprite2.active && sprite.layer == sprite2.layer) {
					sprite.colliding = sprite2 != sprite
							&& sprite2.overlaps(sprite);

					if (sprite.colliding) {
						allies[allyCount++] = sprite;
						if (!sprite2.colliding && allyCount < 6) {
							allies[allyCount++] = sprite2;
							sprite2.colliding = true;
						}
					}
				}
			}
			return;
		}
	}

	public static void nextPage() {
		// After the last page the screen is left.
		if (hitIndex >= pageCount - 1) {
			goBack();
			return;
		}

		// hitIndex starts at -1, so the first call does not advance firstLine.
		if (hitIndex >= 0) {
			firstLine += lineCounts[hitIndex];
		}

		hitIndex++;
		// Restarts the tick count that times this page.
		playerX = 0;
		int n = pageStyles[hitIndex];
		int lineCount = lineCounts[hitIndex];

		if (n != -1) {
			hitTarget = backgroundIds[n];
		}

		backgroundColor = 0;
		if (n == 0) {
			backgroundColor = 23692;
		}

		Font font2 = boldFont;
		if (currentMap == 14 && hitIndex == 20) {
			font2 = boldLargeFont;
		}

		// short pages stay for a time based on their text length
		if (lineCount <= 5) {
			// Short pages stay 15 ticks plus one per character: lines of 10 and 12 give 37.
			ninjaDirection = playerX + 15;
			for (int i = 0; i < lineCount; i++) {
				ninjaDirection += lines[i + firstLine].length();
			}

			hudWidth = 104;
			if (lineCount < 4) {
				hudWidth += 20;
			}
			return;
		}

		// Long pages start below the screen and last four ticks per pixel of text: 8 lines of 15
		// px give 480.
		ninjaDirection = playerX + lineCount * font2.getHeight() * 4;
		hudWidth = 208;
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
			// Any failure drops the player reference, so music ends until it is set again.
			musicPlayer = null;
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

	public static boolean isSceneAvailable() {
		int screen = peekScreen();
		// True only when scenes are off and the screen peekScreen returns is neither 13 nor 16.
		return !hasKey2 && screen != 13 && screen != 16;
	}
}

import com.nokia.mid.ui.FullCanvas;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends FullCanvas implements Runnable {

	// -------------------------------------------------------------------------
	// LEVEL NAMES
	public static final String[] areaNames = new String[] {"Bosque", "Fuerte Sur", "Fuerte Norte", "Mansi\u00F3n", "Mercader", "Entrada del castillo", "Alto del castillo"};
	public static final String[] mainMenuItems = new String[] {"Comenzar partida", "Restablecer partida", "C\u00F3mo jugar", "Opciones", "Mejores puntuaciones", "Extras"};
	public static final String[] scoreMenuItems = new String[] {"Ver puntuaciones", "", "Borrar todo"};
	public static final String[] restartLevelMessage = new String[] {"REINICIAR NIVEL", "", "Esta opci\u00F3n",
			"reiniciar\u00E1 el", "nivel en juego.", "", "\u00BFQuieres continuar?"};
	public static final String[] abandonGameMessage = new String[] {"ABANDONAR PARTIDA", "", "Con esta opci\u00F3n",
			"abandonar\u00E1s la", "partida en juego.", "", "\u00BFQuieres continuar?"};
	public static final String[] deleteScoresMessage = new String[] {"BORRAR PUNTUACIONES", "", "Esta opci\u00F3n",
			"borrar\u00E1 la lista de", "mejores puntuaciones.", "", "\u00BFQuieres continuar?"};

	public static final String[] softKeyLabels = new String[] {"Atr\u00E1s", "Salir", "Hecho", "Usar", "", "", null};
	// Reusable fonts:
	public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font boldLargeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final Font fontSystemBoldMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font fontSystemBoldLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final Font fontSystemPlainSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final byte[] dataBytes = {};

	public static final int[] emptyIntsA = {};

	public static final int[] costTable = {};

	public static final int[] emptyIntsC = {};

	// -------------------------------------------------------------------------

	// Number of message lines that fit on screen:
	static final int MESSAGE_LINES = 3;

	// Dimensions of the device's screen:
	static final int DEVICE_WIDTH = 176;
	static final int DEVICE_HEIGHT = 208;

	// -------------------------------------------------------------------------

	public static int[] integers = new int[60];
	public static int[] integerData = new int[10];
	public static int[] integersSecondary = new int[176];

	public static Game instance;
	public static Random random = new Random();
	public static boolean hudVisible = true;
	public static Image auxImage;

	public static boolean musicLoop;
	public static int currentTrack;
	public static int[][][] frameTable = new int[112][][];
	public static boolean paused = false;

	public static int screenState;
	public static int currentLevel;
	// Screen to show on the next step back, or -1 to pop the screen stack:
	public static int lastKey = -1;
	// Stack of previously shown screens:
	public static int[] cooldowns = new int[20];
	public static int keyCount = 0;

	// Frame counter of the current screen:
	public static int playerX;
	public static int cooldownTick;
	public static int bestLevel;
	public static int maxLevelReached;
	public static int score; // Player's score
	public static int fadeCounter;
	public static Sprite player;

	// -------------------------------------------------------------------------

	public static int[] savedScores = new int[6];
	public static byte[] flagBytesA = new byte[6];
	public static byte[] flagBytesB = new byte[6];
	// Item counts saved for each level (7 per level):
	public static byte[] flagBytesC = new byte[42];
	public static byte[] flagBytesD = new byte[28];

	public static int comboCount = 0;
	public static int chainCounter = 0;

	// -------------------------------------------------------------------------

	public static String[] messageLines = new String[MESSAGE_LINES]; // Lines of text currently on screen.
	public static boolean gameActive;

	public static Vector actors = new Vector();
	public static int blockCount;
	public static int boundsLeft;
	public static int boundsTop;
	// Points earned in each category of the level summary:
	public static int[] playerStats = new int[5];
	public static Sprite barrierActor;
	public static Sprite guardActor2;
	public static Enemy leftButton;
	public static Enemy boss;
	public static Rect[] blocks = new Rect[24];

	// Frame until which the messages stay visible, and number of message lines:
	public static int messageX;
	public static int lastResult;
	public static int comboTimer = 0;

	public static Enemy[] buttonRow = new Enemy[8];
	public static Enemy[] equipment = new Enemy[7];

	public static Sprite[] allies = new Sprite[6];

	public static int allyCount = 0;
	public static int currentMap;

	public static Sprite bossActor;
	public static Vector effects = new Vector();
	public static int detectionRange;
	public static int lightLevel;
	public static boolean alertTriggered;
	// Alternates the text of the failure screen:
	public static boolean endingVariant = false;
	public static int flashCounter;

	// -------------------------------------------------------------------------
	public static Sprite fallbackTarget;

	public static int chosenIndex;
	// Total count of each item:
	public static byte[] itemCounts = new byte[7];
	public static int dialogY;
	public static int dialogX;
	public static int menuSlideY;
	public static int menuSlideX;
	public static int bannerY;
	public static int alertY;
	public static int defenseValue;

	public static Sprite focusActor;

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
		if (isGameplayScreen()) {
			paintWorld(graphics);
		} else if (isMenuScreen() && screenState != 7) {
			paintMenu(graphics);
		} else {
			if (screenState == 19) {
				graphics.setColor(0x002233);
			} else {
				graphics.setColor(0x000000);
			}
			graphics.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
			switch (screenState) {
				case 7: {
					if (fadeCounter >= 12 || flashCounter <= 0) {
						drawTileImage(graphics, 3, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
						Enumeration mobs = actors.elements();
						while (mobs.hasMoreElements()) {
							((Sprite) mobs.nextElement()).paint(graphics);
						}
					} else {
						flashCounter--;
						if (flashCounter == 3) {
							flashColor = 0xFFFF22;
						} else if (flashCounter == 2) {
							flashColor = 0xFF4444;
						} else if (flashCounter == 1) {
							flashColor = 0xFFAA22;
						} else {
							setScreen(18, false);
						}
					}
				}
				break;
				case 8: {
					if (playerX < 14) {
						drawTileImage(graphics, 33, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
					} else if (playerX < 28) {
						drawTileImage(graphics, 42, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
					} else if (playerX < 43) {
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
						if (playerX > 47) {
							drawTileImage(graphics, 28, dialogX, 72, 0);
						}
						if (playerX >= 44) {
							drawTileImage(graphics, 56, 108, dialogY, Graphics.TOP | Graphics.HCENTER);
						}
						if (playerX > 49) {
							drawTileImage(graphics, 53, defenseValue, 97, 0);
						}
						if (playerX > 57) {
							drawTileImage(graphics, 44, menuSlideY, menuSlideX, 0);
						}
						if (playerX == 61 || playerX == 65) {
							drawTileImage(graphics, 57, menuSlideY, menuSlideX, 0);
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
					if (playerX == 0 || playerX == 2) {
						flashColor = 0xFF0000;
					} else if (playerX == 1) {
						flashColor = 0xFFFFFF;
					} else if (playerX < 14) {
						drawTileImage(graphics, 6, 88, 79, Graphics.HCENTER | Graphics.VCENTER);
						focusActor.paint(graphics);
					} else if (playerX < 74) {
						graphics.setColor(0xCC5555);
						graphics.setFont(font);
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
					graphics.drawImage(auxImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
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
					graphics.fillRect(leftX + 6, bottomY - 9, detectionRange, 5);
					graphics.fillRect(rightX - 30 + 25 - lightLevel, bottomY - 9, lightLevel, 5);
					graphics.setColor(0, 34, 51);
					graphics.fillRect(-1, 0, leftX + 1, DEVICE_HEIGHT);
					graphics.fillRect(rightX, 0, leftX + 1, DEVICE_HEIGHT);
					graphics.setColor(255, 0, 255);
					for (int item = 0; item < 5; item++) {
						int itemX = 28 + "".charAt(item) * 20;
						int itemY = bottomY + "".charAt(item + 5);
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
					graphics.setFont(font);
					graphics.setColor(0x000000);
					graphics.fillRect(0, 0, DEVICE_WIDTH, DEVICE_HEIGHT);
					drawTileImage(graphics, 48, 58, 0, Graphics.TOP | Graphics.LEFT);
					graphics.setColor(0xAAAAAA);
					graphics.drawString("RESUMEN DEL NIVEL", 88, 45, Graphics.TOP | Graphics.HCENTER);
					int labelY = 60 + font.getHeight();
					graphics.drawString("Guardias: ", 26, labelY, 0);
					labelY += font.getHeight();
					graphics.drawString("Ninjas: ", 26, labelY, 0);
					labelY += font.getHeight();
					graphics.drawString("Sigilosas: ", 26, labelY, 0);
					labelY += font.getHeight();
					graphics.drawString("No matados: ", 26, labelY, 0);
					labelY += font.getHeight();
					graphics.drawString("Objetivos: ", 26, labelY, 0);
					labelY += font.getHeight();
					graphics.drawString("Anterior: ", 26, labelY, 0);
					labelY += font.getHeight() + 4;
					graphics.drawString("TOTAL: ", 26, labelY, 0);
					int valueY = 60;
					graphics.setColor(0x9999CC);
					// Whatever the categories don't explain comes from earlier levels:
					int previous = score;
					for (int stat = 0; stat < 5; stat++) {
						previous -= playerStats[stat];
						graphics.drawString("" + playerStats[stat] + " Puntos", 100, valueY += font.getHeight(), 0);
					}
					valueY += font.getHeight();
					graphics.drawString("" + previous + " Puntos", 100, valueY, 0);
					valueY += font.getHeight() + 4;
					graphics.drawString("" + score + " Puntos", 100, valueY, 0);
				}
				break;
				case 21: {
					if (currentLevel != 4) {
						drawTileImage(graphics, 48, 58, 52, Graphics.HCENTER | Graphics.VCENTER);
					}
					if (playerX < 15) {
						graphics.setColor(0xAAAAAA);
						graphics.drawLine(menuSlideY + 14, menuSlideX, 126, 79);
						drawTileImage(graphics, 50, menuSlideY, menuSlideX, Graphics.TOP | Graphics.HCENTER);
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
							drawTile(graphics, 2, chosenIndex, 88 + (i * 2 - (count - 1)) * 12, 86, 0);
						}
					} else {
						// Rows of four, at most 16 icons:
						for (int i = 0; i < Math.min(count, 16); i++) {
							drawTile(graphics, 2, chosenIndex, 100 + 24 * (1 - i % 4), 86 - i / 4 * 24, 0);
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
						drawTileImage(graphics, 69, 172, 74, 40);
					}
					if (findPrevItem() != -1) {
						drawTileImageDirect(graphics, 69, 172, 80, 24, 16384);
					}
				}
				break;
				case 23: {
					if (!isTextPageHidden()) {
						drawTextPage(graphics);
					}
					break;
				}
				case 24: {
					if (playerX == 29 || playerX == 31) {
						flashColor = 0xFF0000;
					} else if (playerX == 30) {
						flashColor = 0xFFFFFF;
					} else if (playerX < 49) {
						drawTileImage(graphics, 48, 58, 52, Graphics.HCENTER | Graphics.VCENTER);
						focusActor.paint(graphics);
						drawTileImage(graphics, 40, 64, alertY, 0);
						drawTileImage(graphics, playerX > 29 ? 60 : 54, 93, bannerY, 0);
						graphics.setColor(0x000000);
						graphics.fillRect(58, 175, 121, 40);
					} else {
						goBack();
					}
					break;
				}
				case 25: {
					if (alertTriggered && (playerX == 9 || playerX == 11)) {
						flashColor = 0xFF0000;
					} else if (alertTriggered && playerX == 10) {
						flashColor = 0xFFFFFF;
					} else if (playerX < (alertTriggered ? 29 : 9)) {
						if (currentLevel != 4) {
							drawTileImage(graphics, 48, 58, 52, Graphics.HCENTER | Graphics.VCENTER);
						}
						if (playerX < 9) {
							drawTileImage(graphics, 44, menuSlideY, menuSlideX, Graphics.TOP | Graphics.HCENTER);
						}
						if (alertTriggered) {
							drawTileImage(graphics, 40, 64, alertY, 0);
							drawTileImage(graphics, playerX > 9 ? 60 : 54, 93, bannerY, 0);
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
			if (messageX > playerX) {
				graphics.setFont(font);
				graphics.setColor(0x000000);
				int displayY = 163;
				for (int line = 0; line < lastResult; line++) {
					graphics.setColor(0x000000);
					graphics.drawString(messageLines[line], 89, displayY + 1, Graphics.TOP | Graphics.HCENTER);
					graphics.setColor(0xFFCC44);
					graphics.drawString(messageLines[line], 88, displayY, Graphics.TOP | Graphics.HCENTER);
					displayY -= font.getHeight();
				}
			}
			if (isMenuScreen()) {
				drawScene(graphics);
			}
			graphics.setColor(0xFFFFFF);
			graphics.setFont(mediumFont);
			int soft1 = getLeftSoftKey();
			int soft2 = getRightSoftKey();
			if (soft1 != -1 && softKeyLabels[soft1] != null) {
				graphics.drawString(softKeyLabels[soft1], 1, getHeight() - mediumFont.getHeight(), 0);
			}
			if (soft2 != -1 && softKeyLabels[soft2] != null) {
				graphics.drawString(softKeyLabels[soft2], getWidth() - 1, getHeight() - mediumFont.getHeight(), Graphics.TOP | Graphics.RIGHT);
			}
		}
		if (GMidlet.instance != null) {
			Display.getDisplay(GMidlet.instance).callSerially(this);
		}
	}

	public static void addMessageAt(int width, String msg) {
		if (width == 0) {
			messageX = playerX;
		}
		if (width == 0) {
			lastResult = 0;
		}
		messageLines[lastResult++] = msg;
		// Longer messages stay visible longer:
		messageX += msg.length() * 2;
	}

	public static void addMessage(String msg) {
		addMessageAt(0, msg);
	}

	public static Rect findNearestWaypoint(Sprite enemy) {
		Rect result = null;
		int minDist = 9999999;
		for (int i = 0; i < blockCount; i++) {
			int dist = blocks[i].nearestCornerDist(enemy.posX, enemy.posY);
			if (dist < minDist) {
				minDist = dist;
				result = blocks[i];
			}
		}
		return result;
	}

	public static boolean isMenuState(int screen) {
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

	public static boolean isMenuScreen() {
		return isMenuState(screenState);
	}

	public static boolean isGameplayState(int screen) {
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

	public static boolean isGameplayScreen() {
		return isGameplayState(screenState);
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
		if (lastKey != -1) {
			setScreen(lastKey, false);
			lastKey = -1;
		} else {
			if (isGameplayScreen()) {
				chainCounter = 0;
				comboCount = 0;
			}
			keyCount--;
			setScreen(cooldowns[keyCount], true);
		}
		if (oldState == 25 && screenState == 4) {
			if (guardActor2.charge > 0) {
				enterLevel(5);
			}
			player.setPosition(95, 120);
			guardActor2.setFrameIndex(1);
			guardActor2.mode = -1;
		}
		// Follow-up once a text page is left:
		if (oldState == 23 && screenState != 13) {
			switch (currentMap) {
				case 5:
					bossActor = guardActor2;
					navigateTo(19);
					break;
				case 8:
					saveLevelProgress(5);
					break;
				case 12:
					bossActor = fallbackTarget;
					navigateTo(19);
					break;
				case 14:
					saveLevelProgress(26);
					break;
				case 15:
					if (screenState == 14) {
						buildScoreList();
						drawArrows(true);
					}
					break;
				default:
					break;
			}
		}
	}

	public static int peekScreen() {
		return (keyCount > 0) ? cooldowns[keyCount - 1] : -1;
	}

	// Report if a menu is in the stack:
	public static boolean hasMenuInStack() {
		for (int i = 0; i < keyCount; i++) {
			if (isMenuState(cooldowns[i])) {
				return true;
			}
		}
		return false;
	}

	// Drop the stack from the lowest menu upwards:
	public static void popToMenu() {
		for (int i = 0; i < keyCount; i++) {
			if (isMenuState(cooldowns[i])) {
				keyCount = i;
				break;
			}
		}
	}

	public static void navigateTo(int screen) {
		// Save the previous state in the history:
		cooldowns[keyCount++] = screenState;
		if (isGameplayState(screen)) {
			chainCounter = 0;
			comboCount = 0;
		}
		if (isMenuState(screen)) {
			popToMenu();
		}
		setScreen(screen, false);
	}

	public static void setPendingScreen(int screen) {
		lastKey = screen;
	}

	public static void saveLevelProgress(int command) {
		gameActive = true;
		setPendingScreen(command);
		queueEvent(3, sumWeights());
		setScreen(20, false);
		int level = command - 1;
		if (command < 7) {
			maxLevelReached = Math.max(maxLevelReached, currentLevel);
			savedScores[level] = score;
			flagBytesA[level] = (byte) player.charge;
			flagBytesB[level] = (byte) bestLevel;
			System.arraycopy(itemCounts, 0, flagBytesC, level * 7, 7);
			saveGame();
		}
	}

	public static void setScreen(int screen, boolean popped) {
		if (musicLoop) {
			stopMusicAndReset();
		}
		hudVisible = !isGameplayScreen() && isGameplayState(screen);
		screenState = screen;
		messageX = 0;
		cooldownTick = 0;
		playerX = 0;
		focusActor = null;
		resetInput();
		// A screen returned to from the stack keeps its state if it is a menu or screen 19:
		if (popped && (isMenuState(screen) || screen == 19)) {
			return;
		}
		if (isGameplayScreen()) {
			setupScreen();
		} else {
			if (isMenuScreen()) {
				boundsTop = 0;
				boundsLeft = 0;
				actors.removeAllElements();
				comboTimer = 0;
				guardActor2 = null;
				barrierActor = null;
				leftButton = null;
				boss = null;
				for (int i = 0; i < buttonRow.length; i++) {
					buttonRow[i] = null;
				}
				for (int i = 0; i < equipment.length; i++) {
					equipment[i] = null;
				}
				for (int i = 0; i < 6; i++) {
					allies[i] = null;
				}
				allyCount = 0;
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
}

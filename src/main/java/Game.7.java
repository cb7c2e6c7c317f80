/*
 * Runs the per-tick logic and drawing for a MIDP canvas, with all game state kept in static
 * fields. update advances the tick counter playerX, moves the camera or the cursor, works out what
 * the cursor points at, and then runs a scripted trigger chosen by screenState. paintWorld draws
 * the wrapping tile background, draws actors in several layered passes with queued allies sorted
 * by Y, and can add a framed border. paintMenu draws either the menu list or a paged text view,
 * and handleKeyAction moves through that text or the menu. The text paging is shared through
 * endingState, the line count, and exitCode, the page index.
 */
import com.nokia.mid.ui.FullCanvas;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method is static. In the code here, instance is used only to reach getGameAction
 * when decoding keys.
 */
public class Game extends FullCanvas implements Runnable {
	
	public static final String[] areaNames = new String[]{"Bosque", "Fuerte Sur", 
		"Fuerte Norte", "Mansión", "Mercader", "Entrada del castillo", "Alto del castillo"};
	public static final String[] mainMenuItems = new String[]{"Comenzar partida", 
		"Restablecer partida", "Cómo jugar", "Opciones", "Mejores puntuaciones", "Extras"};
	public static final String[] clearScoresItems = new String[]{"", "", "", "", "Borrar todo"};
	public static final String[] scoreMenuItems = new String[]{"Ver puntuaciones", "", "Borrar todo"};
	public static final String[] restartLevelMessage = new String[]{"REINICIAR NIVEL", "", 
		"Esta opción","reiniciará el","nivel en juego." , "", "¿Quieres continuar?"};
	public static final String[] abandonGameMessage = new String[]{"ABANDONAR PARTIDA", "", 
		"Con esta opción", "abandonarás la", "partida en juego.", "", "¿Quieres continuar?"};
	public static final String[] deleteScoresMessage = new String[]{"BORRAR PUNTUACIONES", "", 
		"Esta opción", "borrará la lista de", "mejores puntuaciones.", "", "¿Quieres continuar?"};
	public static final String[] softKeyLabels = new String[]{"Atrás", "Salir", "Hecho", "Usar", "Sí", "No", null};
	public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font largeBoldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	/**
	 * Raw constants 0, 1 and 0 select the system face, bold style and medium size.
	 */
	public static final Font fontSystemBoldMedium = Font.getFont(0, 1, 0);
	public static final int[] pairTable = new int[]{2, 19, 2, 11, 6, 10, 16, 8, 
		3, 15, 9, 18, 12, 20, 6, 
		20, 8, 22, 12, 15, 15, 12, 
		16, 21, 17, 16, 17, 26, 12, 26};
	public static final int[] levelIndexes = new int[]{2, 3, 11, 3, 10, 14, 17, 8, 20, 22};	
	public static final int[] costTable = new int[]{5, 10, 0, 0, 0, 30, 5, 0, 5, 10, 10, 15, 20};
	public static int[] columnDepths = new int[176];
	public static int[] columnOffsets = new int[176];
	
	public static Game instance;
	
	public static Image tileImage;
	public static Image auxImage;

	/**
	 * Picks the scripted case in update. paintMenu and handleKeyAction also use it: screens 17,
	 * 28, 29 and 30 never show or accept the closing prompt of the paged text.
	 */
	public static int screenState;
	public static int currentLevel;
	
	public static int[] cooldowns = new int[20];
	
	/**
	 * Used as a tick counter. update adds one at the end of each completed tick, and the scripted
	 * cases compare it against fixed tick numbers.
	 */
	public static int playerX;
	public static int cursorOffsetX;
	
	public static int actionTimer;
	
	public static int cameraStepX;
	public static int cameraStepY;
	
	public static int bonusCounter;
	public static int bonusTimer;
	
	public static int bestLevel;
	
	public static int difficulty;
	public static boolean musicEnabled;
	public static boolean hasKey2;
	
	/**
	 * Works as a stage marker in the scripted levels. Setting it to 2, 4 or 11 stops the matching
	 * trigger from firing again on later ticks.
	 */
	public static int fadeCounter;
	
	public static Sprite player;
	
	public static byte[] flagBytesC = new byte[42];
	
	public static String playerName;

	public static String[] menuItemLabels = new String[7];
	public static int comboCount = 0;
	public static int[] itemYs = new int[7];
	/**
	 * Index of the highlighted menu item. It wraps in both directions in handleKeyAction, and
	 * comboCount is the menu page.
	 */
	public static int chainCounter = 0;
	public static int menuItemCount;
	public static int boardWidth;
	public static int boardHeight;
	
	public static boolean gameActive;
	public static Vector actors = new Vector();
	
	public static int effectCount;
	public static int barCount;
	
	/**
	 * Top-left of the camera in world pixels. update may move it, and paintWorld clamps it before
	 * drawing.
	 */
	public static int boundsLeft;
	public static int boundsTop;

	public static int offsetX;
	public static int offsetY;

	/**
	 * animFrame and alertLevel2 hold the camera position from the previous paint, so the next
	 * paint can work out how many tile boundaries it has crossed.
	 */
	public static int animFrame;
	public static int alertLevel2;
	
	public static boolean bonusTriggered;
	public static int climbHeight;
	
	public static int attackTimer;	
	public static int alertLevel;
	
	public static Sprite barrierActor;
	public static Enemy leftButton;
	public static Sprite guardActor;
	
	public static Rect[] doorBoxes = new Rect[5];
	public static Enemy[] buttonRow = new Enemy[8];
	public static Enemy[] equipment = new Enemy[7];
	
	public static Sprite targetSprite;
	public static Sprite cancelMenu;
	public static boolean confirmed;
	
	/**
	 * Filled elsewhere. paintWorld empties every slot and resets allyCount on each frame.
	 */
	public static Sprite[] allies = new Sprite[6];
	public static int allyCount = 0;
	
	public static int pickedItemId;
	public static boolean hasKey;
	
	public static int ninjaDirection;
	public static boolean facingLeft;
	
	public static Sprite secondaryActor;	
	public static Sprite activeActor;		
	public static Sprite bossActor;
	
	public static Sprite[] actorPoolA = new Sprite[10];
	public static Sprite[] actorPoolB = new Sprite[10];
	public static Vector effects = new Vector();
	
	public static int detectionRange;
	public static int lightLevel;
	public static boolean alertTriggered;
	public static byte[] itemCounts = new byte[7];
	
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
	
	/**
	 * When nonzero, this is the number of lines in displayLines and switches paintMenu and
	 * handleKeyAction into paged text mode. exitCode is the page shown.
	 */
	public static int endingState = 0;
	public static int exitCode = 0;
	public static String[] displayLines = new String[70];

	/**
	 * Runs one tick: HUD sprites, then actor and camera or cursor updates, then the script for
	 * screenState, then the tick counter.
	 */
	public static void update() {
		
		int secondaryAnimationType;
		
		// Any exception ends the tick at that point and is discarded, so playerX is not
		// incremented on that tick.
		try {
			
		if (isGameplayScreen()) {
			hudSprite.update();
			creditsMenu.update();
		}
		
		if (isMenuScreen()) {
			
			// All actors are updated before the camera and cursor checks, so those checks see
			// positions from this tick.
			for (Enumeration enumer = actors.elements(); enumer.hasMoreElements();) ((Sprite) enumer.nextElement()).update();
				
			if (effectCount == 2) {
				
				// Proposes a camera step. A rejected step leaves the bounds unchanged, for example
				// boundsLeft 40 with cameraStepX 3 becomes 43 only if withinRadius accepts it.
				int cameraX = boundsLeft + cameraStepX;
				int cameraY = boundsTop + cameraStepY;
				
				boolean allowMove = true;
				
				// On the lowest difficulty the camera may move freely
				if (difficulty != 0) 
					allowMove = withinRadius(cameraX, cameraY);
				
				if (allowMove) {
					boundsLeft = cameraX;
					boundsTop = cameraY;
				}
				
			}
			
			if (effectCount == 0) {
				
				// The cursor offset from targetSprite builds up each tick, so bonusCounter 2 held
				// for 5 ticks moves the cursor 10 pixels.
				cursorOffsetX += bonusCounter;
				actionTimer += bonusTimer;
				
				moveCursor(targetSprite.posX + cursorOffsetX, targetSprite.posY + actionTimer);
								
				Sprite actor;				
				// Three hit tests run in priority order, and each later one runs only if no
				// earlier one set confirmed: a door box, then an actor, then a fixed rectangle on
				// level 1.
				confirmed = false;
				
				if (canSeePlayer()) {
				
					// These are cleared only when canSeePlayer passes. Otherwise they keep the
					// values from the previous tick.
					cancelMenu = null;
					pickedItemId = -1;

					if (alertLevel == 5) {
						for (int i = 0; i < barCount; i++) { 
							Rect box = doorBoxes[i];
							if (box.contains(targetSprite.posX, targetSprite.posY)) 
								if (box.lineStart == player.mode + 1) {
									pickedItemId = box.lineStart;
									confirmed = true;
								}
						}			
					}
					
					if (confirmed == false) {
						// The loop stops at the first hit, so when actors overlap the one earlier
						// in the Vector wins.
						for (Enumeration e = actors.elements(); (e.hasMoreElements()) && (cancelMenu == null);) {
							actor = (Sprite) e.nextElement();
							if (actor.inBounds(targetSprite.posX, targetSprite.posY)) {
								cancelMenu = actor;
								confirmed = true;
							}
						}
					}
					
					hasKey = false;
					if (!confirmed && (currentLevel == 1) && (difficulty != 0)) {
						// The rectangle covers x 222 to 255 and y 16 to 49. It applies only on
						// level 1 and not on difficulty 0.
						if ((targetSprite.posX >= 222) && (targetSprite.posX < 256))
							if ((targetSprite.posY >= 16) && (targetSprite.posY < 50)) {
								hasKey = true;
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
				
				if ((lightLevel > 0) && (!isOutOfBounds(activeActor.posX)) 
						&& (detectionRange > 0) && (!facingLeft)) {
			
					int id;
					
					// Both pools are read in full, so every one of their 10 slots must be
					// non-null. Slots whose command is -1 are skipped.
					for (id = 0; id < 10; id++) {
						if (actorPoolA[id].command != -1) 
							actorPoolA[id].tryHitTarget(activeActor); 
						if (actorPoolB[id].command != -1)
							actorPoolB[id].tryHitTarget(secondaryActor);  	
					}
					
					activeActor.tryHitTarget(secondaryActor);	
					secondaryActor.tryHitTarget(activeActor);		
	
					releaseActors();
					
				} else {
				
					// When activeActor leaves bounds, attackTimer is set to 100 on difficulty 1 or
					// 150 on difficulty 2, and is left unchanged on difficulty 0.
					if (isOutOfBounds(activeActor.posX)) {
						if (difficulty == 1) 
							attackTimer = 100;
						else if (difficulty == 2)
							attackTimer = 150;
					}
					
					if (bossActor != null) {
						// The remaining lightLevel is carried over into the boss's charge. The
						// boss is paused for 15 ticks only while lightLevel is still above zero.
						bossActor.charge = lightLevel;
						if (lightLevel > 0) bossActor.pauseTicks = 15;
						if (bossActor instanceof Enemy) {
							((Enemy) bossActor).threat = 18;
							if (lightLevel <= 0) 
								((Enemy) bossActor).resumeState();
						}
					}
				
					boolean playerAlive = true;
					if (player != null) {
						player.charge = detectionRange;
						// Whether the player survives comes from detectionRange alone. With no
						// player, the player counts as alive.
						playerAlive = (player.charge > 0);	
					}
					
					// The type is read before goBack runs, and the switch below uses that saved
					// value.
					secondaryAnimationType = secondaryActor.type;
					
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
								enterLevel(13);
							break;
							case 15:
								enterLevel(14);
							break;
							case 16:
								enterLevel(6);   
						}
					}			
					
				}			
			break;
			
			case 21: 
				// Runs for the first 15 ticks. At tick 0 menuSlideY gains 2 and menuSlideX loses
				// 8; at tick 11 they change by +4 and -5.
				if (playerX < 15 ) {
					menuSlideY += (2 + (playerX + 1) / 6);
					menuSlideX -= (8 - (playerX + 1) / 4);
				}
			break;
			
			case 23:
				// isSceneAvailable takes priority. Otherwise the page advances on every tick once
				// playerX reaches ninjaDirection.
				if (isSceneAvailable()) goBack();
				else if (playerX >= ninjaDirection) nextPage();
			break;
			
			case 24:
				// After tick 39 both values move down faster each tick: at tick 40 the step is 8 +
				// 21 / 5 = 12.
				if (playerX > 39) {
					alertY += (8 + (playerX - 19) / 5);
					bannerY += (8 + (playerX - 19) / 5);
				}
											
				if (playerX == 30) focusActor.setAnimation(94, 0, false);
				else if (playerX == 44) focusActor.moveToWithSpeed(168, 159, 14, 2, false);

				focusActor.update();
			break;
		
			case 8:
				// This is a timeline keyed on playerX. Track 1 starts at tick 44, dialogY rises
				// during ticks 44 to 52 (by 29 / 8 = 3 at tick 44), and dialogX falls during ticks
				// 48 to 72 (by 25 / 4 = 6 at tick 48).
				if (playerX == 44) playTrackIfEnabled(1, false);
				if (playerX >= 44) if (playerX < 53) dialogY += ((73 - playerX) / 8);
				if (playerX > 47) if (playerX < 73) dialogX -= ((73 - playerX) / 4);
				// Pulls defenseValue down in steps that shrink as it nears 76, for example 120
				// becomes 120 - 86 / 4 = 99.
				if (playerX > 49) if (defenseValue > 76) defenseValue -= ((defenseValue - 34) / 4);
				if (playerX > 57) {
					if (menuSlideY > 67) menuSlideY -= 10;
					// The divisor equals 132 - menuSlideX and stays at 21 or more while menuSlideX
					// is below 112. The step grows near the end: 10 at 100 and 15 at 111.
					if (menuSlideX < 112) menuSlideX += (320 / (28 - menuSlideX + 104));
				}
				
				// At tick 91 the timeline hands over to screen 9.
				if (playerX >= 91) setScreen(9, false);
			break;			
			
			case 25:
				// The slide runs for the first 9 ticks. The alert and banner move only once
				// alertTriggered is set and playerX is past 19.
				if (playerX < 9) {
					menuSlideY -= (5 + (playerX + 1) / 5);
					menuSlideX += (5 + (playerX + 1) / 2);
				} 
				
				if (alertTriggered) 
					if (playerX > 19) {
						alertY += (8 + (playerX + 1) / 5);
						bannerY += (8 + (playerX + 1) / 5);
					}
			break;
			
			case 27:
				// Fires on exactly one tick, when playerX equals 2.
				if (playerX == 2) initDialogTexts();
			break;
			
			case 18:
				focusActor.update();
			break;
			
			case 6: 
				// The trigger zone is x below 110 and y from 331 to 386. While itemCounts[0] is 0,
				// entering it adds an item and enters level 33; otherwise it sets stage 11, so the
				// check stops.
				if (fadeCounter < 11) {
					if (player.posX < 110) {
						if (player.posY > 330) {
							if (player.posY < 387){
								if (itemCounts[0] == 0) {			
									addItems(0, 1); 
									enterLevel(33);
								}
								else { 
									fadeCounter = 11;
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
				if (fadeCounter < 4) {
					if (player.posY > 48) {
						fadeCounter = 4;
						if (hasKey2 == true) enterLevel(4);
					}
				} else 
					if (player.command == -1) 
						if (player.posY < 33 && player.posX < 101 && player.posX > 84) 
							if (fadeCounter == 6) player.setCommand(31);
			break;
			
			case 3: 
				// The break after enterLevel(7) ends the case, so the level 8 check cannot run on
				// the same tick.
				if (gameActive) 
					if (player.command == -1) 
						if (player.posY < 70) 
							if (player.posX > 115) 
								if (player.posX < 136) player.setCommand(6);
								
				if (!gameActive) 
					if (player.mode == 2) 
						if (fadeCounter != 7) {
							enterLevel(7);
							break;
						}
								
				if (!gameActive) 
					if (fadeCounter == 7) 
						if (player.mode == 1) 
							if (player.posX > 180) enterLevel(8);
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
					if (fadeCounter < 10) {
						if (player.posY < 230) {
							enterLevel(10);
							guardActor.setChaseTarget(player, 1000, false);
							break;
						}
					}
					// climbHeight is incremented here, so this trigger can fire only while it is
					// still 0.
					if ((climbHeight == 0) 
							&& (equipment[1].command != -1)) 
						if (guardActor.posX < 55) {
							climbHeight++;
							enterLevel(31);
							break;
						}
					// Fires once, guarded by bonusTriggered, and only when bestLevel is at least
					// 10.
					if (!bonusTriggered) 
						if (bestLevel >= 10) 
							if (guardActor.posX < 50) {
								bonusTriggered = true;
								equipment[1].setCommand(2);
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
						barrierActor.setAltFrames(109, 107, 108, -1, 3);
						barrierActor.setChaseTarget(buttonRow[4], 300, true);
						actors.addElement(barrierActor); 
						actors.addElement(buttonRow[4]);
						buttonRow[4].setCommand(17); 
						
						// buttonRow[2] is moved into place only while its charge is above zero.
						if (buttonRow[2].charge > 0) {
							buttonRow[2].setPosition(70, 435);
							buttonRow[2].moveTo(70, 430, false);
							((Sprite) (buttonRow[2])).selectable = false;
						}
	
						enterLevel(28);
						
					}
				
				// When buttonRow[4] is out of charge or frozen, stage 2 starts once. It adds one
				// extra chaser on difficulty 1, or a leftButton enemy on difficulty 2.
				if (buttonRow[4] != null) 
					if ((buttonRow[4].charge <= 0) || (buttonRow[4].isFrozen())) 
						if (barrierActor != null) 
							if (fadeCounter < 2) {
								fadeCounter = 2;
								barrierActor.setChaseTarget(player, 1000, false);
								barrierActor.setCommand(12);
								
								if (difficulty == 1) {
									Sprite s = new Enemy(1);
									s.setPosition(70, 415);
									s.setChaseTarget(player, 200, false);
									actors.addElement(s);	
								} else if (difficulty == 2) {
									leftButton = new Enemy(2);
									leftButton.setPosition(139, 374);
									leftButton.moveTo(139, 370, false);
									actors.addElement(leftButton);	
								}					
								break;
							}
				
				if (buttonRow[4] != null) 
					if (barrierActor != null) {
						if (buttonRow[4].posY < 82) {
							if (player.mode == 0) {
								// When buttonRow[4] is above y 82, its distSq2 is under 9000 and
								// the player is in mode 0, the barrier stops chasing and heads to
								// y 52 while buttonRow[4] moves to the player.
								if (buttonRow[4].distSq2 < 9000) {
									barrierActor.chaseTarget = null;
									barrierActor.moveTo(barrierActor.posX, 52, false);
									buttonRow[4].moveTo(player.posX, player.posY, false);
									break;
								}
							}	
						}
					}
	
				// In stage 2, command 13 is given again on every tick that the barrier stays below
				// y 412.
				if (barrierActor != null) 
					if (fadeCounter == 2) 
						if (barrierActor.posY > 412) {
							barrierActor.setCommand(13);
							break;
						}
						
				// While it has charge, leftButton follows 6 pixels below a player who is below y
				// 380.
				if (leftButton != null) 
					if (leftButton.charge > 0) 
						if (player.posY > 380) 
							leftButton.moveTo(player.posX, player.posY + 6, false);
		
			break;
			
			
			case 2: 
				if (player.posY < 20) {
					saveLevelProgress(3);
				}
			break;
			
		}
		
		// Reached only if no exception was thrown earlier in the tick.
		playerX++;
		
		} catch (Exception e) {
		}

	}
	
	
	/**
	 * Fills the background, draws either the menu or one page of text, adds the hint for screen
	 * 11, and paints the two HUD sprites last so they sit on top.
	 */
	public static void paintMenu(Graphics g) {
			
		g.setColor(0x5C8C);
		g.fillRect(0, 0, 176, 208);
		drawTileImage(g, 5, 88, 104, 3);
		
		g.setFont(boldFont);
		if (endingState == 0) {
			// The name is drawn four times at one-pixel diagonal offsets in the background colour,
			// then once in the centre in light blue, which gives it an outline.
			g.setColor(0x5C8C);
			g.drawString(playerName, 89, 31, Graphics.HCENTER | Graphics.TOP);
			g.drawString(playerName, 87, 31, Graphics.HCENTER | Graphics.TOP);		
			g.drawString(playerName, 89, 29, Graphics.HCENTER | Graphics.TOP);
			g.drawString(playerName, 87, 29, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0x99EEFF);
			g.drawString(playerName, 88, 30, Graphics.HCENTER | Graphics.TOP);
					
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
				if (i == chainCounter) g.setColor(0xFFFFFF);
				else g.setColor(0xFFAA50);
				g.drawString(menuItemLabels[i], 88, itemYs[i], Graphics.HCENTER | Graphics.TOP);
			}
			
		} else {
			int lineY = 1;
			g.setColor(0);
			g.drawString(displayLines[0], 89, lineY + 1, 17);
			g.drawString(displayLines[0], 87, lineY + 1, 17);
			g.drawString(displayLines[0], 89, lineY - 1, 17);
			g.drawString(displayLines[0], 87, lineY - 1, 17);
			g.setColor(16755280);
			g.drawString(displayLines[0], 88, lineY, 17);
			lineY += 4;
			g.setFont(boldFont);
			// Nine text lines per page, after the heading line
			int firstLine = 1 + 9 * exitCode;
			int j = firstLine + 9;
			if (j > endingState) j = endingState;
			for (int i = firstLine; i < j; ++i) {
				lineY += boldFont.getHeight() + 2;
				g.setColor(0);
				g.drawString(displayLines[i], 89, lineY + 1, 17);
				// On screen 14 with a positive finalScore, line alphaLevel + 1 is drawn in white.
				if (screenState == 14 && finalScore > 0 && alphaLevel + 1 == i) 
					g.setColor(16777215);
				else
					g.setColor(16768392);
				g.drawString(displayLines[i], 88, lineY, 17);
			}
			g.setColor(15452);
			// While more pages remain, the hint is "MÁS". On the last page it is "VOLVER", except
			// on the screens where handleKeyAction will not close the text.
			if ( exitCode < (endingState - 2) / 9 ) {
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
				// Anchor 33 is HCENTER plus BOTTOM.
				g.drawString("(Pulsa Select para cambiar)", 91, 190, 33);
				g.setColor(10088191);
				g.drawString("(Pulsa Select para cambiar)", 88, 187, 33);
			break;
		}
		hudSprite.paint(g);
		creditsMenu.paint(g);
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
		if (effectCount == 2) {
				
			l = 28;
			i1 = 44;

			boundsLeft = Math.min(Math.max(-l, boundsLeft), boardWidth - 176 + l);
			boundsTop = Math.min(Math.max(-i1, boundsTop), boardHeight - 208 + i1);			
			
		} else {
			
			// Otherwise the camera centres on the player and stays inside the board, for example a
			// player at x 50 gives boundsLeft 0.
			boundsLeft = Math.min(Math.max(0, playerPosX - (176 / 2)), boardWidth - 176);
			boundsTop = Math.min(Math.max(0, playerPosY - (208 / 2)), boardHeight - 208);
		
		}

		// The background buffer wraps around in 12 x 14 tiles
		offsetX = mod(offsetX + boundsLeft / 16 - animFrame / 16 , 12);
		// The offset moves by the number of 16-pixel tile boundaries crossed since the last paint.
		// Scrolling from x 30 to 50 adds 50 / 16 - 30 / 16 = 2.
		offsetY = mod(offsetY + boundsTop / 16 - alertLevel2 / 16, 14);
		
		updateTiles();
		
		// The buffer is drawn at four positions shifted by 12 tiles across and 14 tiles down, so
		// the wrap seam is covered in both directions. The term -boundsLeft % 16 supplies the
		// sub-tile scroll.
		g.drawImage(tileImage, -boundsLeft % 16 - offsetX * 16, -boundsTop % 16 - offsetY * 16, 0);			
		g.drawImage(tileImage, -boundsLeft % 16 - (offsetX - 12) * 16, -boundsTop % 16 - offsetY * 16, 0);
		g.drawImage(tileImage, -boundsLeft % 16 - offsetX * 16, -boundsTop % 16 - (offsetY - 14) * 16, 0);			
		g.drawImage(tileImage, -boundsLeft % 16 - (offsetX - 12) * 16, -boundsTop % 16 - (offsetY - 14) * 16, 0);
		
		// Saved for the tile delta on the next paint.
		animFrame = boundsLeft;
		alertLevel2 = boundsTop;
		
		e = actors.elements();
					
		// Pass one paints actors with a negative mode. Pass two paints mode 0 actors and locked
		// non-negative ones, skipping any marked busy.
		while (e.hasMoreElements()) {
			actor = (Sprite) e.nextElement();			
			if (actor.mode < 0) actor.paint(g);
		}
		
		for (e = actors.elements(); e.hasMoreElements();) {
									
			actor = (Sprite) e.nextElement();			

			if ((actor.mode == 0) || ((actor.locked) && (actor.mode >= 0)))
				if (!actor.busy) actor.paint(g);
				
			// busy is cleared for every actor, so it hides an actor for one frame only.
			actor.busy = false;			
			
		}

		// Paint the queued allies from top to bottom
		j = 1;

		// Each pass finds the remaining ally with the smallest posY, paints it and clears its
		// slot, so lower allies end up on top. Ties go to the lower index, and the loop ends when
		// a pass finds nothing.
		while (j != 0) {
			j = 0;
			k = -1;
			i = -1;
					
			for (int index = 0; index < allyCount; index++) {
			
				if (allies[index] != null) {
					j = 1;
					if ((allies[index].posY < k) || (k == -1)) {
						k = allies[index].posY;
						i = index;
					}
				}
				
			}
			
			if (j != 0 && i != -1) {
				allies[i].paint(g);
				allies[i] = null;
			}
		}

		allyCount = 0;
		
		// The variable names do not match their use: screenTop and l hold the start and end
		// columns, rounded up to cover any part-tile. boundsLeft 20 draws columns 1 to 12.
		screenTop = boundsLeft / 16;
		l = ((boundsLeft + 176 + 16 - 1) / 16);
		screenLeft = boundsTop / 16;
		i1 = ((boundsTop + 208 + 16 - 1) / 16);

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
	 
		int radius = getAlertRadius();

		// The circle is centred 9 pixels above the player's screen point.
		if (radius > 0) {
			g.setColor(0xA0A0FF);
			g.drawArc(player.getScreenX() - radius, player.getScreenY() - radius - 9, radius * 2, radius * 2, 0, 360);
		}
		
				
		// Four rotated copies of tile 62 meet at the screen centre. The black bars, 44 pixels top
		// and bottom and 28 at each side, leave a 120 by 120 window.
		if (effectCount == 2) {
			
			drawTileImage(g, 62, 87, 103, 40);
			drawTileImageDirect(g, 62, 88, 103, 36, 270);
			drawTileImageDirect(g, 62, 88, 104, 20, 180);
			drawTileImageDirect(g, 62, 87, 104, 24, 90);
							
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 44);
			g.fillRect(0, 44, 28, 120);
			g.fillRect(176 - 28, 44, 28, 120);
			g.fillRect(0, 208 - 44, 176, 44);
			
		}
		
		
	}
	
	/**
	 * In text mode any key moves to the next page or closes the text; otherwise keys drive the
	 * menu. Both paths end by redrawing the arrows.
	 */
	public static void handleKeyAction(int keyCode) {
		
		if (endingState != 0) {
			// This uses the same last-page test as paintMenu. Closing resets the paging but is
			// refused on screens 17 and 28 to 30, and on screen 14 with a positive finalScore it
			// also calls goBack.
			if ( exitCode < (endingState - 2) / 9 ) {
				exitCode += 1;
		 	}
		 	else{		
		 		if (screenState != 17 && screenState != 28 && screenState != 29 && screenState != 30) {
					exitCode = 0;
			 		endingState = 0;
			 		if (screenState == 14 && finalScore > 0) goBack();
		 		}	
		 	}	
		 }
		 else {		 
			switch (((Canvas) instance).getGameAction(keyCode)) {
				// Up from the first item wraps to the last, and down from the last wraps to the
				// first.
				case UP: if (chainCounter > 0) chainCounter--; 
						else chainCounter = menuItemCount - 1;		 			
						break;
				case DOWN: if (chainCounter < menuItemCount - 1) chainCounter++; 
						   else chainCounter = 0;
						break;
				case FIRE:					
					// "MÁS" moves to the next menu page and "VOLVER A EMPEZAR" returns to the
					// first. Any other item passes a global index of six per page, so the second
					// item on page 1 gives 7.
					if (menuItemLabels[chainCounter] == "MÁS" || menuItemLabels[chainCounter] == "VOLVER A EMPEZAR") {
						if (menuItemLabels[chainCounter] == "MÁS") comboCount++;
						else comboCount = 0;
						chainCounter = 0;
						layoutMenu();
					} else handleMenuSelect(comboCount * 6 + chainCounter);
				break;
			 }
		 }
		
		drawArrows(false);
		
	}
 
}

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Game extends FullCanvas implements Runnable {

	/*************** CONSTANTS ****************/

	public static final String[] areaNames={
		"Bosque","Fuerte Sur","Fuerte Norte","Mansión","Mercader","Entrada del castillo","Alto del castillo"
	};
	public static final String[] mainMenuItems={
		"Comenzar partida","Restablecer partida","Cómo jugar","Opciones","Mejores puntuaciones","Extras"
	};
	public static final String[] extrasMenuItems={
		"Antecedentes","Luchando contra Dojo","Acerca del juego","Visualizar escenas","Introducción Episodio 2"
	};
	public static final String[] helpMenuItems2={
		"Guardar/Restablecer","Menú Movimiento","Buscar","Inventario","Controles de combate","Salud y puntos","Indicadores"
	};
	public static final String[] helpMenuItems={
		"Controles de juego","Trucos para sigilo","Trepar","Muertes sigilosas","Visión ninja"
	};
	public static final String[] clearScoresItems={
		"","","","","Borrar todo"
	};
	public static final String[] scoreMenuItems={
		"Ver puntuaciones","","Borrar todo"
	};
	public static final String[] restartLevelMessage={
		"REINICIAR NIVEL","","Esta opción","reiniciará el","nivel en juego.","","¿Quieres continuar?"
	};
	public static final String[] abandonGameMessage={
		"ABANDONAR PARTIDA","","Con esta opción","abandonarás la","partida en juego.","","¿Quieres continuar?"
	};
	public static final String[] deleteSaveMessage={
		"BORRAR P.GUARDADAS","","Esta opción","borrará todas las","partidas guardadas.","","¿Quieres continuar?"
	};
	public static final String[] deleteScoresMessage={
		"BORRAR PUNTUACIONES","","Esta opción","borrará la lista de","mejores puntuaciones.","","¿Quieres continuar?"
	};

	public static final String[] softKeyLabels={
		"Atrás","Salir","Hecho","Usar","Sí","No",null
	};

	//fonts
	public static final Font smallFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	public static final Font mediumFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	public static final Font font=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_LARGE);
	public static final Font boldFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	public static final Font boldLargeFont=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
	public static final Font fontSystemBoldLarge=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);

	public static final byte[] dataBytes={28,20,28,35,13,24,24};

	public static final int[] pairTable={2,19,2,11,6,10,16,8,3,15,9,18,12,20,6,20,8,22,12,15,15,12,16,21,17,16,17,26,12,26};
	public static final int[] emptyIntsA={6,21,4,22,22,7,8,13,2,3,19,3,7,4,2,13,20,23,21,15};
	public static final int[] emptyIntsC={
		0,5306451,24027880,43349308,49349308,64400984,80587484,90520246,
		91520246,101530349,108030350,127634432,129574432
	};
	public static int[] slotCounts=new int[10];
	public static int[] columnOffsets=new int[176];

	public static final int[] backgroundIds={5,23,28,31,19,13,25,8,17,3,15,42,33,14};

	/*************** MEMBERS ****************/

	public static boolean hudVisible=true;

	/* IMAGES */
	public static Image tileImage;
	public static Image auxImage;
	//graphics
	public static Graphics screenGraphics;
	public static Graphics bufferGraphics;

	public static int currentTrack;

	//tile strips; a tile is picked out of one of them by clipping
	public static Image[] tileImages=new Image[70];

	/* TEXT */
	public static String[] dialogTexts=new String[47];

	/* OTHER */
	public static boolean running=true;
	public static int screenState;
	public static int[] cooldowns=new int[20];
	public static String playerName2;
	public static int bestLevel;
	public static int maxLevelReached;
	//difficulty
	public static int difficulty;
	//music
	public static boolean musicEnabled;

	//score
	public static int score;

	/* ACTORS */
	public static Sprite player;

	//offsets into compressedTiles, two bytes per entry
	public static byte[] flagBytesD=new byte[28];
	//tiles, with compression
	public static byte[] compressedTiles;

	//menu title
	public static String	playerName;

	public static int		cursorPos;
	public static int		flashTimer;
	/* TILE MAP */
	public static byte[]	cellMap=new byte[1764];
	public static byte[]	attributeData=new byte[24];
	public static int		cameraX;
	public static int		cameraOffset;
	public static int		halfStride;
	public static int		effectCount;
	public static int		boundsLeft;
	public static int		boundsTop;

	//tile cache (small)
	public static short[]	collisionMap;
	public static int		offsetX;
	public static int		offsetY;

	/* STATS */
	public static int[]		playerStats = new int[5];
	public static int		alertLevel;
	public static Sprite targetSprite;
	public static boolean	confirmed;
	public static int		alarmLevel2;
	public static int		currentMap;
	public static int		pageCount;
	public static int		textLineCount;
	public static int		spawnType;

	public static Sprite secondaryActor;
	public static Sprite activeActor;
	public static Sprite[] actorPoolA=new Sprite[10];
	public static Sprite[] actorPoolB=new Sprite[10];
	public static int detectionRange;
	public static int lightLevel;
	public static int chosenIndex;
	public static StringBuffer nameBuffer=new StringBuffer(25*9);
	public static int[] highScores=new int[25];
	public static int finalScore;
	public static int coins;
	public static int endingState=0;
	//used in wrapping menu pages (word wrap)
	public static int[] pageStyles=new int[100];
	public static int[] lineCounts=new int[100];

	//lines of text in some pages
	public static String[] lines=new String[100];
	public static String[] displayLines=new String[70];

	/*************** METHODS ****************/

	public static void exitGame() {
		running=false;
		stopMusic2();
		saveGame();
		((MIDlet)GMidlet.instance).notifyDestroyed();
	}

	public void handleCommand(int index) {

		int action=-1;
		if (index==-6) action=getLeftSoftKey();
		if (index==-7) action=getRightSoftKey();

		if (action==-1) return;

		switch (action) {

			case 1: //EXIT/back
				if (hasMenuInStack()) navigateTo(28);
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

				if (isGameplayScreen()) { //interactive TEXT menu screens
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
							int level=screenState;
							popToMenu();
							setScreen(level,false);
							handleMenuSelect(flashTimer);
						}
					} else { //confirm other messages
						if (action==0 && endingState!=0 && (screenState!=14 || finalScore<=0)) {
							endingState=0;
						} else
							goBack();
					}
				}
		}
	}

	public static void wrapMenuText(int level) {
		endingState=0;
		String text=dialogTexts[level];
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
			displayLines[endingState++]=text.substring(i,p);

			if (isFullWord) {
				displayLines[endingState-1]=new StringBuffer().append(displayLines[endingState-1]).append('-').toString(); //hyphenate
				p--;
			}
		}
	}

	public static void buildScoreList() {
		displayLines[0]=playerName;
		displayLines[1]="No hay puntuaciones.";
		endingState=1;
		int player=0;
		String names=nameBuffer.toString();
		for (int i=0; i<25; i++) {
			if (highScores[i]>0) {
				displayLines[i+1]=new StringBuffer().append("").append(names.substring(i*9,(i+1)*9).trim()).toString();
				int l=boldFont.stringWidth(new StringBuffer().append("").append(highScores[i]).toString());
				while ((boldFont.stringWidth(displayLines[i+1])+l)<172)
					displayLines[i+1]=new StringBuffer().append(displayLines[i+1]).append(".").toString();
				displayLines[i+1]=new StringBuffer().append(displayLines[i+1]).append("").append(highScores[i]).toString();
				endingState++;
			}
		}
		if (endingState==1) endingState=2;
	}

	public static void drawWrappedText(Graphics graphics,String text,int x,int y,int align,int paragraphgap) {
		int j,k;
		j=0;
		k=0;
		while (k<text.length() && y<208) {
			k=text.indexOf((char)47,j);
			if (k==-1) k=text.length();
			while (graphics.getFont().stringWidth(text.substring(j,k))>175 && j<k) {
				k=text.lastIndexOf((char)32,k-1);
			}
			if (y>0-graphics.getFont().getHeight()) graphics.drawString(text.substring(j,k),x+2,y,align);
			j=k+1;
			y+=(graphics.getFont().getHeight()+paragraphgap);
		}
		graphics=null;
	}

	public static void parseMenuItems() {
		//always from textData, active menu
		textLineCount=0;
		pageCount=0;
		String text=dialogTexts[currentMap];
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

	public static void drawTileSheet() {
		byte[] tile=new byte[80];
		decodeTile(0+spawnType,tile,0);
		int k=0;
		for (int i=0; i<2; i++) {
			for (int j=0; j<5; j++) {
				for (int s=0; s<8; s++) {
					drawTile(bufferGraphics,tile[k++],s*16,j*16);
				}
			}
		}
	}

	public static void initWorld(int type,int radius,int light) {
		 activeActor=new Sprite(12);

		//preallocate actor pools
		for (int i=0; i<10; i++) {
			 actorPoolA[i]=new Sprite(18); 
			 actorPoolB[i]=new Sprite(19); 
		}

		detectionRange=radius;
		secondaryActor=new Sprite(type);
		lightLevel=light;
	}

	public static boolean isOutOfBounds(int y) {
		return y>152 || (y>176) || (y<24) || (y<0);
	}
	/******************EFFECT-DEPENDENT*****************************/
	public static int getAlertRadius() {
		if (effectCount!=0) return 0;
		return alertLevel!=-1? "2?N'?T'".charAt(alertLevel) : 39;
	}
	public static boolean canSeePlayer() {
		return isWithinRadius(targetSprite.posX,targetSprite.posY);
	}
	public static boolean isWithinRadius(int x,int y) {
		int range=getAlertRadius();
		return (range==0 || (x-player.posX)*(x-player.posX) + (y-(player.posY-9))*(y-(player.posY-9))<range*range);
	}
	/*************SCENE-DEPENDENT ******************************************/
	public static void drawScene(Graphics graphics) {
		if (effectCount==0 && !isPaused()) {
			targetSprite.frame=0;
			if (confirmed)	 targetSprite.frame=1;
			targetSprite.paint(graphics);
		}
		
		if (effectCount==0 && alertLevel!=-1) drawTileImage(graphics,2,alertLevel,165,181,0); //draw alert level
		if (screenState!=7) { 
			graphics.translate(6,180);
			drawImageAt(graphics,59,0,0,0);
			drawTileImage(graphics,3,alarmLevel2,7,7,0);
			graphics.setFont(mediumFont);
			graphics.setColor(0xffdd88);
			graphics.drawString(new StringBuffer().append("").append(coins).toString(),18,12,0);

			graphics.setColor(0xff6610);
			graphics.fillRect(15,7,player.charge*20/25,3); //draw life bar

			graphics.setColor(0xffffff);
			graphics.drawString(new StringBuffer().append("S:").append(score).toString(),170,12,24); //draw score
		}
	}
	public static void drawTile(Graphics graphics,int index,int x,int y) {
		int i=index-1;
		if (index==(int)0) return;
		int cx=graphics.getClipWidth(); //save state
		int cy=graphics.getClipHeight(); 
		graphics.setClip(x,y,16,16);
		graphics.drawImage(tileImages["\u0001\0\u0002".charAt((i&192)>>>6)],x,y-((i&63)*16),20);
		graphics.setClip(0,0,cx,cy); //restore state
	}
	public static void drawMapCell(Graphics graphics,int i,int cellX,int cellY,int x,int y) {
		int j=i*halfStride+cellY*cameraX+cellX;
		if (j<0 || j>=cellMap.length) return;
		int index=cellMap[j];
		if (index!=0) drawTile(graphics,index,x,y);
		else if (i==0) {
			graphics.setColor(0); //draw background
			graphics.fillRect(x,y,16,16);
		}
	}
	public static void decodeTile(int index,byte[] output,int k) {
		int i=(flagBytesD[index*2]<<8)+(flagBytesD[index*2+1]&255); //start of this entry
		index++;
		int j=(flagBytesD[index*2]<<8)+(flagBytesD[index*2+1]&255); //start of the next entry

		for (; i<j;) {
			if (compressedTiles[i]==-1) { //rle indicator
				i++;
				int n=(compressedTiles[i++])&255;
				for (int l=n; l>-2; l--) {
					output[k++]=0; //run of n+2 empty cells
				}
			} else output[k++]=compressedTiles[i++]; //otherwise read a byte of tile
		}
	}

	public static void updateTiles() {

		for (int i=0; i<168; i++) {
			int cellY=mod(boundsTop/16+mod(i/12-offsetY,14),cameraOffset);
			int cellX=mod(boundsLeft/16+mod(i%12-offsetX,12),cameraX);
			int cellIndex=cellY*cameraX+cellX;
			if (collisionMap[i]!=cellIndex) {
				collisionMap[i]=(short)cellIndex;
				int tileX=cellIndex%cameraX; //pos in big array
				int tileY=cellIndex/cameraX;
				int screenX=(int)((i%12)*16); //pos on screen
				int screenY=(int)((i/12)*16);
				for (int j = 0; j < 3; j++) {
					drawMapCell(screenGraphics,j,tileX,tileY,screenX,screenY);
				}
			}
		}
	}

	public static void resetTileCache() {
		int i=0;
		while (i<168) collisionMap[i++]=-1; //mark every cached cell as stale
	}

	public static int mod(int i, int j) {
		int k=i%j;
		return k>=0?k:k+j;
	}

	public static void clearTileMap() {
		for (int i=0; i<1764; i++) {
			cellMap[i]=0;
		}
	}

	public static void setupScreen() {
		//no selection
		cursorPos=-1;

		playerName=null;  //title
		menuLabels=null;//menu items
		endingState=0;
		switch (screenState) {
			case 9:
				saveGame();
				playerName="MENÚ PRINCIPAL";
				menuLabels=mainMenuItems;

			break;
			case 10:
				playerName="CÓMO JUGAR";
				menuLabels=helpMenuItems2;

			break;
			case 11:
				playerName="OPCIONES";
				menuLabels=clearScoresItems;

				menuLabels[0]=new StringBuffer().append("Dificultad: ").append(getDelimitedField("Fácil|Normal|Difícil",difficulty)).toString();
				menuLabels[1]=new StringBuffer().append("Escenas: ").append(getDelimitedField("No|Sí",booleanToInt(hasKey2))).toString();
				menuLabels[2]=new StringBuffer().append("Música: ").append(getDelimitedField("No|Sí",booleanToInt(musicEnabled))).toString();
				menuLabels[3]=new StringBuffer().append("Ind. enemigos: ").append(getDelimitedField("No|Sí",booleanToInt(enemyHints))).toString();
			break;
			case 12:
				playerName="MOVIMIENTO";
				menuLabels=helpMenuItems;

			break;
			case 13:
				playerName="VER ESCENAS";
				menuLabels=chapterNames;

				cursorPos=bestLevel+1;

			break;
			case 14:
				if (finalScore==0) playerName="MEJORES PUNTUACIONES";
				else playerName=(alphaLevel!=-1 ? "¡PUNTUACIÓN RÉCORD!" : new StringBuffer().append("PUNTUACIÓN FINAL: ").append(finalScore).toString());
				menuLabels=scoreMenuItems;

				menuLabels[1]=new StringBuffer().append("Editar: ").append(playerName2).toString();
			break;
			case 15:
				playerName="RESTABLECER PARTIDA";
				menuLabels=areaNames;

				cursorPos=maxLevelReached+1;
			break;
			case 16:
				playerName="EXTRAS";
				menuLabels=extrasMenuItems;

			break;
			case 17:
				for (int i = 0; i < restartLevelMessage.length; i++) {
					displayLines[i]=restartLevelMessage[i];
				}
				endingState=restartLevelMessage.length;
				cursorPos=0;

			break;
			case 28:
				for (int i = 0; i < abandonGameMessage.length; i++) {
					displayLines[i]=abandonGameMessage[i];
				}
				endingState=abandonGameMessage.length;
				cursorPos=0;

			break;
			case 29:
				for (int i = 0; i < deleteSaveMessage.length; i++) {
					displayLines[i]=deleteSaveMessage[i];
				}
				endingState=deleteSaveMessage.length;
				cursorPos=0;

			break;
			case 30:
				for (int i = 0; i < deleteScoresMessage.length; i++) {
					displayLines[i]=deleteScoresMessage[i];
				}
				endingState=deleteScoresMessage.length;
				cursorPos=0;

			break;
			default:
			break;
		}

		layoutMenu();
		if (hudVisible) {
			hudSprite=new Sprite(0,1,2,9,14);
			creditsMenu=new Sprite(0,1,2,168,14);
			hudSprite.setSpeed(3,6);
			creditsMenu.setSpeed(3,6);
		}
		drawArrows(hudVisible);
		hudVisible=false;
	}

	public static void enterState() {
		switch (screenState) {
			case 7: 
				keyMap=0;
				acquireOffset=false;
				fallbackTarget=new Sprite(6,95,0,45,87);
				statsMenu=new Sprite(7,95,0,94,110);
				statsMenu.setFrameIndex(1);
				keysMenu=new Sprite(0,96,0,0,0);
				keysMenu.setFrameIndex(1);

				actors.addElement(fallbackTarget);
				actors.addElement(statsMenu);
				effectCount=1;

				fallbackTarget.setCommand(38);
				player.setPosition(78,114);

			break;
			case 8:
				menuSlideBaseY=149;
				menuSlideY=menuSlideBaseY;
				menuSlideX=65;
				dialogX=95;
				dialogY=42;
				playerX=-5;
			break;

			case 18:
				focusActor=new Sprite(0,94,0,71,136);
				focusActor.setFrameIndex(0);
				focusActor.moveToWithSpeed(46,201,2,4,false);

				playTrackIfEnabled(10,false);
				
				break;

			case 19: 
				alphaState=errorFlag=bossFight=doorOpen=keyHeld=false;
				actionTimer=-1;
				comboState=-1;
				shurikenState=-1;
				keyState=false;
				headFrame=-1;
				if (bossActor==null) {
					spawnType=3;
					initWorld(13,25,25);
					for (int i=0; i<itemCounts.length; i++) itemCounts[i]=10;
				} else {
					switch (currentLevel) {
					case 0:
						if (bossActor.mode==1) spawnType=5;
						else spawnType=0;
						break;
					case 1:
					case 2:
						spawnType=1; 
						break;
					case 3:
						spawnType=2;  
						break;
					case 4:
						spawnType=4;  
						break;
					case 5:
					case 6:
					case 7:
						spawnType=3; 
						break;
					default:
						spawnType=3; 
						break;
					}

					int p=13;
					if (bossActor==boss) p=15;
					else if (bossActor==guardActor2) p=16;
					else if (bossActor==fallbackTarget) p=14;
					else if (bossActor instanceof Enemy && ((Enemy)bossActor).type==2) p=17;
					initWorld(p,player.charge,bossActor.charge);
				}
				drawTileSheet();

				effects.removeAllElements();
				effects.addElement(activeActor);
				effects.addElement(secondaryActor);

			break;
			case 21:
				menuSlideX=165;
				menuSlideY=78;
				playTrackIfEnabled(8,false);

			break;
			case 23:
				if (!isSceneAvailable()) {
					switch (currentMap) {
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
				if (alertTriggered) addBonus(2,5);
				menuSlideX=44;
				menuSlideY=128;

				alertY=116;
				bannerY=94;
				if (alertTriggered) playTrackIfEnabled(4,false);
				else playTrackIfEnabled(8,false);

				break;
			default:
				break;
		}
	}
}

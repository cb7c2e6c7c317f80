import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game extends FullCanvas implements Runnable {

    public static final String[] areaNames = {"Bosque", "Fuerte Sur", "Fuerte Norte", "Mansi\u00f3n", "Mercader",
            "Entrada del castillo", "Alto del castillo"};

    public static final String[] mainMenuItems = {"Comenzar partida", "Restablecer partida", "C\u00f3mo jugar", "Opciones",
            "Mejores puntuaciones", "Extras"};

    public static final String[] extrasMenuItems = {"Antecedentes", "Luchando contra Dojo", "Acerca del juego", "Visualizar escenas",
            "Introducci\u00f3n Episodio 2"};

    public static final String[] scoreMenuItems = {"Ver puntuaciones", "", "Borrar todo"};

    public static final Font font =
            Font.getFont(Font.FACE_PROPORTIONAL,
                         Font.STYLE_PLAIN, Font.SIZE_LARGE);

    public static int[] valueTable = new int[176];

    public static Game instance;

    public static Image tileImage;
    public static Image auxImage;
    public static Graphics screenGraphics;
    public static Graphics bufferGraphics;

    public static Sound[] soundEffects = new Sound[3];

    public static Thread gameThread;
    public static SoundPlayer activeScreen;

    public static Image[]    tileImages    = new Image[70];

    public static int[][][] frameTable    = new int[112][][];

    public static String[] dialogTexts = new String[47];

    public static byte[] flagBytesD = new byte[28];
    public static byte[] compressedTiles;
    public static short[]   collisionMap;

    public static Sprite guardActor;
    public static Sprite idleActor;
    public static Sprite targetSprite;

    public static void initDialogTexts() {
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

        dialogTexts[6] = "";

        dialogTexts[7] = "";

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
        dialogTexts[22] = "";
        dialogTexts[23] = "#2No... Eso no me resultar\u00eda \u00fatil ahora.";
        dialogTexts[24] = "#2Un t\u00edpico guardia. Peligroso cuerpo a cuerpo, pero f\u00e1cil de sorprender.";
        dialogTexts[25] = "#2No necesita ese tipo de ayuda.";
        dialogTexts[26] = "";
        dialogTexts[27] = "#2\u00a1Ese guardia del muro me ha visto!";
        dialogTexts[28] = "#2Oigo a una chica... Creo que canta. \u00a1Alguien se acerca al puente!";
        dialogTexts[29] = "#3Gracias por ayudarme.#2Todo ir\u00e1 bien ahora. \u00a1Ya lo ver\u00e1s!";
        dialogTexts[30] = "#2Sekiya: si ves algo, d\u00edmelo.#8Descuida. Ser\u00e1s la primera en saberlo.";
        dialogTexts[31] = "";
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

        collisionMap = new short[168];
        for (int i2 = 0; i2 < 3; i2++) {
            soundEffects[i2] = new Sound(hintTexts[i2].getBytes(), 1);
        }

        activeScreen = new SoundPlayer();
        gameThread = new Thread(activeScreen);
        gameThread.start();
        startMusic();

        try {
            InputStream inputStream = ((Object) instance).getClass().getResourceAsStream("");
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
                frameTable[frameSet] = new int[""
                        .charAt(frameSet)][6];

                for (int frame = 0; frame < frameTable[frameSet].length; ++frame) {
                    frameTable[frameSet][frame][0] = ""
                            .charAt(frameDataIndex++) << 7;
                    frameTable[frameSet][frame][0] += ""
                            .charAt(frameDataIndex++);

                    frameTable[frameSet][frame][1] = ""
                            .charAt(frameDataIndex++) & 0xff;
                    frameTable[frameSet][frame][2] = ""
                            .charAt(frameDataIndex++) & 0xff;
                    frameTable[frameSet][frame][3] = ""
                            .charAt(frameDataIndex++) & 0xff;

                    frameTable[frameSet][frame][4] = (byte) ""
                            .charAt(frameDataIndex++);

                    frameTable[frameSet][frame][5] = (byte) ""
                            .charAt(frameDataIndex++);
                }
            }


            InputStream collisionDataStream = ((Object) instance).getClass().getResourceAsStream("");
            readFully(collisionDataStream, flagBytesD);
            int compressedDataSize = (flagBytesD[26] << 8) + (flagBytesD[27] & 255);
            compressedTiles = new byte[compressedDataSize];
            readFully(collisionDataStream, compressedTiles);
            collisionDataStream.close();


            tileImage = Image.createImage(192, 224);
            screenGraphics = tileImage.getGraphics();
            auxImage = Image.createImage(128, 80);
            bufferGraphics = auxImage.getGraphics();

            loadGame();
            initTileTables();
            guardActor = new Sprite(5);
        } catch (Exception e) {
        }
        idleActor = new Sprite(0);
        targetSprite = new Sprite(0, 0, 2, 0, 0);
        guardActor.setWalkFrames(10, 9, 8, -1, 3, 7, 5);
        guardActor.setAltFrames(13, 11, 12, -1, 3);
        setScreen(8, false);
    }
}

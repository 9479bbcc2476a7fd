/*
 * Runs one MIDP game stage whose layout comes from an Etap2data instance. init reads that data
 * into background tile layers, object sprites, rows of repeated line sprites and text blocks, then
 * stacks them in one LayerManager. Each tick, run1 calls objrun, which moves objects by their
 * group type, tests them against obstacle backgrounds and then places every layer from the shared
 * scroll offsets peremfonx and peremfony. paint0 must store the screen size before paint1 fills
 * the screen, paints the layers and draws each text block through the inner MultiLineText. init
 * must run first, because it creates etap2data, which run1, paint1 and both key handlers read.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;

public class Etap2 {

    /**
     * kolfon, kolobj and kolline hold the layer, object and line counts that the init methods copy
     * from etap2data; width and height come from paint0.
     */
    int bx, by, ogrkol, ohkol, width, height, width1, height1, pov, kolfon, napr, koloh, prx, pry, klj, p, k, kp, pp,
            fonx, fony, pov1, kolobj, kolline, kolobjg;
    boolean new1;
    /**
     * On each tick objrun assigns glob1 to glob, so after the first tick both names refer to the
     * same 34-element array.
     */
    int glob[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0
    };
    int glob1[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0
    };
    /**
     * Created in init and reused for every text block in paint1; SetTextPar must be called before
     * DrawMultStr, because it builds the lines and records the clip that DrawMultStr restores.
     */
    private Etap2.MultiLineText MLT;

    Player player;
    /**
     * kd indexes the sprite that objects with objtip 2 move toward; schetchik is the tick counter
     * that run1 cycles through 0 to 10.
     */
    int dd1, dd2, kd, kr, schetchik;
    boolean perek, dvig, rasp, qwer, atant, atant1, probj1;
    String adprith, adohrana, str = "", napr_tr, speed_t;
    int kl1, kl2, kl3;
    String[] adim;
    String[] adfon = new String[20];
    String[] adobj = new String[50];
    String[] adline = new String[50];
    String adlives;
    /**
     * Room for up to 50 objects and 10 lines of up to 10 sprites each.
     */
    Sprite obj[] = new Sprite[50];
    Sprite line[][] = new Sprite[10][10];
    Sprite lives[] = new Sprite[100];
    /**
     * gr_obj lists the object indices of each group (objinit fills rows and columns 0 to 15), and
     * kol_obj counts them.
     */
    int[][] gr_obj = new int[20][20];
    int[] kol_obj = new int[20];
    TiledLayer[] fonPole = new TiledLayer[50];
    int[] objnapr = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1};
    /**
     * Per-object behaviour code; objrun branches on the values 1, 2, 3, 5 and 6.
     */
    int[] objtip = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1};
    int perobj2 = 1;
    /**
     * peremfonx and peremfony hold the accumulated scroll offset that objrun adds to backgrounds
     * and to anchored objects.
     */
    int peremfonx, peremfony, peremx, peremy, peremfonx_ek,
            peremfony_ek, skorobj, qwerty;
    /**
     * raspxobd and raspyobd (declared further down) are each object's base position; naprobj is
     * its heading code.
     */
    int[] objx = new int[50], objy = new int[50],
            naprobj = new int[50], group_obj =
            new int[50];
    int[] poragobj = new int[50],
            speed_ob = new int[50];
    int[] por;
    boolean perem;
    int delraspx, delraspy;
    int life = 10, life_min = 0, life_max = 10, speed = 30;
    Image imlives;
    /**
     * obtime1 is the time of day at init and obtime2 the time at the current tick, both in
     * milliseconds on a 12-hour clock; obtime is the time elapsed between them.
     */
    long obtime, obtime1, obtime2;

    int col_r, col_g, col_b;
    int[] raspxline = new int[50],
            raspyline = new int[50],
            line_ob = new int[20],
            line_tek = new int[20];
    int koltext;
    /**
     * tek_t and tek_t1 hold each patrolling object's current and next waypoint; tek_str picks
     * which string of each text block paint1 shows, and it starts at 0.
     */
    int[] raspxtext = new int[20],
            raspytext = new int[20],
            text_ob = new int[20],
            tek_t = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            tek_t1 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            tek_str = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * adtext is indexed by text block and then by string; text_color holds one RGB triple per
     * block.
     */
    String[][] adtext = new String[20][20];
    int[][] text_color = new int[20][20];
    int[] raspxfond = new int[50], raspyfond = new int[50];
    int kpr;
    int rand, rand1;
    Etap2data etap2data;

    /**
     * obj_etap is the waypoint index that each patrolling object is heading for.
     */
    int[] raspxobd = new int[50], raspyobd = new int[50], obj_etap = new int[20];
    int kat;
    int kpor;

    /**
     * pkobj records the heading whose walk sequence was last loaded for a self-moving object, so
     * the sequence is reloaded only when the heading changes; the value 10 forces a reload.
     */
    int[] pkobj = new int[50];
    /**
     * The four direction flags are cleared for each object at the start of its turn in objrun,
     * then set by key or target tests.
     */
    boolean[] naprobjl = new boolean[50], naprobjr = new boolean[50],
            naprobju = new boolean[50], naprobjd = new boolean[50];
    int k1;
    int etap = 0;
    int hour, minute, second, hundred;
    int prizx, prizy;
    Image imetpriz;
    public Sprite priz;
    int life1 = 8, lifeob = 10, patron = 20;
    Image iminterf[] = new Image[2];
    int patronob = 30;
    boolean nachalo;
    LayerManager lm;
    /**
     * True only for objects that init appended to the LayerManager; objrun parks every other
     * object at (-100, -100).
     */
    boolean[] vis_obj = new boolean[50];

    public Etap2() {

    }

    /**
     * The order matters: etap2data must exist before the three loaders read it, and every layer
     * must be built before it is appended below.
     */
    void init() {     //инициализация переменных

        delraspx = 0;
        delraspy = 0;
        etap2data = new Etap2data();
        napr = 1;
        foninit();
        objinit();
        lineinit();
        textinit();
        MLT = new Etap2.MultiLineText();
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR runs from 0 to 11, so this value stays below 43200000; for example,
        // 3:02:05.250 gives 3*3600000 + 2*60000 + 5*1000 + 250 = 10925250.
        obtime1 = calendar.get(Calendar.MILLISECOND) + calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MINUTE) * 60 * 1000 +
                calendar.get(Calendar.HOUR) * 60 * 1000 * 60;

        // In a LayerManager the first layer appended is drawn on top, so all line sprites cover
        // everything else.
        lm = new LayerManager();
        //глобальный цикл
        for (int ii = 0; ii < kolline; ii++) {
            for (int ij = 0; ij < line_ob[ii]; ij++) {
                lm.append(line[ii][ij]);
            }
        }

        // Layer numbers run from 15 down to 0, so number 15 ends up nearest the viewer, and at the
        // same number an object covers a background. An object whose number_act falls outside 0 to
        // 15 is never appended and stays hidden.
        for (int t = 15; t >= 0; t--) {
            for (int q = 0; q <= etap2data.quanobj - 1; q++) {
                if (etap2data.number_act[q] == t) {
                    lm.append(obj[q]);
                    vis_obj[q] = true;
                }
            }
            for (int q = kolfon - 1; q >= 0; q--) {
                if (etap2data.number_fon[q] == t) {
                    lm.append(fonPole[q]);
                }
            }
        }

    }

    /**
     * run1 advances the tick counter, runs objrun, clamps life and sets the line frames. schetchik
     * is incremented before objrun, so objrun sees 1 through 10 and then 0, a cycle of 11 ticks.
     */
    void run1() {
        schetchik++;
        if (schetchik > 10) {
            schetchik = 0;
        }

        objrun();
        long hor = obtime / 3600000;
        long min = obtime / 60000;
        long sec = obtime / 1000;

        long sec1 = obtime;
        int keobj = 1;
        int kolobj1 = etap2data.quanobj;

        // Keeps life within life_min to life_max; with the defaults, 12 becomes 10 and -1 becomes
        // 0.
        if (life < life_min) {
            life = life_min;
        }
        if (life > life_max) {
            life = life_max;
        }

        line_tek[0] = 3;
        line_tek[1] = 3;
        for (int ij = 0; ij < kolline; ij++) {
            for (int ik1 = 0; ik1 < line_ob[ij]; ik1++) {
                if (ik1 < line_tek[ij]) {
                    line[ij][ik1].setFrame(0);
                } else {
                    line[ij][ik1].setFrame(1);
                }

            }

        }

    }

    /**
     * Only stores the size; paint1 uses it for the background fill and for the wrap width of the
     * text.
     */
    void paint0(Graphics g, int v, int s) {
        width = v;
        height = s;
    }

    void paint1(Graphics g) {
        // The whole screen is cleared to the stage colour before the layers are painted over it.
        g.setColor(etap2data.col_ek1, etap2data.col_ek2, etap2data.col_ek3);
        g.fillRect(0, 0, width, height);
        lm.paint(g, 0, 0);

        // Text settings map onto MIDP Font constants. Any other code keeps the value left by
        // the previous text.
        for (int i = 0; i <= koltext - 1; i++) {
            g.setColor(text_color[i][0], text_color[i][1], text_color[i][2]);
            switch (etap2data.text_p1[i]) {
                case 1:
                    kl1 = Font.FACE_SYSTEM;
                    break;
                case 2:
                    kl1 = Font.FACE_MONOSPACE;
                    break;
                case 3:
                    kl1 = Font.FACE_PROPORTIONAL;
                    break;
            }
            switch (etap2data.text_p2[i]) {
                case 1:
                    kl2 = Font.SIZE_SMALL;
                    break;
                case 2:
                    kl2 = Font.SIZE_MEDIUM;
                    break;
                case 3:
                    kl2 = Font.SIZE_LARGE;
                    break;
            }
            // Only one style is applied: underline overrides italic, which overrides bold.
            kl3 = Font.STYLE_PLAIN;
            if (etap2data.text_p3[i] == 1) {
                kl3 = Font.STYLE_BOLD;
            }
            if (etap2data.text_p4[i] == 1) {
                kl3 = Font.STYLE_ITALIC;
            }
            if (etap2data.text_p5[i] == 1) {
                kl3 = Font.STYLE_UNDERLINED;
            }

            // The wrap width is the screen width minus the block's x, so text wraps at the right
            // screen edge; the scroll step is 5, and the three Font settings go in as size, style
            // and face.
            MLT.SetTextPar(raspxtext[i], raspytext[i],
                    width - raspxtext[i], height, 5,
                    kl2, kl3, kl1, g, adtext[i][tek_str[i]]);
            MLT.DrawMultStr();
        }

    }

    void keyPressed(int keyCode) {

        etap2data.keyPressed(keyCode);
    }

    /**
     * Once no direction is held, dvobj1 is cleared, so on the next tick objrun gives a player
     * object its stop sequence.
     */
    void keyReleased(int keyCode) {

        etap2data.keyReleased(keyCode);
        if ((!etap2data.left) & (!etap2data.right) & (!etap2data.up) & (!etap2data.down)) {
            etap2data.dvobj1 = false;
        }

    }

    /**
     * objinit loads each object's image into a Sprite with its tile size and places it at its base
     * position. A failed image load is caught and leaves the image null, and the Sprite
     * constructor then throws NullPointerException. The group table is built afterwards.
     */
    void objinit() {
        kolobj = etap2data.quanobj;
        for (int s = 0; s <= kolobj - 1; s++) {
            naprobj[s] = 1;
        }
        Image[] im = new Image[kolobj];
        for (int ij = 0; ij <= kolobj - 1; ij++) {
            group_obj[ij] = etap2data.group_obj[ij];

            adobj[ij] = etap2data.adobj[ij];
            try {
                im[ij] = Image.createImage(adobj[ij]);
            } catch (IOException ioe) {
            }
            obj[ij] = new Sprite(im[ij], etap2data.tileWidthob[ij], etap2data.tileHeightob[ij]);
            raspxobd[ij] = etap2data.raspxob[ij];
            raspyobd[ij] = etap2data.raspyob[ij];
            obj[ij].setPosition(raspxobd[ij], raspyobd[ij]);

        }
        for (int i = 0; i <= 15; i++) {
            for (int j = 0; j <= 15; j++) {
                gr_obj[i][j] = 0;
            }
        }
        // Each object index goes into the first empty slot of its group's row. For example, if
        // objects 3 and 5 are in group 2, then object 3 fills gr_obj[2][0], and object 5 skips
        // slot 0 (taken) and fills slot 1, because the slot before it holds 3, which is neither 5
        // nor 0. kol_obj[2] ends at 2.
        for (int i = 0; i <= kolobj - 1; i++) {
            for (int j = 0; j <= 15; j++) {
                if ((gr_obj[etap2data.group_obj[i]][j] == 0) & (j == 0)) {
                    gr_obj[etap2data.group_obj[i]][j] = i;
                    kol_obj[etap2data.group_obj[i]]++;
                }
                if (j != 0) {
                    if ((gr_obj[etap2data.group_obj[i]][j] == 0) & (gr_obj[etap2data.group_obj[i]][j - 1] != i) &
                            (gr_obj[etap2data.group_obj[i]][j - 1] != 0)) {
                        gr_obj[etap2data.group_obj[i]][j] = i;
                        kol_obj[etap2data.group_obj[i]]++;
                    }
                }

            }
        }
    }

    /**
     * Builds each line as line_ob copies of one image laid side by side, so copy k sits at
     * raspxline + k * Widthline; with x 10 and width 8, three copies sit at 10, 18 and 26.
     */
    void lineinit() {
        kolline = etap2data.quanline;
        Image[] im = new Image[kolline];
        for (int ij = 0; ij < kolline; ij++) {
            adline[ij] = etap2data.adline[ij];
            raspxline[ij] = etap2data.raspxline[ij];
            raspyline[ij] = etap2data.raspyline[ij];
            line_ob[ij] = etap2data.line_ob[ij];
            try {
                im[ij] = Image.createImage(adline[ij]);
            } catch (IOException ioe) {
            }
            for (int ik1 = 0; ik1 < line_ob[ij]; ik1++) {
                line[ij][ik1] = new Sprite(im[ij], etap2data.Widthline[ij], etap2data.Heightline[ij]);
                line[ij][ik1].setPosition(raspxline[ij] + ik1 * etap2data.Widthline[ij], raspyline[ij]);
            }

        }
    }

    /**
     * Copies each text block's position, string count, strings and colour out of etap2data; at
     * most 20 blocks of 20 strings fit.
     */
    void textinit() {
        koltext = etap2data.quantext;

        for (int ij = 0; ij <= koltext - 1; ij++) {

            raspxtext[ij] = etap2data.raspxtext[ij];
            raspytext[ij] = etap2data.raspytext[ij];
            text_ob[ij] = etap2data.text_ob[ij];
            for (int ik = 0; ik < text_ob[ij]; ik++) {

                adtext[ij][ik] = etap2data.adtext[ij][ik];
            }

            for (int ik = 0; ik < 3; ik++) {

                text_color[ij][ik] = etap2data.text_color[ij][ik];
            }
        }
    }

    /**
     * Each background layer's cells come from the resource "fon<number>-<index>.txt", read as
     * comma-terminated integers. fonPoleData allows at most 10 layers of 10000 cells each.
     */
    void foninit() {
        kolfon = etap2data.kolfon;

        int fonPoleData[][] = new int[10][10000];

        for (int ij = 0; ij < kolfon; ij++) {

            String teks = getText("fon" + etap2data.number + "-" + Integer.toString(ij) + ".txt");

            int nom = 0;
            int nomer = 0;
            int n = -1;
            // Values are cut off one at a time up to the next comma, and the loop stops once 2 or
            // fewer characters remain. For example, "1,0,2," followed by a line break yields 1, 0
            // and 2, and the trailing two characters are ignored.
            while (teks.length() > 2) {
                n++;
                nomer = teks.indexOf(",", 0);
                String s = teks.substring(0, nomer);
                teks = teks.substring(nomer + 1, teks.length());
                fonPoleData[ij][n] = Integer.parseInt(s);
            }
        }

        Image[] im = new Image[kolfon];
        for (int ij = 0; ij < kolfon; ij++) {
            adfon[ij] = etap2data.adfon[ij];
            try {
                im[ij] = Image.createImage(adfon[ij]);
            } catch (IOException e) {
            }
            fonPole[ij] = new TiledLayer(etap2data.columns[ij], etap2data.rows[ij], im[ij], etap2data.tileWidth[ij],
                    etap2data.tileHeight[ij]);
            for (int ik = 0; ik < etap2data.rows[ij]; ik++) {
                for (int ik1 = 0; ik1 < etap2data.columns[ij]; ik1++) {
                    // Cells are stored row by row: with 20 columns, cell (column 3, row 2) takes
                    // value index 3 + 2*20 = 43.
                    fonPole[ij].setCell(ik1, ik, fonPoleData[ij][ik1 + ik *
                            etap2data.columns[ij]]);
                }
            }
        }
    }


    /**
     * objrun runs once per tick. It derives a random branch and the elapsed time, then moves every
     * object according to its group type. Afterwards it places backgrounds, lines and anchored
     * objects from the scroll offset and clears the stored key codes.
     */
    void objrun() {
        glob = glob1;
        Random rr = new Random();
        rr.nextInt();
        // Integer division truncates toward zero, so the quotient is -2 to 2 and is then squeezed
        // to -1, 0 or 1. For example, -1500000000 gives -1, 800000000 gives 0 and 2100000000 gives
        // 2, which becomes 1. rand1 later picks one of three waypoint branches.
        rand = rr.nextInt();
        rand1 = rand / 1000000000;

        if (rand1 < 0) {
            rand1 = -1;
        }
        if (rand1 > 0) {
            rand1 = 1;
        }
        Calendar calendar = Calendar.getInstance();
        obtime2 = calendar.get(Calendar.MILLISECOND) + calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MINUTE) * 60 * 1000 +
                calendar.get(Calendar.HOUR) * 60 * 1000 * 60;
        // Milliseconds since init, measured with the same half-day clock as obtime1, modulo 12 hours.
        obtime = (obtime2 - obtime1 + 43200000) % 43200000;


        for (int s = 0; s <= kolobj - 1; s++) {

            // events is run once in the middle of the loop, when object 12 is reached, and again
            // after the loop.
            if (s == 12) {
                events();
            }
            skorobj++;
            naprobjl[s] = false;
            naprobjr[s] = false;
            naprobju[s] = false;
            naprobjd[s] = false;

            // Type 5 groups steer by heading. Left and right rotate the heading through 0 to 7
            // only on ticks where schetchik is 0, with left turning counter-clockwise from 0 (+x)
            // through 2 (up) to 4 (-x). Up and down change speed_ob within -10 to 20.
            if ((etap2data.type_obj[etap2data.group_obj[s]] == 5) && (objtip[s] != 5)) {
                skorobj = 0;
                if (etap2data.left & (schetchik == 0)) {

                    naprobj[s] = naprobj[s] + 1;
                    if (naprobj[s] > 7) {
                        naprobj[s] = 0;
                    }
                }
                if (etap2data.right & (schetchik == 0)) {

                    naprobj[s] = naprobj[s] - 1;
                    if (naprobj[s] < 0) {
                        naprobj[s] = 7;
                    }
                }
                if (etap2data.up & (speed_ob[s] < 20)) {
                    speed_ob[s]++;

                }
                if (etap2data.down & (speed_ob[s] > -10)) {
                    speed_ob[s]--;
                }

                obj[s].setFrame(naprobj[s]);
                perem = true;
                // The pixel step is speed_ob / 10, so it runs from -1 to 2; a speed of 15 gives 1.
                int sk = speed_ob[s] / 10;
                // Each heading case moves the sprite one step as a probe, tests it against every
                // obstacle background and moves it back. The sprite stays where it was, and the
                // backgrounds scroll the opposite way unless there was a hit, which also zeroes
                // the speed. For example, heading 1 with step 1 and no hit gives peremfonx - 1 and
                // peremfony + 1.
                if (naprobj[s] == 0) {
                    obj[s].move(sk, 0);
                    for (int f = 0; f <= kolfon - 1; f++) {
                        if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                            speed_ob[s] = 0;
                            perem = false;
                        }
                    }
                    if (perem) {
                        peremfonx = peremfonx - sk;
                    }
                    obj[s].move(-sk, 0);
                }
                if (naprobj[s] == 1) {
                    obj[s].move(sk, -sk);
                    for (int f = 0; f <= kolfon - 1; f++) {
                        if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                            speed_ob[s] = 0;
                            perem = false;
                        }
                    }
                    if (perem) {
                        peremfonx = peremfonx - sk;
                        peremfony = peremfony + sk;
                    }
                    obj[s].move(-sk, sk);
                }
                if (naprobj[s] == 2) {
                    obj[s].move(0, -sk);
                    for (int f = 0; f <= kolfon - 1; f++) {
                        if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                            speed_ob[s] = 0;
                            perem = false;
                        }
                    }
                    if (perem) {
                        peremfony = peremfony + sk;
                    }
                    obj[s].move(0, sk);
                }
                if (naprobj[s] == 3) {
                    obj[s].move(-sk, -sk);
                    for (int f = 0; f <= kolfon - 1; f++) {
                        if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                            speed_ob[s] = 0;
                            perem = false;
                        }
                    }
                    if (perem) {
                        peremfonx = peremfonx + sk;
                        peremfony = peremfony + sk;
                    }
                    obj[s].move(sk, sk);
                }
                if (naprobj[s] == 4) {
                    obj[s].move(-sk, 0);
                    for (int f = 0; f <= kolfon - 1; f++) {
                        if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                            speed_ob[s] = 0;
                            perem = false;
                        }
                    }
                    if (perem) {
                        peremfonx = peremfonx + sk;
                    }
                    obj[s].move(sk, 0);
                }
                if (naprobj[s] == 5) {
                    obj[s].move(-sk, sk);
                    for (int f = 0; f <= kolfon - 1; f++) {
                        if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                            speed_ob[s] = 0;
                            perem = false;
                        }
                    }
                    if (perem) {
                        peremfonx = peremfonx + sk;
                        peremfony = peremfony - sk;
                    }
                    obj[s].move(sk, -sk);
                }
                if (naprobj[s] == 6) {
                    obj[s].move(0, sk);
                    for (int f = 0; f <= kolfon - 1; f++) {
                        if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                            speed_ob[s] = 0;
                            perem = false;
                        }
                    }
                    if (perem) {
                        peremfony = peremfony - sk;
                    }
                    obj[s].move(0, -sk);
                }
                if (naprobj[s] == 7) {
                    obj[s].move(sk, sk);
                    for (int f = 0; f <= kolfon - 1; f++) {
                        if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                            speed_ob[s] = 0;
                            perem = false;
                        }
                    }
                    if (perem) {
                        peremfonx = peremfonx - sk;
                        peremfony = peremfony - sk;
                    }
                    obj[s].move(-sk, -sk);
                }

            }

            // объект, управляемый игроком: двигается фон
            if (etap2data.type_obj[etap2data.group_obj[s]] == 1) {
                // This computes schetchik mod etap2data.speed_ob[s], which must not be zero, so a
                // player object acts only on those ticks; with a value of 5 it acts at ticks 0, 5
                // and 10.
                if (schetchik - schetchik / etap2data.speed_ob[s] * etap2data.speed_ob[s] == 0) {

                    if (objtip[s] != 5) {
                        // Headings here are 1 right, 2 up, 3 left and 4 down; the later key tests
                        // win, and frame tables are indexed by heading - 1.
                        skorobj = 2;
                        if (etap2data.left) {
                            naprobjl[s] = true;
                            naprobj[s] = 3;
                        }
                        if (etap2data.right) {
                            naprobjr[s] = true;
                            naprobj[s] = 1;
                        }
                        if (etap2data.up) {
                            naprobju[s] = true;
                            naprobj[s] = 2;
                        }
                        if (etap2data.down) {
                            naprobjd[s] = true;
                            naprobj[s] = 4;
                        }
                        if (!etap2data.dvobj1) {
                            // Without movement the stop sequence for the heading is loaded; with
                            // movement the walk sequence is reloaded only when the heading differs
                            // from pk.
                            obj[s].setFrameSequence(por);
                            obj[s].setFrameSequence(etap2data.obj_stop[naprobj[s] - 1][s]);
                            // 10 matches no heading, so the walk sequence is reloaded the first
                            // time movement resumes.
                            etap2data.pk[s] = 10;
                        }
                        if (etap2data.dvobj1) {
                            if (etap2data.pk[s] != naprobj[s]) {
                                obj[s].setFrameSequence(etap2data.obj_go[naprobj[s] - 1][s]);
                            }
                            etap2data.pk[s] = naprobj[s];
                        }
                        obj[s].nextFrame();
                        peremx = 0;
                        peremy = 0;
                        perem = true;
                        // The step is 2 pixels per axis. Right overrides left and up overrides
                        // down, and a horizontal and a vertical key together give a diagonal.
                        if (etap2data.left) {
                            peremx = -2;
                        }
                        if (etap2data.right) {
                            peremx = 2;
                        }
                        if (etap2data.down) {
                            peremy = 2;
                        }
                        if (etap2data.up) {
                            peremy = -2;
                        }
                        // This is a probe move: if no obstacle background is hit, the world
                        // scrolls by the opposite amount. For example, holding right with nothing
                        // in the way lowers peremfonx by 2, so the backgrounds shift 2 pixels
                        // left.
                        obj[s].move(peremx, peremy);
                        for (int f = 0; f <= kolfon - 1; f++) {
                            if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                                perem = false;
                            }
                        }
                        if (perem) {
                            peremfonx = peremfonx - peremx;
                            peremfony = peremfony - peremy;
                        }
                        obj[s].move(-peremx, -peremy);

                        // The player sprite goes back to its base position, so it stays fixed on
                        // screen while the level scrolls.
                        obj[s].setPosition(raspxobd[s], raspyobd[s]);
                        if (!vis_obj[s]) {
                            obj[s].setPosition(-100, -100);
                        }
                    }
                    // A player object with objtip 5 shows its dead sequence rotated by 90 degrees.
                    if (objtip[s] == 5) {
                        obj[s].setFrameSequence(etap2data.obj_dead[naprobj[s] - 1][s]);
                        obj[s].setTransform(Sprite.TRANS_ROT90);

                    }
                }
            }
            // объекты, которые двигаются сами

            if (etap2data.type_obj[etap2data.group_obj[s]] == 2) {
                // Self-moving objects use the same tick gate; objtip then selects a stop pose (1
                // or 3), a dead pose (5), a waypoint patrol (6) or a chase of obj[kd] (2).
                if (schetchik - schetchik / etap2data.speed_ob[s] * etap2data.speed_ob[s] == 0) {
                    if (naprobjl[s]) {
                        naprobj[s] = 3;
                    }
                    if (naprobjr[s]) {
                        naprobj[s] = 1;
                    }
                    if (naprobju[s]) {
                        naprobj[s] = 2;
                    }
                    if (naprobjd[s]) {
                        naprobj[s] = 4;
                    }

                    if (objtip[s] == 1) {
                        if (pkobj[s] != naprobj[s]) {
                            obj[s].setFrameSequence(etap2data.obj_stop[naprobj[s] - 1][s]);
                        }
                    }
                    if (objtip[s] == 3) {
                        obj[s].setFrameSequence(etap2data.obj_stop[naprobj[s] - 1][s]);
                        pkobj[s] = 10;
                    }
                    if (objtip[s] == 5) {
                        obj[s].setFrameSequence(etap2data.obj_dead[naprobj[s] - 1][s]);
                        obj[s].setTransform(Sprite.TRANS_ROT90);
                        pkobj[s] = 10;
                    }
                    if (objtip[s] == 6) {
                        int[][] objxt = etap2data.objxt;
                        int[][] objyt = etap2data.objyt;
                        int[] objt = etap2data.obj_t;
                        int gt = etap2data.group_obj[s] - 1;
                        speed_ob[s] = 5;
                        // The target is the waypoint's level position turned into screen terms
                        // with the same offsets as the backgrounds. The distances also subtract
                        // the player's step for this tick.
                        int obj1x = objxt[s][obj_etap[s]] + delraspx + peremfonx;
                        int obj1y = objyt[s][obj_etap[s]] + delraspy + peremfony;
                        int od1x = obj[s].getX() - obj1x - peremx;
                        int od1y = obj[s].getY() - obj1y - peremy;

                        if (od1x < 0) {
                            od1x = -od1x;
                        }
                        if (od1y < 0) {
                            od1y = -od1y;
                        }

                        // A direction is taken only when the object is on the same side of the
                        // target with and without the player's step. Several flags may be set at
                        // once, which makes a diagonal move, and naprobj keeps the last one, with
                        // vertical winning.
                        if (obj[s].getX() > obj1x & obj[s].getX() > obj1x + peremx) {
                            naprobjl[s] = true;
                            naprobj[s] = 3;
                        }
                        if (obj[s].getX() < obj1x & obj[s].getX() < obj1x + peremx) {
                            naprobjr[s] = true;
                            naprobj[s] = 1;
                        }
                        if (obj[s].getY() > obj1y & obj[s].getY() > obj1y + peremy) {
                            naprobju[s] = true;
                            naprobj[s] = 2;
                        }
                        if (obj[s].getY() < obj1y & obj[s].getY() < obj1y + peremy) {
                            naprobjd[s] = true;
                            naprobj[s] = 4;
                        }

                        // точка маршрута достигнута: выбор следующей

                        if ((od1x < 5) & (od1y < 5)) {
                            tek_t[s] = tek_t1[s];
                            if (rand1 == -1) {
                                // The route table is 1-based and holds three choices per waypoint,
                                // picked by rand1 + 1. For example, with rand1 0, current waypoint
                                // 2 and obj_tr[s][2][1] = 4, the next waypoint index is 3.
                                tek_t1[s] = etap2data.obj_tr[s][tek_t[s]][0] - 1;
                                obj_etap[s] = etap2data.obj_tr[s][tek_t[s]][0] - 1;

                            }
                            if (rand1 == 0) {
                                tek_t1[s] = etap2data.obj_tr[s][tek_t[s]][1] - 1;
                                obj_etap[s] = etap2data.obj_tr[s][tek_t[s]][1] - 1;

                            }
                            if (rand1 == 1) {
                                tek_t1[s] = etap2data.obj_tr[s][tek_t[s]][2] - 1;
                                obj_etap[s] = etap2data.obj_tr[s][tek_t[s]][2] - 1;

                            }

                        }

                        // The index wraps to 0 once it reaches obj_t for the group, where the
                        // group number minus 1 selects the entry.
                        if (obj_etap[s] == objt[gt]) {
                            obj_etap[s] = 0;
                        }

                        k1 = 0;

                        if (pkobj[s] != naprobj[s]) {
                            pkobj[s] = naprobj[s];
                            obj[s].setFrameSequence(etap2data.obj_go[naprobj[s] - 1][s]);
                        }
                        pkobj[s] = naprobj[s];
                        obj[s].nextFrame();

                        // The sprite and its base position move together by perobj2 pixels on each
                        // flagged axis, so the anchoring at the end of objrun agrees with the
                        // move.
                        if (naprobjl[s]) {
                            obj[s].move(-perobj2, 0);
                            raspxobd[s] = raspxobd[s] - perobj2;
                        }
                        if (naprobjr[s]) {
                            obj[s].move(perobj2, 0);
                            raspxobd[s] = raspxobd[s] + perobj2;
                        }
                        if (naprobju[s]) {
                            obj[s].move(0, -perobj2);
                            raspyobd[s] = raspyobd[s] - perobj2;
                        }
                        if (naprobjd[s]) {
                            obj[s].move(0, perobj2);
                            raspyobd[s] = raspyobd[s] + perobj2;
                        }

                    }
                    if (objtip[s] == 2) {
                        // The chaser steps toward obj[kd] on each axis where their positions
                        // differ.
                        if (obj[s].getX() > obj[kd].getX()) {
                            naprobjl[s] = true;
                            naprobj[s] = 3;
                        }
                        if (obj[s].getX() < obj[kd].getX()) {
                            naprobjr[s] = true;
                            naprobj[s] = 1;
                        }
                        if (obj[s].getY() > obj[kd].getY()) {
                            naprobju[s] = true;
                            naprobj[s] = 2;
                        }
                        if (obj[s].getY() < obj[kd].getY()) {
                            naprobjd[s] = true;
                            naprobj[s] = 4;
                        }

                        k1 = 0;

                        if (pkobj[s] != naprobj[s]) {
                            pkobj[s] = naprobj[s];
                            obj[s].setFrameSequence(etap2data.obj_go[naprobj[s] - 1][s]);
                        }
                        pkobj[s] = naprobj[s];
                        obj[s].nextFrame();

                        // Each axis step is kept only if the sprite then overlaps no obstacle
                        // background; otherwise the sprite and its base are moved back. For
                        // example, at x 50 moving left, the sprite goes to 49 and returns to 50 on
                        // a hit.
                        if (naprobjl[s]) {
                            perem = true;
                            obj[s].move(-perobj2, 0);
                            raspxobd[s] = raspxobd[s] - perobj2;
                            for (int f = 0; f <= kolfon - 1; f++) {
                                if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                                    perem = false;
                                }
                            }
                            if (!perem) {
                                obj[s].move(perobj2, 0);
                                raspxobd[s] = raspxobd[s] + perobj2;
                            }
                        }
                        if (naprobjr[s]) {
                            perem = true;
                            obj[s].move(perobj2, 0);
                            raspxobd[s] = raspxobd[s] + perobj2;
                            for (int f = 0; f <= kolfon - 1; f++) {
                                if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                                    perem = false;
                                }
                            }
                            if (!perem) {
                                obj[s].move(-perobj2, 0);
                                raspxobd[s] = raspxobd[s] - perobj2;
                            }
                        }
                        if (naprobju[s]) {
                            perem = true;
                            obj[s].move(0, -perobj2);
                            raspyobd[s] = raspyobd[s] - perobj2;
                            for (int f = 0; f <= kolfon - 1; f++) {
                                if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                                    perem = false;
                                }
                            }
                            if (!perem) {
                                obj[s].move(0, perobj2);
                                raspyobd[s] = raspyobd[s] + perobj2;
                            }
                        }
                        if (naprobjd[s]) {
                            perem = true;
                            obj[s].move(0, perobj2);
                            raspyobd[s] = raspyobd[s] + perobj2;
                            for (int f = 0; f <= kolfon - 1; f++) {
                                if (etap2data.fon_obstacle[f] & obj[s].collidesWith(fonPole[f], false)) {
                                    perem = false;
                                }
                            }
                            if (!perem) {
                                obj[s].move(0, -perobj2);
                                raspyobd[s] = raspyobd[s] - perobj2;
                            }
                        }

                    }
                }

            }
        }
        events();

        for (int s = 0; s <= kolfon - 1; s++) {
            // Background layers share the scroll offset. Their own offsets come from fonxt and
            // fonyt.
            fonPole[s].setPosition(delraspx + peremfonx + etap2data.fonxt[s],
                    delraspy + peremfony + etap2data.fonyt[s]);

        }
        // Lines are re-placed at fixed screen positions, so they do not scroll with the level.
        for (int s = 0; s <= kolline - 1; s++) {
            for (int w = 0; w < line_ob[s]; w++) {
                line[s][w].setPosition(raspxline[s] + w * etap2data.Widthline[s],
                        raspyline[s]);

            }
        }

        for (int s = 0; s <= kolobj - 1; s++) {
            // Objects whose group has obj_krep 1 are anchored to the level: they are placed at
            // their base position plus the scroll offset, so they move with the backgrounds.
            if (etap2data.obj_krep[etap2data.group_obj[s]] == 1) {
                obj[s].setPosition(raspxobd[s] + delraspx + peremfonx,
                        raspyobd[s] + delraspy + peremfony);
            }
            if (!vis_obj[s]) {
                obj[s].setPosition(-100, -100);
            }

        }
        // Clearing the stored key codes here means that a code in keyCode1 is checked by events
        // during at most one objrun call.
        etap2data.keyCode1 = 0;
        etap2data.keyCode2 = 0;
    }

    /**
     * Bytes 192 to 255 are raised by 848 to chars 1040 to 1103; every other byte becomes the char
     * of the same value. Any exception while reading, a missing resource included, ends the read
     * and returns what has been gathered, possibly an empty string.
     */
    private String getText(String res) {
        DataInputStream is = new DataInputStream(this.getClass().getResourceAsStream(res));
        StringBuffer sb = new StringBuffer();
        int nomer = 0;
        int m = 0;
        try {
            while ((nomer = is.read()) != -1) {
                if (nomer >= 192 && nomer <= 255) {
                    nomer = nomer + 848;
                }
                sb.append((char) (nomer));
            }
            is.close();
        } catch (Exception e) {
        }
        return sb.toString();
    }

    void events() {
        // The '#' key resets etap to 0.
        if (etap2data.keyCode1 == Canvas.KEY_POUND) {
            etap = 0;
        }
    }

    /**
     * Word-wraps one string to a box width using the chosen font and draws the lines clipped to
     * the box. y0 is a vertical scroll offset that is never positive.
     */
    public class MultiLineText {

        private int x, y, w, h, fsz, fst, fty, hStr, y0, dy, textheight;
        private Vector StringLines;
        private Graphics g;
        private int gx, gy, gw, gh;
        private String str1;

        /**
         * Scrolling works only when the text is taller than the box, and the lowest allowed offset
         * is h - textheight. For example, with h 50, textheight 80 and dy 5, the offset steps down
         * from 0 and stops at -30.
         */
        public void MoveDown() {
            if (textheight > h) {
                y0 -= dy;
                if ((h - y0) > textheight) {
                    y0 = h - textheight;
                }
            }
        }

        /**
         * Scrolls back toward the top by dy, never past offset 0.
         */
        public void MoveUp() {
            if (textheight > h) {
                y0 += dy;
                if (y0 > 0) {
                    y0 = 0;
                }
            }
        }

        /**
         * Same as MoveUp, but in steps of one box height.
         */
        public void PageUp() {
            if (textheight > h) {
                y0 += h;
                if (y0 > 0) {
                    y0 = 0;
                }
            }
        }

        /**
         * Same as MoveDown, but in steps of one box height, with the same floor of h - textheight.
         */
        public void PageDown() {
            if (textheight > h) {
                y0 -= h;
                if ((h - y0) > textheight) {
                    y0 = h - textheight;
                }

            }
        }

        /**
         * Stores the box and font, saves the current clip for DrawMultStr to restore and resets
         * the scroll to the top. It then splits the text at spaces into lines whose width stays
         * strictly below w. An empty string gives one empty line.
         */
        public void SetTextPar(int x, int y, int w, int h, int dy, int fsz, int fst, int fty,
                               Graphics g, String str) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.dy = dy;
            this.fsz = fsz;
            this.fst = fst;
            this.fty = fty;
            this.g = g;
            gx = this.g.getClipX();
            gy = this.g.getClipY();
            gw = this.g.getClipWidth();
            gh = this.g.getClipHeight();
            this.g.setFont(Font.getFont(this.fty, this.fst, this.fsz));

            StringLines = null;
            StringLines = new Vector(1);
            int p1 = 0, p2 = 0, st = 0, ln = 0;
            int ls = str.length();
            hStr = this.g.getFont().getHeight();
            boolean first = true;
            y0 = 0;
            // p1 is the end of the text already measured and p2 the next space, so each measured
            // piece after the first word includes its leading space. For example, with w 60 and
            // 10-pixel characters, "aaa bbb ccc" yields "aaa", "bbb" and "ccc": at "aaa" plus "
            // bbb", 30 + 40 = 70 is not below 60, so the line breaks.
            while (first) {
                p2 = str.indexOf(" ", p1 + 1);
                if (p2 <= p1) {
                    p2 = ls;
                    first = false;
                }
                int sw = this.g.getFont().stringWidth(str.substring(p1, p2));
                if ((ln + sw) < this.w) {
                    ln += sw;
                    p1 = p2;
                } else {
                    StringLines.addElement(str.substring(st, p1));
                    st = p1 + 1;
                    // The new line starts after the space, so its width leaves the space out.
                    ln = sw = this.g.getFont().stringWidth(str.substring(st, p2));
                    // слово шире строки: разбивается по символам
                    if (sw > this.w) {
                        // p3 grows one character at a time until the prefix from st is at least w
                        // wide, then steps back one, so each chunk fits. For example, with w 60
                        // and 10-pixel characters, a 15-character word yields two 5-character
                        // chunks here, and the last 5 characters are measured on the next pass.
                        int p3 = p1;
                        while (ln > this.w) {
                            int m = 0;
                            for (int i = 0; m < this.w; i++) {
                                p3++;
                                m = this.g.getFont().stringWidth(str.substring(st, p3));
                            }
                            p3--;
                            int lw = this.g.getFont().stringWidth(str.substring(st, p3));
                            StringLines.addElement(str.substring(st, p3));
                            ln -= lw;
                            p1 = p3;
                            st = p3;
                        }
                        ln = 0;
                    } else p1 = p2;
                }
            }
            // The text after the last break always becomes the final line, and textheight counts
            // every line at the font height.
            StringLines.addElement(str.substring(st, ls));
            textheight = StringLines.size() * hStr;
        }

        public void DrawMultStr() {
            g.setClip(x, y, w, h);
            int y1 = y0;
            g.setFont(Font.getFont(fty, fst, fsz));
            for (int i = 0; i < StringLines.size(); i++) {
                if ((y1 + hStr) > 0) {
                    g.drawString(StringLines.elementAt(i).toString(), x + 1, y + y1, Graphics.TOP | Graphics.LEFT);
                }
                y1 += hStr;
                if (y1 > h) {
                    break;
                }
            }
            // The clip saved by SetTextPar is restored, so the next text block and later painting
            // are not confined to this box.
            g.setClip(gx, gy, gw, gh);
        }

    }
}

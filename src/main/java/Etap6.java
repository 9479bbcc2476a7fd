/*
 * Runs one game screen on the MIDP game API: init reads tile maps, images and positions from an
 * Etap6data instance, builds background TiledLayers, object Sprites, rows of Sprites and text
 * blocks, and stacks them in a LayerManager. Each run1 tick calls objrun, which moves objects by
 * their group type and key state, probes moves against obstacle backgrounds and scrolls the world
 * through peremfonx and peremfony. paint0 must record the screen size before paint1 fills the
 * background, paints the layers and wraps text with the inner MultiLineText class. Key events go
 * to Etap6data, whose flags objrun reads and whose key codes it clears at the end of each tick.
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

public class Etap6{

	int bx, by, ogrkol, ohkol, width, height, width1, height1, kolfon;
	int napr, koloh, prx, pry, klj, p, k, kp, pp, fonx, fony, pov, pov1, kolobj, kolline, kolobjg;
	int[] tek_t = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	int[] glob = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	int[] glob1 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private MultiLineText MLT;
	// Player class:
	Player player;
	int dd1, dd2;
	boolean new1, perek, dvig, rasp, qwer, atant, atant1;
	String adprith;
	String adohrana;
	String[] adim;
	String[] adfon = new String[20];
	String[] adobj = new String[50];
	String[] adline = new String[50];
	String adlives;
	String str = "";
	String napr_tr;
	int kl1, kl2, kl3;
	int[] tek_t1 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	Etap6data etap6data;
	int col_r, col_g, col_b;
	int[] por;
	/**
	 * Tick counter that run1 cycles through 0..10; objrun gates turning and per-object update
	 * rates on it.
	 */
	int schetchik;
	boolean probj1;
	int[] tek_str = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0 };

	int kd;

	Sprite[] obj = new Sprite[50];
	Sprite[][] line = new Sprite[10][10];

	Sprite[] lives = new Sprite[100];
	/**
	 * True only for objects that init appended to lm; objrun parks the rest at (-100, -100) every
	 * tick.
	 */
	boolean[] vis_obj = new boolean[50];

	TiledLayer[] fonPole = new TiledLayer[50];

	int[] objnapr = { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1 };
	int[] objtip = { 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

	int perobj2 = 1;

	/**
	 * peremfonx and peremfony accumulate the world scroll offset that objrun adds to background
	 * and anchored object positions; peremx and peremy hold the last step tried by a type 1
	 * object, which objtip 6 objects subtract when measuring distance to their waypoint.
	 */
	int peremfonx, peremfony, peremx, peremy, peremfonx_ek, peremfony_ek, skorobj, qwerty;

	int[] objx = new int[50];
	int[] objy = new int[50];
	int[] group_obj = new int[50];
	/**
	 * Direction per object: 0..7 for type 5 objects, otherwise 1 right, 2 up, 3 left, 4 down,
	 * where the value minus one indexes the frame sequence tables.
	 */
	int[] naprobj = new int[50];
	int[] poragobj = new int[50];
	int[] speed_ob = new int[50];

	int delraspx, delraspy, life = 10, life_min = 0, life_max = 10, speed = 30;
	String speed_t;

	Image imlives;

	/**
	 * Row g lists the indices of the objects in group g, filled by objinit; kol_obj[g] counts
	 * them.
	 */
	int[][] gr_obj = new int[20][20];

	int[] kol_obj = new int[20];

	int[] line_ob = new int[20];
	int[] line_tek = new int[20];

	int koltext;
	int[] raspxtext = new int[20];
	int[] raspytext = new int[20];
	int[] text_ob = new int[20];
	String[][] adtext = new String[20][20];
	int[][] text_color = new int[20][20];
	int[] obj_etap = new int[20];
	int kr;
	boolean perem;
	int[] raspxfond = new int[50];
	int[] raspyfond = new int[50];
	int[] raspxobd = new int[50];
	int[] raspyobd = new int[50];
	int[] raspxline = new int[50];
	int[] raspyline = new int[50];
	int rand, rand1, kpr;
	/**
	 * obtime1 is the start time and obtime2 the current time, both in milliseconds within a
	 * twelve-hour cycle; obtime is the time elapsed between them.
	 */
	long obtime, obtime1, obtime2;

	int kat, kpor;
	int[] pkobj = new int[50];
	boolean[] naprobjl = new boolean[50];
	boolean[] naprobjr = new boolean[50];
	boolean[] naprobju = new boolean[50];
	boolean[] naprobjd = new boolean[50];
	int k1;
	
	int etap=0;
	int hour;
	int minute;
	int second;
	int hundred;
	
	int prizx, prizy;
	Image imetpriz;
	public Sprite priz;
	
	int life1=8, lifeob=10, patron=20;
	Image[] iminterf=new Image[2];
	int patronob=30;
	
	boolean nachalo;


	LayerManager lm;

	/**
	 * Order matters: etap6data must exist before the four init helpers read it, and the layers
	 * must exist before they are appended to lm; run1 and paint1 need all of this in place.
	 */
	void init() {
		delraspx = 0;
		delraspy = 0;
		etap6data = new Etap6data();
		napr = 1;
		foninit();
		objinit();
		lineinit();
		textinit();
		MLT = new MultiLineText();

		Calendar cal = Calendar.getInstance();
		// Milliseconds since the last twelve-hour boundary, because Calendar.HOUR runs 0..11;
		// objrun computes obtime2 the same way so the two can be subtracted.
		obtime1 = cal.get(cal.MILLISECOND) + cal.get(cal.SECOND) * 1000
				+ cal.get(cal.MINUTE) * 60 * 1000 + cal.get(cal.HOUR) * 60 * 1000 * 60;

		lm = new LayerManager();

		// LayerManager draws layers appended earlier on top, so every row sprite lies above the
		// objects and backgrounds.
		for (int i = 0; i < kolline; i++) {
			for (int j = 0; j < line_ob[i]; j++) {
				lm.append(line[i][j]);

			}
		}

		// Walking layer numbers from 15 down to 0 puts higher numbers above lower ones, and within
		// one number objects above backgrounds; an object or background whose number lies outside
		// 0..15 is never appended, and such an object stays invisible.
		for (int i = 15; i >= 0; i--) {
			for (int j = 0; j <= etap6data.quanobj - 1; j++) {
				if (etap6data.number_act[j] == i) {
					lm.append(obj[j]);
					vis_obj[j] = true;
				}
			}
			for (int j = kolfon - 1; j >= 0; j--) {
				if (etap6data.number_fon[j] == i) {
					lm.append(fonPole[j]);
				}

			}
		}

	}

	/**
	 * One game tick: advances schetchik, runs objrun, clamps life into life_min..life_max and sets
	 * the frames of the row sprites.
	 */
	void run1() {

		schetchik++;
		// The cycle has eleven values, 0 through 10, so a check on schetchik == 0 fires once every
		// eleven ticks.
		if (schetchik > 10) {
			schetchik = 0;
		}

		objrun();
		
		
		
		long hour=obtime/1000/60/60;
		long minute=obtime/1000/60;
		long second=obtime/1000;
		long hundred=obtime;
int flag=1;
int quanobj=etap6data.quanobj;
		if (life < life_min) {
			life = life_min;
		}
		if (life > life_max) {
			life = life_max;
		}
		// With line_tek at 3, the first three sprites of rows 0 and 1 show frame 0 and any further
		// ones frame 1; a row of five shows 0, 0, 0, 1, 1.
		line_tek[0] = 3;
		line_tek[1] = 3;

		for (int i = 0; i < kolline; i++) {
			for (int j = 0; j < line_ob[i]; j++) {
				if (j < line_tek[i]) {
					line[i][j].setFrame(0);
				} else {
					line[i][j].setFrame(1);
				}
			}
		}

	}

	/**
	 * Must run before paint1, which sizes the background fill and the text boxes from the stored
	 * width and height.
	 */
	void paint0(Graphics g, int width, int height) {
		this.width=width;
		this.height=height;
	}

	void paint1(Graphics g) {
		
		g.setColor(etap6data.col_ek1, etap6data.col_ek2, etap6data.col_ek3);
		g.fillRect(0, 0, width, height);

		lm.paint(g, 0, 0);
		
		// Text is drawn after the layers, so it always lies over them.
		for (int i = 0; i <= koltext - 1; i++) {
			g.setColor(text_color[i][0], text_color[i][1], text_color[i][2]);
			
			// A value outside 1..3 leaves kl1, and below it kl2, at whatever the previous text
			// block or frame set.
			switch(etap6data.text_p1[i]){
			case 1: kl1=Font.FACE_SYSTEM; break;
			case 2: kl1=Font.FACE_MONOSPACE; break;
			case 3: kl1=Font.FACE_PROPORTIONAL; break;
			}

			switch(etap6data.text_p2[i]){
			case 1: kl2=Font.SIZE_SMALL; break;
			case 2: kl2=Font.SIZE_MEDIUM; break;
			case 3: kl2=Font.SIZE_LARGE; break;
			}

			// Styles are not combined: underline overrides italic, which overrides bold.
			kl3=Font.STYLE_PLAIN;
			if(etap6data.text_p3[i]==1) kl3=Font.STYLE_BOLD;
			if(etap6data.text_p4[i]==1) kl3=Font.STYLE_ITALIC;
			if(etap6data.text_p5[i]==1) kl3=Font.STYLE_UNDERLINED;

			// The box runs from the text position to the right screen edge with the full screen
			// height and a scroll step of 5, and shows the string of block i chosen by tek_str[i];
			// it is rewrapped on every paint.
			MLT.SetTextPar(raspxtext[i], raspytext[i], width-raspxtext[i], height,
					5, kl2, kl3, kl1,
					g, adtext[i][tek_str[i]]);
			MLT.DrawMultStr();

		}
		

	}

	void keyPressed(int keyCode) {
		etap6data.keyPressed(keyCode);

	}

	/**
	 * Clears dvobj1 once no direction flag remains set, so type 1 objects switch to their stop
	 * animation on their next update.
	 */
	void keyReleased(int keyCode) {

		etap6data.keyReleased(keyCode);
		if(!etap6data.left&!etap6data.right&!etap6data.up&!etap6data.down){etap6data.dvobj1=false;}
	}

	

	void objinit() {
		kolobj = etap6data.quanobj;
		for(int i=0; i<=kolobj-1; i++){
			// Every object starts facing direction 1, so the naprobj minus one lookups into the
			// frame tables stay in range.
			naprobj[i]=1;
		}
		
		Image[] im = new Image[kolobj];
		for (int i = 0; i <= kolobj - 1; i++) {
			group_obj[i] = etap6data.group_obj[i];
			adobj[i]=etap6data.adobj[i];

			// A failed load is ignored here and leaves im[i] null.
			try {
				im[i] = Image.createImage(adobj[i]);
			} catch (IOException e) {
			}
			obj[i] = new Sprite(im[i],
					etap6data.tileWidthob[i], etap6data.tileHeightob[i]);
			raspxobd[i]=etap6data.raspxob[i];
			raspyobd[i]=etap6data.raspyob[i];
				obj[i].setPosition(raspxobd[i], raspyobd[i]);
			
		}

		for (int i = 0; i <= 15; i++) {
			for (int j = 0; j <= 15; j++) {
				gr_obj[i][j] = 0;
			}
		}

		// Builds each group's member list. Example with objects 2 and 5 in group g: object 2 fills
		// empty slot 0; for object 5, slot 0 is taken, and slot 1 is empty with a nonzero
		// neighbour that is not 5, so it gets 5, giving [2, 5] and kol_obj[g] of 2.
		for (int i = 0; i <= kolobj - 1; i++) {
			for (int j = 0; j <= 15; j++) {

				if (gr_obj[etap6data.group_obj[i]][j] == 0 & j == 0) {
					gr_obj[etap6data.group_obj[i]][j] = i;
					kol_obj[etap6data.group_obj[i]]++;
				}
				if (j!=0&&gr_obj[etap6data.group_obj[i]][j] == 0
						& gr_obj[etap6data.group_obj[i]][j - 1] != i
						& gr_obj[etap6data.group_obj[i]][j - 1] != 0) {
					gr_obj[etap6data.group_obj[i]][j] = i;
					kol_obj[etap6data.group_obj[i]]++;
				}

			}
		}
	}
	
	/**
	 * Builds each row i as line_ob[i] sprites sharing one image and laid side by side; line holds
	 * 10 by 10 sprites, so kolline and each line_ob[i] must stay within 10.
	 */
	void lineinit() {
		kolline = etap6data.quanline;
		Image[] im = new Image[kolline];

		for (int i = 0; i < kolline; i++) {
			adline[i] = etap6data.adline[i];
			raspxline[i] = etap6data.raspxline[i];
			raspyline[i] = etap6data.raspyline[i];
			line_ob[i] = etap6data.line_ob[i];

			try {
				im[i] = Image.createImage(adline[i]);
			} catch (IOException e) {
			}

			for (int j = 0; j <line_ob[i]; j++) {
					line[i][j]=new Sprite(im[i], etap6data.Widthline[i], etap6data.Heightline[i]);
					// Example: a row at x 10 with tile width 8 places its sprites at 10, 18 and
					// 26.
					line[i][j].setPosition(raspxline[i] + j * etap6data.Widthline[i], raspyline[i]);
			}

		}

	}

	/**
	 * Copies the position, the text_ob[i] strings and the RGB colour of each text block from
	 * etap6data.
	 */
	void textinit() {
		koltext = etap6data.quantext;

		for (int i = 0; i <= koltext - 1; i++) {
			raspxtext[i] = etap6data.raspxtext[i];
			raspytext[i] = etap6data.raspytext[i];
			text_ob[i] = etap6data.text_ob[i];
			for (int j = 0; j < text_ob[i]; j++) {
				adtext[i][j] = etap6data.adtext[i][j];
			}
			for (int j = 0; j < 3; j++) {
				text_color[i][j] = etap6data.text_color[i][j];
			}

		}
	}

	/**
	 * Reads one tile map per background from the resource fon<number>-<i>.txt, then builds a
	 * TiledLayer from each image and fills it cell by cell.
	 */
	void foninit() {
		kolfon = etap6data.kolfon;
		
		String str;
		

		// Room for up to 10 maps of 10000 cells each.
		int[][] fon=new int[10][10000];
		for (int i = 0; i < kolfon; i++){
		str="fon" + etap6data.number +"-" + Integer.toString(i)+".txt"; 
		str=getText(str);
		int k=0;
		int p=0;
		
		int ch=-1;
		// comma-separated tile indices, consumed from the front
		while(str.length()>2){
			ch++;
			// Every value must be followed by a comma, and the loop stops once two characters or
			// fewer remain. Example: "3,0,12," yields 3, 0 and 12 and leaves an empty string.
			p=str.indexOf(",",k);
			String s1=str.substring(k, p);
			str=str.substring(p+1,str.length());
			fon[i][ch]=Integer.parseInt(s1);
			
			
		
		}
		}
		
		Image[] im = new Image[kolfon];
		for (int i = 0; i < kolfon; i++){
			adfon[i]=etap6data.adfon[i];
			
			try {
		im[i] = Image.createImage(adfon[i]);
			} catch (IOException e) {
			}
			
			fonPole[i]=new TiledLayer(etap6data.columns[i], etap6data.rows[i], 
					im[i], etap6data.tileWidth[i],
					etap6data.tileHeight[i]);
			
			for (int j = 0; j < etap6data.rows[i]; j++) {
				for (int k = 0; k < etap6data.columns[i]; k++) {
					// Cells are read row-major: with 4 columns, cell (1, 2) takes index 1 + 2 * 4
					// = 9.
					fonPole[i].setCell(k, j, fon[i][k+j*etap6data.columns[i]]);
				}
			}
			
			
			
			
		}

		

		
		}

	

	/**
	 * Updates every object by the type its group has in etap6data.type_obj, then repositions
	 * backgrounds, rows and anchored objects from the scroll offset and clears the one-tick key
	 * codes.
	 */
	void objrun() {

		glob = glob1;

		Random random = new Random();
		random.nextInt();
		int value = random.nextInt();
		rand = value;
		// nextInt spans about plus or minus 2.1e9, so the quotient lies in -2..2 and is clamped to
		// -1, 0 or 1; 1500000000 gives 1 and -999999999 gives 0. objtip 6 objects use it to pick
		// one of three waypoint branches.
		rand1 = rand / 1000000000;
		if (rand1 < 0)
			rand1 = -1;
		if (rand1 > 0)
			rand1 = 1;

		Calendar cal = Calendar.getInstance();
		obtime2 = cal.get(cal.MILLISECOND) + cal.get(cal.SECOND) * 1000
				+ cal.get(cal.MINUTE) * 60 * 1000 + cal.get(cal.HOUR) * 60
				* 1000 * 60;
		// Adding twelve hours before the modulo keeps the result non-negative across the boundary:
		// a start of 43199000 and a current time of 1000 give 2000 ms.
		obtime = (obtime2 - obtime1 + 43200000) % 43200000;

		for (int i = 0; i <= kolobj - 1; i++) {
			// events runs here, before object 12 is updated, as well as after the loop.
			if (i == 12) {
				events();
			}

			skorobj++;

			naprobjl[i] = false;
			naprobjr[i] = false;
			naprobju[i] = false;
			naprobjd[i] = false;

			// Type 5 objects steer by rotating through eight directions and changing speed; the
			// sprite keeps its screen position while the world scrolls under it.
			if (etap6data.type_obj[etap6data.group_obj[i]] == 5) {
				if (objtip[i] != 5) {
					skorobj = 0;

					// Left turns counterclockwise to the next index and right to the previous one,
					// wrapping 7 to 0 and 0 to 7; the schetchik == 0 test allows at most one turn
					// every eleven ticks.
					if (etap6data.left & schetchik == 0) {
						naprobj[i] += 1;
						if (naprobj[i] > 7) {
							naprobj[i] = 0;
						}
					}
					if (etap6data.right & schetchik == 0) {
						naprobj[i] -= 1;
						if (naprobj[i] < 0) {
							naprobj[i] = 7;
						}
					}
					// speed_ob ranges over -10..20, so k = speed_ob / 10 ranges over -1..2; 15
					// gives a step of 1 and -5 gives 0.
					if (etap6data.up & speed_ob[i] < 20) {
						speed_ob[i] += 1;
					}
					if (etap6data.down & speed_ob[i] > -10) {
						speed_ob[i] -= 1;
					}

					obj[i].setFrame(naprobj[i]);
					perem = true;

					int k = speed_ob[i] / 10;

					// Each direction probes a step of k, checks collision with every obstacle
					// background, scrolls the world the opposite way only if nothing was hit, and
					// then undoes the probe; a hit also sets speed to zero. Direction 0 is +x, 2
					// is -y, 4 is -x, 6 is +y, and odd values are the diagonals between them.
					if (naprobj[i] == 0) {
						obj[i].move(k, 0);
						for (int j = 0; j <= kolfon - 1; j++) {
							if (etap6data.fon_obstacle[j]
									& obj[i].collidesWith(fonPole[j], false)) {
								speed_ob[i] = 0;
								perem = false;
							}
						}
						if (perem) {
							peremfonx -= k;
						}

						obj[i].move(-k, 0);
					}
					if (naprobj[i] == 1) {
						obj[i].move(k, -k);
						for (int j = 0; j <= kolfon - 1; j++) {
							if (etap6data.fon_obstacle[j]
									& obj[i].collidesWith(fonPole[j], false)) {
								speed_ob[i] = 0;
								perem = false;
							}
						}
						if (perem) {
							peremfonx -= k;
							peremfony += k;
						}

						obj[i].move(-k, k);
					}

					if (naprobj[i] == 2) {
						obj[i].move(0, -k);
						for (int j = 0; j <= kolfon - 1; j++) {
							if (etap6data.fon_obstacle[j]
									& obj[i].collidesWith(fonPole[j], false)) {
								speed_ob[i] = 0;
								perem = false;
							}
						}
						if (perem) {
							peremfony += k;
						}

						obj[i].move(0, k);
					}
					if (naprobj[i] == 3) {
						obj[i].move(-k, -k);
						for (int j = 0; j <= kolfon - 1; j++) {
							if (etap6data.fon_obstacle[j]
									& obj[i].collidesWith(fonPole[j], false)) {
								speed_ob[i] = 0;
								perem = false;
							}
						}
						if (perem) {
							peremfonx += k;
							peremfony += k;
						}

						obj[i].move(k, k);
					}
					if (naprobj[i] == 4) {
						obj[i].move(-k, 0);
						for (int j = 0; j <= kolfon - 1; j++) {
							if (etap6data.fon_obstacle[j]
									& obj[i].collidesWith(fonPole[j], false)) {
								speed_ob[i] = 0;
								perem = false;
							}
						}
						if (perem) {
							peremfonx += k;
						}

						obj[i].move(k, 0);
					}
					if (naprobj[i] == 5) {
						obj[i].move(-k, k);
						for (int j = 0; j <= kolfon - 1; j++) {
							if (etap6data.fon_obstacle[j]
									& obj[i].collidesWith(fonPole[j], false)) {
								speed_ob[i] = 0;
								perem = false;
							}
						}
						if (perem) {
							peremfonx += k;
							peremfony -= k;
						}

						obj[i].move(k, -k);
					}
					if (naprobj[i] == 6) {
						obj[i].move(0, k);
						for (int j = 0; j <= kolfon - 1; j++) {
							if (etap6data.fon_obstacle[j]
									& obj[i].collidesWith(fonPole[j], false)) {
								speed_ob[i] = 0;
								perem = false;
							}
						}
						if (perem) {
							peremfony -= k;
						}

						obj[i].move(0, -k);
					}
					if (naprobj[i] == 7) {
						obj[i].move(k, k);
						for (int j = 0; j <= kolfon - 1; j++) {
							if (etap6data.fon_obstacle[j]
									& obj[i].collidesWith(fonPole[j], false)) {
								speed_ob[i] = 0;
								perem = false;
							}
						}
						if (perem) {
							peremfonx -= k;
							peremfony -= k;
						}

						obj[i].move(-k, -k);
					}

				}
			}

			// Type 1 objects follow the keys and act only when schetchik is a multiple of
			// etap6data.speed_ob[i] (3 gives ticks 0, 3, 6 and 9), so that value must be nonzero.
			if (etap6data.type_obj[etap6data.group_obj[i]] == 1) {

				if (schetchik - schetchik / etap6data.speed_ob[i]
						* etap6data.speed_ob[i] == 0) {

					if (objtip[i] != 5) {

						skorobj = 2;

							// When several keys are held, the direction index takes the last one
							// set: down over up over right over left.
							if (etap6data.left) {
								naprobjl[i] = true;
								naprobj[i] = 3;
							}
							if (etap6data.right) {
								naprobjr[i] = true;
								naprobj[i] = 1;
							}
							if (etap6data.up) {
								naprobju[i] = true;
								naprobj[i] = 2;
							}
							if (etap6data.down) {
								naprobjd[i] = true;
								naprobj[i] = 4;
							}
							// Setting pk to 10, a value no direction takes, forces the go sequence
							// to be set again on the next move.
							if(!etap6data.dvobj1){
								obj[i].setFrameSequence(por);
								obj[i].setFrameSequence(etap6data.obj_stop[naprobj[i]-1][i]);
								etap6data.pk[i]=10;
							}
							if(etap6data.dvobj1){
								// The go sequence is set only when the direction changes, so the
								// walking animation is not restarted on each update.
								if(etap6data.pk[i]!=naprobj[i]){
									obj[i].setFrameSequence(etap6data.obj_go[naprobj[i]-1][i]);
								}
								etap6data.pk[i]=naprobj[i];
								
							}
							
obj[i].nextFrame();
							peremx = 0;
							peremy = 0;
							perem = true;
							if (etap6data.left) {
								peremx = -2;
							}
							if (etap6data.right) {

								peremx = 2;
							}
							if (etap6data.down) {

								peremy = 2;
							}
							if (etap6data.up) {

								peremy = -2;
							}
							// Probes two pixels per held axis (right overrides left, up overrides
							// down), scrolls the world the other way if no obstacle is hit, then
							// undoes the probe and pins the sprite back to its stored position.
							obj[i].move(peremx, peremy);
							for (int j = 0; j <= kolfon - 1; j++) {
								if (etap6data.fon_obstacle[j]
										& obj[i].collidesWith(fonPole[j], false)) {
									perem = false;

								}
							}
							if (perem) {
								peremfonx -= peremx;
								peremfony -= peremy;
							}
							obj[i].move(-peremx, -peremy);
							obj[i].setPosition(raspxobd[i], raspyobd[i]);
														

							if (!vis_obj[i]) {
								obj[i].setPosition(-100, -100);
							}
						
					}

					// objtip 5 shows the dead sequence rotated 90 degrees.
					if (objtip[i] == 5) {
						obj[i].setFrameSequence(etap6data.obj_dead[naprobj[i]-1][i]);
						obj[i].setTransform(Sprite.TRANS_ROT90);
					}

				}
			}
			// Type 2 objects move on their own, with behaviour chosen by objtip[i], and use the
			// same speed_ob gate as type 1.
			if (etap6data.type_obj[etap6data.group_obj[i]] == 2) {

				if (schetchik - schetchik / etap6data.speed_ob[i]
						* etap6data.speed_ob[i] == 0) {

					if (naprobjl[i]) {
						naprobj[i] = 3;
					}
					if (naprobjr[i]) {
						naprobj[i] = 1;
					}
					if (naprobju[i]) {
						naprobj[i] = 2;
					}
					if (naprobjd[i]) {
						naprobj[i] = 4;
					}

					
					
					
					// objtip 1 switches to the stop sequence only on a direction change; objtip 3
					// sets it every time and resets pkobj.
					if (objtip[i] == 1) {
						if(pkobj[i]!=naprobj[i]){
						obj[i].setFrameSequence(etap6data.obj_stop[naprobj[i]-1][i]);
					}}
						

					if (objtip[i] == 3) {
						obj[i].setFrameSequence(etap6data.obj_stop[naprobj[i]-1][i]);
						pkobj[i]=10;
					}
					
					if (objtip[i] == 5) {
						obj[i].setFrameSequence(etap6data.obj_dead[naprobj[i]-1][i]);
						obj[i].setTransform(Sprite.TRANS_ROT90);
pkobj[i]=10;
					}
					
					// objtip 6 walks a waypoint path: waypoint obj_etap[i] is shifted by the
					// scroll offset, and the object steers toward it one axis step at a time.
					if (objtip[i] == 6) {
						int[][] objxt = etap6data.objxt;
						int[][] objyt = etap6data.objyt;
						int[] obj_t = etap6data.obj_t;
						int t = etap6data.group_obj[i] - 1;

						speed_ob[i]=5;

						int x = objxt[i][obj_etap[i]] + delraspx + peremfonx;
						int y = objyt[i][obj_etap[i]] + delraspy + peremfony;

						int nx = obj[i].getX() - x - peremx;
						int ny = obj[i].getY() - y - peremy;
						if (nx < 0) {
							nx = -nx;
						}
						if (ny < 0) {
							ny = -ny;
						}

						if (obj[i].getX() > x & obj[i].getX() > x + peremx) {
							naprobjl[i] = true;
							naprobj[i] = 3;
						}
						if (obj[i].getX() < x & obj[i].getX() < x + peremx) {
							naprobjr[i] = true;
							naprobj[i] = 1;
						}
						if (obj[i].getY() > y & obj[i].getY() > y + peremy) {
							naprobju[i] = true;
							naprobj[i] = 2;
						}
						if (obj[i].getY() < y & obj[i].getY() < y + peremy) {
							naprobjd[i] = true;
							naprobj[i] = 4;
						}

						// waypoint reached: pick the next one from three branches at random
						if (nx < 5 & ny < 5) {

							// Waypoint numbers in obj_tr are one-based, hence the minus one; rand1
							// values -1, 0 and 1 pick branches 0, 1 and 2.
							tek_t[i] = tek_t1[i];

							if (rand1 == -1) {
								tek_t1[i] = etap6data.obj_tr[i][tek_t[i]][0] - 1;
								obj_etap[i] = etap6data.obj_tr[i][tek_t[i]][0] - 1;
							}
							if (rand1 == 0) {
								tek_t1[i] = etap6data.obj_tr[i][tek_t[i]][1] - 1;
								obj_etap[i] = etap6data.obj_tr[i][tek_t[i]][1] - 1;
							}
							if (rand1 == 1) {
								tek_t1[i] = etap6data.obj_tr[i][tek_t[i]][2] - 1;
								obj_etap[i] = etap6data.obj_tr[i][tek_t[i]][2] - 1;
							}

						}
						// Reaching waypoint obj_t[t], where t is the group number minus one,
						// restarts the path at waypoint 0.
						if (obj_etap[i] == obj_t[t]) {
							obj_etap[i] = 0;
						}
						k1 = 0;
						if(pkobj[i]!=naprobj[i]){
						obj[i].setFrameSequence(etap6data.obj_go[naprobj[i]-1][i]);
					}
						pkobj[i]=naprobj[i];
obj[i].nextFrame();
						// Moves perobj2 pixels along each set axis and keeps raspxobd and raspyobd
						// in step, because anchored objects are repositioned from those values
						// later in this tick.
						if (naprobjl[i]) {
							obj[i].move(-perobj2, 0);
							raspxobd[i] = raspxobd[i] - perobj2;
						}
						if (naprobjr[i]) {
							obj[i].move(perobj2, 0);
							raspxobd[i] = raspxobd[i] + perobj2;
						}
						if (naprobju[i]) {
							obj[i].move(0, -perobj2);
							raspyobd[i] = raspyobd[i] - perobj2;
						}
						if (naprobjd[i]) {
							obj[i].move(0, perobj2);
							raspyobd[i] = raspyobd[i] + perobj2;
						}
					
					}
					
					// objtip 2 chases object kd, stepping each axis separately and undoing any
					// step that hits an obstacle background, so it can slide along a wall.
					if (objtip[i] == 2) {

						if(obj[i].getX()>obj[kd].getX()){
							naprobjl[i] = true;
							naprobj[i] = 3;
						}
						if(obj[i].getX()<obj[kd].getX()){
							naprobjr[i] = true;
							naprobj[i] = 1;
						}
						if(obj[i].getY()>obj[kd].getY()){
							naprobju[i] = true;
							naprobj[i] = 2;
						}
						if(obj[i].getY()<obj[kd].getY()){
							naprobjd[i] = true;
							naprobj[i] = 4;
						}

						k1 = 0;
						if(pkobj[i]!=naprobj[i]){
						obj[i].setFrameSequence(etap6data.obj_go[naprobj[i]-1][i]);
					}
						pkobj[i]=naprobj[i];

						obj[i].nextFrame();
						if (naprobjl[i]) {
							perem = true;
							obj[i].move(-perobj2, 0);
							raspxobd[i] = raspxobd[i] - perobj2;
							for (int j = 0; j <= kolfon - 1; j++) {
								if (etap6data.fon_obstacle[j]
										& obj[i].collidesWith(fonPole[j], false)) {
									perem = false;

								}
							}
							if (!perem) {
								obj[i].move(perobj2, 0);
								raspxobd[i] = raspxobd[i] + perobj2;
							}
						}
						if (naprobjr[i]) {
							perem = true;
							obj[i].move(perobj2, 0);
							raspxobd[i] = raspxobd[i] + perobj2;
							for (int j = 0; j <= kolfon - 1; j++) {
								if (etap6data.fon_obstacle[j]
										& obj[i].collidesWith(fonPole[j], false)) {
									perem = false;

								}
							}
							if (!perem) {
								obj[i].move(-perobj2, 0);
								raspxobd[i] = raspxobd[i] - perobj2;
							}
						}
						if (naprobju[i]) {
							perem = true;
							obj[i].move(0, -perobj2);
							raspyobd[i] = raspyobd[i] - perobj2;
							for (int j = 0; j <= kolfon - 1; j++) {
								if (etap6data.fon_obstacle[j]
										& obj[i].collidesWith(fonPole[j], false)) {
									perem = false;

								}
							}
							if (!perem) {
								obj[i].move(0, perobj2);
								raspyobd[i] = raspyobd[i] + perobj2;
							}
						}
						if (naprobjd[i]) {
							perem = true;
							obj[i].move(0, perobj2);
							raspyobd[i] = raspyobd[i] + perobj2;
							for (int j = 0; j <= kolfon - 1; j++) {
								if (etap6data.fon_obstacle[j]
										& obj[i].collidesWith(fonPole[j], false)) {
									perem = false;

								}
							}
							if (!perem) {
								obj[i].move(0, -perobj2);
								raspyobd[i] = raspyobd[i] - perobj2;
							}
						}
					}

				}
			}

		}
		events();

		// Positions are recomputed from scratch each tick: base position plus delraspx or delraspy
		// plus the scroll offset.
		for (int i = 0; i <= kolfon - 1; i++) {
			int x = delraspx + peremfonx + etap6data.fonxt[i];
			int y = delraspy + peremfony + etap6data.fonyt[i];
			fonPole[i].setPosition(x, y);

		}

		for (int i = 0; i <= kolline - 1; i++) {
			for (int j = 0; j < line_ob[i]; j++) {

					line[i][j].setPosition(raspxline[i] + j * etap6data.Widthline[i], raspyline[i]);
				}
			}
		

		for (int i = 0; i <= kolobj - 1; i++) {
			// Only objects whose group has obj_krep 1 move with the world; the others keep the
			// positions set above.
			if (etap6data.obj_krep[etap6data.group_obj[i]] == 1) {
				int x = raspxobd[i] + delraspx + peremfonx;
				int y = raspyobd[i] + delraspy + peremfony;
					obj[i].setPosition(x, y);
			}
			if (!vis_obj[i]) {
				obj[i].setPosition(-100, -100);
			}
		}

		// Key codes last one tick, so events sees a pound press only in the tick it arrives.
		etap6data.keyCode1 = 0;
		etap6data.keyCode2 = 0;
	}


	/**
	 * Reads the whole resource byte by byte into a string; on any exception it returns what was
	 * read so far. Byte 192 becomes char 1040 and byte 255 becomes 1103, and every other byte
	 * keeps its value.
	 */
	private String getText(String src)
{

	StringBuffer bf  = new StringBuffer();
	
	DataInputStream in = new DataInputStream(this.getClass()
			.getResourceAsStream(src));
	int c; 
	try {
		// bytes 192..255 are mapped to Cyrillic characters
		while( !( (c=in.read() )== -1) )
		{
			if (c >= 192 && c <= 255) bf.append((char) (c + 848) );
			else
				bf.append((char) (c ) );
				
		}
		in.close();
	} catch(Exception e) {};
		
	return bf.toString();
}

	
	

/**
 * Wraps a string into lines that fit a box and draws them clipped to it, offset by the scroll
 * value y0; SetTextPar must run before DrawMultStr, and because it resets y0 to 0, a scroll
 * position lasts only until the next SetTextPar call.
 */
public class MultiLineText  {
	private int x; // x-coordinate
	private int y; // y-coordinate
	private int w; // Width
	private int h; // Height
	private int fsz; // Font Size
	private int fst; // Font Style
	private int fty; // Font Type
	private int hStr; // String Height for current Screne Graphics Settings
	private int y0; // Actual y for first line
	private int dy; // Step of call MoveUp() and MoveDown()
	private int textheight; // Text Heigth in Pixels
	private Vector StringLines; // String Vector
	private Graphics g; // System Graphics Object
	private int gx; // Original clip x-coordinate
	private int gy; // Original clip y-coordinate
	private int gw; // Original clip Width
	private int gh; // Original clip Height

	private String str1; // Text String

	public MultiLineText() {
	}

	/**
	 * Scrolling applies only when the text is taller than the box, and y0 is clamped so the last
	 * line stays at the bottom. Example: h 100, textheight 160, y0 -55 and dy 10 give -65, which
	 * is clamped to -60.
	 */
	public void MoveDown() {
		if (textheight > h) {
			y0 = y0 - dy;
			if (h - y0 > textheight)
				y0 = h - textheight;
		}
	}

	/**
	 * Clamps y0 at 0 so the first line never moves below the top of the box.
	 */
	public void MoveUp() {
		if (textheight > h) {
			y0 = y0 + dy;
			if (y0 > 0)
				y0 = 0;
		}
	}

	/**
	 * Works like MoveUp and MoveDown but moves by a full box height.
	 */
	public void PageUp() {
		if (textheight > h) {
			y0 = y0 + h;
			if (y0 > 0)
				y0 = 0;
		}
	}

	public void PageDown() {
		if (textheight > h) {
			y0 = y0 - h;
			if (h - y0 > textheight)
				y0 = h - textheight;
		}
	}

	public void SetTextPar(int x, int y, int w, int h, int dy, int fsz, int fst,
			int fty, Graphics g, String str1) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.dy = dy;
		this.fsz = fsz;
		this.fst = fst;
		this.fty = fty;
		this.g = g;
		this.gx = this.g.getClipX();
		this.gy = this.g.getClipY();
		this.gw = this.g.getClipWidth();
		this.gh = this.g.getClipHeight();

		// The font is set before measuring, so stringWidth and getHeight use it.
		g.setFont(Font.getFont(this.fty, this.fst, this.fsz));
		this.StringLines = null;
		this.StringLines = new Vector(1);

		int b = 1; // 1 while more words remain
		int i1 = 0, i2 = 0, st = 0, lw = 0, nw = 0;
		int len1 = str1.length();
		this.hStr = g.getFont().getHeight();

		b = 1;
		this.y0 = 0; // First Y Coord.

		// Each word is measured with its leading space and added while the line stays strictly
		// narrower than w. Example with 10 px characters and w 50: "aa" is 20 and " bb" is 30, and
		// 50 is not below 50, so "aa bb" becomes two lines.
		while (b == 1) { // While there are Active String
			i2 = str1.indexOf(" ", i1 + 1);
			if (i2 <= i1) {
				b = 0;
				i2 = len1;
			}
			nw = g.getFont().stringWidth(str1.substring(i1, i2)); // Add next
																	// word
																	// width

			if (nw + lw < this.w) { // If new string width less than text
									// width
				lw = lw + nw;
				i1 = i2;
			} else { // Next string is ready

				this.StringLines.addElement(str1.substring(st, i1));
				st = i1 + 1;
				// The new line starts after the space, so its width leaves the space out.
				lw = nw = g.getFont().stringWidth(str1.substring(st, i2));
				// A word wider than the box is cut: the piece grows one character at a time until
				// it reaches w, steps back one character, and is emitted as its own line.
				if (lw > this.w) {
					i2 = i1;
					while (lw > this.w) {
						nw = 0;
						while (nw < this.w) {
							i2++;
							nw = g.getFont().stringWidth(
									str1.substring(st, i2));
						}
						i2--;
						nw = g.getFont().stringWidth(str1.substring(st, i2));
						StringLines.addElement(str1.substring(st, i2));

						lw = lw - nw;
						i1 = i2;
						st = i2;
					}
					lw = 0;
				} else {
					i1 = i2;
				}
			}

		}

		// The text after the last break is always added, so a short string with no spaces yields
		// exactly one line.
		this.StringLines.addElement(str1.substring(st, len1));

		// textheight drives the scroll clamps in MoveUp, MoveDown, PageUp and PageDown.
		this.textheight = this.StringLines.size() * this.hStr;
	}

	public void DrawMultStr() {
		// Clips to the box; the caller's clip saved in SetTextPar is restored afterwards.
		this.g.setClip(this.x, this.y, this.w, this.h);
		int sty = this.y0; // Y coord

		this.g.setFont(Font.getFont(this.fty, this.fst, this.fsz));
		// Lines are drawn from y plus y0; lines whose bottom lies above the box top are skipped,
		// and drawing stops once the next line would start below h.
		for (int i = 0; i < this.StringLines.size(); i++) { // Cycle trough
															// whole String
															// Vector
			if (sty + this.hStr > 0) { // Draw only Visible Data
				this.g.drawString(this.StringLines.elementAt(i).toString(),
						this.x + 1, this.y + sty, this.g.TOP | this.g.LEFT);
			}
			sty = sty + this.hStr; // Add String Height
			if (sty > this.h)
				break; // Below the visible area
		}
		this.g.setClip(this.gx, this.gy, this.gw, this.gh);
	}

}

/**
 * The pound key sets etap to 0; other codes are ignored.
 */
void events(){

if(etap6data.keyCode1==Canvas.KEY_POUND) etap=0;
}

}

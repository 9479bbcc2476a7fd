/*
 * Runs one game stage on a MIDP canvas. init must come first: it builds the Etap3data, the tiled
 * background layers, object and line sprites, the texts, the text wrapper and a LayerManager.
 * paint0 must also run before paint1, because it sets the screen size. Each tick run1 advances a
 * counter, moves every object in objrun, clamps life and sets line frames, then paint1 fills the
 * backdrop, paints the layers and draws wrapped texts. Player input reaches objrun only through
 * the key flags and codes held in Etap3data. Player movement scrolls the world through the shared
 * offsets peremfonx and peremfony, which objrun adds to layer and anchored-object positions.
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

public class Etap3 {
	
	int bx;int by;
	
	int ogrkol;
	int ohkol;
	int width;
	int height;

	int width1;
	int height1;
	/**
	 * kolfon is the number of background layers.
	 */
	int pov, kolfon;	
		
	int napr, koloh;
		
	int prx, pry;
	int klj;
	int p,k,kp,pp;
	int fonx,fony, pov1;

	
	/**
	 * kolobj and kolline are the object and line counts copied from Etap3data in objinit and
	 * lineinit.
	 */
	int kolobj, kolline, kolobjg;
	
	
	
	
	int glob[]={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},glob1[]={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};	
	
	boolean new1;
	private MultiLineText MLT;
	Player player;

	String adprith, adohrana;
	String[] adim;
	String[] adfon = new String[20];
	String[] adobj = new String[50];
	String[] adline = new String[50];
	String adlives;
	String str = "";
	String napr_tr;

	int kl1, kl2, kl3;
	/**
	 * Per object, the waypoint chosen on arrival, written as a 0-based index; tek_t takes it as
	 * the current waypoint at the next arrival.
	 */
	int[] tek_t1= {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	Etap3data etap3data;
	int col_r, col_g, col_b;
	
	int[] por;
	
	

	/**
	 * Tick counter cycling 0 to 10; turning and frame-rate gates in objrun test it.
	 */
	int schetchik;
	
	boolean probj1;
	
	int[] tek_t = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * Per text, which of its strings paint1 draws.
	 */
	int[] tek_str = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	
	Sprite obj[] = new Sprite [50];
	/**
	 * line[i][j] is sprite j of line i; this caps lines and sprites per line at 10 each.
	 */
	Sprite line[][] = new Sprite [10][10];
	Sprite lives[] = new Sprite [100];
	/**
	 * Set by init only for objects placed in the LayerManager; objrun parks the other objects at
	 * (-100, -100).
	 */
	boolean vis_obj[] = new boolean[50];
	/**
	 * Index of the object that chasing objects (objtip 2) move toward.
	 */
	int kd; 
	boolean dvig, rasp; 
	TiledLayer fonPole[] = new TiledLayer [50];
	
	/**
	 * Not read anywhere in this class.
	 */
	int objnapr[] = {0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	/**
	 * Per-object behaviour code within a group type: 1, 2, 3, 5 and 6 select different branches in
	 * objrun.
	 */
	int objtip[] = {0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	/**
	 * Step in pixels per tick for objects that patrol or chase.
	 */
	int perobj2 = 1;

	
	boolean qwer, atant;
	boolean atant1;
	boolean perek;
	/**
	 * peremfonx and peremfony accumulate the world scroll; peremx and peremy hold the player step
	 * of the current tick.
	 */
	int peremfonx, peremfony,peremx,peremy;
	int peremfonx_ek, peremfony_ek;
	int skorobj, qwerty;
	
	int[] objx = new int[50];
	int[] objy = new int[50];
	int[] group_obj = new int[50];
	
	/**
	 * Per-object direction. Type 5 objects use 0 to 7; the other moving types use 1 right, 2 up, 3
	 * left, 4 down, which index obj_stop and obj_go minus one.
	 */
	int[] naprobj = new int[50];
	int[] poragobj = new int[50];
	/**
	 * Type 5 speed in tenths of a pixel per tick, kept between -10 and 20.
	 */
	int[] speed_ob = new int[50];
	/**
	 * Fixed offset added, with the scroll, to world positions.
	 */
	int delraspx, delraspy;
	int dd1,dd2;
	/**
	 * run1 clamps life to life_min..life_max each tick.
	 */
	int life=10;
	int life_min = 0;
	int life_max = 10;
	int speed=30;
	String speed_t;
	
	Image imlives;
	/**
	 * gr_obj[g] lists object indices in group g and kol_obj[g] counts them; built in objinit.
	 */
	int [][] gr_obj = new int [20][20];
	int [] kol_obj = new int [20];
	int [] line_ob = new int [20];
	/**
	 * Per line, how many leading sprites show frame 0; the rest show frame 1.
	 */
	int [] line_tek = new int [20];
	int koltext;
	int [] raspxtext = new int [20];
	int [] raspytext= new int [20];
	int [] text_ob= new int [20];
	String[][] adtext = new String [20][20];
	int [][] text_color = new int [20][20];
	/**
	 * Per object, index of the waypoint a patrolling object heads for.
	 */
	int[] obj_etap = new int[20];
	int kr;
	boolean perem;
	int[] raspxfond = new int[50];
	int[] raspyfond = new int[50];
	/**
	 * World positions of objects, before scroll offsets are added.
	 */
	int[] raspxobd = new int[50];
	int[] raspyobd = new int[50];
	int[] raspxline = new int[50];
	int[] raspyline = new int[50];
	/**
	 * -1, 0 or 1, redrawn each objrun; patrolling objects use it to pick among three next
	 * waypoints.
	 */
	int rand, rand1;
	int kpr;
	/**
	 * obtime is milliseconds since init, wrapped at 12 hours.
	 */
	long obtime, obtime1, obtime2;
	int kat;
	
	int kpor;
	int pkobj[] = new int[50];
	
	/**
	 * Per-object move flags; objrun clears all four for each object at the start of its turn.
	 */
	boolean naprobjl[] = new boolean[50];
	boolean naprobjr[] = new boolean[50];
	boolean naprobju[] = new boolean[50];
	boolean naprobjd[] = new boolean[50];
	
	int k1;
	
	/**
	 * events sets this to 0 when the pound key code arrives.
	 */
	int etap=0;
	
	int hour, minute, second, hundred;

	int prizx, prizy;
	Image imetpriz;
	public Sprite priz;
	
	int life1 = 8;
	int lifeob = 10;
	int patron = 20;
	Image[] iminterf = new Image[2];
	int patronob=30;

	boolean nachalo;
	LayerManager lm;
			
	/**
	 * Order matters: foninit, objinit and lineinit must fill the layers and sprites before they
	 * are appended to the LayerManager below.
	 */
	void init(){
		 delraspx=0; delraspy=0;
		 etap3data = new Etap3data();
		 napr = 1;
		 foninit();
		 objinit();
		 lineinit();
		 textinit();
		 MLT = new MultiLineText();
			    
		    Calendar calendar = Calendar.getInstance();
	  		// Calendar.HOUR runs 0 to 11, so this is milliseconds into the current half-day;
	  		// 1:02:03.004 gives 3,723,004. objrun takes the same reading and subtracts this one,
	  		// modulo 12 hours, to get obtime.
	  		this.obtime1 = calendar.get(Calendar.MILLISECOND)
	        +calendar.get(Calendar.SECOND)*1000
	        +calendar.get(Calendar.MINUTE)*1000*60
	        +calendar.get(Calendar.HOUR)*1000*60*60;
	  		
	  		// LayerManager draws its first appended layer on top, so line sprites end up above
	  		// everything else.
	  		lm = new LayerManager();
	  		for (int i = 0; i < kolline; i++){
	  			for (int j = 0; j < line_ob[i]; j++){
	  				lm.append(line[i][j]);
	  			}
	  		}
	  		
	  		// Priorities run 15 down to 0, so higher numbers are appended earlier and drawn
	  		// higher; at equal priority, objects sit over backgrounds. An object whose number_act
	  		// lies outside 0..15 is never appended and stays invisible.
	  		for(int i = 15; i >= 0; i--){
	  			for (int j = 0; j <= etap3data.quanobj-1; j++){
	  				if (etap3data.number_act[j] == i){	  					
	  					lm.append(obj[j]);
	  					vis_obj[j] = true;
	  				}
	  			}
	  			for (int j = kolfon-1; j >= 0; j--){
		  			if(etap3data.number_fon[j] == i){
		  				lm.append(fonPole[j]);
		  			}
		  		}
	  		}
	  		
	  	}
	 
	/**
	 * One game tick: objrun does all movement, then life is clamped and line frames are refreshed.
	 */
	void run1(){
		// Goes 1, 2, ..., 10, 11, then resets to 0, so schetchik takes eleven values, 0 to 10.
		schetchik++;
		if (schetchik > 10)
		{
			schetchik = 0;
		}
	 	
		objrun();
		
		
    	
    	long hours = this.obtime/3600000;
    	long minutes = this.obtime/60000;
    	long seconds = this.obtime/1000;
    	long hundreds = this.obtime;
    	
    	
    	
    	int koll=1;
    	
    	
    	
    	int z1 = etap3data.quanobj;
    
	    if (life < life_min){life=life_min;}
	    if (life > life_max){life=life_max;}
    	
    	
    	line_tek[0]=3;
    	line_tek[1]=3;
    	
    	
    	// Works like a meter: with line_tek 3 and five sprites, frames are 0, 0, 0, 1, 1.
    	for (int i=0; i<kolline; i++)
    	{
    		for (int j=0; j<line_ob[i]; j++)
    		{
    			if (j < line_tek[i]){line[i][j].setFrame(0);}
    			else line[i][j].setFrame(1);	
    		}
    	} 
    }
	
	/**
	 * Only records the screen size used by paint1 for the backdrop and text wrap width.
	 */
	void paint0(Graphics g, int xv, int yv){
		width=xv;
		height=yv;
	  }
	/**
	 * Must follow init and paint0, since it uses lm, MLT, width and height.
	 */
	void paint1(Graphics g){

		g.setColor(etap3data.col_ek1, etap3data.col_ek2, etap3data.col_ek3);
	 	g.fillRect(0,0,width,height);
	 	
	 	lm.paint(g, 0, 0);

		// kl1 and kl2 are fields, so they carry over between texts and frames when a code is not
		// matched.
		for(int i = 0; i <= koltext-1; i++){
			g.setColor(text_color[i][0], text_color[i][1], text_color[i][2]);
			// Any value other than 1, 2 and 3 keeps the face from the previous text.
			switch(etap3data.text_p1[i]){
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
			switch(etap3data.text_p2[i]){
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
			// Only one style applies; later checks win, so underline beats italic, and italic
			// beats bold.
			kl3 = Font.STYLE_PLAIN;
			if (etap3data.text_p3[i] == 1){kl3 = Font.STYLE_BOLD;}
			if (etap3data.text_p4[i] == 1){kl3 = Font.STYLE_ITALIC;}
			if (etap3data.text_p5[i] == 1){kl3 = Font.STYLE_UNDERLINED;}

			// Wrap width runs from the text's x to the right screen edge. The call rewraps the
			// string on every paint.
			MLT.SetTextPar(raspxtext[i], raspytext[i], width-raspxtext[i], height, 5, kl2, kl3, kl1, g, adtext[i][tek_str[i]]);
			MLT.DrawMultStr();
		}
	}
	
		void keyPressed(int key){
			etap3data.keyPressed(key);
		}
		void keyReleased(int key){
			     
			etap3data.keyReleased(key);
	         // Once no direction key is held, dvobj1 goes false and type 1 objects switch to their
	         // stop sequence.
	         if (!etap3data.left & !etap3data.right & !etap3data.up & !etap3data.down){
	        	 etap3data.dvobj1 = false;
		    }    
			
		} 			
		
	/**
	 * Loads every object sprite at its configured position, then builds the per-group index lists.
	 */
	void objinit(){
		kolobj = etap3data.quanobj;
		for (int i=0; i<=kolobj-1; i++){
			// Starts each object facing direction 1, which the frame-sequence lookups need to be
			// at least 1.
			naprobj[i] = 1;
		}
		  final Image image[] = new Image[kolobj];
		  for (int i=0; i<=kolobj-1; i++){
			  group_obj[i] = etap3data.group_obj[i];

			  adobj[i] = etap3data.adobj[i];
			  
			  // If loading fails, the image stays null and the Sprite constructor then throws
			  // NullPointerException.
			  try {	image[i] = Image.createImage(adobj[i]);}
				   catch (IOException ioe) {}   
			  obj[i] = new Sprite(image[i], etap3data.tileWidthob[i], etap3data.tileHeightob[i]);	

			  raspxobd[i] = etap3data.raspxob[i];
			  raspyobd[i] = etap3data.raspyob[i];
		
			  obj[i].setPosition(raspxobd[i], raspyobd[i]);
		}	
	 
		// Clears only the first 16 groups and slots, matching the 16 slots scanned below.
		for(int i=0; i<=15; i++){
	  		 for(int j=0; j<=15; j++){
	  			 gr_obj[i][j]=0;		
	  		 }	
	  	 }
		
		// Slot value 0 counts as empty. Each object goes into slot 0 if that is empty, otherwise
		// into the first empty slot after a filled slot that is not itself. For objects 2 and 5 in
		// group 1, this gives gr_obj[1][0]=2, gr_obj[1][1]=5 and kol_obj[1]=2.
		for(int i=0; i<=kolobj-1; i++){
			 for(int j=0; j<=15; j++){
				 if (gr_obj[etap3data.group_obj[i]][j]==0 & j==0) {
					 gr_obj[etap3data.group_obj[i]][j] = i;
					 kol_obj[etap3data.group_obj[i]] = kol_obj[etap3data.group_obj[i]] + 1;
				 }
				 if (j != 0){
					 if (gr_obj[etap3data.group_obj[i]][j]==0 & gr_obj[etap3data.group_obj[i]][j-1] != i & gr_obj[etap3data.group_obj[i]][j-1] != 0){
						 gr_obj[etap3data.group_obj[i]][j]=i;
						 kol_obj[etap3data.group_obj[i]] = kol_obj[etap3data.group_obj[i]] + 1; 
					 } 
				 }
			 }						 
		}
	}
		
	/**
	 * Each line is a row of line_ob[i] sprites sharing one image.
	 */
	void lineinit(){
		kolline=etap3data.quanline;
		  final Image image[] = new Image[kolline];
		  for (int i=0; i<kolline; i++){
			  adline[i] = etap3data.adline[i];
			  
			  raspxline[i] = etap3data.raspxline[i];
			  raspyline[i] = etap3data.raspyline[i];
			
			  
			  line_ob[i] = etap3data.line_ob[i];
			  try {
				  image[i] = Image.createImage(adline[i]);
			  }
			  catch (IOException ioe) {}	 
			  for (int j=0; j<line_ob[i]; j++){
				  line[i][j] = new Sprite(image[i], etap3data.Widthline[i], etap3data.Heightline[i]);
				  // Sprites sit side by side: with x 10 and width 8, they are placed at 10, 18,
				  // 26.
				  line[i][j].setPosition(raspxline[i]+j*etap3data.Widthline[i], raspyline[i]);
			  }			  
		}	

	}
	
	/**
	 * Copies text positions, strings and colours; at most 20 texts of 20 strings each fit the
	 * arrays.
	 */
	void textinit(){
		koltext = etap3data.quantext;
		  for (int i=0; i<=koltext-1; i++){
			  raspxtext[i] = etap3data.raspxtext[i];
			  raspytext[i] = etap3data.raspytext[i];
			  text_ob[i] = etap3data.text_ob[i];
			  for (int j=0; j<text_ob[i]; j++){
				  adtext[i][j] = etap3data.adtext[i][j];
			  }
			  for (int j=0; j<3; j++){
				  text_color[i][j]=etap3data.text_color[i][j];
			  }
		  }
	}
	
	/**
	 * Reads each layer's cell map from resource "fon<number>-<j>.txt", then builds a TiledLayer
	 * per layer and fills its cells.
	 */
	void foninit(){
	  	kolfon = etap3data.kolfon;
	   
	    String text;
	    // Room for 10 layers of up to 10000 cells each.
	    int[][] mass = new int[10][10000];
	    for (int j=0; j<kolfon; j++){
	    	text = getText("fon"+etap3data.number+"-"+Integer.toString(j)+".txt");
	    	
	    	// comma-separated tile indices of the layer
	    	for (int kol=0;;kol++){
	    		// Stops once two or fewer characters remain, so a short trailing remnant after the
	    		// last comma is ignored.
	    		if (text.length()<=2){
  	    			break;
  	    		}
  	    		int i = 0; 
  	    		int i1=i;
  	    		// Every value must be followed by a comma; without one, indexOf returns -1 and
  	    		// substring throws.
  	    		int ii = text.indexOf(",", i);
  	    		String str1 = text.substring(i, ii);
     	 		text = text.substring(ii+1 ,text.length());
     	 		// parseInt rejects spaces and line breaks, so the list must hold only digits and
     	 		// commas.
     	 		mass[j][kol] = Integer.parseInt(str1);
    		 }
	    	
	    }
	   
		  final Image image[] = new Image[kolfon];
		  for (int i=0; i<kolfon; i++){
			  adfon[i] = etap3data.adfon[i];
			  try {
				  image[i] = Image.createImage(adfon[i]);
			  }
			  catch (IOException ioe) {}
			  
			  fonPole[i] = new TiledLayer (etap3data.columns[i], etap3data.rows[i], image[i], etap3data.tileWidth[i], etap3data.tileHeight[i]);
			  for (int j=0; j<etap3data.rows[i]; j++){
				  for (int k=0; k<etap3data.columns[i]; k++){
					  // Cells are read row by row: with 4 columns, column 1 of row 2 takes
					  // mass[i][9]. A tile index above the image's tile count makes setCell throw.
					  fonPole[i].setCell(k, j, mass[i][k+j*etap3data.columns[i]]);
				  }
			  }
			  
		}
	}

	
	/**
	 * Moves all objects for one tick, then places layers, lines and anchored objects from the
	 * scroll offsets and consumes the one-shot key codes.
	 */
	void objrun()	{
		// After this, glob and glob1 refer to the same array.
		glob=glob1;
		  Random random = new Random();
		  
	  	  random.nextInt();
	  	  rand = random.nextInt();
	  	  // reduce to -1, 0 or 1
	  	  rand1 = rand/1000000000;
	  	  // Integer division truncates toward zero: 1,500,000,000 gives 1, 800,000,000 gives 0,
	  	  // and -2,100,000,000 gives -2, clamped to -1.
	  	  if(rand1<0){rand1=-1;}
	  	  if(rand1>0){rand1=1;}	  
	  	  
	  	  Calendar calendar = Calendar.getInstance();
		  this.obtime2 = calendar.get(Calendar.MILLISECOND)
		        +calendar.get(Calendar.SECOND)*1000
		        +calendar.get(Calendar.MINUTE)*1000*60
		        +calendar.get(Calendar.HOUR)*1000*60*60;		  
		  // Adding 12 hours before the modulo keeps the result positive across the half-day wrap:
		  // start 43,000,000 and now 100,000 give 300,000.
		  this.obtime = (this.obtime2 - this.obtime1 + 43200000) % 43200000;

		  
		  for(int i=0; i<=kolobj-1; i++){
		  		
			  // events runs mid-loop only when there are more than 12 objects; it runs again after
			  // the loop.
			  if (i==12){
				events();
					
			  }
			  skorobj++;
			  
			  naprobjl[i] = false;
			  naprobjr[i] = false;
			  naprobju[i] = false;
			  naprobjd[i] = false;
			  
			  	
				  // Type 5 objects steer in eight directions and scroll the world instead of
				  // moving on screen.
				  if(etap3data.type_obj[etap3data.group_obj[i]] == 5 && objtip[i] != 5){
					  skorobj = 0;
					  
					  // Turning happens only on ticks with schetchik 0, once every 11 ticks. Left
					  // increases the direction, wrapping 7 to 0; right decreases it.
					  if (etap3data.left && schetchik == 0){
						  naprobj[i] = naprobj[i]+1;
						  if (naprobj[i] > 7)	{naprobj[i] = 0;}	
					  }
					  if (etap3data.right && schetchik == 0){
						  naprobj[i] = naprobj[i]-1;
						  if (naprobj[i] < 0)	{naprobj[i] = 7;}
						}
					  if (etap3data.up && speed_ob[i] < 20){
						  speed_ob[i] = speed_ob[i]+1;							
					  }
					  if (etap3data.down && speed_ob[i] > -10){
						  speed_ob[i] = speed_ob[i]-1;							
					  }
					  obj[i].setFrame(naprobj[i]);
					  
					  perem = true;
					  // Speed is kept in tenths, so 0 to 9 gives a step of 0, 10 to 19 gives 1, 20
					  // gives 2 and -10 gives -1.
					  int dopfonx = speed_ob[i]/10;
					  // Direction 0 is +x, and each step up turns 45 degrees counter-clockwise on
					  // screen, through up (2), left (4) and down (6). Each branch moves the
					  // sprite by a trial step, tests it against obstacle layers, scrolls the
					  // world the opposite way if nothing is hit, and then moves the sprite back.
					  // A hit sets speed to 0.
					  if (naprobj[i] == 0){					  
						  obj[i].move(dopfonx, 0);
						  for(int j=0; j<=kolfon-1; j++){ 
								if( etap3data.fon_obstacle[j] &
										obj[i].collidesWith(fonPole[j], false)){
									speed_ob[i] = 0;
									perem = false;
								}
						  } 
						  if (perem == true) {peremfonx = peremfonx - dopfonx;}
						  obj[i].move(-dopfonx, 0);						  
					  }
					  if (naprobj[i] == 1){					  
						  obj[i].move(dopfonx, -dopfonx);
						  for(int j=0; j<=kolfon-1; j++){ 
								if( etap3data.fon_obstacle[j] &
										obj[i].collidesWith(fonPole[j], false)){
									speed_ob[i] = 0;
									perem = false;
								}
						  } 
						  if (perem == true) {
							  peremfonx = peremfonx - dopfonx;
							  peremfony = peremfony + dopfonx;
						  }
						  obj[i].move(-dopfonx, dopfonx);						  
					  }
					  if (naprobj[i] == 2){					  
						  obj[i].move(0, -dopfonx);
						  for(int j=0; j<=kolfon-1; j++){ 
								if( etap3data.fon_obstacle[j] &
										obj[i].collidesWith(fonPole[j], false)){
									speed_ob[i] = 0;
									perem = false;
								}
						  } 
						  if (perem == true) {
							  peremfony = peremfony + dopfonx;
						  }
						  obj[i].move(0, dopfonx);						  
					  }
					  if (naprobj[i] == 3){					  
						  obj[i].move(-dopfonx, -dopfonx);
						  for(int j=0; j<=kolfon-1; j++){ 
								if( etap3data.fon_obstacle[j] &
										obj[i].collidesWith(fonPole[j], false)){
									speed_ob[i] = 0;
									perem = false;
								}
						  } 
						  if (perem == true) {
							  peremfonx = peremfonx + dopfonx;
							  peremfony = peremfony + dopfonx;
						  }
						  obj[i].move(dopfonx, dopfonx);						  
					  }
					  if (naprobj[i] == 4){					  
						  obj[i].move(-dopfonx, 0);
						  for(int j=0; j<=kolfon-1; j++){ 
								if( etap3data.fon_obstacle[j] &
										obj[i].collidesWith(fonPole[j], false)){
									speed_ob[i] = 0;
									perem = false;
								}
						  } 
						  if (perem == true) {							  
							  peremfonx = peremfonx + dopfonx;
						  }
						  obj[i].move(dopfonx, 0);						  
					  }
					  if (naprobj[i] == 5){					  
						  obj[i].move(-dopfonx, dopfonx);
						  for(int j=0; j<=kolfon-1; j++){ 
								if( etap3data.fon_obstacle[j] &
										obj[i].collidesWith(fonPole[j], false)){
									speed_ob[i] = 0;
									perem = false;
								}
						  } 
						  if (perem == true) {							  
							  peremfonx = peremfonx + dopfonx;
							  peremfony = peremfony - dopfonx;
						  }
						  obj[i].move(dopfonx, -dopfonx);						  
					  }
					  if (naprobj[i] == 6){					  
						  obj[i].move(0, dopfonx);
						  for(int j=0; j<=kolfon-1; j++){ 
								if( etap3data.fon_obstacle[j] &
										obj[i].collidesWith(fonPole[j], false)){
									speed_ob[i] = 0;
									perem = false;
								}
						  } 
						  if (perem == true) {							  
							  peremfony = peremfony - dopfonx;
						  }
						  obj[i].move(0, -dopfonx);						  
					  }
					  if (naprobj[i] == 7){					  
						  obj[i].move(dopfonx, dopfonx);
						  for(int j=0; j<=kolfon-1; j++){ 
								if( etap3data.fon_obstacle[j] &
										obj[i].collidesWith(fonPole[j], false)){
									speed_ob[i] = 0;
									perem = false;
								}
						  } 
						  if (perem == true) {
							  peremfonx = peremfonx - dopfonx;
							  peremfony = peremfony - dopfonx;
						  }
						  obj[i].move(-dopfonx, -dopfonx);						  
					  }
				  }
			  
				  
				  // This expression is schetchik modulo speed_ob from Etap3data, which must not be
				  // 0. With 2, the gate passes on ticks 0, 2, ..., 10 and then 0 again, since the
				  // counter wraps after 10.
				  if(etap3data.type_obj[etap3data.group_obj[i]] == 1 && schetchik-(schetchik/etap3data.speed_ob[i])*etap3data.speed_ob[i] == 0)
				  {
					  if (objtip[i] != 5)
					  {
	   					 skorobj = 2;					 						 
	   					 // When several keys are held, the last match wins: down over up over
	   					 // right over left.
	   					 if (etap3data.left) 		 {naprobjl[i] = true; naprobj[i] = 3;}
	   					 if (etap3data.right) 		 {naprobjr[i] = true; naprobj[i] = 1;}
	   					 if (etap3data.up)        	 {naprobju[i] = true; naprobj[i] = 2;}
	   					 if (etap3data.down)        {naprobjd[i] = true; naprobj[i] = 4;}
		   					
	   					 // pk of 10 marks a stop, so the next moving tick restarts the walk
	   					 // sequence, and so does a turn.
	   					 if (etap3data.dvobj1 == false)
	   					 {
	   						 obj[i].setFrameSequence(por);
	   						 obj[i].setFrameSequence(etap3data.obj_stop[naprobj[i]-1][i]);
	   						 etap3data.pk[i] = 10;
	   					 }
	   					 
	   					 if (etap3data.dvobj1 == true)
	   					 {
	   						 if(etap3data.pk[i] != naprobj[i]){
	   	   						 obj[i].setFrameSequence(etap3data.obj_go[naprobj[i]-1][i]);
	   						 }
	   						 
	   						 etap3data.pk[i] = naprobj[i];
	   					 }
		   					 
	   					 obj[i].nextFrame();
	   					 peremx = 0; 
	   					 peremy = 0; 	
	   					 perem = true;
		   					
	   					 // Here the last match wins the other way: right over left on x, and up
	   					 // over down on y.
	   					 if (etap3data.left) {peremx = -2;}
	   					 if (etap3data.right) {peremx = 2;}
	   					 if (etap3data.down) {peremy = 2;}
	   					 if (etap3data.up) {peremy = -2;}
		   					
	   					 // Same trial-move pattern: the world scrolls 2 pixels per axis unless the
	   					 // trial position hits an obstacle. The sprite is then put back at its
	   					 // stored position, so it stays fixed on screen.
	   					 obj[i].move(peremx, peremy);
	   					 for(int j=0; j<=kolfon-1; j++){
	   						 if( etap3data.fon_obstacle[j] & obj[i].collidesWith(fonPole[j], false)){
	   							 perem = false;
	   						 }
	   					 } 
	   					 if (perem == true) {
	   						 peremfonx = peremfonx - peremx;
	   						 peremfony = peremfony - peremy;
	   					 }
	   					 obj[i].move(-peremx,-peremy);
	   					 obj[i].setPosition(raspxobd[i],  raspyobd[i]);
	   					 if (vis_obj[i]!=true) 
	   					 {
	   						 obj[i].setPosition(-100, -100);
	   					 }
		   					
					  }
					  if(objtip[i] == 5)
					  {
						  obj[i].setFrameSequence(etap3data.obj_dead[naprobj[i]-1][i]);
	   					  obj[i].setTransform(Sprite.TRANS_ROT90);	   					  
					  }
	   					 
				  }
				              
				  // Type 2 objects act on the same gated ticks as type 1.
				  if(etap3data.type_obj[etap3data.group_obj[i]] == 2 && schetchik-(schetchik/etap3data.speed_ob[i])*etap3data.speed_ob[i] == 0)
				  {
					  if (naprobjl[i]) {naprobj[i] = 3;}
					  if (naprobjr[i]) {naprobj[i] = 1;}
					  if (naprobju[i]) {naprobj[i] = 2;}
					  if (naprobjd[i]) {naprobj[i] = 4;}
					  if (objtip[i] == 1)
					  {
						  if (pkobj[i] != naprobj[i])
						  {
							  obj[i].setFrameSequence(etap3data.obj_stop[naprobj[i]-1][i]);
						  }
					  }
					  if (objtip[i] == 3)
					  {obj[i].setFrameSequence(etap3data.obj_stop[naprobj[i]-1][i]); pkobj[i] = 10;}
					   
					  if(objtip[i] == 5)
					  {						  
						  obj[i].setFrameSequence(etap3data.obj_dead[naprobj[i]-1][i]); 
						  obj[i].setTransform(Sprite.TRANS_ROT90);
						  pkobj[i] = 10;						 				   					  
					  }
					  
					  // Patrol: the waypoint is in world coordinates, and adding delraspx and the
					  // scroll offset converts it to screen coordinates.
					  if (objtip[i] == 6)
	   					 {	   						 
		   							int[][] objxt = etap3data.objxt;
		   							int[][] objyt = etap3data.objyt;
			   						int[] obj_t = etap3data.obj_t;
			   						// Uses the object's group minus one to read the waypoint
			   						// count, so this path needs group numbers from 1.
			   						int i1=etap3data.group_obj[i]-1;			   						
			   						speed_ob[i] = 5;
			   						int objxt0 = objxt[i][obj_etap[i]] + delraspx + peremfonx;
			   						int objyt0 = objyt[i][obj_etap[i]] + delraspy + peremfony;
			   						
			   						// Distance to the waypoint, corrected by this tick's player
			   						// step.
			   						int rasprx = obj[i].getX()-objxt0-peremx;
			   						int raspry = obj[i].getY()-objyt0-peremy;
			   						if (rasprx<0) {rasprx=-rasprx;}
			   						if (raspry<0) {raspry=-raspry;}
			   						
			   						// Several flags can be set at once, so the object moves
			   						// diagonally. A target at x 100 with the object at 103 and no
			   						// scroll sets left.
			   						if (obj[i].getX()>objxt0 & obj[i].getX()>objxt0+peremx) {naprobjl[i] = true; naprobj[i] = 3;}
		   					 		if (obj[i].getX()<objxt0 & obj[i].getX()<objxt0+peremx) {naprobjr[i] = true; naprobj[i] = 1;}
		   					 		if (obj[i].getY()>objyt0 & obj[i].getY()>objyt0+peremy) {naprobju[i] = true; naprobj[i] = 2;}
		   					 		if (obj[i].getY()<objyt0 & obj[i].getY()<objyt0+peremy) {naprobjd[i] = true; naprobj[i] = 4;}
		   					 		  
		   					 		  
		   					 		// Closer than 5 pixels on both axes counts as arrival. The
		   					 		// next waypoint is one of three entries in obj_tr, chosen by
		   					 		// rand1 and stored 1-based, hence the minus one.
		   					 		if (rasprx < 5 & raspry < 5)
				                      {
		   					 			 tek_t[i] = tek_t1[i];
		   					 			 if (rand1 == -1) {
		   					 				 tek_t1[i] = etap3data.obj_tr[i][tek_t[i]][0] - 1;
		   					 				obj_etap[i] = etap3data.obj_tr[i][tek_t[i]][0] - 1;
		   					 			 }
				                    	 if (rand1 == 0) {
				                    		 tek_t1[i] = etap3data.obj_tr[i][tek_t[i]][1]-1;
				                    		 obj_etap[i] = etap3data.obj_tr[i][tek_t[i]][1]-1;
				                    	 }
				                    	 if (rand1 == 1) {
				                    		 tek_t1[i] = etap3data.obj_tr[i][tek_t[i]][2]-1;
				                    		 obj_etap[i] = etap3data.obj_tr[i][tek_t[i]][2]-1;
				                    	 }
				                      }
		   					 		// Reaching the waypoint count wraps back to waypoint 0.
		   					 		if(obj_etap[i] == obj_t[i1]){
		   					 			obj_etap[i] = 0;
		   					 		}
		   					 	
		   					 	k1=0;
		   					 		
		   					 	if (pkobj[i] != naprobj[i])
		   					 	{
		   					 		obj[i].setFrameSequence(etap3data.obj_go[naprobj[i]-1][i]);
		   					 	}
		   					 	
		   					 	pkobj[i] = naprobj[i];
		   					 	obj[i].nextFrame();
		   					 	
		   					 	// Moves the sprite and updates the stored world position, so the
		   					 	// later anchored placement keeps it.
		   					 	if (naprobjl[i]) {obj[i].move(-perobj2, 0); raspxobd[i]=raspxobd[i]-perobj2;}
		   						if (naprobjr[i]) {obj[i].move(perobj2, 0); raspxobd[i]=raspxobd[i]+perobj2;}
		   						if (naprobju[i]) {obj[i].move(0, -perobj2); raspyobd[i]=raspyobd[i]-perobj2;}
		   						if (naprobjd[i]) {obj[i].move(0, perobj2);  raspyobd[i]=raspyobd[i]+perobj2;}
		   					 	
	   					 }
					  
	   					 // Chase: steps toward object kd one pixel per axis per gated tick.
	   					 if (objtip[i] == 2)
	   					 {
			   						if (obj[i].getX()>obj[kd].getX()) {naprobjl[i] = true; naprobj[i] = 3;}
		   					 		if (obj[i].getX()<obj[kd].getX()) {naprobjr[i] = true; naprobj[i] = 1;}
		   					 		if (obj[i].getY()>obj[kd].getY()) {naprobju[i] = true; naprobj[i] = 2;}
		   					 		if (obj[i].getY()<obj[kd].getY()) {naprobjd[i] = true; naprobj[i] = 4;}
		   					 		
		   					 		k1=0;
		   					 		
		   					 		if (pkobj[i] != naprobj[i])
		   					 		{
		   					 			obj[i].setFrameSequence(etap3data.obj_go[naprobj[i]-1][i]);
		   					 		}
		   					 		
		   					 		pkobj[i] = naprobj[i];
		   					 		obj[i].nextFrame();
		   					 		
		   					 		// Each axis step is undone, on sprite and stored position
		   					 		// alike, if it lands in an obstacle layer.
		   					 		if (naprobjl[i]) {perem = true; obj[i].move(-perobj2, 0); raspxobd[i]=raspxobd[i]-perobj2;
		   					 			for(int i1=0; i1<=kolfon-1; i1++){ 
			   								if( etap3data.fon_obstacle[i1] & obj[i].collidesWith(fonPole[i1], false)){
			   									
			   									perem = false;

			   								}
			   							}
		   					 			if (perem == false) {obj[i].move(perobj2, 0); raspxobd[i]=raspxobd[i]+perobj2;}
		   					 		}
		   					 		if (naprobjr[i]) {perem = true; obj[i].move(perobj2, 0); raspxobd[i]=raspxobd[i]+perobj2;
		   					 			for(int i1=0; i1<=kolfon-1; i1++){ 
			   								if( etap3data.fon_obstacle[i1] & obj[i].collidesWith(fonPole[i1], false)){
			   									
			   									perem = false;

			   								}
			   							}
		   					 			if (perem == false) {obj[i].move(-perobj2, 0); raspxobd[i]=raspxobd[i]-perobj2;}
		   					 		}
		   					 		if (naprobju[i]) {perem = true; obj[i].move(0, -perobj2); raspyobd[i]=raspyobd[i]-perobj2;
		   					 			for(int i1=0; i1<=kolfon-1; i1++){ 
			   								if( etap3data.fon_obstacle[i1] & obj[i].collidesWith(fonPole[i1], false)){
			   									
			   									perem = false;

			   								}
			   							}
		   					 			if (perem == false) {obj[i].move(0, perobj2); raspyobd[i]=raspyobd[i]+perobj2;}
		   					 		}
		   					 		if (naprobjd[i]) {perem = true; obj[i].move(0, perobj2); raspyobd[i]=raspyobd[i]+perobj2;
		   					 			for(int i1=0; i1<=kolfon-1; i1++){ 
			   								if( etap3data.fon_obstacle[i1] & obj[i].collidesWith(fonPole[i1], false)){
			   									
			   									perem = false;

			   								}
			   							}
		   					 			if (perem == false) {obj[i].move(0, -perobj2); raspyobd[i]=raspyobd[i]-perobj2;}
		   					 		}
	   					 }
				  }
				  
				  
		}
					    	
		events();
	    

	    
		// Backgrounds follow the world scroll, plus each layer's own offset.
		for(int i=0; i<=kolfon-1; i++){ 
			fonPole[i].setPosition(delraspx + peremfonx + etap3data.fonxt[i], delraspy + peremfony + etap3data.fonyt[i]);			
		} 
		// Line sprites keep fixed screen positions and do not scroll.
		for(int i=0; i<=kolline-1; i++){
			for (int i1=0; i1<line_ob[i]; i1++){
			line[i][i1].setPosition(raspxline[i] + i1*etap3data.Widthline[i] ,raspyline[i]);
			}
		}
		for(int i=0; i<=kolobj-1; i++){
			// Only groups with obj_krep 1 are tied to world coordinates; other objects keep the
			// position set above.
			if(etap3data.obj_krep[etap3data.group_obj[i]] == 1){
				obj[i].setPosition(raspxobd[i] + delraspx + peremfonx, raspyobd[i] + delraspy + peremfony);
			}
			 if (vis_obj[i]!=true) {obj[i].setPosition(-100, -100);}
		}
				
				
		// Codes are consumed once per tick, so events sees only codes that arrived since the
		// previous tick.
		etap3data.keyCode1 = 0;
		etap3data.keyCode2 = 0;
	}
	// reads a resource, mapping Windows-1251 Cyrillic bytes to Unicode
	private String getText(String src) {
	     StringBuffer res = new StringBuffer();
	     int ch;
	     DataInputStream myInput = new DataInputStream ( getClass().getResourceAsStream( src ) );
	     try {
	         // Byte 192 becomes 1040, which is U+0410; bytes below 192 map to the same code point.
	         while ((ch = myInput.read()) != -1) {
	             if (ch>=192 && ch <= 255) {
	                 res.append((char) (848+ch));
	             } else {
	                res.append((char) ch);
	              }
	         }
	         myInput.close();
	    } catch ( Exception e ) { }
	return res.toString();
	}
	/**
	 * Wraps a string into lines at spaces for a box and draws them clipped, with a vertical scroll
	 * offset y0. SetTextPar must be called before drawing, since it captures the Graphics and its
	 * clip.
	 */
	public class MultiLineText {
		
		private int x;
		private int y;
		private int w;
		private int h;
		private int fsz;
		private int fst;
		private int fty;
		private int hStr;
		private int y0;
		private int dy;
		private int textheight;
		private Vector StringLines;
		private Graphics g;
		private int gx, gy, gw, gh;
		private String str1;
	
		/**
		 * Scrolling works only when the text is taller than the box, and keeps y0 between h -
		 * textheight and 0. With textheight 100 and h 40, PageDown goes 0, -40, then is clamped at
		 * -60.
		 */
		public void MoveDown(){
			if (textheight > h) {
				y0 -= dy;
				if ( (h - y0) > textheight)
					y0 = h - textheight;
			}
		}
		
		public void MoveUp(){
			if (textheight > h){
				y0 += dy;
				if (y0 > 0)
					y0 = 0;
			}
		}

		public void PageUp(){
			if (textheight > h){
				y0 += h;
				if (y0 > 0)
					y0 = 0;
			}
		}
		
		public void PageDown(){
			if (textheight > h) {
				y0 -= h;
				if ( (h - y0) > textheight)
					y0 = h - textheight;
			}
		}
		
		public void SetTextPar (int x, int y, int w, int h, int dy, int fsz, int fst, int fty, Graphics g, String str) {
			this.x = x; this.y = y; this.w = w; this.h = h;
			this.dy = dy;
			this.fsz = fsz; this.fst = fst; this.fty = fty;
			this.g = g;
			// Saves the caller's clip so DrawMultStr can restore it.
			gx = this.g.getClipX();
			gy = this.g.getClipY();
			gw = this.g.getClipWidth();
			gh = this.g.getClipHeight();
			this.g.setFont( Font.getFont( fty, fst, fsz ) );
			
			StringLines = null;
			StringLines = new Vector(1);
			
			int i = 0;
			int i1 = 0;
			int i2 = 0;
			int i3 = 0;
			int len = str.length();
			hStr = this.g.getFont().getHeight();
			boolean trywordbreak = true;
			y0 = 0;

			// i is the start of the next word, including its leading space, and i3 is the width of
			// the current line. A word joins the line only while the total stays strictly below w,
			// so a line exactly w wide wraps.
			while (trywordbreak) {
				i1  = str.indexOf(" ", i + 1);
				// No further space, so this word runs to the end of the string and the loop ends.
				// An empty string yields one empty line.
				if (i1 <= i) {
					i1 = len;
					trywordbreak = false;
				}
				int l = this.g.getFont().stringWidth(str.substring(i, i1));
				if ( (i3 + l) < this.w) {
					i3 += l; 
					i = i1;
					continue;
				} 
				
				// Closes the line before the word that did not fit.
				StringLines.addElement(str.substring(i2, i));
				i2 = i + 1;
				// The new line starts after the space, so its width leaves the space out.
				i3 = l = this.g.getFont().stringWidth(str.substring(i2, i1));
				
				// a word wider than the line is split by characters
				if (l > this.w){
					int i5 = i;
					while (i3 > this.w){
						// Grows the piece until it reaches w, then backs off one character, so
						// each piece is narrower than w.
						for (int i4 = 0; (i4 < this.w); i4 = this.g.getFont().stringWidth(str.substring(i2, i5))){
							++i5;
						}
						--i5;
						int l1 = this.g.getFont().stringWidth(str.substring(i2, i5));
						StringLines.addElement(str.substring(i2, i5));
						i3 -= l1;
						i = i5;
						i2 = i5;
					}
					i3 = 0;
					continue;
				}
				i = i1;
			}
			
			// The last line is added after the loop; height is line count times font height.
			StringLines.addElement(str.substring(i2, len));
			textheight = StringLines.size() * hStr;
		}
		
		/**
		 * Draws from offset y0, skipping lines wholly above the box and stopping once past its
		 * bottom.
		 */
		public void DrawMultStr() {
			g.setClip( x, y, w, h );
			int tempy = y0;
			g.setFont( Font.getFont( fty, fst, fsz ) );
			
			for ( int i = 0; i < StringLines.size(); ++i) {
				if ((tempy + hStr) > 0)
					this.g.drawString(StringLines.elementAt(i).toString(), x + 1, y + tempy , Graphics.LEFT | Graphics.TOP);
				tempy += hStr;
				if (tempy > h)
					break;
			}
			
			// Restores the clip saved by SetTextPar, not the one current at this call.
			g.setClip( gx, gy, gw, gh );
		}
	}
 	/**
 	 * Checked from objrun before the key codes are cleared; the pound key code resets etap to 0.
 	 */
 	void events(){
	 	
	 	if (etap3data.keyCode1 == Canvas.KEY_POUND){etap = 0; }
 	}
}

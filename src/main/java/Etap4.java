/*
 * Builds one game stage from the settings in an Etap4data instance and runs it tick by tick. init
 * loads background tile maps from comma-separated resource files, creates the object sprites, the
 * rows of line sprites and the text blocks, and stacks them in one LayerManager. run1 is the
 * per-tick step: it calls objrun, which moves each object according to its group's type, scrolls
 * the backgrounds through the shared offsets peremfonx and peremfony, and then places every layer
 * again. paint0 must supply the screen size before paint1 fills the screen, paints the layers and
 * draws each text through the inner MultiLineText wrapper. Key presses and releases are passed to
 * Etap4data, whose direction flags and key codes objrun reads and clears.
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

public class Etap4 {
       int bx;
       int by;
       int ogrkol;
       int ohkol;
       int width;
       int height;
       int width1;
       int height1;
       int pov;

       /**
        * Number of background TiledLayers, set in foninit from Etap4data. It bounds every loop
        * over fonPole and must not exceed the 10 rows of the cell buffer built there.
        */
       int kolfon;
       int napr;
       int koloh;
       
       int prx;
       int pry;
     
      
       int klj;
       int p;
       int k;
       
       int kp;
       int pp;
      
       int fonx;
       int fony;
       int pov1;
       
       /**
        * Number of object sprites, copied from Etap4data.quanobj in objinit. It bounds the loops
        * over obj and the other per-object arrays, which hold 50 entries.
        */
       int kolobj;
       /**
        * Number of line rows, taken from Etap4data.quanline. It can be at most 10 because line has
        * 10 rows.
        */
       int kolline;
       int kolobjg;
       boolean new1;

       int[] glob = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
                     0,0,0,0, 0,0,0,0,};
       int[]  glob1= {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,
                     0,0,0,0, 0,0,0,0,};                                     
       private MultiLineText MLT;
 
       Player player;
       int dd1;
       int dd2;
       boolean perek;
       boolean dvig;
       boolean rasp;
       boolean qwer;
       boolean atant;
       boolean atant1;
       String adprith;
       String adohrana;
       String[] adim;
       String[] adfon = new String[20];
       String[] adobj = new String[50];
       String[] adline = new String[50];
       String adlives;
       String str = "";
       String napr_tr;
       int kl1;//гарнитура шрифта (0 - системный, 32 - моноширинный, 64 - пропорциональный)
       int kl2;//размер шрифта (8 - мелкий, 0 - средний, 16 - крупный)
       int kl3;//стиль шрифта (0 - обычн, 1 - жирн, 2 - курсив, 4 - подчёркнутый)
       int[] tek_t1 = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
       /**
        * Source of all stage settings. init creates it before any loader runs, because every
        * loader reads from it.
        */
       Etap4data etap4data;
       int col_r;
       int col_g;
       int col_b;
       int[] por;
       /**
        * Tick counter that cycles from 0 to 10 in run1; objrun uses it to run some steps only on
        * certain ticks.
        */
       int schetchik;
       boolean probj1;
       int[] tek_t = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
       int[] tek_str = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
       /**
        * Index of the object that objects of kind 2 chase in objrun.
        */
       int kd;
       /**
        * Object sprites, indexed the same way as raspxobd, naprobj and the other per-object
        * arrays.
        */
       Sprite[] obj = new Sprite[50];
       /**
        * Line sprites. Row q holds line_ob[q] equal tiles laid side by side, so both indexes must
        * stay below 10.
        */
       Sprite[][] line = new Sprite[10][10];
       Sprite[] lives = new Sprite[100];
       /**
        * Set in init for each object placed in the layer stack; objrun parks any object left false
        * at (-100, -100).
        */
       boolean[] vis_obj = new boolean[50];
       TiledLayer[] fonPole = new TiledLayer[50];
       int[] objnapr = {0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
       int[] objtip = {0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
       /**
        * Step in pixels per processed tick for objects of kinds 2 and 6.
        */
       int perobj2 = 1;
       /**
        * Background scroll offset, added to every background position and to the position of
        * objects tied to the world. Objects of types 5 and 1 move by changing this offset rather
        * than their own sprite position.
        */
       int peremfonx;
       int peremfony;
       /**
        * Last step taken by a type-1 object: -2, 0 or 2 on each axis. Kind-6 objects also read it
        * when aiming at their waypoint.
        */
       int peremx;
       int peremy;
       int peremfonx_ek;
       int peremfony_ek;
       int skorobj;
       int qwerty;
       int[] objx = new int[50];
       int[] objy = new int[50];
       int[] group_obj = new int[50];
       /**
        * Heading per object. Group type 5 uses 0 to 7 for eight directions. The other paths use 1
        * right, 2 up, 3 left and 4 down, and index the sequence tables with naprobj-1, so for them
        * the heading must never be 0.
        */
       int[] naprobj = new int[50];
       int[] poragobj = new int[50];
       /**
        * Speed of a type-5 object in tenths of a pixel per tick, kept between -10 and 20. It is
        * separate from Etap4data.speed_ob, which sets how often other objects update.
        */
       int[] speed_ob = new int[50];
       /**
        * Extra shift added to backgrounds and world-tied objects; init sets both to 0.
        */
       int delraspx;
       int delraspy;
       int life = 10;
       int life_min = 0;
       int life_max = 10;
       int speed = 30;
       String speed_t;
       Image imlives;
       /**
        * Group membership table. Row g lists the object indexes of group g; objinit fills it, with
        * 0 marking an empty slot.
        */
       int[][] gr_obj = new int[20][20];
       /**
        * Member count per group, incremented by objinit as it fills gr_obj.
        */
       int[] kol_obj = new int[20];
       int[] line_ob = new int[20];
       /**
        * For each line row, how many leading tiles show frame 0 instead of frame 1; run1 sets rows
        * 0 and 1 to 3.
        */
       int[] line_tek = new int[20];
       int koltext;
       int[] raspxtext = new int[20];
       int[] raspytext = new int[20];
       int[] text_ob = new int[20];
       String[][] adtext = new String[20][20];
       int[][] text_color = new int[20][20];
       /**
        * Current waypoint index for each kind-6 object.
        */
       int[] obj_etap = new int[20];
       int kr;
       /**
        * Shared flag for a probe step. It stays true until an obstacle background collides with
        * the moved sprite.
        */
       boolean perem;
       int[] raspxfond = new int[50];
       int[] raspyfond = new int[50];
       /**
        * Object position without scroll. It starts at the configured position, is changed by kinds
        * 2 and 6, is the pinned screen spot for type 1, and is added to the scroll for world-tied
        * groups.
        */
       int[] raspxobd = new int[50];
       int[] raspyobd = new int[50];
       int[] raspxline = new int[50];
       int[] raspyline = new int[50];
       /**
        * Random choice of -1, 0 or 1, made once per objrun; it picks one of three next waypoints.
        */
       int rand;
       int rand1;
       int kpr;
       /**
        * Milliseconds since init within a 12-hour cycle, recomputed by each objrun.
        */
       long obtime;
       long obtime1;
       long obtime2;
       int kat;
       int kpor;
       /**
        * Last heading whose walking sequence was set on a type-2 object. The value 10 matches no
        * heading and forces the sequence to be set again.
        */
       int[] pkobj = new int[50];
       boolean[] naprobjl = new boolean[50];
       boolean[] naprobjr = new boolean[50];
       boolean[] naprobju = new boolean[50];
       boolean[] naprobjd = new boolean[50];
       int k1;
       /**
        * Stage code; events sets it to 0 when the pound key is reported.
        */
       int etap = 0;
       int hour;
       int minute;
       int second;
       int hundred;
       int prizx;
       int prizy;
       Image imetpriz;
       public Sprite priz;
       int life1 = 8;
       int lifeob = 10;
       int patron = 20;
       Image[] iminterf = new Image[2];
       int patronob = 30;
       boolean nachalo;
       /**
        * Layer stack built in init. Its append order sets the drawing order: layers appended
        * earlier are drawn over later ones.
        */
       LayerManager lm;
     
       /**
        * Loads everything from a new Etap4data and builds the layer stack. The loaders must run
        * first, because the stack appends the sprites and TiledLayers they create.
        */
       void init() {
          delraspx = 0;
          delraspy = 0;
        	etap4data= new Etap4data();
          napr = 1;
          foninit();
          objinit();
          lineinit();
          textinit();
          MLT = new MultiLineText();
           
          // Time of day in milliseconds within the current 12-hour half, since Calendar.HOUR runs
          // from 0 to 11. objrun measures elapsed time from this start.
          Calendar cl = Calendar.getInstance ();
         obtime1 = cl.get (Calendar.MILLISECOND)
                 + cl.get (Calendar.SECOND) * 1000
                 + cl.get (Calendar.MINUTE) * 60 * 1000
                 + cl.get (Calendar.HOUR) * 60 * 1000 * 60;
      

         lm = new LayerManager();
         // Lines are appended first, so they lie above every object and background.
         for (int i=0;i<kolline;i++){
        	 for (int ib=0;ib<line_ob[i];ib++){   		 
        		  lm.append(line[i][ib]);
        	 }
          }
         // слои добавляются от верхнего (15) к нижнему (0)
         for (int cc = 15; cc >= 0; cc--) {
                 // Within one level, objects are appended before backgrounds and so are drawn over
                 // them. An object whose number_act is outside 0 to 15 is never appended and keeps
                 // vis_obj false.
                 for (int z = 0; z <= etap4data.quanobj - 1; z++) {
                         if (etap4data.number_act[z] == cc) {
                                 lm.append(obj[z]);
                         	  vis_obj[z]=true;
                         }
                 }
         // Backgrounds of the same level are appended from the highest index down, so a
         // lower-index background lies under a higher-index one.
         for (int b = kolfon - 1; b >= 0; b--) {
                         if (etap4data.number_fon[b] == cc) {
                                 lm.append(fonPole[b]);
                         }
                 }
         }                
        }
     
     
           /**
            * One game tick: advances the counter, runs objrun, clamps life and refreshes the line
            * frames. Call it only after init.
            */
           void run1() {
              //увеличиваем счётчик, делая некоторые действия по времени. 
                   schetchik++;
                   // The counter takes 11 values, 0 to 10, so a step gated on schetchik being 0
                   // runs once every 11 ticks.
                   if (schetchik > 10){
                	   schetchik = 0;
                   }
                   objrun();
                   long hh = obtime / 3600000;
                   long mm = obtime / 60000;
                   long ss = obtime / 1000;
                   long ll = obtime;
                   int t=1;
                   int quanobj = etap4data.quanobj;
                   
          // Keeps life inside life_min..life_max, which here is 0..10.
          if (life < life_min) {
                              life = life_min;
                      }
          if (life > life_max) {
                              life = life_max;
                      }
          line_tek[0]=3;
          line_tek[1]=3;
                      // Example: with line_ob 5 and line_tek 3, tiles 0 to 2 show frame 0 and
                      // tiles 3 and 4 show frame 1. A row whose line_tek is 0 shows frame 1 on
                      // every tile.
                      for (int q = 0; q < kolline; q++) {
                    	  
                              for (int i = 0; i <line_ob[q]; i++) {
                            	 
                                      if (i<line_tek[q]){
                                    	  line[q][i].setFrame(0);
                                   }else{
                                    	line[q][i].setFrame(1);
                                    	               	  
                                     }               			 
                              }
                      }
                      
      }
   
     /**
      * Stores the screen size that paint1 fills and uses as the text box limits; it must run
      * before the first paint1.
      */
     void paint0(Graphics grm, int _w, int _h) {
         width = _w;
         height = _h;
         
      }

         /**
          * Clears the screen to the stage colour, paints the layer stack from the origin, then
          * draws each text block with its own colour and font.
          */
         void paint1(Graphics graphics) {
         graphics.setColor(etap4data.col_ek1, etap4data.col_ek2, etap4data.col_ek3);
         
         graphics.fillRect(0, 0, width, height);
         lm.paint(graphics, 0,0);
         
         for (int i=0; i<=koltext-1; i++){
       	  
       	  graphics.setColor(text_color[i][0],text_color[i][1],text_color[i][2]);
       	// Codes 1 to 3 map to the three face constants. Any other code leaves kl1 as it was set
       	// for the previous text, or at its initial 0 before the first text.
       	switch (etap4data.text_p1[i]){
       	     case 1:{
       		    kl1=Font.FACE_SYSTEM;
       		    break;
       		   	 }
       	     case 2:{
       		   	 kl1=Font.FACE_MONOSPACE;
       		   	 break;
       		    	 }
       	     case 3:{
       		   	 kl1=Font.FACE_PROPORTIONAL;
       		   	 break;
       		    	 }
       	}//(0 - системный, 32 - моноширинный, 64 - пропорциональный)
        	// Size codes 1 to 3 work the same way; any other value keeps the previous kl2.
        	switch (etap4data.text_p2[i]){
        	     case 1:{
        		    kl2=Font.SIZE_SMALL;
        		    break;
        		   	 }
        	     case 2:{
        		   	 kl2=Font.SIZE_MEDIUM;
        		   	 break;
        		    	 }
        	     case 3:{
        		   	 kl2=Font.SIZE_LARGE;
        		   	 break;
        		    	 }    	
        	}//(8 - мелкий, 0 - средний, 16 - крупный)
        		// Styles replace each other rather than combine. With bold, italic and underline
        		// all flagged, the text is drawn only underlined.
        		kl3=Font.STYLE_PLAIN;
        		if (etap4data.text_p3[i]==1){
        			   kl3=Font.STYLE_BOLD;
        				}
        			if (etap4data.text_p4[i]==1){
        			   kl3=Font.STYLE_ITALIC;
        				} 
        					if (etap4data.text_p5[i]==1){
        			   kl3=Font.STYLE_UNDERLINED;
        				} 
        	
        	// The box width is the screen width minus x, so text wraps at the right screen edge.
        	// Only string tek_str[i] of each text is drawn, with a scroll step of 5.
        	MLT.SetTextPar(raspxtext[i], raspytext[i], width-raspxtext[i], height, 5, kl2, kl3, kl1, graphics, adtext[i][tek_str[i]]);
 	       // DrawMultStr uses the lines, font and saved clip set up by the SetTextPar call just
 	       // before it.
 	       MLT.DrawMultStr();
 	   
         }
         }

               
         
         /**
          * Passes the key to Etap4data, which holds the direction flags and key codes that objrun
          * reads.
          */
         void keyPressed(int i) {
        	 
         etap4data.keyPressed(i);
        	        	        
         }

         /**
          * Passes the release on. Once no direction key is still held, it clears dvobj1, so type-1
          * objects switch to their standing sequence at their next update.
          */
         void keyReleased(int i) {
                 etap4data.keyReleased(i);
                if  ((etap4data.left==false)&(etap4data.right==false)&(etap4data.up==false)&(etap4data.down==false))  {
                	etap4data.dvobj1 = false;
                	}
        
                 }
 //функция, чтобы загрузить все объекты      
          void objinit() {//из etap4data считывает параметры, создаёт объекты
                kolobj = etap4data.quanobj;                 
                for (int i1 = 0; i1 <= kolobj - 1; i1++) {
                	   // Every heading starts at 1, so naprobj-1 is a valid index into the
                	   // sequence tables on the first update.
                	   naprobj[i1] = 1;
                }
                Image[] im1 = new Image[kolobj];            
                for (int i2 = 0; i2 <= kolobj - 1; i2++) {
                        group_obj[i2] = etap4data.group_obj[i2];
                        adobj[i2] = etap4data.adobj[i2];//адрес картинки
                        try {
                                im1[i2] = Image.createImage(adobj[i2]);
                        } catch (IOException e) {

                         }                      
                     // The image is cut into frames of tileWidthob by tileHeightob pixels, so its
                     // width and height must be whole multiples of those sizes.
                     obj[i2]= new Sprite(im1[i2], etap4data.tileWidthob[i2], etap4data.tileHeightob[i2]);                    	                       
                  // raspxobd/raspyobd start as the configured position; kinds 2 and 6 move them
                  // later, and the scroll is added for world-tied groups.
                  raspxobd[i2] = etap4data.raspxob[i2];
                  raspyobd[i2] = etap4data.raspyob[i2];                                              
                  obj[i2].setPosition(raspxobd[i2], raspyobd[i2]);//заполняем местоположение объекта                
               }
                
                //создаём массив принадлежности объектов группам
                for (int i = 0; i <= 15; i++) {
                     for (int j = 0; j <= 15; j++) {
                        gr_obj[i][j] = 0;
                     }
               } 
               // Appends each object to its group's row after the last non-zero entry. Example:
               // objects 3 and 5 are both in group g. Object 3 goes into slot 0. Object 5 skips
               // slot 0, which holds 3, and lands in slot 1 because slot 0 is neither 0 nor 5;
               // kol_obj[g] becomes 2.
               for (int i = 0; i <= kolobj - 1; i++) {
            	     for (int j = 0; j <= 15; j++) {
                        if (gr_obj[etap4data.group_obj[i]][j] == 0 & j == 0){
                        		gr_obj[etap4data.group_obj[i]][j] = i;
                        		kol_obj[etap4data.group_obj[i]]++;
                        	}
                        if (j != 0) {
                                // A slot is filled only if it is empty and the slot before it is
                                // occupied by some other object, so each object is written once.
                                if (gr_obj[etap4data.group_obj[i]][j] == 0 & gr_obj[etap4data.group_obj[i]][j - 1] != i & gr_obj[etap4data.group_obj[i]][j - 1] != 0) {
                                        gr_obj[etap4data.group_obj[i]][j] = i;
                                        kol_obj[etap4data.group_obj[i]]++;
                                }
                        }
                  }
              }

         
       
        }
          
          /**
           * Creates each line row as line_ob tiles cut from one image and placed side by side; all
           * tiles of a row share the image and tile size.
           */
          void lineinit() {
              kolline = etap4data.quanline;
              Image[] im2 = new Image[kolline];
              for (int i6 = 0; i6 < kolline; i6++) {
                      adline[i6] = etap4data.adline[i6];
                      raspxline[i6] = etap4data.raspxline[i6];
                      raspyline[i6] = etap4data.raspyline[i6];
                      line_ob[i6]=etap4data.line_ob[i6];
                      try {
                              im2[i6] = Image.createImage(adline[i6]);
                      } catch (IOException e) {
                      }
                      for (int i7 = 0; i7 < line_ob[i6]; i7++) {              	  
                      line[i6][i7] = new Sprite(im2[i6], etap4data.Widthline[i6], etap4data.Heightline[i6]);
                      // Example: raspxline 10 and Widthline 8 put the tiles at x = 10, 18 and 26,
                      // all at y = raspyline.
                      line[i6][i7].setPosition(raspxline[i6] + i7 * etap4data.Widthline[i6], raspyline[i6]);
                         }         
              }
              

      }
          /**
           * Copies each text block's position, string count, strings and RGB colour. adtext and
           * text_color have room for 20 blocks.
           */
          void textinit() {
        	  koltext = etap4data.quantext;
        	  for (int i2 = 0; i2<=koltext-1; i2++){
        	   	 raspxtext[i2]=etap4data.raspxtext[i2];
        	   	 raspytext[i2]=etap4data.raspytext[i2];
        	   	 text_ob[i2]=etap4data.text_ob[i2];
       
        	   	 // Copies text_ob[i2] strings; paint1 shows the one selected by tek_str.
        	   	 for (int i3 = 0; i3< text_ob[i2]; i3++){
        		 adtext[i2][i3]=etap4data.adtext[i2][i3];
        	   	 }
        	   	 for (int i4 = 0; i4< 3; i4++){
        	   	        text_color[i2][i4]= etap4data.text_color[i2][i4];
        	   	  }
        	  }
          }
     
        /**
         * Builds each background TiledLayer in two steps: it parses the cell values from a
         * resource text file, then loads the tile image and fills the grid.
         */
        void foninit() {
                kolfon = etap4data.kolfon;

               // Buffer for up to 10 backgrounds of 10000 cells each. Cells missing from a file
               // stay 0, which is an empty cell.
               int[][] fonCells = new int[10][10000];
                int indexOf;
                                String s;
               for (int i3 = 0; i3 < kolfon; i3++) {
                   // Resource name example: stage number 4 and layer 1 give fon4-1.txt.
                   String citatext = getText("fon" + etap4data.number + "-" + Integer.toString(i3) + ".txt");
                    int k=0;
                    int kk=0;
                    int kol = -1;
                 
                    // Each value must be followed by a comma, and the loop stops once two or fewer
                    // characters remain, so a trailing line break is skipped. Example: "3,0,12,"
                    // yields 3, 0 and 12. In "3,0,12" the last 12 is not parsed, because only two
                    // characters remain.
                    while (citatext.length()> 2){
                    kol++;
                    // If more than two characters remain but there is no comma, indexOf returns -1
                    // and substring throws. Values must be bare integers, since parseInt rejects
                    // spaces.
                    indexOf = citatext.indexOf(",", 0);//запятая - разделитель между числами 
            		 s= citatext.substring(0, indexOf); //возвращает подстроку в указанном диапазоне
            		  citatext = citatext.substring(indexOf + 1, citatext.length());              		  
            		  fonCells[i3][kol] = Integer.parseInt(s);
            		  }
              }                                      
                Image[] im = new Image[kolfon];
              {
                for (int i7 = 0; i7 < kolfon; i7++) {//инициализация
                        adfon[i7] = etap4data.adfon[i7];
                        try {
                                im[i7] = Image.createImage(adfon[i7]);
                        } catch (IOException e) {
                        }
                       // The grid has columns by rows tiles of tileWidth by tileHeight, cut from
                       // the layer image; the image size must be a whole multiple of the tile
                       // size.
                       fonPole[i7] = new TiledLayer(etap4data.columns[i7], etap4data.rows[i7], im[i7], etap4data.tileWidth[i7], etap4data.tileHeight[i7]);
                       for (int iy = 0; iy < etap4data.rows[i7]; iy++){
                      		for (int ix = 0; ix < etap4data.columns[i7]; ix++){
                      			// Cells are stored row by row. With 20 columns, cell (3, 2) takes
                      			// value number 3 + 2*20 = 43; a value of 0 leaves the cell empty.
                      			fonPole[i7].setCell(ix, iy, fonCells[i7][ix +iy*etap4data.columns[i7]]);
                      		}
                      	}
                }
              }        
        }
        /**
         * Per-tick update of every object. The group type (type_obj) selects the pass: type 5
         * steers by rotation and scrolls the world, type 1 follows the direction keys by
         * scrolling, and type 2 acts by the object's own kind (objtip). Types 1 and 2 run only on
         * ticks where the counter is a multiple of the object's rate. Afterwards backgrounds and
         * world-tied objects are repositioned and the key codes are cleared.
         */
        void objrun() {
                glob = glob1;
				Random generator = new Random();
                generator.nextInt();
                rand = generator.nextInt();
                // Integer division maps the random int to -2..2, and the clamps reduce that to -1,
                // 0 or 1. Example: 1,500,000,000 gives 1; -2,000,000,000 gives -2, then -1;
                // 400,000,000 gives 0. About 27% of values fall on each side beyond
                // ±1,000,000,000, so 0 comes up about 47% of the time.
                rand1=rand/1000000000;
                if (rand1<0) rand1=-1;
                if (rand1>0) rand1=1;
                
                Calendar cl = Calendar.getInstance ();
                obtime2 = cl.get (Calendar.MILLISECOND)
                + cl.get (Calendar.SECOND) * 1000
                + cl.get (Calendar.MINUTE) * 60 * 1000
                + cl.get (Calendar.HOUR) * 60 * 1000 * 60;
                   
                // Adding 12 hours before the modulo keeps the result non-negative after the clock
                // passes a 12-hour boundary. Example: start 43,000,000 and now 100,000 give
                // (100,000 - 43,000,000 + 43,200,000) % 43,200,000 = 300,000 ms.
                obtime=(obtime2-obtime1+43200000)%43200000;      
              
                /**
                 * В цикле анализируются все имеющиеся объекты, для каждого из них в зависимости от типа вызывается свой алгоритм
                 *
                 */
                for (int i = 0; i <= kolobj - 1; i++) {
            	 // When kolobj is at least 13, events also runs here, partway through the loop; it
            	 // runs again after the loop in any case.
            	 if (i==12){
            		 events();
        		   }
                      skorobj++;
                      // Direction flags last one tick: they are cleared here and set only by the
                      // passes below.
                      naprobjl[i] = false;
                      naprobjr[i] = false;
                      naprobju[i] = false;
                      naprobjd[i] = false;
                      //управление на клавишах, если тип объекта 5
                      										//проход1                     
                	  if ((etap4data.type_obj[etap4data.group_obj[i]]) == 5 && objtip[i]!=5) {
                               skorobj = 0;
                            /*												АНИМАЦИЯ                    */  
                           if (etap4data.left &schetchik==0 ) {
                                  naprobj[i] = naprobj[i] + 1;
                                  if (naprobj[i] > 7) {
                                          naprobj[i] = 0;
                                  }
                           }
                           if (etap4data.right & schetchik==0) {
                                  naprobj[i] = naprobj[i] - 1;
                                  if (naprobj[i] < 0) {
                                          naprobj[i] = 7;
                                  }
                           }
                           // Up and down change the speed by one unit per tick, within -10..20.
                           if (etap4data.up & speed_ob[i] < 20) {
                                  speed_ob[i] = speed_ob[i] + 1;
                           }
                           if (etap4data.down & speed_ob[i] > -10) {
                                  speed_ob[i] = speed_ob[i] - 1;
                           }                               
          //  перемещение 

                           obj[i].setFrame(naprobj[i]);
                           
                           perem = true;
                               // Division truncates toward zero. Speeds 0 to 9 give a step of 0,
                               // 10 to 19 give 1, 20 gives 2, and -10 gives -1, so reversing moves
                               // at most 1 pixel per tick.
                               int skospr = speed_ob[i] / 10;
                               //Перемещение происходит только когда нет фона-препятствия


                          if (naprobj[i] == 0) {
                        	  obj[i].move(skospr, 0);
                                       for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                            // With pixel-level set to false, the sprite's
                                            // collision rectangle is tested against the
                                            // background's non-empty cells.
                                            if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {
                                                   speed_ob[i] = 0;
                                                   perem = false;
                                            }
                                       }
                                       if (perem) {
                                           peremfonx = peremfonx - skospr;
                                       }
                                       // Undoing the probe keeps the sprite at its screen
                                       // position, so only the world scrolls.
                                       obj[i].move(-skospr, 0);
                          }

                          if (naprobj[i] == 1) {
                                obj[i].move(skospr, -skospr);
                                for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                        if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {
                                               speed_ob[i] = 0;
                                               perem = false;
                                        }
                                }
                                if (perem) {
                                     peremfonx = peremfonx - skospr;
                                     peremfony = peremfony + skospr;
                                }
                                obj[i].move(-skospr, skospr);
                          }

                          if (naprobj[i] == 2) {
                        	  obj[i].move(0, -skospr);
                                for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                        if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {
                                               speed_ob[i] = 0;
                                               perem = false;
                                        }
                                }
                                if (perem) {
                                     peremfony = peremfony + skospr;
                                }
                                obj[i].move(0, skospr);
                          }

                          if (naprobj[i] == 3) {
                        	  obj[i].move(-skospr, -skospr);
                                for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                        if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {
                                               speed_ob[i] = 0;
                                               perem = false;
                                        }
                                }
                                if (perem) {
                                     peremfonx = peremfonx + skospr;
                                     peremfony = peremfony + skospr;
                                }
                                obj[i].move(skospr, skospr);
                          }

                          if (naprobj[i] == 4) {
                        	  obj[i].move(-skospr, 0);
                                for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                        if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {
                                               speed_ob[i] = 0;
                                               perem = false;
                                        }
                                }
                                if (perem) {
                                     peremfonx = peremfonx + skospr;
                                }
                                obj[i].move(skospr, 0);
                          }

                          if (naprobj[i] == 5) {
                        	  obj[i].move(-skospr, skospr);
                                for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                        if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {
                                               speed_ob[i] = 0;
                                               perem = false;
                                        }
                                }
                                if (perem) {
                                     peremfonx = peremfonx + skospr;
                                     peremfony = peremfony - skospr;
                                }
                                obj[i].move(skospr, -skospr);
                          }

                          if (naprobj[i] == 6) {
                        	  obj[i].move(0, skospr);
                                for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                        if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {
                                               speed_ob[i] = 0;
                                               perem = false;
                                        }
                                }
                                if (perem) {
                                     peremfony = peremfony - skospr;
                                }
                                obj[i].move(0, -skospr);
                          }

                          if (naprobj[i] == 7) {
                        	  obj[i].move(skospr, skospr);
                                for (int ifb = 0; ifb <= kolfon - 1; ifb++) {                                 
                                        if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {
                                               speed_ob[i] = 0;
                                               perem = false;
                                        }
                                }
                                if (perem) {
                                     peremfonx = peremfonx - skospr;
                                     peremfony = peremfony - skospr;
                                }
                                obj[i].move(-skospr, -skospr);
                          }
                   }//проход1
                   
                  									//проход2
                   if ((etap4data.type_obj[etap4data.group_obj[i]]) == 1 && (schetchik-schetchik/etap4data.speed_ob[i]*etap4data.speed_ob[i])==0) {//обрабатывается только на каждом speed_ob-м такте счётчика
                	  if (objtip[i]!=5){
                          skorobj = 2;
                            
                               /*												АНИМАЦИЯ                    */                                                                                   			     
                               
                          if (etap4data.left) {                                    
                                      naprobjl[i] = true;                                      
                                      naprobj[i] = 3;                                   
                               }
                               if (etap4data.right) {                                    
                                       naprobjr[i] = true;                                       
                                       naprobj[i] = 1;                           
                               }
                               if (etap4data.up) {                                      
                                      naprobju[i] = true;                                     
                                      naprobj[i] = 2;                                    
                               }
                               if (etap4data.down) {                                      
                                      naprobjd[i] = true;                                     
                                      naprobj[i] = 4;                                    
                               }
                               
                               // With dvobj1 false, the standing sequence for the current heading
                               // is set again on each processed tick.
                               if (etap4data.dvobj1 == false) {
                       
                            	  obj[i].setFrameSequence(por);

                            	  obj[i].setFrameSequence(etap4data.obj_stop[naprobj[i]-1][i]);                                  
                            	      // 10 matches no heading, so the next movement sets the
                            	      // walking sequence afresh.
                            	      etap4data.pk[i]=10;
                            	  }
                              if (etap4data.dvobj1) {                                  	  
                            		 // The walking sequence is set only when pk differs from the
                            		 // heading, so nextFrame advances through it instead of
                            		 // restarting it every tick.
                            		 if (etap4data.pk[i]!=naprobj[i]) {	            		  
                            		   obj[i].setFrameSequence(etap4data.obj_go[naprobj[i]-1][i]);	                                            		 
                            		 }                                             	 
                                   
                            		 etap4data.pk[i]=naprobj[i];                                    	                                        
                               }                                                                             
                               // Advances one frame of whichever sequence is active, on every
                               // processed tick.
                               obj[i].nextFrame();
                               peremx =0 ;
                          	   peremy =0 ;
                          	 perem =true ;
                          	 // The step is 2 pixels per axis; right overrides left and up
                          	 // overrides down when both are held.
                          	 if (etap4data.left){
                          		peremx = -2 ;
                          	  	 }  
                          	 if (etap4data.right){
                            		peremx = 2 ; 
                          	 }
                          	 if (etap4data.down){
                            		peremy = 2; 
                          	 }
                          	 if (etap4data.up){
                          		peremy = -2;
                          	}            		    	
                          	 // Probes the step against obstacle backgrounds, scrolls by the
                          	 // opposite step if nothing was hit, then undoes the move.
                          	 obj[i].move(peremx, peremy);
            		    	for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                      if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {                                             
                                             perem = false;
                                      }
            		    	} 
            		    	if (perem) {                                          
                             peremfonx = peremfonx - peremx;
                             peremfony = peremfony - peremy;
                    	} 
                    	obj[i].move(-peremx,-peremy);
            		    	// Pins the sprite to its stored screen position, so the player stays
            		    	// still while the world scrolls.
            		    	obj[i].setPosition(raspxobd[i], raspyobd[i]);
            			     if (!vis_obj[i]){
            			
                               obj[i].setPosition(-100,-100); 
                               }
        
                   }    
                   
                   // Kind 5 shows the dead sequence, rotated 90 degrees, in place of walking.
                   if (objtip[i]==5) {  

                	  obj[i].setFrameSequence(etap4data.obj_dead[naprobj[i]-1][i]);                   	  
                	  obj[i].setTransform(Sprite.TRANS_ROT90);
                 }
                   }//проход2 
                   
                   
                
                  /***************    Пробный рандомный вид движения     ***************/
                            
                   if ((etap4data.type_obj[etap4data.group_obj[i]]) == 2 && (schetchik-schetchik/etap4data.speed_ob[i]*etap4data.speed_ob[i])==0) {                      
                                 
                       
                       if(naprobjl[i])naprobj[i] = 3;
                       if(naprobjr[i])naprobj[i] = 1;
                       if(naprobju[i])naprobj[i] = 2;
                       if(naprobjd[i])naprobj[i] = 4;
                       // Kind 1 gets the standing sequence for its current heading whenever pkobj
                       // differs from that heading.
                       if(objtip[i]==1){
                       if(pkobj[i]!= naprobj[i]) {
                           obj[i].setFrameSequence(etap4data.obj_stop[naprobj[i]-1][i]);
                       }}
                       
                       // Kind 3 always stands, with pkobj forced to 10 as pk is for type 1.
                       if(objtip[i]==3){
                      obj[i].setFrameSequence(etap4data.obj_stop[naprobj[i]-1][i]);
                    pkobj[i] = 10;
                       }
                      
                       if(objtip[i]==5){

                       	  obj[i].setFrameSequence(etap4data.obj_dead[naprobj[i]-1][i]);                   	  
                       	obj[i].setTransform(Sprite.TRANS_ROT90);
                       	pkobj[i] = 10; 
                       	  }
                       //объект по точкам траектории движения 
                         if (objtip[i]==6){
                       	  
                 
                       	  // Kind 6 walks between waypoints from Etap4data. objxt/objyt hold their
                       	  // world positions, obj_tr lists three successors for each waypoint, and
                       	  // obj_t holds the count at which the route wraps back to 0.
                       	  int [] [] objxt=etap4data.objxt;
                       	  int [] [] objyt=etap4data.objyt;
                       	  int [] obj_t= etap4data.obj_t;
                                                            
                            // Index into obj_t; a group number of 0 would give -1, so kind-6
                            // groups must be numbered from 1.
                            int i1=etap4data.group_obj[i]-1;
                                   
                      	    				speed_ob[i]=5;
                                     
                      	    				// Waypoints are in world coordinates, so the scroll
                      	    				// offset is added before comparing them with the
                      	    				// sprite's screen position.
                      	    				int objxt0=objxt[i][obj_etap[i]]+delraspx+peremfonx;   
                      	    				int objyt0=objyt[i][obj_etap[i]]+delraspy+peremfony; 
                      	    				// Distances to the target, corrected by the last
                      	    				// player step.
                      	    				int abs1=obj[i].getX()-objxt0-peremx;
                      	    				int abs2=obj[i].getY()-objyt0-peremy; 
                      	    			 	if (abs1<0)abs1=-abs1;
                      	    			 	if (abs2<0)abs2=-abs2;                     	    			 
                      	    				// An axis flag is set only when the sprite is past the
                      	    				// target both with and without the last player step.
                      	    				// Example: x 100, target 90 and peremx 2 give 100 > 90
                      	    				// and 100 > 92, so the object walks left. Both axes
                      	    				// can be set at once, giving a diagonal move; the
                      	    				// heading then follows the vertical one.
                      	    				if (obj[i].getX()>objxt0&obj[i].getX()>objxt0+peremx){naprobjl[i] = true;naprobj[i] = 3;}                            
                      	    				if (obj[i].getX()<objxt0&obj[i].getX()<objxt0+peremx){naprobjr[i] = true; naprobj[i] = 1;}                
                      	    				if (obj[i].getY()>objyt0&obj[i].getY()>objyt0+peremy){naprobju[i] = true;naprobj[i] = 2;}                
                      	    				if (obj[i].getY()<objyt0&obj[i].getY()<objyt0+peremy){naprobjd[i] = true;naprobj[i] = 4;}                    			 	
                      	    				// The object has arrived when it is within 4 pixels on
                      	    				// both axes. Example: x 93, target 90 and peremx 0
                      	    				// give a distance of 3.
                      	    				if (abs1<5 & abs2 <5){                     	    					
                                             tek_t[i]=tek_t1[i];
                                             // The successor comes from column rand1 + 1 of the
                                             // current waypoint's row, stored 1-based. Example:
                                             // row {4, 1, 3} with rand1 0 picks 1, which is
                                             // waypoint 0.
                                             if (rand1==-1 ){tek_t1[i]=etap4data.obj_tr[i][tek_t[i]][0]-1;obj_etap[i]=etap4data.obj_tr[i][tek_t[i]][0]-1;}
                                             if (rand1==0 ){tek_t1[i]=etap4data.obj_tr[i][tek_t[i]][1]-1;obj_etap[i]=etap4data.obj_tr[i][tek_t[i]][1]-1;}
                                             if (rand1==1 ){tek_t1[i]=etap4data.obj_tr[i][tek_t[i]][2]-1;obj_etap[i]=etap4data.obj_tr[i][tek_t[i]][2]-1;}                        	    			 	    						
                      	    				}                   
                      	    				// Reaching the count in obj_t restarts the route at
                      	    				// waypoint 0.
                      	    				if (obj_etap[i]== obj_t[i1]) {
                      	    					obj_etap[i]=0;
                      	    						}
                      	k1=0;
                      	if (pkobj[i]!=naprobj[i]) {
                      		obj[i].setFrameSequence(etap4data.obj_go[naprobj[i]-1][i]);
                      	}
                      	pkobj[i]=naprobj[i];
                      	obj[i].nextFrame();
                      	// Moves perobj2 pixels on each flagged axis and keeps raspxobd/raspyobd in
                      	// step, because the always-run part below recomputes world-tied positions
                      	// from them. Kind 6 does not check for obstacles.
                      	if (naprobjl[i]) {
                      		obj[i].move(-perobj2, 0);
                      		raspxobd[i]=raspxobd[i]-perobj2;
                      	}
                      	if (naprobjr[i]) {
                      		obj[i].move(perobj2, 0);
                      		raspxobd[i]=raspxobd[i]+perobj2;
                      	}
                      	if (naprobju[i]) {
                      		obj[i].move(0, -perobj2);
                      		raspyobd[i]=raspyobd[i]-perobj2;
                      	}
                      	if (naprobjd[i]) {
                      		obj[i].move(0, perobj2);
                      		raspyobd[i]=raspyobd[i]+perobj2;
                      	}
                     }
                                // преследование объекта kd
                                   if (objtip[i]==2 ){
                                       
                                    // Kind 2 chases obj[kd]. It chooses axis flags the way kind 6
                                    // does, but without the player-step correction.
                                    if (obj[i].getX()>obj[kd].getX()) {
                                      naprobjl[i] = true;naprobj[i] = 3;
                                    }
                                       if (obj[i].getX()<obj[kd].getX()) {
                                         naprobjr[i] = true;naprobj[i] = 1;
                                       }                
                                       if (obj[i].getY()>obj[kd].getY())  {
                                         naprobju[i] = true;naprobj[i] = 2;
                                      }                
                                      if (obj[i].getY()<obj[kd].getY()) {
                                         naprobjd[i] = true;naprobj[i] = 4;
                                      
                                       }
                                      k1=0;
                                      if (pkobj[i]!=naprobj[i]) {
                                    	  obj[i].setFrameSequence(etap4data.obj_go[naprobj[i]-1][i]);
                                      }
                                      pkobj[i]=naprobj[i];
                                      obj[i].nextFrame();
                                      
                               
                          
                               // Each axis is tried on its own and undone if it collides, so a
                               // wall that blocks one axis still lets the other move, and the
                               // object slides along it.
                               if (naprobjl[i]) {
                            	   perem=true;
                                  obj[i].move(-perobj2, 0);
                                  raspxobd[i]=raspxobd[i]-perobj2;
                                  for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                          if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {                                                  
                                                 perem = false;
                                          }
                            	  } 
                                  if (!perem) {                                          
                                   obj[i].move(perobj2, 0);
                                   raspxobd[i]=raspxobd[i]+perobj2;
                          	} 
                               }
                               if (naprobjr[i]) {
                            	   perem = true;
                            	   obj[i].move(perobj2, 0);
                            	   raspxobd[i]=raspxobd[i]+perobj2;
                            	   for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                            if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {
                                                   perem = false;
                                            }
                                   }
                                 if (!perem) {
                                   obj[i].move(-perobj2, 0);
                                   raspxobd[i]=raspxobd[i]-perobj2;
                                   }
                               } 

                                if (naprobju[i]) {
                                	 perem = true;
                                	 obj[i].move(0, -perobj2);
                                	 raspyobd[i]=raspyobd[i]-perobj2;
                                	 
                                	 for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                                if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {
                                                       perem = false;
                                                }
                                              }
                                        if (!perem) {
                                              obj[i].move(0, perobj2);
                                              raspyobd[i]=raspyobd[i]+perobj2; 
                                        }
                                }

                                if (naprobjd[i]) {
                                	perem = true;
                                	obj[i].move(0, perobj2);
                                	raspyobd[i]=raspyobd[i]+perobj2;
                                	for (int ifb = 0; ifb <= kolfon - 1; ifb++) {
                                               if ((etap4data.fon_obstacle[ifb])&(obj[i].collidesWith(fonPole[ifb], false))) {
                                                      perem = false;
                                               }
                                        }
                                 if (!perem) {
                                        obj[i].move(0, -perobj2);
                                        raspyobd[i]=raspyobd[i]-perobj2;
                                 }

                           }
                               }            
                   }
           }
     // конец основного цикла	   
                 					                                  
                  /*				   ВСЕГДА ВЫПОЛНЯЕМАЯ ЧАСТЬ                            */
                   events();             
                   // Always-run part: each background is placed at the scroll offset plus its own
                   // fonxt/fonyt offset.
                   for (int i= 0; i <= kolfon-1;i++){
                	   fonPole[i].setPosition(delraspx + peremfonx + etap4data.fonxt[i], delraspy + peremfony+etap4data.fonyt[i]);
                   }
                   // Line tiles are reset to fixed screen positions and do not scroll.
                   for (int i= 0; i <= kolline-1;i++){
                	   for (int i1= 0; i1 < line_ob[i];i1++){
                	   line[i][i1].setPosition(raspxline[i]+i1*etap4data.Widthline[i], raspyline[i]);
                	   }}
                   for (int i= 0; i <= kolobj-1;i++){
                	   // Groups with obj_krep 1 are tied to the world: their objects follow the
                	   // scroll from raspxobd/raspyobd, overriding any pinned position set above.
                	   if ((etap4data.obj_krep[etap4data.group_obj[i]])==1){
                		  obj[i].setPosition(raspxobd[i] + delraspx + peremfonx , raspyobd[i]  + delraspy+peremfony );
                	   }
                	   if (!vis_obj[i]){
                		   obj[i].setPosition(-100,-100); 
                		   }
                   }
                                      
                   // Key codes are cleared at the end of each tick, so a reported code is seen by
                   // at most one objrun.
                   etap4data.keyCode1 = 0;
                   etap4data.keyCode2 = 0;
         }

     //функция для ввода данных из текстового файла    
     private String getText(String address) {
             // Reads a resource byte by byte into a String. A missing resource or a read error
             // stops the read, and whatever text was gathered so far is returned, possibly none;
             // no exception reaches the caller.
             DataInputStream d;
             StringBuffer strbuf;
             // байты 0xC0..0xFF (кириллица в однобайтовой кодировке) переводятся в Unicode


             d = new DataInputStream(getClass().getResourceAsStream(address));
             strbuf = new StringBuffer();
             int ch;

             try {

                     while ((ch = d.read()) != -1){
                             // Example: byte 0xC0 becomes U+0410 and 0xFF becomes U+044F; bytes
                             // below 0xC0 become the char with the same value.
                             strbuf.append((char)((ch >= 0xC0)&&(ch <= 0xFF)?(ch+0x350):ch));
                     }
                     d.close();
             }

             catch (Exception e) {
             }

             return strbuf.toString();


     }
     
     
     /**
      * Wraps one string into lines that fit a box of given width and draws them clipped to the
      * box, with a vertical scroll offset. SetTextPar must run before DrawMultStr or any scroll
      * method, because it sets the font, box and lines they use.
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
         /**
          * Offset of the first line inside the box, 0 or negative; SetTextPar resets it to 0.
          */
         private int y0;
         /**
          * Scroll step used by MoveUp and MoveDown.
          */
         private int dy;
         /**
          * Total text height: the number of lines times the font height.
          */
         private int textheight;
         private Vector StringLines;    //вектор-массив
         private Graphics g;
         /**
          * Clip of the Graphics, saved by SetTextPar and restored after drawing.
          */
         private int gx,gy,gw,gh;



         public MultiLineText() {
             super();

         }
        

         /**
          * Scrolls the text up by dy, only when it is taller than the box, and stops once the last
          * line reaches the box bottom. Example: with textheight 100, h 60 and dy 5, y0 goes down
          * to -40 and stays there.
          */
         public void MoveDown() {
             if (textheight > h) {
                 y0-=dy;
                 if (h-y0>textheight) y0=h-textheight;
             }
         }
         /**
          * Scrolls back by dy, never past y0 = 0.
          */
         public void MoveUp() {
             if (textheight > h) {
                 y0+=dy;
                 if (y0>0) y0=0;
             }
         }
         /**
          * Like MoveUp, but by a whole box height.
          */
         public void PageUp() {
             if (textheight > h) {
                 y0+=h;
                 if (y0>0) y0=0;
             }
         }
         /**
          * Like MoveDown, but by a whole box height, with the same lower limit of h - textheight.
          */
         public void PageDown() {
             if (textheight > h) {
                 y0-=h;
                 if (h-y0>textheight) y0=h-textheight;
             }
         }
         


         /**
          * Each call stores the box and font, saves the current clip, and recomputes all lines
          * from scratch.
          */
         public void SetTextPar(int _x, int _y, int _w, int _h, int _dy, int _fsz, int _fst, int _fty, Graphics _g, String _str) {
         // Задаем все параметры текста и разбиваем его на строки по ширине (выравнивание левостороннее) 
             x   = _x;          //x,y - координаты ЛЕВОГО-ВЕРХНЕГО угла прямоугольника, в котором пишется текст 
             y   = _y;
             w   = _w;
             h   = _h;
             dy   = _dy;          //шаг прокрутки по вертикали
             fsz = _fsz;
             fst = _fst;
             fty = _fty;
             g = _g;

                    // Saves the clip before DrawMultStr narrows it, so it can be restored
                    // afterwards.
                    gx=g.getClipX();
                    gy=g.getClipY();
                    gw=g.getClipWidth();
                    gh=g.getClipHeight();
                 
                    g.setFont(Font.getFont(fty, fst, fsz));
             StringLines = null;
             StringLines = new Vector(1);
             // d marks the start of the next word (the space before it), dt the start of the
             // current line, d2 the line's width so far, and d1 the end of the word being
             // measured.
             int d1=0, d2=0, d=0, dt=0;
             int l=_str.length();
             int sw;
             hStr = g.getFont().getHeight();

             boolean flag = true;
             y0=0;
             while (flag) {
                 // Searching from d+1 finds the space that ends the current word. The result -1,
                 // when no space is left, is at most d, which ends the loop with the word running
                 // to the end of the string.
                 d1 = _str.indexOf(" ",d+1);
                 if (d1 <= d) {
                     d1 = l;
                     flag = false;
                 }
                 // Width of the word including its leading space, except for the first word of the
                 // string.
                 sw =g.getFont().stringWidth(_str.substring(d,d1));
                 // A word joins the line only if the total width stays strictly below w. Example
                 // with 6-pixel characters: "ab cd ef" is 12 + 18 + 18 = 48 wide, so with w 50 it
                 // fits on one line. With w 48 the third word does not fit, giving the lines "ab
                 // cd" and "ef".
                 if (d2+sw < w) {
                     d2 += sw;
                     d = d1;
                 } else {
                     // The new line starts after the space that ended the previous one, and its
                     // width leaves that space out.
                     StringLines.addElement(_str.substring(dt,d));
                     dt = d+1;
                     d2 = sw = g.getFont().stringWidth(_str.substring(dt,d1));
                     // A word wider than the box on its own is cut into pieces that each fit.
                     if (sw > w) {
                         // слово шире строки - режем его по ширине
                         int d3 = d;
                         while (d2 > w) {
                             // Grows d3 one character at a time until the piece from dt to d3 is
                             // at least w wide, then steps back one character to the longest piece
                             // narrower than w.
                             for (int i=0; i<w; i=g.getFont().stringWidth(_str.substring(dt,d3))) d3=d3+1;
                             d3=d3-1;
                             sw = g.getFont().stringWidth(_str.substring(dt,d3));
                             StringLines.addElement(_str.substring(dt,d3));
                             d2 -= sw;
                             d = d3;
                             dt = d3;
                         }
                         d2 = 0;
                     } else d = d1;
                 }
             }
             // The text after the last break always forms the final line.
             StringLines.addElement(_str.substring(dt,l));
             textheight=StringLines.size()*hStr;

         }

         public void DrawMultStr() {
             // setClip replaces the clip instead of intersecting it, so drawing is limited to
             // exactly the box.
             g.setClip(x,y,w,h);
             // The local dy is the line's offset from the box top, starting at the scroll offset;
             // it shadows the scroll-step field.
             int dy=y0;
             g.setFont(Font.getFont(fty, fst, fsz));
               
             for (int i=0; i<StringLines.size(); i++) {
            	
                 // Lines lying wholly above the box top are skipped.
                 if (dy+hStr > 0) {
                     g.drawString(StringLines.elementAt(i).toString(),x+1, y+dy, Graphics.TOP|Graphics.LEFT);// int x, int y, int anchor 
                    
                 }
                 dy+=hStr;
                 // Drawing stops once the next line would start below the box bottom.
                 if (dy>h) break;
             }
             // Restores the clip saved by SetTextPar, so this must follow SetTextPar on the same
             // Graphics.
             g.setClip(gx,gy,gw,gh);
         }
     }
     
  /**
   * A pound key reported in keyCode1 sets the stage code to 0.
   */
  void events(){                   
  	if (etap4data.keyCode1==Canvas.KEY_POUND){
  		etap=0;
  	}
    }  
}

/*
 * Runs one screen of a MIDP game. It loads background tile maps, object sprites, rows of segment
 * sprites and text blocks from Etap0data and resource files, and stacks them in a LayerManager;
 * init must run before anything else. Each tick, run1 advances a counter and calls objrun. objrun
 * moves every object by its group's type and its objtip, and scrolls the world through peremfonx
 * and peremfony when a controlled sprite is not blocked by an obstacle layer. paint0 records the
 * screen size and paint1 draws the layers and wraps each text with the inner MultiLineText class.
 * Key events go to Etap0data, whose keyCode1 is read by events and cleared at the end of objrun.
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

/**
 * All screen state sits in package-private fields shared by the methods; per-object arrays are
 * indexed by object number, up to 50, and per-text arrays by text number, up to 20.
 */
public class Etap0{
    //################################################# фон
	int bx,by;
	int ogrkol,ohkol;
	int width,height,width1,height1;
	int pov,kolfon,napr,koloh,prx,pry,klj;
	int p,k,kp,pp;
	int fonx,fony,pov1;
	int kolobj,kolline,kolobjg;
    boolean new1;
	int []glob={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	int []glob1={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    private MultiLineText MLT;
	Player player;
	int dd1,dd2;
    boolean perek,dvig,rasp,qwer,atant,atant1;
    String adprith,adohrana;
	String[] adim;
    String []adfon=new String[20];
    String []adobj=new String [50];
    String []adline=new String [50]; 
	String adlives;
    String str="";
	String napr_tr;
	int kl1,kl2,kl3;
    /**
     * Waypoint an objtip 6 object moves from next; it is copied into tek_t when the object reaches
     * its target.
     */
    int [] tek_t1={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	Etap0data etap0data;
	int col_r,col_g,col_b;
	int[] por;
    /**
     * Tick counter that run1 cycles through 0..10, so it has 11 values; type 5 turns happen only
     * at 0, and type 1 and 2 objects act when it is a multiple of their speed_ob in Etap0data.
     */
    int schetchik;
	//######################################## фон
	
	//#################################################### obj
    boolean probj1;
    /**
     * Waypoint an objtip 6 object has just reached, used as the row of etap0data.obj_tr when the
     * next one is chosen.
     */
    int [] tek_t={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * Which string of each text's adtext row paint1 shows.
	 */
	int [] tek_str={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Index of the object that objtip 2 objects head toward.
     */
    int kd;
	Sprite []obj=new Sprite [50];
	/**
	 * Row i holds the segment sprites of line i, so there are at most 10 lines of 10 segments
	 * each.
	 */
	Sprite [][]line=new Sprite [10][10];
	Sprite []lives=new Sprite [100];
	boolean [] vis_obj=new boolean[50];
	//############################################################################       фон2      #######################
	TiledLayer []fonPole = new TiledLayer[50];
	//############################################################################       фон2     ########################
	int []objnapr={0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};	
	/**
	 * Behaviour code per object read by objrun: 1, 2, 3, 5 and 6 each select a branch, and 5 also
	 * stops type 5 and type 1 objects from moving. Index 0 starts at 0 and the rest at 1.
	 */
	int []objtip={0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
	/**
	 * Pixels per axis moved by each step of an objtip 6 or objtip 2 object.
	 */
	int perobj2=1;
    /**
     * peremfonx and peremfony are the world scroll offset added to backgrounds and pinned objects;
     * peremx and peremy are the step the type 1 object tried on this tick.
     */
    int peremfonx,peremfony,peremx,peremy,peremfonx_ek,peremfony_ek;
	int skorobj;
	int qwerty;
    int []objx=new int [50];
	int []objy=new int [50];
	int []group_obj=new int [50];
	int []naprobj=new int [50];
	int []poragobj=new int [50];
	/**
	 * Speed of a type 5 object in tenths of a pixel per tick, kept between -10 and 20; objtip 6
	 * sets it to 5.
	 */
	int []speed_ob=new int [50];
	int delraspx,delraspy;
	// ############################# GUI ################
	int life=10;
	int life_min=0;
	int life_max=10;
	int speed=30;
	String speed_t;
    Image imlives;
	// ############################### text ###################
	int [][]gr_obj=new int [20][20];
	int []kol_obj=new int [20];
	/**
	 * line_ob holds the segment count of each line, and line_tek holds how many leading segments
	 * run1 shows with frame 0.
	 */
	int [] line_ob=new int [20];
	int [] line_tek=new int [20];
	int koltext;
	int [] raspxtext=new int [20];
	int [] raspytext=new int [20];
	int [] text_ob=new int [20];
    /**
     * adtext[i] holds the strings of text i, text_ob[i] of them, and text_color[i] holds its red,
     * green and blue.
     */
    String [][] adtext= new String [20][20];
	int [][]text_color=new int [20][20];
	/**
	 * Index of the waypoint an objtip 6 object is walking to.
	 */
	int []obj_etap=new int [20];
	int kr;
    boolean perem;
	int []raspxfond=new int [50];
	int []raspyfond=new int [50];
	/**
	 * World position of each object before the scroll offset is added; objinit seeds it from
	 * Etap0data, and movement and events change it.
	 */
	int[]raspxobd=new int [50];
	int[]raspyobd=new int [50];
	int []raspxline=new int [50];
	int []raspyline=new int [50];
    /**
     * rand1 is the random branch, -1, 0 or 1, that objrun draws each tick.
     */
    int rand,rand1,kpr;
	/**
	 * obtime1 is the time of day at init and obtime the milliseconds since then, both modulo 12
	 * hours.
	 */
	long obtime,obtime1,obtime2;
    int kat,kpor;
	/**
	 * Heading whose walking sequence the object last received; 10 matches no heading, so the next
	 * move installs a new sequence.
	 */
	int []pkobj=new int [50];
	/**
	 * Per-tick direction flags of each object, reset at the start of its turn in objrun; each set
	 * flag moves the object by perobj2 on that axis.
	 */
	boolean []naprobjl=new boolean[50];
    boolean []naprobjr=new boolean[50];
    boolean []naprobju=new boolean[50];
    boolean []naprobjd=new boolean[50];
	int k1;
	// ############################################################## игровое время
	int etap=0;
	int hour,minute,second,hundred;
	// ############################################################## icon
	int prizx,prizy;
	Image imetpriz;
	public Sprite priz;
	int life1=8;
	int lifeob=10;
	int patron=20;
    Image [] iminterf= new Image[2];
	int patronob=30;
    boolean nachalo;
    LayerManager lm;

	/**
	 * Builds the screen by loading data, creating every sprite and layer, recording the start time
	 * and stacking the layers. It must run before run1 or paint1, which both use lm and the
	 * sprites.
	 */
	void init() {
		// An extra offset that objrun adds to every world position it places.
		delraspx=0;
		delraspy=0;
		etap0data = new Etap0data();
		napr=1;
		//################################################### фон
		foninit();
		objinit();
		lineinit();
		textinit();
		MLT = new MultiLineText();
        
		Calendar c1 = Calendar.getInstance();
		// Milliseconds since the start of the current 12-hour half (Calendar.HOUR is 0–11);
		// 2:03:04.005 gives 5+4000+180000+7200000 = 7,384,005. objrun subtracts this, modulo 12
		// hours, to get obtime.
		obtime1=c1.get(c1.MILLISECOND)+c1.get(c1.SECOND)*1000+c1.get(c1.MINUTE)*60000+c1.get(c1.HOUR)*60000*60;
		// LayerManager paints its first layer on top, so layers appended earlier cover later ones;
		// line segments go in first and sit in front of everything.
		lm = new LayerManager();
		for(int i=0;i<kolline;i++){
           for(int ib=0;ib<line_ob[i];ib++){	
		   lm.append(line[i][ib]);
		   }
		}
		// Walks depth numbers from 15 down to 0, so an object or background numbered 15 ends
		// nearer the viewer than one numbered 0, and at equal numbers objects cover backgrounds.
		// Anything numbered outside 0..15 is never appended; its vis_obj stays false, so objrun
		// parks it off screen.
		for(int i=15;i>=0;i--){
		   for(int io=0;io<=(etap0data.quanobj-1);io++){
		      if(etap0data.number_act[io]==i){
				  lm.append(obj[io]);
				  vis_obj[io]=true;
			  }
		   }  
            for(int if1=kolfon-1;if1>=0;if1--){   
			  if(etap0data.number_fon[if1]==i){
				  lm.append(fonPole[if1]);
			  }  
			}
           }
	}

    /**
     * One game tick: advances schetchik, runs objrun, clamps life and sets the frame of each line
     * segment.
     */
    void run1() {
		schetchik=schetchik+1;
		if(schetchik>10)
			schetchik=0;
        objrun();
	    long d=obtime/3600000;
        long e=obtime/60000;
        long f=obtime/1000;
        long g=obtime;
        int io=1;
        int r=etap0data.quanobj;
        if (life<life_min)
			life=life_min;
        if(life>life_max)
            life=life_max;
		line_tek[0]=3;
		line_tek[1]=3;
		for(int i=0;i<kolline;i++){
		for(int ib=0;ib<line_ob[i];ib++){	
		   if(ib<line_tek[i])
			   line[i][ib].setFrame(0);			
            else
			   line[i][ib].setFrame(1);
		}
		}
    }

    /**
     * Only stores the screen size; paint1 uses it for the background fill and the text width, so
     * this must run first.
     */
    void paint0(Graphics g,int w,int h) {
	  width=w;
	  height=h;
	}

    /**
     * Draws one frame: a solid background in Etap0data's colour, then all layers at the origin,
     * then each text block.
     */
    void paint1(Graphics g) {
		g.setColor(etap0data.col_ek1,etap0data.col_ek2,etap0data.col_ek3);
		g.fillRect(0,0,width,height);
		lm.paint(g,0,0);
		// Face and size codes 1, 2 and 3 map to system, monospace and proportional, and to small,
		// medium and large.
		for(int i=0;i<=koltext-1;i++){
		  g.setColor(text_color[i][0],text_color[i][1],text_color[i][2]);
		  // An unlisted code keeps the previous text's value.
		  switch(etap0data.text_p1[i]){
	      case 1:
          kl1=Font.FACE_SYSTEM;
		  break;
          case 2:
          kl1=Font.FACE_MONOSPACE;
		  break;
		  case 3:
          kl1=Font.FACE_PROPORTIONAL;
		  break;
		  }  
		  switch(etap0data.text_p2[i]){
	      case 1:
          kl2=Font.SIZE_SMALL;
		  break;
          case 2:
          kl2=Font.SIZE_MEDIUM;
		  break;
		  case 3:
          kl2=Font.SIZE_LARGE;
		  break;
		  }
          // Style flags overwrite rather than combine: underline beats italic, which beats bold.
          kl3=Font.STYLE_PLAIN;		  
          if(etap0data.text_p3[i]==1)
             kl3=Font.STYLE_BOLD;
		  if(etap0data.text_p4[i]==1)
			 kl3=Font.STYLE_ITALIC;
		  if(etap0data.text_p5[i]==1)
			 kl3=Font.STYLE_UNDERLINED;
		  // Each text box starts at the text's position and runs to the right edge of the screen
		  // with a 5 pixel scroll step; the text is rewrapped on every paint.
		  MLT.SetTextPar(raspxtext[i],raspytext[i],width-raspxtext[i],height,5,kl2,kl3,kl1, g, adtext[i][tek_str[i]]) ;
          MLT.DrawMultStr() ;	
	    } 		
}

    void keyPressed(int keyCode) {
     etap0data.keyPressed(keyCode);
    }

    /**
     * Once no direction key is held, dvobj1 goes false, so type 1 objects switch to their standing
     * sequence.
     */
    void keyReleased(int keyCode) {
     etap0data.keyReleased(keyCode);
	   if((!etap0data.left)&(!etap0data.right)&(!etap0data.up)&(!etap0data.down))
	      etap0data.dvobj1=false;
    } 
	
	/**
	 * Creates one sprite per object from Etap0data's image, frame size and start position, then
	 * builds the group index gr_obj.
	 */
	void objinit() {
		kolobj=etap0data.quanobj;
		for(int i=0;i<=kolobj-1;i++){
	       naprobj[i]=1;
		}
		Image[]im=new Image[kolobj];
		for(int i=0;i<=kolobj-1;i++){
		    group_obj[i]=etap0data.group_obj[i];
		    adobj[i]=etap0data.adobj[i];
			// A failed image load leaves im[i] null and is not reported.
			try{
				im[i]=Image.createImage(adobj[i]);
			}catch (IOException e){
            }			
			obj[i]=new Sprite(im[i], etap0data.tileWidthob[i], etap0data.tileHeightob[i]);
			raspxobd[i]=etap0data.raspxob[i];
			raspyobd[i]=etap0data.raspyob[i];
			obj[i].setPosition(raspxobd[i], raspyobd[i]);
		}
		for(int i=0;i<=15;i++){
		   for(int io=0;io<=15;io++){
	           gr_obj[i][io]=0;
		   }
		}
		// Puts each object in the first free slot of its group's row, where 0 marks a free slot.
		// Slot 0 is taken when it holds 0; a later slot is taken only when it holds 0 and the slot
		// before it is non-zero and is not this object, which stops one object filling several
		// slots. Objects 2 and 5 in group 3 give gr_obj[3] = {2,5,0,...} and kol_obj[3] = 2.
		for(int i=0;i<=kolobj-1;i++){
		   for(int io=0;io<=15;io++){
		       if((gr_obj[etap0data.group_obj[i]][io]==0)&(io==0)){
					gr_obj[etap0data.group_obj[i]][io]=i;
					kol_obj[etap0data.group_obj[i]]=kol_obj[etap0data.group_obj[i]]+1;
				}
               if((io!=0)&&(gr_obj[etap0data.group_obj[i]][io]==0)&(gr_obj[etap0data.group_obj[i]][io-1]!=i)&(gr_obj[etap0data.group_obj[i]][io-1]!=0)){
					gr_obj[etap0data.group_obj[i]][io]=i;
					kol_obj[etap0data.group_obj[i]]=kol_obj[etap0data.group_obj[i]]+1;
			    }
		   }
		}
	}
	
	/**
	 * Creates line_ob[i] sprites for each line from one shared image and lays them edge to edge:
	 * segment io sits at raspxline[i] + io * Widthline[i], so with x 10 and width 8, segment 2 is
	 * at 26.
	 */
	void lineinit() {
	   kolline=etap0data.quanline;
	   Image[]iml=new Image[kolline];
	   for(int i=0;i<kolline;i++){
		   adline[i]=etap0data.adline[i];
		   raspxline[i]=etap0data.raspxline[i];
		   raspyline[i]=etap0data.raspyline[i];
		   line_ob[i]=etap0data.line_ob[i];
		   try{
				iml[i]=Image.createImage(adline[i]);
		   }catch (IOException e){}
		   for(int io=0;io<line_ob[i];io++){
				line[i][io]=new Sprite(iml[i], etap0data.Widthline[i], etap0data.Heightline[i]);
				line[i][io].setPosition(raspxline[i]+io*etap0data.Widthline[i], raspyline[i]);
	       }
		}	
	}
	
	/**
	 * Copies each text's position, strings and colour from Etap0data.
	 */
	void textinit() {
		koltext=etap0data.quantext;
		for(int i=0;i<=koltext-1;i++){
		    raspxtext[i]=etap0data.raspxtext[i];
		    raspytext[i]=etap0data.raspytext[i];
			text_ob[i]=etap0data.text_ob[i];
		    for(int io=0;io<text_ob[i];io++){
		         adtext[i][io]=etap0data.adtext[i][io];
		    }
		    for(int io=0;io<3;io++){
		         text_color[i][io]=etap0data.text_color[i][io];
		    }
		}
	}
	
	/**
	 * Builds each background TiledLayer by reading its cell map from resource fon<number>-<i>.txt
	 * and taking its tile image and sizes from Etap0data.
	 */
	void foninit() {
		kolfon=etap0data.kolfon;
		// Room for 10 layers of 10000 cells each.
		int [][]fonCells=new int [10][10000];
		for (int i=0;i<kolfon;i++){
			String str=getText("fon"+etap0data.number+"-"+Integer.toString(i)+".txt");
			int ind1=0;
			int ind2=0;
			int kol=-1;
			// Every value must be followed by a comma, and parsing stops once two or fewer
			// characters remain, so a trailing line break is ignored. For "3,0,12," the cells
			// become 3, 0 and 12.
			while(str.length()>2){
				kol++;
				String str1=str.substring(0,str.indexOf(",",0));
				str=str.substring(str.indexOf(",",0)+1,str.length());
				fonCells[i][kol]=Integer.parseInt(str1);
			}
		}
		Image[]im=new Image[kolfon];
		for (int i=0;i<kolfon;i++){
		   adfon[i]=etap0data.adfon[i];
		   try{
				im[i]=Image.createImage(adfon[i]);
		    }catch (IOException e){}
		    fonPole[i]=new TiledLayer(etap0data.columns[i],  etap0data.rows[i],  im[i], etap0data.tileWidth[i],etap0data.tileHeight[i]);
		    // Cells are read row by row: with 20 columns, cell (3,2) takes entry 43 of the list.
		    for(int iy=0;iy<etap0data.rows[i];iy++){
			      for(int ix=0;ix<etap0data.columns[i];ix++){
				     fonPole[i].setCell(ix,iy,fonCells[i][ix+iy*etap0data.columns[i]]);
			      }
		    }
		}
	}
	
	/**
	 * Moves every object by one tick according to its group's type_obj and its objtip. It then
	 * places backgrounds, lines and pinned objects from the scroll offset and clears the one-tick
	 * key codes. Type 5 and type 1 objects keep their screen place: a trial move is made, checked
	 * against obstacle layers and undone, and only the world offset changes.
	 */
	void objrun() {
		glob=glob1;
	   	 Random generator = new Random(); 
		 int rannum = generator.nextInt();
		 rand= generator.nextInt(); 	
		 // rand1: -1, 0 или 1 — выбор следующей точки маршрута
		 rand1=rand/(1000000000); 
		 // rand / 10^9 lies in -2..2. After clamping, 0 comes when |rand| < 10^9, about 47% of
		 // draws, and -1 or 1 about 27% each. For rand = -2,000,000,000 the quotient -2 becomes
		 // -1.
		 if(rand1<0)
			 rand1=-1;
		 if(rand1>0)
			 rand1=1;
		Calendar c1 = Calendar.getInstance();
		obtime2=c1.get(c1.MILLISECOND)+c1.get(c1.SECOND)*1000+c1.get(c1.MINUTE)*60000+c1.get(c1.HOUR)*60000*60;
		// Adding 12 hours before the modulo keeps the result non-negative across the 12-hour wrap.
		// Started at 11:59:59.000 (43,199,000) and read at 0:00:01.000 (1,000), obtime is 2,000.
		obtime=(obtime2-obtime1+43200000)%43200000;
		for(int i=0;i<=kolobj-1;i++){
		   // With more than 12 objects, events() runs here, and not again after the loop.
		   if(i==12)
			events();  
		   skorobj=skorobj+1;
		   naprobjl[i]=false; 
           naprobjr[i]=false;
           naprobju[i]=false;
           naprobjd[i]=false;
		   // Type 5 is a steered object with eight headings: 0 is east, and each step of one turns
		   // 45 degrees counterclockwise on screen up to 7, south-east. Left turns one heading
		   // counterclockwise and right turns one clockwise.
		   if(etap0data.type_obj[etap0data.group_obj[i]]==5&objtip[i]!=5){
			   skorobj=0;
               // Turns happen only on ticks where schetchik is 0, so once per 11 ticks while the
               // key is held; the heading wraps from 7 to 0 and from 0 to 7.
               if(etap0data.left&(schetchik==0)){	   
				   naprobj[i]=naprobj[i]+1;
				   if(naprobj[i]>7)
					   naprobj[i]=0;
			   }
               if(etap0data.right&(schetchik==0)){
				   naprobj[i]=naprobj[i]-1;
				   if(naprobj[i]<0)
					   naprobj[i]=7;   					   
			   }
               // up and down change the speed by one per tick within -10..20.
               if(etap0data.up&(speed_ob[i]<20)){
				   speed_ob[i]=speed_ob[i]+1;
			   }
               if(etap0data.down&(speed_ob[i]>-10)){
				   speed_ob[i]=speed_ob[i]-1;
			   }
               obj[i].setFrame(naprobj[i]);			   
			   perem=true;
			   // Integer division truncates toward zero: speed 15 gives 1 pixel, 20 gives 2, -5
			   // gives 0 and -10 gives -1, which drives backward.
			   int sk=speed_ob[i]/10;
			   //по x вправо
			   if(naprobj[i]==0){ 
				   // Each heading makes a trial move and stops the object on contact with any
				   // obstacle layer. When the way is free, the world scrolls the opposite way, and
				   // the trial move is then undone so the sprite keeps its screen position.
				   obj[i].move(sk, 0);
                   for(int ifb=0;ifb<=kolfon-1;ifb++){
                    if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){
                           speed_ob[i]=0;
					       perem=false;
                    }
				   }
			       if(perem){
					   peremfonx=peremfonx-sk;
				   }
				   obj[i].move(-sk, 0); 
			   } 
               //по x++ вверх
			   if(naprobj[i]==1){ 
				   obj[i].move(sk, -sk);
                   for(int ifb=0;ifb<=kolfon-1;ifb++){
                    if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){				   					   
                           speed_ob[i]=0;
					       perem=false;
                    }
				   }
			       if(perem){
					   peremfonx=peremfonx-sk;
					   peremfony=peremfony+sk;
				   }
				   obj[i].move(-sk, sk); 
			   }
			   //по y вверх
			   if(naprobj[i]==2){ 
				   obj[i].move(0, -sk);
                   for(int ifb=0;ifb<=kolfon-1;ifb++){
                    if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){                                         
                           speed_ob[i]=0;
					       perem=false;
                    }
				   }
			       if(perem){
					   peremfony=peremfony+sk;
				   }
				   obj[i].move(0, sk); 
			   } 			   
               //по x-- вверх
			   if(naprobj[i]==3){ 
				   obj[i].move(-sk, -sk);
                   for(int ifb=0;ifb<=kolfon-1;ifb++){
                    if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){					                         
                           speed_ob[i]=0;
					       perem=false;
                    }
				   }
			       if(perem){
					   peremfonx=peremfonx+sk;
					   peremfony=peremfony+sk;
				   }
				   obj[i].move(sk, sk); 
			   } 
               //по x влево
			   if(naprobj[i]==4){ 
				   obj[i].move(-sk, 0);
                   for(int ifb=0;ifb<=kolfon-1;ifb++){
                    if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){					                        
                           speed_ob[i]=0;
					       perem=false;
                    }
				   }
			       if(perem){
					   peremfonx=peremfonx+sk;
				   }
				   obj[i].move(sk, 0); 
			   } 
               //по x-- вниз
			   if(naprobj[i]==5){ 
				   obj[i].move(-sk, sk);
                   for(int ifb=0;ifb<=kolfon-1;ifb++){
                    if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){					                         
                           speed_ob[i]=0;
					       perem=false;
                    }
				   }
			       if(perem){
					   peremfonx=peremfonx+sk;
					   peremfony=peremfony-sk;
				   }
				   obj[i].move(sk, -sk); 
			   } 
               //по y вниз
			   if(naprobj[i]==6){ 
				   obj[i].move(0, sk);
                   for(int ifb=0;ifb<=kolfon-1;ifb++){
                    if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){                                 
                           speed_ob[i]=0;
					       perem=false;
                    }
				   }
			       if(perem){
					   peremfony=peremfony-sk;
				   }
				   obj[i].move(0, -sk); 
			   } 			   
               //по x++ вниз
			   if(naprobj[i]==7){ 
				   obj[i].move(sk, sk);
                   for(int ifb=0;ifb<=kolfon-1;ifb++){
                    if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){					                        
                           speed_ob[i]=0;
					       perem=false;
                    }
				   }
			       if(perem){
					   peremfonx=peremfonx-sk;
					   peremfony=peremfony-sk;
				   }
				   obj[i].move(-sk, -sk); 
			   } 			   
		   }
            // Type 1 is the keyboard-walked object. It acts only on ticks where schetchik is a
            // multiple of its speed_ob in Etap0data, which must not be 0; with 3 it acts at 0, 3,
            // 6 and 9.
            if(etap0data.type_obj[etap0data.group_obj[i]]==1&&(schetchik-(schetchik/etap0data.speed_ob[i])*etap0data.speed_ob[i])==0){
			   if(objtip[i]!=5){
				   skorobj=2;
				   // Headings here are 1 right, 2 up, 3 left and 4 down, and minus one they index
				   // obj_stop, obj_go and obj_dead. When several keys are held the later check
				   // wins, so down beats up, left and right.
				   if(etap0data.left){
				      naprobjl[i]=true;
					  naprobj[i]=3;
				   }
			       if(etap0data.right){
				      naprobjr[i]=true;
				      naprobj[i]=1;
				   }
				   if(etap0data.up){
				      naprobju[i]=true;
				      naprobj[i]=2;
			  }
				   if(etap0data.down){
				      naprobjd[i]=true;
				      naprobj[i]=4;
				   }
				   if(!etap0data.dvobj1){
					   // pk 10 matches no heading, so the next move installs the walking
					   // sequence once; while moving, pk equals the heading and the sequence is
					   // restarted only on a turn.
					   obj[i].setFrameSequence(por);
					   obj[i].setFrameSequence(etap0data.obj_stop[naprobj[i]- 1][i]);
					   etap0data.pk[i]=10;
				   }
		           if(etap0data.dvobj1){
				      if(etap0data.pk[i]!=naprobj[i]) 
					  obj[i].setFrameSequence(etap0data.obj_go[naprobj[i]-1][i]);
					  etap0data.pk[i]=naprobj[i];
		           }
				   obj[i].nextFrame();
				// Tries a 2 pixel step on each held axis; for the step, up overrides down and
				// right overrides left.
				peremx=0;
				peremy=0;
		        perem=true;
		       if(etap0data.left){
				  peremx=-2;
				}
				if(etap0data.right){
				  peremx=2;
				}
				if(etap0data.down){
				  peremy=2;
			}
				if(etap0data.up){
				  peremy=-2;
				}
		       // Trial move and collision check: when clear, the world scrolls by the opposite
		       // step, and the sprite is then put back at its screen position raspxobd, raspyobd.
		       obj[i].move(peremx, peremy);
               for(int ifb=0;ifb<=kolfon-1;ifb++){
                 if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){				 
                   perem=false;
                 }
	           }
			   	if(perem){
				  peremfonx=peremfonx-peremx;
			      peremfony=peremfony-peremy;
				}
                obj[i].move(-peremx, -peremy);
				obj[i].setPosition(raspxobd[i], raspyobd[i]);
				
				// Objects not in the layer stack are parked off screen at -100, -100.
				if(!vis_obj[i])
				obj[i].setPosition(-100, -100);
			   }//objtip
			   // objtip 5 shows the dead sequence turned 90 degrees.
			   if(objtip[i]==5){
				  obj[i].setFrameSequence(etap0data.obj_dead[naprobj[i]-1][i]);
				  obj[i].setTransform(Sprite.TRANS_ROT90);
			   }
		   
		    }
            // Type 2 covers computer-driven objects on the same tick rule as type 1, with their
            // behaviour chosen by objtip.
            if(etap0data.type_obj[etap0data.group_obj[i]]==2&&(schetchik-(schetchik/etap0data.speed_ob[i])*etap0data.speed_ob[i])==0){
				if(naprobjl[i]==true){ 
				   naprobj[i]=3;
				}
                if(naprobjr[i]==true){
				   naprobj[i]=1;
			  }
                if(naprobju[i]==true){
				   naprobj[i]=2;
			  }
				if(naprobjd[i]==true){
				   naprobj[i]=4;
				}
				// objtip 1 only shows the standing sequence when the heading differs from pkobj;
				// objtip 3 and 5 reset pkobj to 10, so the next move installs a fresh walking
				// sequence.
				if(objtip[i]==1&pkobj[i]!=naprobj[i]) 
					obj[i].setFrameSequence(etap0data.obj_stop[naprobj[i]-1][i]);				
				if(objtip[i]==3){
					  obj[i].setFrameSequence(etap0data.obj_stop[naprobj[i]-1][i]);
					  pkobj[i]=10;
				}
				if(objtip[i]==5){
					obj[i].setFrameSequence(etap0data.obj_dead[naprobj[i]-1][i]);
					obj[i].setTransform(Sprite.TRANS_ROT90);
					pkobj[i]=10;
				}
				// objtip 6 walks a route of waypoints objxt and objyt, given in world coordinates
				// and turned into screen ones by adding the offsets.
				if(objtip[i]==6){
	              int[][] objxt=etap0data.objxt;
	              int[][] objyt=etap0data.objyt;
	              int[] obj_t=etap0data.obj_t;	
	              int i1=etap0data.group_obj[i]-1;   
		          speed_ob[i]=5;
		          int k2=objxt[i][obj_etap[i]]+delraspx+peremfonx;
		          int k3=objyt[i][obj_etap[i]]+delraspy+peremfony;
	              // k4 and k5 are the distances to the waypoint, which also allow for this tick's
	              // type 1 step peremx, peremy.
	              int k4=obj[i].getX()-k2-peremx; 				  
      		      int k5=obj[i].getY()-k3-peremy;  
				  if(k4<0)
					  k4=-k4;
				  if(k5<0)
					  k5=-k5;
				  // A flag is set per axis, so the object can step diagonally; the heading kept
				  // for animation is the last one set, so vertical wins over horizontal.
				  if((obj[i].getX()>k2)&(obj[i].getX()>k2+peremx)){	   
				      naprobjl[i]=true;
					  naprobj[i]=3;
				  }
			      if((obj[i].getX()<k2)&(obj[i].getX()<k2+peremx)){
				      naprobjr[i]=true;
					  naprobj[i]=1;
				  }
				  if((obj[i].getY()>k3)&(obj[i].getY()>k3+peremy)){
				      naprobju[i]=true;
				      naprobj[i]=2;
			      }
				  if((obj[i].getY()<k3)&(obj[i].getY()<k3+peremy)){
				      naprobjd[i]=true;
				      naprobj[i]=4;			  
				  }
				// Within 5 pixels on both axes the waypoint counts as reached, and the next one
				// comes from row tek_t of obj_tr, column rand1 + 1, stored 1-based. With rand1 0
				// and obj_tr[i][2][1] equal to 5, the next waypoint is 4.
				if((k4<5)&(k5<5)){
					  tek_t[i]=tek_t1[i];
					  if(rand1==-1){
						  tek_t1[i]=(etap0data.obj_tr[i][tek_t[i]][0])-1;
						  obj_etap[i]=(etap0data.obj_tr[i][tek_t[i]][0])-1;
					  }
					  if(rand1==0){
						  tek_t1[i]=(etap0data.obj_tr[i][tek_t[i]][1])-1;
						  obj_etap[i]=(etap0data.obj_tr[i][tek_t[i]][1])-1;
					  }
					  if(rand1==1){
						  tek_t1[i]=(etap0data.obj_tr[i][tek_t[i]][2])-1;
						  obj_etap[i]=(etap0data.obj_tr[i][tek_t[i]][2])-1;
					  }
				}
				 // When the index equals obj_t[group - 1], the route restarts at waypoint 0.
				 if(obj_etap[i]==obj_t[i1]){
					 obj_etap[i]=0;
				 }
		          k1=0;
						 if(pkobj[i]!=naprobj[i]) 
					        obj[i].setFrameSequence(etap0data.obj_go[naprobj[i]-1][i]);
				pkobj[i]=naprobj[i];
				obj[i].nextFrame();
					// Moves by perobj2 on each flagged axis with no obstacle check, keeping
					// raspxobd and raspyobd in step so the pinning loop below places the object
					// correctly.
					if(naprobjl[i]==true){ 
						obj[i].move(-perobj2, 0);    
						raspxobd[i]=raspxobd[i]-perobj2;
					}
					if(naprobjr[i]==true){
						obj[i].move(perobj2, 0);
						raspxobd[i]=raspxobd[i]+perobj2;
					}
					if(naprobju[i]==true){
						obj[i].move(0, -perobj2);
						raspyobd[i]=raspyobd[i]-perobj2;
					}
					if(naprobjd[i]==true){
						obj[i].move(0, perobj2);
						raspyobd[i]=raspyobd[i]+perobj2;
				    }				
				}//objtip
				  // objtip 2 heads for object kd on both axes and steps each axis separately,
				  // undoing any step that hits an obstacle layer, so it can slide along a wall.
				  if(objtip[i]==2){		
						if(obj[i].getX()>obj[kd].getX()){	   
				             naprobjl[i]=true;
				             naprobj[i]=3;
						}
			              if(obj[i].getX()<obj[kd].getX()){
				             naprobjr[i]=true;
				             naprobj[i]=1;
				      }
				       if(obj[i].getY()>obj[kd].getY()){
				             naprobju[i]=true;
				             naprobj[i]=2;
			           }
				          if(obj[i].getY()<obj[kd].getY()){
				             naprobjd[i]=true;
				             naprobj[i]=4;			  
				          }
                        k1=0;
						 if(pkobj[i]!=naprobj[i]) 
					        obj[i].setFrameSequence(etap0data.obj_go[naprobj[i]-1][i]);
				         pkobj[i]=naprobj[i];
				         obj[i].nextFrame();
					if(naprobjl[i]==true){ 
						 perem=true;
                         obj[i].move(-perobj2, 0);
                         raspxobd[i]=raspxobd[i]-perobj2;
                           for(int ifb=0;ifb<=kolfon-1;ifb++){
                              if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){
                                  perem=false;
                              }
	                       }
					  if(!perem){
						obj[i].move(perobj2, 0);    
						raspxobd[i]=raspxobd[i]+perobj2;
					  }
			          
				    }
					if(naprobjr[i]==true){
						perem=true;
                         obj[i].move(perobj2, 0);
						raspxobd[i]=raspxobd[i]+perobj2;
						for(int ifb=0;ifb<=kolfon-1;ifb++){
                           if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){
						   
                              perem=false;
						   }
					    }
						if(!perem){
						obj[i].move(-perobj2, 0);
						raspxobd[i]=raspxobd[i]-perobj2;
					    }
				    }
					if(naprobju[i]==true){
						perem=true;
						obj[i].move(0, -perobj2);
                         raspyobd[i]=raspyobd[i]-perobj2;
                           for(int ifb=0;ifb<=kolfon-1;ifb++){
                             if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){						   
                                perem=false;
						     }     
					       }                
					    if(!perem){
                         obj[i].move(0, perobj2);
						 raspyobd[i]=raspyobd[i]+perobj2;
					    }
				    }					
					if(naprobjd[i]==true){
						perem=true;
						obj[i].move(0, perobj2);
                        raspyobd[i]=raspyobd[i]+perobj2;
                           for(int ifb=0;ifb<=kolfon-1;ifb++){
                             if(etap0data.fon_obstacle[ifb]&obj[i].collidesWith(fonPole[ifb], false)){                   
                                perem=false;
						     }
					    }
						if(!perem){
                         obj[i].move(0, -perobj2);
						 raspyobd[i]=raspyobd[i]-perobj2;
		                }
			        }					
                
				  
				  }//objtip2	
			}
        } 
        // With 12 or fewer objects, events runs here, after all objects have moved.
        if(kolobj<=12)
        events();
		// Backgrounds and pinned objects share delraspx + peremfonx, so they scroll together,
		// while line segments stay at fixed screen positions.
		for(int i=0;i<=kolfon-1;i++){
 			 // Each layer takes its own x and y offsets, fonxt and fonyt.
 			 fonPole[i].setPosition(delraspx+peremfonx+etap0data.fonxt[i], delraspy+peremfony+etap0data.fonyt[i]);
		}
        for(int i=0;i<=kolline-1;i++){
  		   for(int io=0;io<line_ob[i];io++){
		       line[i][io].setPosition(raspxline[i]+io*etap0data.Widthline[i], raspyline[i]);
	       }
        }			
        // Objects whose group has obj_krep 1 are pinned to the world, with screen position equal
        // to world position plus offset; after a scroll of -4, an object at world x 50 is drawn at
        // 46.
        for(int i=0;i<=kolobj-1;i++){
			if(etap0data.obj_krep[etap0data.group_obj[i]]==1){
				 obj[i].setPosition(raspxobd[i]+delraspx+peremfonx, raspyobd[i]+delraspy+peremfony);    
			} 
			if(!vis_obj[i]){
				obj[i].setPosition(-100, -100);
			}
        }			
		// Clears the one-tick key codes after events has read them, so a key press triggers events
		// once.
		etap0data.keyCode1=0;
		etap0data.keyCode2=0;
	}
   /**
    * Reads a resource byte by byte into a String. Bytes 192..255 are raised by 848 to 1040..1103,
    * the Unicode Cyrillic letters U+0410 to U+044F, and other bytes keep their value. Any
    * exception ends reading and returns what was read, so a missing resource gives an empty string
    * and foninit leaves that layer's cells at 0.
    */
   private String getText(String s) 
  {
	
    DataInputStream ds = new DataInputStream(getClass().getResourceAsStream(s)); 
    StringBuffer strRead = new StringBuffer() ;
    int a;
    try { 
      while((a = ds.read())!=-1){
	    if(a>=192&a<=255)a+=848;
	    strRead.append((char)a);
	  }
      ds.close(); 
    } catch (Exception e){ } 
    return strRead.toString(); 
  }
/**
 * Word-wraps a string into lines that fit a box width and draws them clipped to the box, with y0
 * as a vertical scroll offset. SetTextPar must be called before DrawMultStr: it lays out the
 * lines, sets the font and saves the clip that DrawMultStr restores.
 */
public class MultiLineText    {
	private int x,y,w,h,fsz,fst,fty,hStr,y0,dy,textheight ;
	private Vector StringLines;
	private Graphics g;
	private int gx,gy,gw,gh ;
	private String  str1 ;

	/**
	 * y0 is 0 or negative. Scrolling works only when the text is taller than the box, and y0 never
	 * goes below h - textheight; with h 100, textheight 160 and dy 5, y0 ranges from 0 to -60.
	 */
	public void MoveDown()
	{
		if( textheight >h) 
		{
			y0-=dy; if (h - y0 > textheight ) y0 = h-textheight; 
		}
	}	
	public void MoveUp()
	{
		if( textheight >h) 
		{
			y0+=dy;if(y0>0)y0=0;
		}
	}
	/**
	 * Page moves shift by the box height; in that case, PageDown from y0 0 gives -100, which is
	 * clamped to -60.
	 */
	public void PageUp()
	{
		if( textheight >h) 
		{
			y0+=h;if(y0>0)y0=0;
		}
	}
	public void PageDown()
	{
		if( textheight >h) 
		{
			y0-=h;if (h - y0 > textheight ) y0 = h-textheight; 
		}
	}
	/**
	 * Lays out str1 for a box at x1, y1 of size w1 by h1, passing fsz1, fst1 and fty1 to
	 * Font.getFont as size, style and face; it also resets the scroll to the top.
	 */
	public void SetTextPar( int x1, int y1, int  w1, int h1, int dy1, int fsz1, int fst1, int fty1, Graphics gr, String str1) {
		x=x1; y=y1; w=w1; h=h1; dy=dy1; fsz=fsz1; fst=fst1; fty=fty1 ;g=gr;
		gx=g.getClipX();gy=g.getClipY();gw=g.getClipWidth();gh=g.getClipHeight();
		g.setFont(Font.getFont(fty,fst,fsz));
		StringLines=null;
		StringLines= new Vector(1);    
		int pos0=0,pos1=0,pos2=0,len,len1;
		len1=0;len=0;
		int dlina=str1.length();
		hStr=g.getFont().getHeight();
		boolean notend = true;
		y0=0;
		while(notend){
			// pos1 is the end of the text placed so far and pos2 the next space after it; with no
			// further space, the rest of the string is the last piece and the loop ends.
			pos2=str1.indexOf(" ",pos1+1);
			if(pos2<=pos1){pos2=dlina ; notend=false;}
			len=g.getFont().stringWidth(str1.substring(pos1,pos2));
			// A piece that keeps the line narrower than w is appended together with its leading
			// space.
			if((len1+len)<w){
				len1+=len;
				pos1=pos2;
			}else{
				// Otherwise the line ends at pos1 and the piece starts the next line.
				StringLines.addElement( str1.substring(pos0,pos1));
				pos0 = pos1 + 1;
				// The new line starts after the space, so its width leaves the space out.
				len1 = len = g.getFont().stringWidth(str1.substring(pos0,pos2));
				// A single word wider than the box is cut by characters: pos3 advances until the
				// width reaches w, steps back one, and each such chunk becomes a line.
				if(len > w){
					int pos3=pos1 ;
					while(len1 > w){
						for(int i=0 ; i < w ; i=g.getFont().stringWidth(str1.substring(pos0,pos3)))
							pos3++;
						pos3--;
						len=g.getFont().stringWidth(str1.substring(pos0,pos3));
						StringLines.addElement( str1.substring(pos0,pos3));
						len1=len1-len;
						pos1=pos3;
						pos0=pos3;
					}
					len1=0;
				} else
				{pos1=pos2;}
			}	
		}
		// The remainder after the last break is always added, so an empty string still yields one
		// empty line and a textheight of one line height.
		StringLines.addElement( str1.substring(pos0,dlina));
		textheight=StringLines.size()*hStr ;     
	}
	/**
	 * Draws the lines from y + y0 downward, skipping lines wholly above the box and stopping once
	 * past its bottom, then restores the clip saved by SetTextPar.
	 */
	public void DrawMultStr(){
		g.setClip(x,y,w,h);
		int y00=y0;
		g.setFont(Font.getFont(fty,fst,fsz));
		for(int i=0;i<StringLines.size();i++){
			if(y00+hStr>0) g.drawString(StringLines.elementAt(i).toString(),x+1,y+y00,g.LEFT|g.TOP);
			y00+=hStr;
			if(y00>h) break;
		}
	g.setClip(gx,gy,gw,gh);
    }
}
    /**
     * Group 1 objects act as a selector: keypad 6 and 4 step the frame, each frame fixes a
     * position, and 5 sets etap.
     */
    void events() {
		// keyCode1 is a one-tick code cleared at the end of objrun, so each press steps the frame
		// once; nextFrame and prevFrame wrap around the frame sequence.
		for(int i=0;i<=kol_obj[1]-1;i++){
            if(etap0data.keyCode1==Canvas.KEY_NUM6){
				obj[gr_obj[1][i]].nextFrame();
			}
        }					
		for(int i=0;i<=kol_obj[1]-1;i++){
            if(etap0data.keyCode1==Canvas.KEY_NUM4){
				obj[gr_obj[1][i]].prevFrame();
			}
        }
		// Each frame from 0 to 5 puts the selector at its own fixed world position; other frames
		// leave the position unchanged.
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==0)raspxobd[gr_obj[1][i]] = 21;
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==0)raspyobd[gr_obj[1][i]] = 102;
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==1)raspxobd[gr_obj[1][i]] = 9;
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==1)raspyobd[gr_obj[1][i]] = 160;
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==2)raspxobd[gr_obj[1][i]] = 67;
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==2)raspyobd[gr_obj[1][i]] = 128;
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==3)raspxobd[gr_obj[1][i]] = 82;
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==3)raspyobd[gr_obj[1][i]] = 193;
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==4)raspxobd[gr_obj[1][i]] = 158;
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==4)raspyobd[gr_obj[1][i]] = 161;
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==5)raspxobd[gr_obj[1][i]] = 181;
		for(int i=0;i<=kol_obj[1]-1;i++)
        if(obj[gr_obj[1][i]].getFrame()==5)raspyobd[gr_obj[1][i]] = 225;
		// On keypad 5, frame 0 adds one to etap for every group 1 object on that frame, while
		// frames 1 to 5 set etap to 2 to 6.
		for(int i=0;i<=kol_obj[1]-1;i++)
			if(etap0data.keyCode1==Canvas.KEY_NUM5&obj[gr_obj[1][i]].getFrame()==0)
				etap=etap+1; 
			for(int i=0;i<=kol_obj[1]-1;i++)
			if(etap0data.keyCode1==Canvas.KEY_NUM5&obj[gr_obj[1][i]].getFrame()==1)
				etap=2; 
			for(int i=0;i<=kol_obj[1]-1;i++)
			if(etap0data.keyCode1==Canvas.KEY_NUM5&obj[gr_obj[1][i]].getFrame()==2)
				etap=3; 
			for(int i=0;i<=kol_obj[1]-1;i++)
			if(etap0data.keyCode1==Canvas.KEY_NUM5&obj[gr_obj[1][i]].getFrame()==3)
				etap=4; 
			for(int i=0;i<=kol_obj[1]-1;i++)
			if(etap0data.keyCode1==Canvas.KEY_NUM5&obj[gr_obj[1][i]].getFrame()==4)
				etap=5; 
			for(int i=0;i<=kol_obj[1]-1;i++)
			if(etap0data.keyCode1==Canvas.KEY_NUM5&obj[gr_obj[1][i]].getFrame()==5)
				etap=6; 
	}
}

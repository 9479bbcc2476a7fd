/*
 * Runs one game stage. init() builds background tile layers, sprites, sprite rows and text blocks
 * from the settings in Etap5data and stacks them in a LayerManager; run1() advances one tick;
 * paint1() draws using the size last given to paint0(). Each tick objrun() steers every object by
 * its group's type: keys, a rotate-and-thrust scheme, waypoint routes or chasing another object.
 * It tests trial moves against obstacle backgrounds and builds up a scroll offset that then
 * repositions the backgrounds and world-pinned objects. Key events go to Etap5data, whose key
 * flags and codes objrun() reads and then clears, and MultiLineText wraps and clips each text
 * block at paint time.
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

public class Etap5
{
    int bx,by; // образ-экран   
     
	int ogrkol;// ограничение счетчика любого
    int ohkol;
      
   /**
    * Screen size as passed to paint0(); paint1() uses it for the background fill and the width of
    * each text box.
    */
   int width, height;
   int width1, height1; //размеры фона
   
   /**
    * Number of background layers, copied from Etap5data in foninit(). It must not exceed 10, the
    * row count of the tile buffer there, since every background loop uses it as its bound.
    */
   int kolfon;
   
   int napr;
   int koloh;
   int prx,pry;// расстояние от фона до границ
   int klj,pov; //для команд
   
   int p,k,kp,pp,fonx,fony; //для команд от смены фоновых рисунков
   int pov1;
   /**
    * Object and sprite-row counts copied from Etap5data in objinit() and lineinit(); they bound
    * every per-object and per-row loop.
    */
   int kolobj,kolline,kolobjg;
  
   /**
    * objrun() assigns glob1 to glob each tick, so from then on both names refer to the same array
    * and a write through either is seen by both.
    */
   int[] glob = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   int[] glob1 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   boolean new1;
   
   

   /**
    * One wrapper is reused for every text block, so its state only ever holds the block most
    * recently passed to SetTextPar.
    */
   private MultiLineText MLT;
   
   Player player; 
   
   int dd1,dd2;
   boolean perek,dvig,rasp,qwer,atant,atant1;

   
   String adprith,adohrana;
   String[] adim,adfon=new String[20],adobj=new String[50],adline=new String[50];
   
   String adlives;
   
   String str="";
   String napr_tr;
 
   int kl1,kl2,kl3;
   
   /**
    * tek_t1[i] holds the route index of the waypoint an objtip 6 object is heading for. When that
    * waypoint is reached, tek_t[i] takes the value and selects the row of obj_tr used to pick the
    * next one.
    */
   int[] tek_t1 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   
   
   //переменные
   Etap5data etap5data;
   int col_r,col_g,col_b;
   
   
   int[] por;
   
   
   /**
    * Tick counter stepped by run1(). It counts 0..10 and wraps, so it repeats every 11 ticks;
    * objrun() uses it to limit how often objects turn and animate.
    */
   int schetchik;
   
   boolean probj1;//меняет кадры спрайта
   int[] tek_t = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * Index of the string shown for each text block. paint1() draws adtext[i][tek_str[i]], so each
    * value must stay below text_ob[i].
    */
   int[] tek_str = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    
   /**
    * Index of the object that objtip 2 objects move toward; it starts at 0.
    */
   int kd ; //с кем взаимод
   



   
   Sprite[] obj=new Sprite[50];
   /**
    * line[i][j] is sprite j of row i, so there can be at most 10 rows of 10 sprites.
    */
   Sprite[][] line=new Sprite[10][10];  
   Sprite[] lives=new Sprite[100];
   /**
    * Set true for every object added to the LayerManager in init(); objrun() parks objects marked
    * false at (-100,-100), off screen.
    */
   boolean[] vis_obj=new boolean[50];
   TiledLayer[] fonPole=new TiledLayer[50];

   
   
   //массивы описанные полностью
  //objtip - тип объекта
   int[] objnapr = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   /**
    * Behaviour inside a group's type: 5 freezes the object in its death sequence. In type 2
    * groups, 1 only refreshes the idle sequence, 3 stands, 6 follows a waypoint route and 2 chases
    * obj[kd]. The defaults give object 0 type 0 and the rest type 1 across 32 entries.
    */
   int[] objtip = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   /**
    * Pixel step per tick for type 2 objects on each axis whose flag is set, so a diagonal move
    * covers one pixel on both axes.
    */
   int perobj2=1;
  

   /**
    * Accumulated world scroll. objrun() shifts it opposite to every player step that does not hit
    * an obstacle and adds it to the positions of backgrounds and world-pinned objects.
    */
   int peremfonx,peremfony; // для движения фона
   /**
    * The type 1 player's step this tick, -2, 0 or 2 per axis; route following also adds it to the
    * target coordinates.
    */
   int peremx,peremy;
   int peremfonx_ek,peremfony_ek; 
    
   int skorobj; 
   
   
   int qwerty;
    
   int[] objx=new int[50];
   int[] objy=new int[50];
   int[] group_obj=new int[50]; 
   /**
    * Per-object direction. Type 5 groups use headings 0..7, one per sprite frame. Types 1 and 2
    * use 1..4 (right, up, left, down) as a 1-based index into obj_stop, obj_go and obj_dead.
    */
   int[] naprobj=new int[50];
   

   int[] poragobj=new int[50];
   /**
    * Type 5 speed in tenths of a pixel per tick, kept between -10 and 20; the step used is
    * speed_ob[i]/10, so 15 gives 1 px and -10 gives -1 px. Route followers set it to 5. This array
    * is separate from etap5data.speed_ob, the tick divisor.
    */
   int[] speed_ob=new int[50];
    
    

/**
 * Extra offset added to background and pinned-object positions; init() sets it to 0.
 */
int delraspx,delraspy;

/**
 * run1() clamps life into [life_min, life_max] each tick.
 */
int life=10,life_min=0,life_max=10;


int speed=30;

String speed_t; 
   
Image imlives;
   
/**
 * Members of each group as object indexes in slot order, filled by objinit(). Objects 3 and 5 in
 * group 2 give gr_obj[2][0]=3, gr_obj[2][1]=5 and kol_obj[2]=2. objinit() treats a slot holding 0
 * as empty.
 */
int[][] gr_obj=new int[20][20];// группа номер, объекты
int[] kol_obj=new int[20];//количество объектов в группе


   
int[] line_ob=new int[20];
/**
 * Number of sprites, counted from the start of each row, that show frame 0; the rest of the row
 * shows frame 1.
 */
int[] line_tek=new int[20];
int koltext;
int[] raspxtext=new int[20];
int[] raspytext=new int[20];
int[] text_ob=new int[20];
/**
 * adtext[i][j] is string j of text block i, and text_ob[i] counts them.
 */
String[][] adtext=new String[20][20];
int[][] text_color=new int[20][20];
/**
 * Index into objxt/objyt of the waypoint each route-following object is heading for.
 */
int[] obj_etap=new int[20];
int kr; 



/**
 * Scratch flag reused by every trial move in objrun(). It starts true and a collision with an
 * obstacle background clears it.
 */
boolean perem;
int[] raspxfond=new int[50];
int[] raspyfond=new int[50];

/**
 * Object positions. For type 1 objects these are screen positions that objrun() restores each
 * tick; for objects in pinned groups they are background-relative positions to which the scroll
 * offset is added.
 */
int[] raspxobd=new int[50];
int[] raspyobd=new int[50];

int[] raspxline=new int[50];
int[] raspyline=new int[50];


/**
 * rand1 is the route choice, -1, 0 or 1, drawn again every tick.
 */
int rand,rand1;

int kpr; 

/**
 * obtime1 is the clock reading taken at init(), obtime2 the latest reading and obtime the
 * milliseconds elapsed between them.
 */
long obtime,obtime1,obtime2;

int kat;


int kpor;
/**
 * Last direction whose sequence was applied to each type 2 object. The value 10 matches no
 * direction, so the next move reapplies the walk sequence.
 */
int[] pkobj=new int[50];

/**
 * Direction flags for the current tick. They are cleared at the start of each object's pass in
 * objrun() and set by steering; several can be true at once, giving a diagonal move.
 */
boolean[] naprobjl=new boolean[50];
boolean[] naprobjr=new boolean[50];
boolean[] naprobju=new boolean[50];
boolean[] naprobjd=new boolean[50];


int k1;

/**
 * events() sets this to 0 when the # key is pressed.
 */
int etap=0;

int hour,minute,second,hundred;

 int prizx,prizy;
 
 Image imetpriz;
 
 
 public Sprite priz; 
 
int life1=8; 
int lifeob=10;
int patron=20;

Image[] iminterf=new Image[2]; 

int patronob=30; 
   
   boolean nachalo;
   
   LayerManager lm;
   
   /**
    * Builds the stage from a fresh Etap5data: backgrounds, objects, sprite rows and texts each
    * copy their settings from it. All four must run before the LayerManager loop, which reads the
    * layers they create.
    */
   void init() //...обязательно
   {
 	delraspx=0;
	delraspy=0;
	   
	etap5data=new Etap5data();
	
    napr=1;
    

	foninit();
	
	objinit();
	lineinit();
	textinit(); 
	
	
    MLT = new MultiLineText();
      
    Calendar calendar = Calendar.getInstance(); 
	// Milliseconds since the start of the current 12-hour half of the day, since Calendar.HOUR
	// runs 0..11. This is the same formula objrun() uses for obtime2.
	obtime1=calendar.get(calendar.MILLISECOND) 
    			+ calendar.get(calendar.SECOND)*1000
    			+calendar.get(calendar.MINUTE)*60000
    			+calendar.get(calendar.HOUR)*60000*60;

	// LayerManager draws the first appended layer on top, so sprite rows are appended first and
	// stay above everything else.
	lm = new LayerManager();
    for (int i=0;i<kolline;i++)
		for (int j=0;j<line_ob[i];j++)
		{
			lm.append(line[i][j]);
		}
      

	
	// Levels are appended from 15 down to 0, so a higher number_act or number_fon is drawn above a
	// lower one. At the same level objects go above backgrounds, and backgrounds run from the last
	// index down, so a higher index is on top. Objects with a level outside 0..15 are never added
	// and stay parked.
	for (int nn=15;nn>=0;nn--)
	{
		
		for (int i=0;i<=etap5data.quanobj-1;i++) 
			if (etap5data.number_act[i]==nn)         
			{
				lm.append(obj[i]); 
				vis_obj[i]=true;
	
			}

		
	    for (int i=kolfon-1;i>=0;i--) 
			if (etap5data.number_fon[i]==nn) lm.append(fonPole[i]);
		
	}
	   

   }
   
   
   
   /**
    * Advances the stage one tick: steps schetchik, runs objrun(), clamps life and updates the
    * frames of the sprite rows.
    */
   void run1() //...обязательно
   {  
	   
	   // After 10 the counter returns to 0, giving 11 distinct values.
	   schetchik=schetchik+1;if (schetchik>10) schetchik=0;
      
	  objrun();
      
      long hours=obtime/3600000; // получаем количество полных часов в разнице
      long minutes=obtime/60000; // получаем количество полных минут в разнице
      long seconds=obtime/1000; // полное количество секунд в разнице
      long hundredss=obtime; // полное количество миллисекунд в разнице
   
      int sd=1;
      int i5=etap5data.quanobj;
      

		
		if (life<life_min) life=life_min;
		
		if 	(life>life_max) life=life_max;
      
      
      
      
            // Rows 0 and 1 are set to 3 every tick, so a row of 5 sprites shows frames 0, 0, 0, 1,
            // 1.
            line_tek[0]=3;
            line_tek[1]=3;
            
      for (int i=0;i<kolline;i++)
        for (int j=0;j<line_ob[i];j++)
        {
          if (j<line_tek[i]) line[i][j].setFrame(0); else line[i][j].setFrame(1);    
        }

   }
   
   /**
    * Only records the drawing size; nothing is drawn here.
    */
   void paint0(Graphics g,int width10,int height10)
   {
	   width=width10;
	   height=height10;
	   
       
   
   }
   
   
   //**********************------**********************------**********************
   // Обработка графики
   //**********************------**********************------**********************


   void paint1(Graphics g) //...обязательно   
   { 
	      
			// Filling with the stage colour first keeps areas no layer covers from showing the
			// previous frame.
			g.setColor(etap5data.col_ek1,etap5data.col_ek2,etap5data.col_ek3);
	    	g.fillRect(0,0,width,height);
       
	    	lm.paint(g, 0,0);
      
         
         // Each text block is re-wrapped every frame. SetTextPar splits its current string for a
         // box running from its position to the right screen edge, at full screen height, and
         // DrawMultStr then draws it.
         for (int i=0;i<=koltext-1;i++)
		 {
         
         g.setColor(text_color[i][0],text_color[i][1],text_color[i][2]);

         // Font codes 1..3 choose face and size. Any other code leaves kl1/kl2 as set for the
         // previous block or frame.
         switch (etap5data.text_p1[i])
         {
             case 1: kl1=Font.FACE_SYSTEM;break;
             case 2: kl1=Font.FACE_MONOSPACE;break;
             case 3: kl1=Font.FACE_PROPORTIONAL;break;
         }
         switch (etap5data.text_p2[i])
         {
             case 1: kl2=Font.SIZE_SMALL;break;
             case 2: kl2=Font.SIZE_MEDIUM;break;
             case 3: kl2=Font.SIZE_LARGE;break;
         }
         // Style flags are checked in order and the last one set wins, so underlined beats italic
         // and italic beats bold; only one style is ever applied.
         kl3=Font.STYLE_PLAIN;
         if (etap5data.text_p3[i]==1) kl3=Font.STYLE_BOLD;
         if (etap5data.text_p4[i]==1) kl3=Font.STYLE_ITALIC;
         if (etap5data.text_p5[i]==1) kl3=Font.STYLE_UNDERLINED;
         
         // The 5 becomes the scroll step used by MoveUp/MoveDown.
         MLT.SetTextPar(raspxtext[i],raspytext[i], width-raspxtext[i], height, 5, kl2, kl3, kl1, g, adtext[i][tek_str[i]]);
         MLT.DrawMultStr(); 
		 }         
  
   }

   
   void keyPressed(int keyCode) //...обязательно
   {
	   etap5data.keyPressed(keyCode);
   }
   
   
   void keyReleased(int keyCode) //...обязательно
   {
	   etap5data.keyReleased(keyCode);
	   // dvobj1 marks that the player is moving. It is cleared only when all four direction flags
	   // are off, so releasing one of two held keys keeps the walk animation going.
	   if (!etap5data.left&!etap5data.right&!etap5data.up&!etap5data.down) etap5data.dvobj1=false;
   }
   

   
   
   //**********************------**********************------**********************
   // (Инициализация объектов) Присваивание значений для объектов 
   //**********************------**********************------**********************  
   
   void objinit()
   {	   
        
        // Creates one sprite per object from its image and frame size and places it at its start
        // position; an image load error is ignored.
        kolobj=etap5data.quanobj;

	    
	    //начальное направление объектов
	               
	    for (int i=0;i<=kolobj-1;i++)
	    {
		    // Every object starts facing direction 1, which is also a valid 1-based index into the
		    // stop and walk sequence tables.
		    naprobj[i]=1;

	    }

        
        Image[] images=new Image[kolobj];
        
        for (int i=0;i<=kolobj-1;i++)
        {
            
            group_obj[i]=etap5data.group_obj[i];
            
            adobj[i]=etap5data.adobj[i];
      
            try 
            {
            images[i]=Image.createImage(adobj[i]);
            }
            catch(java.io.IOException e)
            {
             
            }
    	    obj[i]=new Sprite(images[i],etap5data.tileWidthob[i],etap5data.tileHeightob[i]);
	        raspxobd[i]=etap5data.raspxob[i];
	        raspyobd[i]=etap5data.raspyob[i];
            obj[i].setPosition(raspxobd[i],raspyobd[i]);
      
        }
        
        // Only the 16x16 corner of gr_obj is cleared, matching the 16 slots the grouping loop
        // scans.
        for (int i=0;i<=15;i++)
        for (int j=0;j<=15;j++)
	    gr_obj[i][j]=0;
        
        // Puts each object into the next free slot of its group. For group 2 with objects 3 then
        // 5: object 3 takes slot 0, and later slots skip because the previous slot holds 3. Object
        // 5 finds slot 0 taken, takes slot 1 because slot 0 holds another object, and slot 2 then
        // skips because slot 1 now holds 5.
        for (int i=0;i<=kolobj-1;i++)
        for (int j=0;j<=15;j++)
        {
            if (gr_obj[etap5data.group_obj[i]][j]==0&j==0) 
              {
                gr_obj[etap5data.group_obj[i]][j]=i;
                  kol_obj[etap5data.group_obj[i]]++;
              }
            if (j!=0)
            if (gr_obj[etap5data.group_obj[i]][j]==0&gr_obj[etap5data.group_obj[i]][j-1]!=i&gr_obj[etap5data.group_obj[i]][j-1]!=0)
              {
                gr_obj[etap5data.group_obj[i]][j]=i;
                  kol_obj[etap5data.group_obj[i]]++;
              }
        }
    
    }
   
   void lineinit()
   {	   
        
        // Each row i gets line_ob[i] sprites cut from one image and laid left to right with no
        // gap. Sprite j sits at raspxline[i]+j*Widthline[i], so x 10 and width 12 give x 10, 22
        // and 34.
        kolline=etap5data.quanline;
        
        Image[] images=new Image[kolline]; 

        for (int i=0;i<kolline;i++)
        {
            adline[i]=etap5data.adline[i];
            raspxline[i]=etap5data.raspxline[i];
            raspyline[i]=etap5data.raspyline[i];
            line_ob[i]=etap5data.line_ob[i];
            try 
            {
            images[i]=Image.createImage(adline[i]);
            }
            catch(java.io.IOException e)
            {
             
            }
             // Row length must not exceed 10, the second dimension of line.
             for (int j=0;j<line_ob[i];j++)            
                {             
                  line[i][j]=new Sprite(images[i],etap5data.Widthline[i],etap5data.Heightline[i]);
                  line[i][j].setPosition(raspxline[i]+j*etap5data.Widthline[i],raspyline[i]);
                }
        
      }
   }
   
   void textinit()
   {	   


        // Copies the position, string count, strings and RGB colour of each text block; strings
        // past text_ob[i] stay null.
        koltext=etap5data.quantext;
        for (int i=0;i<=koltext-1;i++)
        {
            raspxtext[i]=etap5data.raspxtext[i];
            raspytext[i]=etap5data.raspytext[i];
            text_ob[i]=etap5data.text_ob[i];
            for (int j=0;j<text_ob[i];j++)
            adtext[i][j]=etap5data.adtext[i][j];
            for (int j=0;j<3;j++)
                text_color[i][j]=etap5data.text_color[i][j];
      
        }
        
   }
         
//**********************------**********************------**********************
//(Инициализация фонов) Присваивание значений для фоновых рисунков 
//**********************------**********************------**********************
   
   
   void foninit() 
   {	   
       
            
        // Reads each background's cell values from resource fon<number>-<i>.txt and builds a
        // TiledLayer of columns by rows cells over its tile image.
        kolfon=etap5data.kolfon;
        
        // Tile buffer for up to 10 backgrounds of up to 10000 cells each. Cells the file gives no
        // value for keep 0, an empty cell in a TiledLayer.
        int[][] ti_fon= new int[10][10000];

        for (int i=0;i<kolfon;i++)//считыв фона
        {        


            String str;
    	          str=getText("fon"+etap5data.number+"-"+Integer.toString(i)+".txt");
    	          int ik=-1;
    	          // Each value must be followed by a comma, and parsing stops once 2 or fewer
    	          // characters remain, so a trailing line break is ignored. For example
    	          // "5,0,12,\r\n" yields 5, 0 and 12, and the leftover "\r\n" ends the loop.
    	          while (str.length()>2)
                  {
                  ik++;         
                  int pos=str.indexOf(",",0);
                  String s1=str.substring(0,pos);
                  str=str.substring(pos+1,str.length());

                  ti_fon[i][ik]=Integer.parseInt(s1);
                  }
            
        }
        
        Image[] images=new Image[kolfon];

        for (int i=0;i<kolfon;i++)
        {
            adfon[i]=etap5data.adfon[i];
            try {
            images[i] = Image.createImage(adfon[i]);
            }
            catch(java.io.IOException e)
            {
             
            }
           	 // TiledLayer takes columns, rows, the tile image and the tile width and height, in
           	 // that order.
           	 fonPole[i] = new TiledLayer(etap5data.columns[i], etap5data.rows[i], images[i], etap5data.tileWidth[i], etap5data.tileHeight[i]);  
        	 // Cells are stored row by row: cell (column o2, row o1) reads index o2+o1*columns, so
        	 // with 4 columns cell (1,2) reads index 9.
        	 for (int o1=0;o1<etap5data.rows[i];o1++)
   			  for (int o2=0;o2<etap5data.columns[i];o2++) 
   				  fonPole[i].setCell(o2,o1,ti_fon[i][o2+o1*etap5data.columns[i]]);
   
            
        }
        
   }
   
   
   //**********************------**********************------**********************
   // Управление просчетом объектов 
   //**********************------**********************------**********************
         
   
   
   void objrun()
   {
	   
	   glob=glob1;;
	  
	  // A new Random each tick. rand/1000000000 lies in -2..2 and is folded to -1, 0 or 1; with
	  // nextInt() uniform over all ints, 0 comes up a little under half the time and -1 and 1
	  // about a quarter each.
	  Random rand0 = new Random();
	  int ir0 = rand0.nextInt();
	  rand = rand0.nextInt();
	  rand1=rand/1000000000;
	  
	  if (rand1<0) rand1=-1;
	  if (rand1>0) rand1=1;

     

      Calendar calendar = Calendar.getInstance();
      
      // Init at 11:56:40 (obtime1 43,000,000) and a reading at 00:16:40 (obtime2 1,000,000) give
      // (1,000,000-43,000,000+43,200,000)%43,200,000 = 1,200,000, which is 20 minutes. Adding 12
      // hours keeps the result non-negative across the wrap.
      obtime2=calendar.get(calendar.MILLISECOND) 
			+ calendar.get(calendar.SECOND)*1000
			+calendar.get(calendar.MINUTE)*60000
			+calendar.get(calendar.HOUR)*60000*60;
      
      // Time since init() in milliseconds, computed from the same formula as obtime1, modulo 12 hours.
      obtime=(obtime2-obtime1+43200000)%43200000;
	    

      //**************************************---------------*******************------******************************************
      // Отслеживаем все движения объектов этапа-----**************************************---------------*******************------******************************************
      //(For objects description and movement Основной просчет одновременно для всех объектов этапа) 
      //**************************************---------------*******************------******************************************

   
		for (int i=0;i<=kolobj-1;i++)
		{
			
			// events() also runs in the middle of the pass, before object 12 is handled, besides
			// once after the loop.
			if (i==12)
		       events();

		      skorobj=skorobj+1;
		      
		      naprobjl[i]=false;
		      naprobjr[i]=false;
		      naprobju[i]=false;
		      naprobjd[i]=false;
		      

	   		    
			  //*************   обьект сам двигается -----*************----------*************----------*************----------*************----------*************----------*************----------*****************		    			
			   
		    if (etap5data.type_obj[etap5data.group_obj[i]]==5&&objtip[i]!=5)
		    {
				  
				   // Type 5 groups: the object stays put on screen while the world scrolls. Left
				   // and right turn one eighth, but only on ticks where schetchik is 0, once every
				   // 11 ticks. Up and down change speed. Left raises the heading, so turning is
				   // counterclockwise: 0 right, 2 up, 4 left, 6 down.
				   skorobj=0; 
			       
			       if (etap5data.left&schetchik==0)
				   	{
				   		naprobj[i]++;
				   		if (naprobj[i]>7) naprobj[i]=0;
				   		
				   
				   	}
				   
				   if (etap5data.right&schetchik==0)
				   		   {
				   			  naprobj[i]--;
				   			  if (naprobj[i]<0) naprobj[i]=7;
				   		   }
			      
			              
			      if (etap5data.up&speed_ob[i]<20) speed_ob[i]++;
			          if (etap5data.down&speed_ob[i]>-10) speed_ob[i]--;
			               
			              
			      // The heading doubles as the sprite frame, so the image needs frames 0..7.
			      obj[i].setFrame(naprobj[i]);
			      perem=true; 
			      
			      // шаг берется до проверки столкновений, которая может обнулить скорость
			      int sp=speed_ob[i]/10;
			              
			      // Each heading branch moves the sprite one trial step and tests every obstacle
			      // background. If nothing is hit it scrolls the world by the opposite step,
			      // otherwise it zeroes the speed; then it moves the sprite back. Heading 1 with
			      // sp 2 tries (2,-2) and, if clear, changes peremfonx by -2 and peremfony by +2.
			      if (naprobj[i]==0) //вправо 
			      {
			              
			                  obj[i].move(sp,0);
			                  perem=true;;
			                  for (int f=0;f<=kolfon-1;f++)
				   		      {		    
				   		  	  if (etap5data.fon_obstacle[f])
				   			  if (obj[i].collidesWith(fonPole[f], false)) {speed_ob[i]=0;perem=false;}
				   		      }
			                  
			                  if (perem) peremfonx=peremfonx-sp;
			                  
			                  // Moving back keeps the sprite in place on screen; only the scroll
			                  // offset records the motion.
			                  obj[i].move(-sp,0);
			              
			      }
			      if (naprobj[i]==1) //вправо вверх
			      {
			              
			                  obj[i].move(sp,-sp);
			                  
			                  perem=true;

			                  for (int f=0;f<=kolfon-1;f++)
			                  {		    
				   		      if (etap5data.fon_obstacle[f])
				   			  if (obj[i].collidesWith(fonPole[f], false)) {speed_ob[i]=0;perem=false;}
				   		      }
			                  
			                  if (perem) 
			                  {
			                      peremfonx=peremfonx-sp;
			                      peremfony=peremfony+sp;
			                  }

			                  obj[i].move(-sp,sp);
			      }
			      if (naprobj[i]==2) //вверх 
			      {
			              
			                  obj[i].move(0,-sp);
			                  
			                  perem=true;
				   		              
			                  for (int f=0;f<=kolfon-1;f++)
			                  {		    
				   		      if (etap5data.fon_obstacle[f])
				   			  if (obj[i].collidesWith(fonPole[f], false)) {speed_ob[i]=0;perem=false;}
				   		      }
			                  
			                  if (perem) 
			                  {
			                      peremfony=peremfony+sp;
			                  }
			                  
			                  obj[i].move(0,sp);
			              
			      }
			      if (naprobj[i]==3) //влево вверх
			      {
			              
			                  obj[i].move(-sp,-sp);
			                  
			                  perem=true;

				   		              
			                  for (int f=0;f<=kolfon-1;f++)
			                  {		    
				   		      if (etap5data.fon_obstacle[f])
				   			  if (obj[i].collidesWith(fonPole[f], false)) {speed_ob[i]=0;perem=false;}
				   		      }		                  
			                  
			                  
			                  if  (perem)
			                  {
			                      peremfonx=peremfonx+sp;
			                      peremfony=peremfony+sp;
			                  }
			                  obj[i].move(sp,sp);
			              
			      }
			              
			      if (naprobj[i]==4) //влево
			      {
			              
			                  obj[i].move(-sp,0);
			              
			                  perem=true;
			               
			                  for (int f=0;f<=kolfon-1;f++)
				   		      {		    
				   		      if (etap5data.fon_obstacle[f])
				   			  if (obj[i].collidesWith(fonPole[f], false)) {speed_ob[i]=0;perem=false;}
				   		      }
			              
			                  if (perem) 
			                      peremfonx=peremfonx+sp;
			                  obj[i].move(sp,0);
			      }
			      if (naprobj[i]==5) //влево вниз
			      {
			              
			                  obj[i].move(-sp,sp);
			                  
			                  perem=true;
				   		              
			                  for (int f=0;f<=kolfon-1;f++)
			                  {		    
				   		      if (etap5data.fon_obstacle[f])
				   			  if (obj[i].collidesWith(fonPole[f], false)) {speed_ob[i]=0;perem=false;}
				   		      }
			              
			              
			                  if (perem) 
			                  {
			                      peremfonx=peremfonx+sp;
			                      peremfony=peremfony-sp;
			                  }
			                  obj[i].move(sp,-sp);
			              
			      }
			      if (naprobj[i]==6) //вниз
			      {
			              
			                  obj[i].move(0,sp);
			                  
			                  perem=true;
			                  
			                  for (int f=0;f<=kolfon-1;f++)
			                  {		    
				   		      if (etap5data.fon_obstacle[f])
				   			  if (obj[i].collidesWith(fonPole[f], false)) {speed_ob[i]=0;perem=false;}
				   		      }
			                  
			                  if (perem) 
			                      peremfony=peremfony-sp;
			                  obj[i].move(0,-sp);
			              
			      }
			      if (naprobj[i]==7) //вправо вниз
			      {
			              
			                  obj[i].move(sp,sp);
			                  
			                  perem=true;
			                  
			                  for (int f=0;f<=kolfon-1;f++)
			                  {		    
				   		      if (etap5data.fon_obstacle[f])
				   			  if (obj[i].collidesWith(fonPole[f], false)) {speed_ob[i]=0;perem=false;}
				   		      }
			                  
			                  if (perem) 
			                  {
			                      peremfonx=peremfonx-sp;
			                      peremfony=peremfony-sp;
			                  }
			                  obj[i].move(-sp,-sp);
			              
			      }
			      
			 		        
			        		        }
			      
			      
			       //*************************************    SPRITE OBJECT1 CONT-----*************----------*************----------*************----------*************----------*************----------*************----------*****************		    			
				   
					      if (etap5data.type_obj[etap5data.group_obj[i]]==1)
					      { 
						    // Acts only when schetchik is a multiple of etap5data.speed_ob[i],
						    // which must be nonzero. A divisor of 3 acts on schetchik 0, 3, 6 and
						    // 9, so four times per 11-tick cycle.
						    if (schetchik-schetchik/etap5data.speed_ob[i]*etap5data.speed_ob[i]==0)
						    {
					    	  if (objtip[i]!=5)
					    	  {
					              // Keys map to the 1-based directions. When several keys are held
					              // the last test wins, so down overrides the others for facing.
					              skorobj=2; 
					             
					              if (etap5data.left) {naprobjl[i]=true;naprobj[i]=3;}
					              if (etap5data.right) {naprobjr[i]=true;naprobj[i]=1;}
					              if (etap5data.up) {naprobju[i]=true;naprobj[i]=2;}          
					              if (etap5data.down) {naprobjd[i]=true;naprobj[i]=4;}
					            
					              // Idle: shows the stop sequence for the current facing. pk=10
					              // matches no direction, which forces the walk sequence to be set
					              // once movement starts.
					              if (!etap5data.dvobj1) 
					              {
					                  obj[i].setFrameSequence(por); 
					        	      obj[i].setFrameSequence(etap5data.obj_stop[naprobj[i]-1][i]); 
					        	      etap5data.pk[i]=10;
					              }
					                		      
					              if (etap5data.dvobj1)
					              {
					                  // The walk sequence is reapplied when movement resumes or the
					                  // direction changes.
					                  if (etap5data.pk[i]!=naprobj[i]) obj[i].setFrameSequence(etap5data.obj_go[naprobj[i]-1][i]);
					                  etap5data.pk[i]=naprobj[i];
					              }
					              
					              obj[i].nextFrame();
					                         	  
					              // Trial step of 2 px. For opposite keys the later test wins, so
					              // left with right gives +2 and up with down gives -2.
					              peremx=0;peremy=0;
					              
					              perem=true;
					        	  if (etap5data.left) peremx=-2;
					        	  if (etap5data.right) peremx=2;
					        	  if (etap5data.down) peremy=2;
					        	  if (etap5data.up) peremy=-2;		              
  
					          
					              // The player is moved, tested against obstacle backgrounds and
					              // moved back; only a clear step scrolls the world by the
					              // opposite amount.
					              obj[i].move(peremx,peremy);
					              
						   		  for (int f=0;f<=kolfon-1;f++)
						   		  {		    
							   		  if (etap5data.fon_obstacle[f])
							   		  if (obj[i].collidesWith(fonPole[f], false)) {perem=false;}
						   		  }
					              
					              
		            			  if (perem)
					              {
					                  peremfonx=peremfonx-peremx;
					                  peremfony=peremfony-peremy;
					              }
					              
					              obj[i].move(-peremx,-peremy);
					              
					              // The player is then pinned to its start screen position, so it
					              // does not move on screen; hidden players are parked off screen.
					              obj[i].setPosition(raspxobd[i],raspyobd[i]);
					              if (!vis_obj[i]) obj[i].setPosition(-100,-100);
  						      }
					  
					    	  if (objtip[i]==5)
					    	  {
					              // Dead objects show their death sequence rotated 90 degrees.
					              obj[i].setFrameSequence(etap5data.obj_dead[naprobj[i]-1][i]); 
					              obj[i].setTransform(Sprite.TRANS_ROT90);
					    	  }    	 
						  }
					      }
				    	  
					      //*************************************    SPRITE OBJECT2   -----**************----------*************----------*************----------*************----------*************----------*************----------*****************		    			
						   
					      if (etap5data.type_obj[etap5data.group_obj[i]]==2)
					      {
						    // Type 2 groups act on the same tick schedule as type 1.
						    if (schetchik-schetchik/etap5data.speed_ob[i]*etap5data.speed_ob[i]==0)
						    {
					       
				        
				        if (naprobjl[i]) naprobj[i]=3;
				        if (naprobjr[i]) naprobj[i]=1;
				        if (naprobju[i]) naprobj[i]=2;
				        if (naprobjd[i]) naprobj[i]=4;              
				              
				        // Refreshes the idle sequence only when the facing has changed since pkobj
				        // was last set.
				        if (objtip[i]==1)
					        {
				            if (pkobj[i]!=naprobj[i]) obj[i].setFrameSequence(etap5data.obj_stop[naprobj[i]-1][i]);
					        }
				        
				        if (objtip[i]==3)
				        {
				            obj[i].setFrameSequence(etap5data.obj_stop[naprobj[i]-1][i]); 
				            pkobj[i]=10;
				        }
				        
				        if (objtip[i]==5)
				        {
				        	obj[i].setFrameSequence(etap5data.obj_dead[naprobj[i]-1][i]); 
				            obj[i].setTransform(Sprite.TRANS_ROT90);

				            pkobj[i]=10;
				        }
					   
				        if (objtip[i]==6)
				        {
				            // Route following: objxt[i]/objyt[i] hold waypoints in background
				            // coordinates, so the scroll and offset are added before comparing
				            // them with the sprite's screen position.
				            int [][] objxt=etap5data.objxt;
				            int [][] objyt=etap5data.objyt;
				            int[] obj_t=etap5data.obj_t;
				            int i1=etap5data.group_obj[i]-1;
				            
				            speed_ob[i]=5;

				        // An axis flag is set only when the target lies on that side both with and
				        // without the player's step peremx/peremy added.
				        if (objxt[i][obj_etap[i]]+peremfonx+delraspx+peremx<obj[i].getX()&objxt[i][obj_etap[i]]+peremfonx+delraspx<obj[i].getX()) {naprobjl[i]=true;naprobj[i]=3;}
				        if (objxt[i][obj_etap[i]]+peremfonx+delraspx+peremx>obj[i].getX()&objxt[i][obj_etap[i]]+peremfonx+delraspx>obj[i].getX()) {naprobjr[i]=true;naprobj[i]=1;}
				        if (objyt[i][obj_etap[i]]+peremfony+delraspy+peremy<obj[i].getY()&objyt[i][obj_etap[i]]+peremfony+delraspy<obj[i].getY()) {naprobju[i]=true;naprobj[i]=2;}
				        if (objyt[i][obj_etap[i]]+peremfony+delraspy+peremy>obj[i].getY()&objyt[i][obj_etap[i]]+peremfony+delraspy>obj[i].getY()) {naprobjd[i]=true;naprobj[i]=4;}

				            // точка маршрута достигнута - выбираем следующую
				            if (Math.abs(obj[i].getX()-(objxt[i][obj_etap[i]]+delraspx+peremfonx+peremx))<5&Math.abs(obj[i].getY()-(objyt[i][obj_etap[i]]+delraspy+peremfony+peremy))<5)
				            {

				                    // tek_t records the waypoint just reached. Its row
				                    // obj_tr[i][tek_t[i]] lists three 1-based successors, picked
				                    // by rand1 -1, 0 or 1, so a row {2,5,3} with rand1 0 sends the
				                    // object to index 4.
				                    tek_t[i]=tek_t1[i];
				                    
				                    if (rand1==-1) {tek_t1[i]=etap5data.obj_tr[i][tek_t[i]][0]-1;obj_etap[i]=etap5data.obj_tr[i][tek_t[i]][0]-1;}
				                    if (rand1==0)  {tek_t1[i]=etap5data.obj_tr[i][tek_t[i]][1]-1;obj_etap[i]=etap5data.obj_tr[i][tek_t[i]][1]-1;}			                    
				                    if (rand1==1)  {tek_t1[i]=etap5data.obj_tr[i][tek_t[i]][2]-1;obj_etap[i]=etap5data.obj_tr[i][tek_t[i]][2]-1;}
					                
				            }
				        // Reaching obj_t of the object's group (indexed by group-1) wraps the
				        // route back to waypoint 0.
				        if (obj_etap[i]==obj_t[i1]) obj_etap[i]=0;
				         
					    k1=0;
					    // The walk sequence is set only on a change of direction, so the animation
					    // continues instead of restarting every tick.
					    if (pkobj[i]!=naprobj[i]) obj[i].setFrameSequence(etap5data.obj_go[naprobj[i]-1][i]);
				            pkobj[i]=naprobj[i];
				            obj[i].nextFrame();
		        
					            // Moves one perobj2 step for each set flag and mirrors it in
					            // raspxobd/raspyobd, the background-relative position that pinned
					            // groups are drawn from.
					            if (naprobjl[i])
					        {
					            obj[i].move(-perobj2,0);
		                        raspxobd[i]=raspxobd[i]-perobj2;
					        }
					            if (naprobjr[i])
					        {
					            obj[i].move(perobj2,0);
		                        raspxobd[i]=raspxobd[i]+perobj2;
					        }
					            if (naprobju[i])
					        {
					            obj[i].move(0,-perobj2);
		                        raspyobd[i]=raspyobd[i]-perobj2;
					        }
					            if (naprobjd[i])
					        {
					            obj[i].move(0,perobj2);
		                        raspyobd[i]=raspyobd[i]+perobj2;
					        }
					}
					   
					   
				        if (objtip[i]==2)
				        {
					    // Chases obj[kd], setting a flag on every axis where the positions differ,
					    // so the move can be diagonal. Each axis step is tested against obstacle
					    // backgrounds and undone on a hit, so the object can slide along a wall.
					    if (obj[i].getX()>obj[kd].getX()) {naprobjl[i]=true;naprobj[i]=3;}
					    if (obj[i].getX()<obj[kd].getX()) {naprobjr[i]=true;naprobj[i]=1;}
					    if (obj[i].getY()>obj[kd].getY()) {naprobju[i]=true;naprobj[i]=2;}
					    if (obj[i].getY()<obj[kd].getY()) {naprobjd[i]=true;naprobj[i]=4;}
				        
		            k1=0;
		            if (pkobj[i]!=naprobj[i]) obj[i].setFrameSequence(etap5data.obj_go[naprobj[i]-1][i]);
		            pkobj[i]=naprobj[i];
		            obj[i].nextFrame();
		            
		            if (naprobjl[i])
		            {
		                perem=true;

		                obj[i].move(-perobj2,0);
		                raspxobd[i]=raspxobd[i]-perobj2;
               		    for (int f=0;f<=kolfon-1;f++)
    		   		    {		    
    		   		    if (etap5data.fon_obstacle[f])
    		   			if (obj[i].collidesWith(fonPole[f], false)) {perem=false;}
    		   		    }		                	

		                if (!perem)
		                {
		                	obj[i].move(perobj2,0);
		                	raspxobd[i]=raspxobd[i]+perobj2;
		                }
		            }
		            
		            if (naprobjr[i])
		            {

		                perem=true;
		            	obj[i].move(perobj2,0);
		                raspxobd[i]=raspxobd[i]+perobj2;
               		    for (int f=0;f<=kolfon-1;f++)
    		   		    {		    
    		   		    if (etap5data.fon_obstacle[f])
    		   			if (obj[i].collidesWith(fonPole[f], false)) {perem=false;}
    		   		    }		                	

		                if (!perem)
		                {
		                	obj[i].move(-perobj2,0);
		                	raspxobd[i]=raspxobd[i]-perobj2;
		                }
		            }
		            
		            if (naprobju[i])
		            {

		                perem=true;
		            	obj[i].move(0,-perobj2);
		                raspyobd[i]=raspyobd[i]-perobj2;
               		    for (int f=0;f<=kolfon-1;f++)
    		   		    {		    
    		   		    if (etap5data.fon_obstacle[f])
    		   			if (obj[i].collidesWith(fonPole[f], false)) {perem=false;}
    		   		    }		                	

		                if (!perem)
		                {
		                	obj[i].move(0,perobj2);
		                	raspyobd[i]=raspyobd[i]+perobj2;
		                }
		            }
		            
		            if (naprobjd[i])
		            {

		                perem=true;
		            	obj[i].move(0,perobj2);
		                raspyobd[i]=raspyobd[i]+perobj2;
               		    for (int f=0;f<=kolfon-1;f++)
    		   		    {		    
    		   		    if (etap5data.fon_obstacle[f])
    		   			if (obj[i].collidesWith(fonPole[f], false)) {perem=false;}
    		   		    }		                	

		                if (!perem)
		                {
		                	obj[i].move(0,-perobj2);
		                	raspyobd[i]=raspyobd[i]-perobj2;
		                }
		            }
		        }
					      }
				        }
			        
					      }	 	  

              //-------------------------------------------------------------------------------			   
			
			        events();

        
		 // Places each background at the scroll offset plus that background's own offset
		 // fonxt/fonyt.
		 for (int i=0;i<=kolfon-1;i++)
			fonPole[i].setPosition(delraspx+peremfonx+etap5data.fonxt[i],delraspy+peremfony+etap5data.fonyt[i]);
		// Sprite rows do not scroll; each sprite returns to its fixed screen place.
		for (int i=0;i<=kolline-1;i++)
			for (int j=0;j<line_ob[i];j++)
			
			{
				line[i][j].setPosition(raspxline[i]+j*etap5data.Widthline[i],raspyline[i]);
				
			}
        for (int i=0;i<=kolobj-1;i++)
        {
	        // Groups with obj_krep 1 are pinned to the world and drawn at their
	        // background-relative position plus the scroll; other objects keep the screen position
	        // set during the pass.
	        if (etap5data.obj_krep[etap5data.group_obj[i]]==1) obj[i].setPosition(raspxobd[i]+delraspx+peremfonx,raspyobd[i]+delraspy+peremfony);
	        if (!vis_obj[i]) obj[i].setPosition(-100,-100);
        }
		// Clearing the codes means a key code is acted on during one tick only.
		etap5data.keyCode1=0;
		etap5data.keyCode2=0;
   } 
          
   
   
   //**********************------**********************------**********************
   // Чтение файлов
   //**********************------**********************------**********************
   
	  private String getText(String str)
	  {
	   	  // Reads the whole resource byte by byte, one char per byte.
	   	  DataInputStream dis= new DataInputStream( getClass().getResourceAsStream(str));
	       
	        StringBuffer sb = new StringBuffer();
	        int ch;
	        int tr;
	        int downPos=0;
	        try {
	        
	            while ((ch = dis.read()) != -1)
	            {      

	                tr=ch;
	                // байты 192..255 (cp1251) переводятся в кириллицу Unicode
	                if (ch>=192&ch<=255) tr=ch+848;
	                
	                // Byte 192 becomes char 1040 and 255 becomes 1103; bytes below 192 keep their
	                // value.
	                sb.append((char)(tr));
	            }
	            dis.close();
	        }
	        catch (Exception e)
	        {
	         
	        }
	      // Any exception, including one from a missing resource, ends the read, and the
	      // characters gathered until then are returned.
	      return(sb.toString());
	  }
	  
   /**
    * Wraps one string into lines that fit a box and draws the visible ones, using y0 as a vertical
    * scroll offset.
    */
   public class MultiLineText 
   {
           private int x;  
           private int y;  
           private int w;  
           private int h;  
           private int fsz;  
           private int fst;  
           private int fty;  
           private int hStr;  
           /**
            * Offset of the first line from the box top. When the text is taller than the box it
            * ranges from h-textheight up to 0.
            */
           private int y0;  
           private int dy; 
           private int textheight;
           private Vector StringLines;  
           private Graphics g;  
           private int gx, gy, gw, gh; 
           private String str1;

           /**
            * Scrolls down by dy while the text overflows the box, stopping when the last line
            * reaches the bottom; h 100 and textheight 160 allow y0 down to -60.
            */
           public void MoveDown()
           {
                 if (textheight > h)
                 {
                     y0=y0-dy;
                     if (h-y0 > textheight)  y0=h-textheight;
                 }

           }

           /**
            * Scrolls back by dy, never past the top (y0 0).
            */
           public void MoveUp()
           {
                 if (textheight > h)
                 {
                     y0=y0+dy;
                     if (y0>0) y0=0;
                 }

           }

           /**
            * Same as MoveUp, but by a whole box height.
            */
           public void PageUp()
           {
                 if (textheight > h)
                 {
                     y0=y0+h;
                     if (y0>0) y0=0;
                 }

           }

           /**
            * Same as MoveDown, but by a whole box height.
            */
           public void PageDown()
           {
                 if (textheight > h)
                 {
                     y0=y0-h;
                     if (h-y0 > textheight)  y0=h-textheight;
                 }

           }

           /**
            * Must run before DrawMultStr. It stores the box, font and Graphics, saves the current
            * clip for DrawMultStr to restore, resets scrolling and splits txt into StringLines.
            */
           public void SetTextPar(int Rx, int Ry, int Rw, int Rh, int RdY, int FontSize, int FontStyle, int FontType, Graphics g0, String txt)
           {
                x=Rx;   y=Ry;   w=Rw;   h=Rh;   dy=RdY;
                fsz=FontSize;   fst=FontStyle;  fty=FontType;
                g=g0;
                gx=g.getClipX(); gy=g.getClipY(); gw=g.getClipWidth(); gh=g.getClipHeight();
                g.setFont(Font.getFont(fty,fst,fsz));
                StringLines=null;
                StringLines=new Vector(1);

                int startPos=0, downPos=0, StrWidth=0, Shift=0, StrLength=0, StrWidth2=0, Length=0;
                boolean StrBreak = true;
                int m1 = 0;
                String s1="";
                hStr = g.getFont().getHeight();
                Length = txt.length();
                
                y0=0;
    			
                           // startPos is the start of the next word, counted with its leading
                           // space, and s1 is that piece up to the next space. Take "ab cd ef"
                           // with every character 10 px wide and w 50: "ab" (20) fits. " cd" would
                           // reach 50, not below 50, so "ab" is emitted and the line restarts with
                           // "cd" (20). " ef" reaches 50 again, so "cd" is emitted, and "ef" is
                           // added after the loop.
                           while(StrBreak)
                           {
                           downPos = txt.indexOf(" " ,startPos+1);
                           // indexOf returns -1 when no space follows, which also ends the loop
                           // after this last word.
                           if (downPos<=startPos)
                           {
                           downPos=Length;
                           StrBreak=false;
                           }
                           s1=txt.substring(startPos, downPos);
                   
                           StrWidth2=g.getFont().stringWidth(s1);
                                             
                           //wordwrappoing - заставляет на одном экране располагать только целые слова
                           if ((StrWidth+StrWidth2)<w)// - слово подходит
                           {
                                  StrWidth=StrWidth+StrWidth2;// - добавляем к длине строки длину слова - Приозошла смена начала отсчета
                                  startPos=downPos;
                           } 
                           else //перенос по словам или буквам
                           {
                                 // The finished line ends just before the current space. Shift
                                 // then skips that space, and the new line's width leaves it out.
                                 s1=txt.substring(Shift, startPos); //текущая строка
                                 StringLines.addElement(s1);
                                 Shift=startPos+1;
                                 StrWidth=StrWidth2=g.getFont().stringWidth(txt.substring(Shift, downPos));//приозошла смена начала отсчета
                                 // A word wider than the box is cut by characters. m1 grows until
                                 // the piece from Shift reaches w, steps back one character and
                                 // that piece is emitted, repeating while the leftover width
                                 // exceeds w. The rest of the word is then handled as the next
                                 // word.
                                 if (StrWidth2>w)  //по буквам
                                 {
                                   m1=startPos;
                                   while (StrWidth>w)
                                   {
                                           StrLength=0;
                                           while (StrLength<w)// соответствие слова строке
                                           {             
                                                   m1++;
                                                   StrLength=g.getFont().stringWidth(txt.substring(Shift, m1));
                                           }
                                           m1--;

                                           StrLength=g.getFont().stringWidth(txt.substring(Shift, m1));
                                           s1=txt.substring(Shift, m1);
                                           StringLines.addElement(s1);
                                           StrWidth=StrWidth-StrLength;
                                           startPos=m1;
                                           Shift=m1;
                                   }
                                   StrWidth=0;
                                 }
                                 else //по словам
                                 {
                                    startPos=downPos;
                                 }
                           }
                            
                           } 

                           // The unfinished last line is added after the loop, so at least one
                           // line is always stored.
                           s1=txt.substring(Shift, Length);
                           StringLines.addElement(s1);
                 
                 // Total height of the wrapped text, which the scroll methods compare against h.
                 textheight=StringLines.size()*hStr;
                
           }

           /**
            * Draws the lines stored by the latest SetTextPar, clipped to the box and shifted by
            * y0.
            */
           public void DrawMultStr()
           {
                 
                 g.setClip(x, y, w, h);
                 int BeginStr=y0;
                 g.setFont(Font.getFont(fty,fst,fsz));
 
                 String s2;
		
	for (int i=0;i<StringLines.size();i++)
                 {
                             // Lines entirely above the box top are skipped, and drawing stops
                             // once the next line would start below the box height.
                             if (BeginStr+hStr>0)
                             { 
                               
                                      s2=StringLines.elementAt(i).toString();
                                        
                                      // x+1 leaves a one-pixel left margin.
                                      g.drawString(s2,x+1,y+BeginStr,Graphics.TOP|Graphics.LEFT);
                               
                             }
                              BeginStr=BeginStr+hStr;
                              if (BeginStr>h) break;
                 }
                 // Restores the clip saved in SetTextPar, so later drawing on g is not confined to
                 // this box.
                 g.setClip(gx, gy, gw, gh);
         } 
   }
   
   /**
    * Handles stage key commands: the # key sets etap to 0. It reads keyCode1 before objrun()
    * clears it at the end of the tick.
    */
   void events()
   {
		if (etap5data.keyCode1==Canvas.KEY_POUND) etap=0;		    
   }
   
}

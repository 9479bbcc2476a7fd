/*
 * Runs one game stage on a MIDP canvas. init() builds everything from a new Etap1data: background
 * TiledLayers read from comma-separated cell files, object Sprites, status-line Sprites and text
 * blocks, all stacked in one LayerManager by layer number. Each tick, run1() moves objects through
 * objrun() and sets status-line frames, and paint1() fills the screen, paints the layers and draws
 * wrapped text through the inner MultiLineText. init() must run first because it creates etap1data
 * and lm, and paint0() must supply the screen size before paint1(). The hero stays in place while
 * peremfonx/peremfony scroll the map, and those offsets are shared by the movement code and the
 * layer positioning.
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

public class Etap1 {
  /*
  Класс 1 этапа. Имеет свои переменные, объекты и методы.
  */
int bx,by;

int ogrkol;

int ohkol;

int width,height,width1,height1,pov,kolfon;
int napr,koloh,prx,pry,klj,p,k,kp,pp,fonx,fony,pov1,kolobj,kolline,kolobjg,koltext;
boolean new1;
int[] glob={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
/**
 * objrun() points glob at this array, so after the first tick both names share one array.
 */
int[] glob1={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

private MultiLineText MLT;
Player player;        // поле мелодии
int dd1,dd2;
boolean perek,dvig,rasp,qwer,atant,atant1;
String adprith,adohrana;
String []adim;
String []adfon=new String[20];
String []adobj=new String[50];
String []adline=new String[50];
String adlives,str="";
String napr_tr;
int kl1,kl2,kl3;

int[] tek_t1={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};                 // следующая точка маршрута объектов
Etap1data etap1data; 

int col_r,col_g,col_b;
int por[];                                    // последовательность кадров (null - по умолчанию)

int schetchik;
boolean probj1;


int []tek_t={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};   // текущая точка маршрута объектов
// счетчики для текста
int[] tek_str={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};      
int kd;
Sprite[] obj=new Sprite[50];                      // объекты
Sprite[][] line=new Sprite[10][10];               // нижний статус
Sprite[] lives=new Sprite[100];                   // жизни
boolean[] vis_obj=new boolean[50];                // видимость
TiledLayer[] fonPole=new TiledLayer[50];          // поле

int [] objnapr={0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};
/**
 * Values tested in objrun(): 1 and 3 pick stop frames, 2 follows obj[kd], 5 shows the dead
 * sequence rotated by 90 degrees, and 6 walks route points.
 */
int [] objtip={0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1};         // тип поведения объекта (5 - спецэффект). По-умолчанию 1
int perobj2=1;
// ---- смещение фона и героя
int peremfonx;
int peremfony;
int peremx;
int peremy;
int peremfonx_ek;
int peremfony_ek;

// ---- счетчики, таймеры
int skorobj;
int qwerty; 

int[] objx=new int[50];
int[] objy=new int[50];
int []group_obj=new int[50];
/**
 * Direction per object. Type-5 objects use 0..7 (counter-clockwise from right), and the others use
 * 1 right, 2 up, 3 left, 4 down, minus 1 when indexing frame tables.
 */
int []naprobj=new int[50];
int []poragobj=new int[50];
/**
 * For controlled objects this stays within -10..20 and is divided by 10 into a pixel step of
 * -1..2.
 */
int []speed_ob=new int[50];

// ---- смещение карты
int delraspx,delraspy;
/**
 * run1() clamps life into [life_min, life_max] every tick.
 */
int life=10;
int life_min=0;
int life_max=10;
int speed=30;
String speed_t;
Image imlives;
/**
 * Row g lists the indices of the objects in group g, and kol_obj[g] counts them; a 0 entry marks
 * an empty slot.
 */
int[][] gr_obj=new int[20][20];  // массив привязки объектов к группам
int[] kol_obj=new int[20];
/**
 * line_ob holds the number of sprites in each status line, and line_tek how many of them, from the
 * left, show frame 0.
 */
int[] line_ob=new int[20];
int[] line_tek=new int[20];
int[] raspxtext=new int[20];
int[] raspytext=new int[20];
int[] text_ob=new int[20];
/**
 * Text variants per block; tek_str chooses which variant paint1() draws.
 */
String[][] adtext=new String[20][20];

int[][] text_color=new int[20][20];
int[] obj_etap=new int[20];
int kr;
boolean perem;
int[] raspxfond=new int[50];
int[] raspyfond=new int[50];
/**
 * Object positions in map coordinates, changed as objects walk; the map offset is added when the
 * object's group is bound to the map.
 */
int[] raspxobd=new int[50];
int[] raspyobd=new int[50];
int[] raspxline=new int[50];
int[] raspyline=new int[50];
int rand,rand1,kpr;
long obtime,obtime1,obtime2;
int kat,kpor;
/**
 * Direction whose animation was last set; 10 matches no direction, so the next tick restarts the
 * sequence.
 */
int[] pkobj=new int[50];
/**
 * Per-tick direction flags, cleared at the start of each object's pass in objrun().
 */
boolean[] naprobjl=new boolean[50];
boolean[] naprobjr=new boolean[50];
boolean[] naprobju=new boolean[50];
boolean[] naprobjd=new boolean[50];
int k1;
int etap=0;
int hour,minute,second,hundred;
int prizx,prizy;
Image imetpriz;
public Sprite priz;
int life1=8,lifeob=10,patron=20;

Image[] iminterf=new Image[2];
int patronob=30;

boolean nachalo;


LayerManager lm;

/**
 * The order here matters: the four init calls read the etap1data created just above, and the
 * layers are appended only after they exist.
 */
void init() {
	
	// ---- убираем со старой карты
	delraspx=0;
	delraspy=0;
	// ---- убираем со старой карты
	
	etap1data=new Etap1data();
	napr=1;
	foninit(); // задний план (создаем объект)
	objinit(); // объекты (создаем объект)
	lineinit(); // строка с жизнями (создаем объект) 
	textinit(); // текст (создаем объект)
	// многострочный текст
	MLT= new MultiLineText();
	// ---- Часики
	Calendar calendar = Calendar.getInstance();
	// Milliseconds since the start of the current 12-hour half (Calendar.HOUR is 0..11), e.g.
	// 3:02:05.250 gives 3*3600000+2*60000+5000+250 = 10925250.
	obtime1 = calendar.get(Calendar.MILLISECOND)+calendar.get(Calendar.SECOND) * 1000 +                 calendar.get(Calendar.MINUTE) * 60000 +                     calendar.get(Calendar.HOUR) * 60000*60;
	lm = new LayerManager();  // менеджер слоев
	
        // LayerManager draws earlier-appended layers on top, so the status-line sprites cover
        // everything appended after them.
        for (int ll=0;ll<kolline;ll++){
        for (int ii=0;ii<line_ob[ll];ii++){
	lm.append(line[ll][ii]); 
        }
        } 

	// наложение спрайтов фона и объектов по номерам слоев (от 15 до 0)
	for (int kk=15;kk>=0;kk--)
	{
		// Layer numbers run from 15 down to 0, so 15 ends up nearest the viewer, and at equal
		// numbers objects cover backgrounds. Only objects appended here get vis_obj true; the rest
		// are parked off-screen each tick.
		for (int ii=0;ii<=etap1data.quanobj-1;ii++){
		if (etap1data.number_act[ii]==kk){lm.append(obj[ii]);vis_obj[ii]=true;}
	}		
		for (int ii=kolfon-1;ii>=0;ii--){
		if (etap1data.number_fon[ii]==kk){lm.append(fonPole[ii]);}
	}
	}
	
}
    
void run1 () {

    // Cycles through 0..10. Speed checks in objrun() use it as a tick divider, and rotation of the
    // controlled object happens only at 0.
    schetchik++;
    if (schetchik>10) {schetchik=0;}

    objrun();

	long hours=obtime/3600000;
	long minutes=obtime/60000;
	long seconds=obtime/1000;
	long mseconds=obtime;
	int hr=1;
	int zzz=etap1data.quanobj;
	if (life<life_min) {life=life_min;}
	if (life>life_max) {life=life_max;}
	// The first two status lines are fixed at three sprites showing frame 0.
	line_tek[0]=3;
	line_tek[1]=3;
// меняем текущие значения строки жизнь
for (int ll=0;ll<kolline;ll++){
for (int ii=0;ii<line_ob[ll];ii++){
    // For example, line_ob=5 and line_tek=3 give frame 0 to sprites 0..2 and frame 1 to sprites 3
    // and 4.
    if (ii<line_tek[ll]) 
      {
        line[ll][ii].setFrame(0);
      }
else
      {
        line[ll][ii].setFrame(1);
      }
}
}



}


/**
 * Stores the screen size that paint1() uses for the fill and for text widths.
 */
void paint0(Graphics g,int w,int h){
	width=w;height=h;
}



/**
 * Text is drawn after the layers, so it always lies over sprites and backgrounds.
 */
void paint1(Graphics g) {
    g.setColor(etap1data.col_ek1, etap1data.col_ek2, etap1data.col_ek3);
    g.fillRect(0, 0, width, height);
	lm.paint(g, 0, 0);
	// текст
	for (int i=0;i<=koltext-1;i++){		
    	g.setColor(text_color[i][0], text_color[i][1], text_color[i][2]);
		// Codes 1..3 select the face; any other value keeps kl1 from the block drawn before.
		switch (etap1data.text_p1[i])
			{
 			case 1: kl1=Font.FACE_SYSTEM;
          			break;
 			case 2: kl1=Font.FACE_MONOSPACE;
          			break;
 			case 3: kl1=Font.FACE_PROPORTIONAL;
          			break;
			}
		switch (etap1data.text_p2[i])
			{
 			case 1: kl2=Font.SIZE_SMALL;
          			break;
 			case 2: kl2=Font.SIZE_MEDIUM;
          			break;
 			case 3: kl2=Font.SIZE_LARGE;
          			break;
			}
		// Style flags are not combined: underline overrides italic, and italic overrides bold.
		kl3=Font.STYLE_PLAIN;if(etap1data.text_p3[i]==1){kl3=Font.STYLE_BOLD;}  
		      if(etap1data.text_p4[i]==1){kl3=Font.STYLE_ITALIC;} 
		      if(etap1data.text_p5[i]==1){kl3=Font.STYLE_UNDERLINED;} 
	// Each block wraps to the screen width minus its own x and is re-split on every frame; 5 is
	// the scroll step.
	MLT.SetTextPar(raspxtext[i], raspytext[i],  (width-raspxtext[i]),  height, 5, kl2, kl3, kl1, g, adtext[i][tek_str[i]]);
	MLT.DrawMultStr();        
	}

}

void keyPressed(int keyCode) {
	
	etap1data.keyPressed(keyCode);
}

/**
 * Once no direction flag remains set, dvobj1 is cleared, so type-1 objects switch to their stop
 * animation.
 */
void keyReleased(int keyCode) {
	
	etap1data.keyReleased(keyCode);
   
	if ((!(etap1data.left)&(!(etap1data.right))&(!(etap1data.up))&(!(etap1data.down))))
        	{etap1data.dvobj1=false;}
}

void objinit() { // инициализация объектов
kolobj=etap1data.quanobj;

for (int i=0;i<=kolobj-1;i++){
	naprobj[i]=1;}


// задание изображения
Image[] im=new Image[kolobj];
	for (int i=0;i<=kolobj-1;i++){ 
	group_obj[i]=etap1data.group_obj[i];
	adobj[i]=etap1data.adobj[i];
	// A failed image load is ignored here.
	try {im[i]=Image.createImage(this.adobj[i]);} catch (IOException e) {}
	obj[i]=new Sprite(im[i], etap1data.tileWidthob[i], etap1data.tileHeightob[i]);
	raspxobd[i] = etap1data.raspxob[i];
	raspyobd[i] = etap1data.raspyob[i];
	obj[i].setPosition(raspxobd[i],raspyobd[i]);
}
 
for (int i=0;i<=15;i++){ 
for (int j=0;j<=15;j++){ 
	gr_obj[i][j]=0;
}
}

// подсчет кол-я объектов в группах
for (int i=0;i<=kolobj-1;i++){ 
for (int j=0;j<=15;j++){ 

if (((gr_obj[etap1data.group_obj[i]][j]==0)&(j==0))){
	gr_obj[etap1data.group_obj[i]][j]=i;
	kol_obj[etap1data.group_obj[i]]++;
}

if ((j!=0)&&((gr_obj[etap1data.group_obj[i]][j]==0)&(gr_obj[etap1data.group_obj[i]][j-1]!=i)&(gr_obj[etap1data.group_obj[i]][j-1]!=0))){
	gr_obj[etap1data.group_obj[i]][j]=i;
	kol_obj[etap1data.group_obj[i]]++;
}
}
}
}

/**
 * Each status line uses one image cut into Widthline×Heightline frames, with line_ob copies laid
 * side by side, e.g. x=10 and width 8 give 10, 18, 26.
 */
void lineinit() { // инициализация строки состояния
kolline=etap1data.quanline;
Image[] im=new Image[kolline];
	for (int i=0;i<kolline;i++){ 
	adline[i]=etap1data.adline[i];
	raspxline[i] = etap1data.raspxline[i];
	raspyline[i] = etap1data.raspyline[i];
	line_ob[i] = etap1data.line_ob[i];
	try {im[i]=Image.createImage(this.adline[i]);} catch (IOException e) {}
	for (int i1=0;i1<line_ob[i];i1++){ 
	line[i][i1]= new Sprite(im[i], etap1data.Widthline[i],  etap1data.Heightline[i]);
	line[i][i1].setPosition(raspxline[i]+i1*etap1data.Widthline[i],raspyline[i]);
	}
	}
}


void textinit() { // инициализация текста
koltext=etap1data.quantext;
for (int i=0;i<=koltext-1;i++){ 
	raspxtext[i] = etap1data.raspxtext[i];
	raspytext[i] = etap1data.raspytext[i];
	text_ob[i] = etap1data.text_ob[i];
	for (int ii=0;ii<text_ob[i];ii++){ 
	adtext[i][ii] = etap1data.adtext[i][ii];
	}	
	for (int ii=0;ii<3;ii++){ 
	text_color[i][ii]=etap1data.text_color[i][ii]; 
}
}
}


/**
 * Cells for layer ff come from resource file fon<number>-<ff>.txt, filled row by row into fon[ff];
 * at most 10 layers of 10000 cells fit.
 */
void foninit() {
// создаем поле - его размеры, размеры изображения и само изображение
    kolfon=etap1data.kolfon;
	
	String s1 ,s2; 
	int k=-1,k2=-1;
// клетки карт
        int fon[][]=new int[10][10000];
	
	for (int ff=0;ff<kolfon;ff++){ 

	String filePath="fon"+etap1data.number+"-"+Integer.toString(ff)+".txt";
	s1 =this.getText(filePath);
	k2=0;
	k=-1;
	
	//  разбиение файла на числа по разделителю ","
	while (s1.length()>2){
	k++;
	int p=s1.indexOf(",", 0);
	s2=s1.substring(0, p);
	s1=s1.substring(p+1, s1.length());
    fon[ff][k]=Integer.parseInt(s2); 

	}
	}
	Image[] im=new Image[kolfon];
   	for (int i=0;i<kolfon;i++){ 
	adfon[i]=etap1data.adfon[i];
	try {im[i]=Image.createImage(this.adfon[i]);} catch (IOException e) {}
	fonPole[i]=new TiledLayer(etap1data.columns[i],etap1data.rows[i],im[i],etap1data.tileWidth[i],  etap1data.tileHeight[i]); 
	
	for (int i1=0;i1<etap1data.rows[i];i1++){ 
	for (int i2=0;i2<etap1data.columns[i];i2++){ 
	// Row-major lookup: with 20 columns, cell (3,2) reads index 3+2*20 = 43.
	fonPole[i].setCell(i2,i1,fon[i][i2+i1*etap1data.columns[i]]);
	}	
	}
	}

}

void objrun() { //запускаем объекты

glob=glob1;
Random random = new Random();
random.nextInt();
rand=random.nextInt();
// Integer division puts the quotient in -2..2, which is then reduced to -1, 0 or +1, e.g.
// 1500000000 gives 1, 700000000 gives 0, -2100000000 gives -2 and then -1. It picks one of three
// route branches.
rand1=rand/1000000000;
if (rand1<0) {rand1=-1;}
if (rand1>0) {rand1=+1;}

	Calendar calendar = Calendar.getInstance();
	obtime2 = calendar.get(Calendar.MILLISECOND)+calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MINUTE) * 60000 + calendar.get(Calendar.HOUR) * 60000*60;
	// Elapsed milliseconds since init(), with 12 hours added before the modulo so wrapping past
	// the 12-hour mark stays positive: obtime1=43190000 and obtime2=5000 give 15000.
	obtime=(obtime2-obtime1+43200000)%43200000;
for (int i=0;i<=kolobj-1;i++){
// With more than 12 objects, events() runs here, and not again after the loop.
if (i==12) { events(); }
skorobj++;
naprobjl[i]=false;
naprobjr[i]=false;
naprobju[i]=false;
naprobjd[i]=false;


// управляемый объект: влево/вправо - поворот (8 направлений), вверх/вниз - скорость
if (etap1data.type_obj[etap1data.group_obj[i]]==5){ if ((objtip[i]!=5)) { skorobj=0;
// Left and right rotate only when schetchik is 0, once every 11 ticks, while up and down change
// speed on every tick.
if (etap1data.left&(schetchik==0)) {naprobj[i]=naprobj[i]+1; if (naprobj[i]>7) {naprobj[i]=0;}}
if (etap1data.right&(schetchik==0)) {naprobj[i]=naprobj[i]-1; if (naprobj[i]<0) {naprobj[i]=7;}}
if ((etap1data.up)&(speed_ob[i]<20)) {speed_ob[i]=speed_ob[i]+1;}
if ((etap1data.down)&(speed_ob[i]>-10)) {speed_ob[i]=speed_ob[i]-1;}

// The frame index equals the direction, so the image needs eight frames in that order.
obj[i].setFrame(naprobj[i]);
// в зависимости от направления - герой + , фон - 
perem=true;
// Integer division: speed 15 gives 1, 20 gives 2, -5 gives 0 and -10 gives -1 pixels.
int perox=speed_ob[i]/10;
// Each direction does a trial move, tests the obstacle layers and, if free, scrolls the map
// opposite; it then undoes the move so the sprite stays put. A hit zeroes the speed.
if ((naprobj[i]==0)) {
	obj[i].move(perox,0);
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){speed_ob[i]=0;perem=false;} }
	if (perem) {peremfonx=peremfonx-perox;}
	obj[i].move(-perox,0);
}
if ((naprobj[i]==1)) {
	obj[i].move(perox,-perox);
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){speed_ob[i]=0;perem=false;} }
	if (perem) {peremfonx=peremfonx-perox;peremfony=peremfony+perox;}
	obj[i].move(-perox,perox);
}
if ((naprobj[i]==2)) {
	obj[i].move(0,-perox);
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){speed_ob[i]=0;perem=false;} }
	if (perem) {peremfony=peremfony+perox;}
	obj[i].move(0,perox);
}
if ((naprobj[i]==3)) {
	obj[i].move(-perox,-perox);
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){speed_ob[i]=0;perem=false;} }
	if (perem) {peremfonx=peremfonx+perox;peremfony=peremfony+perox;}
	obj[i].move(perox,perox);
}
if ((naprobj[i]==4)) {
	obj[i].move(-perox,0);
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){speed_ob[i]=0;perem=false;} }
	if (perem) {peremfonx=peremfonx+perox;}
	obj[i].move(perox,0);
}
if ((naprobj[i]==5)) {
	obj[i].move(-perox,perox);
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){speed_ob[i]=0;perem=false;} }
	if (perem) {peremfonx=peremfonx+perox;peremfony=peremfony-perox;}
	obj[i].move(perox,-perox);
}
if ((naprobj[i]==6)) {
	obj[i].move(0,perox);
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){speed_ob[i]=0;perem=false;} }
	if (perem) {peremfony=peremfony-perox;}
	obj[i].move(0,-perox);
}
if ((naprobj[i]==7)) {
	obj[i].move(perox,perox);
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){speed_ob[i]=0;perem=false;} }
	if (perem) {peremfonx=peremfonx-perox;peremfony=peremfony-perox;}
	obj[i].move(-perox,-perox);
}
}}


// The subtraction is schetchik % speed, so the object acts only on ticks divisible by
// etap1data.speed_ob[i] (3 gives ticks 0, 3, 6, 9); that value must not be zero.
if (etap1data.type_obj[etap1data.group_obj[i]]==1&&(schetchik-schetchik/etap1data.speed_ob[i]*etap1data.speed_ob[i]==0)){ 
	if ((objtip[i]!=5)) { skorobj=2;
		
// When several keys are held, the later checks win, so down overrides the others.
if (etap1data.left) {naprobjl[i]=true;naprobj[i]=3;}
if (etap1data.right) {naprobjr[i]=true;naprobj[i]=1;}
if (etap1data.up) {naprobju[i]=true;naprobj[i]=2;}
if (etap1data.down) {naprobjd[i]=true;naprobj[i]=4;}

// случай когда не двигается
if (!etap1data.dvobj1) {obj[i].setFrameSequence(por);obj[i].setFrameSequence(etap1data.obj_stop[naprobj[i]-1][i]);etap1data.pk[i]=10;}

// случай когда двигается
if (etap1data.dvobj1) {
// The walk sequence restarts only when the direction changes; pk=10 set while stopped forces a
// restart.
if (etap1data.pk[i]!=naprobj[i]) {obj[i].setFrameSequence(etap1data.obj_go[naprobj[i]-1][i]);}
etap1data.pk[i]=naprobj[i];
}
obj[i].nextFrame();

peremx=0;
peremy=0;
perem=true;
// перемещение героя
if (etap1data.left) {peremx=-2;}
if (etap1data.right) {peremx=+2;}
if (etap1data.down) {peremy=+2;}
if (etap1data.up) {peremy=-2;}	

//  проверка столкновения с препятствиями
obj[i].move(peremx,peremy);
for (int ii=0;ii<=kolfon-1;ii++){
if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){perem=false;} }
if (perem) {peremfonx=peremfonx-peremx;peremfony=peremfony-peremy;}

	obj[i].move(-peremx,-peremy);
	// The sprite goes back to its stored position, so only the map moves.
	obj[i].setPosition(raspxobd[i],raspyobd[i]);
	// Hidden objects are parked at -100,-100.
	if (!vis_obj[i]) {obj[i].setPosition(-100,-100);}
}

if (objtip[i]==5) {obj[i].setFrameSequence(etap1data.obj_dead[naprobj[i]-1][i]);obj[i].setTransform(Sprite.TRANS_ROT90);}	


}

if (etap1data.type_obj[etap1data.group_obj[i]]==2&&(schetchik-schetchik/etap1data.speed_ob[i]*etap1data.speed_ob[i]==0))
{ //скоростью
	    if (naprobjl[i]) {naprobj[i]=3;}

	    if (naprobjr[i]) {naprobj[i]=1;}

	    if (naprobju[i]) {naprobj[i]=2;}

	    if (naprobjd[i]) {naprobj[i]=4;}

// Stop frames are reset only on a direction change, while objtip 3 and 5 reset them every tick.
if ((objtip[i]==1)&&(pkobj[i]!=naprobj[i])) {obj[i].setFrameSequence(etap1data.obj_stop[naprobj[i]-1][i]);}
if ((objtip[i]==3)) {obj[i].setFrameSequence(etap1data.obj_stop[naprobj[i]-1][i]);pkobj[i]=10;}
if ((objtip[i]==5)) {obj[i].setFrameSequence(etap1data.obj_dead[naprobj[i]-1][i]);obj[i].setTransform(Sprite.TRANS_ROT90);pkobj[i]=10;}
	
if ((objtip[i]==6)) { // идти по точкам
// при достижении точки следующая выбирается по rand1 из трех вариантов etap1data.obj_tr

int [] objxt=etap1data.objxt[i]; int [] objyt=etap1data.objyt[i];int [] obj_t=etap1data.obj_t; int i1=etap1data.group_obj[i]-1;
// двигаемся
speed_ob[i]=5;
// The target point in screen coordinates is the route point plus the map offsets.
int objxt0=objxt[obj_etap[i]]+delraspx+peremfonx;int objyt0=objyt[obj_etap[i]]+delraspy+peremfony;
// Offsets to the target, corrected by the hero step peremx/peremy stored in the fields.
int rasprx=obj[i].getX()-objxt0-peremx;int rasprx1;
int raspry=obj[i].getY()-objyt0-peremy;int raspry1;
if (rasprx<0) {rasprx1=-rasprx;}else {rasprx1=rasprx;}
if (raspry<0) {raspry1=-raspry;}else {raspry1=raspry;}
// Both axes are tested, so two flags can be set and the object moves diagonally; naprobj keeps the
// vertical direction for the frames.
if (((obj[i].getX()>objxt0)&(obj[i].getX()>objxt0+peremx))){naprobjl[i]=true;naprobj[i]=3;}
if (((obj[i].getX()<objxt0)&(obj[i].getX()<objxt0+peremx))){naprobjr[i]=true;naprobj[i]=1;}
if (((obj[i].getY()>objyt0)&(obj[i].getY()>objyt0+peremy))){naprobju[i]=true;naprobj[i]=2;}
if (((obj[i].getY()<objyt0)&(obj[i].getY()<objyt0+peremy))){naprobjd[i]=true;naprobj[i]=4;}
// The point counts as reached within 4 pixels on both axes, e.g. sprite (103,52) and target
// (100,50).
if (((rasprx1<5)&(raspry1<5)))
  {tek_t[i]=tek_t1[i];
   // obj_tr[i][point] holds three 1-based next points picked by rand1; with {4,5,6} and rand1=0
   // the next index is 4.
   if (rand1==-1) {tek_t1[i]=etap1data.obj_tr[i][tek_t[i]][0]-1;obj_etap[i]=etap1data.obj_tr[i][tek_t[i]][0]-1;} 
   if (rand1==0) {tek_t1[i]=etap1data.obj_tr[i][tek_t[i]][1]-1;obj_etap[i]=etap1data.obj_tr[i][tek_t[i]][1]-1;} 
   if (rand1==+1) {tek_t1[i]=etap1data.obj_tr[i][tek_t[i]][2]-1;obj_etap[i]=etap1data.obj_tr[i][tek_t[i]][2]-1;} 
   }
   // Reaching obj_t of the group wraps back to the first point. i1 is the group minus 1, so
   // groups must start at 1.
   if (obj_etap[i]==obj_t[i1]){obj_etap[i]=0;}
k1=0;
	
	if (pkobj[i]!=naprobj[i]) {obj[i].setFrameSequence(etap1data.obj_go[naprobj[i]-1][i]);}
	pkobj[i]=naprobj[i];
	obj[i].nextFrame();
// raspxobd changes together with the sprite, so the map-bound repositioning later in objrun()
// keeps the step.
if (naprobjl[i]) {obj[i].move(-perobj2,0);raspxobd[i]=raspxobd[i]-perobj2;}
  	

if (naprobjr[i]) {obj[i].move(perobj2,0);raspxobd[i]=raspxobd[i]+perobj2;}

if (naprobju[i]) {obj[i].move(0,-perobj2);raspyobd[i]=raspyobd[i]-perobj2;}
  	

if (naprobjd[i]) {obj[i].move(0,+perobj2);raspyobd[i]=raspyobd[i]+perobj2;}
	
}


if ((objtip[i]==2))
{ // следует за героем obj[kd]
	// Chases obj[kd] one axis at a time, with horizontal and vertical steps decided separately.
	if (obj[i].getX()>obj[kd].getX()) {naprobjl[i]=true;naprobj[i]=3;}
	if (obj[i].getX()<obj[kd].getX()) {naprobjr[i]=true;naprobj[i]=1;}
	if (obj[i].getY()>obj[kd].getY()) {naprobju[i]=true;naprobj[i]=2;}
	if (obj[i].getY()<obj[kd].getY()) {naprobjd[i]=true;naprobj[i]=4;}
k1=0;
	if (pkobj[i]!=naprobj[i]) {obj[i].setFrameSequence(etap1data.obj_go[naprobj[i]-1][i]);}
	pkobj[i]=naprobj[i];
	obj[i].nextFrame();
	// Each axis step is tried and undone on an obstacle hit, so the follower slides along walls.
	if (naprobjl[i]) 
	{perem=true;obj[i].move(-perobj2,0);
	raspxobd[i]=raspxobd[i]-perobj2;
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){perem=false;} }
	if (!perem) {obj[i].move(perobj2,0);
	raspxobd[i]=raspxobd[i]+perobj2;
	}
	}

	if (naprobjr[i]) 
	{perem=true;obj[i].move(perobj2,0);
	raspxobd[i]=raspxobd[i]+perobj2;
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){perem=false;} }
	if (!perem) {obj[i].move(-perobj2,0);
	raspxobd[i]=raspxobd[i]-perobj2;
	}
	}

	if (naprobju[i]) 
	{perem=true;obj[i].move(0,-perobj2);
	raspyobd[i]=raspyobd[i]-perobj2;
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){perem=false;} }
	if (!perem) {obj[i].move(0,perobj2);
	raspyobd[i]=raspyobd[i]+perobj2;
	}
	}

	if (naprobjd[i]) 
	{perem=true;obj[i].move(0,perobj2);
	raspyobd[i]=raspyobd[i]+perobj2;
	for (int ii=0;ii<=kolfon-1;ii++){
	if ((etap1data.fon_obstacle[ii])&(obj[i].collidesWith(fonPole[ii], false))){perem=false;} }
	if (!perem) {obj[i].move(0,-perobj2);
	raspyobd[i]=raspyobd[i]-perobj2;
	}
	
	}

}

	}
}

if (kolobj<=12) { events(); }

// смещаем фон (герой стоит, двигается карта)
for (int ii=0;ii<=kolfon-1;ii++){
// Every layer takes its own horizontal and vertical offsets.
fonPole[ii].setPosition(delraspx+peremfonx+etap1data.fonxt[ii],delraspy+peremfony+etap1data.fonyt[ii]);
}

 //***************** линия состояния
 for (int ii=0;ii<=kolline-1;ii++){
        // Status sprites are re-placed from fixed screen coordinates each tick, so they never
        // scroll.
        for (int iii=0;iii<line_ob[ii];iii++){
        line[ii][iii].setPosition(raspxline[ii]+iii*etap1data.Widthline[ii],raspyline[ii]);
        }
}
// ****************** объекты

for (int i=0;i<=kolobj-1;i++){

	// Groups with obj_krep 1 are pinned to the map: screen position = map position + offsets.
	// Other objects keep their screen place.
	if (etap1data.obj_krep[etap1data.group_obj[i]]==1){
	obj[i].setPosition(raspxobd[i]+delraspx+peremfonx, raspyobd[i]+delraspy+peremfony);
	}
	
	if (!vis_obj[i]) {obj[i].setPosition(-100,-100);}
}
// Key codes are cleared so that events() sees a press during only one tick.
etap1data.keyCode1=0;
etap1data.keyCode2=0;
}


/**
 * Reads the resource one byte per char until read() returns -1, which the (char) cast turns into
 * 0xFFFF on both sides. On an exception it returns what was read so far, possibly empty.
 */
private String getText(String filePath) {
DataInputStream ds = new DataInputStream(getClass().getResourceAsStream(filePath)); //читаем текст из файла .txt
StringBuffer sb = new StringBuffer();
char   ch;
int sss=0;
try {
while ((ch = (char)ds.read()) != (char)-1){
// байты 192..255 (кириллица cp1251) переводим в Unicode
if (ch>=192&&ch<=255) 
ch+=848;
sb.append(ch);
}
ds.close();
} catch (Exception e){}
return sb.toString();
}


public class MultiLineText{
	private int x;
	private int y;
	private int w;
	private int h;
    private int fsz;
    private int fst;
    private int fty;
	private int hStr;
	/**
	 * Scroll offset of the first line, kept between h-textheight and 0.
	 */
	private int y0;
	private int dy;
	private int textheight;
    private Vector StringLines;
	private Graphics g;
	private int gx;
	private int gy;
	private int gw;
	private int gh;
	private String str1;
	/**
	 * Clamped so the last line's bottom does not rise above h: with h=100, textheight=160, y0=-58
	 * and dy=5, y0 becomes -63 and then -60.
	 */
	public void MoveDown()
	{
		if (textheight>h)
		{
			y0-=dy;
			if ((h-y0)>textheight){y0=h-textheight;}
		}
	}
	
	public void MoveUp()
	{
		if (textheight>h)
		{
			y0+=dy;
			if (y0>0){y0=0;}
		}
	}
	
	/**
	 * Scrolls back one box height, never past the top.
	 */
	public void PageUp()
	{
		if (textheight>h)
		{
			y0+=h;
			if (y0>0){y0=0;}
		}
	}
	
	public void PageDown()
	{
		if (textheight>h)
		{
			y0-=h;
			if ((h-y0)>textheight){y0=h-textheight;}
		}
	}
	
	/**
	 * Stores the box and font, saves the current clip for DrawMultStr() to restore, and splits
	 * str0 into lines, so it must come before each draw with the same Graphics.
	 */
	public void SetTextPar(int sx, int sy, int sw, int sh,int sdy,int sfsz,int sfst,int sfty,Graphics sg,String str0)
	{
		this.x=sx;
		this.y=sy;
		this.w=sw;
		this.h=sh;
		this.dy=sdy;
		this.fsz=sfsz;
		this.fst=sfst;
	    this.fty=sfty; 
	          
		this.g=sg;
		this.gx=g.getClipX(); 
		this.gy=g.getClipY();
		this.gw=g.getClipWidth();
		this.gh=g.getClipHeight();
		this.g.setFont(Font.getFont(fty, fst, fsz));
		StringLines=null;
        StringLines=new Vector(1);
		int si,wsh,le;
		int orig=0;
		int star=0;
		int shir=0;
		le=str0.length();
		hStr=g.getFont().getHeight();
		boolean notend=true;
		y0=0;
		// разбиение текста на строки по ширине w
		while (notend)
		{
        	// The next word ends at the next space after orig; without one, the rest of the string
        	// is the last piece.
        	si=str0.indexOf(" ", orig+1);
        	if (si<=orig){si=le;notend=false;}
			wsh=g.getFont().stringWidth(str0.substring(orig, si));
            // The word's width includes its leading space and is added while the line stays
            // narrower than w.
            if (((shir+wsh)<w)){shir=shir+wsh;orig=si;}
			else
			{
	        	StringLines.addElement(str0.substring(star, orig));
				star=orig+1;
				// The new line starts after the space, so its width leaves the space out.
				shir=wsh=g.getFont().stringWidth(str0.substring(star, si));
        		if (shir>w)
        		{
					// слово шире строки - режем его по ширине
					int wi=orig;
					while (shir>w)
					{
						// Advances wi until the piece is at least w wide, then backs off one
						// character so the piece fits.
						for (int i3=0;i3<w;i3=g.getFont().stringWidth(str0.substring(star, wi))){wi=wi+1;}
						wi=wi-1;
						int wsh1=g.getFont().stringWidth(str0.substring(star, wi));
			        	StringLines.addElement(str0.substring(star, wi));
						shir=shir-wsh1;
						orig=wi;
						star=wi;
					}
		        	shir=0;
        		}
				else {orig=si;}
			}
		}
       	StringLines.addElement(str0.substring(star, le));

		// Total height decides whether the scroll methods move at all.
		textheight=(StringLines.size()*hStr);
   }

	/**
	 * Lines that end above the top are skipped, drawing stops once past h, and the clip saved by
	 * SetTextPar() is then restored.
	 */
	public void DrawMultStr()
	{
		this.g.setClip(x, y, w, h);
		int y20=y0;
		this.g.setFont(Font.getFont(fty, fst, fsz));
		for (int i1=0;i1<StringLines.size();i1++)
		{
			if ((y20+hStr)>0)
			{
				this.g.drawString(StringLines.elementAt(i1).toString(),x+1, y+y20,Graphics.TOP|Graphics.LEFT);
			}
			y20=y20+hStr;
			if (y20>h){break;}
		}
		this.g.setClip(gx,gy,gw,gh);
	}
}

/**
 * Pressing # lowers etap by one on each press, with no lower bound here.
 */
void events() {

// клавиша # - на предыдущий этап
if (etap1data.keyCode1==Canvas.KEY_POUND)
{
	etap=etap-1;
}

}


		
}

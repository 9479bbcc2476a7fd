import javax.microedition.lcdui.Canvas;

/**
 * Data for stage 4: one background, no objects, and the key state that keyPressed and keyReleased
 * keep.
 */
public class Etap4data {  //этап уровня - FishWithGun
     boolean left;
	 boolean right;
	 boolean up;
	 boolean down;
     /**
      * keyPressed sets dvfire and dvobj1, but nothing in this class clears them. They stay true
      * after the key is released.
      */
     boolean dvfire;
     boolean dvobj1;
	 int porag=4;
	 int keyCode1;
	 /**
	  * keyCode2 is never assigned in this class.
	  */
	 int keyCode2; // коды нажатых клавишь 
	 
     //массив фонов, описывающий фоновые картинки уровня FonObstacle.этап игры описание фонов
	 //номер столбца, строки, кол фонов, TileWidth, TileHeight-размер фона, адрес, сдвиг по х, сдвиг по у
     boolean fon_obstacle[]={false}; //препятствие фоны, т.е. фоны, на которые тоже действуют обьекты
     int kol_events=1; //кол событий на этапе
	 int columns[]={1}; 
     int rows[]={1};
	 /**
	  * kolfon is 1, matching the one-element background arrays. Adding a background means
	  * extending all of them together.
	  */
	 int kolfon=1;
     /**
      * One column by one row of 240 x 320 tiles gives a 240 x 320 background.
      */
     int tileWidth[]={240}; 
     int tileHeight[]={320};
     String adfon[]={"/fishlev4.png"};
     int fonxt[]={0};
     int fonyt[]={-1};
	 
     
     /**
      * quanobj is 0 and the object arrays are empty, while obj_krep and type_obj still hold a
      * single 0.
      */
     int quanobj=0; //кол обьектов, выводимых на этап игры
 	 int obj_krep[]={0}; //крепление 0-левый нижний, 1-левый верхний, 2- правый нижний, 3 - правый верхний, 4 - центр
 	 int group_obj[]={};
 	 int type_obj[]={0};
 	 String adobj[]={};
     int tileWidthob[]={};
     int tileHeightob[]={};
     
     //в массиве линий, столбцах y1,y2,x1,x2 пишем координаты линий, которые определяют ср игру если именная -то на нужной строке пишем имя
     String adline[]={};
     int Widthline[]={};
	 int Heightline[]={};
	 int raspxline[]={};
	 int raspyline[]={};
	 int line_ob[]={};
	 
     String number="4"; //номер этапа
     int col_ek1=0;
     int col_ek2=0;
     int col_ek3=0;
     int quanline=0;
     
     
	 
	 //массив текстовых, описывающий текст, который пишется на уровне
     int quantext=0; //кол текстовых блоков
     int raspxtext[]={};
     int raspytext[]={};
     String adtext[][]={};
     int text_ob[]={};
     int text_p1[]={};
     int text_p2[]={};
     int text_p3[]={};
     int text_p4[]={};
     int text_p5[]={};
     int text_color[][]={};
     
     
     //обьекты - здесь назначается на этап уровня
     int obj_t[]={}; //типы обьектов данного уровня
     int objxt[][]={}; 
     int objyt[][]={};
     int obj_tr[][][]={}; //деревья обьектов, здесь в узлах индексы, т.к. обработка по массиву
     int speed_ob[]={};
     int raspxob[]={};
     int raspyob[]={};

     /**
      * The outer index is the type, 0 to 3, so all four entries must exist even when empty.
      */
     int obj_go[][][]={{},{},{},{}}; //1 уровень индекса-типы от 0 до 3. в строках столбцы, въехсли номер группы. в столбцах группы номера обьектов
     int obj_stop[][][]={{},{},{},{}}; 
     int obj_dead[][][]={{},{},{},{}}; 
     
     //список всех актеров из таблицы, сверять с индексом в массиве ак и с таблицей act туч
     int number_act[]={};
     
     
	 
	 int number_fon[]={1}; //список всех фонов из таблицы, сверять с индексом в массиве
	 int skorobj1=2;
	 int skorobj2=5;
     /**
      * Slot 0 is unused, so the array keeps ten entries for slots 1 to 9.
      */
     int pk[]={10,10,10,10,10,10,10,10,10,10}; //нулевой элем не нужен, считаем от 1 до 9. 
     int pk2[]={5,5,5,5,5,5,5,5,5,5};
     //1 строка-энергия,2-возобновление энергии,3-крылья,4-броня,5-милли,6-магия свой выстрел,7-звезды,8-магия чужие выстр,9 эксперт
 	 
     
     
    void keyPressed(int keyCode)
 	{
 		// Every pressed key is stored here, including keys the switch ignores.
 		keyCode1=keyCode;
 		switch(keyCode1)
	 		 {
	         case Canvas.KEY_NUM4:
	             {
	             // Each direction is its own flag, so left and right can both be true while both
	             // keys are held.
	             left=true;
	     		this.dvobj1=true;
	             break;
	             }
	         case Canvas.KEY_NUM6:
	           {
	           right=true;
	     		this.dvobj1=true;
	           break;
	           }
	         case Canvas.KEY_NUM2:
	  		 {
	  		     up=true;
	      		this.dvobj1=true;
	  		     break;}

	         case Canvas.KEY_NUM8:
	  		 {
	  		    down=true;
	      		this.dvobj1=true;
	  		     break;
	  		 }

	         // Fire raises only dvfire. It sets neither dvobj1 nor a direction.
	         case Canvas.KEY_NUM5:
	   		 {
	         	this.dvfire=true;
	   		     break;
	   		 }
	     }	
 	}
 	 
 	 
 	 void keyReleased(int keyCode)
 	    {
 	 		
 	 		// Only the four direction keys are handled. Releasing 5 leaves dvfire set, and
 	 		// keyCode1 keeps the last pressed key.
 	 		switch (keyCode)
 	 		{
 	         case Canvas.KEY_NUM4:
 	         {
 	         left=false;
 	         break;	
 	         }
 	         case Canvas.KEY_NUM6:
 	           {
 	           right=false;
 	           break;
 	           }
 	         case Canvas.KEY_NUM2:
 	  		 {
 	  		     up=false;
 	  		     break;
 	  		 }
 	         case Canvas.KEY_NUM8:
 	  		 {
 	  		     down=false;
 	  		     break;
 	  		 }
 	 	}
 	   }

}

/*
 * Runs a game loop on its own thread that drives one of seven stage objects, chosen by an integer
 * stage number. On each pass it adopts any requested stage, builds and sets up that stage's object
 * when the stage has just changed, runs one step, reads back the stage's next request and clears
 * the key code stored on the stage. It then has the current stage paint into the off-screen buffer
 * and flushes it, sleeping 1 ms between passes. Key presses and releases are forwarded to
 * whichever stage object matches the current number.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MyGameCanvas extends GameCanvas implements Runnable  {
    /**
     * Volatile because stop() is called from a different thread than the loop that reads it; the
     * loop exits only at the top of its next pass.
     */
    volatile boolean running;
    boolean dvbond;
    Image im;
    Image im1;
    Image im2;
    /**
     * etap is the stage being run and painted, and etap_d is the stage requested for the next
     * pass. etap_d is copied from the stage object's own etap field after each step.
     */
    int etap = 0;
    int etap_d = 0;
    /**
     * Set true whenever a stage object is created, and the shown code never resets it. Both paint
     * methods do nothing but flush until it is true.
     */
    boolean dostup = false;
    Etap0 etap0;
    Etap1 etap1;
    Etap2 etap2;
    Etap3 etap3;
    Etap4 etap4;
    Etap5 etap5;
    Etap6 etap6;
    
    boolean new1 = true;
    /**
     * True right after a stage change, meaning the stage still needs setup. Stage 0 clears it
     * after its step. Stages 1 to 6 clear it only inside their setup block, so it stays true while
     * setup is skipped.
     */
    boolean perek = true;
    int prx;
    boolean etap0_new1 = true;
    /**
     * After each step these hold a copy of that stage's new1. When the copy is false, returning to
     * the stage reuses the existing object without creating or initialising it again.
     */
    boolean etap1_new1 = true;
    boolean etap2_new1 = true;
    boolean etap3_new1 = true;
    boolean etap4_new1 = true;
    boolean etap5_new1 = true;
    boolean etap6_new1 = true;
    int pry;
    public MyGameCanvas() {
        // Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased.
        super(false);
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        // GameCanvas returns a Graphics for its off-screen buffer, so drawing shows only after
        // flushGraphics.
        Graphics grs = getGraphics();
        while (running) {
            
            // For example, if stage 0 sets its etap to 2 during run1, etap_d becomes 2. On the
            // next pass etap becomes 2 and perek turns true, so Etap2 is created and set up.
            if(etap != etap_d){
                etap = etap_d;
                perek = true;
            }
            switch(etap)
            {
                case 0:
                {
                    if(perek){
                        etap0 = new Etap0();
                        dostup = true;
                        // init0 calls paint0 on the new object, with the clip size, before that
                        // object's own init runs.
                        init0(grs);
                        etap0.init();
                    }
                    etap0.run1();
                    perek = false;
                    etap_d = etap0.etap;
                    // Clearing the stored key code after the step makes each press count for one
                    // step only.
                    etap0.etap0data.keyCode1 = 0;
                    break;
                }
                case 1:
                {
                    if(perek & etap1_new1){
                        etap1 = new Etap1();
                        dostup = true;
                        perek = false;
                        init0(grs);
                        etap1.init();
                    }
                    // Gives the stage its current number, so etap_d stays unchanged unless run1
                    // writes a different value.
                    etap1.etap = etap;
                    etap1.run1();
                    etap_d = etap1.etap;
                    etap1.etap1data.keyCode1 = 0;
                    // Records whether the next visit to this stage should build a fresh object.
                    etap1_new1 = etap1.new1;
                    break;
                }
                case 2:
                {
                    if(perek & etap2_new1){
                        etap2 = new Etap2();
                        dostup = true;
                        perek = false;
                        init0(grs);
                        etap2.init();
                    }
                    etap2.etap = etap;
                    etap2.run1();
                    etap_d = etap2.etap;
                    etap2.etap2data.keyCode1 = 0;
                    etap2_new1 = etap2.new1;
                    break;
                }
                case 3:
                {
                    if(perek & etap3_new1){
                        etap3 = new Etap3();
                        dostup = true;
                        perek = false;
                        init0(grs);
                        etap3.init();
                    }
                    etap3.etap = etap;
                    etap3.run1();
                    etap_d = etap3.etap;
                    etap3.etap3data.keyCode1 = 0;
                    etap3_new1 = etap3.new1;
                    break;
                }
                case 4:
                {
                    if(perek & etap4_new1){
                        etap4 = new Etap4();
                        dostup = true;
                        perek = false;
                        init0(grs);
                        etap4.init();
                    }
                    etap4.etap = etap;
                    etap4.run1();
                    etap_d = etap4.etap;
                    etap4.etap4data.keyCode1 = 0;
                    etap4_new1 = etap4.new1;
                    break;
                }
                case 5:
                {
                    if(perek & etap5_new1){
                        etap5 = new Etap5();
                        dostup = true;
                        perek = false;
                        init0(grs);
                        etap5.init();
                    }
                    etap5.etap = etap;
                    etap5.run1();
                    etap_d = etap5.etap;
                    etap5.etap5data.keyCode1 = 0;
                    etap5_new1 = etap5.new1;
                    break;
                }
                case 6:
                {
                    if(perek & etap6_new1){
                        etap6 = new Etap6();
                        dostup = true;
                        perek = false;
                        init0(grs);
                        etap6.init();
                    }
                    etap6.etap = etap;
                    etap6.run1();
                    etap_d = etap6.etap;
                    etap6.etap6data.keyCode1 = 0;
                    etap6_new1 = etap6.new1;
                    break;
                }
            }
            // Per-pass painting through paint1, done after the step so it shows the updated state.
            init1(grs);
            try {
                    // A 1 ms pause between passes lets other threads run. An interrupt is ignored,
                    // and the loop keeps going while running is true.
                    Thread.sleep(1);
            } catch (InterruptedException ex) {
            }
        }
    }
    /**
     * Paints the current stage with paint1 and then flushes. If no stage object exists yet, it
     * only flushes.
     */
    public void init1(Graphics g1){  
        if(dostup)switch(etap)
        {
            case 0:
            {
                etap0.paint1(g1);
                break;
            }
            case 1:
            {
                etap1.paint1(g1);
                break;
            }
            case 2:
            {
                etap2.paint1(g1);
                break;
            }
            case 3:
            {
                etap3.paint1(g1);
                break;
            }
            case 4:
            {
                etap4.paint1(g1);
                break;
            }
            case 5:
            {
                etap5.paint1(g1);
                break;
            }
            case 6:
            {
                etap6.paint1(g1);
                break;
            }
        }
        flushGraphics();
    }
    public void init0(Graphics g0){    
        // The clip width and height are passed to paint0 as l and h.
        int l = g0.getClipWidth();
        int h = g0.getClipHeight();
        if(dostup)switch(etap)
        {
            case 0:
            {
                etap0.paint0(g0,l,h);
                break;
            }
            case 1:
            {
                etap1.paint0(g0,l,h);
                break;
            }
            case 2:
            {
                etap2.paint0(g0,l,h);
                break;
            }
            case 3:
            {
                etap3.paint0(g0,l,h);
                break;
            }
            case 4:
            {
                etap4.paint0(g0,l,h);
                break;
            }
            case 5:
            {
                etap5.paint0(g0,l,h);
                break;
            }
            case 6:
            {
                etap6.paint0(g0,l,h);
                break;
            }
        }
        flushGraphics();
    }
    /**
     * The current stage number is read when the event arrives, which may differ from the stage the
     * loop is running at that moment.
     */
    protected void keyPressed(int keyCode1) {
        switch(etap)
        {
            case 0:
            {
                etap0.keyPressed(keyCode1); 
                break;
            }
            case 1:
            {
                etap1.keyPressed(keyCode1); 
                break;
            }
            case 2:
            {
                etap2.keyPressed(keyCode1); 
                break;
            }
            case 3:
            {
                etap3.keyPressed(keyCode1); 
                break;
            }
            case 4:
            {
                etap4.keyPressed(keyCode1); 
                break;
            }
            case 5:
            {
                etap5.keyPressed(keyCode1); 
                break;
            }
            case 6:
            {
                etap6.keyPressed(keyCode1); 
                break;
            }
        }
    }
     protected void keyReleased(int keyCode) {
        switch(etap)
        {
            case 0:
            {
                etap0.keyReleased(keyCode);  
                break;
            }
            case 1:
            {
                etap1.keyReleased(keyCode);  
                break;
            }
            case 2:
            {
                etap2.keyReleased(keyCode);  
                break;
            }
            case 3:
            {
                etap3.keyReleased(keyCode);  
                break;
            }
            case 4:
            {
                etap4.keyReleased(keyCode);  
                break;
            }
            case 5:
            {
                etap5.keyReleased(keyCode); 
                break;
            }
            case 6:
            {
                etap6.keyReleased(keyCode);  
                break;
            }
        }
    }
}

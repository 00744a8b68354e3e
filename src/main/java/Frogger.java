import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Frogger extends MIDlet
{
    private Display  display;
    private FrogCanvas  gameCanvas;
    private Thread   gameThread;
	// Has midlet been started?
    private boolean started = false;
    
    
	// Constructor for midlet
    public Frogger() {
		display    = Display.getDisplay(this);
		gameCanvas = new FrogCanvas(this);
		// The canvas itself is the Runnable run by this thread.
		gameThread = new Thread(gameCanvas);
		}
        // Called every time the midlet is started. 
        protected void startApp() {
            // Only perform initilisation once.
            if(!started) {
               // A Thread can only be started once, so a second startApp after a pause must not
               // reach gameThread.start().
               started = true;
               display.setCurrent(gameCanvas);
               gameThread.start();
        		
              }	
	  }
         // Needs to be defined but does nothing for this midlet
         protected void pauseApp() { }
         // Needs to be defined but does nothing for this midlet
         protected void destroyApp(boolean unconditional) { }
		
		

              
}

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//This is the main class which extends MIDlet. The MIDlet is a components loaded within
//the J2ME program enviroment for starting ,stopping and destroying the games.

public class PrinceTiledLayer extends MIDlet
{
    private  Display display;
    private  PrinceGameCanvas gameScreen;
    private Alert alert;
    /**
     * Runs on first start and on every resume, building and starting a new canvas each time. A
     * failure is only printed.
     */
    public void startApp()
    {
        try{
            display = Display.getDisplay(this);
            gameScreen = new PrinceGameCanvas( this );
            gameScreen.start();
            display.setCurrent( gameScreen );
        }
        catch( Exception ex ){
            System.out.println("error: " + ex);
        }
    }

    public Display getDisplay( ) {
        return display;
    }

    public void pauseApp()
    {
    }

    public void destroyApp( boolean unconditional )
    {
       gameScreen.autoSave();
    }


    public void exitGame(){
        // notifyDestroyed does not call destroyApp, so it is called here first to save.
        destroyApp( true );
        notifyDestroyed();
    }
    
    public void Win(){
    alert=new Alert("Prince","You Win",null,null);
    alert.setTimeout(1000);
    alert.setType(AlertType.INFO);	
    // The alert shows for 1000 ms, and then the display returns to the previous screen.
    display.setCurrent(alert);	
    }
    
}

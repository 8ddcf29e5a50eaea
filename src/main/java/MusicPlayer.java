import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer  {
    private boolean stopped = true; //Will the player be stopped?
    public static Player player; //The MIDI player
    public GameMidlet midlet;
    
    
    public MusicPlayer(GameMidlet midlet) {
        this.midlet = midlet;
    }
    
    /**
     * Only one track plays at a time. A running player is released before a new one is built.
     */
    public final void play(byte trackId) {        
        if (!stopped) stop();
        try {
            try {                
                
                    // This is set before creation can fail, so after a failure stop() is called on
                    // a null player.
                    stopped = false; //Music will not be stopped
                    player = null;
                    //Create the player
                    player = Manager.createPlayer(getMidiStream(trackId), "audio/midi");
                    
                    //Set the play Loop to infinity
                    player.setLoopCount(-1);
                    
                    //realize the player
                    player.realize();
    
                    //Set the volume from the game's volume level
                    VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                    // Volume levels 0 to 3 map to 0, 33, 66 and 99 on the 0–100 VolumeControl
                    // scale.
                    vc.setLevel(GameCanvas.soundVolume*33); 
                    
                    //prefetch the song
                    player.prefetch();

                    
            } catch (MediaException e) {
                System.out.println("Media Exception occured while trying to load player ");                
                e.printStackTrace();
            }
            //Start only if the sound is playing
            if (midlet.isSoundPlaying && player != null) player.start();
        } catch (Exception e) {
            System.out.println("Media Exception occured while trying to load player ");                
            e.printStackTrace();
        }
    }

    /**
     * Any id other than 0 or 1 gives a null stream, and createPlayer will reject that.
     */
    private InputStream getMidiStream(int id) {
        InputStream midiStream = null;
        try {
            switch (id){
                case 0:
                    midiStream = this.getClass().getResourceAsStream("/ingame.mid");
                    break;
                case 1:
                    midiStream = this.getClass().getResourceAsStream("/menu.mid");
                    break;

                    
            }
        } catch (Exception e) {
            System.out.println("Exception occured while trying to load players");
            e.printStackTrace();
        }
        return midiStream;
    }

    
    public final void stop() {       
        //Stop, deallocate, and close the player, then set null
        try {
            // Only stop() is guarded. A player that could not be created is null, and there is
            // nothing to release.
            player.stop();
        } catch (Exception ex) {
        }
        if (player != null) {
            player.deallocate();
            player.close();
        }
        player = null;
        
        //Set stopped to true
        stopped = true;
    }    
}

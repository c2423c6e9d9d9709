/*
 * Plays one music track at a time through an MMAPI Player; only channel 0 is handled and every
 * other channel is ignored. setTracks supplies resource paths, and loadTrack picks the content
 * type from the file extension. playTrack and stopMusic act at once, while the schedule methods
 * only record a request for applyPending to carry out later. GameBase calls pause and resume when
 * the canvas is hidden or shown.
 */
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {

    /**
     * The only player; loadTrack and stop release it before replacing or clearing it.
     */
    private static Player player;
    /**
     * setVolume updates this together with volumeLevel.
     */
    public static int maxVolume = 100;
    private static VolumeControl volumeControl;
    private static SoundManager instance = null;
    /**
     * When false, playTrack ignores requests.
     */
    public static boolean enabled = true;
    public static int volumeLevel = maxVolume;
    /**
     * Index of the track loaded into player, or -1 when none is loaded.
     */
    public static int currentTrack = -1;
    /**
     * Set only when pause stopped the player; resume and playTrack clear it.
     */
    public static boolean paused = false;

    /**
     * Maps a file extension to the content type passed to Manager.createPlayer.
     */
    private static final String[][] MIME_TYPES = new String[][] {
        new String[] {".amr", "audio/amr"},
        new String[] {".mid", "audio/midi"}
    };
    private static String[] tracks;
    // -2 = nothing pending, -1 = stop pending, otherwise the track to play
    private static int pendingTrack = -2;
    /**
     * Starts equal to volumeLevel, so applyPending changes nothing until scheduleVolume is called.
     */
    public static int pendingVolume = volumeLevel;
    public static boolean pendingLoop;
    
    /**
     * Resets currentTrack, so the next playTrack loads even an index that was current before.
     */
    public static final void setTracks(int channel, String[] files) {
        if (channel != 0) {
            return;
        }
        
        tracks = files;
        
        if (instance == null) {
            instance = new SoundManager();
        }

        currentTrack = -1;
    }

    public SoundManager() {}

    /**
     * Releases any current player, then creates, realizes and prefetches a new one from the
     * resource at tracks[index]. It returns false on any failure, such as an unknown extension, a
     * missing resource or an index outside tracks, and currentTrack stays -1.
     */
    public static final boolean loadTrack(int index) {
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            } catch (MediaException e) {
                
            } catch (Exception e) {
                
            }
        }
        
        volumeControl = null;
        currentTrack = -1;
        
        String mimeType = null;
        
        try {
            for (int i = 0; i < MIME_TYPES.length; i++) {
                // The last matching extension wins; a name with neither extension gives false.
                if (tracks[index].endsWith(MIME_TYPES[i][0])) {
                    mimeType = MIME_TYPES[i][1];
                }
            }
            
            if (mimeType == null) {
                return false;
            }
            
            InputStream inputStream = null;
            
            if ((inputStream = Application.instance.getClass().getResourceAsStream(tracks[index])) == null) {
                return false;
            }
            
            player = Manager.createPlayer(inputStream, mimeType);
            
            if (player != null) {
                // The volume control is looked up once the player is realized, and prefetching
                // here leaves less work for start.
                player.realize();
                volumeControl = (VolumeControl) player.getControl("VolumeControl");
                player.prefetch();
            }            
        } catch (MediaException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
        
        // Set only after every step succeeded.
        currentTrack = index;
        
        return true;
    }

    /**
     * Notifies Application even when there was no player.
     */
    public static final void stop() {
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            } catch (MediaException e) {
                
            } catch (Exception e) {
                
            }
        }
        
        volumeControl = null;
        currentTrack = -1;
        Application.onSoundStopped();
    }
    
    /**
     * Reloads only for a different index; the current track is rewound to 0 instead. A loop count
     * of -1 repeats without end and 1 plays once. The stored volumeLevel is applied after start,
     * and failures are ignored.
     */
    public static final void playTrack(int channel, int index, boolean loop, int unused) {
        if ((!enabled) || (channel != 0)) {
            return;
        }

        try {
            if (index != currentTrack) {
                if (!loadTrack(index)) {
                    return;
                }
            } else {
                player.stop();
                player.setMediaTime(0);
            }
            
            player.setLoopCount(loop ? -1 : 1);
            player.start();
            
            if (volumeControl != null) {
                volumeControl.setLevel(volumeLevel);
            }
            
            paused = false;
        } catch (MediaException e) {
            
        } catch (Exception e) {
            
        }
    }

    /**
     * Stops without releasing, so resume carries on from the same point; with no player the
     * exception is swallowed and paused stays false.
     */
    public static final void pause() {
        if (!paused) {
            try {
                player.stop();
                paused = true;
            } catch (MediaException e) {
                
            } catch (Exception e) {
                
            }
        }
    }

    public static final void resume() {
        if (paused) {
            try {
                player.start();
                paused = false;
            } catch (MediaException e) {
                
            } catch (Exception e) {
                
            }
        }
    }
    
    public static final void stopMusic(int channel) {
        if (channel != 0) {
            return;
        }

        stop();
    }

    /**
     * The level is stored even with no player and is applied on the next playTrack.
     */
    public static final void setVolume(int channel, int level) {
        if (channel != 0) {
            return;
        }
        
        volumeLevel = level;
        maxVolume = level;
        
        if (volumeControl != null) {
            volumeControl.setLevel(volumeLevel);
        }
    }

    /**
     * Disabling stops music at once; enabling does not restart it.
     */
    public static final void setEnabled(boolean flag) {
        enabled = flag;

        if (!enabled) {
            stopMusic(0);
        }
    }
    
    /**
     * Player events are ignored.
     */
    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    /**
     * A later schedule call replaces an earlier one, so a stop followed by a play in the same
     * period leaves only the play.
     */
    public static final void scheduleStop(int channel) {
        if (channel != 0) {
            return;
        }

        pendingTrack = -1;
    }

    public static final void schedulePlay(int channel, int trackIndex, boolean loop, int unused) {
        if (channel != 0) {
            return;
        }

        pendingTrack = trackIndex;
        pendingLoop = loop;
    }

    public static final void scheduleVolume(int channel, int volume) {
        if (channel != 0) {
            return;
        }
        
        pendingVolume = volume;
    }

    /**
     * Volume is applied first, so a track started here gets the new level; then any stop or play
     * runs and pendingTrack goes back to -2. For instance, after scheduleVolume(0, 50) and
     * schedulePlay(0, 2, true, 0), volumeLevel becomes 50, track 2 starts looping at 50, and
     * nothing is left pending.
     */
    public static final void applyPending() {
        if (pendingVolume != volumeLevel) {
            setVolume(0, pendingVolume);
        }
        
        if (pendingTrack == -1) {
            stopMusic(0);
            pendingTrack = -2;
        } else if (pendingTrack != -2) {
            playTrack(0, pendingTrack, pendingLoop, 0);
            pendingTrack = -2;
        }
    }
    
}

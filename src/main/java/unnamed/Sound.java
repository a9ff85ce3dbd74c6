/*
 * Plays one clip at a time from a table of in-memory audio byte arrays through a single shared
 * MIDP Player, tracking which index is loaded and which should be resumed. loadSounds fills the
 * table. The synchronized entry points lock on the volume table and route into playSound or
 * releaseSound. Every path that drops the player also closes its stream and clears the volume
 * control and playing index. A volume of zero closes the player but keeps the pending index, so
 * raising the volume later calls resume and can restart the same clip.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Sound {
   /**
    * Volume settings 0 to 4 index this table to get the level passed to VolumeControl.setLevel.
    * The array also serves as the lock object for the synchronized entry points.
    */
   private static int[] volumeLevels;
   /**
    * Used directly as an index into volumeLevels, so it must stay between 0 and 4. Zero means
    * muted.
    */
   static byte volume;
   private static byte[][] sounds;
   private static Player player;
   private static InputStream stream;
   /**
    * Index of the clip loaded in the player, or -1 when none is loaded.
    */
   private static int playingIndex;
   private static VolumeControl volumeControl;
   /**
    * Index to bring back after muting or hiding. It is set whenever a clip is requested and is
    * cleared only by stopSound and releaseSound.
    */
   private static int pendingIndex;
   /**
    * True when the last playSound request used a loop count of 0. resume replays only while this
    * is set, and pause and stopClip clear it.
    */
   private static boolean resumable;

   static {
      int[] levels;
      (levels = new int[5])[0] = 0;
      levels[1] = 10;
      levels[2] = 25;
      levels[3] = 37;
      levels[4] = 50;
      volumeLevels = levels;
      volume = 0;
      sounds = null;
      playingIndex = -1;
      pendingIndex = -1;
      resumable = true;
   }

   /**
    * Building an instance only releases any previously loaded table and player.
    */
   public Sound() {
      release();
   }

   /**
    * Closes the player and its stream and forgets the playing index, but leaves pendingIndex
    * untouched. A failed stream close is only printed.
    */
   private static void stopPlayer() {
      if(player != null) {
         player.close();
      }

      player = null;
      volumeControl = null;
      if(stream != null) {
         try {
            stream.close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      stream = null;
      playingIndex = -1;
   }

   private static void release() {
      stopPlayer();
      if(sounds != null) {
         for(int i = 0; i < sounds.length; ++i) {
            sounds[i] = null;
         }

         sounds = null;
      }

   }

   /**
    * Empty input is ignored and leaves any earlier table in place. Otherwise the old table and
    * player are released and the outer array is copied, while the clip arrays themselves stay
    * shared with the caller.
    */
   static void loadSounds(byte[][] data) {
      if(data.length <= 0) {
         return;
      }

      if(sounds != null) {
         release();
      }

      sounds = new byte[data.length][];

      for(int i = 0; i < data.length; ++i) {
         sounds[i] = data[i];
      }

   }

   /**
    * Stops whatever is playing, whatever the index, and drops the pending clip so that no later
    * resume brings it back.
    */
   static void stopSound(int index) {
      stopPlayer();
      pendingIndex = -1;
   }

   /**
    * Loading a new clip only realizes and prefetches it. A later call for the same index rewinds
    * and starts it. A loop count of 0 marks the request as resumable.
    */
   private static void playSound(int index, int loopCount) {
      if(loopCount == 0) {
         resumable = true;
      } else {
         resumable = false;
      }

      // While muted nothing is loaded. The index is only remembered so that setVolume can bring it
      // back.
      if(volume == 0) {
         pendingIndex = index;
      } else {
         if(player != null) {
            if(playingIndex == index) {
               // A clip that is already running is left alone; only a stopped one is rewound, restarted
               // and given the current level.
               if(player.getState() != Player.STARTED) {
                  try {
                     player.setMediaTime(0L);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  // Zero becomes -1, which the Player API treats as looping forever.
                  if(loopCount == 0) {
                     loopCount = -1;
                  }

                  player.setLoopCount(loopCount);

                  try {
                     player.start();
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  if(volumeControl != null) {
                     volumeControl.setLevel(volumeLevels[volume]);
                  }
               }

               return;
            }

            // A different clip is wanted, so the old player and stream are torn down before the
            // new one is built.
            player.deallocate();
            player.close();
            player = null;

            try {
               stream.close();
            } catch (Exception e) {
               e.printStackTrace();
            }

            stream = null;
            volumeControl = null;
            playingIndex = -1;
         }

         if(sounds == null) {
            return;
         }

         // Out-of-range indexes and empty slots are ignored silently, leaving no player loaded.
         if(index < 0 || index >= sounds.length) {
            return;
         }

         if(sounds[index] == null) {
            return;
         }

         byte typeIndex;
         String[] contentTypes = new String[]{"audio/x-wav", "audio/mpeg", "audio/midi"};
         // "MThd" header means MIDI, "WAVE" at offset 8 means WAV, anything else is treated as MP3
         detectWav: {
            if(sounds[index][0] == 77 && sounds[index][1] == 84 && sounds[index][2] == 104 && sounds[index][3] == 100) {
               typeIndex = 2;
            } else {
               if(sounds[index][8] == 87 && sounds[index][9] == 65 && sounds[index][10] == 86 && sounds[index][11] == 69) {
                  typeIndex = 0;
                  break detectWav;
               }

               typeIndex = 1;
            }

            // The MIDI and MP3 cases build the player here. The WAV case breaks out of the
            // labelled block and runs the same sequence below.
            stream = new ByteArrayInputStream(sounds[index]);

            try {
               player = Manager.createPlayer(stream, contentTypes[typeIndex]);
            } catch (Exception e) {
               e.printStackTrace();
            }

            // A clip the platform cannot play leaves no player and nothing loaded.
            if(player == null) {
               stopPlayer();
               return;
            }

            try {
               player.realize();
            } catch (Exception e) {
               e.printStackTrace();
            }

            try {
               player.prefetch();
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The volume control is looked up by interface name and set straight away, so a newly
            // loaded clip starts at the current level. A player without one plays at its own level.
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            if(volumeControl != null) {
               volumeControl.setLevel(volumeLevels[volume]);
            }
            pendingIndex = index;
            playingIndex = index;
            return;
         }

         stream = new ByteArrayInputStream(sounds[index]);

         try {
            player = Manager.createPlayer(stream, contentTypes[typeIndex]);
         } catch (Exception e) {
            e.printStackTrace();
         }

         if(player == null) {
            stopPlayer();
            return;
         }

         try {
            player.realize();
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            player.prefetch();
         } catch (Exception e) {
            e.printStackTrace();
         }

         volumeControl = (VolumeControl)player.getControl("VolumeControl");
         if(volumeControl != null) {
            volumeControl.setLevel(volumeLevels[volume]);
         }
         pendingIndex = index;
         playingIndex = index;
      }
   }

   /**
    * Always passes a loop count of 0, so the clip is marked as resumable whatever loopCount is
    * given.
    */
   static void playOnce(int index, int loopCount) {
      synchronized(volumeLevels) {
         playSound(index, 0);
      }
   }

   /**
    * If a different clip is current, the first call only loads it and the second finds it loaded
    * and starts it. If it is already current, the single call rewinds and restarts it.
    */
   static void playLooped(int index, int loopCount) {
      synchronized(volumeLevels) {
         if(playingIndex != index) {
            playSound(index, loopCount);
         }

         playSound(index, loopCount);
      }
   }

   /**
    * The level must be 0 to 4 because it indexes volumeLevels. Zero closes the player but keeps
    * pendingIndex. Any other level first reloads the pending clip if no player exists, then
    * applies the new level.
    */
   static void setVolume(int level) {
      synchronized(volumeLevels) {
         volume = (byte)level;
         if (volume == 0) {
            if (player != null) {
               player.close();
               player = null;

               try {
                  stream.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }

               stream = null;
               volumeControl = null;
               playingIndex = -1;
            }
         } else {
            if (pendingIndex != -1 && player == null) {
               resume();
            }

            if (volumeControl != null) {
               volumeControl.setLevel(volumeLevels[volume]);
            }
         }
      }
   }

   /**
    * Frees the pending clip's player, then restores pendingIndex, which releaseSound would
    * otherwise clear, so a later resume can replay it.
    */
   public static void restart() {
      synchronized(volumeLevels) {
         int savedIndex = pendingIndex;
         releaseSound(pendingIndex);
         pendingIndex = savedIndex;
      }
   }

   /**
    * Replays the pending clip with a loop count of 0, but only if the last request set the
    * resumable flag and no pause has cleared it.
    */
   static void resume() {
      if(resumable) {
         playLooped(pendingIndex, 0);
      }
   }

   /**
    * Clears the resumable flag first so that resume does nothing, then frees the pending clip and
    * forgets it.
    */
   static void pause() {
      synchronized(volumeLevels) {
         resumable = false;
         releaseSound(pendingIndex);
      }
   }

   /**
    * Called once per pass of the game loop. A started clip loops or ends inside its Player, so
    * there is nothing to advance here.
    */
   static void update() {
   }

   /**
    * Called once when the game loop ends: drops the player, the pending clip and the clip table.
    */
   static void shutdown() {
      synchronized(volumeLevels) {
         stopSound(0);
         release();
      }
   }

   /**
    * Works like pause for a chosen index. The player is freed only when that index is the pending
    * one.
    */
   static void stopClip(int index, boolean unused) {
      synchronized(volumeLevels) {
         resumable = false;
         releaseSound(index);
      }
   }

   /**
    * Acts only when a player exists and the index matches pendingIndex. Unlike stopPlayer, it
    * deallocates before closing and also clears pendingIndex.
    */
   private static void releaseSound(int index) {
      if(sounds == null) {
         return;
      } else if(index >= 0 && index < sounds.length) {
         if(sounds[index] == null) {
            return;
         } else {
            if(player != null && pendingIndex == index) {
               pendingIndex = -1;
               player.deallocate();
               player.close();
               player = null;

               try {
                  stream.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }

               stream = null;
               volumeControl = null;
               playingIndex = -1;
            }

         }
      } else {
         return;
      }
   }
}

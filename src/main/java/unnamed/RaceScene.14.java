package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Transform;

public class RaceScene implements Scene {
   Controller controller = new RaceController(this);
   public static boolean raceFinished = false;
   public static int sceneMode = 0;
   public static int[] buffer2 = new int[20];
   int frame = 0;
   public static int hasRaceData;
   public static int m3gScale;
   public static int audio;
   public static int isWinner;
   public static int physicsParam;
   public static int tintDelta;
   public Random rng;
   public int difficulty = 2;

   private int speed;
   int entityCount;
   int realHeight;
   private int startBoost;
   private int playerCount;
   private short[][] levelData;
   private int counter;
   private int[] maxSpeed;
   private SpriteData track;
   private Car[] entities;
   private int tileWidth;
   boolean isMultiplayer;
   private boolean fogEnabled;
   private int paused;
   public int lap;
   int lastBadgeId;
   int lastTileB;
   int lastTileC;
   int lastTileD;
   int lastTileE;
   int focus;
   int lastTileG;
   int lastTileH;
   int slotCount;
   byte[] bytesA;
   byte[] bytesB;
   byte[] bytesC;
   byte[] buffer;
   byte[] bytesE;
   int[] colors;
   int[] intsB;
   int[] intsC;
   int[] intsD;
   int[] intsE;
   int[] intsF;
   int[][] gridA;
   int[][] gridB;
   int maxUnlockedIndex;

   /**
    * Draws only when the car has a mesh index, flag 32 is set and Car.isVisible agrees. With flag
    * 64 also set, the shared light is dimmed to 0.5 for this draw and then set to 2.0, so later
    * draws see 2.0.
    */
   public void renderSprite(ScrollState customMesh, Car rsc, int layer, int z, boolean clear) {
      if (rsc != null) {
         int id = rsc.meshIndex;
         if (id >= 0) {
            if ((rsc.flags & 32) != 0) {
               if (Car.isVisible(rsc)) {
                  boolean debug = (rsc.flags & 96) == 96;
                  Transform flag = new Transform(customMesh.transform);
                  flag.postMultiply(rsc.transform);
                  // 1/4096: fixed-point model units to world units
                  float zScale;
                  flag.postScale(zScale = 0.00024414062F, zScale, zScale);
                  if (debug) {
                     Engine3D.light.setIntensity(0.5F);
                  }

                  Engine3D.meshes[id].render(Engine3D.graphics3D, flag);
                  if (debug) {
                     Engine3D.light.setIntensity(2.0F);
                  }

               }
            }
         }
      }
   }

   /**
    * Like renderSprite, but draws the car's model and draws nothing in multiplayer. Any exception
    * is printed and not passed to the caller.
    */
   public void renderNode(ScrollState customMesh, Car car) {
      if (car != null) {
         if (car.meshIndex >= 0) {
            if ((car.flags & 32) != 0) {
               try {
                  if (Car.isVisible(car)) {
                     boolean zScale = (car.flags & 96) == 96;
                     Transform mat = new Transform(customMesh.transform);
                     mat.postMultiply(car.transform);
                     float debug;
                     mat.postScale(debug = 0.00024414062F, debug, debug);
                     if (zScale) {
                        Engine3D.light.setIntensity(0.5F);
                     }

                     if (!isMultiplayer) {
                        Engine3D.models[car.modelIndex].render(Engine3D.graphics3D, mat, false);
                     }

                     if (zScale) {
                        Engine3D.light.setIntensity(2.0F);
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

            }
         }
      }
   }

   /**
    * Models 0 and 1 get their flag only when fog is enabled and realHeight is nonzero. The marker
    * lookup reads entities[0], so a car must exist whenever the track has a marker.
    */
   public void renderEntity(ScrollState customMesh, SpriteData entity, int layer, int z) {
      if (customMesh != null && entity != null) {
         Transform mat = new Transform(entity.baseTransform);
         boolean debug = true;
         if (!this.fogEnabled) {
            debug = false;
         }

         if (this.realHeight == 0) {
            debug = false;
         }

         float zScale;
         mat.postScale(zScale = 0.00024414062F, zScale, zScale);
         Engine3D.models[0].render(Engine3D.graphics3D, mat, debug);
         Engine3D.models[1].render(Engine3D.graphics3D, mat, debug);
         if (this.track.hasMarker) {
            // Position converted to 1/4096 fixed point for the cell lookup.
            int color = this.track.lookupCell(this.entities[0].cellIndex,
                    (int) (this.entities[0].position.x * 4096.0F),
                    (int) (this.entities[0].position.z * 4096.0F));
            // Result 1 draws model 7 steadily in one colour. Any other result sets the other
            // colour, and of those only 0 is drawn.
            if (color == 1) {
               Engine3D.models[7].color = -16744641;
            } else {
               Engine3D.models[7].color = -8454144;
            }

            // blinks while the cell lookup reports 0
            if (color == 0 && this.counter % 4 < 2) {
               Engine3D.models[7].render(Engine3D.graphics3D, mat, true);
            }

            if (color == 1) {
               Engine3D.models[7].render(Engine3D.graphics3D, mat, true);
            }
         }

         // The random yaw is applied after the marker draw, so only model 8 gets it. Model 8 is
         // drawn when the low 4 bits of lap are 1, as in laps 1, 17 and 33.
         mat.postRotate((this.rng.nextInt() & 4095) / 4096.0F * 360.0F, 0.0F, 1.0F, 0.0F);
         float yaw = customMesh.yawVelocity * 360;
         float pitch = customMesh.pitchVelocity * 360;

         if ((this.lap & 15) == 1) {
            Engine3D.models[8].render(Engine3D.graphics3D, mat, false);
         }

      }
   }

   /**
    * Draws each visible part at its offset from the sprite origin, relative to customMesh.origin,
    * and rotated by customMesh.transform without its translation. Part i uses mesh firstMeshIndex
    * + i, and null meshes are skipped.
    */
   public void renderParts(ScrollState customMesh, SpriteData sprite, int layer, int z) {
      for (int i = 0; i < sprite.partCount; i++) {
         SpritePart part = sprite.parts[i];
         if (sprite.parts[i].visible) {
            Transform mat = new Transform();
            float[] modelTrans = new float[16];
            customMesh.transform.get(modelTrans);
            float[] orientation = new float[16];
            System.arraycopy(modelTrans, 0, orientation, 0, 16);
            // keep only the rotation, then put the part's camera-relative position in as translation
            orientation[3] = 0.0F;
            orientation[7] = 0.0F;
            orientation[11] = 0.0F;
            mat.set(orientation);
            float partW = 1.0F;
            float[] vector1 = new float[]{(sprite.parts[i].position.x - sprite.origin.x) * partW - customMesh.origin.x, (sprite.parts[i].position.y - sprite.origin.y) * partW - customMesh.origin.y, (sprite.parts[i].position.z - sprite.origin.z) * partW - customMesh.origin.z, 1.0F};
            mat.transform(vector1);
            // Transform.get is row-major, so elements 3, 7 and 11 form the translation column.
            orientation[3] = vector1[0];
            orientation[7] = vector1[1];
            orientation[11] = vector1[2];
            mat.set(orientation);
            int idx = sprite.firstMeshIndex + i;
            if (Engine3D.meshes[idx] != null) {
               float scale;
               mat.postScale(scale = 0.00024414062F, scale, scale);
               Engine3D.meshes[idx].render(Engine3D.graphics3D, mat);
            }
         }
      }

   }

   /**
    * Rounds the 240-pixel area up to a multiple of 8 wide and 16 high. 240 is already both, while
    * 241 would give 248 and 256.
    */
   public void render(float x, float y, float z) {
      int cutWidth = 240;
      int cutHeight = 240;
      int blockWidth = cutWidth >> 3;
      if ((cutWidth & 7) != 0) {
         ++blockWidth;
      }

      blockWidth <<= 3;
      int blockHeight = cutHeight >> 4;
      if ((cutHeight & 15) != 0) {
         ++blockHeight;
      }

      blockHeight <<= 4;
   }

   /**
    * Length in 1/4096 units. It saturates to Integer.MAX_VALUE when any component exceeds 32767
    * (just under 8.0) or when the squared sum passes the int range, which three components near
    * that limit can do. A zero vector gives 0. Example: (1, 0, 0) gives 4096.
    */
   public int clampedLength(Vector3 vector) {
      int x = (int) (vector.x * 4096.0F);
      int y = (int) (vector.y * 4096.0F);
      int z = (int) (vector.z * 4096.0F);
      if (abs(x) <= 32767 && abs(y) <= 32767 && abs(z) <= 32767) {
         long length = (long) x * (long) x + (long) y * (long) y + (long) z * (long) z;
         if (length > 2147483647L) {
            return Integer.MAX_VALUE;
         } else {
            return length <= 0L ? 0 : (int) Math.sqrt((double) length);
         }
      } else {
         return Integer.MAX_VALUE;
      }
   }

   /**
    * Length in 1/4096 units that never saturates. Each quartering of the square halves the root,
    * so the root is shifted left once per step and loses that many low bits. Example: a square of
    * 2^33 needs two steps to reach 2^29, whose root 23170 becomes 92680 against an exact 92681.
    */
   private static int scaledLength(Vector3 vector) {
      int x = (int) (vector.x * 4096.0F);
      int y = (int) (vector.y * 4096.0F);
      int z = (int) (vector.z * 4096.0F);
      long length = (long) x * (long) x + (long) y * (long) y + (long) z * (long) z;
      int shift = 0;

      // shrink until the square fits an int, then scale the root back up
      while (length >= 2147483647L) {
         length >>= 2;
         ++shift;
      }

      return (int) Math.sqrt((double) length) << shift;
   }

   /**
    * Projects vector onto normal in 12-bit fixed point. The ratio n·v / n·n keeps 12 fraction bits
    * and then scales each normal component. The normal must keep a nonzero component after
    * truncation to 1/4096, or the long division throws ArithmeticException. Example: normal (0, 1,
    * 0) and vector (2, 3, 0) give a ratio of 12288 (3.0) and the result (0, 3, 0).
    */
   private static Vector3 projectOnto(Vector3 vector, Vector3 normal) {
      int nx = (int) (normal.x * 4096.0F);
      int ny = (int) (normal.y * 4096.0F);
      int nz = (int) (normal.z * 4096.0F);
      int vx = (int) (vector.x * 4096.0F);
      int vy = (int) (vector.y * 4096.0F);
      int vz = (int) (vector.z * 4096.0F);
      long dot = (long) nx * (long) vx + (long) ny * (long) vy + (long) nz * (long) vz;
      long denom = (long) nx * (long) nx + (long) ny * (long) ny + (long) nz * (long) nz;
      long scale = dot << 12;
      long scalarOverDenom = scale / denom;
      // Each component is truncated to a whole 1/4096 before it goes back to float.
      return new Vector3((int) (nx * scalarOverDenom >> 12) / 4096.0F, (int) (ny * scalarOverDenom >> 12) / 4096.0F, (int) (nz * scalarOverDenom >> 12) / 4096.0F);
   }

   /**
    * Draws one row of tiles from frame set modelIndex. Each tile is the matching nibble of size
    * times 8 pixels, scaled by Assets.scale as 16.16. A zero nibble draws nothing but still
    * advances the position. idx must be a valid slot, since gridA and gridB add per-tile offsets.
    */
   void drawTileRow(Graphics g, int x, int y, int modelIndex, int size, int alignment, int alpha, int idx) {
      int m = 32;
      int n = m;
      int h = m;
      int advance = 0;
      alpha = -alpha;
      // -1 centres the row, sized by the first tile's nibble only. Example: nibble 4, Assets.scale
      // 65536, five tiles and a 240-pixel screen give 32-pixel tiles and x = 40.
      if (x == -1) {
         x = (Assets.screenWidth - Assets.tileFrames[modelIndex].length * (((size & 15) << 3) * Assets.scale >> 16)) >> 1;
      }

      // size packs one 4-bit scale per tile
      for (int tile = 0; tile < Assets.tileFrames[modelIndex].length; tile++) {
         int scale = 65536;
         if ((size & 15) != 0) {
            int width = ((size & 15) << 3) * Assets.scale >> 16;
            int height = ((size & 15) << 3) * Assets.scale >> 16;
            // Drawn width over the 32-pixel cell as 16.16, so the spacing to the next tile scales
            // with it.
            scale = (width << 16) / m;
            if (Assets.images[59] != null) {
               // The low 3 bits of the frame pick the column and the rest pick the row of 32x32
               // cells. (m - width) >> 1 centres a smaller tile in its cell.
               Assets.drawTile(g, Assets.images[59], x + (-advance * Assets.axisOffset(0, alpha) >> 15) + (m - width >> 1) + this.gridA[idx][tile], y + (-advance * Assets.axisOffset(1, alpha) >> 15) + (m - height >> 1) + this.gridB[idx][tile], width, height, (Assets.tileFrames[modelIndex][tile] & 7) * 32, (Assets.tileFrames[modelIndex][tile] >> 3) * 32, 32, 32, 0);
            } else {
               // Without image 59, a white box of the same size and position is drawn instead.
               g.setColor(16777215);
               g.fillRect(x + (-advance * Assets.axisOffset(0, alpha) >> 15) + (m - width >> 1) + this.gridA[idx][tile], y + (-advance * Assets.axisOffset(1, alpha) >> 15) + (m - height >> 1) + this.gridB[idx][tile], width, height);
            }
         }

         size >>= 4;
         advance += alignment * scale >> 16;
      }

   }

   /**
    * Frees every slot and zeroes its tile offsets; the grids need bytesA.length rows of 6.
    */
   void clearSlots() {
      for (int i = 0; i < this.bytesA.length; i++) {
         this.bytesA[i] = 0;

         for (int j = 0; j < 6; j++) {
            this.gridA[i][j] = 0;
            this.gridB[i][j] = 0;
         }
      }

   }

   void resetSlots() {
      for (int i = 0; i < 6; i++) {
         this.clearSlot2(i);
      }

      lastBadgeId = -1;
      this.lastTileB = -1;
      this.lastTileC = -1;
      this.lastTileD = -1;
      this.lastTileE = -1;
      slotCount = 0;
      this.lastTileG = -1;
      this.lastTileH = -1;
      this.focus = -1;
   }

   /**
    * Only indices 0 to 4 are cleared; any other index is ignored.
    */
   void clearSlot2(int idx) {
      if (idx >= 0 && idx <= 4) {
         this.bytesA[idx] = 0;

         for (int j = 0; j < 6; j++) {
            this.gridA[idx][j] = 0;
            this.gridB[idx][j] = 0;
         }

      }
   }

   /**
    * Starts a slot in state 1 with its timer and size nibbles cleared. A slot of -1 takes the
    * first free one and returns -1 if all are in use. An explicit slot must be a valid index and
    * is overwritten even if still active.
    */
   int allocSlot(int slot, int frameSet, int type, int x, int y, int spacing, int angle, int params) {
      int r = -1;
      if (slot != -1) {
         r = slot;
         this.bytesA[slot] = 1;
         colors[slot] = 0;
         this.buffer[slot] = 0;
         this.bytesB[slot] = (byte) type;
         this.bytesC[slot] = (byte) frameSet;
         intsB[slot] = x;
         intsC[slot] = y;
         this.intsF[slot] = angle;
         intsD[slot] = spacing;
         this.intsE[slot] = params;

         for (int j = 0; j < 6; j++) {
            this.gridA[slot][j] = 0;
            this.gridB[slot][j] = 0;
         }
      } else {
         // take the first free slot
         for (int free = 0; free < this.bytesA.length; free++) {
            if (this.bytesA[free] == 0) {
               r = free;
               this.bytesA[free] = 1;
               colors[free] = 0;
               this.buffer[free] = 0;
               this.bytesB[free] = (byte) type;
               this.bytesC[free] = (byte) frameSet;
               intsB[free] = x;
               intsC[free] = y;
               this.intsF[free] = angle;
               intsD[free] = spacing;
               this.intsE[free] = params;

               for (int j = 0; j < 6; j++) {
                  this.gridA[free][j] = 0;
                  this.gridB[free][j] = 0;
               }
               break;
            }
         }
      }

      return r;
   }

   // steps each active slot's animation according to its type
   void advanceSlots() {
      // Slot state lives in bytesA: 0 is free, 1 is just started, then 2 and 3. A state-3 slot
      // returns to 0 when its buffer timer runs out. The count-down loop visits every index once.
      int index = 0;
      int remaining = this.bytesA.length - 1;

      while (remaining >= 0) {
         if (this.bytesA[index] != 0) {
            switch (this.bytesB[index]) {
               case 0:
                  switch (this.bytesA[index]) {
                     case 1:
                        colors[index] = 125269879;
                        this.buffer[index] = 0;
                        ++this.bytesA[index];
                        break;
                     case 2:
                        // Post-increment, so the slot stays in state 2 for two steps.
                        if (this.buffer[index]++ > 0) {
                           colors[index] = 53687091;
                           this.buffer[index] = 0;
                           ++this.bytesA[index];
                        }
                        break;
                     case 3:
                        // Frees the slot on the sixth step in state 3.
                        if (this.buffer[index]++ > 4) {
                           colors[index] = 0;
                           this.bytesA[index] = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               case 1:
                  if (this.bytesA[index] != 3) {
                     // Offsets are half the packed amounts in intsE (bits above 8 for x, the low
                     // byte for y) minus Assets.cellCenter of each. The grids hold 6 tiles, so the
                     // frame set must have at most 6.
                     for (int j = 0; j < Assets.tileFrames[this.bytesC[index]].length; j++) {
                        this.gridA[index][j] = (this.intsE[index] >> 8 >> 1) - Assets.cellCenter(this.intsE[index] >> 8);
                        this.gridB[index][j] = ((this.intsE[index] & 0xff) >> 1) - Assets.cellCenter(this.intsE[index] & 0xff);
                     }
                  }

                  switch (this.bytesA[index]) {
                     case 1:
                        colors[index] = 71582788;
                        this.buffer[index] = 0;
                        ++this.bytesA[index];
                        break;
                     case 2:
                        if (this.buffer[index]++ > 0) {
                           colors[index] = 53687091;
                           this.buffer[index] = 0;
                           ++this.bytesA[index];
                           // Offsets are zeroed on entering state 3 and stay zero, because the
                           // loop above skips state 3.
                           for (int j = 0; j < 6; j++) {
                              this.gridA[index][j] = 0;
                              this.gridB[index][j] = 0;
                           }
                        }
                        break;
                     case 3:
                        if (this.buffer[index]++ > 4) {
                           colors[index] = 0;
                           this.bytesA[index] = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               // Type 2 never changes state, so it stays active until it is cleared or
               // reallocated.
               case 2:
                  colors[index] = 53687091;

                  for (int j = 0; j < Assets.tileFrames[this.bytesC[index]].length; j++) {
                     this.gridA[index][j] = (this.intsE[index] >> 8 >> 1) - Assets.cellCenter(this.intsE[index] >> 8);
                     this.gridB[index][j] = ((this.intsE[index] & 0xff) >> 1) - Assets.cellCenter(this.intsE[index] & 0xff);
                  }
                  break;
               case 3:
                  // Uses intsE as a tile counter, overwriting the value passed at allocation. Each
                  // step sets the next tile's nibble to 3, which shows tiles one at a time at 24
                  // pixels each at scale 1.0.
                  switch (this.bytesA[index]) {
                     case 1:
                        this.intsE[index] = 0;
                        colors[index] = 0;
                        this.buffer[index] = 0;
                        ++this.bytesA[index];
                        colors[index] = 6;
                        break;
                     case 2:
                        if (this.intsE[index] == 0) {
                           colors[index] = 3;
                        } else {
                           // Tile k's nibble starts at bit 4k, so tile 2 gets 3 << 8.
                           colors[index] |= 3 << (this.intsE[index] << 2);
                        }

                        ++this.intsE[index];
                        if (this.intsE[index] >= Assets.tileFrames[this.bytesC[index]].length) {
                           this.intsE[index] = 0;
                           this.buffer[index] = 0;
                           ++this.bytesA[index];
                        }
                        break;
                     case 3:
                        if (this.buffer[index]++ > 4) {
                           colors[index] = 0;
                           this.bytesA[index] = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               // Keeps its packed offsets and delay in intsE and counts tiles in bytesE instead.
               // Offsets are recomputed every step, even after the last tile is shown.
               case 4:
                  for (int j = 0; j < Assets.tileFrames[this.bytesC[index]].length; j++) {
                     this.gridA[index][j] = ((this.intsE[index] >> 8 & 0xff) >> 1) - Assets.cellCenter(this.intsE[index] >> 8 & 0xff);
                     this.gridB[index][j] = ((this.intsE[index] & 0xff) >> 1) - Assets.cellCenter(this.intsE[index] & 0xff);
                  }

                  switch (this.bytesA[index]) {
                     case 1:
                        colors[index] = 0;
                        this.buffer[index] = 0;
                        this.bytesE[index] = 0;
                        ++this.bytesA[index];
                        colors[index] = 0;
                        colors[index] = 4;
                        break;
                     case 2:
                        // the upper bits of intsE hold the delay between tiles
                        if (this.buffer[index]++ < this.intsE[index] >> 16) {
                           break;
                        }
                        this.buffer[index] = 0;
                        if (this.bytesE[index] == 0) {
                           colors[index] = 3;
                        } else {
                           colors[index] |= 3 << (this.bytesE[index] << 2);
                        }

                        ++this.bytesE[index];
                        if (this.bytesE[index] >= Assets.tileFrames[this.bytesC[index]].length) {
                           // This type has no state 3, so after the last tile the slot stays
                           // active until it is cleared or reallocated.
                           ++this.bytesA[index];
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               // Same as type 3, but each revealed tile gets nibble 2, which is 16 pixels at scale
               // 1.0.
               case 5:
                  switch (this.bytesA[index]) {
                     case 1:
                        this.intsE[index] = 0;
                        colors[index] = 0;
                        this.buffer[index] = 0;
                        ++this.bytesA[index];
                        colors[index] = 3;
                        break;
                     case 2:
                        if (this.intsE[index] == 0) {
                           colors[index] = 2;
                        } else {
                           colors[index] |= 2 << (this.intsE[index] << 2);
                        }

                        ++this.intsE[index];
                        if (this.intsE[index] >= Assets.tileFrames[this.bytesC[index]].length) {
                           this.intsE[index] = 0;
                           this.buffer[index] = 0;
                           ++this.bytesA[index];
                        }
                        break;
                     case 3:
                        if (this.buffer[index]++ > 4) {
                           colors[index] = 0;
                           this.bytesA[index] = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               // Never drawn by drawSlots; it frees itself on the sixteenth step in state 2.
               case 6:
                  switch (this.bytesA[index]) {
                     case 1:
                        this.buffer[index] = 0;
                        ++this.bytesA[index];
                        break;
                     case 2:
                        if (this.buffer[index]++ > 14) {
                           colors[index] = 0;
                           this.bytesA[index] = 0;
                        }
                        break;
                     default:
                        break;
                  }
                  break;
               default:
                  break;
            }
         }

         ++index;
         --remaining;
      }

   }

   void drawSlots(Graphics g) {
      int index = 0;
      int remaining = this.bytesA.length - 1;

      while (remaining >= 0) {
         if (this.bytesA[index] != 0 && this.bytesB[index] != 6) {
            // colors supplies the packed per-tile size nibbles and intsD the spacing between
            // tiles.
            this.drawTileRow(g, intsB[index], intsC[index], this.bytesC[index], colors[index], intsD[index], this.intsF[index], index);
         }

         ++index;
         --remaining;
      }

   }

   private void applyFlag(boolean on) {}

   /**
    * Entry 0 is always 0. Unlocks are checked highest first, and without unlock 0 none of the
    * others are consulted. Unlocks 3 and 2 give the same 13-entry table.
    */
   int[] buildIndexTable() {
      if (!Guide.isUnlocked(0)) {
         int[] r = new int[8];
         r[1] = 10;
         r[2] = 11;
         r[3] = 12;
         r[4] = 6;
         r[5] = 7;
         r[6] = 8;
         r[7] = 9;
         return r;
      } else if (Guide.isUnlocked(3)) {
         int[] r = new int[13];
         r[1] = 10;
         r[2] = 11;
         r[3] = 12;
         r[4] = 1;
         r[5] = 2;
         r[6] = 3;
         r[7] = 4;
         r[8] = 5;
         r[9] = 6;
         r[10] = 7;
         r[11] = 8;
         r[12] = 9;
         return r;
      } else if (Guide.isUnlocked(2)) {
         int[] r = new int[13];
         r[1] = 10;
         r[2] = 11;
         r[3] = 12;
         r[4] = 1;
         r[5] = 2;
         r[6] = 3;
         r[7] = 4;
         r[8] = 5;
         r[9] = 6;
         r[10] = 7;
         r[11] = 8;
         r[12] = 9;
         return r;
      } else if (Guide.isUnlocked(1)) {
         int[] r = new int[11];
         r[1] = 10;
         r[2] = 11;
         r[3] = 12;
         r[4] = 1;
         r[5] = 2;
         r[6] = 5;
         r[7] = 6;
         r[8] = 7;
         r[9] = 8;
         r[10] = 9;
         return r;
      } else {
         int[] r = new int[9];
         r[1] = 10;
         r[2] = 11;
         r[3] = 12;
         r[4] = 5;
         r[5] = 6;
         r[6] = 7;
         r[7] = 8;
         r[8] = 9;
         return r;
      }
   }

   /**
    * Same order of checks as buildIndexTable: the highest unlock found sets the tier.
    */
   void updateTier() {
      if (!Guide.isUnlocked(0)) {
         maxUnlockedIndex = 0;
      } else if (Guide.isUnlocked(3)) {
         maxUnlockedIndex = 5;
      } else if (Guide.isUnlocked(2)) {
         maxUnlockedIndex = 3;
      } else if (Guide.isUnlocked(1)) {
         maxUnlockedIndex = 2;
      } else {
         maxUnlockedIndex = 1;
      }

   }

   /**
    * Only tiers 1 to 3 are gated; an unlocked tier or any other value counts as available.
    */
   boolean checkTierAvailable(int tier) {
      if (tier == 3) {
         if (!Guide.isUnlocked(3)) {
            return Guide.canUnlock(3);
         }
      } else if (tier == 2) {
         if (!Guide.isUnlocked(2)) {
            return Guide.canUnlock(2);
         }
      } else if (tier == 1 && !Guide.isUnlocked(1)) {
         return Guide.canUnlock(1);
      }

      return true;
   }

   /**
    * These accessors return the fields themselves, so callers share the arrays rather than get
    * copies.
    */
   static short[][] getTileGrid(RaceScene instance) {
      return instance.levelData;
   }

   static int getRowCount(RaceScene scene) {
      return scene.tileWidth;
   }

   static Car[] getSprites(RaceScene scene) {
      return scene.entities;
   }

   static int getCellCount(RaceScene scene) {
      return scene.playerCount;
   }

   static int[] getCellOffsets(RaceScene scene) {
      return scene.maxSpeed;
   }

   static int lengthOf(Vector3 vector) {
      return scaledLength(vector);
   }

   static int getCellWidth(RaceScene instance) {
      return instance.startBoost;
   }

   static Vector3 projectVector(Vector3 vector, Vector3 normal) {
      return projectOnto(vector, normal);
   }

   static SpriteData getModel(RaceScene inst) {
      return inst.track;
   }
}

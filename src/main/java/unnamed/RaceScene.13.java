package unnamed;
import javax.microedition.m3g.Transform;

public class RaceScene implements Scene {

	Controller controller = new DefaultState(this);
	int step = 0;
	
	static public int areaWidth;
	static public int bottomY;
	static public int rightX;

	 String[] labels = null;

	 int[] animFrames = null;

	 String[] infoTexts = null;
	private int cellSize;
	 int anchorX;
	private int difficulty;
	private final short[][] layoutB;
	private int mode;
	private int counter;
	int combo;
	int laneTimer;
	private int counterC;
	 private int countdownPhase;
	private int countdownActive;
	private ScrollState activeTileSet;
	private SpriteData track;
	private Car[] cars;
	private int errorTimer;
	private boolean cheerPending;
	private boolean active;
	private int camX;
	private int camY;
	private Transform rotation;
	private Vector3 position;
	private int lastSegment;
	private int command;
	private int currentPos;
	private boolean fogEnabled;
	private int lastSlot;
	private int currentCombo;
	private int comboStreak;
	private int comboFlash;
	private boolean hasSave;
	private int elapsed;
	private int cameraZ;
	private int timeLimit;
	private int cameraX;
	int musicId;
	int focus;
	boolean bonusTriggered;

	private void setupPhase() 
	  {
	    this.bonusTriggered = (!Guide.isEnabled(0));

	    this.elapsed = 0;
	    // The default is -320. Modes 2 and 6 override it to -150.
	    this.cameraZ = -320;
	    this.cameraX = 0;

	    this.timeLimit = SpriteData.getGrid(this.track)[0][1];

	    // Exactly one row, the first, carries the column-2 mark after setup.
	    SpriteData.getGrid(this.track)[0][2] = 1;
	    for (int i = 1; i < SpriteData.getGrid(this.track).length; i++)
	      SpriteData.getGrid(this.track)[i][2] = 0;

	    int i = this.track.mainStage;

	    updateActorFlags();

	    switch (this.mode)
	    {
	    case 0:
	      transitionTo(i, 3, 1);

	      break;
	    case 1:
	      if (this.cars[1] == null)
	        transitionTo(i, 3, 0);
	      else
	        transitionTo(i, 3, 2);

	      break;
	    case 2:
	      this.cameraZ = -150;

	      // Mode 2 places only the leading car, with no side offset.
	      short cnt = this.layoutB[this.counter][2];
	      boolean flag = cnt != 0;

	      placeActor(this.cars[0], i, 4, null, 0);

	      if (flag)
	      {
	        // Example: cnt 8 gives 8*1113/4096, about 2.17. A zero entry leaves the car standing
	        // instead.
	        Car.getState(this.cars[0]).scale =(cnt * 1113 / 4096f);
	        this.cars[0].moving = true;
	      }
	      else
	      {
	        this.cars[0].moving = false;
	      }

	      break;
	    case 3:
	      transitionTo(i, 3, 0);

	      break;
	    case 4:
	      transitionTo(i, 3, 1);

	      break;
	    case 5:
	      transitionTo(i, 1, 1);

	      break;
	    case 6:
	      this.cameraZ = -150;

	      transitionTo(i, 1, 1);
	    }

	    Car car = this.cars[0];

	    // Fixed point 20.12: multiply by 4096, and shift products right by 12. Example: dir.x 0.5
	    // becomes 2048, and 2048*10000>>12 = 5000, so camX is 5000/4096 (about 1.22) ahead of
	    // pos.x.
	    this.camX = ((int)(car.pos.x * 4096f) + ((int)(car.dir.x * 4096f) * 10000 >> 12));
	    this.camY = ((int)(car.pos.z * 4096f) + ((int)(car.dir.z * 4096f) * 10000 >> 12));
	  }

	private void startRound()
	  {
	    this.countdownPhase = -300;
	    this.countdownActive = 1;

	    int j = this.cars[0].lap;

	    if (this.track.active)
	    {
	      // An active track keeps the start index at least 10 past track.limit. Otherwise it is
	      // kept at least 10 before it.
	      if (j < this.track.limit + 10)
	        j = this.track.limit + 10;
	    }
	    else if (j > this.track.limit - 10)
	    {
	      j = this.track.limit - 10;
	    }

	    transitionTo(j, 3, 1);

	    if (this.counterC == 0) {
			Assets.playSound(2, 1);
		}
	    // This adds to the limit set in setupPhase. Calling startRound again without setupPhase
	    // extends it further.
	    this.timeLimit += 6000;

	    int grandTotal = 0;
	    for (int k = 0; k < SpriteData.getGrid(this.track).length; k++) {
			grandTotal += SpriteData.getGrid(this.track)[k][1];
		}

	    for (int k = 0; k < this.cars.length; k++) {
	      Car car = this.cars[k];

	      if (car != null)
	      {
	        Car.setVisible(this.cars[k], true);
	        // Example: a column-1 total of 1200 gives (1200+500)/10 = 170.
	        car.setLane((grandTotal + 500) / 10, 4, -1);
	        Car.setActive(car, true);
	        Car.setLocked(car, true);
	        Car.setReady(car, true);
	        Car.setPaused(car, true);
	      }
	    }

	    // difficulty selects the camera view here, one of -4 to 2. Any other value leaves the
	    // camera untouched apart from currentPos and fogEnabled.
	    animateSegment(this.difficulty, 0);

	    this.cheerPending = true;
	    this.active = true;

	    this.hasSave = false;
	    this.comboFlash = 0;
	    this.lastSlot = -1;
	    this.currentCombo = -1;
	    this.comboStreak = 0;

	    SpriteData.setFlag(this.track, 0);
	    SpriteData.setOther(this.track, 0);

	    this.errorTimer = 0;
	    this.combo = 0;
	    this.laneTimer = 0;

	    this.musicId = -1;
	    resetSlots();
	    // Example: a screen width of 240 gives x = 120 - 70 = 50.
	    allocSlot(-1, 38, 2, -1, (Assets.screenWidth >> 1) - 40 - 30, 28, 32, 522);

	    // The track is flagged ready only for counter 0 in modes 0 and 2.
	    if ((this.mode == 2 && this.counter == 0) || (this.mode == 0 && this.counter == 0)) {
	      this.track.ready = true;
	    }
	    this.track.x = 0;
	    this.track.y = -1;

	    this.cameraX = 0;
	  }

	private void updateActorFlags()
	  {
	    // The leading car always gets 48. The second car gets 0 in modes 1 and 2, which clears bit
	    // 0x20 and makes transitionTo line both cars up without a side offset.
	    int j = 48;
	    int i = 48;

	    switch (this.mode)
	    {
	    case 1:
	      i = 0;

	      break;
	    case 2:
	      i = 0;
	    }

	    if (this.cars[1] != null) {
	      this.cars[1].flags = i;
	    }
	    if (this.cars[0] != null) {
	      this.cars[0].flags = j;
	    }
	  }

	/**
	 * Places both cars with attach mode 0.
	 */
	private void snapTo(int j)
	  {
	    transitionTo(j, 0, 0);
	  }

	/**
	 * j is the segment index. i is car 0's attach mode and k is car 1's. Both cars are stopped and
	 * their lap is reset to -1.
	 */
	private void transitionTo(int j, int i, int k) {
	    // Flags are refreshed first so the 0x20 check below sees the current mode.
	    updateActorFlags();

	    Car car = this.cars[0];
	    Car car2 = this.cars[1];

	    // set when the two cars share the lane, so neither gets a side offset
	    boolean flag = false;

	    if (car2 == null) {
				flag = true;
			} else if ((car2.flags & 0x20) == 0) {
				flag = true;
			}
	    if (car2 != null)
	    {
	      car2.lap = -1;
	      car2.throttle = 0;
	      car2.moving = false;
	      car2.heading = 0;

	      // The two cars get opposite offsets of 150 (about 0.037 units) on either side of the
	      // segment point.
	      placeActor(this.cars[1], j, k, null, flag ? 0 : 150);
	    }

	    car.lap = -1;
	    car.throttle = 0;
	    car.moving = false;
	    car.heading = 0;

	    placeActor(this.cars[0], j, i, null, flag ? 0 : -150);

	    // Runs only after both cars are moved, so the tile set starts from the new placement.
	    this.activeTileSet.resetSmoothing();
	  }

	/**
	 * Places the camera for the given view mode; positions are 20.12 fixed point.
	 */
	private void animateSegment(int j, int i) {
	    Car car = this.cars[0];
	    Vector3 localVector = new Vector3();

	    this.currentPos = car.segment;

	    this.fogEnabled = true;

	    switch (j)
	    {
	    case -4:
	      {
	        Vector3 localVector14 = this.cars[0].dir;
	        Vector3 localVector16 = new Vector3();

	        localVector16.x = (this.cars[0].pos.x);
	        localVector16.y = (this.cars[0].pos.y);
	        localVector16.z = (this.cars[0].pos.z);

	        int l1 = (int)(this.activeTileSet.origin.y * 4096.0F);
	        int i2 = (int)((this.cars[0].pos.y - this.track.cameraTarget.y) * 4096.0F);

	        this.activeTileSet.setPerspective(0.061035156F, 4.8828125F, 85.0F);

	        this.track.cameraTarget.x = (localVector16.x);
	        this.track.cameraTarget.y = (localVector16.y);
	        this.track.cameraTarget.z = (localVector16.z);

	        // Each car's matrix translation (indices 3, 7 and 11 of the row-major M3G matrix) is
	        // rewritten relative to cameraTarget. The view is then built around the origin, so
	        // cameraTarget must be set before this loop.
	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] arrayOfFloat = new float[16];
	          this.cars[idx].matrix.get(arrayOfFloat);
	          arrayOfFloat[3] = ((this.cars[idx].pos.x - this.track.cameraTarget.x));
	          arrayOfFloat[7] = ((this.cars[idx].pos.y - this.track.cameraTarget.y));
	          arrayOfFloat[11] = ((this.cars[idx].pos.z - this.track.cameraTarget.z));

	          this.cars[idx].matrix.set(arrayOfFloat);
	        }

	        localVector16.x = 0.0F;
	        localVector16.y = 0.0F;
	        localVector16.z = 0.0F;

	        int j4 = 530;
	        int j7 = 700;

	        // The eye sits 530 back along the car's direction. It is raised by 10 when the car is
	        // more than 700 below the tile set's origin height.
	        int k18 = (int)(localVector14.x * 4096.0F) * j4 >> 12;
	        int l18 = (int)(localVector14.z * 4096.0F) * j4 >> 12;

	        this.activeTileSet.setView(localVector16.x - k18 / 4096.0F, (l1 + (i2 + j7 > l1 ? 10 : 0)) / 4096.0F, localVector16.z - l18 / 4096.0F, localVector16.x, localVector16.y + 0.048828125F, localVector16.z, car.heading / -4);

	        break;
	      }
	    // Falls through into -3 on purpose. Clearing command and lastSegment makes updateFollow
	    // start again from range 1 and rerun its one-time range setup.
	    case -2:
	      this.command = 0;
	      this.lastSegment = -1;
	    case -3:
	      try
	      {
	        updateFollow(car.segment);
	        // The car is hidden while command is 3, which selects view 1. That view puts the eye
	        // at the car's own position.
	        Car.setVisible(car, this.command != 3);
	      } catch (Exception localException) {
	        localException.printStackTrace();
	      }
	      break;
	    case -1:
	      {
	        this.fogEnabled = false;

	        Vector3 localVector10 = this.track.getPoint(car.segment, 1);
	        Vector3 localVector11 = this.track.getPoint(car.segment, 0);

	        localVector11.y += 0.024414062F;

	        int c = 480;

	        this.track.cameraTarget.x = (localVector11.x);
	        this.track.cameraTarget.y = (localVector11.y);
	        this.track.cameraTarget.z = (localVector11.z);

	        float f = 1.0F;

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] arrayOfFloat = new float[16];
	          this.cars[idx].matrix.get(arrayOfFloat);
	          arrayOfFloat[3] = ((this.cars[idx].pos.x - this.track.cameraTarget.x) * f);
	          arrayOfFloat[7] = ((this.cars[idx].pos.y - this.track.cameraTarget.y) * f);
	          arrayOfFloat[11] = ((this.cars[idx].pos.z - this.track.cameraTarget.z) * f);

	          this.cars[idx].matrix.set(arrayOfFloat);
	        }

	        this.activeTileSet.setPerspective(0.009765625F, 4.8828125F, 85.0F);

	        localVector11.x = 0.0F;
	        localVector11.y = 0.0F;
	        localVector11.z = 0.0F;

	        // The eye is placed 480 along the track direction at the car's segment. The point is
	        // lifted 100 (0.024414062 = 100/4096).
	        int i17 = (int)(localVector10.x * 4096.0F) * c >> 12;
	        int j17 = (int)(localVector10.z * 4096.0F) * c >> 12;

	        this.activeTileSet.setTarget(localVector11.x + i17 / 4096.0F, localVector11.y + 0.026855469F, localVector11.z + j17 / 4096.0F, localVector11.x, localVector11.y, localVector11.z);

	        break;
	      }
	    case 0:
	      {
	        Vector3 localVector1 = this.cars[0].dir;
	        Vector3 carPos = this.cars[0].pos;

	        headingDistance(car.heading);

	        int j2 = 350;
	        int k2 = 710;

	        localVector.x = localVector1.x;
	        localVector.z = localVector1.z;
	        localVector.y = 0.0F;
	        localVector.normalize();

	        // The target is 350 ahead of the car and 60 above it. The eye is 710 behind along the
	        // flattened direction and 125 up.
	        int k3 = (int)(carPos.x * 4096.0F) + ((int)(localVector1.x * 4096.0F) * j2 >> 12);
	        int i5 = (int)(carPos.z * 4096.0F) + ((int)(localVector1.z * 4096.0F) * j2 >> 12);
	        int k7 = (int)(carPos.y * 4096.0F) + 60 + 0;

	        int i8 = (int)(localVector.x * 4096.0F) * -k2 >> 12;
	        int k9 = (int)(localVector.z * 4096.0F) * -k2 >> 12;
	        int k10 = 125;

	        this.activeTileSet.setPerspective(0.012207031F, 4.8828125F, 85.0F);

	        this.track.cameraTarget.x = (k3 / 4096.0F);
	        this.track.cameraTarget.y = (k7 / 4096.0F);
	        this.track.cameraTarget.z = (i5 / 4096.0F);

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] arrayOfFloat = new float[16];
	          this.cars[idx].matrix.get(arrayOfFloat);
	          arrayOfFloat[3] = (this.cars[idx].pos.x - this.track.cameraTarget.x);
	          arrayOfFloat[7] = (this.cars[idx].pos.y - this.track.cameraTarget.y);
	          arrayOfFloat[11] = (this.cars[idx].pos.z - this.track.cameraTarget.z);

	          this.cars[idx].matrix.set(arrayOfFloat);
	        }

	        int i11 = 0; int j12 = 0; int i12 = 0;

	        this.activeTileSet.setView((i11 + i8) / 4096.0F, (j12 + k10) / 4096.0F, (i12 + k9) / 4096.0F, i11 / 4096.0F, j12 / 4096.0F, i12 / 4096.0F, car.heading / 3);

	        break;
	      }
	    case 1:
	      {
	        Vector3 localVector3 = car.dir;
	        Vector3 localVector4 = new Vector3();

	        localVector4.x = car.pos.x;
	        localVector4.y = car.pos.y;
	        localVector4.z = car.pos.z;

	        applyPerspective(0.012207031F, 4.8828125F, 85.0F);

	        int k5 = 2;

	        this.track.cameraTarget.x = localVector4.x;
	        this.track.cameraTarget.y = localVector4.y;
	        this.track.cameraTarget.z = localVector4.z;

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] arrayOfFloat = new float[16];
	          this.cars[idx].matrix.get(arrayOfFloat);
	          arrayOfFloat[3] = ((this.cars[idx].pos.x - this.track.cameraTarget.x));
	          arrayOfFloat[7] = ((this.cars[idx].pos.y - this.track.cameraTarget.y));
	          arrayOfFloat[11] = ((this.cars[idx].pos.z - this.track.cameraTarget.z));

	          this.cars[idx].matrix.set(arrayOfFloat);
	        }

	        localVector4.x = 0.0F;
	        localVector4.y = 0.0F;
	        localVector4.z = 0.0F;

	        // Blends a height of 100 with origin.y in 8:2 parts out of 10. With origin.y 0 this
	        // gives 80.
	        int i2 = ((int)(localVector4.y * 4096.0F) + 100) * (10 - k5) + (int)this.activeTileSet.origin.y * k5;
	        i2 /= 10;

	        int i10 = (int)(localVector3.x * 4096.0F) * 500 >> 12;
	        int l10 = (int)(localVector3.z * 4096.0F) * 500 >> 12;

	        this.activeTileSet.setTarget(localVector4.x, i2 / 4096.0F, localVector4.z, localVector4.x + i10 / 4096.0F, localVector4.y + 0.024414062F, localVector4.z + l10 / 4096.0F);

	        break;
	      }
	    case 2:
	      {
	        Vector3 localVector6 = car.dir;
	        Vector3 localVector7 = new Vector3();

	        int j11 = headingDistance(car.heading);

	        // The look-ahead grows and the target drops with the heading distance. Example: j11
	        // 100 gives 700 ahead and a target height of 50.
	        int j14 = 600 + j11;

	        int i15 = 100 - (j11 >> 1);

	        localVector7.x = car.pos.x;
	        localVector7.y = car.pos.y;
	        localVector7.z = car.pos.z;

	        applyPerspective(0.012207031F, 3.6621094F, 85.0F);

	        this.track.cameraTarget.x = localVector7.x;
	        this.track.cameraTarget.y = localVector7.y;
	        this.track.cameraTarget.z = localVector7.z;

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] arrayOfFloat = new float[16];
	          this.cars[idx].matrix.get(arrayOfFloat);
	          arrayOfFloat[3] = ((this.cars[idx].pos.x - this.track.cameraTarget.x));
	          arrayOfFloat[7] = ((this.cars[idx].pos.y - this.track.cameraTarget.y));
	          arrayOfFloat[11] = ((this.cars[idx].pos.z - this.track.cameraTarget.z));

	          this.cars[idx].matrix.set(arrayOfFloat);
	        }

	        localVector7.x = 0.0F;
	        localVector7.y = 0.0F;
	        localVector7.z = 0.0F;

	        int k11 = (int)(localVector6.x * 4096.0F) * 500 >> 12;
	        int k12 = (int)(localVector6.z * 4096.0F) * 500 >> 12;

	        int i6 = (int)(localVector6.x * 4096.0F) * j14 >> 12;
	        int i7 = (int)(localVector6.z * 4096.0F) * j14 >> 12;

	        this.activeTileSet.setView(localVector7.x - k11 / 4096.0F, localVector7.y + 0.07324219F, localVector7.z - k12 / 4096.0F, localVector7.x + i6 / 4096.0F, localVector7.y + i15 / 4096.0F, localVector7.z + i7 / 4096.0F, car.heading / 4);

	        break;
	      }
	    }
	  }

	/**
	 * Follows the car with the camera set up for the track range covering the given position.
	 */
	private void updateFollow(int j)
	  {
	    this.currentPos = j;
	    this.fogEnabled = false;

	    Car car = this.cars[0];

	    if (this.position == null)
	    {
	      this.position = new Vector3();
	    }

	    int i = this.lastSegment;

	    if (this.lastSegment < 0)
	    {
	      i = 1;
	    }
	    else if (this.command == 1)
	    {
	      i = 0;
	    }
	    else if (this.command == 2)
	    {
	      animateSegment(0, 0);
	      return;
	    }
	    else if (this.command == 3)
	    {
	      animateSegment(1, 0);
	      return;
	    }
	    else if (this.command == 4)
	    {
	      animateSegment(2, 0);
	      return;
	    }
	    else
	    {
	      // The forward search starts at the range after the current one and never wraps. If no
	      // later range covers j, i stays unchanged.
	      if (SpriteData.getRanges(this.track)[i][1] > j || SpriteData.getRanges(this.track)[i][2] < j) {
	        for (int k = i + 1; k < SpriteData.getRanges(this.track).length; k++) {
	          int[] arrayOfInt2 = SpriteData.getRanges(this.track)[k];

	          if (arrayOfInt2[1] <= j && j <= arrayOfInt2[2]) {
	            i = k; break;
	          }
	        }
	      }

	      // Range 2 wins over any range found above whenever it covers j, even if an earlier range
	      // also covers it.
	      if ((SpriteData.getRanges(this.track)[2][1] <= j) && (SpriteData.getRanges(this.track)[2][2] >= j)) {
	        i = 2;
	      }
	    }
	    // A range change makes both range types below redo their one-time setup and drops the tile
	    // set's smoothing. If range is null, lastSegment has still been updated before the return.
	    boolean flag = i != this.lastSegment;

	    int[] range = SpriteData.getRanges(this.track)[i];

	    if (flag)
	    {
	      this.lastSegment = i;
	      this.activeTileSet.resetSmoothing();
	    }

	    if (range == null) {
			return;
		}

	    switch (range[0])
	    {
	    case 0:
	    case 1:
	      {
	        int segmentDistance = range[7];
	        Vector3 v1 = new Vector3();
	        Vector3 v2 = new Vector3();

	        if (flag)
	        {
	          this.position = this.track.getPoint(range[3], 0);
	          this.position.x += range[4] / 4096.0F;
	          this.position.y += range[5] / 4096.0F;
	          this.position.z += range[6] / 4096.0F;

	          this.activeTileSet.setPerspective(0.024414062F, 4.8828125F, 85.0F);
	        }

	        // Predicted car point: prev plus dir times throttle. x and z shift by 9 and y by 8, so
	        // the vertical lead is double. Example: dir.x 1.0 (4096) with throttle 64 gives
	        // 4096*64>>9 = 512, a lead of 0.125.
	        int i25 = (int)(car.prev.x * 4096.0F) + ((int)(car.dir.x * 4096.0F) * car.throttle >> 9);
	        int i26 = (int)(car.prev.y * 4096.0F) + ((int)(car.dir.y * 4096.0F) * car.throttle >> 8);
	        int i27 = (int)(car.prev.z * 4096.0F) + ((int)(car.dir.z * 4096.0F) * car.throttle >> 9);

	        int i28 = (int)(this.position.x * 4096.0F);
	        int i29 = (int)(this.position.y * 4096.0F);
	        int i30 = (int)(this.position.z * 4096.0F);

	        // With segmentDistance 0, or with the camera already on the predicted point, the
	        // anchor is used as is. When range[8] is 0 the camera trails segmentDistance behind
	        // the car along the camera-to-car line. Otherwise it moves segmentDistance from the
	        // anchor toward the car, recomputed from the anchor each call.
	        if ((segmentDistance != 0) && ((i28 != i25) || (i29 != i26) || (i30 != i27)))
	        {
	          Vector3 v3 = new Vector3((i25 - i28) / 4096.0F, (i26 - i29) / 4096.0F, (i27 - i30) / 4096.0F);

	          v3.normalize();

	          int i31 = (int)(v3.x * 4096.0F) * segmentDistance >> 12;
	          int i32 = (int)(v3.y * 4096.0F) * segmentDistance >> 12;
	          int i33 = (int)(v3.z * 4096.0F) * segmentDistance >> 12;

	          if (range[8] == 0)
	          {
	            i28 = i25 - i31;
	            i29 = i26 - i32;
	            i30 = i27 - i33;
	          }
	          else {
					i28 += i31; i29 += i32; i30 += i33;
				}
	        }

	        // A range with range[8] of 1 reports its anchor segment as the current position
	        // instead of the car's.
	        if (range[8] == 1) {
				this.currentPos = range[3];
			}

	        v1.x = (i28 / 4096.0F);
					v1.y = (i29 / 4096.0F);
					v1.z = (i30 / 4096.0F);
					v2.x = ((i25 - i28) / 4096.0F);
					v2.y = ((i26 - i29) / 4096.0F);
					v2.z = ((i27 - i30) / 4096.0F);

					this.track.cameraTarget.x = v1.x;
					this.track.cameraTarget.y = v1.y;
					this.track.cameraTarget.z = v1.z;

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] arrayOfFloat = new float[16];
	          this.cars[idx].matrix.get(arrayOfFloat);
	          arrayOfFloat[3] = ((this.cars[idx].pos.x - this.track.cameraTarget.x));
	          arrayOfFloat[7] = ((this.cars[idx].pos.y - this.track.cameraTarget.y));
	          arrayOfFloat[11] = ((this.cars[idx].pos.z - this.track.cameraTarget.z));

	          this.cars[idx].matrix.set(arrayOfFloat);
	        }

	        v1.x = 0.0F;
	        v1.y = 0.0F;
	        v1.z = 0.0F;

	        this.activeTileSet.setTarget(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);

	        break;
	      }
	    case 2:
	      {
	        int length = range[3];
	        // The angle is in 4096 steps per turn, so 1024 is 90 degrees. Java's % keeps the sign,
	        // so a negative value stays negative.
	        int rotation1 = range[5] % 4096;

	        if (flag)
	        {
	          Vector3 localVector17 = this.track.getPoint(car.segment, 1);

	          this.rotation = new Transform();

	          this.rotation.setIdentity();
	          this.rotation.postRotate(rotation1 * 360 / 4096.0F, 0.0F, 1.0F, 0.0F);

	          this.position.x = localVector17.x;
	          this.position.y = localVector17.y;
	          this.position.z = localVector17.z;

	          float[] vec = new float[4];

	          vec[0] = this.position.x;
	          vec[1] = this.position.y;
	          vec[2] = this.position.z;
	          vec[3] = 1.0F;

	          this.rotation.transform(vec);

	          this.position.set(vec[0], vec[1], vec[2]);

	          int i41 = (int)(this.position.x * 4096.0F) * length >> 12;
	          this.position.x = (i41 / 4096.0F);

	          int i42 = (int)(this.position.y * 4096.0F) * length >> 12;
	          this.position.y = (i42 / 4096.0F);

	          int i43 = (int)(this.position.z * 4096.0F) * length >> 12;
	          this.position.z = (i43 / 4096.0F);

	          // The first perspective argument is never taken from below 100 (1/4096 units) here.
	          int i44 = bound(100, length * 3 / 4);

	          this.activeTileSet.setPerspective(i44 / 4096.0F, 4.8828125F, 85.0F);
	        }

	        Vector3 v4 = new Vector3();

	        v4.x = car.dir.x;
	        v4.y = car.dir.y;
	        v4.z = car.dir.z;

	        float[] arrayOfFloat = new float[4];
	        arrayOfFloat[0] = v4.x;
	        arrayOfFloat[1] = v4.y;
	        arrayOfFloat[2] = v4.z;
	        arrayOfFloat[3] = 1.0F;

	        // this.rotation is only built on the frame a type-2 range is entered (flag is true
	        // then), so it always exists by the time this runs.
	        this.rotation.transform(arrayOfFloat);

	        v4.set(arrayOfFloat[0], arrayOfFloat[1], arrayOfFloat[2]);

	        v4.y = 0.0F;

	        // A car heading straight up or down flattens to a zero vector, so normalizing is
	        // skipped then.
	        if ((v4.x != 0.0F) || (v4.z != 0.0F))
	        {
	          v4.normalize();
	        }
	        int seek = range[6];
	        int i34 = range[4];

	        int i36 = (int)(v4.x * 4096.0F) * length >> 12;
	        int i37 = (int)(v4.z * 4096.0F) * length >> 12;

	        // Blends the fresh orbit point toward the stored position by seek/4096. seek 4096
	        // keeps the stored position, 0 takes the fresh point, and 2048 lands halfway.
	        i36 += ((int)(this.position.x * 4096.0F) - i36) * seek >> 12;
	        this.position.x = (i36 / 4096.0F);
	        i37 += ((int)(this.position.z * 4096.0F) - i37) * seek >> 12;
	        this.position.z = (i37 / 4096.0F);

	        // The camera height is the average of range[4] and the current height. Example: 200
	        // and 600 (in 1/4096) give 400.
	        i34 += (int)(this.position.y * 4096.0F);
	        i34 >>= 1;

	        this.position.y = (i34 / 4096.0F);

	        Vector3 v1 = new Vector3();
	        v1.x = car.pos.x;
	        v1.y = car.pos.y;
	        v1.z = car.pos.z;

	        this.track.cameraTarget.x = v1.x;
					this.track.cameraTarget.y = v1.y;
					this.track.cameraTarget.z = v1.z;

	        for (int idx = 0; idx < 2; idx++)
	        {
	          if (this.cars[idx] == null)
	          {
	            continue;
	          }

	          float[] arrayOfFloat2 = new float[16];
	          this.cars[idx].matrix.get(arrayOfFloat2);
	          arrayOfFloat2[3] = ((this.cars[idx].pos.x - this.track.cameraTarget.x));
	          arrayOfFloat2[7] = ((this.cars[idx].pos.y - this.track.cameraTarget.y));
	          arrayOfFloat2[11] = ((this.cars[idx].pos.z - this.track.cameraTarget.z));

	          this.cars[idx].matrix.set(arrayOfFloat2);
	        }

	        v1.x = 0.0F;
	        v1.y = 0.0F;
	        v1.z = 0.0F;

	        float x1 = v1.x; float x2 = v1.y; float x3 = v1.z;

	        float x1Cam = this.position.x;
					float x2Cam = this.position.y;
							float x3Cam = this.position.z;

	        this.activeTileSet.setView(x1Cam, x2Cam, x3Cam, x1, x2, x3, car.heading / 3);

	        break;
	      }
	    }
	  }


	/**
	 * A null car is ignored. A direction override counts only if one component is non-zero at
	 * 1/4096 precision. k is the sideways offset.
	 */
	private void placeActor(Car car, int j, int i, Vector3 localVector3, int k)
	  {
	    if (car == null)
			{
				return;
			}

	    car.segment = (j);
	    car.pos = this.track.getPoint(j, 0);
	    car.dir = this.track.getPoint(j, 1);

	    if (k != 0)
	    {
	      if (!(localVector3 == null) && (((int)(localVector3.x * 4096.0F) != 0) || ((int)(localVector3.y * 4096.0F) != 0) || ((int)(localVector3.z * 4096.0F) != 0)))
	      {
	        car.dir.x = (localVector3.x);
	        car.dir.y = (localVector3.y);
	        car.dir.z = (localVector3.z);

	        car.dir.normalize();
	      }

	      // sideways offset, perpendicular to the driving direction
	      int i26 = (int)(car.dir.z * 4096.0F) * k >> 12;
	      // Example: dir (0, 0, 1) with k 150 moves x by -150/4096 and leaves z unchanged.
	      car.pos.x = (car.pos.x - i26 / 4096.0F);

	      int i27 = (int)(car.dir.x * 4096.0F) * k >> 12;
	      car.pos.z = (car.pos.z + i27 / 4096.0F);
	    }

	    // attach runs after pos and dir are final, so it sees the offset position.
	    car.attach(i, this.track, j);

	    if ((Car.getState(car) != null) && (localVector3 != null))
	    {
	      // The caller's vector is overwritten with (0, 0, -length) before being passed on.
	      int i25 = clampedLength(localVector3);

	      localVector3.x = 0.0F;
						localVector3.y = 0.0F;
							localVector3.z = -i25 / 4096.0F;

	      Car.applyOffset(car, localVector3);
	    }
	  }
}

/*
 * Simulates the ball and runs the turn state machine of a bat-and-ball match, with all positions,
 * speeds and fractions in 16.16 fixed point. setState moves through the phases: turn start, aim,
 * windup, release, flight after a hit, flight after a miss or deflection, and turn end. Each
 * phase's start method resets or prepares the shared instance fields, and update advances the
 * current phase once per frame. During flight, updateFlight integrates the ball and records its
 * trail. It then tests the ball's crossing of the bowler, batter, landing and stumps planes, its
 * contact with each level's box and cylinder targets, and its passage through hoops, in a fixed
 * order. Computer players choose power, aim and shot direction from skillWeights and one shared
 * Rng, and in multiplayer the ball state is mirrored through GameState.sendEvent.
 */
package unnamed;

import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.lib.sys.Application;

import java.util.Vector;

/**
 * phase, phaseTime and phaseDuration are not declared here and come from GameScene; phaseTime and
 * phaseDuration share the 16.16 unit, so 65536 is one unit of phase time.
 */
public final class SkiJump extends GameScene
{
    /**
     * Static, so every instance draws from the same generator, and each constructor call reseeds
     * it from the clock.
     */
    public static Rng random = new Rng();
    // Balls per innings, indexed by game variant
    public static final int[] ballsPerMode = { 25, 25, 3, 3, 25, 25 };

    // World positions (Vec3: x, y, z)
    public static final int[]
        fieldEnd       = { 0,      -65536,  0 },
        startPosition  = { 65536,  917504,  0 },
        takeoffLine    = { 0,      1048576, FixedMath.fp( "1.1" ) },
        landingLine    = { 0,      851968,  FixedMath.fp( "1.1" ) },
        hitboxSize     = { FixedMath.fp( "1.5" ), 0, FixedMath.fp( "1.25" ) },
        restPosition   = {
            fieldEnd[ 0 ] - 32768,
            fieldEnd[ 1 ],
            fieldEnd[ 2 ] + 65536 + 32768
        };

    /**
     * A fixed-point 3.152; threeQuarterPi and angleLimit are both PI * 3 / 4 of it.
     */
    public static final int PI = FixedMath.fp( "3.152" );
    /**
     * startPosition y is 14.0 and restPosition y is fieldEnd's -1.0, so this is 15.0 units: the
     * run from the ball's rest point to the batter.
     */
    public static final int pitchLength = startPosition[ 1 ] - restPosition[ 1 ];
    /**
     * invSpread and invHalfWidth are 16.16 reciprocals (2^32 / x), so mul( v, invSpread ) divides
     * by 0.85 (a factor of about 1.176) and mul( v, invHalfWidth ) multiplies by 2.0 (131072).
     */
    public static final int
        edgeMargin     = FixedMath.fp( "0.85" ),
        invSpread      = (int)( ( 4294967296L ) / edgeMargin ),

        halfWidth      = FixedMath.fp( "0.5" ),
        invHalfWidth   = (int)( ( 4294967296L ) / halfWidth ),
        gateOffset     = FixedMath.fp( "1.0" ),
        maxHeight      = FixedMath.fp( "2.0" ),
        threeQuarterPi = PI * 3 / 4;
    public static final int unitScale = FixedMath.fp( "1.0" );
    public static final int angleLimit = PI * 3 / 4;
    /**
     * Added to vertical speed as mul( dt, gravity ) each frame in integrate, and halved as the t²
     * coefficient in predictCatch and computeDistance.
     */
    public static final int gravity = FixedMath.fp( "-9.8" );
    /**
     * The fraction of vertical speed kept at each bounce, chosen by CricketGameScreen.level
     * clamped to 0..4; 32768 halves the rebound speed.
     */
    public static final int[] bounceDamping = { 30427, 37449, 32768, 21065, 37449 };
    public static final int scatterStep = FixedMath.fp( "0.05" );
    /**
     * The largest random change to each horizontal velocity component per bounce, per level, in
     * steps of 0.05; level 1 allows up to ±1.0.
     */
    public static final int[] bounceScatter = { scatterStep, 20 * scatterStep, 8 * scatterStep, 12 * scatterStep, 4 * scatterStep };
    /**
     * Added to the level's scatter when the bowler is powered, making it 1.25 more.
     */
    public static final int poweredScatter = 25 * scatterStep;
    /**
     * catchReach is the x tolerance at the bowler line for predictCatch and checkCatch, and
     * catchDepth is the y window in isWithinReach. nearDistance and farDistance split runs at the
     * first landing after a hit into 0, 2 or 4. brakeFactor is the bat power above which a powered
     * straight shot flies dead along -y.
     */
    public static final int
        catchReach = FixedMath.fp( "3.5" ),
        catchDepth = FixedMath.fp( "7" ),

        nearDistance = FixedMath.fp( "20" ),
        farDistance = FixedMath.fp( "30" ),

        brakeFactor = FixedMath.fp( "0.85" );
    /**
     * A shot's speed runs from 10 to 40 as bat power runs from 0 to 1. liftFactor scales bat
     * power, floored at 0.25, into the shot's vertical speed.
     */
    private static final int
        minPower = FixedMath.fp( "10" ),
        maxPower = FixedMath.fp( "40" ),
        liftFactor = FixedMath.fp( "11" );

    /**
     * A bowl power within centerWindow of 0.5 counts as centred, which sets nearCenter and
     * paceIndex 2. windowLow keeps CPU zones 0 and 1 clear of that centre band, and windowHigh
     * bounds how far a CPU zone 2 aim strays from 0.5.
     */
    public static final int
        centerWindow = FixedMath.fp( "0.035" ),
        windowLow = FixedMath.fp( "0.036" ),
        windowHigh = FixedMath.fp( "0.07" );
    /**
     * Delivery speed is 16..20 by bowl power, 25 when centred and 30 when powered. swingForce
     * scales spin into sideways acceleration in integrate. The three sweetSpot widths are the
     * largest normalised bat offsets that still give a clean hit on powered, centred, or both
     * kinds of delivery.
     */
    private static final int
        bowlSpeedMin = FixedMath.fp( "16" ),
        bowlSpeedMax = FixedMath.fp( "20" ),
        bowlSpeedCentered = FixedMath.fp( "25" ),
        bowlSpeedPowered = FixedMath.fp( "30" ),
        swingForce = FixedMath.fp( "8" ),
        aimBiasScale = FixedMath.fp( "0.4" ),
        sweetSpotPowered = FixedMath.fp( "0.30" ),
        sweetSpotCentered = FixedMath.fp( "0.40" ),
        sweetSpotBoth = FixedMath.fp( "0.20" );

    // Positions and speeds (Vec3: x, y, z)
    public int[]
        batterPos = new int[ 3 ],
        bowlerPos = new int[ 3 ],
        position = new int[ 3 ],
        velocity = new int[ 3 ],
        nextPos = new int[ 3 ],
        bowlerVelocity = new int[ 2 ], //Vec2
        bowlTarget = new int[ 3 ],
        batterCrossing = new int[ 3 ],
        impactPos = new int[ 4 ],
        markerCrossing = new int[ 3 ],
        markerPos = new int[ 4 ],
        takeoffCrossing = new int[ 3 ];

    /**
     * batDirection holds -999 when no shot direction is chosen, and otherwise -1, 0 or 1, which
     * startFlight turns into an angle offset.
     */
    public int
        edgeRight = 0,
        edgeLeft = 0,
        batterEdge = 0,
        bounces = 0, batDirection = -999,
        batterSide = 0, bowlerSide = 0,
        wickets = 0,
        catches = 0,
        round = 0;

    /**
     * Run totals indexed by playerRole; finishTurn adds to the current role's entry and compares
     * it with the other's.
     */
    public int[] totals = new int[ 2 ];
    public static boolean forfeited = false;     // The player quit the match: it is lost, whatever the runs
    /**
     * Raised by one in startTurn; a result of type 4 takes the ball back outside practice, so it
     * does not count toward ballsPerMode.
     */
    public int ballCount = 0;

    /**
     * cpuBatting and cpuBowling are recomputed in every startTurn; aimChangePending makes windup
     * call chooseBowlAim once more when its progress passes aimChangeTime.
     */
    public boolean
        cpuBatting = false,
        cpuBowling = false,
        aimChangePending = false;
    /**
     * A windup progress fraction from 0.5 to 0.75, drawn in startWindup.
     */
    public int aimChangeTime = 0;
    public boolean
        ballHit = false,
        missedBall = false,
        mistimedSwing = false,
        swungEarly = false,
        earlyRelease = false,
        wideRelease = false;

    /**
     * resultType is -1 until the ball is decided, then 0 for runs, 1 for a catch, 4 for a ball
     * that passes the stumps line wide and 5 for one that hits the stumps. shotMeter and bowlMeter
     * stay within 0..10, and a full meter powers the next ball.
     */
    public int
        playerRole = 0,
        runs = 0,
        targetPoints = 0,
        resultType = 0,
        shotMeter = 0,
        bowlMeter = 0;

    /**
     * Per-ball flags, cleared in startTurn, read by finishTurn and the flight checks.
     */
    public boolean
        passedHoop = false,
        batterPowered = false,
        bowlerPowered = false,
        nearCenter = false,
        introShown = false,
        catchTaken = false,
        catchable = false,
        dropped = false,
        swungLate = false;

    // Trail (Vec3[])
    public int[][] trail = new int[ 120 ][ 3 ];

    /**
     * timeLeft counts milliseconds in tickTimer. The aim, spin and power fields are fractions from
     * 0 to 1 with 0.5 as centre, and batPower is -1 between windup and a swing.
     */
    public int
        trailIndex = 0,
        timeLeft = 2000,
        flightTimer = 0,
        aimX = 32768,
        aimY = 32768,
        bowlAimX = 32768,
        bowlAimY = 32768,
        spin = 32768,
        bowlPower = 32768,
        batPower = 32768,
        cpuAimX = 32768,
        cpuAimY = 32768,
        cpuBowlAimX = 2,
        cpuBowlAimY = 32768;

    /**
     * Indices used here: 0..2 weight zone choice, 4 bowling accuracy and pace, 5 catch chance in
     * percent, 6 bat power, 7 batting aim accuracy and 8 target seeking chance.
     */
    public static int[] skillWeights = { 80, 0, 20, 80, 80, 50, 90, 85, 0 };
    /**
     * Set by markReady and cleared at the start of each aim phase; isReady reads it in
     * multiplayer.
     */
    public static boolean syncing = false;

    /**
     * paceScale and swingScale are put back to 1.0 in every startTurn and then set from skill by
     * computeBowlPower, so they only differ from 1.0 on CPU deliveries.
     */
    public static final int maxPaceScale = FixedMath.fp( "1.4" ), maxSwingScale = FixedMath.fp( "1.4" );
    public static int paceScale = 65536;
    public static int swingScale = 65536;

    /**
     * Indexed by ballCount - 1, which covers the three practice balls that finishTurn allows.
     */
    private static final int practicePowerZones[] = { 0, 1, 2 };
    /**
     * One fixed aim pair per practice ball, indexed by ballCount - 1.
     */
    private static final int practiceBowlAims[][] = { { 57344, 49152 },
                                                      { 16384, 49152 },
                                                      { 32768, 49152 } }; //cpuBowlAimX, cpuBowlAimY

    /**
     * Per paceIndex: chooseBowlAim blends from bowlAimFrom toward bowlAimTo, then adds up to
     * ±bowlAimJitter.
     */
    public static final int[]
        bowlAimFrom = { FixedMath.fp( "0.2" ), FixedMath.fp( "0.8" ), 32768 },
        bowlAimTo = { FixedMath.fp( "1.0" ), FixedMath.fp( "0.0" ), 32768 },
        bowlAimJitter = { 8192, 8192, 16384 };

    /**
     * Two-element working vector used by pickTarget, allocated in the constructor.
     */
    private int
        scratch[];

    // Cosine limits of the aiming cone
    private static int directConeCos = FixedMath.sin( 4587520 );
    /**
     * pickTarget compares the dot product of a target's direction with forwardDir against
     * directConeCos, then sideConeCos, to choose a straight, undirected or side shot.
     */
    private static int sideConeCos = FixedMath.sin( 4980736 );
    /**
     * A bowl aim within 0.2 of centre lets pickTarget accept targets on either side.
     */
    private static final int aimDeadZone = FixedMath.fp( "0.2" );
    /**
     * Points along -y, from the batter (y 14) toward the bowler end (y -1).
     */
    private static final int[] forwardDir = { 0, -65536 };
    /**
     * Left by pickTarget at the index of the target it aimed for, at -1 when it did not seek one,
     * or past the last index when no target qualified.
     */
    public int aimTargetIndex = -1;

    /**
     * Per paceIndex, used by updateCpuAim: turnScale mirrors the bowl aim offset and tiltScale
     * weights the spin offset; pace 2 ignores spin.
     */
    private static final int turnScale[] = { FixedMath.fp( "0.7" ), FixedMath.fp( "0.9" ), FixedMath.fp( "0.8" ) };
    private static final int tiltScale[] = { FixedMath.fp( "1.0" ), FixedMath.fp( "1.0" ), 0 };
    private static final int aimOffset = FixedMath.fp( "-0.2" );
    /**
     * Static, so it is shared across instances; updateAimBias sets it to a random offset and
     * updateCpuAim adds it to cpuAimX.
     */
    public static int aimBias = 0;
    /**
     * Rows by GameState.difficulty, columns by wickets; updateAimBias adds 0.4 times the entry to
     * the bias when the CPU's scoring rate is ahead.
     */
    public static int skillPenalty[][] = {
        { FixedMath.fp( "0.4" ), FixedMath.fp( "0.2" ), FixedMath.fp( "0.1" ) },
        { FixedMath.fp( "0.3" ), FixedMath.fp( "0.15" ), FixedMath.fp( "0.1" ) },
        { FixedMath.fp( "0.2" ), FixedMath.fp( "0.1" ), FixedMath.fp( "0.05" ) },
        { FixedMath.fp( "0.2" ), FixedMath.fp( "0.1" ), FixedMath.fp( "0.05" ) },
        { FixedMath.fp( "0.2" ), FixedMath.fp( "0.1" ), FixedMath.fp( "0.05" ) }
    };
    /**
     * Indexed by wickets: the scoring rate ratio above which updateAimBias adds the skill penalty.
     */
    public static int speedThresholds[] = { 65536, FixedMath.fp( "1.25" ), FixedMath.fp( "1.5" ), FixedMath.fp( "1.5" ), FixedMath.fp( "1.5" ) };

    /**
     * The tmp arrays are static scratch shared by every instance and overwritten on each call.
     */
    private static int[] tmpDelta = new int[ 2 ];
    public int paceIndex = 0;
    public boolean inputHeld = false;
    private static int[] tmpNeg = new int[ 2 ];
    private static int[] tmpNormal = new int[ 2 ];
    private static int[] tmpReflect = new int[ 2 ];
    /**
     * Holds one point array per target from buildColliders: boxes first, then cylinders.
     */
    public Vector colliders = new Vector<>();
    /**
     * touchedMask has one bit per target index touched during this ball and is cleared each turn.
     * scoredMask keeps the bits across balls until every target is scored or an innings starts.
     */
    public int touchedMask = 0;
    public int scoredMask = 0;
    /**
     * The last target touched; checkTargets skips it so the ball does not keep colliding with it,
     * and -1 also lets stepPhysics slow the ball on later bounces.
     */
    public int hitIndex = -1;
    public int trickHits = 0;
    public boolean allTargetsHit = false;
    /**
     * Reused position for the bonus popups in awardTarget.
     */
    private int[] popupPos = new int[ 3 ];
    /**
     * Static ball y from the previous frame, compared with the new y to detect plane crossings.
     */
    private static int previousY = 0;
    /**
     * True when this side integrates the ball: role 0 without the input held, or role 1 with it.
     */
    private static boolean localControl;
    public boolean inningsOver = false;

    // Boxes: { maxX, minX, maxY, minY, height }
    public static final int level0Boxes[][] = {
        { FixedMath.fp( "11.662" ), FixedMath.fp( "8.223" ), FixedMath.fp( "-12.047" ), FixedMath.fp( "-15.27" ), FixedMath.fp( "5.375" ) },
        { FixedMath.fp( "-9.846" ), FixedMath.fp( "-12.493" ), FixedMath.fp( "-12.884" ), FixedMath.fp( "-15.436" ), FixedMath.fp( "4.354" ) },
        { FixedMath.fp( "16.009" ), FixedMath.fp( "7.019" ), FixedMath.fp( "-32.614" ), FixedMath.fp( "-34.114" ), FixedMath.fp( "21.0" ) },
        { FixedMath.fp( "29.866" ), FixedMath.fp( "6.53" ), FixedMath.fp( "-34.647" ), FixedMath.fp( "-102.249" ), FixedMath.fp( "40.354" ) },
        { FixedMath.fp( "-17.968" ), FixedMath.fp( "-37.913" ), FixedMath.fp( "-33.066" ), FixedMath.fp( "-54.192" ), FixedMath.fp( "40.354" ) },
        { FixedMath.fp( "-8.512" ), FixedMath.fp( "-28.458" ), FixedMath.fp( "-57.117" ), FixedMath.fp( "-99.58" ), FixedMath.fp( "40.354" ) }
    // Cylinders: { x, y, radius, height }
    },  level0Cylinders[][] = {
        { FixedMath.fp( "-3.858" ), FixedMath.fp( "6.497" ), FixedMath.fp( "0.75" ), FixedMath.fp( "1.2" ) },
        { FixedMath.fp( "0" ), FixedMath.fp( "-5.5" ), FixedMath.fp( "2.0" ), FixedMath.fp( "1.0" ) },
        { FixedMath.fp( "3.26" ), FixedMath.fp( "-2.0" ), FixedMath.fp( "0.2" ), FixedMath.fp( "5" ) },
        { FixedMath.fp( "-3.2" ), FixedMath.fp( "-2.0" ), FixedMath.fp( "0.2" ), FixedMath.fp( "5" ) },
        { FixedMath.fp( "-10.323" ), FixedMath.fp( "-48.777" ), FixedMath.fp( "3.75" ), FixedMath.fp( "4.3" ) },
        { FixedMath.fp( "2.388" ), FixedMath.fp( "-49.252" ), FixedMath.fp( "3.75" ), FixedMath.fp( "4.3" ) }
    },  level1Boxes[][] = {
        { FixedMath.fp( "-66.956" ), FixedMath.fp( "-84.944" ), FixedMath.fp( "-2.56" ), FixedMath.fp( "-23.517" ), FixedMath.fp( "18.73" ) }
    },  level1Cylinders[][] = {
        { FixedMath.fp( "-12.626" ), FixedMath.fp( "-18.267" ), FixedMath.fp( "4.5" ), FixedMath.fp( "11.25" ) },
        { FixedMath.fp( "11.179" ), FixedMath.fp( "-54.921" ), FixedMath.fp( "3.5" ), FixedMath.fp( "9.273" ) },
        { FixedMath.fp( "23.021" ), FixedMath.fp( "-78.829" ), FixedMath.fp( "12.5" ), FixedMath.fp( "10" ) },
        { FixedMath.fp( "-2.551" ), FixedMath.fp( "-93.44" ), FixedMath.fp( "10.5" ), FixedMath.fp( "10" ) }
    };
    /**
     * Level 2 has cylinders only, matching the null box entry for it in targetShapes.
     */
    private static final int level2Cylinders[][] = {
        { FixedMath.fp( "-8.181" ), FixedMath.fp( "-16.36" ), FixedMath.fp( "2.75" ), FixedMath.fp( "2.5" ) },
        { FixedMath.fp( "-16.872" ), FixedMath.fp( "-22.576" ), FixedMath.fp( "3.75" ), FixedMath.fp( "3.75" ) },
        { FixedMath.fp( "9.917" ), FixedMath.fp( "-13.285" ), FixedMath.fp( "3.75" ), FixedMath.fp( "4.9" ) },
        { FixedMath.fp( "-4.464" ), FixedMath.fp( "-43.728" ), FixedMath.fp( "2.75" ), FixedMath.fp( "3.72" ) },
        { FixedMath.fp( "16.05" ), FixedMath.fp( "-53.447" ), FixedMath.fp( "2.75" ), FixedMath.fp( "3.72" ) },
        { FixedMath.fp( "10.0" ), FixedMath.fp( "-90.347" ), FixedMath.fp( "6.25" ), FixedMath.fp( "3.72" ) },
        { FixedMath.fp( "-25.267" ), FixedMath.fp( "-44.549" ), FixedMath.fp( "17.236" ), FixedMath.fp( "51.2" ) },
        { FixedMath.fp( "-17.222" ), FixedMath.fp( "-81.634" ), FixedMath.fp( "21.028" ), FixedMath.fp( "73.6" ) },
        { FixedMath.fp( "-2.977" ), FixedMath.fp( "-124.707" ), FixedMath.fp( "21.028" ), FixedMath.fp( "68.0" ) },
        { FixedMath.fp( "24.143" ), FixedMath.fp( "-33.446" ), FixedMath.fp( "6.619" ), FixedMath.fp( "12.412" ) },
        { FixedMath.fp( "36.964" ), FixedMath.fp( "-54.88" ), FixedMath.fp( "17.236" ), FixedMath.fp( "50.8" ) },
        { FixedMath.fp( "42.7" ), FixedMath.fp( "-90.387" ), FixedMath.fp( "17.236" ), FixedMath.fp( "67.6" ) },
        { FixedMath.fp( "46.361" ), FixedMath.fp( "-126.52" ), FixedMath.fp( "17.236" ), FixedMath.fp( "46.0" ) }
    };
    /**
     * Same { maxX, minX, maxY, minY, height } layout as the other box tables.
     */
    public static final int level3Boxes[][] = {
        { FixedMath.fp( "3.714" ), FixedMath.fp( "-4.213" ), FixedMath.fp( "-37.25" ), FixedMath.fp( "-37.581" ), FixedMath.fp( "21.0" ) }
    };
    /**
     * Same { x, y, radius, height } layout as the other cylinder tables.
     */
    private static final int level3Cylinders[][] = {
        { FixedMath.fp( "0.079" ), FixedMath.fp( "-21.013" ), FixedMath.fp( "2.0" ), FixedMath.fp( "7.663" ) },
        { FixedMath.fp( "12.193" ), FixedMath.fp( "-34.914" ), FixedMath.fp( "3.5" ), FixedMath.fp( "2.91" ) },
        { FixedMath.fp( "-17.755" ), FixedMath.fp( "-41.936" ), FixedMath.fp( "3.75" ), FixedMath.fp( "2.91" ) },
        { FixedMath.fp( "-9.253" ), FixedMath.fp( "-34.742" ), FixedMath.fp( "1.5" ), FixedMath.fp( "3.88" ) },
        { FixedMath.fp( "23.651" ), FixedMath.fp( "-50.74" ), FixedMath.fp( "3.5" ), FixedMath.fp( "4.685" ) },
        { FixedMath.fp( "-13.677" ), FixedMath.fp( "-14.824" ), FixedMath.fp( "4.5" ), FixedMath.fp( "4.685" ) },
        { FixedMath.fp( "00.13" ), FixedMath.fp( "-55.142" ), FixedMath.fp( "16.703" ), FixedMath.fp( "40" ) },
        { FixedMath.fp( "22.976" ), FixedMath.fp( "-73.106" ), FixedMath.fp( "11.191" ), FixedMath.fp( "40" ) },
        { FixedMath.fp( "39.595" ), FixedMath.fp( "-88.958" ), FixedMath.fp( "11.191" ), FixedMath.fp( "40" ) },
        { FixedMath.fp( "-23.626" ), FixedMath.fp( "-71.231" ), FixedMath.fp( "11.191" ), FixedMath.fp( "40" ) },
        { FixedMath.fp( "-38.851" ), FixedMath.fp( "-88.095" ), FixedMath.fp( "11.191" ), FixedMath.fp( "40" ) }
    };

    // Water on level 1, where the ball stops with a splash: { x, y, radius }
    private static final int waterA[] = { FixedMath.fp( "-26.273" ), FixedMath.fp( "-62.479" ), FixedMath.fp( "10.8" ) },
        waterB[] = { FixedMath.fp( "-38.472" ), FixedMath.fp( "-48.127" ), FixedMath.fp( "12" ) },
        waterC[] = { FixedMath.fp( "-55.366" ), FixedMath.fp( "-33.877" ), FixedMath.fp( "10.8" ) },
        waterD[] = { FixedMath.fp( "-28.191" ), FixedMath.fp( "-38.499" ), FixedMath.fp( "9.5" ) };

    // Points per target, per level
    public static final int trickPoints[][] = {
        { 3, 3, 2, 0, 0, 0, 0, 0, 0, 0, 4, 4 },
        { 0, 2, 2, 3, 4 },
        { 2, 2, 2, 3, 4, 4, 0, 0, 0, 0, 0, 0, 0 },
        { 4, 5, 3, 3, 2, 4, 4, 0, 0, 0, 0, 0 }
    };

    // Per level: { boxes, cylinders }
    public static int targetShapes[][][][] = { { level0Boxes, level0Cylinders },
                                               { level1Boxes, level1Cylinders },
                                               { null, level2Cylinders },
                                               { level3Boxes, level3Cylinders } };

    // 16.16 fixed-point multiply
    private static int mul( int a, int b )
    {
        // When the signs differ, the product is formed from -a and negated, so the shift truncates
        // toward zero; mul( -1, 32768 ) gives 0, where a plain shift would give -1.
        return ( ( a ^ b ) & 0x80000000 ) != 0 ? -(int)( (long)-a * b >> 16 ) : (int)( (long)a * b >> 16 );
    }

    // 16.16 fixed-point multiply without sign handling
    private static int mulRaw( int a, int b )
    {
        // Floors toward negative infinity; used here for squared differences, whose product is
        // never negative.
        return (int)( (long)a * b >> 16 );
    }

    // 16.16 fixed-point divide
    private static int div( int a, int b )
    {
        // a is widened to long before the shift, so values up to 32767.99 keep their fraction. A
        // zero b throws ArithmeticException; div( 65536, 131072 ) is 32768.
        return (int)( ( (long)a << 16 ) / b );
    }

    private static int toFixed( int n )
    {
        // Negative input is shifted as its magnitude, so toFixed( -3 ) is -196608.
        return n < 0 ? -( -n << 16 ) : n << 16;
    }

    private static int sign( int v )
    {
        return v > 0 ? 1 : v < 0 ? -1 : 0;
    }

    public final int stateHash()
    {
        // Packs the meters, wickets and both totals into one int, which startTurn sends in
        // multiplayer as event 14.
        return ( ( shotMeter << 2 ^ bowlMeter ) << 2 ^ wickets ) << 2 ^ totals[ 0 ] ^ totals[ 1 ];
    }

    /**
     * The index argument is not read.
     */
    public final void markReady( int index )
    {
        // Moving phaseTime to 1.5 takes it past the 1.0 duration startTurn sets, when this arrives
        // during phase 0.
        syncing = true;
        if( phase == 0 )
        {
            phaseTime = 98304;
        }
    }

    public final boolean isReady()
    {
        // Outside multiplayer there is nothing to wait for.
        return GameState.multiplayer == 0 || syncing;
    }

    public final int computeBatPower()
    {
        // Draws percent from 100 - (100 - skillWeights[ 6 ]) to 100, then takes off 10; with a
        // weight of 90 that gives 80..90, which returns 0.8..0.9.
        int percent = 100 - randRange( 0, 100 - skillWeights[ 6 ] );
        percent -= 10;
        return toFixed( percent ) / 100;
    }

    public final int pickPowerZone()
    {
        // Practice plays zones 0, 1, 2 in order, one per ball.
        if( CricketGameScreen.practice )
            return practicePowerZones[ ballCount - 1 ];
        // A powered CPU bowler after stage 5 always takes zone 2, except at stage 12 of variant 2.
        if( bowlerPowered && Progress.stage > 5 && ( GameState.variant != 2 || Progress.stage != 12 ) )
            return 2;
        // A weighted draw: with weights 80, 0, 20, draws up to 80 give zone 0 and 81..100 give
        // zone 2.
        int cpuAimY = randRange( 0, skillWeights[ 0 ] + skillWeights[ 1 ] + skillWeights[ 2 ] );
        if( cpuAimY <= skillWeights[ 0 ] )
            return 0;
        if( cpuAimY <= skillWeights[ 0 ] + skillWeights[ 1 ] )
            return 1;
        return 2;
    }

    public final int computeBowlPower( int zone )
    {
        // skill is skillWeights[ 4 ] as a fraction; at 0.8 pace becomes 0.5 + 0.8 × 0.9 = 1.22 and
        // swing becomes 0.8 × 1.4 = 1.12.
        int skill = toFixed( skillWeights[ 4 ] ) / 100;
        paceScale = mul( skill, maxPaceScale - 32768 ) + 32768;
        swingScale = mul( skill, maxSwingScale );
        // With a weight of 80, accuracy is 40..80 percent.
        int accuracy = randRange( skillWeights[ 4 ] >> 1, skillWeights[ 4 ] );
        // In the first two stages the first 14 balls scale accuracy by ballCount / 15, so ball 3
        // keeps a fifth of it.
        if( Progress.stage < 2 && ballCount < 15 )
            accuracy = accuracy * ballCount / 15;
        if( CricketGameScreen.practice )
            accuracy = 100;
        int spread = toFixed( accuracy ) / 100;
        int aim = 0;
        switch( zone )
        {
            // Zone 0 lands below centre: (1 - spread) / 2, kept within 0..0.5 - windowLow; full
            // accuracy gives 0, and spread 0.6 gives 0.2.
            case 0:
            {
                int value = ( 65536 - spread ) / 2;
                aim = value < 0 ? 0 : value > 32768 - windowLow ? 32768 - windowLow : value;
                break;
            }
            // Zone 1 lands above centre: spread / 2 + 0.5, kept within 0.5 + windowLow..1; spread
            // 0.6 gives 0.8.
            case 1:
            {
                int value = spread / 2 + 32768;
                aim = value < 32768 + windowLow ? 32768 + windowLow : value > 65536 ? 65536 : value;
                break;
            }
            // Zone 2 sits just under 0.5, by windowHigh × (1 - spread); full accuracy gives
            // exactly 0.5 and spread 0.5 gives 0.465.
            case 2:
                aim = mul( windowHigh, -( 65536 - spread ) ) + 32768;
                break;
            default:
                break;
        }
        return aim;
    }

    public final void chooseBowlAim()
    {
        // Practice uses the fixed aim for this ball number and skips the random choice.
        if( CricketGameScreen.practice )
        {
            cpuBowlAimX = practiceBowlAims[ ballCount - 1 ][ 0 ];
            cpuBowlAimY = practiceBowlAims[ ballCount - 1 ][ 1 ];
            return;
        }
        int t = 0;
        // t measures how far bowlPower lies toward its own side. For paces 0 and 1 that distance
        // is doubled, kept within 0..1 and squared, so bowlPower 0.25 at pace 0 gives 0.5 squared
        // = 0.25; pace 2 uses the small signed offset itself.
        switch( paceIndex )
        {
            case 0:
            {
                int offset = 65536 - bowlPower - 32768;
                int f = offset * 2 < 0 ? 0 : offset * 2 > 65536 ? 65536 : offset * 2;
                t = mulRaw( f, f );
                break;
            }
            case 1:
            {
                int offset = bowlPower - 32768;
                int f = offset * 2 < 0 ? 0 : offset * 2 > 65536 ? 65536 : offset * 2;
                t = mulRaw( f, f );
                break;
            }
            case 2:
                t = bowlPower - 32768;
                break;
            default:
                break;
        }
        // Blends from bowlAimFrom toward bowlAimTo by t: pace 0 with t 0.25 gives 0.2 + 0.25 × 0.8
        // = 0.4, before up to ±0.125 of jitter and a clamp to 0..1.
        cpuBowlAimX = mul( t, bowlAimTo[ paceIndex ] - bowlAimFrom[ paceIndex ] ) + bowlAimFrom[ paceIndex ];
        cpuBowlAimX += randRange( -bowlAimJitter[ paceIndex ], bowlAimJitter[ paceIndex ] );
        cpuBowlAimX = cpuBowlAimX < 0 ? 0 : cpuBowlAimX > 65536 ? 65536 : cpuBowlAimX;
        // Below a weight of 75 the aim is pulled toward 0.5 by (weight + 25) / 100: weight 50
        // turns 0.9 into 0.5 + 0.4 × 0.75 = 0.8.
        if( skillWeights[ 4 ] < 75 )
        {
            int scale = toFixed( skillWeights[ 4 ] + 25 ) / 100;
            cpuBowlAimX -= 32768;
            cpuBowlAimX = mul( cpuBowlAimX, scale );
            cpuBowlAimX += 32768;
        }
        cpuBowlAimY = randRange( 0, 65536 );
    }

    /**
     * Returns a shot direction for the CPU batter: 0 for straight, -1 or 1 for a side, or -999 for
     * none. level -1 never seeks a target.
     */
    public final int pickTarget( int level )
    {
        if( level != -1 )
        {
            // A draw of 0..100 seeks a target only when it does not exceed skillWeights[ 8 ].
            if( skillWeights[ 8 ] < randRange( 0, 100 ) )
            {
                aimTargetIndex = -1;
            }
            else
            {
                aimTargetIndex = 0;
                // Targets are numbered boxes first, then cylinders, the same numbering trickPoints
                // and checkTargets use; aimTargetIndex advances for skipped targets too.
                for( int kind = 0; kind < 2; kind++ )
                {
                    int[][] shapes = targetShapes[ level ][ kind ];
                    if( shapes != null )
                    {
                        for( int n = 0; n < shapes.length; n++ )
                        {
                            // Targets already scored or worth no points are passed over.
                            if( ( scoredMask & 1 << aimTargetIndex ) == 0 && trickPoints[ level ][ aimTargetIndex ] > 0 )
                            {
                                int[] shape = shapes[ n ];
                                if( kind == 0 )
                                {
                                    // Box centre is the midpoint of its x and y bounds; the sum is
                                    // taken before the shift.
                                    scratch[ 0 ] = shape[ 0 ] + shape[ 1 ] >> 1;
                                    scratch[ 1 ] = shape[ 2 ] + shape[ 3 ] >> 1;
                                    scratch[ 0 ] = scratch[ 0 ] - batterPos[ 0 ];
                                    scratch[ 1 ] = scratch[ 1 ] - batterPos[ 1 ];
                                }
                                else
                                {
                                    scratch[ 0 ] = shape[ 0 ] - batterPos[ 0 ];
                                    scratch[ 1 ] = shape[ 1 ] - batterPos[ 1 ];
                                }
                                // After normalising, the dot product with forwardDir is just -y,
                                // so a target straight toward the bowler gives 1.0.
                                VectorMath.normalizeXY( scratch, scratch );
                                int facing = mul( scratch[ 0 ], forwardDir[ 0 ] ) + mul( scratch[ 1 ], forwardDir[ 1 ] );
                                // The first open target on the side of bowlAimX's offset from 0.5,
                                // or any target when that offset is within the dead zone, decides
                                // the result.
                                if( sign( bowlAimX - 32768 ) == sign( scratch[ 0 ] ) || Math.abs( bowlAimX - 32768 ) < aimDeadZone )
                                {
                                    if( facing > directConeCos )
                                        return 0;
                                    if( facing > sideConeCos )
                                        return -999;
                                    // A target toward +x gives -1 and one toward -x gives 1.
                                    return -sign( scratch[ 0 ] );
                                }
                            }
                            aimTargetIndex++;
                        }
                    }
                }
            }
        }
        return -999;
    }

    public final boolean rollChance()
    {
        // True for draws below skillWeights[ 5 ]; a weight of 50 passes 50 of the 101 possible
        // draws.
        int cpuAimY = randRange( 0, 100 );
        if( cpuAimY < skillWeights[ 5 ] )
            return true;
        return false;
    }

    public final void updateCpuAim()
    {
        // Mirrors the bowl aim offset and scales it by the pace's turnScale, then subtracts the
        // scaled spin offset. With bowlAimX 0.75, pace 0 and spin 0.5 this gives 0.5 - 0.175 =
        // 0.325, and aimOffset brings it to 0.125 before the bias.
        cpuAimX = -mul( bowlAimX - 32768, turnScale[ paceIndex ] ) + 32768;

        int r1 = mul( spin - 32768, tiltScale[ paceIndex ] );

        cpuAimX += -r1;
        cpuAimX += aimOffset;
        cpuAimY = 32768;
        cpuAimX += aimBias;
        // Clamped so the CPU aim stays within 0..1.
        cpuAimX = cpuAimX < 0 ? 0 : cpuAimX > 65536 ? 65536 : cpuAimX;
    }

    public final void updateAimBias()
    {
        // The base bias shrinks with skill: 0.4 × (1 - 85 / 100) = 0.06 for a weight of 85.
        int value = 65536 - toFixed( skillWeights[ 7 ] ) / 100;
        aimBias = mul( aimBiasScale, value );

        // After 6 balls, totals[ 1 ] is scaled to a full innings and divided by totals[ 0 ]. With
        // 20 runs after 10 of 25 balls and 40 opposing, 20 × 25 / 10 = 50 and 50 / 40 = 1.25,
        // which passes the 1.0 threshold at no wickets and adds the penalty.
        if( ballCount > 6 )
        {
            int res = (int)( ( (long)( totals[ 1 ] * ballsPerMode[ GameState.variant ] / ballCount ) << 16 ) / ( totals[ 0 ] > 0 ? totals[ 0 ] : 1 ) );
            if( res > speedThresholds[ wickets ] )
                aimBias += mul( aimBiasScale, skillPenalty[ GameState.difficulty ][ wickets ] );
        }

        // The stored value becomes a random offset of up to ±bias, not the bias itself.
        aimBias = randRange( -aimBias, aimBias );
    }

    public SkiJump()
    {
        // Reseeds the shared generator with the low 32 bits of the current time in milliseconds.
        scratch = ( new int[ 2 ] );
        int seed = (int)System.currentTimeMillis();
        random.seed( seed );
    }

    public static final int randRange( int min, int max )
    {
        // Inclusive at both ends: randRange( -2, 2 ) takes a value 0..4 and shifts it down by 2.
        return Math.abs( ( random.next() ) ) % ( ( max - min ) + 1 ) + min;
    }

    // A random whole number from 0 to n - 1
    public final int random( int n )
    {
        // n must be at least 1; n = 0 makes the modulus zero, which throws ArithmeticException.
        return randRange( 0, n - 1 );
    }

    // Places the batter, the bowler and the ball where an innings starts
    public final void init()
    {
        batterPos[ 0 ] = startPosition[ 0 ];
        batterPos[ 1 ] = startPosition[ 1 ];
        batterPos[ 2 ] = startPosition[ 2 ];
        bowlerPos[ 0 ] = fieldEnd[ 0 ];
        bowlerPos[ 1 ] = fieldEnd[ 1 ];
        bowlerPos[ 2 ] = fieldEnd[ 2 ];
        // The ball goes back to rest with no velocity or bounces.
        resetPosition();
    }

    public final void resetPosition()
    {
        // restPosition lies half a unit left of the bowler end, at x -0.5, y -1.0 and height 1.5.
        position[ 0 ] = restPosition[ 0 ];
        position[ 1 ] = restPosition[ 1 ];
        position[ 2 ] = restPosition[ 2 ];
        velocity[ 0 ] = 0;
        velocity[ 1 ] = 0;
        velocity[ 2 ] = 0;
        bounces = 0;
    }

    public final int computeLandingOffset()
    {
        // Height change aimed for over the flight: 1.1 - 1.25 × (bowlAimY - 0.5) - 0.5, so a
        // centred bowlAimY gives 0.6.
        return landingLine[ 2 ] - mul( hitboxSize[ 2 ], bowlAimY - 32768 ) - 32768;
    }

    public final int computeDistance( int lift )
    {
        int landOffset = computeLandingOffset();
        int liftDelta = mul( gravity, lift );
        // Returns the starting vertical speed that makes z( t ) = z0 + v t + g t² / 2 drop by
        // exactly the landing offset after time lift: solving gives v = -(offset / t + g t / 2).
        return -( div( landOffset, lift ) + mul( liftDelta, 32768 ) );
    }

    public final void setupFlight( int drag )
    {
        // Delivery speed is 16 + drag × 4 by default, 25 when centred and 30 when powered, then
        // scaled by paceScale; drag 0.5 at pace 1.0 gives 18.
        int speed;
        if( nearCenter )
            speed = bowlSpeedCentered;
        else
            speed = bowlSpeedMin + mul( drag, bowlSpeedMax - bowlSpeedMin );
        if( bowlerPowered )
            speed = bowlSpeedPowered;
        int lift = mul( paceScale, speed );
        tmpDelta[ 0 ] = bowlTarget[ 0 ] - restPosition[ 0 ];
        tmpDelta[ 1 ] = bowlTarget[ 1 ] - restPosition[ 1 ];
        // The value normalizeXY returns is used as the distance to bowlTarget; divided by speed,
        // it becomes the flight time handed to computeDistance.
        int delta = VectorMath.normalizeXY( tmpDelta, tmpDelta );
        int gravSpeed = div( delta, lift );
        velocity[ 0 ] = mul( tmpDelta[ 0 ], lift );
        velocity[ 1 ] = mul( tmpDelta[ 1 ], lift );
        velocity[ 2 ] = computeDistance( gravSpeed );
        // Time for the ball to cover the 15 units from rest to the batter at its y speed, so the
        // phase's progress reaches 1.0 at the batter.
        phaseDuration = div( startPosition[ 1 ] - restPosition[ 1 ], velocity[ 1 ] );
    }

    public final void resetPhysics()
    {
        // bowlPower serves as the drag fraction for the delivery speed, and the bowler stands
        // still until predictCatch sets a run.
        setupFlight( bowlPower );
        bowlerVelocity[ 0 ] = 0;
        bowlerVelocity[ 1 ] = 0;
    }

    public final void handleInput( int selection )
    {
        // 0 and 3 set and clear inputHeld; 1 and 2 settle a pending catch as taken or dropped,
        // using the same codes resolveCatch sends.
        switch( selection )
        {
            case 0:
                inputHeld = true;
                return;

            case 1:
                resolveCatch( true );
                inputHeld = false;
                return;

            case 2:
                resolveCatch( false );
                inputHeld = false;
                return;

            case 3:
                inputHeld = false;
                break;

            default:
                break;
        }
    }

    public final boolean isWithinReach()
    {
        // Within reach means the ball's y lies strictly between the bowler's y and 7 units in
        // front of it.
        int delta = position[ 1 ] - bowlerPos[ 1 ];
        if( delta < catchDepth && delta > 0 )
            return true;
        return false;
    }

    public final void attemptCatch()
    {
        // A press with the ball in reach marks the catch as taken for checkCatch; an earlier press
        // is flagged as a fault instead.
        if( isWithinReach() )
        {
            catchTaken = true;
            return;
        }
        earlyRelease = true;
        CricketGameScreen.showFaultMessage();
    }

    // Predict where the ball's path meets the bowler's line (fieldEnd): the bowler runs there to catch it
    private void predictCatch()
    {
        // Time to reach the bowler line at the current y speed; x moves linearly and height
        // follows z0 + vz t + g t² / 2.
        int dy = fieldEnd[ 1 ] - position[ 1 ];
        int time = div( dy, velocity[ 1 ] );
        int dx = mul( velocity[ 0 ], time );
        dx += position[ 0 ];
        int timeSqr = mul( time, time );
        int lifX = mul( gravity, 32768 );
        int lifY = mul( velocity[ 2 ], time );
        lifY += mul( lifX, timeSqr );
        nextPos[ 0 ] = dx;
        nextPos[ 1 ] = fieldEnd[ 1 ];
        nextPos[ 2 ] = position[ 2 ] + lifY;
        // Catchable when the ball meets the line within 3.5 of centre and between 0 and 2.75 high;
        // the bowler's velocity is then set to arrive at that point at the same moment.
        if( Math.abs( nextPos[ 0 ] ) < catchReach && nextPos[ 2 ] < 180224 && nextPos[ 2 ] > 0 )
        {
            bowlerVelocity[ 0 ] = div( nextPos[ 0 ] - bowlerPos[ 0 ], time );
            bowlerVelocity[ 1 ] = div( nextPos[ 1 ] - bowlerPos[ 1 ], time );
            catchable = true;
            // The bowler's animation follows the side it runs to; with no sideways speed it is
            // left unchanged.
            if( bowlerVelocity[ 0 ] > 0 )
            {
                CricketGameScreen.setBowler( 2, 0 );
                return;
            }
            if( bowlerVelocity[ 0 ] < 0 )
            {
                CricketGameScreen.setBowler( 3, 0 );
                return;
            }
        }
        else
        {
            bowlerVelocity[ 0 ] = 0;
            bowlerVelocity[ 1 ] = 0;
        }
    }

    private void resolveCatch( boolean hasJumped )
    {
        if( hasJumped )
        {
            // A caught ball stops dead. bounces 8 satisfies update's bounce test for ending the
            // turn, but the turn still waits until the 2000 ms flightTimer runs out.
            resultType = 1;
            velocity[ 2 ] = velocity[ 1 ] = velocity[ 0 ] = 0;
            flightTimer = 2000;
            bounces = 8;
            CricketGameScreen.setBowler( 6, randRange( 0, 2 ) );
            catches++;
            if( CricketGameScreen.sceneActive )
                SoundManager.schedulePlay( 1, 8, false, 7 );
        }
        else
        {
            dropped = true;
            CricketGameScreen.showFaultMessage();
            CricketGameScreen.setBowler( 5, 0 );
            resultType = 0;
            runs = 0;
            if( CricketGameScreen.sceneActive )
                SoundManager.schedulePlay( 1, 6, false, 7 );
        }
        // A drop costs the bowler 2 from the meter, floored at 0.
        if( dropped )
            bowlMeter = bowlMeter - 2 < 0 ? 0 : bowlMeter - 2 > 10 ? 10 : bowlMeter - 2;
        catchable = false;
        bowlerVelocity[ 0 ] = 0;
        bowlerVelocity[ 1 ] = 0;
        // Role 1 holding the input settles the catch for both sides, so it sends event 15 with 1
        // for a catch and 2 for a drop.
        if( playerRole == 1 && inputHeld )
        {
            if( resultType == 1 )
                GameState.sendEvent( 15, 1 );
            else
                GameState.sendEvent( 15, 2 );
            inputHeld = false;
        }
    }

    public final void checkCatch()
    {
        // Runs when the ball crosses the bowler line; it acts only on a hit ball that predictCatch
        // found catchable and that arrives within 3.5 of the bowler's x.
        if( ballHit && catchable )
        {
            int pos = fieldEnd[ 0 ] - position[ 0 ];
            if( ( pos < 0 ? -pos : pos ) < catchReach && catchable )
            {
                // A CPU bowler may still take the catch on a skill roll; catchTaken may already be
                // set by attemptCatch.
                if( cpuBowling )
                    if( rollChance() )
                        catchTaken = true;
                // Role 0 holding the input leaves the decision to the other side, which answers
                // through handleInput.
                if( playerRole == 1 || !inputHeld )
                    resolveCatch( catchTaken );
            }
        }
    }

    public final void fillShotMeter( int delta )
    {
        // The sound plays only on the change that first fills the meter.
        if( shotMeter < 10 && shotMeter + delta >= 10 && CricketGameScreen.sceneActive )
            SoundManager.schedulePlay( 1, 5, false, 5 );
        shotMeter = shotMeter + delta < 0 ? 0 : shotMeter + delta > 10 ? 10 : shotMeter + delta;
        // A CPU batter from stage 11 gets a further half of delta with integer division, so +1
        // adds nothing more and +2 adds 1.
        if( cpuBatting && Progress.stage >= 11 )
            shotMeter = shotMeter + delta / 2 < 0 ? 0 : shotMeter + delta / 2 > 10 ? 10 : shotMeter + delta / 2;
    }

    private boolean stepPhysics()
    {
        // Acts only once the ball is below the ground or past y -100; otherwise the frame has no
        // bounce.
        if( position[ 2 ] >= 0 && position[ 1 ] >= -6553600 )
            return false;
        int fallSpeed = bounceDamping[ CricketGameScreen.level < 0 ? 0 : CricketGameScreen.level > 4 ? 4 : CricketGameScreen.level ];
        bounces++;
        // A caught ball sits on the ground without rebounding.
        if( resultType == 1 )
        {
            velocity[ 0 ] = 0;
            velocity[ 1 ] = 0;
            velocity[ 2 ] = 0;
            position[ 2 ] = 0;
            return true;
        }
        // The vertical speed is made upward and damped: level 2 halves it.
        velocity[ 2 ] = Math.abs( velocity[ 2 ] );
        velocity[ 2 ] = mul( velocity[ 2 ], fallSpeed );
        position[ 2 ] = 0;
        int fallSpeedRand = bounceScatter[ CricketGameScreen.level < 0 ? 0 : CricketGameScreen.level > 4 ? 4 : CricketGameScreen.level ];
        if( bowlerPowered )
            fallSpeedRand += poweredScatter;
        velocity[ 0 ] += randRange( -fallSpeedRand, fallSpeedRand );
        velocity[ 1 ] += randRange( -fallSpeedRand, fallSpeedRand );
        // The first ground contact is recorded for display. Later bounces that have not touched a
        // target lose a quarter of their horizontal speed.
        if( bounces == 1 )
            GameApp.gameScreen.recordBouncePos();
        else if( bounces > 1 && hitIndex == -1 )
        {
            velocity[ 0 ] = velocity[ 0 ] * 3 / 4;
            velocity[ 1 ] = velocity[ 1 ] * 3 / 4;
        }
        // startFlight raises bounces to at least 1, so the first landing after a hit is always
        // bounce 2, and this scores it. The distance is measured flat, from the batter to the
        // landing point.
        if( bounces == 2 && phase == 5 )
        {
            int distance = FixedMath.sqrt( mulRaw( batterPos[ 0 ] - position[ 0 ], batterPos[ 0 ] - position[ 0 ] ) + mulRaw( batterPos[ 1 ] - position[ 1 ], batterPos[ 1 ] - position[ 1 ] ) );
            velocity[ 0 ] = mul( velocity[ 0 ], 49152 );
            velocity[ 1 ] = mul( velocity[ 1 ], 49152 );
            // Only balls landing on the bowler's side of the batter score: under 20 units gives 0,
            // 20..30 gives 2, and over 30 gives 4. A distance of exactly 30 matches no branch and
            // leaves runs as it was.
            if( position[ 1 ] < batterPos[ 1 ] )
            {
                if( distance < nearDistance )
                    runs = 0;
                else if( distance < farDistance )
                {
                    runs = 2;
                    fillShotMeter( 1 );
                }
                else if( distance > farDistance )
                {
                    runs = 4;
                    fillShotMeter( 2 );
                }
                resultType = 0;
            }
            else
            {
                runs = 0;
                resultType = 0;
            }
            // Role 1 holding the input reports the outcome: 2 for a drop, 1 for a catch, otherwise
            // 3.
            if( playerRole == 1 && inputHeld )
            {
                int i;
                switch( resultType )
                {
                    case 0:
                        if( dropped )
                            i = 2;
                        else
                            i = 3;
                        break;

                    case 1:
                        i = 1;
                        break;

                    default:
                        i = 3;
                        break;
                }
                GameState.sendEvent( 15, i );
                inputHeld = false;
            }
        }

        // On level 1 a landing inside any of the four water circles stops the ball where it is.
        if( CricketGameScreen.level == 1 && ( isInside( waterA ) || isInside( waterB ) || isInside( waterC ) || isInside( waterD ) ) )
        {
            velocity[ 0 ] = 0;
            velocity[ 1 ] = 0;
            velocity[ 2 ] = 0;
            GameApp.gameScreen.recordSplashPos();
        }

        return true;
    }

    private void applyForce( int key, boolean flag )
    {
        // The deflected ball keeps a third of its full 3D speed.
        int vel = VectorMath.length( velocity );
        int i = vel / 3;
        // Wrap the angle into one turn
        for( ; key < 0; key += 0x1000001 )
            ;

        for( ; key > 0x1000000; key -= 0x1000001 )
            ;
        // Sets the direction from the angle: key 0 sends the ball toward +y, away from the bowler.
        // Adds 1.0 to the existing vertical speed.
        velocity[ 0 ] = -FixedMath.sin( key );
        velocity[ 1 ] = FixedMath.sin( key + 0x400000 );
        velocity[ 2 ] += 65536;
        velocity[ 0 ] = mul( velocity[ 0 ], i );
        velocity[ 1 ] = mul( velocity[ 1 ], i );
        // flag marks the ball striking the batter's body, which costs 3 from the shot meter and
        // any runs.
        if( flag )
        {
            shotMeter = shotMeter - 3 < 0 ? 0 : shotMeter - 3 > 10 ? 10 : shotMeter - 3;
            runs = 0;
            CricketGameScreen.setBatter( 2, 0 );
            if( CricketGameScreen.sceneActive )
                SoundManager.schedulePlay( 1, randRange( 2, 3 ), false, 6 );
        }
        // Counts the deflection as the first bounce, so the next ground contact is bounce 2.
        if( bounces == 0 )
            bounces++;
    }

    private void startFlight( int force )
    {
        if( CricketGameScreen.sceneActive )
            SoundManager.schedulePlay( 1, 0, false, 3 );

        // A CPU batter takes a random power from computeBatPower in place of the swing's batPower.
        int lif = 0;
        if( !cpuBatting )
            lif = batPower;
        else
            lif = computeBatPower();
        // A chosen direction adds 786432 (3/64 of a turn) per step of batDirection to the angle.
        if( batDirection != -999 )
            force += batDirection * 1572864 / 2;
        // Wrap the angle into one turn
        for( ; force < 0; force += 0x1000001 )
            ;

        for( ; force > 0x1000000; force -= 0x1000001 )
            ;
        // A centred delivery not met with a powered swing loses a quarter of its power.
        if( nearCenter && !batterPowered )
            lif = lif * 3 / 4;
        // Speed runs from 10 to 40 with power; power 0.5 gives 25.
        int i = mul( lif, maxPower - minPower ) + minPower;
        ballHit = true;
        // Angle 0 sends the ball along -y, toward the bowler. Vertical speed is 11 × power with
        // power floored at 0.25, so 0.5 gives 5.5.
        velocity[ 0 ] = -FixedMath.sin( force );
        velocity[ 1 ] = -FixedMath.sin( force + 0x400000 );
        velocity[ 2 ] = mul( liftFactor, lif > 16384 ? lif : 16384 );
        velocity[ 0 ] = mul( velocity[ 0 ], i );
        velocity[ 1 ] = mul( velocity[ 1 ], i );
        // A powered shot with no direction gains 6.0 of lift, and above 0.85 power it flies
        // straight along -y. A powered shot with a direction is 1.5 times as fast.
        if( batterPowered )
        {
            if( batDirection == -999 )
            {
                velocity[ 2 ] += 393216;
                if( lif > brakeFactor )
                {
                    velocity[ 0 ] = 0;
                    velocity[ 1 ] = -i;
                }
            }
            else
            {
                velocity[ 0 ] = velocity[ 0 ] * 3 / 2;
                velocity[ 1 ] = velocity[ 1 ] * 3 / 2;
            }
        }
        // Only unpowered shots can be caught.
        if( !batterPowered )
            predictCatch();
        if( bounces == 0 )
            bounces++;
    }

    public final void integrate( int dt )
    {
        if( phase == 4 )
        {
            // Before the hit, spin bends the ball sideways by (spin - 0.5) × 8 × swingScale,
            // doubled when powered; spin 0.75 at scale 1.0 gives 2.0.
            int r4 = mul( spin - 32768, swingForce );
            int r5 = mul( r4, swingScale );
            if( bowlerPowered )
                r5 *= 2;
            velocity[ 0 ] += mul( dt, r5 );
        }
        // Velocity is updated before position, so each step moves with the new velocity.
        velocity[ 2 ] += mul( dt, gravity );
        position[ 0 ] = position[ 0 ] + mul( velocity[ 0 ], dt );
        position[ 1 ] = position[ 1 ] + mul( velocity[ 1 ], dt );
        position[ 2 ] = position[ 2 ] + mul( velocity[ 2 ], dt );
    }

    public final void recordTrail()
    {
        // Recording stops once the ball has been settled with 8 or more bounces.
        if( bounces < 8 )
        {
            trail[ trailIndex ][ 0 ] = position[ 0 ];
            trail[ trailIndex ][ 1 ] = position[ 1 ];
            trail[ trailIndex ][ 2 ] = position[ 2 ];
            int mag = 0;
            // The current slot follows the ball until it lies 1 unit or more from the previous
            // slot; it then freezes and the next slot starts. Slot 0 always advances at once.
            if( trailIndex > 0 )
            {
                mag = FixedMath.sqrt( mulRaw( trail[ trailIndex ][ 0 ] - trail[ trailIndex - 1 ][ 0 ], trail[ trailIndex ][ 0 ] - trail[ trailIndex - 1 ][ 0 ] )
                                    + mulRaw( trail[ trailIndex ][ 1 ] - trail[ trailIndex - 1 ][ 1 ], trail[ trailIndex ][ 1 ] - trail[ trailIndex - 1 ][ 1 ] )
                                    + mulRaw( trail[ trailIndex ][ 2 ] - trail[ trailIndex - 1 ][ 2 ], trail[ trailIndex ][ 2 ] - trail[ trailIndex - 1 ][ 2 ] ) );
            }
            else
            {
                mag = 65536;
            }
            if( mag >= 65536 )
            {
                trailIndex++;
                // Clamped at the last of the 120 slots, so a long flight keeps overwriting slot
                // 119.
                trailIndex = trailIndex < 0 ? 0 : trailIndex > 119 ? 119 : trailIndex;
                trail[ trailIndex ][ 0 ] = position[ 0 ];
                trail[ trailIndex ][ 1 ] = position[ 1 ];
                trail[ trailIndex ][ 2 ] = position[ 2 ];
            }
        }
    }

    // Trace the flight back to the plane at the given y
    public final void projectOnto( int out[], int y )
    {
        // Steps back along a straight line at the current velocity, without gravity, by the time
        // (y now - y) / vy.
        out[ 0 ] = position[ 0 ];
        out[ 1 ] = y;
        out[ 2 ] = position[ 2 ];
        int time = div( position[ 1 ] - y, velocity[ 1 ] );
        out[ 0 ] -= mul( velocity[ 0 ], time );
        out[ 2 ] -= mul( velocity[ 2 ], time );
        // Height is taken as its magnitude, so a line traced below ground reports a positive
        // height.
        out[ 2 ] = Math.abs( out[ 2 ] );
    }

    public static final void reflect( int out[], int dir[], int n[] )
    {
        tmpNeg[ 0 ] = -n[ 0 ];
        tmpNeg[ 1 ] = -n[ 1 ];
        // Computes out = n + 2 (dir · -n) dir; collideCylinder passes the surface normal as dir
        // and the velocity as n, which reflects the velocity. Normal (1, 0) and velocity (-1, 0)
        // give (1, 0).
        int invDot = mul( dir[ 0 ], tmpNeg[ 0 ] ) + mul( dir[ 1 ], tmpNeg[ 1 ] );
        int s = mul( invDot, 131072 );
        out[ 0 ] = mul( dir[ 0 ], s );
        out[ 1 ] = mul( dir[ 1 ], s );
        out[ 0 ] += n[ 0 ];
        out[ 1 ] += n[ 1 ];
    }

    public final boolean isInside( int[] circle )
    {
        // A strict 2D test on x and y; height is ignored.
        if( mulRaw( circle[ 0 ] - position[ 0 ], circle[ 0 ] - position[ 0 ] )
          + mulRaw( circle[ 1 ] - position[ 1 ], circle[ 1 ] - position[ 1 ] ) < mulRaw( circle[ 2 ], circle[ 2 ] ) )
            return true;
        return false;
    }

    public final boolean collideCylinder( int[] cylinder )
    {
        // A ball above the cylinder's height passes over it.
        if( position[ 2 ] > cylinder[ 3 ] )
            return false;
        int radius = cylinder[ 2 ];
        if( mulRaw( cylinder[ 0 ] - position[ 0 ], cylinder[ 0 ] - position[ 0 ] )
          + mulRaw( cylinder[ 1 ] - position[ 1 ], cylinder[ 1 ] - position[ 1 ] ) < mulRaw( radius, radius ) )
        {
            // Reflects the direction about the outward normal and rebuilds the velocity from the
            // speed before the hit, halved unless the batter was powered; vertical speed is
            // untouched.
            int speed = VectorMath.normalizeXY( velocity, velocity );
            tmpNormal[ 0 ] = position[ 0 ] - cylinder[ 0 ];
            tmpNormal[ 1 ] = position[ 1 ] - cylinder[ 1 ];
            VectorMath.normalizeXY( tmpNormal, tmpNormal );
            reflect( tmpReflect, tmpNormal, velocity );
            if( !batterPowered )
                speed /= 2;
            velocity[ 0 ] = mul( tmpReflect[ 0 ], speed );
            velocity[ 1 ] = mul( tmpReflect[ 1 ], speed );
            return true;
        }
        return false;
    }

    public final boolean collideBox( int[] box )
    {
        // The box is widened by 0.5 on each side in x and y, and the ball must be below its
        // height.
        if( position[ 0 ] < box[ 0 ] + 32768 && position[ 0 ] > box[ 1 ] - 32768 && position[ 1 ] < box[ 2 ] + 32768
            && position[ 1 ] > box[ 3 ] - 32768 && position[ 2 ] < box[ 4 ] )
        {
            // The face closest to the ball sets the bounce axis; a ball 512 or more units from
            // every face picks none.
            int[] gaps = { Math.abs( box[ 0 ] - position[ 0 ] ),
                           Math.abs( box[ 1 ] - position[ 0 ] ),
                           Math.abs( box[ 2 ] - position[ 1 ] ),
                           Math.abs( box[ 3 ] - position[ 1 ] ) };
            int nearest = 33554432;
            int side = -1;
            for( int n = 0; n < 4; n++ )
            {
                if( gaps[ n ] < nearest )
                {
                    side = n;
                    nearest = gaps[ n ];
                }
            }
            // Bounce off the nearest face
            switch( side )
            {
                // Face 0 is maxX, so the ball is sent toward +x, out through that face; each case
                // sends it out through its own face.
                case 0:
                    velocity[ 0 ] = Math.abs( velocity[ 0 ] );
                    break;
                case 1:
                    velocity[ 0 ] = -Math.abs( velocity[ 0 ] );
                    break;
                case 2:
                    velocity[ 1 ] = Math.abs( velocity[ 1 ] );
                    break;
                case 3:
                    velocity[ 1 ] = -Math.abs( velocity[ 1 ] );
                    break;
                default:
                    break;
            }
            // Unpowered balls lose half their horizontal speed, and on level 0 they lose half
            // again, down to a quarter.
            if( !batterPowered )
            {
                velocity[ 0 ] /= 2;
                velocity[ 1 ] /= 2;
            }
            if( CricketGameScreen.level == 0 )
            {
                velocity[ 0 ] /= 2;
                velocity[ 1 ] /= 2;
            }
            return true;
        }
        return false;
    }

    // Eight points around the base and eight around the top
    private int[][] buildCylinder( int[] cylinder )
    {
        // toFixed( n ) × 32 is n × 2^21, one eighth of a 0x1000000 turn, and the 4194304 offset
        // turns sin into cos. Points 0..7 lie on the ground and points 8..15 lie at the top
        // height.
        int[][] points = new int[ 16 ][ 3 ];
        for( int n = 0; n < 8; n++ )
        {
            int sin = FixedMath.sin( toFixed( n ) * 32 );
            int cos = FixedMath.sin( toFixed( n ) * 32 + 4194304 );
            points[ n ][ 0 ] = cylinder[ 0 ] + mul( sin, cylinder[ 2 ] );
            points[ n ][ 1 ] = cylinder[ 1 ] + mul( cos, cylinder[ 2 ] );
            points[ n ][ 2 ] = 0;
            points[ 8 + n ][ 0 ] = cylinder[ 0 ] + mul( sin, cylinder[ 2 ] );
            points[ 8 + n ][ 1 ] = cylinder[ 1 ] + mul( cos, cylinder[ 2 ] );
            points[ 8 + n ][ 2 ] = cylinder[ 3 ];
        }
        return points;
    }

    private int[][] buildBox( int[] box )
    {
        // Corners run (maxX, maxY), (minX, maxY), (minX, minY), (maxX, minY), with points 4..7
        // copying them at the box height.
        int[][] points = new int[ 8 ][ 3 ];
        points[ 0 ][ 0 ] = box[ 0 ];
        points[ 0 ][ 1 ] = box[ 2 ];
        points[ 1 ][ 0 ] = box[ 1 ];
        points[ 1 ][ 1 ] = box[ 2 ];
        points[ 2 ][ 0 ] = box[ 1 ];
        points[ 2 ][ 1 ] = box[ 3 ];
        points[ 3 ][ 0 ] = box[ 0 ];
        points[ 3 ][ 1 ] = box[ 3 ];
        for( int n = 0; n < 4; n++ )
        {
            points[ n ][ 2 ] = 0;
            points[ n + 4 ][ 0 ] = points[ n ][ 0 ];
            points[ n + 4 ][ 1 ] = points[ n ][ 1 ];
            points[ n + 4 ][ 2 ] = box[ 4 ];
        }
        return points;
    }

    public final void buildColliders()
    {
        int level = CricketGameScreen.level;
        // Rebuilt from empty so that no points from a previous level remain; levels outside 0..3
        // leave it empty.
        colliders.removeAllElements();
        if( level >= 0 && level < 4 )
        {
            int[][] boxes = targetShapes[ level ][ 0 ];
            if( boxes != null )
            {
                for( int n = 0; n < boxes.length; n++ )
                    colliders.addElement( buildBox( boxes[ n ] ) );
            }
            int[][] cylinders = targetShapes[ level ][ 1 ];
            if( cylinders != null )
            {
                for( int n = 0; n < cylinders.length; n++ )
                    colliders.addElement( buildCylinder( cylinders[ n ] ) );
            }
        }
    }

    public final void getTargetCenter( int[] out, int index )
    {
        // index follows the target numbering of boxes first, then cylinders, and level must be
        // 0..3. The height returned is half the shape's height.
        int level = CricketGameScreen.level;
        int boxCount = 0;
        int[][] boxes = targetShapes[ level ][ 0 ];
        if( boxes != null )
            boxCount = boxes.length;
        if( index < boxCount )
        {
            int[] box = boxes[ index ];
            out[ 0 ] = box[ 0 ] + box[ 1 ] >> 1;
            out[ 1 ] = box[ 2 ] + box[ 3 ] >> 1;
            out[ 2 ] = box[ 4 ] >> 1;
            return;
        }
        int[] cylinder = targetShapes[ level ][ 1 ][ index - boxCount ];
        out[ 0 ] = cylinder[ 0 ];
        out[ 1 ] = cylinder[ 1 ];
        out[ 2 ] = cylinder[ 3 ] >> 1;
    }

    public final void touchTarget( int index )
    {
        // Records the hit on both masks and cancels any pending catch, since a ball that touched a
        // target cannot then be caught.
        trickHits++;
        hitIndex = index;
        touchedMask |= 1 << index;
        scoredMask |= 1 << index;
        GameApp.gameScreen.recordBallPos();
        if( catchable )
            catchable = false;
    }

    public final boolean isTouched( int index )
    {
        if( ( touchedMask & 1 << index ) != 0 )
            return true;
        return false;
    }

    public final void awardTarget( int level, int index )
    {
        // A caught ball scores no target points.
        if( resultType == 1 )
            return;
        int points = trickPoints[ level ][ index ];
        if( points > 0 )
        {
            targetPoints += points;
            GameApp.gameScreen.addScoreEffect( position, new StringBuffer().append( "+" ).append( points ).toString() );
            if( CricketGameScreen.sceneActive )
                SoundManager.schedulePlay( 1, 4, false, 4 );
        }
        // touchTarget has not yet set this target's bit, so the current index is exempt; any other
        // open target worth points returns early.
        for( int n = 0; n < trickPoints[ level ].length; n++ )
        {
            if( trickPoints[ level ][ n ] > 0 && ( scoredMask & 1 << n ) == 0 && n != index )
                return;
        }
        // Every target has been hit: award the remaining ones as a bonus
        for( int n = 0; n < trickPoints[ level ].length; n++ )
        {
            if( trickPoints[ level ][ n ] > 0 && n != index )
            {
                try
                {
                    int boxCount = 0;
                    int[][] boxes = targetShapes[ level ][ 0 ];
                    if( boxes != null )
                        boxCount = boxes.length;
                    int bonus = trickPoints[ level ][ n ];
                    targetPoints += bonus;
                    if( n < boxCount )
                    {
                        int[] box = boxes[ n ];
                        popupPos[ 0 ] = box[ 0 ] + box[ 1 ] >> 1;
                        popupPos[ 1 ] = box[ 2 ] + box[ 3 ] >> 1;
                        popupPos[ 2 ] = box[ 4 ] >> 1;
                        GameApp.gameScreen.addScoreEffect( popupPos, new StringBuffer().append( "+" ).append( bonus ).toString() );
                    }
                    else
                    {
                        int[][] cylinders = targetShapes[ level ][ 1 ];
                        if( cylinders != null )
                        {
                            int[] cylinder = cylinders[ n - boxCount ];
                            popupPos[ 0 ] = cylinder[ 0 ];
                            popupPos[ 1 ] = cylinder[ 1 ];
                            popupPos[ 2 ] = cylinder[ 3 ] >> 1;
                            GameApp.gameScreen.addScoreEffect( popupPos, new StringBuffer().append( "+" ).append( bonus ).toString() );
                        }
                    }
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
        allTargetsHit = true;
    }

    public final void checkTargets()
    {
        // Practice has no targets.
        if( CricketGameScreen.practice )
            return;
        int level = CricketGameScreen.level;
        int boxCount = 0;
        int[][] boxes = targetShapes[ level ][ 0 ];
        if( boxes != null )
        {
            boxCount = boxes.length;
            for( int n = 0; n < boxes.length; n++ )
            {
                // Points go only to the first touch of a target during a ball; touchedMask is
                // cleared each turn, so a target scored on an earlier ball can score again.
                if( hitIndex != n && collideBox( boxes[ n ] ) )
                {
                    if( !isTouched( n ) )
                        awardTarget( level, n );
                    touchTarget( n );
                }
            }
        }
        int[][] cylinders = targetShapes[ level ][ 1 ];
        if( cylinders != null )
        {
            // Cylinder target numbers continue after the boxes, so n - boxCount indexes the
            // cylinder table.
            for( int n = boxCount; n < cylinders.length + boxCount; n++ )
            {
                if( hitIndex != n && collideCylinder( cylinders[ n - boxCount ] ) )
                {
                    if( !isTouched( n ) )
                        awardTarget( level, n );
                    touchTarget( n );
                }
            }
        }
    }

    public final void checkHoop( int index )
    {
        // Runs when the ball crosses the hoop's y toward the bowler. The ball must be within half
        // the hoop's width in x, above the hoop's base and within its height, and it must have
        // been hit.
        if( CricketGameScreen.crowdState == null )
            return;
        if( CricketGameScreen.level != -1 && resultType != 1 )
        {
            int dx = Math.abs( position[ 0 ] - CricketGameScreen.crowdState[ index ][ 0 ] );
            int dz = position[ 2 ] - CricketGameScreen.crowdState[ index ][ 2 ];
            if( dx < CricketGameScreen.crowdPaths[ CricketGameScreen.level ][ index ][ 0 ] / 2 && dz < CricketGameScreen.crowdPaths[ CricketGameScreen.level ][ index ][ 1 ] && dz > 0 && ballHit )
            {
                // The ball is slowed to a quarter of its y speed and turned back toward +y. The
                // shot meter is filled in full.
                velocity[ 1 ] = Math.abs( velocity[ 1 ] ) / 4;
                CricketGameScreen.crowdHit = true;
                fillShotMeter( 10 );
                GameApp.gameScreen.addScoreEffect( position, null );
                passedHoop = true;
                if( catchable )
                    catchable = false;
            }
        }
    }

    private void syncNetwork()
    {
        if( GameState.multiplayer != 0 )
        {
            // The side integrating the ball sends its bat power, direction, position and velocity
            // as events 7..13 each frame.
            if( localControl )
            {
                GameState.sendEvent( 7, batPower );
                GameState.sendEvent( 16, batDirection );
                GameState.sendEvent( 8, position[ 0 ] );
                GameState.sendEvent( 9, position[ 1 ] );
                GameState.sendEvent( 10, position[ 2 ] );
                GameState.sendEvent( 11, velocity[ 0 ] );
                GameState.sendEvent( 12, velocity[ 1 ] );
                GameState.sendEvent( 13, velocity[ 2 ] );
            }
            // Role 0 takes control with event 15 value 0 once a catchable ball is within reach
            // after the delivery phase. Role 1 hands it back with value 3 when the ball leaves
            // reach; these match handleInput's 0 and 3.
            if( playerRole == 0 && !inputHeld && catchable && isWithinReach() && phase > 4 )
            {
                GameState.sendEvent( 15, 0 );
                inputHeld = true;
            }
            else if( playerRole == 1 && inputHeld && !isWithinReach() )
            {
                GameState.sendEvent( 15, 3 );
                inputHeld = false;
            }
        }
    }

    public final void updateFlight()
    {
        // The crossing tests compare previousY from the last frame with the new y, so each plane
        // fires on the one frame the ball passes it.
        int dt = Application.frameDelta;
        boolean wasBeforePlayer = previousY < batterPos[ 1 ];
        boolean wasBeforeLanding = previousY < landingLine[ 1 ];
        boolean wasBeforeTakeoff = previousY < takeoffLine[ 1 ];
        boolean wasAboveGround = previousY > bowlerPos[ 1 ];
        boolean wasAboveFirstHoop = false;
        boolean wasAboveSecondHoop = false;
        if( CricketGameScreen.crowdActive && CricketGameScreen.crowdState != null )
        {
            wasAboveFirstHoop = !CricketGameScreen.practice && previousY > CricketGameScreen.crowdState[ 0 ][ 1 ];
            wasAboveSecondHoop = !CricketGameScreen.practice && CricketGameScreen.crowdState.length > 1 && previousY > CricketGameScreen.crowdState[ 1 ][ 1 ];
        }
        // In multiplayer only the controlling side integrates; the other side only records the
        // trail and runs the checks on the ball state.
        localControl = playerRole == 0 && !inputHeld || playerRole == 1 && inputHeld;
        if( GameState.multiplayer == 0 || localControl )
            integrate( dt );
        recordTrail();
        boolean pastPlayer = position[ 1 ] > batterPos[ 1 ];
        boolean pastLanding = position[ 1 ] > landingLine[ 1 ];
        boolean pastTakeoff = position[ 1 ] > takeoffLine[ 1 ];
        boolean belowGround = position[ 1 ] < bowlerPos[ 1 ];
        boolean crossedFirstHoop = false;
        boolean crossedSecondHoop = false;
        // The bowler line is checked before targets and bounces, and the stumps line only while
        // the ball is unhit. previousY is updated last so that every test this frame saw the same
        // old value.
        if( wasAboveGround && belowGround )
            checkCatch();
        syncNetwork();
        checkTargets();
        stepPhysics();
        if( CricketGameScreen.crowdActive && CricketGameScreen.crowdState != null )
        {
            boolean belowFirstHoop = !CricketGameScreen.practice && position[ 1 ] < CricketGameScreen.crowdState[ 0 ][ 1 ];
            boolean belowSecondHoop = !CricketGameScreen.practice && CricketGameScreen.crowdState.length > 1 && position[ 1 ] < CricketGameScreen.crowdState[ 1 ][ 1 ];
            if( wasAboveFirstHoop && belowFirstHoop )
                checkHoop( 0 );
            if( wasAboveSecondHoop && belowSecondHoop )
                checkHoop( 1 );
        }
        if( wasBeforeLanding && pastLanding )
            markStumpsCrossing();
        if( wasBeforePlayer && pastPlayer )
            checkBatterLine();
        if( wasBeforeTakeoff && pastTakeoff && !ballHit )
            checkStumps();
        previousY = position[ 1 ];
    }

    public final void checkBatterLine()
    {
        // For a human batter, bar state 0 means no swing (a miss) and state 1 a late swing. State
        // 2 with under 0.25 power counts as an early swing for either batter.
        if( !cpuBatting )
        {
            if( CricketGameScreen.leftPowerBar.state == 0 )
            {
                missedBall = true;
                CricketGameScreen.showFaultMessage();
            }
            if( CricketGameScreen.leftPowerBar.state == 1 )
            {
                swungLate = true;
                CricketGameScreen.showFaultMessage();
                CricketGameScreen.leftPowerBar.stopAtMarker();
            }
        }
        if( CricketGameScreen.leftPowerBar.state == 2 && batPower < 16384 )
        {
            swungEarly = true;
            CricketGameScreen.showFaultMessage();
        }
        // The bat gate spans from the batter's x - 1.85 to x - 1.0; a batter at x 1.0 gets
        // -0.85..0.
        edgeRight = batterPos[ 0 ] - gateOffset;
        edgeLeft = batterPos[ 0 ] - gateOffset - edgeMargin;
        projectOnto( batterCrossing, batterPos[ 1 ] );
        // A hit needs the ball inside the gate, under 2.0 high, and a swing: batPower stays at -1
        // from windup until one is made, unless the CPU bats.
        if( batterCrossing[ 0 ] > edgeLeft && batterCrossing[ 0 ] < edgeRight && batterCrossing[ 2 ] < maxHeight && ( batPower > 0 || cpuBatting ) )
        {
            hitBall();
            return;
        }
        checkBodyHit();
    }

    // The ball hits the batter when it passes between the bat and the batter
    public final void checkBodyHit()
    {
        // The body spans from the bat gate's right edge to the batter's x + 0.5.
        batterEdge = batterPos[ 0 ] + halfWidth;
        if( batterCrossing[ 0 ] > edgeRight && batterCrossing[ 0 ] < batterEdge && batterCrossing[ 2 ] < maxHeight )
        {
            // The offset from the body's middle is doubled and turned into an angle of -32 per
            // unit. The deflection sends the ball back from the batter, and the phase moves to 6.
            int time = batterCrossing[ 0 ] - ( edgeRight + batterEdge >> 1 );
            time = mul( time, invHalfWidth );
            applyForce( mul( time, -2097152 ), true );
            setState( 6 );
        }
    }

    public final void hitBall()
    {
        // dst is the offset from the gate centre divided by 0.85, roughly -0.5..0.5. The crossing
        // point is also projected to screen space and rounded toward zero to whole units.
        int dst = batterCrossing[ 0 ] - ( edgeRight + edgeLeft >> 1 );
        dst = mul( dst, invSpread );
        FixedMath.project( impactPos, batterCrossing );

        impactPos[ 0 ] = ( impactPos[ 0 ] < 0 ) ? -( -impactPos[ 0 ] >> 16 ) : ( impactPos[ 0 ] >> 16 );
        impactPos[ 1 ] = ( impactPos[ 1 ] < 0 ) ? -( -impactPos[ 1 ] >> 16 ) : ( impactPos[ 1 ] >> 16 );

        // Powered or centred deliveries need the bat nearer the gate centre; outside the allowed
        // offset the ball glances off with no flag, and the phase moves to 6.
        if( ( bowlerPowered && ( dst < 0 ? -dst : dst ) > sweetSpotPowered ) || ( nearCenter && ( dst < 0 ? -dst : dst ) > sweetSpotCentered ) || (
                bowlerPowered && nearCenter && ( dst < 0 ? -dst : dst ) > sweetSpotBoth ) )
        {
            applyForce( -mul( dst, -2097152 ), false );
            setState( 6 );
            return;
        }
        // The angle is -32 per unit of dst, or -24 when a direction will be added; dst 0.25 gives
        // -8.0, which is 1/32 of a turn.
        int force;
        if( batDirection == -999 )
            force = mul( dst, -2097152 );
        else
            force = mul( dst, -1572864 );
        startFlight( force );
        setState( 5 );
    }

    public final void checkStumps()
    {
        // After crossing the stumps line unhit, a ball within 0.75 of centre and under 1.725 high
        // hits the stumps (result 5). Any other ball is result 4; both move to phase 6.
        projectOnto( takeoffCrossing, takeoffLine[ 1 ] );
        if( Math.abs( takeoffCrossing[ 0 ] ) < hitboxSize[ 0 ] >> 1 && takeoffCrossing[ 2 ] < landingLine[ 2 ] + ( hitboxSize[ 2 ] >> 1 ) )
        {
            resultType = 5;
            CricketGameScreen.setBowler( 6, randRange( 0, 2 ) );
            setState( 6 );
            if( CricketGameScreen.sceneActive )
            {
                SoundManager.schedulePlay( 1, 1, false, 6 );
                return;
            }
        }
        else
        {
            resultType = 4;
            setState( 6 );
        }
    }

    public final void markStumpsCrossing()
    {
        // Projects the ball's crossing of the landing line to screen space and rounds it toward
        // zero.
        projectOnto( markerCrossing, landingLine[ 1 ] );
        FixedMath.project( markerPos, markerCrossing );
        markerPos[ 0 ] = ( markerPos[ 0 ] < 0 ) ? -( -markerPos[ 0 ] >> 16 ) : ( markerPos[ 0 ] >> 16 );
        markerPos[ 1 ] = ( markerPos[ 1 ] < 0 ) ? -( -markerPos[ 1 ] >> 16 ) : ( markerPos[ 1 ] >> 16 );
    }

    public final void reset()
    {
        ScoreScreen.resetScores();
        // Variant 2 starts on 2 wickets, so the first dismissal reaches the 3 that ends the
        // innings.
        if( GameState.variant == 2 )
            wickets = 2;
        else
            wickets = 0;
        catches = 0;
        round = 0;
        forfeited = false;
        totals[ 0 ] = 0;
        totals[ 1 ] = 0;
        ballCount = 0;
        scoredMask = 0;
        trickHits = 0;
        // Multiplayer mode 2 starts as role 1; every other mode starts as role 0.
        if( GameState.multiplayer == 2 )
            playerRole = 1;
        else
            playerRole = 0;
        timeLeft = 3000;
        inningsOver = false;
        bowlAimX = 32768;
        bowlAimY = 32768;
        spin = 32768;
        aimX = 32768;
        aimY = 32768;
        batterPos[ 0 ] = startPosition[ 0 ];
        batterPos[ 1 ] = startPosition[ 1 ];
        batterPos[ 2 ] = startPosition[ 2 ];
        bowlerPos[ 0 ] = fieldEnd[ 0 ];
        bowlerPos[ 1 ] = fieldEnd[ 1 ];
        bowlerPos[ 2 ] = fieldEnd[ 2 ];
        shotMeter = 0;
        bowlMeter = 0;
        // Practice starts in phase 9; every other mode starts a turn in phase 0.
        if( CricketGameScreen.practice )
        {
            setState( 9 );
            return;
        }
        setState( 0 );
    }

    public final void takeWicket()
    {
        wickets++;
        // Only exactly 3 ends the innings; wickets is reset per innings.
        if( wickets == 3 )
            endInnings();
    }

    public final void endInnings()
    {
        // Keeps the recorded ball count at least 1 for ScoreScreen.
        if( ballCount == 0 )
            ballCount = 1;

        ScoreScreen.runTotals[ playerRole ] = totals[ playerRole ];
        ScoreScreen.trickCounts[ playerRole ] = trickHits;
        // Catches go to the other role, the side that was fielding.
        ScoreScreen.catchCounts[ 1 - playerRole ] = catches;
        ScoreScreen.ballCounts[ playerRole ] = ballCount;

        // Variant 2 ends the match after its single innings; other variants end after the second
        // round. Either way inningsOver makes the next startTurn call nextInnings.
        if( GameState.variant == 2 )
        {
            if( wickets == 3 )
            {
                CricketGameScreen.onMatchOver();
                timeLeft = 3000;
            }
            else
            {
                CricketGameScreen.onMatchOver();
                timeLeft = 3000;
            }
        }
        else if( round >= 1 )
        {
            CricketGameScreen.onMatchOver();
            timeLeft = 3000;
        }
        inningsOver = true;
    }

    // The player gives up: no innings is left to play, so the match ends now and the player loses it
    public final void forfeit()
    {
        // round is set to 1 so that endInnings treats this as the last innings.
        forfeited = true;
        round = 1;
        endInnings();
        CricketGameScreen.paused = false;
    }

    public final void nextInnings()
    {
        wickets = 0;
        catches = 0;
        ballCount = 0;
        shotMeter = 0;
        bowlMeter = 0;
        batterPowered = false;
        bowlerPowered = false;
        round++;
        scoredMask = 0;
        trickHits = 0;
        inningsOver = false;
        // Variant 2 keeps the same roles; other variants swap batting and bowling.
        if( GameState.variant == 2 )
            return;
        if( playerRole == 1 )
            playerRole = 0;
        else
            playerRole = 1;
        CricketGameScreen.updateSideAnims();
    }

    private void startTurn()
    {
        phaseDuration = 65536;
        aimX = 32768;
        aimY = 32768;
        bowlAimX = 32768;
        bowlAimY = 32768;
        // A finished innings rolls over here, before the roles and sides are read.
        if( inningsOver )
            nextInnings();
        if( playerRole == 0 )
        {
            batterSide = 0;
            bowlerSide = 1;
        }
        else
        {
            batterSide = 1;
            bowlerSide = 0;
        }
        ballCount++;
        trailIndex = 0;
        runs = -1;
        targetPoints = 0;
        resultType = -1;
        passedHoop = false;
        inputHeld = false;
        swungLate = false;
        mistimedSwing = false;
        missedBall = false;
        swungEarly = false;
        earlyRelease = false;
        wideRelease = false;
        // Full meters power this ball; at stage 12 of variant 2 the third ball is always powered.
        batterPowered = shotMeter == 10;
        bowlerPowered = bowlMeter == 10;
        if( GameState.variant == 2 && Progress.stage == 12 && ballCount == 3 )
            bowlerPowered = true;
        catchTaken = false;
        catchable = false;
        dropped = false;
        ballHit = false;
        if( allTargetsHit )
        {
            scoredMask = 0;
            allTargetsHit = false;
        }
        touchedMask = 0;
        hitIndex = -1;
        bowlerPos[ 0 ] = fieldEnd[ 0 ];
        bowlerPos[ 1 ] = fieldEnd[ 1 ];
        bowlerPos[ 2 ] = fieldEnd[ 2 ];
        paceScale = 65536;
        swingScale = 65536;
        batDirection = -999;
        // In single player the CPU takes the role the human does not play: role 0 has a CPU bowler
        // and role 1 a CPU batter. Practice has the CPU on both.
        cpuBatting = GameState.multiplayer == 0 && playerRole == 1 || CricketGameScreen.practice;
        cpuBowling = GameState.multiplayer == 0 && playerRole == 0 || CricketGameScreen.practice;
        if( GameState.multiplayer != 0 )
            GameState.sendEvent( 14, stateHash() );
    }

    private void startAim()
    {
        // Role 0 does not wait; role 1 waits 4.0. A CPU bowler picks its power once, here.
        phaseDuration = playerRole == 0 ? 0 : 262144;
        if( cpuBowling )
            bowlPower = computeBowlPower( pickPowerZone() );
        else
            bowlPower = 32768;
        nearCenter = false;
        syncing = false;
    }

    private void startWindup()
    {
        resetPosition();
        // Windup lasts 2.5. batPower -1 marks no swing yet, and paceIndex is 2 when centred, 0
        // below 0.5 and 1 above.
        phaseDuration = 163840;
        spin = 32768;
        batPower = -65536;
        if( Math.abs( bowlPower - 32768 ) < centerWindow )
            paceIndex = 2;
        else
            paceIndex = bowlPower < 32768 ? 0 : 1;
        if( cpuBowling )
        {
            chooseBowlAim();
            // From stage 7 the CPU may change its aim during windup: a draw of 0..(13 - stage)
            // under 0.5 succeeds, about one in eight at stage 9.
            if( Progress.stage >= 7 )
            {
                int chance = 13 - Progress.stage;
                if( randRange( 0, toFixed( chance ) ) < 32768 )
                {
                    aimChangePending = true;
                    aimChangeTime = randRange( 32768, 49152 );
                }
            }
        }
        if( cpuBatting )
        {
            updateAimBias();
            updateCpuAim();
        }
    }

    private void startRelease()
    {
        // The delivery's velocity is fixed before the CPU batter re-aims and picks a direction.
        resetPhysics();
        if( cpuBatting )
        {
            updateCpuAim();
            batDirection = pickTarget( CricketGameScreen.level );
            // From stage 6, a centred delivery without a side pick gets a random direction from
            // two draws: the first positive gives 1, otherwise a negative second gives -1 and
            // anything else 0.
            if( ( batDirection == -999 || batDirection == 0 ) && nearCenter && Progress.stage > 5 )
                batDirection = randRange( -65536, 65536 ) > 0 ? 1 : randRange( -65536, 65536 ) < 0 ? -1 : 0;
        }
    }

    private void finishTurn()
    {
        phaseDuration = 196608;
        catchTaken = false;
        catchable = false;
        introShown = false;
        // A powered ball spends the bowl meter; any other ball adds 1.
        if( bowlerPowered )
        {
            bowlerPowered = false;
            bowlMeter = 0;
        }
        else
        {
            bowlMeter = bowlMeter + 1 < 0 ? 0 : bowlMeter + 1 > 10 ? 10 : bowlMeter + 1;
        }
        // Compared afterward to flag crossing a multiple of 50 runs.
        int previousScoreStep = totals[ playerRole ] / 50;
        String message = "";
        switch( resultType )
        {
            case 0:
                message = new StringBuffer().append( "" ).append( Localizer.getString( 186 ) ).append( " " ).append( runs ).toString();
                // Twos and fours are counted before a powered shot doubles the runs.
                if( runs == 2 )
                    ScoreScreen.twoCounts[ playerRole ]++;
                if( runs == 4 )
                    ScoreScreen.fourCounts[ playerRole ]++;
                if( batterPowered )
                {
                    runs *= 2;
                    message = new StringBuffer().append( message ).append( "" ).append( Localizer.getString( 187 ) ).append( "" ).toString();
                }
                totals[ playerRole ] += runs + targetPoints;
                // A ball with no runs, no targets and no drop adds 2 to the bowl meter, plus 1
                // more for a CPU bowler from stage 9.
                if( runs == 0 && targetPoints == 0 && !dropped )
                {
                    bowlMeter = bowlMeter + 2 < 0 ? 0 : bowlMeter + 2 > 10 ? 10 : bowlMeter + 2;
                    if( cpuBowling && Progress.stage >= 9 )
                        bowlMeter = bowlMeter + 1 < 0 ? 0 : bowlMeter + 1 > 10 ? 10 : bowlMeter + 1;
                }
                // The extra sound plays only for target points, more than 6 runs or a hoop, with
                // the scene active.
                if( targetPoints <= 0 && runs <= 6 && !passedHoop || !CricketGameScreen.sceneActive )
                    break;
                SoundManager.schedulePlay( 1, 7, false, 7 );
                break;
            case 1:
                message = new StringBuffer().append( "" ).append( Localizer.getString( 188 ) ).append( "" ).toString();
                targetPoints = 0;
                takeWicket();
                break;
            // Scored as a wide: one run, a wide counted against the bowling side, the ball not
            // counted outside practice, and 1 onto the shot meter.
            case 4:
                message = new StringBuffer().append( "" ).append( Localizer.getString( 191 ) ).append( "" ).toString();
                targetPoints = 0;
                totals[ playerRole ]++;
                ScoreScreen.wideCounts[ 1 - playerRole ]++;
                if( !CricketGameScreen.practice )
                    ballCount--;
                fillShotMeter( 1 );
                break;
            case 5:
                ScoreScreen.wicketTotals[ playerRole ]++;
                takeWicket();
                if( GameState.variant == 2 )
                {
                    message = new StringBuffer().append( "" ).append( Localizer.getString( 189 ) ).append( "" ).toString();
                }
                else if( wickets == 3 )
                {
                    message = new StringBuffer().append( "" ).append( Localizer.getString( 192 ) ).append( " " ).append( wickets ).append( "! " )
                            .append( Localizer.getString( 189 ) ).append( "" ).toString();
                }
                else
                {
                    message = new StringBuffer().append( "" ).append( Localizer.getString( 192 ) ).append( " " ).append( wickets ).append( "!" ).toString();
                }
                if( wickets == 3 )
                    targetPoints = 0;
                break;
            default:
                break;
        }
        CricketGameScreen.showMessage( message );
        if( previousScoreStep != totals[ playerRole ] / 50 )
            CricketGameScreen.scoreMilestone = true;
        // A powered shot spends a full shot meter, unless the ball was a wide or went through a
        // hoop.
        if( batterPowered )
        {
            if( resultType != 4 && shotMeter == 10 && !passedHoop )
                shotMeter = 0;
            batterPowered = false;
        }
        // In the second round the innings ends as soon as the batting side passes the other total;
        // otherwise it ends when the balls run out, or after 3 practice balls.
        if( round == 1 && totals[ playerRole ] > totals[ 1 - playerRole ] )
        {
            endInnings();
            return;
        }
        if( ballCount >= ballsPerMode[ GameState.variant ] )
        {
            endInnings();
            return;
        }
        if( CricketGameScreen.practice && ballCount >= 3 )
            endInnings();
    }

    public final void setState( int newPhase )
    {
        // Bit 0x10 of the key state is cleared on every change. A repeated move into phase 7 is
        // ignored so that finishTurn cannot run twice.
        GameBase.keyState &= ~0x10;
        if( phase == 7 && newPhase == 7 )
            return;
        phase = newPhase;
        phaseTime = 0;
        switch( phase )
        {
            case 0:
                startTurn();
                // In single player, phase 0 is announced and then passes straight to phase 2; the
                // return keeps the announcement for phase 0 from being made twice.
                if( !introShown && !CricketGameScreen.practice && GameState.multiplayer == 0 )
                {
                    CricketGameScreen.onPhaseChanged( newPhase );
                    setState( 2 );
                    return;
                }
                break;
            case 2:
                startAim();
                break;
            case 3:
                startWindup();
                break;
            case 4:
                startRelease();
                break;
            case 5:
                phaseDuration = 65536;
                break;
            case 6:
                phaseDuration = 65536;
                break;
            case 7:
                finishTurn();
                break;
            // Phase 9 lasts 10.0 and phases 10..14 last 5.0.
            case 9:
                phaseDuration = 655360;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                phaseDuration = 327680;
                break;
            default:
                break;
        }
        CricketGameScreen.onPhaseChanged( newPhase );
    }

    private void updateAim()
    {
        // Both branches give bowlPower - 0.5. Scaling it by twice its size, capped at 1, makes
        // spin grow with the square of the offset: bowlPower 0.75 gives 0.25 × 0.5 + 0.5 = 0.625.
        if( bowlPower < 32768 )
            spin = bowlPower - 32768;
        else
            spin = -( 32768 - bowlPower );
        int doubled = Math.abs( spin ) * 2;
        int weight = doubled < 0 ? 0 : doubled > 65536 ? 65536 : doubled;
        spin = mul( weight, spin ) + 32768;
        nearCenter = Math.abs( bowlPower - 32768 ) < centerWindow;
    }

    public final void showResult()
    {
        if( CricketGameScreen.practice )
        {
            // Practice returns to the pending close screen if there is one, else to the exit
            // screen.
            if( GameState.pendingClose )
            {
                GameState.pendingClose = false;
                GameApp.showScreen( GameState.closeScreen );
            }
            else
            {
                GameApp.showScreen( GameState.exitScreen );
            }
            return;
        }
        if( GameState.variant == 2 )
        {
            // Variant 2 passes whether the batting side still stands on 2 wickets.
            GameApp.menu.showResult( wickets == 2 );
            if( wickets == 3 )
                SoundManager.schedulePlay( 0, 4, false, 0 );
            else
                SoundManager.schedulePlay( 0, 0, true, 0 );
        }
        else
        {
            GameApp.menu.switchScreen( GameState.nextScreen );
            SoundManager.schedulePlay( 0, 0, true, 0 );
        }
    }

    private void tickTimer()
    {
        // Time does not run during a screen transition; below zero the result is shown.
        if( !CricketGameScreen.transition.active )
        {
            timeLeft -= Application.frameMillis;
            if( timeLeft < 0 )
                showResult();
        }
    }

    // How far the current phase has run: phaseTime / phaseDuration (16.16)
    public final int getProgress()
    {
        // phaseDuration must be nonzero, and startAim sets 0 for role 0.
        return div( phaseTime, phaseDuration );
    }

    public final void update()
    {
        int dt = Application.frameDelta;
        phaseTime += dt;
        // flightTimer counts down in milliseconds only while a catch is pending its end.
        if( resultType == 1 )
            flightTimer -= Application.frameMillis;
        // After the match only the result timer runs.
        if( CricketGameScreen.gameOver )
        {
            tickTimer();
            return;
        }
        switch( phase )
        {
            case 0:
                if( CricketGameScreen.practice && phaseTime > phaseDuration )
                {
                    setState( 2 );
                    return;
                }
                break;
            case 1:
                return;
            // A CPU bowler moves on when the aim time is up; a human bowler's aim phase stays
            // until moved on from elsewhere.
            case 2:
                updateAim();
                if( cpuBowling && phaseTime > phaseDuration )
                {
                    setState( 3 );
                    return;
                }
                break;
            case 3:
            {
                // Windup keeps spin and the CPU aim current and may apply the pending aim change
                // once progress passes aimChangeTime.
                int progress = div( phaseTime, phaseDuration );
                updateAim();
                updateCpuAim();
                if( aimChangePending && progress > aimChangeTime )
                {
                    chooseBowlAim();
                    aimChangePending = false;
                }
                if( phaseTime > phaseDuration )
                {
                    setState( 4 );
                    return;
                }
                break;
            }
            case 4:
                // In multiplayer only role 0 integrates the delivery; role 1 waits for the
                // mirrored state.
                if( GameState.multiplayer != 0 && playerRole != 0 )
                    break;
                updateFlight();
                return;
            case 5:
            case 6:
                if( GameState.multiplayer == 0 || playerRole == 0 && !inputHeld || playerRole == 1 && inputHeld )
                    updateFlight();
                // The turn ends once the ball has settled past 7 bounces; a caught ball also waits
                // for its timer. The bowler keeps running toward the predicted catch point.
                if( phase < 7 && bounces > 7 && ( resultType != 1 || flightTimer < 0 ) )
                    setState( 7 );
                bowlerPos[ 0 ] = bowlerPos[ 0 ] + mul( bowlerVelocity[ 0 ], dt );
                bowlerPos[ 1 ] = bowlerPos[ 1 ] + mul( bowlerVelocity[ 1 ], dt );
                return;
            case 7:
                // Practice moves on to the next turn by itself when turn end's 3.0 is up.
                if( CricketGameScreen.practice && phaseTime > phaseDuration )
                    setState( 0 );
                break;
            default:
                break;
        }
    }
}

// The transition shown at the start and the end of a match (and on the world map): a row of cricket balls bouncing across the screen; it ends by itself or on a key.
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

import javax.microedition.lcdui.Graphics;

public final class BallSet
{
    private static final int BALLS = 7;
    // How long one ball takes to cross the screen, and the delay between two balls (ms)
    private static final int CROSS_TIME = 900, BALL_DELAY = 120;
    // Ball colour by transition type: 0 match start, 1 match won, 2 match lost, 6..8 world map
    private static final int[] colours = { 0xc01010, 0xe0b000, 0x707070, 0xc01010, 0xc01010, 0xc01010, 0xc01010, 0xe0b000, 0x707070 };

    public boolean active = false;
    public int type = 0;

    private int elapsed = 0;
    private int[] ballX, ballY;

    public final void init()
    {
        ballX = new int[ BALLS ];
        ballY = new int[ BALLS ];
        active = false;
        elapsed = 0;
    }

    public final void start( int type )
    {
        this.type = type;
        elapsed = 0;
        active = true;
    }

    // Any key ends the transition
    public final void handleKeys( int keyState, int digit )
    {
        if( keyState != 0 || digit >= 0 )
            active = false;
    }

    public final void draw( Graphics g )
    {
        if( !active )
            return;
        if( AtlasSheet.clipDirty )
        {
            g.setClip( 0, 0, GameBase.screenWidth << 1, GameBase.screenHeight << 1 );
            AtlasSheet.clipDirty = false;
        }
        int radius = GameBase.screenWidth / 16;
        int span = GameBase.screenWidth + 4 * radius;
        int floor = ( GameBase.screenHeight >> 1 ) + radius;
        for( int i = 0; i < BALLS; i++ )
        {
            int t = elapsed - i * BALL_DELAY;
            t = t < 0 ? 0 : t > CROSS_TIME ? CROSS_TIME : t;
            ballX[ i ] = -2 * radius + span * t / CROSS_TIME;
            // three bounces while crossing, each lower than the last
            int bounce = (int)( t * 3 * 0x800000L / CROSS_TIME );
            int height = (int)( (long)Math.abs( FixedMath.sin( bounce ) ) * ( GameBase.screenHeight / 4 ) * ( CROSS_TIME - t ) / CROSS_TIME >> 16 );
            ballY[ i ] = floor - radius - height - ( i & 1 ) * radius;
            g.setColor( colours[ type ] );
            g.fillArc( ballX[ i ] - radius, ballY[ i ] - radius, radius << 1, radius << 1, 0, 360 );
            g.setColor( 0xffffff );
            g.drawArc( ballX[ i ] - radius / 2, ballY[ i ] - radius, radius, radius << 1, 90, 180 );
        }
        elapsed += Application.frameMillis;
        // the world map's cup result (7, 8) stays a second more, so that its text is read
        if( elapsed > CROSS_TIME + ( BALLS - 1 ) * BALL_DELAY + ( type >= 7 ? 1000 : 0 ) )
            active = false;
    }
}

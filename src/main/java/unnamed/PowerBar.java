// A meter of the match screen: the batting swing (vertical) and the bowling power (horizontal); it fills from where it began to the marker or to where it ended.
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PowerBar
{
    // Screen rectangle of the bar (inside its frame)
    public Rect bounds = new Rect( 0, 0, 0, 0 );
    // The value that fills the whole bar (16.16)
    public int scale = 65536;
    // The current value while the bar is running (16.16)
    public int marker = 0;
    // 0 = idle, 1 = running (begun, follows the marker), 2 = ended
    public int state = 0;

    private int start = 0;
    private int stop = 0;
    private int segments = 1;
    private boolean horizontal = false;

    public final void setup( int x, int y, int width, int height, int segments, boolean horizontal )
    {
        bounds = new Rect( x, y, width, height );
        this.segments = segments;
        this.horizontal = horizontal;
    }

    public final void reset()
    {
        state = 0;
        start = 0;
        stop = 0;
        marker = 0;
    }

    // Starts filling from 'value'
    public final void begin( int value )
    {
        start = value;
        stop = value;
        state = 1;
    }

    // Stops filling at 'value'
    public final void end( int value )
    {
        stop = value;
        state = 2;
    }

    // Stops a running bar at the marker
    public final void stopAtMarker()
    {
        if( state == 1 )
            end( marker );
    }

    // The filled part of the bar, 0..65536
    public final int getPower()
    {
        // While running, the fill follows the marker; once ended it stays at the stop value.
        int value = ( state == 1 ? marker : stop ) - start;
        // The long keeps the shift from overflowing. With scale 65536 and the marker 32768 past
        // the start, power is 32768, half the bar.
        int power = (int)( ( (long)value << 16 ) / scale );
        // A marker behind the start gives 0; one more than a full scale past it gives 65536.
        return power < 0 ? 0 : power > 65536 ? 65536 : power;
    }

    // The number of segments lit
    private int litSegments()
    {
        // An idle bar lights nothing, whatever its stored values.
        if( state == 0 )
            return 0;
        // Power 32768 over 10 segments lights 5; only the full 65536 lights all 10.
        return (int)( (long)getPower() * segments >> 16 );
    }

    // The batting bar: fills upwards
    public final void drawVertical( Graphics g )
    {
        CricketGameScreen.drawLeftBound( g, bounds );
        g.setColor( 0 );
        g.fillRect( bounds.x, bounds.y, bounds.width, bounds.height );
        int lit = litSegments();
        for( int i = 0; i < lit; i++ )
        {
            // Segment 0 is at the bottom: height 100 in 4 segments puts it at rows 75..100.
            int top = bounds.y + bounds.height - ( i + 1 ) * bounds.height / segments;
            int bottom = bounds.y + bounds.height - i * bounds.height / segments;
            // Goes from green at the bottom towards red; i/segments stays below 1, so the top
            // segment is just short of full red.
            g.setColor( ColorUtil.lerpColor( ( i << 16 ) / segments, 0x00ff00, 0xff0000 ) );
            // The height one pixel short leaves a dark gap between segments.
            g.fillRect( bounds.x, top, bounds.width, bottom - top - 1 );
        }
    }

    // The bowling bar: fills from the right; its left part is the green zone, the middle yellow, the right blue
    public final void drawHorizontal( Graphics g )
    {
        CricketGameScreen.drawRightBound( g, bounds );
        g.setColor( 0 );
        g.fillRect( bounds.x, bounds.y, bounds.width, bounds.height );
        int lit = litSegments();
        // The last 'lit' segments are drawn, so the fill grows from the right edge.
        for( int i = segments - lit; i < segments; i++ )
        {
            int left = bounds.x + i * bounds.width / segments;
            int right = bounds.x + ( i + 1 ) * bounds.width / segments;
            // t runs 0..131072 across the bar: 5 segments give 0, 32768, 65536 (yellow), 98304,
            // 131072 (blue).
            int t = ( i << 17 ) / ( segments - 1 );
            g.setColor( t <= 65536 ? ColorUtil.lerpColor( t, 0x00ff00, 0xffff00 ) : ColorUtil.lerpColor( t - 65536, 0xffff00, 0x0000ff ) );
            // The width one pixel short leaves a dark gap between segments.
            g.fillRect( left, bounds.y, right - left - 1, bounds.height );
        }
    }
}

// 16.16 fixed-point 3D vector helpers for the match screen.
package unnamed;

public final class Vector3
{
    // out = v scaled to length 1 (out stays 0 when v is 0)
    public static final void normalize( int[] out, int[] v )
    {
        int len = FixedMath.sqrt( (int)( ( (long)v[ 0 ] * v[ 0 ] + (long)v[ 1 ] * v[ 1 ] + (long)v[ 2 ] * v[ 2 ] ) >> 16 ) );
        if( len == 0 )
        {
            out[ 0 ] = 0;
            out[ 1 ] = 0;
            out[ 2 ] = 0;
            return;
        }
        out[ 0 ] = (int)( ( (long)v[ 0 ] << 16 ) / len );
        out[ 1 ] = (int)( ( (long)v[ 1 ] << 16 ) / len );
        out[ 2 ] = (int)( ( (long)v[ 2 ] << 16 ) / len );
    }
}

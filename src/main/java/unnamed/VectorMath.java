// 16.16 fixed-point vector helpers for the match rules.
package unnamed;

public final class VectorMath
{
    // Normalises the (x, y) part of v and returns its length; callers pass the same vector twice (normalizeXY(v, v))
    public static final int normalizeXY( int[] v, int[] w )
    {
        // Only x and y count. The products are summed as longs, so 16.16 squares do not overflow
        // before the shift.
        int len = FixedMath.sqrt( (int)( ( (long)v[ 0 ] * w[ 0 ] + (long)v[ 1 ] * w[ 1 ] ) >> 16 ) );
        // A zero vector is left as it is, and 0 is returned without a division.
        if( len != 0 )
        {
            v[ 0 ] = (int)( ( (long)v[ 0 ] << 16 ) / len );
            v[ 1 ] = (int)( ( (long)v[ 1 ] << 16 ) / len );
        }
        return len;
    }

    // The length of v (all its components)
    public static final int length( int[] v )
    {
        long sum = 0;
        for( int i = 0; i < v.length; i++ )
            sum += (long)v[ i ] * v[ i ];
        // Summed as a long and shifted back to 16.16 before the square root.
        return FixedMath.sqrt( (int)( sum >> 16 ) );
    }
}

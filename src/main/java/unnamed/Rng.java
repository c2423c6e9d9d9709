// A small seeded pseudo-random number generator (linear congruential), the same sequence on every phone.
package unnamed;

public final class Rng
{
    private long state = 1;

    public final void seed( int seed )
    {
        state = ( seed ^ 0x5DEECE66DL ) & ( ( 1L << 48 ) - 1 );
    }

    // The next 32 random bits
    public final int next()
    {
        state = ( state * 0x5DEECE66DL + 0xBL ) & ( ( 1L << 48 ) - 1 );
        return (int)( state >>> 16 );
    }
}

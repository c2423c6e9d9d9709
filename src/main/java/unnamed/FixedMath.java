// 16.16 fixed-point maths: decimal parsing, sine (0x1000000 = one turn), square root, and the camera that projects the world onto the screen.
package unnamed;

import java.io.InputStream;

public final class FixedMath
{
    // Per camera: { right, up, forward, eye }, world vectors (16.16); forward points into the screen
    public static int[][][] cameraSetups;
    // Per camera: the vertical view angle (16.16, 256.0 = one turn)
    public static int[] cameraFov;

    // The camera of the current view (set by combine)
    public static FixedMath camera = new FixedMath();
    // Points nearer than this depth (16.16) are behind the camera's near plane
    public static int nearPlane = 65536;

    private static int[] sinTable;
    private static int farPlane = 65536 * 50;
    // The view-to-screen transform of the current view
    private static int[][] transform = new int[ 4 ][ 4 ];
    private static long[] point = new long[ 4 ];

    private int[] eye = new int[ 3 ];
    private int[] forward = { 0, 0, 65536 };

    // Builds the sine table (4096 steps per turn)
    public static final void init()
    {
        sinTable = new int[ 4096 ];
        for( int i = 0; i < 4096; i++ )
            sinTable[ i ] = (int)( Math.sin( i * Math.PI / 2048 ) * 65536 );
    }

    // Parses a decimal such as "-9.8" to 16.16
    public static final int fp( String s )
    {
        int i = 0;
        boolean negative = false;
        if( s.charAt( 0 ) == '-' )
        {
            negative = true;
            i++;
        }
        int whole = 0;
        while( i < s.length() && s.charAt( i ) != '.' )
        {
            whole = whole * 10 + ( s.charAt( i ) - '0' );
            i++;
        }
        long fraction = 0;
        long unit = 1;
        for( i++; i < s.length(); i++ )
        {
            fraction = fraction * 10 + ( s.charAt( i ) - '0' );
            unit *= 10;
        }
        // The fraction is rounded to the nearest 65536th. "1.5": ((5 << 16) + 5) / 10 = 32768, so
        // the value is 98304. "-9.8": 589824 + 52429, negated. With no '.', the fraction loop
        // starts past the end and adds 0.
        int value = ( whole << 16 ) + (int)( ( ( fraction << 16 ) + unit / 2 ) / unit );
        return negative ? -value : value;
    }

    // Sine of an angle where 0x1000000 (256.0) is one turn
    public static final int sin( int angle )
    {
        // 0x1000000 >> 12 = 4096, which the mask turns to 0, so angles wrap every turn. A quarter
        // turn, 0x400000, reads index 1024, which is 65536. init must have run first.
        return sinTable[ ( angle >> 12 ) & 4095 ];
    }

    // Square root of a 16.16 value
    public static final int sqrt( int value )
    {
        if( value <= 0 )
            return 0;
        // Shifted to 32.32 so that the root comes out in 16.16. For 4.0 (262144), n = 2^34 and
        // root = 131072 = 2.0. The two loops correct the rounding of the double root.
        long n = (long)value << 16;
        long root = (long)Math.sqrt( n );
        while( root * root > n )
            root--;
        while( ( root + 1 ) * ( root + 1 ) <= n )
            root++;
        return (int)root;
    }

    private static int mul( int a, int b )
    {
        return (int)( (long)a * b >> 16 );
    }

    private static int div( int a, int b )
    {
        return (int)( ( (long)a << 16 ) / b );
    }

    // Reads the cameras from a text resource, filling slots from 'first' on; returns the number of cameras read.
    // One camera per line, 13 decimals: right x y z, up x y z, forward x y z, eye x y z, view angle in degrees.
    // Lines starting with '#' are comments.
    public static final int loadCameras( String file, int first )
    {
        StringBuffer text = new StringBuffer();
        try
        {
            InputStream is = FixedMath.class.getResourceAsStream( file );
            int c;
            while( ( c = is.read() ) != -1 )
                text.append( (char)c );
            is.close();
        }
        catch( Exception e )
        {
            // A read error is printed, and the text read up to then is still parsed.
            e.printStackTrace();
        }
        // Holds at most 16 cameras per file.
        int[][] values = new int[ 16 ][];
        int count = 0;
        int start = 0;
        String all = text.toString();
        while( start < all.length() )
        {
            int end = all.indexOf( '\n', start );
            if( end < 0 )
                end = all.length();
            // trim also drops the '\r' of a CRLF line end.
            String line = all.substring( start, end ).trim();
            start = end + 1;
            if( line.length() == 0 || line.charAt( 0 ) == '#' )
                continue;
            int[] numbers = new int[ 13 ];
            int n = 0;
            int pos = 0;
            // Each line needs at least 13 numbers; any beyond 13 are ignored.
            while( n < 13 )
            {
                while( line.charAt( pos ) == ' ' || line.charAt( pos ) == '\t' )
                    pos++;
                int next = pos;
                while( next < line.length() && line.charAt( next ) != ' ' && line.charAt( next ) != '\t' )
                    next++;
                numbers[ n++ ] = fp( line.substring( pos, next ) );
                pos = next;
            }
            values[ count++ ] = numbers;
        }
        int[][][] setups = new int[ first + count ][][];
        int[] fovs = new int[ first + count ];
        // Slots below 'first' keep their old cameras where these exist. Old slots from 'first' on
        // are replaced or dropped.
        for( int i = 0; i < first && cameraSetups != null && i < cameraSetups.length; i++ )
        {
            setups[ i ] = cameraSetups[ i ];
            fovs[ i ] = cameraFov[ i ];
        }
        for( int i = 0; i < count; i++ )
        {
            int[] v = values[ i ];
            setups[ first + i ] = new int[][] { { v[ 0 ], v[ 1 ], v[ 2 ] }, { v[ 3 ], v[ 4 ], v[ 5 ] },
                                                { v[ 6 ], v[ 7 ], v[ 8 ] }, { v[ 9 ], v[ 10 ], v[ 11 ] } };
            // degrees to 256ths of a turn
            fovs[ first + i ] = (int)( (long)v[ 12 ] * 256 / 360 );
        }
        cameraSetups = setups;
        cameraFov = fovs;
        return count;
    }

    // The world-to-view matrix of a camera at 'eye' with the given axes
    public static final void lookAt( int[][] m, int[] eye, int[] right, int[] up, int[] forward )
    {
        int[][] axes = { right, up, forward };
        for( int r = 0; r < 3; r++ )
        {
            int[] a = axes[ r ];
            m[ r ][ 0 ] = a[ 0 ];
            m[ r ][ 1 ] = a[ 1 ];
            m[ r ][ 2 ] = a[ 2 ];
            // The translation is minus each axis dotted with the eye, so the eye maps to the
            // origin.
            m[ r ][ 3 ] = -( mul( a[ 0 ], eye[ 0 ] ) + mul( a[ 1 ], eye[ 1 ] ) + mul( a[ 2 ], eye[ 2 ] ) );
        }
        m[ 3 ][ 0 ] = 0;
        m[ 3 ][ 1 ] = 0;
        m[ 3 ][ 2 ] = 0;
        m[ 3 ][ 3 ] = 65536;
    }

    // The view-to-screen matrix: 'fov' is the vertical view angle (256.0 = one turn), scaled by 'angleScale';
    // x and y come out in screen pixels (16.16) once divided by w (the depth), z is the depth from 0 (near) to 1 (far)
    public static final void perspective( int[][] m, int near, int far, int fov, int angleScale )
    {
        int half = mul( fov, angleScale ) >> 1;
        // sin(half + a quarter turn) / sin(half) is the cotangent of the half angle. A zero angle
        // divides by zero and throws ArithmeticException.
        int focal = div( sin( half + 0x400000 ), sin( half ) );
        int halfHeight = GameBase.screenHeight << 15;
        int halfWidth = GameBase.screenWidth << 15;
        int scale = mul( focal, halfHeight );
        nearPlane = near;
        farPlane = far;
        m[ 0 ][ 0 ] = scale;
        m[ 0 ][ 1 ] = 0;
        m[ 0 ][ 2 ] = halfWidth;
        m[ 0 ][ 3 ] = 0;
        m[ 1 ][ 0 ] = 0;
        // Negative so that screen y grows downward.
        m[ 1 ][ 1 ] = -scale;
        m[ 1 ][ 2 ] = halfHeight;
        m[ 1 ][ 3 ] = 0;
        m[ 2 ][ 0 ] = 0;
        m[ 2 ][ 1 ] = 0;
        // Maps the view depth 'near' to 0 and 'far' to 1. far must differ from near, or div
        // throws.
        m[ 2 ][ 2 ] = div( 65536, far - near );
        m[ 2 ][ 3 ] = -div( near, far - near );
        m[ 3 ][ 0 ] = 0;
        m[ 3 ][ 1 ] = 0;
        m[ 3 ][ 2 ] = 65536;
        m[ 3 ][ 3 ] = 0;
    }

    // Makes the camera at 'eye' with the view matrix 'view' and the view-to-screen matrix 'projection' the current view
    public static final void combine( int[][] view, int[][] projection, int[] eye )
    {
        for( int r = 0; r < 4; r++ )
        {
            for( int c = 0; c < 4; c++ )
            {
                long sum = 0;
                for( int k = 0; k < 4; k++ )
                    sum += (long)projection[ r ][ k ] * view[ k ][ c ];
                // Each product of two 16.16 values is 32.32, and >> 16 brings the sum back to
                // 16.16.
                transform[ r ][ c ] = (int)( sum >> 16 );
            }
        }
        camera.eye[ 0 ] = eye[ 0 ];
        camera.eye[ 1 ] = eye[ 1 ];
        camera.eye[ 2 ] = eye[ 2 ];
        // Row 2 of the view matrix is the forward axis, so depthOf agrees with the view depth.
        camera.forward[ 0 ] = view[ 2 ][ 0 ];
        camera.forward[ 1 ] = view[ 2 ][ 1 ];
        camera.forward[ 2 ] = view[ 2 ][ 2 ];
    }

    // The depth of a world point in front of this camera (16.16)
    public final int depthOf( int[] p )
    {
        return mul( p[ 0 ] - eye[ 0 ], forward[ 0 ] ) + mul( p[ 1 ] - eye[ 1 ], forward[ 1 ] ) + mul( p[ 2 ] - eye[ 2 ], forward[ 2 ] );
    }

    // Projects the world point 'in' with the current view: out = { screen x, screen y (16.16 pixels), depth 0..1, view depth };
    // false when the point is nearer than the near plane (its screen x and y are then only kept finite)
    public static final boolean project( int[] out, int[] in )
    {
        long[] h = point;
        for( int r = 0; r < 4; r++ )
            h[ r ] = ( (long)transform[ r ][ 0 ] * in[ 0 ] + (long)transform[ r ][ 1 ] * in[ 1 ] + (long)transform[ r ][ 2 ] * in[ 2 ] >> 16 ) + transform[ r ][ 3 ];
        boolean visible = h[ 3 ] >= nearPlane;
        // A point nearer than the near plane is divided by nearPlane instead, which keeps w
        // positive and non-zero.
        long w = visible ? h[ 3 ] : nearPlane;
        out[ 0 ] = (int)( ( h[ 0 ] << 16 ) / w );
        out[ 1 ] = (int)( ( h[ 1 ] << 16 ) / w );
        out[ 2 ] = (int)h[ 2 ];
        if( out.length > 3 )
            out[ 3 ] = (int)h[ 3 ];
        return visible;
    }
}

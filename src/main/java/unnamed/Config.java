// The player's set-up: the character the player plays (its portrait frame) and the characters' names.
package unnamed;

public final class Config
{
        public static final int         characterCount = 4;

        // The player's character: its frame in the portrait sheets (0 alex, 1 raymond, 2 kate, 3 dan)
        public static int               playerCharacter = 0;

        // The status frame, in the world map's icons sheet, of a tournament slot that is not played: the frames
        // before it are the characters' icons
        public static final int         lockedValue = characterCount;

        private static final String[]   characterNames = {"ALEX", "RAYMOND", "KATE", "DAN"};

        public static final String getCharacterName (int character)
        {
                return characterNames[character];
        }
}

// Key helpers (any key held or pagesAvailable, clearing held keys) and the host pages the menu opens (rate the game, send feedback).
package unnamed;

import com.dorbeno.j2me.lib.sys.Application;

public final class KeyState
{
        // The pages, from the JAD/manifest attributes "Rating-URL" and "Feedback-URL"; null if not given
        public static String    ratingUrl;
        public static String    feedbackUrl;

        // Set by checkPages(): true when the host can be asked to open the pages
        public static boolean   pagesAvailable = false;

        /**
         * Fills only the static URLs. Call checkPages() after construction, or pagesAvailable
         * stays false.
         */
        public KeyState()
        {
                ratingUrl = Application.instance.getAppProperty ("Rating-URL");
                feedbackUrl = Application.instance.getAppProperty ("Feedback-URL");
        }

        public static final void checkPages()
        {
                // Both attributes must be present: if either is missing, neither page is offered.
                pagesAvailable = (ratingUrl != null) && (feedbackUrl != null);
        }

        public static final void openRating()
        {
                openPage (ratingUrl);
        }

        public static final void openFeedback()
        {
                openPage (feedbackUrl);
        }

        // True while a key is held
        public static final boolean isPressed()
        {
                return GameBase.keyState != 0;
        }

        // True if a key was pagesAvailable since the last call (GameBase.onKeyPressed clears Application.idle)
        public static final boolean isTapped()
        {
                boolean         tapped = !Application.idle;
                // Reading consumes the press, so a second call returns false until another key is
                // pressed.
                Application.idle = true;
                return tapped;
        }

        // Forgets the held keys, the last digit and any press not yet seen by isTapped()
        public static final void flush()
        {
                GameBase.keyState = 0;
                // -1 means no digit is pending.
                GameBase.lastDigit = -1;
                Application.idle = true;
        }

        private static void openPage (String url)
        {
                try
                {
                        Application.instance.platformRequest (url);
                }
                catch (Exception e)
                {
                        // A failed platform request is only printed. The caller is not told, and
                        // the page simply does not open.
                        e.printStackTrace();
                }
        }
}

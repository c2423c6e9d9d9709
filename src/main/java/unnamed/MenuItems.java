/*
 * Builds an extras menu from static screens and items. A MenuList holds a title and three entries
 * that open a thanks box or an about dialog, and a further item opens the menu itself. buildMenu
 * adds the entries, setItemTexts gives each item a localized Label, and setupAboutBox sizes and
 * fills the about dialog. onItemSelected handles rateItem and feedbackItem by asking KeyState to
 * open a page and putting localized text into the shared thanks box.
 */
package unnamed;

public final class MenuItems
{

// Menu memory structures
        public static LayoutBox         thanksBox = new LayoutBox();
        public static Dialog            aboutBox = new Dialog();
        public static MenuList          extrasMenu = new MenuList();

        // Individual menu items
        public static ClipView          extrasItem = new ClipView (extrasMenu);
        public static ClipView          extrasTitle = new ClipView (false);
        public static ClipView          rateItem = new ClipView (thanksBox);
        public static ClipView          feedbackItem = new ClipView (thanksBox);
        public static ClipView          aboutItem = new ClipView (aboutBox);

        static
        {
                // A KeyState is constructed once, when this class is first initialized.
                new KeyState();
        }


// Methods
        public MenuItems() {}

        // Add menu items to the view tree
        public final void buildMenu()
        {

                extrasMenu.add (extrasTitle);
                extrasMenu.add (rateItem);
                extrasMenu.add (feedbackItem);
                extrasMenu.add (aboutItem);
                thanksBox.alignFlags = 3;
        }

        // Set all button texts according to current language, etc.
        public final void setItemTexts()
        {

                // Each call replaces the Labels, so calling it again after a language change
                // refreshes the texts; it must run before any item is laid out or painted, since
                // ClipView uses wrapped directly.
                extrasItem.wrapped = new Label (GameScreen.bodyFont, "" + Localizer.getString (27) + "");
                extrasTitle.wrapped = new Label (GameScreen.headerFont, "" + Localizer.getString (27) + "");
                rateItem.wrapped = new Label (GameScreen.bodyFont, "" + Localizer.getString (28) + "");
                feedbackItem.wrapped = new Label (GameScreen.bodyFont, "" + Localizer.getString (29) + "");
                aboutItem.wrapped = new Label (GameScreen.bodyFont, "" + Localizer.getString (30) + "");

        }

        // Load the about box with its text
        public final void setupAboutBox()
        {
                aboutBox.bounds.height = (short) (GameBase.screenHeight - GameScreen.instance.bottomMargin);		// Subtract height of footer
                aboutBox.content.alignFlags = 1;
                aboutBox.content.addText (GameScreen.headerFont, "\n" + Localizer.getString (30) + "\n\n");
                aboutBox.content.addText (GameScreen.bodyFont, "\n" + Localizer.getString (31) + "\n");
        }


        // Handle custom events
        public final void onItemSelected (Actor screen, ClipView item)
        {
                // When this is called from handleEvent, ClipView.choose has not yet opened
                // thanksBox, so the text set here is what it shows; when pages are unavailable the
                // box keeps its earlier contents.
                if (item == rateItem)
                {
                        KeyState.checkPages();
                        if (KeyState.pagesAvailable)
                        {
                                KeyState.openRating();
                                thanksBox.clearItems();
                                thanksBox.addText (GameScreen.bodyFont, "" + Localizer.getString (32) + "");
                                thanksBox.layoutItems();
                        }
                }
                if (item == feedbackItem)
                {
                        KeyState.checkPages();
                        if (KeyState.pagesAvailable)
                        {
                                KeyState.openFeedback();
                                thanksBox.clearItems();
                                thanksBox.addText (GameScreen.bodyFont, "" + Localizer.getString (33) + "");
                                thanksBox.layoutItems();
                        }
                }
        }

}

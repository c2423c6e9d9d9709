package unnamed;

public final class MenuItems
{

// Menu memory structures
        public static LayoutBox         mainMenu = new LayoutBox();
        public static Dialog            textBox = new Dialog();
        public static MenuList          itemList = new MenuList();

        // Individual menu items
        public static ClipView          resumeItem = new ClipView (itemList);
        public static ClipView          optionsItem = new ClipView (false);
        public static ClipView          rateItem = new ClipView (mainMenu);
        public static ClipView          feedbackItem = new ClipView (mainMenu);
        public static ClipView          aboutItem = new ClipView (textBox);

        static
        {
                new KeyState();
        }


// Methods
        public MenuItems() {}

        // Add menu items to the view tree
        public final void buildMenu()
        {

                itemList.add (optionsItem);
                itemList.add (rateItem);
                itemList.add (feedbackItem);
                itemList.add (aboutItem);
                mainMenu.alignFlags = 3;
        }

        // Set all button texts according to current language, etc.
        public final void setItemTexts()
        {

                resumeItem.wrapped = new Label (GameScreen.bodyFont, "" + Localizer.getString (27) + "");
                optionsItem.wrapped = new Label (GameScreen.headerFont, "" + Localizer.getString (27) + "");
                rateItem.wrapped = new Label (GameScreen.bodyFont, "" + Localizer.getString (28) + "");
                feedbackItem.wrapped = new Label (GameScreen.bodyFont, "" + Localizer.getString (29) + "");
                aboutItem.wrapped = new Label (GameScreen.bodyFont, "" + Localizer.getString (30) + "");

        }

        // Load textbox with about information
        public final void setupTextPanel()
        {
                ((View) textBox).bounds.height = (short) (GameBase.screenHeight - GameScreen.instance.bottomMargin);		// Subtract height of footer
                textBox.content.alignFlags = 1;
                textBox.content.addText (GameScreen.headerFont, "\n" + Localizer.getString (30) + "\n\n");
                textBox.content.addText (GameScreen.bodyFont, "\n" + Localizer.getString (31) + "\n");
        }


        // Handle custom events
        public final void onItemSelected (Actor screen, ClipView item)
        {
                if (item == rateItem)
                {
                        KeyState.checkPages();
                        if (KeyState.pagesAvailable)
                        {
                                KeyState.openRating();
                                mainMenu.clearItems();
                                mainMenu.addText (GameScreen.bodyFont, "" + Localizer.getString (32) + "");
                                mainMenu.layoutItems();
                        }
                }
                if (item == feedbackItem)
                {
                        KeyState.checkPages();
                        if (KeyState.pagesAvailable)
                        {
                                KeyState.openFeedback();
                                mainMenu.clearItems();
                                mainMenu.addText (GameScreen.bodyFont, "" + Localizer.getString (33) + "");
                                mainMenu.layoutItems();
                        }
                }
        }

}

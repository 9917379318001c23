/*
 * Language picker scene: draws five language names centred on the offscreen buffer, marks the
 * chosen one with angle brackets beside it, and shows that language's select label at the bottom
 * left. Keys move the choice with wrap-around; a confirm key loads that language's strings into
 * the menu screen and raises event 3.
 */
package unnamed;

// Language selection menu screen
public class LanguageMenu extends BaseScene
{
	/**
	 * Static, so the choice survives leaving and recreating the scene; it indexes both the name
	 * array and the label array.
	 */
	public static byte selected;

	int menuTop;

	String[] languageNames = { "ENGLISH", "ITALIANO", "ESPAÑOL", "DEUTSCH", "FRANÇAIS" };

	/**
	 * Parallel to languageNames: entry i is the select label written in language i.
	 */
	String[] selectLabels = { "Select", "Seleziona", "Seleccionar", "Auswählen", "Sélectionner" };

	MenuScreen menuScreen = ((MenuScreen) getContext());

	public LanguageMenu()
	{
		this.settings.repeating = true;
		this.settings.destroyOnLeave = true;
		this.settings.activateOnShow = true;
	}
	
	@Override
	protected void onFocus(boolean resumed) {
		this.menuScreen.subScreen.reset();
	}

	@Override
	protected void onVisibility(boolean suspended)
	{
	}

	public void drawArrows(Painter painter)
	{
		// Same row position as in onDraw, so the arrows line up with the highlighted name; menuTop
		// must already be set by onDraw.
		int y = this.menuTop + this.selected * ((TextRenderer.lineHeights[1] + this.menuScreen.fontRenderer.getTopPadding()));
		int x = ((MenuScreen.screenWidth >> 1) - this.menuScreen.fontRenderer.measureWidth(this.languageNames[this.selected].toCharArray(), 1) >> 1) - this.menuScreen.fontRenderer.measureMaxWidth(1) + this.menuScreen.fontRenderer.measureWidth(this.languageNames[this.selected].toCharArray(), 1);
		this.menuScreen.fontRenderer.drawString("<", x, y, 1, 1, this.menuScreen.fontRenderer.layoutParams, painter, (byte) 1);
		x = ((MenuScreen.screenWidth >> 1) + this.menuScreen.fontRenderer.measureWidth(this.languageNames[this.selected].toCharArray(), 1) >> 1) + this.menuScreen.fontRenderer.measureMaxWidth(1) + this.menuScreen.fontRenderer.measureWidth(this.languageNames[this.selected].toCharArray(), 1);
		this.menuScreen.fontRenderer.drawString(">", x, y, 1, 1, this.menuScreen.fontRenderer.layoutParams, painter, (byte) 1);
	}

	@Override
	protected void onKeyEvent(int key)
	{
		switch(key)
		{
			// Keys 1 and 18 step back, wrapping from 0 to the last index 4; keys 6 and 24 step
			// forward, wrapping from 4 to 0.
			case 1:
			case 18:
				selected--;
				if (selected < 0)
					selected = (byte) (languageNames.length - 1);
				break;
			case 6:
			case 24:
				selected++;
				if (selected > languageNames.length - 1)
					selected = 0;
				break;
			case 8:
			case 21:
			case 27:
				// Strings are loaded before the event, so whatever handles event 3 already sees
				// the new language.
				menuScreen.loadStrings(selected);
				notifyEvent(3, true);
				break;
			default:
				break;
		}

	}

	@Override
	protected void onPause()
	{
	}

	@Override
	protected void onDraw()
	{
		menuScreen.offscreenBuffer.fillBackground(0);
		// Centres the block of rows: with screen height 320, a row height of 20 and 5 names,
		// menuTop is 160 - 50 = 110, and rows start at 110, 130 and so on.
		menuTop = (MenuScreen.screenHeight >> 1) - ((TextRenderer.lineHeights[1] + menuScreen.fontRenderer.getTopPadding()) * this.languageNames.length >> 1);
		int index;
		int style;
		for(index = 0; (index < this.languageNames.length); index++)
		{
			// Style 0 marks the selected row and style 1 the others.
			style = ((index == this.selected) ? 0 : 1);
			int textWidth = this.menuScreen.fontRenderer.measureWidth(this.languageNames[index].toCharArray(), 1);
			int x = (MenuScreen.screenWidth >> 1) - (textWidth >> 1);
			menuScreen.fontRenderer.drawString("" + this.languageNames[index], x, menuTop + (TextRenderer.lineHeights[1] + this.menuScreen.fontRenderer.getTopPadding()) * index, 1, 1, this.menuScreen.fontRenderer.layoutParams, this.menuScreen.offscreenBuffer, (byte) style);
		}

		this.menuScreen.fontRenderer.drawString("" + this.selectLabels[this.selected], 2, MenuScreen.screenHeight - TextRenderer.lineHeights[0] - 2, 0, 1, this.menuScreen.fontRenderer.layoutParams, this.menuScreen.offscreenBuffer, (byte) 0);
		this.drawArrows(this.menuScreen.offscreenBuffer);
	}
}

package unnamed;

// Panel that starts with the theme's default styles
public final class PanelDefaults extends Panel {
	public int kindId;
    /**
     * The styles are read from PanelTheme once, at construction.
     */
    public PanelDefaults() {
        this.primaryStyle = PanelTheme.primaryStyle;
        this.secondaryStyle = PanelTheme.secondaryStyle;
    }
}

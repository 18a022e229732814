package never.metki.metki.client.config.widget;

import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import never.metki.metki.MetkiConfig;
import never.metki.metki.client.MetkiConfigScreen;
import never.metki.metki.client.config.layout.ScreenLayout;

/**
 * Base for one config screen row. Subclasses draw at content y and hit-test the cursor after
 * adding scroll. The default row height is 26.
 */
public abstract class ConfigWidget {
	public final String labelKey;
	public final int sliderId;
	public ResourceLocation icon;
	public boolean isChild = false;
	public int parentY = -1;
	public boolean lastChild = false;

	protected final MetkiConfigScreen screen;

	protected ConfigWidget(MetkiConfigScreen screen, String labelKey, int sliderId, ResourceLocation icon) {
		this.screen = screen;
		this.labelKey = labelKey;
		this.sliderId = sliderId;
		this.icon = icon;
	}

	/**
	 * These setters return this so calls can be chained.
	 */
	public ConfigWidget setIcon(ResourceLocation icon) {
		this.icon = icon;
		return this;
	}

	/** Rows visible only when advanced settings are shown. */
	public boolean isAdvanced = false;
	/** Marks the row as a tooltip row. */
	public boolean tooltipEnabled = false;

	public ConfigWidget setAdvanced() {
		this.isAdvanced = true;
		return this;
	}

	public ConfigWidget setTooltip() {
		this.tooltipEnabled = true;
		return this;
	}

	/** Advanced parent children still hidden by the current advanced setting. */
	public int hiddenAdvancedChildren = 0;

	/** -1 = uninitialized. */
	public float animProgress = -1f;
	public boolean targetVisible = true;
	/** Keeps the row visible regardless of its advanced flag and visibility condition. */
	public boolean forceVisible = false;

	/**
	 * Until a condition is set, every row is visible and enabled.
	 */
	private Function<MetkiConfig, Boolean> visibilityCondition = cfg -> true;

	public ConfigWidget setVisibilityCondition(Function<MetkiConfig, Boolean> cond) {
		this.visibilityCondition = cond;
		return this;
	}

	/**
	 * Whether this row should be laid out at all.
	 */
	public boolean shouldRender(MetkiConfig cfg) {
		// The order matters: forceVisible wins over the advanced flag, and the advanced flag wins
		// over the visibility condition.
		if (forceVisible)
			return true;
		if (isAdvanced && !cfg.showAdvancedSettings)
			return false;
		return visibilityCondition.apply(cfg);
	}

	/**
	 * True when this row is hidden only because advanced settings are off.
	 */
	public boolean isHiddenByAdvanced(MetkiConfig cfg) {
		// This is false when the visibility condition hides the row anyway. A row hidden for both
		// reasons is not counted as hidden by advanced.
		return isAdvanced && !cfg.showAdvancedSettings && visibilityCondition.apply(cfg);
	}

	private Function<MetkiConfig, Boolean> enabledCondition = cfg -> true;

	public ConfigWidget setEnabledCondition(Function<MetkiConfig, Boolean> cond) {
		this.enabledCondition = cond;
		return this;
	}

	/**
	 * Whether interactive controls should accept input.
	 */
	public boolean isEnabled(MetkiConfig cfg) {
		// The condition is evaluated on every call, so a change in the config takes effect on the
		// next render or click.
		return enabledCondition.apply(cfg);
	}

	public abstract void render(GuiGraphics g, ScreenLayout L, MetkiConfig cfg,
			int y, int scroll, int mx, int my, boolean hovered, boolean drag);

	public abstract boolean click(int mx, int my, int y, int scroll, MetkiConfig cfg);

	public abstract void drag(double mx, MetkiConfig cfg);

	public abstract void reset(MetkiConfig cfg);

	public boolean keyPressed(int keyCode, int scanCode, int modifiers, MetkiConfig cfg) {
		return false;
	}

	public boolean charTyped(char character, int modifiers, MetkiConfig cfg) {
		return false;
	}

	/**
	 * Null means the row has no value text. Subclasses with a value override this.
	 */
	public String valueText(MetkiConfig cfg) {
		return null;
	}

	public String defaultValueText(MetkiConfig cfg) {
		return null;
	}

	public int height() {
		return 26;
	}
}

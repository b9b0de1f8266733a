/*
 * Builds the styled LDLib pieces the admin screens share. These are labels in three tones,
 * modifiers that change how a label sizes against its parent, text fields, segmented and stepper
 * button rows, chips and item icons. Every member is static, and callers compose them, for example
 * passing muted(...) into wrap(...) or clip(...), before adding the result to a parent. The clip,
 * fit, wrap, capped and ignoreWheel methods change the element they receive and return that same
 * instance. Item icons get their texture from stackOf, which turns a registry id string into an
 * ItemStack.
 */
package com.briberex.genesisutils.client.ldlib;

import com.lowdragmc.lowdraglib2.gui.texture.ItemStackTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Slider;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;

/** Shared LDLib widget recipes so admin screens stay visually consistent. */
public final class GenesisWidgets {
	/**
	 * The private constructor means the class has no instances and serves only as a holder of
	 * static helpers.
	 */
	private GenesisWidgets() {
	}

	/**
	 * The muted and accent labels use font size 8 and body uses 9. All three set
	 * adaptiveWidth(true), which clip and wrap later switch off.
	 */
	public static Label muted(String text) {
		Label label = new Label();
		label.setText(text);
		label.textStyle(ts -> ts.textColor(GenesisTheme.TEXT_MUTED).fontSize(8).adaptiveWidth(true));
		return label;
	}

	public static Label accent(String text) {
		Label label = new Label();
		label.setText(text);
		label.textStyle(ts -> ts.textColor(GenesisTheme.ACCENT).fontSize(8).adaptiveWidth(true));
		return label;
	}

	public static Label body(String text) {
		Label label = new Label();
		label.setText(text);
		label.textStyle(ts -> ts.textColor(GenesisTheme.TEXT).fontSize(9).adaptiveWidth(true));
		return label;
	}

	/** Single-line label that truncates to its parent's width instead of overflowing it. */
	public static Label clip(Label label) {
		// Turning adaptive width off lets the layout, not the text, set the width. minWidth(0)
		// with flexShrink(1) lets the flex layout squeeze the label below its text width, and
		// hidden overflow keeps the cut text from drawing outside it.
		label.textStyle(ts -> ts.adaptiveWidth(false).textWrap(TextWrap.HOVER_ROLL));
		label.layout(layout -> layout.minWidth(0).flexShrink(1.0f));
		label.setOverflowVisible(false);
		return label;
	}

	/** Label that may shrink below its content width, hiding what overflows. */
	public static Label fit(Label label) {
		// Unlike clip, the text style is left untouched, so a label from body keeps
		// adaptiveWidth(true). Only the layout is allowed to shrink it.
		label.layout(layout -> layout.minWidth(0).flexShrink(1.0f));
		label.setOverflowVisible(false);
		return label;
	}

	/** Wrapping label whose height grows to fit its wrapped text. */
	public static Label wrap(Label label) {
		label.textStyle(ts -> ts.adaptiveWidth(false).adaptiveHeight(true).textWrap(TextWrap.WRAP));
		// minWidth(0) lets the width drop below the text's natural width so it wraps.
		// flexShrink(0) stops siblings from squeezing it along the parent's main axis.
		label.layout(layout -> layout.minWidth(0).flexShrink(0.0f));
		return label;
	}

	/** Row-direction label capped at a percentage of its parent, so an overlong element can't starve its siblings. */
	public static Label capped(Label label, float maxWidthPercent) {
		// For example, capped(label, 40) limits the label to 40% of its parent's width, and
		// flexShrink(0) keeps it from being shrunk below that cap.
		label.layout(layout -> layout.maxWidthPercent(maxWidthPercent).flexShrink(0.0f));
		label.setOverflowVisible(false);
		return label;
	}

	/** Removes the slider track's mouse-wheel listeners so scrolling passes through. */
	public static <T extends Slider> T ignoreWheel(T slider) {
		// Each listener registered on the track container for the bubbling mouseWheel event is
		// removed. The generic return keeps the caller's concrete slider type.
		for (UIEventListener listener : slider.trackContainer.getBubbleListeners("mouseWheel")) {
			slider.trackContainer.removeEventListener("mouseWheel", listener);
		}
		return slider;
	}

	public static TextField textField(String value, Consumer<String> onChange) {
		// The default placeholder is an ellipsis character.
		return textField(value, "…", onChange);
	}

	public static TextField textField(String value, String placeholder, Consumer<String> onChange) {
		TextField field = new TextField();
		// A null value is shown as empty text.
		field.setText(value == null ? "" : value);
		field.setTextResponder(onChange);
		field.textFieldStyle(ts -> ts.textColor(GenesisTheme.TEXT).fontSize(8)
				.placeholder(Component.literal(placeholder)));
		field.layout(layout -> layout.widthPercent(100).height(20));
		field.style(style -> style.background(GenesisTheme.raised()).overlay(GenesisTheme.panelBorder()));
		return field;
	}

	/** Fixed-height segmented buttons bound to an int; enabled becomes the read-only gate. */
	public static UIElement segmented(List<String> options, Supplier<Integer> selectedIndex, IntConsumer onSelect, boolean enabled) {
		UIElement row = new UIElement();
		row.layout(layout -> layout.height(20).flexShrink(0).flexDirection(YogaFlexDirection.ROW).gapAll(4));
		for (int i = 0; i < options.size(); i++) {
			int index = i;
			// The supplier is read once per button while the row is built, so the highlight is
			// fixed at construction. onSelect alone does not move it. With options [A, B, C] and
			// selectedIndex 1, only B gets the active rail texture and the accent text colour.
			boolean selected = selectedIndex.get() == index;
			Button btn = new Button();
			btn.setText(options.get(i));
			btn.buttonStyle(bs -> bs.baseTexture(selected ? GenesisTheme.railActive() : GenesisTheme.buttonBase())
					.hoverTexture(GenesisTheme.buttonHover()).pressedTexture(GenesisTheme.buttonPressed()));
			btn.textStyle(ts -> ts.textColor(selected ? GenesisTheme.ACCENT : GenesisTheme.TEXT).fontSize(8));
			btn.setOnClick(e -> {
				// With enabled false, the buttons still render with their hover and pressed
				// textures, but a click does nothing.
				if (enabled) {
					onSelect.accept(index);
				}
			});
			btn.layout(layout -> {
				GenesisShell.fill(layout);
				layout.height(20);
			});
			row.addChild(btn);
		}
		return row;
	}

	/** [ − ] value [ + ] row with a leading muted label; the value label is returned for live updates. */
	public static StepperRow stepper(String label, Supplier<String> valueText, Runnable minus, Runnable plus, boolean enabled) {
		Label valueLabel = new Label();
		valueLabel.setText(valueText.get());
		valueLabel.textStyle(ts -> ts.textColor(GenesisTheme.TEXT).fontSize(8)
				.textAlignHorizontal(Horizontal.CENTER).textAlignVertical(Vertical.CENTER).adaptiveWidth(false));
		valueLabel.layout(layout -> {
			GenesisShell.fill(layout);
			layout.height(20);
		});
		valueLabel.style(style -> style.background(GenesisTheme.raised()));
		Button minusBtn = GenesisShell.styledButton("−", 24);
		// After minus runs, the label re-reads valueText, so it shows whatever minus changed. No
		// bounds are checked here, so minus, plus and valueText must keep the value in range.
		minusBtn.setOnClick(e -> {
			if (enabled) {
				minus.run();
				valueLabel.setText(valueText.get());
			}
		});
		Button plusBtn = GenesisShell.styledButton("+", 24);
		plusBtn.setOnClick(e -> {
			if (enabled) {
				plus.run();
				valueLabel.setText(valueText.get());
			}
		});
		Label name = muted(label);
		name.textStyle(ts -> ts.adaptiveWidth(false));
		// A fixed 48-wide name column that never shrinks keeps the buttons aligned across stacked
		// stepper rows.
		name.layout(layout -> layout.width(48).flexShrink(0));
		UIElement row = new UIElement();
		row.layout(layout -> layout.height(22).flexShrink(0).flexDirection(YogaFlexDirection.ROW)
				.alignItems(YogaAlign.CENTER).gapAll(6));
		row.addChildren(name, minusBtn, valueLabel, plusBtn);
		return new StepperRow(row, valueLabel);
	}

	/**
	 * root is the element to insert. valueLabel lets callers refresh the shown value after changes
	 * made outside the buttons.
	 */
	public record StepperRow(UIElement root, Label valueLabel) {
	}

	/**
	 * A Label is returned as a plain UIElement. It is 16 high with 6 units of padding on each
	 * side, and its width follows the text.
	 */
	public static UIElement chip(String text, int color) {
		Label label = new Label();
		label.setText(text);
		label.textStyle(ts -> ts.textColor(color).fontSize(7).adaptiveWidth(true)
				.textAlignVertical(Vertical.CENTER));
		label.layout(layout -> layout.height(16).paddingHorizontal(6).flexShrink(0));
		label.style(style -> style.background(GenesisTheme.raised()).overlay(GenesisTheme.panelBorder()));
		return label;
	}

	public static UIElement itemIcon(String id) {
		UIElement icon = new UIElement();
		icon.layout(layout -> layout.width(16).height(16).flexShrink(0));
		// The icon draws the stack as its background texture at 16×16.
		icon.style(style -> style.background(new ItemStackTexture(stackOf(id))));
		return icon;
	}

	/** Resolves a registry id to a stack — item first, then block — falling back to a visible placeholder. */
	public static ItemStack stackOf(String id) {
		if (id == null || id.isBlank()) {
			return new ItemStack(Blocks.FURNACE);
		}
		try {
			// parse throws on a malformed id. The catch below swallows that, and the method falls
			// through to the furnace placeholder.
			ResourceLocation loc = ResourceLocation.parse(id);
			Item item = BuiltInRegistries.ITEM.get(loc);
			// An unknown id resolves to the registry's default, air, which is the item of
			// ItemStack.EMPTY. Such an id is rejected here and goes on to the block lookup. For
			// example, "minecraft:stone" returns a stone stack at this step.
			if (item != null && !ItemStack.EMPTY.getItem().equals(item)) {
				ItemStack stack = new ItemStack(item);
				if (!stack.isEmpty()) {
					return stack;
				}
			}
			Block block = BuiltInRegistries.BLOCK.get(loc);
			// Air is excluded so it is not rendered as an icon, and so is a block with no item form,
			// such as fire, whose empty stack would show a blank icon.
			if (block != null && block != Blocks.AIR) {
				ItemStack stack = new ItemStack(block.asItem());
				if (!stack.isEmpty()) {
					return stack;
				}
			}
		} catch (Exception ignored) {
		}
		// The furnace stack is the fallback for ids that match neither an item nor a block with an
		// item form.
		return new ItemStack(Blocks.FURNACE);
	}

}

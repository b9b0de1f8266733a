/*
 * Builds the admin screen that lists delivery zones from an OpenAdminDeliveryListPayload. open
 * titles the shell with the zone count and fills its body with a hint line and a scrolling list.
 * The list holds one zoneRow per entry, or a single placeholder line when there are no zones. Each
 * row shows the name, kind and transport chips, then the coordinates and radii. Its buttons send a
 * teleport or delete payload to the server, carrying the entry's zone id.
 */
package com.briberex.genesisutils.client.screen;

import com.briberex.genesisutils.client.ldlib.AdminTool;
import com.briberex.genesisutils.client.ldlib.GenesisShell;
import com.briberex.genesisutils.client.ldlib.GenesisTheme;
import com.briberex.genesisutils.client.ldlib.GenesisWidgets;
import com.briberex.genesisutils.network.ClientScreens;
import com.briberex.genesisutils.network.DeleteDeliveryZonePayload;
import com.briberex.genesisutils.network.OpenAdminDeliveryListPayload;
import com.briberex.genesisutils.network.TeleportToDeliveryPayload;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;

import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaFlexDirection;

/** Lists registered delivery markers; each row can teleport to the zone or delete it. */
public final class AdminDeliveryListScreen {
	private AdminDeliveryListScreen() {
	}

	public static void open(OpenAdminDeliveryListPayload payload) {
		List<ClientScreens.DeliveryEntry> zones = payload.zones();
		// The title carries the count, for example "Delivery Markers (3)" for three zones.
		GenesisShell.open("Delivery Markers (" + zones.size() + ")", AdminTool.DELIVERY, body -> {
			body.addChild(GenesisWidgets.wrap(GenesisWidgets.muted(zones.isEmpty()
					? "Place a Delivery Marker to register a zone."
					: "TP or Delete from each row.")));
			ScrollerView scroller = GenesisShell.scroller("delivery.zones");
			scroller.setId("delivery_list");
			scroller.viewContainer(vc -> vc.layout(layout -> layout.gapAll(4)));
			// An empty payload gets a single muted line instead of rows, matching the hint shown
			// above the list.
			if (zones.isEmpty()) {
				GenesisShell.addScrollChild(scroller, GenesisWidgets.muted("No delivery markers registered."));
			} else {
				for (ClientScreens.DeliveryEntry entry : zones) {
					GenesisShell.addScrollChild(scroller, zoneRow(entry));
				}
			}
			body.addChild(scroller);
		});
	}

	private static UIElement zoneRow(ClientScreens.DeliveryEntry entry) {
		// A null or blank name falls back to "Delivery Zone".
		String name = entry.name() == null || entry.name().isBlank() ? "Delivery Zone" : entry.name();

		UIElement titleRow = new UIElement();
		titleRow.layout(layout -> layout.flexDirection(YogaFlexDirection.ROW).alignItems(YogaAlign.CENTER).gapAll(6));
		// The name goes through fit so a long name shrinks first. The chips set flexShrink(0) and
		// keep their full width.
		titleRow.addChildren(
				GenesisWidgets.fit(GenesisWidgets.body(name)),
				GenesisWidgets.chip(entry.kind(), GenesisTheme.ACCENT),
				GenesisWidgets.chip(entry.transport(), GenesisTheme.TEXT_MUTED));

		// For x=10, y=64, z=-5 and radii 3/2/3, an active zone reads "10, 64, -5  ·  ±3/2/3". An
		// inactive zone appends "  ·  inactive" and is coloured with the danger colour.
		Label meta = GenesisWidgets.muted(entry.x() + ", " + entry.y() + ", " + entry.z()
				+ "  ·  ±" + entry.radiusX() + "/" + entry.radiusY() + "/" + entry.radiusZ()
				+ (entry.active() ? "" : "  ·  inactive"));
		if (!entry.active()) {
			meta.textStyle(ts -> ts.textColor(GenesisTheme.DANGER));
		}
		// clip is applied after the colour change and acts on the same label, so both settings
		// take effect together.
		GenesisWidgets.clip(meta);

		UIElement textCol = new UIElement();
		textCol.layout(layout -> {
			GenesisShell.fill(layout);
			layout.flexDirection(YogaFlexDirection.COLUMN).gapAll(2);
		});
		textCol.addChildren(titleRow, meta);

		Button tp = GenesisShell.rowButton("TP", 32);
		// The click only sends the payload. This screen does not rebuild or remove the row itself.
		tp.setOnClick(e -> PacketDistributor.sendToServer(new TeleportToDeliveryPayload(entry.zoneId())));
		Button del = GenesisShell.rowButton("Delete", 52);
		del.textStyle(ts -> ts.textColor(GenesisTheme.DANGER).fontSize(8));
		del.setOnClick(e -> PacketDistributor.sendToServer(new DeleteDeliveryZonePayload(entry.zoneId())));

		UIElement actions = new UIElement();
		// flexShrink(0) keeps the action buttons at full width while the text column gets the
		// remaining room.
		actions.layout(layout -> layout.flexShrink(0).flexDirection(YogaFlexDirection.ROW).gapAll(4));
		actions.addChildren(tp, del);

		UIElement row = new UIElement();
		row.style(style -> style.background(GenesisTheme.row()));
		row.layout(layout -> {
			// The fixed 40-unit height holds the title row and the meta line stacked in the
			// column.
			layout.height(40);
			layout.flexDirection(YogaFlexDirection.ROW).alignItems(YogaAlign.CENTER).paddingHorizontal(8).gapAll(8);
		});
		row.addChildren(textCol, actions);
		return row;
	}
}

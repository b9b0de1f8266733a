/*
 * Lists the admin tools shown in the GenesisShell side rail, each pairing a button label with an
 * action that sends one request payload to the server through PacketDistributor.sendToServer. The
 * rail builds one button per constant, in declaration order, and calls open() only when a tool
 * other than the active one is clicked.
 */
package com.briberex.genesisutils.client.ldlib;

import com.briberex.genesisutils.network.RequestAdminCratesPayload;
import com.briberex.genesisutils.network.RequestAdminDiscordRanksPayload;
import com.briberex.genesisutils.network.RequestAdminNmsPayload;
import com.briberex.genesisutils.network.RequestCreateStressPayload;
import com.briberex.genesisutils.network.RequestDeliveryListPayload;
import com.briberex.genesisutils.network.RequestNationListPayload;
import com.briberex.genesisutils.network.RequestScgunsBalancePayload;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shared rail navigation for Genesis admin panels.
 */
public enum AdminTool {
    /**
     * Declaration order sets the top-to-bottom order of the rail buttons, because the rail
     * iterates values().
     */
    NATIONS("Nations",
            () -> PacketDistributor.sendToServer(new RequestNationListPayload())),
    NMS("NMS",
            () -> PacketDistributor.sendToServer(new RequestAdminNmsPayload())),
    CRATES("Crates",
            () -> PacketDistributor.sendToServer(new RequestAdminCratesPayload("COMMON"))),
    CREATE("Create",
            () -> PacketDistributor.sendToServer(new RequestCreateStressPayload("impact", ""))),
    SCGUNS("Scorched",
            () -> PacketDistributor.sendToServer(new RequestScgunsBalancePayload("", "guns"))),
    DELIVERY("Delivery",
            () -> PacketDistributor.sendToServer(new RequestDeliveryListPayload())),
    DISCORD("Discord",
            () -> PacketDistributor.sendToServer(new RequestAdminDiscordRanksPayload()));

    private final String label;
    /**
     * Runs on the client and only sends a request; it builds no screen itself.
     */
    private final Runnable open;

    AdminTool(String label, Runnable open) {
        this.label = label;
        this.open = open;
    }

    public String label() {
        return label;
    }

    public void open() {
        open.run();
    }
}

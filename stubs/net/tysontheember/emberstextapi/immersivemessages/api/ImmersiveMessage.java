/** Stand-in for EmbersTextAPI's ImmersiveMessage: text (plain or markup) shown for a number of ticks. */
package net.tysontheember.emberstextapi.immersivemessages.api;

public record ImmersiveMessage(int durationTicks, String text, boolean markup) {
}

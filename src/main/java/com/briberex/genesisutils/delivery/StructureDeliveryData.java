/*
 * Stores one server-wide structure-delivery switch in the overworld's saved data, together with a
 * flag recording whether it has ever been set. Until setEnabled is called, enabled() follows the
 * config default; after that the stored value wins regardless of config.
 */
package com.briberex.genesisutils.delivery;

import com.briberex.genesisutils.config.GenesisServerConfig;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class StructureDeliveryData extends SavedData {
   private static final String DATA_NAME = "genesisutils_structure_delivery";
   private boolean enabled;
   private boolean initialized;

   public static StructureDeliveryData get(MinecraftServer server) {
      ServerLevel overworld = server.overworld();
      return overworld.getDataStorage()
         .computeIfAbsent(new SavedData.Factory<>(StructureDeliveryData::new, StructureDeliveryData::load), DATA_NAME);
   }

   /**
    * getBoolean yields false for missing keys, so an empty tag loads as uninitialized and falls
    * back to the config default.
    */
   public static StructureDeliveryData load(CompoundTag tag, HolderLookup.Provider registries) {
      StructureDeliveryData data = new StructureDeliveryData();
      data.initialized = tag.getBoolean("initialized");
      data.enabled = tag.getBoolean("enabled");
      return data;
   }

   public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
      tag.putBoolean("initialized", this.initialized);
      tag.putBoolean("enabled", this.enabled);
      return tag;
   }

   public boolean enabled() {
      if (!this.initialized) {
         return GenesisServerConfig.STRUCTURE_DELIVERY_DEFAULT.get();
      }
      return this.enabled;
   }

   /**
    * Setting initialized and marking the data dirty makes this choice persist and override the
    * config default from now on.
    */
   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      this.initialized = true;
      this.setDirty();
   }
}

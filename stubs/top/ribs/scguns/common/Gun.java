/** Stand-in for Scorched Guns' Gun: a gun's general, projectile and reload stats, as read from its JSON. */
package top.ribs.scguns.common;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public final class Gun {
    private static final Gson GSON = new Gson();

    private General general = new General();
    private Projectile projectile = new Projectile();
    private Reloads reloads = new Reloads();

    public static Gun fromJson(JsonObject json) {
        return GSON.fromJson(json, Gun.class);
    }

    public JsonObject toJsonObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }

    public General getGeneral() {
        return general;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    public Reloads getReloads() {
        return reloads;
    }

    public static final class General {
        private FireMode fireMode = FireMode.SEMI_AUTO;
        private int rate;
        private int hotBarrelRate;
        private int projectileAmount = 1;
        private float recoilAngle;
        private float recoilKick;
        private float spread;
        private float restingSpread;
        private float meleeDamage;
        private float criticalChance;

        public FireMode getFireMode() {
            return fireMode;
        }

        public int getRate() {
            return rate;
        }

        public int getHotBarrelRate() {
            return hotBarrelRate;
        }

        public int getProjectileAmount() {
            return projectileAmount;
        }

        public float getRecoilAngle() {
            return recoilAngle;
        }

        public float getRecoilKick() {
            return recoilKick;
        }

        public float getSpread() {
            return spread;
        }

        public float getRestingSpread() {
            return restingSpread;
        }

        public float getMeleeDamage() {
            return meleeDamage;
        }

        public float getCriticalChance() {
            return criticalChance;
        }
    }

    public static final class Projectile {
        /** The ammo item id. */
        public String item;
        private float damage;
        private float armorPen;
        private double speed;
        private int life;
        private float size;
        private float damageFalloffStart = -1;
        private float damageFalloffEnd = -1;
        private float damageFalloffMinMultiplier = 1;
        private float critDamageMultiplier = -1;

        public float getDamage() {
            return damage;
        }

        public float getArmorPen() {
            return armorPen;
        }

        public double getSpeed() {
            return speed;
        }

        public int getLife() {
            return life;
        }

        public float getSize() {
            return size;
        }
    }

    public static final class Reloads {
        private int maxAmmo;
        private int reloadTimer;
        private int emptyMagTimer;

        public int getMaxAmmo() {
            return maxAmmo;
        }

        public int getReloadTimer() {
            return reloadTimer;
        }

        public int getEmptyMagTimer() {
            return emptyMagTimer;
        }
    }
}

package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/** Stand-in: a player, whose equipment lives in its inventory. */
public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    protected GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0);
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public net.minecraft.world.scores.Scoreboard getScoreboard() {
        return level.getScoreboard();
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public String getScoreboardName() {
        return name;
    }

    @Override
    public float getEyeHeight() {
        // This stub gives a fixed 1.62 for every pose, while Minecraft lowers the eye when the
        // player crouches or swims.
        return 1.62F;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(slotIndex(slot));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(slotIndex(slot), stack);
    }

    private int slotIndex(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.selected;
            case OFFHAND -> 40;
            default -> Inventory.MAIN + slot.getIndex();
        };
    }

    @Override
    protected float getSpeed() {
        return super.getSpeed() * (isSprinting() ? 1.3F : 1.0F);
    }

    public void setJumping(boolean value) {
        jumping = value;
    }

    public boolean canHarmPlayer(Player other) {
        PlayerTeam team = getTeam();
        return team == null || team != other.getTeam() || team.isAllowFriendlyFire();
    }

    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty()) {
            return null;
        }
        // The randomly flag is ignored and the item gets no throw velocity, unlike Minecraft,
        // which tosses a dropped stack forward or scatters it.
        ItemEntity item = new ItemEntity(level, getX(), getEyePosition().y - 0.3, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    @Override
    protected void collectDrops(List<ItemEntity> drops, DamageSource source) {
        super.collectDrops(drops, source);
        if (!level.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            // Every non-empty slot drops as it is. Minecraft first removes items with the curse of
            // vanishing and throws the drops in scattered directions.
            for (ItemStack stack : inventory.removeAll()) {
                drops.add(new ItemEntity(level, getX(), getY() + 1.0, getZ(), stack));
            }
        }
    }

    @Override
    protected void onDeathDone() {
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    /** A melee hit on the entity in front, as a left click does; listeners may cancel it. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) {
            return;
        }
        // The hit uses the attack-damage attribute alone, with no attack-strength charge, critical
        // hit, sweep, enchantment bonus or knockback as in Minecraft.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // As in the game, a swing with no damage does not hit.
        if (damage > 0.0F) {
            target.hurt(damageSources().playerAttack(this), damage);
        }
    }

    @Override
    public void syncFrom(Entity server) {
        super.syncFrom(server);
        inventory.replaceWith(((Player) server).inventory);
        gameMode = ((Player) server).gameMode;
    }
}

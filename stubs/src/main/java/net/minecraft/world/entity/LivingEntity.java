package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Stand-in: health, armour, effects, equipment, damage and death. */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    protected float lastHurt;
    public int hurtTime;
    public float yHeadRot;
    public float yBodyRot;
    public float zza;
    public float xxa;
    protected boolean jumping;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Holder<Attribute> attribute : List.of(Attributes.MAX_HEALTH, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS, Attributes.MOVEMENT_SPEED, Attributes.ATTACK_DAMAGE)) {
            attributes.put(attribute, new AttributeInstance(attribute, attribute.value().defaultValue()));
        }
        health = (float) attributes.get(Attributes.MAX_HEALTH).getValue();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    /** The attribute with its modifiers, plus worn armour pieces and the speed and weakness effects, as the game combines them. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        double value = attributes.get(attribute).getValue();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.isArmor() && getItemBySlot(slot).getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == slot) {
                value += attribute == Attributes.ARMOR ? armor.getDefense() : attribute == Attributes.ARMOR_TOUGHNESS ? armor.getToughness() : 0.0;
            }
        }
        if (attribute == Attributes.ATTACK_DAMAGE) {
            MobEffectInstance weakness = getEffect(MobEffects.WEAKNESS);
            value -= weakness == null ? 0.0 : 4.0 * (weakness.getAmplifier() + 1);
        }
        if (attribute == Attributes.MOVEMENT_SPEED) {
            MobEffectInstance speed = getEffect(MobEffects.MOVEMENT_SPEED);
            MobEffectInstance slowness = getEffect(MobEffects.MOVEMENT_SLOWDOWN);
            value *= (1.0 + (speed == null ? 0.0 : 0.2 * (speed.getAmplifier() + 1)))
                    * Math.max(0.0, 1.0 - (slowness == null ? 0.0 : 0.15 * (slowness.getAmplifier() + 1)));
        }
        return attribute.value().sanitize(value);
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float value) {
        health = Math.max(0.0F, Math.min(getMaxHealth(), value));
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float value) {
        absorption = Math.max(0.0F, value);
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /**
     * A weaker amplifier is refused outright and no effect events are posted; the game keeps the
     * weaker one hidden beneath the stronger and resumes it when that ends.
     */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance current = effects.get(effect.getEffect());
        if (current != null && (effect.getAmplifier() < current.getAmplifier()
                || effect.getAmplifier() == current.getAmplifier() && effect.getDuration() <= current.getDuration())) {
            return false;
        }
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect) != null;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    protected boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    /** A hit, as the game applies it: event, invulnerability, armour, Resistance, absorption, then death. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike the game's hurt, this applies no shield blocking, knockback or protection
        // enchantments.
        if (level.isClientSide() || !isAlive() || isInvulnerableTo(source)) {
            return false;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) {
            return false;
        }
        amount = event.getAmount();
        // During the first half of the frames only a bigger hit lands, for the difference to the last one.
        boolean fresh = invulnerableTime <= 10 || source.is(DamageTypeTags.BYPASSES_COOLDOWN);
        if (!fresh && amount <= lastHurt) {
            return false;
        }
        float last = lastHurt;
        lastHurt = amount;
        if (fresh) {
            invulnerableTime = event.getInvulnerabilityTicks();
            hurtTime = 10;
        } else {
            amount -= last;
        }
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            hurtArmor(amount);
            amount = CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        }
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_EFFECTS) && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            amount *= Math.max(0.0F, 1.0F - (resistance.getAmplifier() + 1) * 0.2F);
        }
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        setHealth(health - (amount - absorbed));
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    private void hurtArmor(float amount) {
        int wear = Math.max(1, (int) (amount / 4.0F));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (slot.isArmor() && stack.getItem() instanceof ArmorItem) {
                stack.hurtAndBreak(wear, this, slot);
            }
        }
    }

    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        List<ItemEntity> drops = new ArrayList<>();
        collectDrops(drops, source);
        // recentlyHit is always true; the game passes whether a player hurt the entity recently.
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, true)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
        onDeathDone();
    }

    protected void collectDrops(List<ItemEntity> drops, DamageSource source) {
        for (DeathDrops hook : DeathDrops.HOOKS) {
            hook.collect(this, source, drops);
        }
    }

    /** Mobs leave the level after dying; players stay until they respawn. */
    protected void onDeathDone() {
        // The game keeps a dying mob in the level for 20 ticks of death animation; here it goes at
        // once.
        discard();
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /**
     * Samples points every eighth of a block instead of the game's block ray trace, and lacks its
     * 128-block cutoff and same-level check.
     */
    public boolean hasLineOfSight(Entity other) {
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        int steps = (int) Math.ceil(from.distanceTo(to) * 8.0);
        for (int step = 1; step < steps; step++) {
            Vec3 point = from.add(to.subtract(from).scale((double) step / steps));
            if (level.isSolid(point.x, point.y, point.z)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        effects.values().removeIf(effect -> !effect.tick());
        if (!level.isClientSide() && isAlive()) {
            aiStep();
            travel();
        }
    }

    protected void aiStep() {
    }

    protected float getSpeed() {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    /** Walks by zza and xxa along the facing, jumps, then applies gravity, water and friction. */
    protected void travel() {
        Vec3 input = new Vec3(xxa, 0.0, zza);
        if (input.lengthSqr() > 1.0) {
            input = input.normalize();
        }
        double yaw = Math.toRadians(getYRot());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        float speed = getSpeed() * (onGround ? 1.0F : 0.2F);
        Vec3 motion = getDeltaMovement().add((input.x * cos - input.z * sin) * speed, 0.0, (input.z * cos + input.x * sin) * speed);
        if (jumping && onGround) {
            MobEffectInstance jump = getEffect(MobEffects.JUMP);
            motion = new Vec3(motion.x, 0.42 + (jump == null ? 0.0 : 0.1 * (jump.getAmplifier() + 1)), motion.z);
        }
        move(motion);
        boolean inWater = level.getFluidState(BlockPos.containing(getX(), getY() + 0.1, getZ())).isWater();
        double friction = inWater ? 0.8 : onGround ? 0.546 : 0.91;
        double gravity = inWater ? 0.02 : 0.08;
        setDeltaMovement(motion.x * friction, onGround ? 0.0 : (motion.y - gravity) * (inWater ? 0.8 : 0.98), motion.z * friction);
    }

    @Override
    public void syncFrom(Entity server) {
        super.syncFrom(server);
        LivingEntity living = (LivingEntity) server;
        health = living.health;
        absorption = living.absorption;
        yHeadRot = living.yHeadRot;
        yBodyRot = living.yBodyRot;
        hurtTime = living.hurtTime;
        living.attributes.forEach((attribute, instance) -> attributes.get(attribute).copyFrom(instance));
        effects.clear();
        effects.putAll(living.effects);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setItemSlot(slot, living.getItemBySlot(slot).copy());
        }
    }

    /** What a dying entity drops besides its loot: a player's inventory, curios. */
    public interface DeathDrops {
        List<DeathDrops> HOOKS = new ArrayList<>();

        void collect(LivingEntity entity, DamageSource source, List<ItemEntity> drops);
    }
}

package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

/** Stand-in: a hit about to land; listeners may change its amount and the invulnerability it grants. */
public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
    private final DamageSource source;
    /**
     * NeoForge's event also keeps the original amount; this stub keeps only the current one.
     */
    private float amount;
    private int invulnerabilityTicks = 20;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float value) {
        amount = value;
    }

    public int getInvulnerabilityTicks() {
        return invulnerabilityTicks;
    }

    public void setInvulnerabilityTicks(int value) {
        invulnerabilityTicks = value;
    }
}

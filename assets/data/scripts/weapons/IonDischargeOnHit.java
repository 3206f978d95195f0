package data.scripts.weapons;

import com.fs.starfarer.api.combat.OnHitEffectPlugin;

/**
 * The on-hit effect of an ion weapon (the API gives an on-hit effect nothing to act on yet).
 */
public class IonDischargeOnHit implements OnHitEffectPlugin {
}

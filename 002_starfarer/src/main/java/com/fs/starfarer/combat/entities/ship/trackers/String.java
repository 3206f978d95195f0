package com.fs.starfarer.combat.entities.ship.trackers;

/**
 * Charge/discharge state machine.
 */
public class String {

    public interface ChargeListener {
        void onStateChange(ChargeState from, ChargeState to);
    }

    private ChargeState state = ChargeState.IDLE;
    private float charge = 0f;          // elapsed time in current state
    private float chargeTime;           // seconds to go IDLE → ACTIVE
    private float dischargeTime;        // seconds to go ACTIVE → IDLE

    private float overflow = 0f;

    private boolean looping = true;     // whether an interrupted charge-up ramps down instead of dropping to IDLE
    private boolean recharges = true;   // whether charging down can re-enter CHARGING_UP

    private ChargeListener listener;


    public String(float chargeTime, float dischargeTime, boolean looping,
                                boolean recharges, ChargeListener listener) {
        this.chargeTime = chargeTime;
        this.dischargeTime = dischargeTime;
        this.looping = looping;
        this.recharges = recharges;
        this.listener = listener;
    }

    public ChargeState getState() { return state; }

    /**
     * Advance the state machine by one frame.
     *
     * @param wantsActive whether the owner wants to be in the active state this frame
     * @param elapsed     frame delta in seconds
     */
    public void advance(boolean wantsActive, float elapsed) {
        // Leftover time from a transition in the previous frame is added here, so a frame's time
        // is not lost when a phase ends partway through it.
        float delta = elapsed + overflow;
        overflow = 0f;

        // Any carried overflow is dropped when resting in IDLE.
        if (state == ChargeState.IDLE && !wantsActive) return;

        // State transitions
        if (wantsActive && (state == ChargeState.IDLE
                || (state == ChargeState.CHARGING_DOWN && recharges))) {
            ChargeState prev = state;
            state = ChargeState.CHARGING_UP;
            if (prev == ChargeState.CHARGING_DOWN) {
                // Resume from where the discharge left off
                charge = (1f - getDischargeProgress()) * chargeTime;
            } else {
                charge = 0f;
            }
            notifyListener(prev, ChargeState.CHARGING_UP);
        } else if (!wantsActive && state == ChargeState.CHARGING_UP) {
            beginDischarge();
        } else if (!wantsActive && state == ChargeState.ACTIVE) {
            state = ChargeState.CHARGING_DOWN;
            charge = 0f;
            notifyListener(ChargeState.ACTIVE, ChargeState.CHARGING_DOWN);
        }

        // Tick timer
        if (state != ChargeState.IDLE) {
            // A state entered by the transitions above is ticked with this frame's delta in the
            // same call.
            if (state == ChargeState.CHARGING_UP) {
                charge += delta;
                if (charge >= chargeTime) {
                    // ACTIVE does not tick, so this excess is only used on the next advance.
                    overflow = charge - chargeTime;
                    state = ChargeState.ACTIVE;
                    notifyListener(ChargeState.CHARGING_UP, ChargeState.ACTIVE);
                }
            }
            if (state == ChargeState.CHARGING_DOWN) {
                charge += delta;
                if (charge >= dischargeTime) {
                    overflow = charge - dischargeTime;
                    state = ChargeState.IDLE;
                    notifyListener(ChargeState.CHARGING_DOWN, ChargeState.IDLE);
                }
            }
        }
    }

    public void reset() {
        ChargeState old = state;
        state = ChargeState.IDLE;
        charge = 0f;
        overflow = 0f;
        // The listener is notified even when the state was already IDLE, so from and to may be
        // equal.
        notifyListener(old, ChargeState.IDLE);
    }

    private void beginDischarge() {
        // A charge-up interrupted before any time has elapsed goes straight to IDLE. Otherwise,
        // with chargeTime 1, dischargeTime 2 and charge 0.25, charge becomes 1.5, leaving 0.5s to
        // IDLE.
        if (looping && charge > 0f) {
            state = ChargeState.CHARGING_DOWN;
            charge = (1f - getChargeProgress()) * dischargeTime;
            notifyListener(ChargeState.CHARGING_UP, ChargeState.CHARGING_DOWN);
        } else {
            state = ChargeState.IDLE;
            notifyListener(ChargeState.CHARGING_UP, ChargeState.IDLE);
        }
    }

    // Progress queries

    /** 0→1 progress through CHARGING_UP phase */
    public float getChargeProgress() {
        // A zero duration counts as already complete, which avoids dividing by zero.
        if (chargeTime == 0f) return 1f;
        return charge / chargeTime;
    }

    public float getCharge() { return charge; }

    /** 0→1 progress through CHARGING_DOWN phase (1 = fully idle) */
    public float getDischargeProgress() {
        if (dischargeTime == 0f) return 1f;
        return charge / dischargeTime;
    }

    // Accessors
    public void setCharge(float charge) { this.charge = charge; }

    public float getDischargeTime() { return dischargeTime; }

    public void setDischargeTime(float dischargeTime) { this.dischargeTime = dischargeTime; }
    public void setChargeTime(float chargeTime)        { this.chargeTime = chargeTime; }

    // Internal

    private void notifyListener(ChargeState from, ChargeState to) {
        if (listener != null) listener.onStateChange(from, to);
    }

    /**
     * This does not change charge or overflow, and it does not notify the listener.
     */
    public void setState(ChargeState chargeState) {
        state = chargeState;
    }
}

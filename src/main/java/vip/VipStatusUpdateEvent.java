package vip;

/** The VIP state changed (bought, expired or restored). */
public class VipStatusUpdateEvent {
}

/*
 * Implemented by objects that take damage and expose a health stat.
 */
package com.fentania.miner.world.entity;

public interface Hurtable {
    Player.PlayerStat getHealthStat();
    void hurt(int damage);
}
